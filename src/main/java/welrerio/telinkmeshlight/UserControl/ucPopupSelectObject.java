/*
 * Shows a full-screen dimmed list of BaseModelItem rows with check boxes and hands the ticked ones
 * to the abstract onConfirm. ButterKnife binds listView and the two buttons in the constructor,
 * and then ObjectAdapter fills each row from items. Ticking a box sets that item's checked flag
 * and adds it to or removes it from selectedItems. confirm passes that list on, while cancel
 * clears the flags and the list. The checked flag lives on the items themselves, so it is visible
 * to any other code holding them.
 */
package welrerio.telinkmeshlight.UserControl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;

import welrerio.telinkmeshlight.model.BaseModelItem;

public abstract class ucPopupSelectObject extends BasePopup{
    private PopupWindow popupWindow;
    @BindView(R.id.lv)
    ListView listView;

    /**
     * Stored as passed in, not copied. The adapter and the check box listener both index into it
     * by row position.
     */
    private ArrayList<? extends BaseModelItem> items;
    /**
     * Holds items in the order they were ticked. confirm passes this same list object to
     * onConfirm.
     */
    private ArrayList<BaseModelItem> selectedItems = new ArrayList<>();
    private ObjectAdapter adapter;

    public ucPopupSelectObject(Context context, ArrayList<? extends BaseModelItem> items) {
        super(context);
        this.inflateView(R.layout.pop_select_object);
        // Binding needs the inflated view, so it follows inflateView. It also sets listView, which
        // setupList uses next.
        ButterKnife.bind(this, this.getView());
        this.items = items;
        setupList();
    }

    private void setupList(){
        adapter = new ObjectAdapter();
        listView.setAdapter(adapter);
    }

    @OnClick(R.id.btn_cancel)
    void cancel(){
        // Only items ticked through this popup are reset. An item that arrived already checked and
        // was never touched keeps checked set to true.
        for (BaseModelItem sel : selectedItems)
            sel.checked = false;
        selectedItems.clear();
        // Redraws the rows so the cleared flags show if the popup is opened again.
        adapter.notifyDataSetChanged();
        this.dismissPopup();
    }

    @OnClick(R.id.btn_confirm)
    void confirm(){
        // The selection is not cleared on confirm, so a later show starts with the same ticks and
        // the same list.
        onConfirm(selectedItems);
        this.dismissPopup();
    }

    class ItemHolder{
        public TextView nameView;
        public CheckBox checkBox;
    }

    private class ObjectAdapter extends BaseAdapter {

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
            // Rows are recycled. A new row inflates its layout and caches its views in an
            // ItemHolder stored as the tag, while a reused row reads the holder back from the tag.
            ItemHolder itemHolder = null;
            if(convertView == null){
                itemHolder = new ItemHolder();
                convertView = View.inflate(getContext(), R.layout.list_item_pop_select_obj, null);
                itemHolder.nameView = convertView.findViewById(R.id.tv_name);
                itemHolder.checkBox = convertView.findViewById(R.id.cb);
                convertView.setTag(itemHolder);

            }
            else itemHolder = (ItemHolder)convertView.getTag();

            final CheckBox cb= itemHolder.checkBox;
            // The position is kept on the check box so the listener reads the current row
            cb.setTag(position);
            BaseModelItem item = items.get(position);
            Log.i("check : ", "" + item.checked);
            // setChecked does not fire the click listener, so rebinding a row never changes
            // selectedItems.
            cb.setChecked(item.checked);
            itemHolder.nameView.setText(item.getDisplayName());

            cb.setOnClickListener(view->{
                int clickedPosition = (Integer) view.getTag();
                Log.i("POSITION" , clickedPosition + " cb.isChecked()" + cb.isChecked());
                BaseModelItem sel = items.get(clickedPosition);
                // Example: ticking row 2 sets checked on items.get(2) and appends that item.
                // Unticking it removes the item through remove(Object), which matches by equals.
                sel.checked = cb.isChecked();
                if(sel.checked)
                    selectedItems.add(sel);
                else selectedItems.remove(sel);
            });
            return convertView;
        }
    }

    public abstract void onConfirm(ArrayList<BaseModelItem> selectItems);

    public void dismissPopup() {
        if(popupWindow != null)
            popupWindow.dismiss();
    }

    public void show(View v) {
        this.popupWindow = new PopupWindow(this.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }
}
