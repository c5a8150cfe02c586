/*
 * ArrayAdapter whose filter ignores the typed constraint, so an autocomplete view using it offers
 * every item whatever is typed. The filter hands back the adapter's own item list, and publishing
 * refills that list from a copy before notifying observers.
 */
package se.valbero.android.config;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/* For autocomplete */
class UnconditionalArrayAdapter<T> extends ArrayAdapter<T> 
{
    final List<T> items;

    public UnconditionalArrayAdapter(Context context, int viewResourceId, List<T> items) 
    {
	super(context, viewResourceId, items);
        this.items = items;
    }

    @Override
    public Filter getFilter() 
    {
        return new NullFilter();
    }

    class NullFilter extends Filter 
    {
        @SuppressWarnings("unchecked")
	@Override
        protected FilterResults performFiltering(CharSequence constraint) 
	{
            FilterResults filterResults = new FilterResults();
            filterResults.values = items;
            filterResults.count = items.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) 
	{
            // Copy first: the results may be the same list that is cleared below
            List<?> values = new ArrayList<Object>((List<?>) results.values);
            items.clear();
            for (Object item : values) items.add((T) item);
            // An empty list is reported as invalidated rather than changed, which tells the view
            // to drop its current data.
            if (results.count > 0) 
                notifyDataSetChanged();
             else 
                notifyDataSetInvalidated();            
        }
    }
}
