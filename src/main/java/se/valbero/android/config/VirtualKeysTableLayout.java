/*
 * Lists terminal keys as table rows, each showing a key's name and sendstring, and lets the user
 * pick, update or remove one. The key map is a static field shared by every instance. init stores
 * the map and the row size, and the rows are then built inside onMeasure. Picking a row, by touch
 * or by mark during a rebuild, highlights it and copies its name and sendstring into the
 * designation and definition fields, so setDesignationField and setDefinitionField must be called
 * before the first measure after init. update and removeButton change the map and clear views so
 * that the next measure rebuilds the rows.
 */
package se.valbero.android.config;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.valbero.janita.virtualkey.TerminalKey;
import se.valbero.janita.virtualkey.TerminalKeyMap;

public class VirtualKeysTableLayout extends TableLayout {

	static String TAG = "VirtualKeysTableLayoutTag";
	private static String tag = "VirtualKeysTableLayoutTag";

	private ViewGroup.LayoutParams layoutParams;
	private List<Row> rows = new ArrayList<Row>();
	private Row currentRow;
	private View currentView;
	private boolean reactOnTap = true;
	String currentKey;
	boolean update;
	private Context context;

	private EditText sendstringField;
	private EditText designationField;
	private EditText definitionField;

	static long time, down1, down2, up1, up2;

	/**
	 * Static, so replacing it through init, reinit or setVirtualKeys changes the map seen by every
	 * instance.
	 */
	static TerminalKeyMap terminalKeys;
	/**
	 * Position, in iteration order, of the row to mark on rebuild; it starts at 0, the first row.
	 */
	private int currentListIndex;

	public VirtualKeysTableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		if (debug) {
			Log.i(tag, "ServiceOrdervirtualKeysTableLayout "
					+ context.getClass().getName());
		}

	}

	public VirtualKeysTableLayout(Context context) {
		super(context);
		this.context = context;
		if (debug) {
			Log.i(tag, "ServiceOrdervirtualKeysTableLayout2 "
					+ context.getClass().getName());
		}
	}

	@Override
	public boolean isInEditMode() {
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (debug) {
			Log.i(tag, "onLayout top " + t + " bottom " + b + " rigth " + r
					+ " left " + l);
		}
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (debug) {
			Log.i(tag, "onMeasure värden " + widthMeasureSpec + " "
					+ heightMeasureSpec);
		}
		if (debug) {
			Log.i(tag, "layoutParams " + layoutParams);
			Log.i(tag, "" + getHeight());
		}
		// Rows are built during measure once init has set layoutParams. A rebuild happens when
		// update is set or after removeAllViews leaves fewer children than keys, and it replaces
		// every row that is left.
		if ((terminalKeys != null)
				&& (layoutParams != null)
				&& (update || getChildCount() < terminalKeys.size())) {
			// Example: with five keys, reinit's removeAllViews leaves 0 children, and 0 < 5
			// triggers a rebuild. After removeButton the map and the children both drop to four,
			// so only the update flag forces the rebuild.
			int noOfKeys = 0;
			update = false;
			// The InLayout variants remove and add children without requesting another layout,
			// which would otherwise be triggered while this measure pass is running.
			removeAllViewsInLayout();
			Row selectedRow = null;
			Set<String> keySet = terminalKeys.keySet();
			for (String key : keySet) {

				Row row = new Row(context);
				if (noOfKeys == getCurrentListIndex()) {
					selectedRow = row;
				}
				row.init(terminalKeys.get(key), noOfKeys, reactOnTap);
				rows.add(row);
				this.addViewInLayout(row, noOfKeys, layoutParams);
				noOfKeys++;
			}
			// The current index may lie outside the list, e.g. after removing keys
			if (selectedRow != null) {
				selectedRow.mark();
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void init(TerminalKeyMap terminalKeys, boolean reactOnTap,
			String curKey, String currVirtualKeyDefinition, String action) {
		this.reactOnTap = reactOnTap;
		VirtualKeysTableLayout.terminalKeys = terminalKeys;
		// Finds the position of the entry whose name and sendstring both match, and stores its map
		// key under current_editing_key with a synchronous commit. With no match the loop runs out
		// and the index equals the map size, past the last row. When curKey is null the index is
		// left as it was.
		if (curKey != null) {
			int i = 0;
			Set<Map.Entry<String, TerminalKey>> keyEntrySet = terminalKeys
					.entrySet();
			for (Map.Entry<String, TerminalKey> ek : keyEntrySet) {
				if (ek.getValue().getName().equals(curKey)
						&& (ek.getValue().getSendstring()
								.equals(currVirtualKeyDefinition))) {
					PreferenceManager.getDefaultSharedPreferences(context)
							.edit().putString("current_editing_key", ek.getKey()).commit();
					break;
				}
				i++;
			}
			setCurrentVirtualKey(i);
		}

		layoutParams = new ViewGroup.LayoutParams(getWidth() - 10, 15);

	}

	public void reinit(TerminalKeyMap terminalKeys) {
		VirtualKeysTableLayout.terminalKeys = terminalKeys;
		// Dropping every child makes the next onMeasure see fewer children than keys and rebuild;
		// requestLayout schedules that pass.
		removeAllViews();
		requestLayout();
		invalidate();
	}

	/**
	 * Looks the key up by name. If the key exists with the same sendstring, it returns without a
	 * dialog. Otherwise Yes stores the key under its name, and No leaves the map unchanged.
	 */
	public void update(TerminalKey terminalKey) {
		String msg = null;
		// The map is read by name here, matching the Yes handler, which stores keys under their
		// names.
		TerminalKey existing = terminalKeys.get(terminalKey.getName());
		if (existing == null) {
			msg = "Create new Terminal Key?";
		} else if (!existing.getSendstring().equals(terminalKey.getSendstring())) {
			msg = "Existing Terminal Key! Update?";
		} else {
			return;
		}
		final String k = terminalKey.getName();

		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setIcon(android.R.drawable.ic_dialog_alert);
		b.setMessage(msg);
		b.setPositiveButton(android.R.string.yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Removes the entry stored under the key's name and stores the new one.
						terminalKeys.remove(k);
						terminalKeys.put(k, terminalKey);
						removeAllViews();
						requestLayout();
						invalidate();
					}
				});
		b.setNegativeButton(android.R.string.no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The map is left as it is.
						dialog.dismiss();
					}
				});
		b.show();
	}

	private class Row extends TableRow {

		private boolean debug = true;
		private TerminalKey terminalKey;
		private int index;
		private boolean reactOnTap = true;
		int currentId;
		int padding = 12;
		private final Context context;

		public Row(Context context) {
			super(context);
			Log.i(TAG, "Row: constr");
			this.context = context;
		}

		/**
		 * Adds two columns: the name with extra left padding, then the sendstring. index records
		 * the row's position from onMeasure, and reactOnTap decides whether touches select the
		 * row.
		 */
		public void init(TerminalKey terminalKey, int index, boolean reactOnTap) {
			this.reactOnTap = reactOnTap;
			this.terminalKey = terminalKey;
			this.index = index;
			if (terminalKey == null) {
				terminalKey = terminalKeys.get(0);
				this.index = 1;
			}
			TextView td;

			td = new TextView(context);
			td.setTextColor(Color.BLACK);
			td.setPadding(padding, 0, 10, 0);
			td.setText(terminalKey.getName());
			addView(td);

			td = new TextView(context);
			td.setPadding(padding, 0, 0, 0);
			td.setTextColor(Color.BLACK);
			td.setText(terminalKey.getSendstring());
			addView(td);
		}

		/**
		 * Highlights this row, returns the previously selected row to white and fills both edit
		 * fields. It also records the row in currentView, which a touch does not.
		 */
		public void mark() {
			setBackgroundColor(Color.LTGRAY);
			if (currentRow != null) {
				currentRow.setBackgroundColor(Color.WHITE);

			}
			currentRow = this;

			getDesignationField().setText(terminalKey.getName());
			getDefinitionField().setText(terminalKey.getSendstring());
			currentView = this;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Only ACTION_DOWN is handled. When tapping is enabled, returning true consumes the
			// gesture so the row gets the following events; with tapping off, the event goes to
			// the default TableRow handling.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (reactOnTap) {
					getDesignationField().setText(terminalKey.getName());
					getDefinitionField().setText(terminalKey.getSendstring());
					setBackgroundColor(Color.LTGRAY);
					if (currentRow != null) {
						currentRow.setBackgroundColor(Color.WHITE);
					}
					currentRow = this;
					return true;
				}
				break;
			}
			return super.onTouchEvent(event);
		}

		public String getKey() {
			return terminalKey.getKey();
		}

	}

	/**
	 * Removes the selected key from the map and its row from the table. It sets update so the next
	 * measure rebuilds even though rows and keys match in number again, and does nothing when no
	 * row is selected.
	 */
	public void removeButton() {
		if (currentRow != null) {
			TerminalKey remove = terminalKeys.remove(currentRow.getKey());
			Log.i(TAG, "removeButton: " + remove);
			update = true;
			removeView(currentRow);
			invalidate();

		}
	}

	/**
	 * Only stores the index; the row is highlighted at the next rebuild.
	 */
	public void setCurrentVirtualKey(int i) {
		this.currentListIndex = i;

	}

	public int getCurrentListIndex() {
		return currentListIndex;
	}

	public TerminalKey getCurrentVirtualKey() {
		if (currentListIndex > -1) {
			return terminalKeys.get(currentListIndex);
		} else {
			return null;
		}
	}

	/**
	 * The static accessors lock on the class and the instance accessors below lock on the
	 * instance, so the two groups do not exclude each other.
	 */
	public synchronized static TerminalKeyMap getVirtualKeys() {
		return terminalKeys;
	}

	public synchronized static void setVirtualKeys(TerminalKeyMap virtualKeys) {
		VirtualKeysTableLayout.terminalKeys = virtualKeys;
	}

	private boolean debug = false;

	public synchronized void setDesignationField(EditText designationField) {
		this.designationField = designationField;

	}

	public synchronized void setDefinitionField(EditText definitionField) {
		this.definitionField = definitionField;
	}

	public synchronized EditText getDesignationField() {
		return designationField;
	}

	public synchronized EditText getDefinitionField() {
		return definitionField;
	}

	public synchronized EditText getSendstringField() {
		return sendstringField;
	}

	public synchronized void setSendstringField(EditText sendstringField) {
		this.sendstringField = sendstringField;
	}

	public synchronized String getCurrentKey() {
		return currentKey;

	}

	public synchronized void setCurrentKey(String currentKey) {
		this.currentKey = currentKey;
	}
}
