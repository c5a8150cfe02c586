/*
 * Lets the user create, edit or delete one terminal key. The screen shows the key map in a
 * VirtualKeysTableLayout with a designation field and a definition field. The update handler asks
 * for confirmation in a dialog before it changes the in-memory TerminalKeyMap. Intent extras
 * decide between editing an existing key and creating a new one. With action "edit", a confirmed
 * save returns a result to the caller and, for a button-file button, also rewrites that button's
 * DATA line. finish writes the whole map back to the key file preference, so each exit that goes
 * through finish saves the edits.
 */
package se.valbero.janita.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import java.util.Map;

import se.valbero.android.config.VirtualKeysTableLayout;
import se.valbero.janita.Debug;
import se.valbero.janita.virtualkey.TerminalKey;
import se.valbero.janita.virtualkey.TerminalKeyMap;

public class TerminalKeysActivity extends Activity {

    String TAG = "TerminalKeysActivityTag";
    /** Kan behövas för att invalidera/rita om och på så vis uppdatera layout */
    private VirtualKeysTableLayout table;
    SharedPreferences prefs;
    /**
     * Created lazily in the confirm handler and replaced in finish; each write is followed by
     * commit.
     */
    SharedPreferences.Editor editor;
    /** De nyckeldefinitioner som definierar vilka kombinationer av makrotangent och tangent som ger vad sändsträngsmässigt */
    private TerminalKeyMap terminalKeys;
    /** Index för knappen som redigeras; skickas tillbaka i resultatet. */
    private int selectedButtonIndex;
    private String editedTerminalKey_key;
    /** Åtgärd som aktiviteten startades med, t.ex. "edit" */
    private String action;
    /**
     * When true, a confirmed edit also rewrites this button's line in the button file preference.
     */
    private boolean isButfileButton;


    private int currentHost;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        setContentView(R.layout.terminal_keys_edit_layout);
        // Stays false when extras exist; true means a new key is being made, so the designation
        // field stays editable.
        boolean new_tk = false;


        String name = null, sendstring = null;
        // Any extras bundle counts as editing an existing key; absent single extras fall back to
        // 0, false or null.
        if (getIntent().getExtras() != null) {
            selectedButtonIndex = getIntent().getIntExtra("button_index", 0);
            editedTerminalKey_key = getIntent().getStringExtra("action_bar_button_key");
            name = getIntent().getStringExtra("action_bar_button_name");
            sendstring = getIntent().getStringExtra("action_bar_button_sendstring");
            isButfileButton = getIntent().getBooleanExtra("is_butfile_button", false);
            action = getIntent().getExtras().getString("action");
        } else {
            new_tk = true;
            prefs.edit().remove("current_editing_key").commit(); // a new key is named by its designation
            Log.i(TAG, "onCreate: extras null");
        }

        table  = (VirtualKeysTableLayout) findViewById(R.id.machines_list);

        // If loading or table setup throws, the error is logged and onCreate returns early, so the
        // input fields are never handed to the table and the designation field stays enabled.
        try {
            loadKeys(); // Laddar terminalnycklar
            Log.i(TAG, "onCreate: terminalKeys size " + terminalKeys.size());
            table.init(terminalKeys, new_tk, name, sendstring, action);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return;
        }
        table.setDefinitionField((EditText) findViewById(R.id.definitionField));
        table.setDesignationField((EditText) findViewById(R.id.designation_field));
        // An existing key keeps its designation fixed, so only its definition can be changed.
        if (!new_tk) {
            EditText et = (EditText) findViewById(R.id.designation_field);
            et.setEnabled(false);
        }

        for (String k : terminalKeys.keySet()) {
            if (Debug.test) Log.i(TAG, k);
        }
    }

    /** Läser in terminalnycklarna */
    private void loadKeys() {
        // Replaces the map with a new instance on each call, which drops any edits not yet written
        // by finish.
        terminalKeys = new TerminalKeyMap(this);
        Log.i(TAG, "loadKeys: antal " + terminalKeys.size());
    }

    /**
     * Kolla om en kombination av nyckelnamn och definition redan finns
     *
     * @param i_name    input name
     * @param i_value   input value
     * @return  TerminalKey om kombination existerar (samma instans), i annat fall null
     */
    private TerminalKey terminalKeyExists(String i_name, String i_value) {
        // Linear scan that needs both name and sendstring to match; the first match in the map's
        // iteration order is returned.
        for (Map.Entry<String, TerminalKey> k_v : terminalKeys.entrySet()) {
            if (k_v.getValue().getName().equals(i_name)) {
                if (k_v.getValue().getSendstring().equals(i_value)) {
                    // Copies the map key into the found TerminalKey so that it agrees with the
                    // entry it is stored under.
                    k_v.getValue().setKey(k_v.getKey()); // synka
                    return k_v.getValue(); // Finns
                }
            }
        }
        return null;
    }

    /**
     * Called when update- or delete-button is pressed
     */
    public void update(View i_v) {

        /** True if an entry should be deleted */
        boolean delete = false;
        // Any other view, that is the update button, means save.
        if (i_v.getId() == R.id.terminalkey_delete_button) {
            delete = true;
        }

        // The map key is the stored current_editing_key when present, otherwise the designation
        // text; for a new key onCreate removed that preference, so the typed designation becomes
        // the key.
        String sendstringkey = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("current_editing_key", ((EditText) findViewById(R.id.designation_field)).getText().toString());
        Log.i(TAG, "update: key " + sendstringkey + " " + editedTerminalKey_key);
        String name  = ((EditText) findViewById(R.id.designation_field)).getText().toString();
        String sendstring = ((EditText) findViewById(R.id.definitionField)).getText().toString();

        final String key = sendstringkey;
        final String value = sendstring;

        // terminalKey_edit is the entry under the resolved key; terminalKey_new is any entry whose
        // name and sendstring match the fields. When both are the same instance, nothing was
        // changed.
        TerminalKey terminalKey_edit = terminalKeys.get(key);
        TerminalKey terminalKey_new = terminalKeyExists(name, value);
        String message = null;
        final boolean del = delete; /* Deklareras final pga användning i local dialog knapphändelsw */


        // The first matching case sets the dialog text. For example, saving key "F1" with its
        // definition unchanged finds the same instance in both lookups and asks to cancel. If no
        // case matches, for instance an existing key whose designation equals the name while a
        // different entry holds that name and value, message stays null.
        if (del) {
            message = "Delete Terminal Key?";
        } else if (terminalKey_edit == null) {
            message = "Create new Terminal Key?";
        } else if (terminalKey_edit == terminalKey_new) {
            message = "No changes found. Cancel?";
        } else if (!name.equals(terminalKey_edit.getDesignation())) {
            message = "Existing Terminal Key!\nUpdate?";
        } else if (terminalKey_new == null) {
            message = "Create new Terminal Key?";
        }


        Log.i(TAG, "update: value " + value );

        // The same view as the table field, looked up again for use inside the listener.
        final VirtualKeysTableLayout table1 = (VirtualKeysTableLayout)findViewById(R.id.machines_list);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);  //Varningsanimation
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (del) {
                    // Deletion only changes the in-memory map and the table; preferences are
                    // written later by finish.
                    terminalKeys.remove(key);
                    table1.removeButton();
                } else {
                    // Writes the new sendstring into whichever key is registered under key; a new key is added.
                    if (terminalKeys.get(key) == null) terminalKeys.put(key, new TerminalKey(key, value));
                    terminalKeys.get(key).setSendstring(value); // Vilket sist är registrerad hos key
                    // Only the edit action returns a result and closes the screen; any other save
                    // just redraws the table and stays open.
                    if (action != null && action.equals("edit")) {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                        if (editor == null) editor = prefs.edit();
                        Intent intent = new Intent();
                        intent.putExtra("result", "ok");
                        // The caller gets back the changed key name and the same button index it
                        // sent in.
                        intent.putExtra("changed", key);
                        intent.putExtra("button_index", selectedButtonIndex);
                        // The butfile is rebuilt line by line; other lines are kept as they are. In
                        // each DATA line the third ';' field is the button index, which
                        // Integer.parseInt reads and rejects when it is not numeric.
                        if (isButfileButton) {
                            String butFile = prefs.getString(getString(R.string.current_host_butfile), null);
                            String [] lines = butFile.split("\n");
                            StringBuilder sb = new StringBuilder();
                            for (String u : lines) {
                                if (u.startsWith("DATA:")) {
                                    String [] arr = u.split(";");
                                    if (Integer.parseInt(arr[2]) == selectedButtonIndex) {
                                        // The part of the line before its first 'y' is copied
                                        // unchanged. The rest is split on ';', its fifth field
                                        // (index 4) is set to the new sendstring, and every field
                                        // is appended after a ';'.
                                        arr = u.substring(u.indexOf("y")).split(";");
                                        arr[4] = value;
                                        sb.append(u.substring(0, u.indexOf("y")));
                                        for (String y : arr) {
                                            sb.append(";" + y);
                                        }
                                        sb.append("\n");
                                    } else {
                                        // Lines for other indexes, and lines that are not DATA
                                        // lines, are copied with a newline added, so the rebuilt
                                        // file ends with a newline.
                                        sb.append(u + "\n");
                                    }
                                } else {
                                    sb.append(u + "\n");
                                }
                            }
                            Log.i(TAG, "onClick: fixad butfil " + sb);
                            editor.putString(getString(R.string.current_host_butfile), sb.toString());
                            editor.commit();
                        }
                        // The result must be set before finish, and finish also saves the key
                        // file.
                        setResult(RESULT_OK, intent);
                        finish();
                        // Returning here skips the table redraw because the activity is closing.
                        return;
                    }
                }
                // Clears the table's rows and asks for a new layout and drawing after a delete or
                // a save outside the edit action.
                table1.removeAllViews();
                table1.requestLayout();
                table1.invalidate();
            }
        });
        alertDialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining leaves the map and the table as they were.
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.terminal_keys, menu);
        return true;
    }

    /** Återställer standardfilerna och laddar om nycklarna
     *
     */
    private void loadDefault() {
        // Recreates the default files, then reloads the key map from preferences and the table from it.
        Enums.createDefaultAnitaFiles(getBaseContext(), 0, null);
        loadKeys();
        table.reinit(terminalKeys);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Home returns false without calling super, so this method does not handle it.
        if (id == android.R.id.home) {
            return false;
        } else if (id == R.id.load_default_terminal_keys_item) {
            // After the reload, control falls through to the superclass handler.
            loadDefault();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        // terminalKeys stays null only when the TerminalKeyMap could not be built; nothing is
        // saved in that case.
        if (terminalKeys != null) {
            Log.i(TAG, "onDestroy " + terminalKeys.size());
            // A fresh editor is taken here whatever the dialog used. The whole map is serialised
            // with toKeyfileString and committed synchronously before the activity closes.
            editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            Log.i(TAG, "finish: keyfile " + terminalKeys.toKeyfileString());
            editor.putString(getString(R.string.current_host_keyfile), terminalKeys.toKeyfileString());
            editor.commit();
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
