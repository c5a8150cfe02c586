/*
 * Runs the configuration menu: ConfigFragment reports picked items, and onConfigItemSelected
 * matches each item's display name against string resources to open another activity, a lock
 * dialog, a country picker, or, for anything else, Preferences for a result. Before Preferences
 * opens, the current platform and terminal are kept in fields. onActivityResult compares them with
 * the new values and, on a change, asks whether to load default key files. It then shows a country
 * picker when the charset setting is "1". selectedCountry is shared between onConfigItemSelected,
 * the dialog listeners and onActivityResult.
 */
package se.valbero.janita.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import se.valbero.android.config.ConfigFragment;
import se.valbero.android.config.ConfigItemListener;
import se.valbero.android.config.ConfigListItem;
import se.valbero.android.config.LockSettingsFragment;

public class ConfigActivity extends FragmentActivity implements ConfigItemListener, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Found in onCreate; it is the fragment that calls back into onConfigItemSelected.
     */
    ConfigFragment configFragment;
    Bundle bundle;
    /**
     * Snapshot taken just before Preferences starts and compared with the stored values when it
     * returns.
     */
    private String currentPlatform;
    private String currentTerminal;
    /**
     * Set from the stored country, changed by list clicks in the dialogs and written back by their
     * OK buttons.
     */
    private int selectedCountry;

    /**
     * Request codes matched in onActivityResult. TERMINAL_SETTINGS is the code passed when
     * Preferences is started below.
     */
    public static final int AUTOMATIC_LOGIN = 1;
    public static final int TERMINAL_SETTINGS = 2;
    public static final int CHARSETS = 4;
    public static final int TERMIANL_KEYS = 8;
    public static final int LOCK_SETTINGS = 16;

    String TAG = "ConfigActivityTag";


    /**
     * Logs the stored country (99 if unset) and terminal ("99" if unset) each time the screen
     * resumes.
     */
    @Override
    protected void onResume() {
        Log.i(TAG, "onResume: " + PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                .getInt(getString(R.string.current_host_country), 99));
        Log.i(TAG, "onResume: " + PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                .getString(getString(R.string.current_host_terminal), "99"));
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every step is inside the try. If the fragment is not found, the resulting exception is
        // only logged and no listener is set, so item clicks never reach this activity.
        try {
            super.onCreate(savedInstanceState);
            bundle = savedInstanceState;

            setContentView(R.layout.activity_config);
            Log.i(TAG, "onCreate: testar");
            configFragment =
                    (ConfigFragment) getSupportFragmentManager().findFragmentById(R.id.config_item);
            configFragment.setConfigListener(this);
            Log.i(TAG, "onCreate: testar");
        }
        catch (Exception e) {
            Log.i(TAG, "onCreate: " + Log.getStackTraceString(e));
        }
    }

    /**
     * Each branch compares the item's display name with a string resource and returns after the
     * first match. An item that matches none opens Preferences.
     */
    @Override
    public void onConfigItemSelected (ConfigListItem configListItem) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        int[] countryIds;
        // Read before any branch, defaulting to 0 when no country is stored.
        selectedCountry = prefs.getInt(getString(R.string.current_host_country), 0);

        if (configListItem.getName().equals(
                getResources().getString(R.string.terminal_keys))) {
            startActivity(new Intent (this, TerminalKeysActivity.class));
            return;
        }

        if (configListItem.getName().equals(
                getResources().getString(R.string.action_bar_buttons))) {
            startActivity(new Intent (this, ActionBarButtonsListActivity.class));
            return;
        }

        if (configListItem.getName().equals(
                getResources().getString(R.string.import_settings))) {
            startActivity(new Intent (this, ImportSettingsActivity.class));
            return;
        }


        if (configListItem.getName().equals(
                getResources().getString(R.string.automatic_login))) {
            startActivity(new Intent (this, AutomaticLoginActivity.class));
            return;
        }


        // Lock passes null to the fragment, while unlock passes the stored lock password, which is
        // null when none is stored.
        if (configListItem.getName().equals(getString(R.string.lock_settings))) {
            LockSettingsFragment.newInstance(null).show(getFragmentManager(), "lockSettings");
            return;
        }

        if (configListItem.getName().equals(
                getResources().getString(R.string.unlock_settings))) {
            LockSettingsFragment.newInstance(prefs.getString(getResources().getString(R.string.lock_password), null)).show(getFragmentManager(), "unlockSettings");
            return;
        }

        if (configListItem.getName ().equals (getResources().getString(R.string.country))) {

            // Turns the stored country id into its position in countries_ids so the dialog can
            // pre-check it. For example, with ids {46, 47, 45} and 47 stored, index 1 is checked.
            // If no id matches, the stored value is used as the position unchanged.
            countryIds = getResources().getIntArray(R.array.countries_ids);
            int count = 0;
            for (int id: countryIds) {
                if (id == selectedCountry) {
                    selectedCountry = count;
                    break;
                }
                ++count;
            }

            final SharedPreferences pref = prefs;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.select_country)
                    .setSingleChoiceItems(R.array.countries, selectedCountry,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    selectedCountry = which; // this gets the index of the item selected
                                }
                            })
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        // Looks up the current selectedCountry among countries_ids and stores the
                        // matching index. If nothing matches, the value is stored unchanged.
                        // commit writes synchronously before the dialog closes.
                        public void onClick(DialogInterface dialog, int which) {

                            // countries_ids gives each country its list position as id, so the id stored is the one picked
                            int[] countryIds = getResources().getIntArray(R.array.countries_ids);
                            int id = 0;
                            for (int x : countryIds) {
                                if (x == selectedCountry) {
                                    selectedCountry = id;
                                    break;
                                }
                                id++;
                            }

                            SharedPreferences.Editor editor = pref.edit();

                            editor.putInt(getString(R.string.current_host_country), selectedCountry);
                            editor.commit();

                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                // Cancel writes nothing, though selectedCountry keeps any list click made before
                // it.
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    return;
                }
            });



            AlertDialog dialog = builder.create();
            dialog.show();

            return;

        }


        // getString throws ClassCastException when the stored value is not a String. The catch
        // ignores it, leaving currentPlatform as it was.
        try {
            this.currentPlatform =
                    prefs.getString(getString(R.string.current_host_platform),
                            String.valueOf(Enums.Platform.LINUX.getId()));
        }
        catch (Exception e) {

        }
        // Read after the platform so both snapshots describe the settings just before Preferences
        // opens.
        this.currentTerminal =
                prefs.getString(getString(R.string.current_host_terminal), "2");
        selectedCountry = prefs.getInt(getString(R.string.current_host_country), 0);


        // onActivityResult handles this request under TERMINAL_SETTINGS.
        startActivityForResult (new Intent (this, Preferences.class), TERMINAL_SETTINGS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult: " + requestCode);
        Log.i(TAG, "onActivityResult: " + resultCode);
        Log.i(TAG, "onActivityResult: " + data);
        // resultCode is not checked for TERMINAL_SETTINGS, so the comparison and dialogs run
        // however Preferences was closed.
        switch (requestCode) {
            case TERMINAL_SETTINGS:
                final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                final String newPlatform = sharedPreferences.getString(getString(R.string.current_host_platform), String.valueOf(10));
                Log.i (TAG, "Platform: " + newPlatform);

                final String newTerminal =
                        sharedPreferences.getString(getString(R.string.current_host_terminal), String.valueOf(HostConfiguration.DEFAULT_TERMINAL));

                // Plain string comparison: a change in either value alone is enough to show the
                // question.
                if (!newPlatform.equals(currentPlatform) || !newTerminal.equals(currentTerminal)) {
                    AlertDialog.Builder builder =
                            new AlertDialog.Builder(this);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);

                    // Integer.decode also accepts hex forms such as "0x2" and throws
                    // NumberFormatException for non-numeric text, which is not caught here.
                    final int terminal = Integer.decode(newTerminal);

                    Resources res = getResources();
                    // Puts the platform's name in place of the HOST placeholder and the terminal's
                    // name in place of TYPE.
                    String fullLoadDialog =
                            res.getString(R.string.load_default_keys_question).replace("HOST", MainActivity.getPlaformName(Integer.parseInt(newPlatform))).replace ("TYPE", Enums.Terminal.getTerminal(terminal).getName());

                    int platform_id = Integer.decode(newPlatform);
                    final Enums.Platform platform = Enums.Platform.getPlatform(Integer.parseInt(newPlatform));

                    int[] terminalIds = res.getIntArray(R.array.terminals);
                    int id = 0;
                    String platform_name = "";
                    for (int x : terminalIds) {
                        if (x == platform_id) {
                            platform_name = (res.getStringArray((R.array.platform_values)))[id];
                            break;
                        }
                        id++;
                    }

                    builder
                            .setMessage(fullLoadDialog)
                            .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                                dialog.dismiss();
                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit ();
                                editor.putString(getString(R.string.current_host_terminal), String.valueOf(terminal));
                                String current_host_platform =
                                        getString(R.string.current_host_platform);
                                Log.i (TAG, current_host_platform);
                                editor.putString(current_host_platform, newPlatform);

                                String[] defaultFiles = Enums.createDefaultAnitaFiles(getBaseContext(), terminal, platform);
                                editor.putString(getString(R.string.current_host_butfile), defaultFiles[Enums.FileType.BUT.getId()]);
                                editor.putString(getString(R.string.current_host_keyfile), defaultFiles[Enums.FileType.KEY.getId()]);
                                editor.putString(getString(R.string.current_host_mapfile), defaultFiles[Enums.FileType.MAP.getId()]);
                                editor.commit();

                            });
                    // No stores only the new terminal and platform, leaving the current button,
                    // key and map file settings as they are.
                    builder.setNegativeButton(getResources().getString(R.string.no), (dialog, which) -> {

                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit ();

                        editor.putString(getString(R.string.current_host_terminal), String.valueOf(terminal));
                        editor.putString(getString(R.string.current_host_platform), newPlatform);
                        editor.commit();
                        dialog.dismiss();
                    });
                    builder.show();





                }

                // Checked whether or not the platform dialog was shown, so both dialogs can be
                // open at once. A missing charset value counts as "1".
                String charSet =
                        PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.current_host_charset), "1");

                if (charSet.equals("1")) {

                    final SharedPreferences pref = sharedPreferences;
                    Resources res = getResources();
                    final String[] countries = res.getStringArray(R.array.countries);
                    // a country's id is its list position (countries_ids), so the stored id marks the list and the pick is stored as id
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.select_country)
                            .setSingleChoiceItems(R.array.countries, selectedCountry,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            selectedCountry = which; // this gets the index of the item selected
                                        }
                                    })
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // The pick is written both to the database, for the host id
                                    // stored under current_host_id (0 if unset), and to
                                    // preferences, so the two agree.
                                    Database database = new Database(getBaseContext()).open();
                                    database.updateCountry(selectedCountry, pref.getInt(getString(R.string.current_host_id), 0));
                                    database.close();
                                    SharedPreferences.Editor editor = pref.edit();

                                    editor.putInt(getString(R.string.current_host_country), selectedCountry);
                                    editor.commit();

                                    dialog.dismiss();
                                }
                            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                break;
            // The screen closes only when the result code is exactly 100. Other codes are only
            // logged.
            case AUTOMATIC_LOGIN:
                Log.i(TAG, "configactivity onActivityResult: automatic " + resultCode);
                if (resultCode == 100) {
                    finish();
                }
                break;
            // Shows a fixed warning with a single button that just dismisses it.
            case CHARSETS: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setMessage("Sorry! No more than 30 selected buttons!");
                builder.setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    dialog.dismiss();
                });
                builder.show();
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }



    /**
     * Only logs the key that changed and stores nothing.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        Log.i (TAG, "onSharedPreferenceChanged: key " + s);
    }

}
