/*
 * Callback through which ConfigFragment hands the tapped configuration entry to its host.
 */
package se.valbero.android.config;

public interface ConfigItemListener {

	public void onConfigItemSelected(ConfigListItem configListItem);
}
