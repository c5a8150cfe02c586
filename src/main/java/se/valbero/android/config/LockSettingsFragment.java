/*
 * Dialog that asks for a password to lock or unlock settings and passes the typed text to the
 * hosting MainActivity. A null password makes it the lock dialog, and any non-null one makes it
 * the unlock dialog. newInstance records the password in the arguments that onCreateDialog reads.
 * Two private helpers map characters to pairs of letters and back.
 */
package se.valbero.android.config;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.EditText;

import se.valbero.janita.android.MainActivity;
import se.valbero.janita.android.R;

public class LockSettingsFragment extends DialogFragment {

	String tag = "UnlockSettings";

	private static final String ARG_PASSWORD = "password";

	String password;
	String createdPassword = "";

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public interface OnDataPass {
		public void onDataPass(String data);
	}

	/**
	 * The host activity must be a MainActivity, or the cast throws ClassCastException.
	 */
	public void lock(String pwd) {
		((MainActivity) getActivity()).lock(pwd);
	}

	public void unlock(String pwd) {
		((MainActivity) getActivity()).unlock(pwd);
	}

	/**
	 * Stores the password both in the arguments bundle and in the field. onCreateDialog reads it
	 * back from the arguments, which the system keeps when it recreates the fragment.
	 */
	public static LockSettingsFragment newInstance(String password) {
		LockSettingsFragment fragment = new LockSettingsFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PASSWORD, password);
		fragment.setPassword(password);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Build the dialog and set up the button click handlers
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		if (getArguments() != null) password = getArguments().getString(ARG_PASSWORD);
		if (password == null) {
			builder.setView(inflater.inflate(R.layout.dialog_lock_settings,
					null))
					// Add action buttons
					.setPositiveButton(R.string.lock_settings,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									// Reads the field from the dialog's own view, which holds the
									// layout inflated above.
									lock(((EditText) getDialog().findViewById(
											R.id.lock_settings_pwd)).getText()
											.toString());
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									getDialog().cancel();
								}
							});
		} else {
			builder.setView(inflater.inflate(R.layout.dialog_unlock_settings,
					null));
			// Add action buttons
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							unlock(((EditText) getDialog().findViewById(
									R.id.unlock_settings_pwd)).getText()
									.toString());
						}
					});
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							getDialog().cancel();
						}
					});
		}

		return builder.create();
	}

	/**
	 * Each char is XORed with its index plus 94, inverted, and its low byte is written as two
	 * letters 'a'+nibble, high nibble first. Pairs fill from the end, so the first char becomes
	 * the last pair. Example: for {'A'}, 65 ^ 94 = 31 and ~31 ends in 0xE0, giving "oa". A zero
	 * char is encoded and then stops the loop, leaving the earlier slots as '\0'.
	 */
	private String encryptString(char with[]) {
		int sz = with.length, x;
		char toReturn[] = new char[(2 * with.length)], a;
		for (x = 0; x != sz; x++) {
			a = with[x];
			a ^= (char) (x + 94);
			a = (char) (~a);
			toReturn[(2 * sz) - (x * 2 + 1)] = (char) (0x61 + (a & 0x0f));
			toReturn[(2 * sz) - (x * 2 + 2)] = (char) (0x61 + ((a >> 4) & 0x0f));
			if (with[x] == 0) {
				break;
			}
		}
		return (new String(toReturn));
	}

	/**
	 * Reverses encryptString pair by pair: subtracting 1 from a letter in 'a'..'p' leaves its
	 * nibble in the low four bits. Example: "oa" gives 0xE0, and ~(-32 ^ 94) is 65, 'A'. With
	 * odd-length input the last char is dropped, and a decoded zero stops the loop.
	 */
	private String decryptString(String with) {
		int sz;
		{
			int x, w;
			sz = with.length();
			char toReturn[] = new char[(w = (sz >> 1))], a;
			byte aa[] = with.getBytes();
			for (x = 0; x != w; x++) {
				a = (char) ((aa[(w * 2) - ((x * 2) + 2)] - 1 & 0x0f) << 4);
				a |= (aa[(w * 2) - ((x * 2) + 1)] - 1 & 0x0f);
				toReturn[x] = (char) (~((byte) a ^ x + 94));
				if (toReturn[x] == 0) {
					break;
				}
			}
			return (new String(toReturn));
		}
	}
}
