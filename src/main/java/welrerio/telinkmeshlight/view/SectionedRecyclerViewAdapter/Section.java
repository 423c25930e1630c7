package welrerio.telinkmeshlight.view.SectionedRecyclerViewAdapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One section of a SectionedAdapter: an optional header, the content items and an optional
 * footer, each with its own layout and view holder.
 */
public abstract class Section {
    final SectionParameters parameters;

    public Section(SectionParameters parameters) {
        this.parameters = parameters;
    }

    public boolean hasHeader() {
        return parameters.headerResourceId != 0;
    }

    public boolean hasFooter() {
        return parameters.footerResourceId != 0;
    }

    /**
     * Rows this section takes in the list: header, items and footer.
     */
    public int getSectionItemsTotal() {
        return getContentItemsTotal() + (hasHeader() ? 1 : 0) + (hasFooter() ? 1 : 0);
    }

    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new RecyclerView.ViewHolder(view) {
        };
    }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }

    public RecyclerView.ViewHolder getFooterViewHolder(View view) {
        return new RecyclerView.ViewHolder(view) {
        };
    }

    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder) {
    }
}
