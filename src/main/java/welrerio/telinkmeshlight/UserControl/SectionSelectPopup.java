/*
 * Shows a full-screen dimmed list of MySection rows, made of group headers and selectable items,
 * and reports the tapped item through the abstract onItemSelected. The constructor stores the
 * list, inflates the layout, and in initViews binds a RecyclerView to a SectionAdapter over that
 * same list, so a clicked position indexes straight into sections. show or showWithTitle opens the
 * window and sets the optional title. Tapping the background, the cancel button or an item closes
 * the popup through dismissPopup, which does nothing before a window exists.
 */
package welrerio.telinkmeshlight.UserControl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;
import java.util.List;

import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.model.ListItemValue;
import welrerio.telinkmeshlight.model.MySection;

public abstract class SectionSelectPopup extends BasePopup{
    /**
     * The constructor replaces this with the caller's list before the adapter is built. The
     * adapter receives that same list, so an adapter position is also an index here.
     */
    List<MySection> sections = new ArrayList<>();
    PopupWindow popupWindow;
    TextView cancelButton;
    TextView titleView;
    RecyclerView recyclerView;
    private class SectionAdapter extends BaseSectionQuickAdapter<MySection,BaseViewHolder> {

        public SectionAdapter(int layoutResId, int sectionHeadResId,List<MySection> data){
            // The base class takes the header layout first and the item layout second, the reverse
            // of this constructor's parameter order.
            super(sectionHeadResId,layoutResId,data);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, MySection section){
            // Item rows show the name of the ListItemValue wrapped in section.t.
            baseViewHolder.setText(R.id.list_item_action_sheet_textView, section.t.getName());
        }

        @Override
        protected void convertHeader(BaseViewHolder helper, MySection item){

            final BaseViewHolder helperNew = helper;
            helperNew.setText(R.id.tv_main_header, item.header);
            // -1 as a colour int is 0xFFFFFFFF, which is opaque white.
            helperNew.setTextColor(R.id.tv_main_header, -1);
            helperNew.setVisible(R.id.header_indicator, false);
            // Adds 10dp of padding above and below the header text, converted to pixels by
            // AppUtils.dipToPx.
            helperNew.getView(R.id.tv_main_header).setPadding(0, AppUtils.dipToPx(10.0F), 0, AppUtils.dipToPx(10.0F));
        }
    }

    public SectionSelectPopup(Context context, List<MySection> sections) {
        super(context);
        this.sections = sections;
        this.inflateView(R.layout.pop_section_select);
        this.initViews();
    }

    private void initViews(){
        this.cancelButton = getView().findViewById(R.id.uc_pop_action_sheet_btnCancel);
        this.titleView = getView().findViewById(R.id.uc_pop_action_sheet_tvTitle);
        applyTextColors(this.getContext(), this.cancelButton);
        // The root view fills the window, so a tap that lands on it rather than on the list or the
        // buttons closes the popup.
        this.getView().setOnClickListener(s -> {
            dismissPopup();
        });
        this.cancelButton.setOnClickListener(s -> {
            dismissPopup();
        });

        recyclerView = getView().findViewById(R.id.uc_pop_action_sheet_lstView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

        BaseQuickAdapter adapter = new SectionAdapter(R.layout.list_item_action_sheet,R.layout.list_item_section_header, sections);
        // Header rows are not selectable
        adapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
            // position is the adapter position, which counts header rows too. Example: with rows
            // [header, item A, item B], tapping item B gives sections.get(2) and reports position
            // 2.
            MySection section = sections.get(position);
            if (!section.isHeader) {
                dismissPopup();
                onItemSelected(position, (section.t));
            }
        });
        recyclerView.setAdapter(adapter);

    }

    public void dismissPopup() {
        if (popupWindow != null)
            popupWindow.dismiss();
    }

    public abstract void onItemSelected(int position, ListItemValue value);

    public void show(View v) {
        // Passing a null title hides the title view.
        showWithTitle(v, null);
    }

    public void showWithTitle(View v, String title) {
        this.popupWindow = new PopupWindow(this.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

        // A null or empty title hides the title view; any other title is shown. The title is set
        // after the window opens, on a view that is already showing.
        if (title != null && !title.isEmpty()) {
            this.titleView.setVisibility(View.VISIBLE);
            this.titleView.setText(title);
        } else this.titleView.setVisibility(View.GONE);
    }
}
