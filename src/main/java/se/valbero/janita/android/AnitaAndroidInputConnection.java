package se.valbero.janita.android;

import android.view.View;

import se.valbero.janita.AbstractScreen;
import se.valbero.janita.virtualkey.KeyboardKeyMap;

/**
 * The soft keyboard's connection to the terminal: AnitaInputConnection, made by ScreenView with
 * the keyboard map of the host.
 */
public class AnitaAndroidInputConnection extends AnitaInputConnection {
	public AnitaAndroidInputConnection(AnitaAndroid anita, View view, KeyboardKeyMap keyboardKeyMap) {
		super(anita, (AbstractScreen) view);
	}
}
