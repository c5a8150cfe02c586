/*
 * Fragment that inflates the paste layout and turns on the cursor of the paste EditText once its
 * view exists and again on every resume. newInstance stores two strings in the arguments bundle
 * and onCreate copies them into fields, so they come back when the system recreates the fragment.
 */
package se.valbero.android.config;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import se.valbero.janita.android.R;

public class PasteFragment extends Fragment {
	// the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	static String tag = "PasteFragment";
	private String mParam1;
	private String mParam2;

	@Override
	public void onResume() {
		super.onResume();
		// The EditText is looked up in the whole activity, so the activity must already hold a
		// view with that id when this runs.
		Log.e(tag,"onResume");
		((EditText) getActivity().findViewById(R.id.editViewPaste))
				.setCursorVisible(true);
		((EditText) getActivity().findViewById(R.id.editViewPaste)).setNestedScrollingEnabled(true);
	}

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param param1
	 *            Parameter 1.
	 * @param param2
	 *            Parameter 2.
	 * @return A new instance of fragment PasteFragment.
	 */
	public static PasteFragment newInstance(String param1, String param2) {
		PasteFragment fragment = new PasteFragment();
		Bundle args = new Bundle();
		Log.e(tag,"PasteFragment");
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.e(tag,"onViewCreated");
		((EditText) getActivity().findViewById(R.id.editViewPaste))
				.setCursorVisible(true);
		((EditText) getActivity().findViewById(R.id.editViewPaste))
				.findFocus();
	}

	
	  @Override
	  public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState);
	  Log.e(tag,"onCreate");
	  if (getArguments() != null) { mParam1 = getArguments().getString(ARG_PARAM1);
	  mParam2 = getArguments().getString(ARG_PARAM2); } }
	 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e(tag,"onCreateView");
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_paste, container, false);

	}
}
