/*
 * Read-only accessors for one action-bar button's position, texts, visibility and long-press.
 */
package se.valbero.janita.virtualkey;

public interface ActionBarButtonItem {
    int getActionBarIndex();
    String getDesignation();
    String getDefinition();
    String getSending();
    boolean isVisible();
    String getLongPress();
}
