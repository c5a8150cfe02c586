/*
 * An empty final class with no fields, constructors or methods declared.
 */
package se.valbero.janita.android;

public final class MainActivity$$ExternalSyntheticApiModelOutline0 {}
