/*
 * Lists every terminal key from a TerminalKeyMap so the user can choose which ones appear as
 * action bar buttons and in what order, then saves the result as a "butfile" string in the default
 * shared preferences whenever the activity pauses. The list items are the map's own TerminalKey
 * objects, cast to list items, so index changes made through actionBarButtonList also show in
 * terminalKeyMap, which createButfile reads. Ticking a checkbox moves the row through
 * itemSetVisible, with a limit of 30 buttons. The Move context dialog and the menu swap neighbours
 * through upDownAction. Edit opens TerminalKeysActivity, and onActivityResult reloads the whole
 * list. selectedArrayIndex, set by row clicks, is the shared selection that the context menu, move
 * and edit all act on.
 */
package se.valbero.janita.android;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import se.valbero.android.config.ActionBarButton;
import se.valbero.android.config.ActionBarButtonItemListener;
import se.valbero.janita.Debug;
import se.valbero.janita.virtualkey.TerminalKey;
import se.valbero.janita.virtualkey.TerminalKeyMap;

public class ActionBarButtonsListActivity extends ListActivity implements ActionBarButtonItemListener {

	String TAG = "ActionBarButtonsListActivityTag";
	static String TAG1 = "CompareTag";
	
	/**
	 * Position of the chosen row in actionBarButtonList; -1 means no row has been chosen yet,
	 * which blocks the context menu, move and edit.
	 */
	int selectedArrayIndex = -1;
	/**
	 * Taken from the "changed" extra of the editor's result and only logged here; it keeps its old
	 * value when a result arrives without extras.
	 */
	String changedKey = null;

	private ActionBarButtonListItemAdapter adapter;
	private List< Enums.ActionBarButtonListItem> actionBarButtonList;

	private TerminalKeyMap terminalKeyMap;
	Handler handler;
	private ActionBarButtonItemListener listener;
	private MenuItem moveDownItem;
	private MenuItem moveUpItem;
	private MenuItem editItem;
	private MenuItem deleteItem;
	private MenuItem loadDefaultItem;
	ListView listView;
	private boolean altered;
	/**
	 * Holds the open Move dialog so the button handler can tell that a dialog exists and the Done
	 * button can dismiss it.
	 */
	private final ThreadLocal< AlertDialog> upDownBuilder = new ThreadLocal< AlertDialog>();

	static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Kept in a static field because the adapters and UpDownButton build their views from it; the
		// activity itself, so that dialogs get its window and android:onClick="upDown" finds its method.
		context = this;

		setContentView( R.layout.action_bar_button_layout);
		ScrollView scrollView = (ScrollView)findViewById( R.id.scroll_list);

		// Must be assigned before loadBarButtonMap runs, because that method sets the adapter on
		// this view.
		listView = (ListView)scrollView.findViewById( android.R.id.list);
		registerForContextMenu( listView);
		// The activity listens to itself; its onActionBarButtonItemSelected is empty, so a row
		// click only changes the selection.
		setActionBarButtonListener( this);

		loadBarButtonMap();
	}


	/**
	 * Inflates the layout without attaching it and reloads the list, but the new adapter goes on
	 * the listView field, not on the returned view.
	 */
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate( R.layout.action_bar_button_layout, container, false);

		loadBarButtonMap();

		return view;
	}
	

	/**
	 * Rebuilds everything from a freshly read TerminalKeyMap: each value is cast to a list item,
	 * so every map value must implement that interface. The values are then sorted with Comp and
	 * wrapped in a new adapter. The capacity of 90 only presizes the list.
	 */
	private void loadBarButtonMap() {

		actionBarButtonList = new ArrayList< Enums.ActionBarButtonListItem>( 90);
		terminalKeyMap = new TerminalKeyMap( this.getBaseContext());
		
		for ( Map.Entry< String, TerminalKey> entry: terminalKeyMap.entrySet()) {
			actionBarButtonList.add( (Enums.ActionBarButtonListItem) entry.getValue());
		}

		// Bar buttons come first in bar order; for example, bar indexes 2, 0, 1 end up ordered 1,
		// 2, 0.
		Collections.sort( actionBarButtonList, new Comp());

		adapter = new ActionBarButtonListItemAdapter( context, actionBarButtonList);
		listView.setAdapter( adapter);
		listView.setChoiceMode( ListView.CHOICE_MODE_SINGLE);
		
		Log.i( TAG, "loadBarButtonMap: size " + actionBarButtonList.size());

		adapter.notifyDataSetChanged();
	}

	/*
	Orders buttons on the action bar first (by action bar index), then by F-key number, then by name.
	 */
	public static class Comp implements Comparator< Enums.ActionBarButtonListItem> {
		/**
		 * find() is used below, so an F followed by one or two digits counts anywhere inside the
		 * designation, not only as the whole string.
		 */
		Pattern p = Pattern.compile( "F[0-9]{1,2}");

		/**
		 * An index of 0 means the key is not on the bar and sorts after any other value. Two
		 * non-zero indexes compare by subtraction, so lhs 2 against rhs 5 gives -3. A deselected
		 * key with index -1 therefore sorts before index 1.
		 */
		@Override
		public int compare( Enums.ActionBarButtonListItem lhs, Enums.ActionBarButtonListItem rhs) {
			int lhsActionBarIndex = lhs.getActionBarIndex();
			int rhsActionBarIndex = rhs.getActionBarIndex();

			if (lhsActionBarIndex != rhsActionBarIndex) {
				if (lhsActionBarIndex == 0) {
					if (Debug.ActionBarButtonsList)Log.i( TAG1, "compare: 21 " + lhs.getName() + " " + lhs.getActionBarIndex() + " " + rhs.getName() + " " + rhs.getActionBarIndex());
					return 1;
				}
				if (rhsActionBarIndex == 0) {
					if (Debug.ActionBarButtonsList)Log.i( TAG1, "compare: 22 " + lhs.getName() + " " + lhs.getActionBarIndex() + " " + rhs.getName() + " " + rhs.getActionBarIndex());
					return -1;
				}
				
				if (Debug.ActionBarButtonsList)Log.i( TAG1, "compare: 23 " + lhs.getName() + " " + lhs.getActionBarIndex() + " " + rhs.getName() + " " + rhs.getActionBarIndex());
				return lhsActionBarIndex - rhsActionBarIndex;
			}

			// Reached only when both bar indexes are equal, which is usually two keys that are
			// both off the bar.
			Matcher m1 = p.matcher( lhs.getDesignation());
			Matcher m2 = p.matcher( rhs.getDesignation());

			if ( m1.find() && m2.find()) {
				String i1 = m1.group();
				String i2 = m2.group();

				// Strings of equal length compare correctly as text, so "F2" comes before "F9".
				// With different lengths the digits are parsed instead: "F9" against "F10" gives 9
				// - 10 = -1, where plain text order would put F10 first.
				if ( i1.length() == i2.length()) {
					return i1.compareTo( i2);
				} else {
					return Integer.parseInt( i1.substring( 1)) - Integer.parseInt( i2.substring( 1));						
				}
			}

			// If either designation has no F-number, the names decide.
			return lhs.getName().compareTo( rhs.getName());
		}
	}

	/**
	 * Shares the activity's actionBarButtonList as its data. Automatic refresh is switched off, so
	 * every change to the list needs an explicit notifyDataSetChanged call.
	 */
	class ActionBarButtonListItemAdapter extends ArrayAdapter< Enums.ActionBarButtonListItem> {

		/*
		getMaxSelectedIndex Returns the maximum index of a selected action bar button.
		 */
		public int getMaxSelectedIndex() {
			// Counts the leading rows that have a positive bar index and stops at the first row
			// without one, which relies on bar buttons sorting first. The result is that row's
			// position, or -1 when the first row is not on the bar; for example, indexes 1, 2, 0
			// give 1.
			int max = -1;

			for (int i = 0; i < this.getCount(); i++) {

				if (this.getItem( i).getActionBarIndex() > 0) {
					max++;
					
				} else {
					break;
				}
			}

			return max;
		}


		ActionBarButtonListItemAdapter( Context context, List< Enums.ActionBarButtonListItem> actionBarButtonList) {
			super(context, R.layout.action_bar_button_list_item, R.id.actionBarButtonListItemName, actionBarButtonList);

			setNotifyOnChange( false);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ActionBarButtonItemWrapper listItemWrapper;
			// A new row is inflated only when there is no recycled view, and its holder is kept in
			// the view's tag for later reuse.
			if (convertView == null) {
				LayoutInflater layoutInflater = LayoutInflater.from( super.getContext());
				convertView = layoutInflater.inflate( R.layout.action_bar_button_list_item, null);
				listItemWrapper = new ActionBarButtonItemWrapper( convertView, position);
				convertView.setTag( listItemWrapper);

			} else {
				listItemWrapper = (ActionBarButtonItemWrapper)convertView.getTag();
			}

			// The old listener is removed first so that setting the checked state of a recycled
			// row does not fire the listener left from the row it showed before.
			listItemWrapper.getBoxVisible().setOnCheckedChangeListener( null);
			listItemWrapper.getBoxVisible().setChecked( actionBarButtonList.get( position).isVisible());
			listItemWrapper.populateFrom( getItem( position));

			// The bound state is captured so that the listener acts only when the box really moves
			// away from what the item held at bind time.
			final boolean visible = listItemWrapper.getBoxVisible().isChecked();

			listItemWrapper.getBoxVisible().setOnCheckedChangeListener( new CheckBox.OnCheckedChangeListener () {
				@Override
				public void onCheckedChanged( final CompoundButton buttonView, final boolean isChecked) {
					if ( visible != isChecked) {

						// Counts visible items across the whole list, not only the rows on screen.
						int count = 0;
						for ( Enums.ActionBarButtonListItem item: actionBarButtonList) {
							if (item.isVisible()) {
								count++;
							}
						}

						// Checking a 31st button shows the dialog and leaves the list as it is.
						// The OK button unchecks the box; that fires the listener with false,
						// which equals the bound state, so nothing further happens.
						if (count == 30	&&	isChecked) {
							AlertDialog.Builder alertDialog = new AlertDialog.Builder( getContext());
							alertDialog.setIcon( android.R.drawable.ic_dialog_alert);
                            alertDialog.setMessage("Sorry! No more than 30 selected buttons!");
                            alertDialog.setPositiveButton( android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int arg1) {
                                    dialog.dismiss();
                                    buttonView.setChecked( false);
                                }
                            });

                            alertDialog.show();
							return;
						}

						// The item is moved and renumbered by itemSetVisible, with the current row
						// position.
						setAltered( true);
						itemSetVisible( position, isChecked);
					}
				}
			});

			return convertView;
		}
	}

	@Override
	public void onActionBarButtonItemSelected( Enums.ActionBarButtonListItem aBBI) {
	}	

	public void setActionBarButtonListener( ActionBarButtonItemListener listener) {
		this.listener = listener;
	}

	/**
	 * Receives the clicked dialog button and lets its label choose the direction.
	 */
	public void upDown( View view) {
		upDownAction( view);
	}

	/**
	 * Any request code is handled the same way. The list is cleared, which also empties the old
	 * adapter's data, and then rebuilt from a fresh key map so the edited values show.
	 */
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data) {

		if (data != null	&&	data.getExtras() != null) {
			String result = data.getExtras().getString( "result");
			changedKey = data.getExtras().getString( "changed");
			Log.i( TAG, "onActivityResult: result " + result);
		}

		Log.i( TAG, "onActivityResult: changedKey " + changedKey);

		actionBarButtonList.clear();
		loadBarButtonMap();
	}


	@Override
	protected void onResume() {
		super.onResume();
		Log.i( TAG, "onResume");
	}

	/**
	 * Collects the keys that have a positive bar index, sorts them by that index and renumbers
	 * them from 1 with no gaps; for example, 2, 5, 7 become 1, 2, 3. Each key's butfile line for
	 * its new number is appended. The renumbering changes the shared key objects themselves.
	 */
	private String createButfile() {

		List<TerminalKey> temp = new ArrayList<TerminalKey>();
		for (Map.Entry<String, TerminalKey> entry: terminalKeyMap.entrySet()) {
			if (entry.getValue().getActionBarIndex() > 0) {
				temp.add(entry.getValue());
			}
		}

		Collections.sort(temp, new Comparator<TerminalKey>() {
			@Override
			public int compare(TerminalKey lhs, TerminalKey rhs) {
				// Subtraction is used as the comparison; the indexes here are positive.
				return lhs.getActionBarIndex() - rhs.getActionBarIndex();
			}}
		);

		String s = "";
		int i = 0;
		for (TerminalKey tk: temp) {
			tk.setActionBarIndex(++i);
			s = s + tk.getButfileLine(i);
		}

		Log.i( TAG, "createButfile: ss " + s);
		// With no bar buttons the result is the empty string, and the trimming step below is
		// skipped.
		if (s.isEmpty()) {
			return s;
		}
		// Drop the trailing line separator
		return s.substring(0, s.length() - 1);
	}


	/**
	 * Saves the butfile on every pause, whether or not anything was altered; commit writes
	 * synchronously before returning.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences( this.getBaseContext());

		SharedPreferences.Editor editor = defaultSharedPreferences.edit();
		editor.putString( this.getString( R.string.current_host_butfile), createButfile());
		editor.commit();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public boolean onContextItemSelected( MenuItem item) {

		// Context items are matched by title against string resources. onCreateContextMenu gives
		// its items the literal titles "Edit" and "Move", so they match only when the resources
		// hold those same words.
		if (item.getTitle().equals( getString( R.string.edit))) {
			editButton();

		} else if (item.getTitle().equals( getString( R.string.move))) {

			// Builds a dialog listing Up, Done and Down buttons. The dialog's own item listener
			// does nothing; the buttons' clicks reach upDown, and the dialog is kept in
			// upDownBuilder so that Done can close it.
			if (selectedArrayIndex > -1) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder( this);
				alertDialog.setIcon( android.R.drawable.ic_dialog_alert);
				AppCompatButton upButton = new UpDownButton( getString( R.string.up));
				AppCompatButton downButton = new UpDownButton( getString( R.string.down));
				AppCompatButton upDownButtons[] = new AppCompatButton[] {upButton, new UpDownButton( getString( R.string.done)), downButton};
				UpDownAdapter upDownAdapter = new UpDownAdapter(context, upDownButtons);

				alertDialog.setAdapter( upDownAdapter, new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int arg1) {
				 	}
				});

				upDownBuilder.set( alertDialog.create());
				upDownBuilder.get().show();
			}

		} else if (item.getTitle().equals( R.string.edit)) {
			if (selectedArrayIndex > -1) {
				Intent intent = new Intent( context, TerminalKeysActivity.class);
				intent.putExtra( "key", actionBarButtonList.get( selectedArrayIndex).getName());
				intent.putExtra( "action", "edit");
				startActivity( intent);
			}
		}

		return super.onContextItemSelected( item);
	}


	/**
	 * Ignored until a Move dialog has been created. Any label other than Up or Down, such as Done,
	 * maps to 0, which closes the dialog.
	 */
	public void upDownAction( View view) {

		if (upDownBuilder.get() != null) {

			String s = ((Button)view).getText().toString();

			int upDown = 0;
			if (s.equals( getString( R.string.up))) {
				upDown = -1;
			} else if (s.equals( getString( R.string.down))) {
				upDown = 1;
			}

			upDownAction( upDown);
		}
	}


	/**
	 * Swaps the selected bar button with its neighbour in the given direction (-1 up, +1 down) and
	 * adjusts both bar indexes by opposite amounts. A value of 0 comes from the Done button and
	 * closes the move dialog.
	 */
	public void upDownAction( int upDown) {

		if (upDown != 0) {
			if (selectedArrayIndex < 0 || !actionBarButtonList.get( selectedArrayIndex).isVisible()) return; // no bar button chosen to move
			Enums.ActionBarButtonListItem b = actionBarButtonList.get( selectedArrayIndex);

			try {
				// At either end of the list the neighbour index is out of range and get throws, so
				// the move stops here, before any index is changed.
				actionBarButtonList.set( selectedArrayIndex, actionBarButtonList.get( selectedArrayIndex + upDown));
			} catch ( Exception e) {
				Log.e( TAG, e.getMessage() + "\nactionBarButtonList.set(selectedArrayIndex, actionBarButtonList.get(selectedArrayIndex + direction));");
				return;
			}
			// After the neighbour has taken the selected slot, the two bar indexes shift by
			// opposite amounts. For example, moving up from position 2 with index 3 past a
			// neighbour with index 2 gives the moved item 2 and the neighbour 3, and their
			// positions swap.
			b.alterActionBarIndex( upDown);

			actionBarButtonList.get( selectedArrayIndex).alterActionBarIndex( -1 * upDown);
			actionBarButtonList.set( selectedArrayIndex + upDown, b);

			adapter.notifyDataSetChanged();

			// The checked row and the selection follow the moved item so that repeated moves keep
			// acting on it.
			getListView().setItemChecked( selectedArrayIndex + upDown, true);
			selectedArrayIndex += upDown;

			listView.smoothScrollToPosition( selectedArrayIndex);

			setAltered( true);

			for (Enums.ActionBarButtonListItem temp: actionBarButtonList) {
				if (temp.getActionBarIndex() > 0) {
					Log.i(TAG, "upDownAction: " + temp.getName() + " " + temp.getActionBarIndex());
				}
			}

			Log.i(TAG, "upDownAction: " + b);

		} else {
			upDownBuilder.get().dismiss();
		}
	}


	/**
	 * Menu items appear only once a row is chosen, and Move only for a key that is on the bar.
	 * Each item's id is the clicked view's id.
	 */
	@Override
	public void onCreateContextMenu( ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {

		if (selectedArrayIndex > -1) {
			
			menu.add( 0, view.getId(), 0,"Edit");
			
			if (actionBarButtonList.get( selectedArrayIndex).isVisible()) {
				menu.add( 0, view.getId(), 0, "Move");
			}
		}
	}



	public void editButton() {

		if (Debug.ActionBarButtonsList)Log.i( TAG, "editButton: selectedArrayIndex " + (selectedArrayIndex + 1));
		if (Debug.ActionBarButtonsList)Log.i( TAG, "editButton: " + ((TerminalKey)actionBarButtonList.get( selectedArrayIndex)).isButfileButton());
		if (Debug.ActionBarButtonsList)Log.i( TAG, "editButton: " + ((TerminalKey)actionBarButtonList.get( selectedArrayIndex)).getName());

		if (selectedArrayIndex > -1) {
			if (Debug.ActionBarButtonsList)	Log.i( TAG, "editButton: till edit " + (selectedArrayIndex + 1));
			if (Debug.ActionBarButtonsList)	Log.i( TAG, "editButton: till edit " + ((TerminalKey)actionBarButtonList.get( selectedArrayIndex)).getKey());
			if (Debug.ActionBarButtonsList)	Log.i( TAG, "editButton: till edit " + ((TerminalKey)actionBarButtonList.get( selectedArrayIndex)).isVisible());
			if (Debug.ActionBarButtonsList)	Log.i( TAG, "editButton: till edit " + actionBarButtonList.get( selectedArrayIndex).getSendstring());
			if (Debug.ActionBarButtonsList)	Log.i( TAG, "editButton: till edit " + actionBarButtonList.get( selectedArrayIndex).getName());

			// Sends the name, key, send string and the 1-based position. The flag sent under the
			// butfile-button extra is the item's visibility. The casts require the items to be
			// TerminalKey objects.
			Intent intent = new Intent( context, TerminalKeysActivity.class);

			intent.putExtra( SELECTED_ACTION_BAR_NAME, actionBarButtonList.get( selectedArrayIndex).getName());
			intent.putExtra( SELECTED_ACTION_BAR_KEY, ((TerminalKey)actionBarButtonList.get( selectedArrayIndex)).getKey());
			intent.putExtra( SELECTED_ACTION_BAR_BUTTON_IS_BUTFILE_BUTTON, ((TerminalKey)actionBarButtonList.get( selectedArrayIndex)).isVisible());
			intent.putExtra( SELECTED_ACTION_BAR_SENDSTRING, actionBarButtonList.get( selectedArrayIndex).getSendstring());
			intent.putExtra( SELECTED_ACTION_BAR_BUTTON_INDEX, selectedArrayIndex + 1);
			intent.putExtra( "action", "edit");

			// onActivityResult does not check this request code, so any result triggers the
			// reload.
			startActivityForResult( intent, 55);
		}
	}

	/**
	 * Extra names that editButton uses to pass the chosen button to TerminalKeysActivity.
	 */
	public static final String SELECTED_ACTION_BAR_NAME			= "action_bar_button_name";
	public static final String SELECTED_ACTION_BAR_KEY				= "action_bar_button_key";
	public static final String SELECTED_ACTION_BAR_BUTTON_IS_BUTFILE_BUTTON		= "is_butfile_button";
	public static final String SELECTED_ACTION_BAR_SENDSTRING		= "action_bar_button_sendstring";
	public static final String SELECTED_ACTION_BAR_BUTTON_INDEX	= "button_index";


	private void itemSetVisible( int position, boolean isVisible) {
		
		// Because visible items sort first, an invisible first row means nothing is on the bar
		// yet. The toggled item then moves to the top with index 1, and every other item is reset
		// to 0.
		if ( ! actionBarButtonList.get( 0).isVisible()) {

			actionBarButtonList.add( 0, actionBarButtonList.remove( position));

			actionBarButtonList.get( 0).setActionBarIndex( 1);

			for (int i = 1; i < actionBarButtonList.size(); i++) {
				actionBarButtonList.get( i).setActionBarIndex( 0);
			}

			((ActionBarButtonListItemAdapter)listView.getAdapter()).notifyDataSetChanged();

			getListView().setItemChecked( 0, true);
			return;
		}

		// Otherwise the item is taken out and reinserted just after the last visible item. For
		// example, checking D in [A, B visible; C, D hidden] gives [A, B, D, C]. Unchecking A in
		// [A visible; B, C hidden] gives [B, A, C] with A's index at 0.
		Enums.ActionBarButtonListItem selectedItem = actionBarButtonList.get( position);
		Log.i( TAG, "itemSetVisible: itemsetvisible " + selectedItem);
		if (selectedItem.isVisible() != isVisible) {

			selectedItem = actionBarButtonList.remove( position);

			if ( ! isVisible) {
				selectedItem.setActionBarIndex( 0);
			}

			// Rebuild the list with the item placed right after the last visible one
			List< Enums.ActionBarButtonListItem> temp = new ArrayList< Enums.ActionBarButtonListItem>();
			Iterator< Enums.ActionBarButtonListItem> iterator = actionBarButtonList.iterator();

			int i = 0;
			int index = 0;
			while (iterator.hasNext()) {
				Enums.ActionBarButtonListItem item = iterator.next();

				if ( ! item.isVisible()) {
					selectedItem.setActionBarIndex( isVisible ? i + 1 : 0);
					temp.add( selectedItem);
					index = i;
					break;

				} else {
					temp.add( item);
				}
				i++;
			}
			// With no invisible item left, the moved item goes to the end of the list.
			if (i == actionBarButtonList.size()) {
				selectedItem.setActionBarIndex( isVisible ? i + 1 : 0);
				temp.add( selectedItem);
				index = i;
			}

			// After a break, i still points at the first invisible item, which was not copied, so
			// copying resumes from it.
			while (i < actionBarButtonList.size()) {
				temp.add( actionBarButtonList.get( i++));
			}

			getListView().getScrollY();
			// The first shown row is recorded so that the scroll position can be restored after
			// the adapter is replaced.
			int first = getListView().getFirstVisiblePosition();
			getListView().getLastVisiblePosition();
			actionBarButtonList = temp;

			// A new adapter is needed because the old one still holds the previous list object.
			adapter = new ActionBarButtonListItemAdapter( context, actionBarButtonList);
			setListAdapter( adapter);

			adapter.notifyDataSetChanged();

			// Only checking selects the moved row; unchecking leaves selectedArrayIndex as it was.
			if (isVisible) {
				getListView().setItemChecked( index, true);
				selectedArrayIndex = index;
			}

			// When every bar button lies above the first shown row, the restored position moves
			// down by one row.
			if (adapter.getMaxSelectedIndex() < first) {
				first++;
			}
			getListView().setSelectionFromTop( first, 0);

			// Renumbers the positive indexes from 1 in list order so that they match the new
			// positions; for example, 1, 2, 4 become 1, 2, 3.
			int actionBarIndex = 0;
			for (Enums.ActionBarButtonListItem item: actionBarButtonList) {
				if (item.getActionBarIndex() > 0) {
					item.setActionBarIndex( ++actionBarIndex);
				}
			}

			for (Enums.ActionBarButtonListItem item: actionBarButtonList) {
				Log.i(TAG, "itemSetVisible: " + item.getName() + " " + item.getActionBarIndex());
			}

		}
	}


	/**
	 * Menu items are found by their titles and kept in fields; the delete item is hidden as soon
	 * as it is found.
	 */
	@Override
	public boolean onCreateOptionsMenu( Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate( R.menu.action_bar_menu, menu);

		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem( i);
			if (item.getTitle().equals( getString( R.string.move_down))) {
				moveDownItem = item;

			} else if (item.getTitle().equals( getString( R.string.move_up))) {
				moveUpItem = item;

			} else if (item.getTitle().equals( getString( R.string.edit))) {
				editItem = item;
			}

			if (item.getTitle().equals( getString( R.string.load_default_keys))) {
				loadDefaultItem = item;
			}

			if (item.getTitle().equals( getString( R.string.delete))) {
				deleteItem = item;
				deleteItem.setVisible( false);
			}
		}

		return true;
	}
	
	
	@Override
	public boolean onMenuItemSelected( int featureId, MenuItem item) {

		switch (item.getItemId()) {
			case  R.id.edit_item: {
				Log.i( TAG, "editerar...");
				editButton();
				break;
			}

			// Every key gets index -1. createButfile only takes positive indexes, so the saved
			// butfile then has no buttons.
			case  R.id.deselect_all_item: {
				Log.i( TAG, "==============deselect in ActionBarButtonsListActivity");
				for ( Enums.ActionBarButtonListItem b: actionBarButtonList) {
					b.setActionBarIndex( -1);
					adapter.notifyDataSetChanged();
				}
				break;
			}

			case  R.id.move_up_item: {
				upDownAction( -1);
				break;
			}

			case  R.id.move_down_item: {
				upDownAction( 1);
				break;
			}

			// Regenerates the default key files through Enums and then reloads the list from them.
			case  R.id.load_default_item: {
				Enums.createDefaultAnitaFiles( this.getBaseContext(), 0, null);
				loadBarButtonMap();
				break;
			}

			default:
				break;
		}

		return super.onMenuItemSelected( featureId, item);
	}

	
	public boolean isAltered() {
		return altered;
	}

	/**
	 * Set to true by checkbox changes and moves.
	 */
	public void setAltered( boolean b) {
		altered = b;
	}

	/**
	 * Records the selection that the context menu, move and edit use, and keeps the row checked in
	 * single-choice mode.
	 */
	@Override
	public void onListItemClick( ListView l, View v, int position, long id) {
		selectedArrayIndex = position;

		if (listener != null) {
			listener.onActionBarButtonItemSelected( actionBarButtonList.get( position));
		}
		
		l.setItemChecked( position, true);

		super.onListItemClick( l, v, position, id);
	}

	/**
	 * toString returns the label because ArrayAdapter shows each item's toString in its text view,
	 * which gives the dialog rows their Up, Done and Down captions.
	 */
	class UpDownButton extends AppCompatButton {
		private String text;

		public UpDownButton( String text) {
			super( context);
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	/**
	 * Shows each button's label in the R.id.button view of the up/down row layout.
	 */
	class UpDownAdapter extends ArrayAdapter< Button> {

		public UpDownAdapter( Context context, Button[] upDowns) {
			super( context, R.layout.up_down_button_layout, R.id.button, upDowns);
		}
	}

	/**
	 * Caches a row's views so recycled rows skip the lookups. name and displayName are both the
	 * same name view. index keeps the position from when the row was first inflated.
	 */
	class ActionBarButtonItemWrapper {

		public ActionBarButtonItemWrapper( View render, int position) {
			item = render;
			index = position;
			name = (TextView)render.findViewById( R.id.actionBarButtonListItemName);
			displayName = (TextView)render.findViewById( R.id.actionBarButtonListItemName);
			boxVisible = (CheckBox)render.findViewById( R.id.actionBarButtonListItemCheckBox);
			sendString = (TextView)render.findViewById( R.id.actionBarButtonListItemSendString);
		}

		View item;
		int index;
		TextView name;

		public void setSelected( Color color) {
			item.setBackgroundColor( Color.LTGRAY);
		}

		public synchronized TextView getName() {
			return name;
		}

		/**
		 * Fills the name, checkbox and send string from the item; getView removes the checkbox
		 * listener before calling this.
		 */
		void populateFrom( Enums.ActionBarButtonListItem aBBI) {
			getName().setText( aBBI.getName());
			getBoxVisible().setChecked( aBBI.isVisible());
			getSendString().setText( aBBI.getSendstring());
		}

		public CheckBox getBoxVisible() {
			return boxVisible;
		}

		public void setBoxVisible( CheckBox boxVisible) {
			this.boxVisible = boxVisible;
		}

		CheckBox boxVisible;

		public TextView getSendString() {
			return sendString;
		}

		public void setSendString( TextView sendString) {
			this.sendString = sendString;
		}

		TextView sendString;

		public TextView getDisplayName() {
			return displayName;
		}

		public void setDisplayName( TextView displayName) {
			this.displayName = displayName;
		}

		TextView displayName;

	}

	/**
	 * Orders buttons by panel, then row, then column; for example, panel 1 row 2 comes before
	 * panel 1 row 3. In every other case it returns 1.
	 */
	class Compis implements Comparator< ActionBarButton> {
		@Override
		public int compare( final ActionBarButton lhs, final ActionBarButton rhs) {
			if ( lhs.getPanel() <  rhs.getPanel()) {
				return -1;
			}
			if ( lhs.getPanel() == rhs.getPanel()) {
				if (lhs.getRow() < rhs.getRow()) {
					return -1;
				}
				if (lhs.getRow() == rhs.getRow() && lhs.getColumn() < rhs.getColumn()) {
					return -1;
				}
			}
			return 1;
		}
	}
	
	/**
	 * Unlike Comp, this sorts by plain ascending bar index, so keys with index 0 come before keys
	 * on the bar. Ties are ordered by name text only when both names contain an F-number;
	 * otherwise they count as equal.
	 */
	public static class ButtonComparator implements Comparator< Enums.ActionBarButtonListItem> {
		@Override
		public int compare( Enums.ActionBarButtonListItem lhs, Enums.ActionBarButtonListItem rhs) {
			int lhsi = lhs.getActionBarIndex();
			int rhsi = rhs.getActionBarIndex();
			
			if (rhsi != lhsi) {
				return lhsi - rhsi;
			}
			
			Pattern p = Pattern.compile( "F[0-9]{1,2}");
			Pattern.compile( "F[0-9]{1,2}_");
			Matcher m1 = p.matcher( lhs.getName());
			Matcher m2 = p.matcher( rhs.getName());
			boolean h1 = m1.find();
			boolean h2 = m2.find();
			if ( h1 && h2) {
				return lhs.getName().compareTo( rhs.getName());
			}
		
			return 0;
		}
		
	
		/**
		 * Compares F-numbers as numbers, so "F9" against "F10" gives -1. Strings without an
		 * F-number in both fall back to text order. This overload is separate from the Comparator
		 * method.
		 */
		public int compare( String lhs, String rhs) {
			Pattern p = Pattern.compile( "F[0-9]{1,2}");
			Matcher m1 = p.matcher( lhs);
			Matcher m2 = p.matcher( rhs);
			if ( m1.find() && m2.find()) {
				return Integer.parseInt( m1.group().substring( 1)) - Integer.parseInt( m2.group().substring( 1));
			}
		
			return lhs.compareTo( rhs);
		}
		
		
	}
}
