/*
 * Shows each ListValueItem as a radio button labelled with the item's label. The button's checked
 * state copies the item's isSelected flag on every bind. The adapter keeps no selection of its
 * own, so callers change the item flags and then refresh the list.
 */
package welrerio.telinkmeshlight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;

import welrerio.telinkmeshlight.model.ListValueItem;

public class SingleChoiceAdapter extends BaseAdapter {
    Context context;
    ArrayList<ListValueItem> items;
    LayoutInflater inflater;

    public SingleChoiceAdapter(Context context, ArrayList<ListValueItem> items) {
        this.items = items;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.list_item_single_item_picker,null);
        }

        // The button is looked up on every bind; no view holder is kept.
        RadioButton rdoButton =  (RadioButton) convertView.findViewById(R.id.list_item_single_item_picker_radioButton);
        ListValueItem item = items.get(position);

        rdoButton.setText(item.label);
        // Set on every bind because a recycled row keeps the checked state of the item it showed
        // before.
        rdoButton.setChecked(item.isSelected());
        return convertView;
    }
}
