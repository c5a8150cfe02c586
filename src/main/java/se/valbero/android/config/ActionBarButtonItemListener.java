/*
 * Callback that receives the action bar button list item the user selects.
 */
package se.valbero.android.config;

import se.valbero.janita.android.Enums;

public interface ActionBarButtonItemListener {
    void onActionBarButtonItemSelected(Enums.ActionBarButtonListItem listItem);
}
