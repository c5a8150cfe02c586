/*
 * ScaleGestureDetector subclass that adds nothing and passes context and listener straight to the
 * parent.
 */
package se.valbero.janita.android;

import android.content.Context;
import android.view.ScaleGestureDetector;

public class ScaleDetector extends ScaleGestureDetector {

	public ScaleDetector(Context context, OnScaleGestureListener listener) {
		super(context, listener);
	}
}
