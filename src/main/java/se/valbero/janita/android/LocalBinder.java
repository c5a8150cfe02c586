/*
 * Binder that hands a bound caller its service through a weak reference, so getService returns
 * null once the service is collected.
 */
package se.valbero.janita.android;

import android.os.Binder;

import java.lang.ref.WeakReference;

public class LocalBinder<S> extends Binder {
	private String tag = "LocalBinder";
	private WeakReference<S> mService;
	public LocalBinder(S service) {
		mService = new WeakReference<S>(service);
	}

	public S getService() {
		return mService.get();
	}
}
