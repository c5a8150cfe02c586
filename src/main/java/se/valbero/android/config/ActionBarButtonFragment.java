/*
 * Shows the action bar buttons as a single-choice list with a visibility checkbox on each row. The
 * code treats rows with an action bar index above zero as shown buttons, kept as a block at the
 * top in button order. Ticking or clearing a box moves that row to the end of the shown block and
 * rewrites the order to the database. The Move dialog instead swaps the selected row with its
 * neighbour in memory only and raises the altered flag. selectedArrayIndex is set by row clicks
 * and updated as rows move, and the context menu, Edit and Move all read it.
 */
package se.valbero.android.config;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.ListFragment;

import java.util.ArrayList;
import java.util.List;

import se.valbero.janita.android.ActionBarButtonsListActivity;
import se.valbero.janita.android.Database;
import se.valbero.janita.android.Enums;
import se.valbero.janita.android.MainActivity;
import se.valbero.janita.android.R;
import se.valbero.janita.android.TerminalKeysActivity;

public class ActionBarButtonFragment extends ListFragment {
    private ActionBarButtonItemListener listener;
    private List<Enums.ActionBarButtonListItem> actionBarButtonList;
    static String TAG = "ActionBarButtonFragmentTag";
    private ActionBarButtonListItemAdapter adapter;
    /**
     * Position of the selected row in actionBarButtonList, or -1 when there is none; Edit, the
     * Move dialog and the context menu entries do nothing while it is -1.
     */
    int selectedArrayIndex = -1;
    /**
     * Request code that editButton passes to startActivityForResult, so a result handler can tell
     * this edit apart from other results.
     */
    public static final int EDIT_VIRTUAL_KEY = 55;
    String tag = "ConfigFragment";
    /**
     * Raised when the order or visibility of rows changes, so the host can check isAltered;
     * nothing in this class sets it back to false.
     */
    private boolean altered;
    private Handler handler;
    /**
     * The Move dialog; it is null until Move is first chosen, and upDownAction(View) ignores taps
     * until then.
     */
    private AlertDialog upDownBuilder;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Records the tapped row as the current selection for the context menu and the move
        // actions.
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.i(TAG, "onItemClick: selectedArrayIndex " + selectedArrayIndex);
                selectedArrayIndex = i;
            }
        });
        Log.i(TAG, "onActivityCreated");
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(getListView());
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.action_bar_button_layout, container, false);
    }

    /**
     * Moves the row at position to the end of the shown block, with a positive index when visible
     * is true or index 0 when false. It then renumbers the shown rows in the database from 1
     * upward. Rebuilding the adapter keeps the top of the list near where it was.
     */
    private void itemSetVisible(int position, boolean visible) {
        Log.i("nisse", "itemSetVisible: ");
        int newPosition = position;
        // When the first row is hidden the code treats every row as hidden. The row is then moved
        // to the top as the only shown button with index 1, and all others are set to 0, whatever
        // visible says.
        if (!actionBarButtonList.get(0).isVisible()) {
            actionBarButtonList.add(0, actionBarButtonList.remove(position));
            actionBarButtonList.get(0).setActionBarIndex(1);
            for (int i = 1; i < actionBarButtonList.size(); i++) {
                actionBarButtonList.get(i).setActionBarIndex(0);
            }
            ((ActionBarButtonListItemAdapter) this.getListAdapter()).notifyDataSetChanged();
            getListView().setItemChecked(0, true);
        } else {
            // Nothing to do when the row already has the requested state.
            if (actionBarButtonList.get(position).isVisible() == visible) {
                return;
            }
            // Modifiera listan så att raden kommer till slutet av de synliga
            Enums.ActionBarButtonListItem movedItem = actionBarButtonList.remove(position);
            if (!visible) {
                movedItem.setActionBarIndex(0);
            }
            List<Enums.ActionBarButtonListItem> newList = new ArrayList<>();
            int i = 0;
            int offset = 0;
            // Copies the leading shown rows and stops at the first hidden one, where the moved row
            // is inserted; i then equals the number of shown rows ahead of it. Example: with
            // indices [1,2,0,0], showing the last row removes it, and the scan stops at the 0 row
            // with i at 2, so the row lands at position 2 with index 2.
            for (Enums.ActionBarButtonListItem listItem : actionBarButtonList) {
                if (!listItem.isVisible()) {
                    movedItem.setActionBarIndex(visible ? i : 0);
                    newList.add(movedItem);
                    offset = i;
                    break;
                } else {
                    newList.add(listItem);
                }
                i++;
            }
            // With no hidden item left, the moved item goes to the end of the list.
            if (i == actionBarButtonList.size()) {
                movedItem.setActionBarIndex(visible ? i : 0);
                newList.add(movedItem);
                offset = i;
            }
            // Appends the rest of the rows after the inserted one; when the moved row was hidden,
            // each of them has its index lowered by one.
            for (int j = i; j < actionBarButtonList.size(); j++) {
                if (movedItem.getActionBarIndex() == 0) {
                    actionBarButtonList.get(j).alterActionBarIndex(-1);
                }
                newList.add(actionBarButtonList.get(j));
            }
            int topScroll = getListView().getScrollY();
            int first = getListView().getFirstVisiblePosition();
            int last = getListView().getLastVisiblePosition();
            this.actionBarButtonList = newList;
            adapter = new ActionBarButtonListItemAdapter(actionBarButtonList);
            setListAdapter(adapter);
            adapter.notifyDataSetChanged();
            if (visible) {
                getListView().setItemChecked(offset, true);
                this.selectedArrayIndex = offset;
            }
            // Scrolls back to the previous first visible row, one row further down when the last
            // shown row, as given by getMaxSelectedIndex, lies above it.
            newPosition = first;
            if (adapter.getMaxSelectedIndex() < first) {
                newPosition++;
            }
            getListView().setSelectionFromTop(newPosition, 0);
        }

        // The stored copy is rebuilt from scratch. All action bar entries are cleared, then each
        // leading row is written with a counter starting at 1, so the stored order is 1, 2, 3
        // whatever in-memory indices the rows hold. The loop stops at the first row whose index is
        // 0.
        Database database = new Database(getActivity());
        database.open();
        database.removeAllActionBarButtons();
        int actionBarIndex = 0;
        for (Enums.ActionBarButtonListItem item : actionBarButtonList) {
            if (item.getActionBarIndex() == 0) {
                break;
            }
            database.updateVirtualKey(Database.KEY_NAME, item.getName(), Database.KEY_ACTION_BAR_INDEX, String.valueOf(++actionBarIndex));
        }
        database.close();
    }

    public void setActionBarButtonListener(ActionBarButtonItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Log.i(TAG, "onListItemClick: position " + position + " id " + id);
        if (this.listener != null) {
            this.listener.onActionBarButtonItemSelected(actionBarButtonList.get(position));
        }
        l.setItemChecked(position, true);
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
    }

    public List<Enums.ActionBarButtonListItem> getActionBarButtonList() {
        return actionBarButtonList;
    }

    /**
     * The fragment reads and changes this list in place, so it must be set before any rows are
     * shown or clicked.
     */
    public void setActionBarButtonList(List<Enums.ActionBarButtonListItem> actionBarButtonList) {
        this.actionBarButtonList = actionBarButtonList;
    }

    /**
     * Handler for the dialog's buttons: a label equal to the Up string moves the selection by -1
     * and Down by +1. Any other label, such as Done, dismisses the dialog.
     */
    public void upDownAction(View view) {
        if (upDownBuilder == null) {
            return;
        }
        String text = ((Button) view).getText().toString();
        upDownAction(text.equals(getString(R.string.up)) ? -1 : text.equals(getString(R.string.down)) ? 1 : 0);
    }

    /**
     * Swaps the selected row with its neighbour in the given direction, adding direction to the
     * row's index and subtracting it from the neighbour's. Example: row 2 with index 3 and
     * direction -1 becomes row 1 with index 2, and the former row 1 goes from 2 to 3. Only the
     * in-memory list changes, and the altered flag records it.
     */
    public void upDownAction(int direction) {
        if (direction == 0) {
            upDownBuilder.dismiss();
            return;
        }
        // A move past either end of the list changes nothing.
        if (selectedArrayIndex + direction < 0 || selectedArrayIndex + direction >= actionBarButtonList.size()) return;
        Enums.ActionBarButtonListItem item = actionBarButtonList.get(selectedArrayIndex);
        item.alterActionBarIndex(direction);
        actionBarButtonList.set(selectedArrayIndex, actionBarButtonList.get(selectedArrayIndex + direction));
        actionBarButtonList.get(selectedArrayIndex).alterActionBarIndex(direction * -1);
        actionBarButtonList.set(selectedArrayIndex + direction, item);
        adapter.notifyDataSetChanged();
        getListView().setItemChecked(selectedArrayIndex + direction, true);
        selectedArrayIndex += direction;
        setAltered(true);
    }

    /**
     * Dispatches on the menu item's title: Edit starts editButton, and Move opens the Up/Done/Down
     * dialog when a row is selected.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getTitle().equals(getString(R.string.edit))) {
            editButton();
        } else if (item.getTitle().equals(getString(R.string.move))) {
            if (selectedArrayIndex > -1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                // The array order is Up, Done, Down, which is the order the dialog lists them in.
                Button[] buttons = new Button[3];
                buttons[0] = new UpDownButton(getString(R.string.up));
                buttons[2] = new UpDownButton(getString(R.string.down));
                buttons[1] = new UpDownButton(getString(R.string.done));
                // UpDownAdapter shows each button's toString label; the dialog's own item callback
                // is empty.
                builder.setAdapter(new UpDownAdapter(getActivity(), buttons), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }

                });
                upDownBuilder = builder.create();
                upDownBuilder.show();
            }
        } else {
            if (item.getTitle().equals(R.string.edit)) {
                if (selectedArrayIndex > -1) {
                    Intent myIntent = new Intent(getActivity(), TerminalKeysActivity.class);
                    myIntent.putExtra("key", actionBarButtonList.get(selectedArrayIndex).getName());
                    myIntent.putExtra("action", "edit");
                    startActivity(myIntent);
                }
            }
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Opens TerminalKeysActivity in edit mode for the selected row's key name and expects a result
     * under EDIT_VIRTUAL_KEY.
     */
    public void editButton() {
        if (selectedArrayIndex > -1) {
            Intent myIntent = new Intent(getActivity(), TerminalKeysActivity.class);
            myIntent.putExtra("key", actionBarButtonList.get(selectedArrayIndex).getName());
            myIntent.putExtra("action", "edit");
            startActivityForResult(myIntent, EDIT_VIRTUAL_KEY);
        }
    }

    /**
     * Offers Edit for any selected row, and Move only when that row is a shown button.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        System.out.println("ActionBarButtonFragment.onCreateContextMenu() " + selectedArrayIndex);
        if (selectedArrayIndex > -1) {
            menu.add(0, v.getId(), 0, "Edit");

            if (actionBarButtonList.get(selectedArrayIndex).isVisible()) {
                menu.add(0, v.getId(), 0, "Move");
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Builds rows over the list object it is given, so in-place changes appear after
     * notifyDataSetChanged. Automatic notification is turned off, which is why each change here
     * calls it explicitly.
     */
    class ActionBarButtonListItemAdapter extends ArrayAdapter<Enums.ActionBarButtonListItem> {
        ActionBarButtonListItemAdapter(List<Enums.ActionBarButtonListItem> list) {
            super(getActivity(), R.layout.action_bar_button_list_item, R.id.actionBarButtonListItemName, list);
            this.setNotifyOnChange(false);
        }

        /**
         * Reuses the row view and its wrapper when one is passed in.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ActionBarButtonItemWrapper wrapper;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                convertView = inflater.inflate(R.layout.action_bar_button_list_item, null);
                wrapper = new ActionBarButtonItemWrapper(convertView, position);
                convertView.setTag(wrapper);
            } else {
                wrapper = (ActionBarButtonItemWrapper) convertView.getTag();
            }
            // The old listener is removed first, so setting the box for this row does not fire the
            // listener left over from the row the view last showed.
            wrapper.getBoxVisible().setOnCheckedChangeListener(null);
            wrapper.getBoxVisible().setChecked(actionBarButtonList.get(position).isVisible());
            wrapper.populateFrom(getItem(position));
            // checked is the box state at bind time, and the listener acts only when the new state
            // differs, so resetting the box to this value does nothing.
            final boolean checked = wrapper.getBoxVisible().isChecked();
            wrapper.getBoxVisible().setOnCheckedChangeListener((buttonView, isChecked) -> {
                Log.i(TAG, "onCheckedChanged: " + isChecked);
                if (checked != isChecked) {
                    int count = 0;
                    for (Enums.ActionBarButtonListItem j : actionBarButtonList) {
                        if (j.isVisible()) {
                            count++;
                        }
                    }
                    // Caps shown buttons at 30. Checking a 31st shows a notice and, on OK, clears
                    // the box again, a change the checked guard then ignores.
                    if (count == 30 && isChecked) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        builder.setMessage("Sorry! No more than 30 selected buttons!");
                        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                buttonView.setChecked(false);
                            }
                        });
                        builder.show();
                        return;
                    }
                    ((ActionBarButtonsListActivity) getContext()).setAltered(true);
                    itemSetVisible(position, isChecked);
                }
            });

            return convertView;
        }

        /**
         * Returns the zero-based position of the last row in the leading run of positive action
         * bar indices. It returns -1 when the first row is not positive or the list is empty.
         * Example: indices [1,2,0,3] give 1.
         */
        public int getMaxSelectedIndex() {
            int maxIndex = -1;
            for (int i = 0; i < this.getCount(); i++) {
                if (this.getItem(i).getActionBarIndex() > 0) {
                    maxIndex++;
                } else {
                    return maxIndex;
                }
            }
            return maxIndex;
        }
    }

    /**
     * Caches the views of one row so that recycled views skip findViewById.
     */
    class ActionBarButtonItemWrapper {
        CheckBox boxVisible;
        TextView name;
        int index;
        TextView sendString;
        TextView displayName;
        View item;

        public ActionBarButtonItemWrapper(View item, int index) {
            // index is the position the view was first built for and is not updated when the view
            // is recycled.
            this.index = index;
            this.item = item;
            name = item.findViewById(R.id.actionBarButtonListItemName);
            boxVisible = item.findViewById(R.id.actionBarButtonListItemCheckBox);
            sendString = item.findViewById(R.id.actionBarButtonListItemSendString);
        }

        public void setSelected(android.graphics.Color color) {
            item.setBackgroundColor(Color.LTGRAY);
        }

        public synchronized TextView getName() {
            return name;
        }

        /**
         * Fills the name, the visibility box and the send string from one list item.
         */
        void populateFrom(Enums.ActionBarButtonListItem listItem) {
            getName().setText(listItem.getName());
            Log.i(MainActivity.TAG, "populateFrom: getname " + listItem.getName());
            getBoxVisible().setChecked(listItem.isVisible());
            getSendString().setText(listItem.getValue());
        }

        public CheckBox getBoxVisible() {
            return this.boxVisible;
        }

        public void setBoxVisible(CheckBox boxVisible) {
            this.boxVisible = boxVisible;
        }

        public TextView getSendString() {
            return sendString;
        }

        public void setSendString(TextView sendString) {
            this.sendString = sendString;
        }
    }

    /**
     * Button whose toString is its label, so UpDownAdapter, which shows each element's toString,
     * prints Up, Done or Down.
     */
    class UpDownButton extends AppCompatButton {
        private String text;

        public UpDownButton(String text) {
            super(ActionBarButtonFragment.this.getActivity());
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Lays out each button's label in the text view R.id.button of up_down_button_layout.
     */
    class UpDownAdapter extends ArrayAdapter<Button> {
        public UpDownAdapter(Context context, Button[] buttons) {
            super(context, R.layout.up_down_button_layout, R.id.button, buttons);
        }
    }

    public boolean isAltered() {
        return altered;
    }

    public void setAltered(boolean altered) {
        Log.i(TAG, "setAltered: " + altered);
        this.altered = altered;
    }

    public int getSelectedArrayIndex() {
        return this.selectedArrayIndex;
    }
}
