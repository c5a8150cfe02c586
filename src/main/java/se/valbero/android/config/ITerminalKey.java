/*
 * Marker type with no members, so implementing it adds no methods.
 */
package se.valbero.android.config;

public interface ITerminalKey {
}
