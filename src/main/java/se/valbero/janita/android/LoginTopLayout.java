/*
 * LinearLayout that, on its first measure with a context set, estimates whether a soft keyboard
 * covers the window and reports the result to its listener. setListener stores the listener as the
 * context too, and onMeasure casts that to Activity. The listener must therefore be an Activity.
 */
package se.valbero.janita.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.widget.LinearLayout;

public class LoginTopLayout  extends LinearLayout {
	private Listener listener;
	Context context;
	Rect r;

	public LoginTopLayout(Context context) {
		super(context);
	}

	public LoginTopLayout(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
		this.context = (Context) listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The raw specs are set as the size first. Both paths below then call super.onMeasure,
		// which sets the size again.
		this.setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
		
		if (context == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec - 100);
			return;
		}
		Activity act = (Activity) context;
		// Only the first measurement checks the visible frame for a soft keyboard
		if (r == null) {
			r = new Rect();
			if (act != null) {
				act.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
			}
			// The visible width is recorded into AnitaAndroid.visibleWidth only while that value
			// is still zero.
			if (AnitaAndroid.visibleWidth == 0) {
				AnitaAndroid.visibleWidth = r.width();
			}
			int contentTop = act.findViewById(android.R.id.content).getTop();
			Display display = act.getWindowManager().getDefaultDisplay();

			int visibleTop = r.top;

			int visibleHeight = r.height() - visibleTop;

			// The keyboard counts as shown when the display height exceeds visibleHeight plus top
			// by more than 128. Example: display 1920, top 50, frame height 1870 gives
			// 1920-1820-50 = 50, so no keyboard. A frame height of 1000 gives 920, so a keyboard.
			// Both heights are reported as 0.
			boolean keyboard = (display.getHeight() - visibleHeight - visibleTop > 128);

			if (listener != null) {
				listener.onSoftKeyboardShown(keyboard, 0, 0);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public interface Listener {
		public void onSoftKeyboardShown(boolean isShowing, int keyboardHeight, int rightKeyboard);
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
