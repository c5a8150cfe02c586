package se.valbero.janita.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Screen holding the http import fields. The hosting activity looks the fields up itself and
 * handles the buttons through android:onClick.
 */
public class HttpImportFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Attached to the container by the framework, not here.
        return inflater.inflate(R.layout.fragment_http_import, container, false);
    }
}
