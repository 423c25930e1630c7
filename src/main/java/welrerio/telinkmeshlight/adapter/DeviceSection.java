/*
 * Presents one ActionGroup as a section of a sectioned RecyclerView: a header with the group name,
 * one row per MenuItem2 in group.actions, and a footer with the group description. The three
 * get...ViewHolder factories wrap views from the layouts chosen in createParameters, and the
 * onBind methods fill them from group. Row taps go to an optional ItemClickListener. Each click
 * lambda reads the listener field only when tapped, so setListener may be called after binding.
 */
package welrerio.telinkmeshlight.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welrerio.telinkmeshlight.R;

import welrerio.telinkmeshlight.model.ActionGroup;
import welrerio.telinkmeshlight.model.MenuItem2;
import welrerio.telinkmeshlight.view.SectionedRecyclerViewAdapter.SectionParameters;
import welrerio.telinkmeshlight.view.SectionedRecyclerViewAdapter.Section;

public class DeviceSection extends Section {
    private ActionGroup group;
    /**
     * May stay null, because both click handlers check it before calling.
     */
    private ItemClickListener listener;

    public DeviceSection(ActionGroup group) {
        super(createParameters());
        this.group = group;
    }

    private static SectionParameters createParameters() {
        // Content rows use list_item_deviceinfo_content, whose ids must match ItemViewHolder's
        // bindings, and the header and footer use the left-menu layouts.
        SectionParameters.SectionBuilder builder = new SectionParameters.SectionBuilder(R.layout.list_item_deviceinfo_content);
        builder.headerResourceId(R.layout.list_item_lefmenu_header);
        builder.footerResourceId(R.layout.list_item_lefmenu_footer);
        return builder.build();
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getContentItemsTotal() {

        // group and its actions list must be non-null whenever the count is asked for.
        return group.actions.size();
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
        // When the description is null or empty, nothing is changed on the footer view.
        if (!TextUtils.isEmpty(group.description)) {
            footerViewHolder.tv_footer.setVisibility(View.VISIBLE);
            footerViewHolder.tv_footer.setText(group.description);
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
        // Hiding the whole ll_item_header container, not just the text, collapses the header when
        // the group has no name.
        if (!TextUtils.isEmpty(group.name)) {
            headerViewHolder.ll_item_header.setVisibility(View.VISIBLE);
            headerViewHolder.tv_header.setVisibility(View.VISIBLE);
            headerViewHolder.tv_header.setText(group.name);
        } else {
            headerViewHolder.ll_item_header.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // position is taken as an index into group.actions, so it must fall in 0..size-1 of that
        // list.
        final MenuItem2 item = group.actions.get(position);
        // Both branches set all four text visibilities, so a recycled row never keeps the previous
        // item's pair; cycle items show only the cycle name and detail.
        if (item.cycle) {
            itemViewHolder.tv_cycle_name.setVisibility(View.VISIBLE);
            itemViewHolder.tv_cycle_detail.setVisibility(View.VISIBLE);
            itemViewHolder.tv_name.setVisibility(View.GONE);
            itemViewHolder.tv_detail.setVisibility(View.GONE);
            itemViewHolder.tv_cycle_name.setText(item.title);
            itemViewHolder.tv_cycle_detail.setText(item.detail);
        } else {
            itemViewHolder.tv_cycle_name.setVisibility(View.GONE);
            itemViewHolder.tv_cycle_detail.setVisibility(View.GONE);
            itemViewHolder.tv_name.setVisibility(View.VISIBLE);
            itemViewHolder.tv_detail.setVisibility(View.VISIBLE);

            itemViewHolder.tv_name.setText(item.title);
            // Enabled items use TitleTextColor and disabled ones ContentTextColor2, matching the
            // root click handler that ignores disabled items.
            itemViewHolder.tv_name.setTextColor(itemViewHolder.tv_name.getContext().getResources().getColor(item.enabled ? R.color.TitleTextColor : R.color.ContentTextColor2));

            // An empty or null detail hides its view, so the name stands alone.
            if (TextUtils.isEmpty(item.detail))
                itemViewHolder.tv_detail.setVisibility(View.GONE);
            else {
                itemViewHolder.tv_detail.setVisibility(View.VISIBLE);
                itemViewHolder.tv_detail.setText(item.detail);
            }
        }
        //相应点击


        if (item.showQuestion) {
            // The question icon reports the item without checking enabled or showArrow, unlike the
            // row click, and the arrow is made INVISIBLE so its space is kept.
            itemViewHolder.iv_question.setVisibility(View.VISIBLE);
            itemViewHolder.iv_question.setOnClickListener(v -> {
                if (listener != null)
                    listener.onItemClick(item);
            });

            itemViewHolder.iv_arrow.setVisibility(View.INVISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the row layout the same whether the arrow shows or
            // not.
            itemViewHolder.iv_arrow.setVisibility(item.showArrow ? View.VISIBLE : View.INVISIBLE);
            itemViewHolder.iv_question.setVisibility(View.INVISIBLE);
        }

        itemViewHolder.rl_root.setOnClickListener(v -> {
            // The row reports a tap only for an item with both showArrow and enabled true; for
            // example, showArrow true with enabled false does nothing.
            if (listener != null && item.showArrow && item.enabled)
                listener.onItemClick(item);
        });
    }

    /**
     * Receives the MenuItem2 of the tapped row or question icon.
     */
    public interface ItemClickListener {
        void onItemClick(MenuItem2 item);
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ll_item_header)
        LinearLayout ll_item_header;
        @BindView(R.id.tv_header)
        TextView tv_header;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields through DeviceSection$HeaderViewHolder_ViewBinding, which
            // throws if a view is missing.
            ButterKnife.bind(this, itemView);
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_footer)
        TextView tv_footer;

        public FooterViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_device_name)
        TextView tv_name;
        @BindView(R.id.tv_device_detail)
        TextView tv_detail;
        @BindView(R.id.tv_cycle_name)
        TextView tv_cycle_name;
        @BindView(R.id.tv_cycle_detail)
        TextView tv_cycle_detail;
        @BindView(R.id.iv_device_arrow)
        ImageView iv_arrow;
        @BindView(R.id.rl_device_root)
        RelativeLayout rl_root;
        @BindView(R.id.iv_question)
        ImageView iv_question;


        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
