/*
 * Shows the login_details layout and fills its host, user and password inputs from the first row
 * the Database returns. Creation goes through newInstance, which stores two strings in the
 * argument Bundle, and onCreate reads them back into mParam1 and mParam2. Android then calls
 * onCreateView, which inflates the layout, and onViewCreated, which calls getLoginItems. That
 * order matters because getLoginItems finds the inputs through getView(), which has no view before
 * onCreateView returns.
 */
package se.valbero.android.config;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import se.valbero.janita.android.AnitaAndroid;
import se.valbero.janita.android.Database;
import se.valbero.janita.android.LoginEditText;
import se.valbero.janita.android.R;

/**
 * A {@link Fragment} subclass.
 * Use the {@link HostComboFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HostComboFragment extends Fragment implements View.OnClickListener {
    /**
     * Bundle keys written by newInstance and read by onCreate; changing one side alone leaves the
     * fields null.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    View view;
    String tag = "HostComboFragment";

    public HostComboFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HostComboFragment.
     */
    public static HostComboFragment newInstance(String param1, String param2) {
        // Logs the call stack that led here by building an exception that is never thrown.
        Log.i("HostComboFragment", Log.getStackTraceString(new Exception()));
        HostComboFragment fragment = new HostComboFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the bare constructor, and both
        // fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        Log.i(tag, mParam1 + "");
        Log.i(tag, "null??? " + (savedInstanceState == null));
    }

    private List<LoginEditText> getLoginItems() {

        List<LoginEditText> LoginList = new ArrayList<>();

        Database database = new Database(getContext());
        database.open();
        Cursor c;
        // The mode is fixed here, so the switch takes the SSH case and reads database.getValues().
        AnitaAndroid.Mode mode = AnitaAndroid.Mode.SSH;
        switch (mode) {
            case TELNET:
                c = database.getTelnetValues();
                break;
            case SSH:
            default:
                c = database.getValues();
                break;
        }

        // Only the first row is read, with columns 0, 1 and 2 going to host, user and password; an
        // empty cursor leaves the inputs with their layout text.
        if (c.moveToNext()) {

            Log.i(tag, "kollar text " + c.getString(1));

            EditText host = getView().findViewById(R.id.hosts_host_input);
            host.setText(c.getString(0));

            EditText user = getView().findViewById(R.id.hosts_user_input);
            user.setText(c.getString(1));

            EditText password = getView().findViewById(R.id.hosts_password_input);
            password.setText(c.getString(2));
        }
        database.close();

        // Nothing is added to LoginList, so callers get an empty list; the work done is filling
        // the inputs above.
        return LoginList;
    }

    public void showList(View view) {

        Log.i(tag, "klickad");

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        Log.i(tag, "onViewCreated");
        // Runs here rather than in onCreate because the inputs exist only once the view has been
        // inflated.
        getLoginItems();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(tag, "inflating");
        // Inflate the layout for this fragment
        return view = inflater.inflate(R.layout.login_details, container, false);
    }

    @Override
    public void onClick(View v) {


    }
}
