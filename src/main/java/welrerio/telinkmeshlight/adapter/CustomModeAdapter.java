/*
 * Lists custom modes (ItemList). Each row shows the mode's name, a speed taken from its item
 * count, a type label chosen by its sort order, and a Color16View of colour swatches. When a row
 * is first inflated, the starting colours of its Color16View are cloned into the row's tag.
 * Swatches with no matching item in the mode fall back to those saved colours, so a recycled row
 * never keeps another mode's colours.
 */
package welrerio.telinkmeshlight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;

import welrerio.telinkmeshlight.data.ModeDataFactory;
import welrerio.telinkmeshlight.data.model.ItemList;
import welrerio.telinkmeshlight.data.model.TagHolder;
import welrerio.telinkmeshlight.view.Color16View;

public class CustomModeAdapter extends BaseAdapter {
    Context context;
    ArrayList<ItemList> modes;
    LayoutInflater inflater;

    public CustomModeAdapter(Context context, ArrayList<ItemList> modes) {
        this.context = context;
        // The list is kept by reference, so changes the caller makes to it appear after the next
        // refresh.
        this.modes = modes;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ItemList getItem(int position) {
        return modes.get(position);
    }

    @Override
    public int getCount() {
        return modes.size ();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        if (convertView==null){

            convertView = inflater.inflate(R.layout.list_item_custom_mode,null);
            Color16View freshColorView = (Color16View) convertView.findViewById(R.id.list_item_custom_mode_colorView1);
            // The copy is taken before any swatch is changed, so the tag holds the view's starting
            // colours for the whole life of the row.
            convertView.setTag(freshColorView.getColors().clone());
        }

        Color16View colorView=  (Color16View) convertView.findViewById(R.id.list_item_custom_mode_colorView1);
        TextView textModeName = (TextView) convertView.findViewById(R.id.list_item_custom_mode_tvModeName);
        TextView textModeType = (TextView) convertView.findViewById(R.id.list_item_custom_mode_tvModeType);
        TextView textModeSpeed = (TextView) convertView.findViewById(R.id.list_item_custom_mode_tvSpeed);

        ItemList modeItem = modes.get(position);

        if(modeItem !=null){

            textModeName.setText(modeItem.getName());
            // The speed text is the localised label followed by the mode's item count, for example
            // the label then "5".
            textModeSpeed.setText(context.getString(R.string.txt_speed) +String.valueOf(modeItem.getItemCount()));

            // Only these three sort orders set a type label. Any other value clears the text.
            if(modeItem.getSortOrder()==ModeDataFactory.MODE_TYPE_DEFAULT )
                textModeType.setText(R.string.txt_gradual);
            else  if (modeItem.getSortOrder()==ModeDataFactory.MODE_TYPE_TWO)
                textModeType.setText(R.string.txt_transition);
            else if (modeItem.getSortOrder()==ModeDataFactory.MODE_TYPE_THREE)
                textModeType.setText(R.string.txt_Strobe);
            else
                textModeType.setText("");
            // The loop runs once for each swatch the view reports. Swatch i is filled from the
            // item at position i + 1, so swatch 0 looks up item 1.
            int[] iconIds = colorView.getColors();
            int[] initialColors = (int[]) convertView.getTag();
            for(int i=0; i<iconIds.length; i++){
                // item positions are 1-based
                TagHolder tagHolder = modeItem.findItem(i +1);
                // A missing item shows that swatch's initial colour.
                if (tagHolder != null){
                    // The tag holder's count is used directly as the swatch colour value.
                    colorView.setColorAt(i, tagHolder.getCount());
                } else {
                    // Resets the swatch to its saved starting colour, because this row may have
                    // last shown a mode that had an item here.
                    colorView.setColorAt(i, initialColors[i]);
                }
            }

        }

        return convertView;
    }


}
