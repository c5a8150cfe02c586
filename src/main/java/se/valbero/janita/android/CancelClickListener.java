/*
 * Click handler that closes the ImportFileActivity given at construction by calling finish on it.
 */
package se.valbero.janita.android;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final ImportFileActivity activity;
    CancelClickListener(final ImportFileActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
