/*
 * Shows a list of NamedItemWithDetails rows grouped by the first character of each item's
 * subtitle, and implements SectionIndexer for fast scrolling. For each row, getView takes the
 * row's first subtitle character from getSectionForPosition and uppercases it. It then asks
 * getPositionForSection for the first row whose uppercased subtitle starts with that character.
 * Only that first row shows its catalog header. The constructor and setItems both replace a null
 * list with an empty one, so every other method can assume a non-null list.
 */
package welrerio.telinkmeshlight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import welrerio.telinkmeshlight.model.NamedItemWithDetails;

public class CountryAdapter extends BaseAdapter implements SectionIndexer {
    private Context context;

    private List<NamedItemWithDetails> items;

    public CountryAdapter(Context context, List<NamedItemWithDetails> items) {
        this.context = context;
        // A null list becomes an empty list, so getCount returns 0 and the list shows nothing
        // instead of throwing.
        if (items == null) {
            this.items = new ArrayList<>();
        }else {
            this.items = items;
        }
    }
    public void setItems(List<NamedItemWithDetails> items){
        if (items == null) {
            this.items = new ArrayList<>();
        }else {
            this.items = items;
        }
        // Tells the attached list view to rebind every row, so the catalog headers are recomputed
        // against the new list.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index serves as the id, so ids are not stable across setItems calls.
        return position;
    }


    @Override
    public int getPositionForSection(int section) {
        // The '*' section always maps to the first row, whatever the items are.
        if (section == '*') {
            return 0;
        } else {
            // Scans from the top and returns the first matching row, or -1 if no subtitle starts
            // with that character. An empty subtitle throws from charAt(0).
            for (int i = 0; i < this.getCount(); i++) {
                if (items.get(i).subtitle.toUpperCase(Locale.CHINESE).charAt(0) == section) {
                    return i;
                }
            }
        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {

        // Returns the raw first char, not uppercased. getView uppercases it before comparing it with
        // the uppercased scan in getPositionForSection.
        return items.get(position).subtitle.charAt(0);
    }

    @Override
    public Object[] getSections() {
        // Returns no section array, only the position and section mappings.
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CountryViewHolder holder;
        View view;
        final NamedItemWithDetails bean = items.get(position);
        if (convertView == null) {
            holder = new CountryViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.coogame_country_item, null);
            holder.catalog = (TextView) view.findViewById(R.id.country_catalog);
            holder.name = (TextView) view.findViewById(R.id.country_name);
            holder.number = (TextView) view.findViewById(R.id.country_number);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (CountryViewHolder) view.getTag();
        }

        // Example: subtitle "china" gives 'c', which uppercases to 'C'. If this row is the first
        // one whose uppercased subtitle starts with 'C', its header is shown; every later 'C' row
        // hides it.
        int section = String.valueOf((char) getSectionForPosition(position))
                .toUpperCase(Locale.CHINESE).charAt(0);
        if (position == getPositionForSection(section)) {
            holder.catalog.setVisibility(View.VISIBLE);
            // The header shows the whole subtitle text, not just the letter.
            holder.catalog.setText(bean.subtitle);
        } else {
            holder.catalog.setVisibility(View.GONE);
        }

        // The view named "name" gets the item's id, and the view named "number" gets the item's
        // name.
        holder.name.setText(items.get(position).id);
        holder.number.setText(items.get(position).name);

        return view;
    }


    /**
     * Stored as the row view's tag so that recycled rows reuse the three looked-up TextViews.
     */
    public static class CountryViewHolder {
        public TextView catalog;
        public TextView name;
        public TextView number;
    }

}
