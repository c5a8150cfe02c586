package se.valbero.android.config;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import se.valbero.janita.android.R;

/**
 * Screen holding the sftp import fields. The hosting activity looks the fields up itself and
 * handles the import button through android:onClick.
 */
public class SftpFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Attached to the container by the framework, not here.
		return inflater.inflate(R.layout.fragment_sftp_import, container, false);
	}
}
