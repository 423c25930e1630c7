/*
 * Shows a full-screen popup that lists labelled items, with an optional title and a cancel button,
 * and hands the tapped item to the subclass through onItemSelected. The constructor inflates the
 * layout through BasePopup and wires the listeners. setItems must then supply the list before show
 * or showWithTitle opens a new PopupWindow around the same view. The items list is shared by the
 * click listener and the adapter, so a tap at position n reads the nth element of whatever list
 * setItems last stored.
 */
package welrerio.telinkmeshlight.UserControl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;

import welrerio.telinkmeshlight.model.ListValueItem;

public abstract class ActionSheet extends BasePopup {
    PopupWindow popupWindow;
    ListView listView;
    TextView cancelButton;
    TextView titleView;

    /**
     * Rebuilt on every setItems call rather than updated in place.
     */
    ActionSheetAdapter adapter;
    ArrayList<ListValueItem> items;


    public ActionSheet(Context context) {
        super(context);
        inflateView(R.layout.pop_action_sheet);
        initViews();
    }

    private void initViews() {
        cancelButton = getView().findViewById(R.id.uc_pop_action_sheet_btnCancel);
        listView = getView().findViewById(R.id.uc_pop_action_sheet_lstView);
        titleView = getView().findViewById(R.id.uc_pop_action_sheet_tvTitle);

        applyTextColors(getContext(), cancelButton);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter draws from, so the two stay in step
                // while the list is only replaced through setItems.
                ListValueItem item = items.get(position);
                // The popup is closed before the callback runs, so the subclass sees it already
                // dismissed.
                dismissPopup();
                onItemSelected(position, item);
            }
        });


        // A tap on the root view, which fills the dimmed screen area, closes the popup without
        // selecting anything.
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null)
                    popupWindow.dismiss();
            }
        });
    }

    /**
     * Does nothing before the first show, while popupWindow is still null.
     */
    public void dismissPopup() {
        if (popupWindow != null)
            popupWindow.dismiss();
    }

    public abstract void onItemSelected(int position, ListValueItem item);


    /**
     * The list is not copied: the adapter and the click listener both read this same instance.
     */
    public void setItems(ArrayList<ListValueItem> items) {
        this.items = items;
        this.adapter = new ActionSheetAdapter(getContext(), items);
        this.listView.setAdapter(adapter);
    }

    public void show(View rootView) {
        showWithTitle(rootView, null);

    }

    public void showWithTitle(View rootView, String title) {
        // Each call wraps the inflated view in a fresh full-screen focusable window; the previous
        // window reference is replaced, not dismissed.
        this.popupWindow = new PopupWindow(getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Alpha 200 of 255 dims the screen behind the sheet to about 78 percent black.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);

        // The title is applied after the window is shown; null or "" hides the title row with
        // GONE, so it takes no space.
        if(title != null && !title.isEmpty()) {
            this.titleView.setVisibility(View.VISIBLE);
            this.titleView.setText(title);
        } else {
            this.titleView.setVisibility(View.GONE);
        }
    }


    static class ActionSheetAdapter extends BaseAdapter {
        private Context context;

        private ArrayList<ListValueItem> items;


        public ActionSheetAdapter(Context context, ArrayList<ListValueItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public ListValueItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_action_sheet, null);
            }
            TextView textView = convertView.findViewById(R.id.list_item_action_sheet_textView);
            applyTextColors(context, textView);

            ListValueItem listValueItem = getItem(position);
            // A null entry leaves the row with whatever text a recycled view last held.
            if (listValueItem != null) {
                textView.setText(listValueItem.label);
            }

            return convertView;
        }
    };
}
