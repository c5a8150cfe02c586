/*
 * Empty ViewModel used by SmartScreenFragment; holds no state.
 */
package se.valbero.janita.android.ui.main;

import androidx.lifecycle.ViewModel;

public class SmartScreenViewModel extends ViewModel {
}
