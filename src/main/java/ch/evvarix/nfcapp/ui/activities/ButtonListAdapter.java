/*
 * Shows a list of ListItemAction entries as rows with one title text, and runs an entry's
 * onSelected when its row is clicked. The same instance serves as adapter and item-click listener,
 * so it must be registered on the list view in both roles for clicks to reach the entries. Entries
 * are read from the list passed to the constructor each time they are needed.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ch.evvarix.nfcapp.R;

import java.util.List;

public class ButtonListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private final List<? extends ListItemAction> items;
    private final LayoutInflater inflater;
    private final Context context;

    public ButtonListAdapter(List<? extends ListItemAction> items, Context context) {
        this.items = items;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ListItemAction getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply row positions, so they shift when entries are added or removed.
        return position;
    }


    @Override
    public View getView(int position, View recycled, ViewGroup container) {
        // A recycled row is reused as is and only its title is rewritten, so every row must come
        // from button_list_item and contain listItemTitle.
        final View view = recycled != null ? recycled : inflater.inflate(R.layout.button_list_item, container, false);

        ((TextView) view.findViewById(R.id.listItemTitle)).setText(getItem(position).getLabel());

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the same list as getItem, so a click on row n runs the nth entry's
        // action.
        getItem(position).onSelected();
    }
}
