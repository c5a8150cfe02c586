package se.valbero.android.config;

/**
 * One row of the host settings list: its label, by which ConfigActivity routes a tap.
 */
public class ConfigListItem {
	String name;

	public ConfigListItem(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
