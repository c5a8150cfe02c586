/*
 * Horizontal layout that stores the LoginEditText list given to its constructor and declares
 * adapters for showing entries. One is a string ArrayAdapter using the platform spinner dropdown
 * row. The other is HostAdapter, an ArrayAdapter of LoginEditText whose constructors and getView
 * pass straight to ArrayAdapter.
 */
package se.valbero.android.config;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import java.util.List;

import se.valbero.janita.android.LoginEditText;

public class HostComboBox extends LinearLayout implements View.OnClickListener {
    /**
     * Field initializers run after super(context) in the constructor, so getContext already
     * returns the constructor's context here.
     */
    ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),android.R.layout.simple_spinner_dropdown_item);
    static class HostAdapter extends ArrayAdapter<LoginEditText> {
        public HostAdapter(Context context, int resource) {
            super(context, resource);
        }

        public HostAdapter(Context context, int resource, int textViewResourceId) {
            super(context, resource, textViewResourceId);
        }

        public HostAdapter(Context context, int resource, LoginEditText[] objects) {
            super(context, resource, objects);
        }

        public HostAdapter(Context context, int resource, int textViewResourceId, LoginEditText[] objects) {
            super(context, resource, textViewResourceId, objects);
        }

        public HostAdapter(Context context, int resource, List<LoginEditText> objects) {
            super(context, resource, objects);
        }

        public HostAdapter(Context context, int resource, int textViewResourceId, List<LoginEditText> objects) {
            super(context, resource, textViewResourceId, objects);
        }

        /**
         * Delegates to ArrayAdapter, so rows are drawn the default way: the item's text, or its
         * toString, in the given resource.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return super.getView(position, convertView, parent);
        }
    }

    List<LoginEditText> list;

    public HostComboBox(Context context, List<LoginEditText> list) {
        super(context);
        this.list = list;
    }

    @Override
    public void onClick(View v) {
    }
}
