package se.valbero.janita.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Screen holding the paste button. The hosting activity reads the clipboard and shows the
 * result in pasteTextView.
 */
public class LocalFileFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Attached to the container by the framework, not here.
        return inflater.inflate(R.layout.fragment_local_file, container, false);
    }
}
