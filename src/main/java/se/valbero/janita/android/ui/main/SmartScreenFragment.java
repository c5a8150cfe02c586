/*
 * Shows the fragment_main layout and, when created, obtains a SmartScreenViewModel scoped to this
 * fragment; nothing else reads the model here.
 */
package se.valbero.janita.android.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import se.valbero.janita.android.R;

public class SmartScreenFragment extends Fragment {

    private SmartScreenViewModel mViewModel;

    public static SmartScreenFragment newInstance() {
        return new SmartScreenFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewModelProvider(this) scopes the model to this fragment, so the same instance is
        // returned after a configuration change.
        mViewModel = new ViewModelProvider(this).get(SmartScreenViewModel.class);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_main, container, false);
    }
}
