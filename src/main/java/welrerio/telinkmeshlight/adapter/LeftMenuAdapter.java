/*
 * Renders one ActionGroup as a single section of a sectioned RecyclerView: a header with the
 * group's name, one row per entry in its actions list, and a footer with its description. The
 * Section base is given the three layouts from buildParameters. The sectioned adapter asks this
 * class for a row count and view holders, then calls the matching bind method. Row taps go to the
 * listener from setOnItemClickListener. That field is read at tap time, so the listener can be set
 * after rows are bound; with none set, taps do nothing.
 */
package welrerio.telinkmeshlight.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrerio.telinkmeshlight.R;

import welrerio.telinkmeshlight.model.ActionGroup;
import welrerio.telinkmeshlight.model.MenuItem2;
import welrerio.telinkmeshlight.view.SectionedRecyclerViewAdapter.Section;
import welrerio.telinkmeshlight.view.SectionedRecyclerViewAdapter.SectionParameters;

public class LeftMenuAdapter extends Section{
    /**
     * Receives the tapped row's MenuItem2 object itself, not its position.
     */
    public interface OnMenuItemClickListener{
        void onItemClick(MenuItem2 menuItem);
    }
    private final ActionGroup section;
    private OnMenuItemClickListener listener;
    public LeftMenuAdapter(ActionGroup section) {
        // buildParameters has to be static because Java does not allow instance methods to be
        // called in the arguments of the super constructor call.
        super(buildParameters());
        this.section = section;
    }

    // Content, header and footer layouts of the menu section
    private static SectionParameters buildParameters() {
        SectionParameters.SectionBuilder builder = new SectionParameters.SectionBuilder(R.layout.list_item_lefmenu_content);
        builder.headerResourceId(R.layout.list_item_lefmenu_header);
        builder.footerResourceId(R.layout.list_item_lefmenu_footer);
        return builder.build();
    }
    public void setOnItemClickListener(OnMenuItemClickListener listener){
        this.listener = listener;
    }

    @Override

    public int getContentItemsTotal() {
        // The content row count is exactly the size of actions, so an empty list gives a section
        // with only a header and a footer.
        return section.actions.size();
    }

    @Override
    public RecyclerView.ViewHolder getFooterViewHolder(View view) {
        return new FooterViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder) {
        FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
        // The footer text is only filled and made visible when the description is non-empty; with
        // a null or empty description the view keeps whatever state the layout gives it.
        if (!TextUtils.isEmpty(section.description)) {
            footerViewHolder.footerText.setVisibility(View.VISIBLE);
            footerViewHolder.footerText.setText(section.description);
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
        // A null or empty name hides the whole header layout with GONE, so the header takes no
        // space rather than showing a blank bar.
        if (!TextUtils.isEmpty(section.name)) {
            headerViewHolder.headerLayout.setVisibility(View.VISIBLE);
            headerViewHolder.headerText.setVisibility(View.VISIBLE);
            headerViewHolder.headerText.setText(section.name);
        } else {
            headerViewHolder.headerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // The position is used directly as an index into actions, so it counts only this section's
        // content rows, starting at 0.
        final MenuItem2 menuItem = section.actions.get(position);
        itemViewHolder.nameText.setText(menuItem.title);
        // Both branches set visibility because holders are recycled, and a row without detail must
        // not keep the detail text of an earlier row.
        if (!TextUtils.isEmpty(menuItem.detail)) {
            itemViewHolder.detailText.setVisibility(View.VISIBLE);
            itemViewHolder.detailText.setText(menuItem.detail);
        } else {
            itemViewHolder.detailText.setVisibility(View.GONE);
        }
        // A new listener is attached on every bind so that it captures this row's menuItem and not
        // the one from a holder's earlier use.
        itemViewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onItemClick(menuItem);
                }
            }
        });
    }

    /**
     * Holds the content row views; the ids are looked up once per holder, so a bind does no view
     * lookups.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameText;
        private final TextView detailText;
        private final LinearLayout root;

        private ItemViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.ll_normal);
            nameText = view.findViewById(R.id.tv_name);
            detailText = view.findViewById(R.id.tv_detail);
        }

    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final TextView headerText;
        private final LinearLayout headerLayout;

        private HeaderViewHolder(View view) {
            super(view);
            headerText = view.findViewById(R.id.tv_header);
            headerLayout = view.findViewById(R.id.ll_item_header);
        }

    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {

        private final TextView footerText;

        private FooterViewHolder(View view) {
            super(view);
            footerText = view.findViewById(R.id.tv_footer);
        }

    }

}
