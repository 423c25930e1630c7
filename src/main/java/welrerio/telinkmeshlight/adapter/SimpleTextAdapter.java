/*
 * Lists ListValueItem labels and highlights the selected one, with colours chosen by the app
 * theme. The theme is read once from the "AppTheme" preference, defaulting to 1. A value of 2
 * selects the dark colour resources, 3 the light ones, and anything else the base ones. Selection
 * is stored on the items themselves: setSelectedItem clears every flag, sets the matching one and
 * refreshes. The selected row gets a transparent background and light text; other rows get a
 * translucent line background and content text colour.
 */
package welrerio.telinkmeshlight.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welrerio.telinkmeshlight.R;

import java.util.List;

import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.model.ListValueItem;

public class SimpleTextAdapter extends BaseAdapter {
    private Context context;
    private List<ListValueItem> items;
    private final LayoutInflater inflater;
    private final int theme;

    public SimpleTextAdapter(Context context, List<ListValueItem> items) {
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Read only at construction, so a later theme change is not seen by an existing adapter.
        this.theme = PrefsManager.getInstance().getInt("AppTheme",1);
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
        return position;
    }

    /**
     * Picks the text colour from the selection state and the stored theme number.
     */
    private void applyTextColor(TextView textView,boolean selected){
        if(selected) {
            if(theme == 2 )
                textView.setTextColor(context.getResources().getColor(R.color.dark_LightTextColor));
            else if (theme == 3)
                textView.setTextColor(context.getResources().getColor(R.color.light_LightTextColor));
            else
                textView.setTextColor(context.getResources().getColor(R.color.LightTextColor));
        }
        else{
            if(theme == 2 )
                textView.setTextColor(context.getResources().getColor(R.color.dark_ContentTextColor1));
            else if (theme == 3)
                textView.setTextColor(context.getResources().getColor(R.color.light_ContentTextColor1));
            else
                textView.setTextColor(context.getResources().getColor(R.color.ContentTextColor1));
        }
    }

    /**
     * Returns the first item flagged as selected, or null when none is.
     */
    public ListValueItem getSelectedItem(){
        for(ListValueItem item : items){
            if(item.isSelected()){
                return item;
            }
        }
        return null;
    }

    /**
     * Matching uses equals. If the item is not in the list, no row stays selected; if several
     * items are equal to it, all of them end up selected.
     */
    public void setSelectedItem(ListValueItem item){
        for(ListValueItem _item: items){
            _item.setSelected(false);
            if(_item.equals(item)){
                _item.setSelected(true);
            }
        }
        // Refreshes all rows so the old highlight is removed along with the new one applied.
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = inflater.inflate(R.layout.list_item_simple_text, null);
        }
        TextView textItem = (TextView) convertView.findViewById(R.id.list_item_simple_text);
        ListValueItem item = items.get(position);
        textItem.setText(items.get(position).label);
        if(item.isSelected()){
            // The selected row is made transparent, while unselected rows get a themed background
            // below.
            textItem.setBackgroundColor(Color.TRANSPARENT);
            applyTextColor(textItem,true);
        }
        else {
            applyTextColor(textItem,false);
            if(theme == 2)
                textItem.setBackgroundResource(R.color.dark_LineTranslucentColor);
            else if(theme == 3)
                textItem.setBackgroundResource(R.color.light_LineTranslucentColor);
            else
                textItem.setBackgroundResource(R.color.LineTranslucentColor);

        }

        return convertView;
    }
}
