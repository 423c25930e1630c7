/*
 * Flattens a list of Section objects into one RecyclerView list. A position is located by walking
 * the sections in order and adding up their row counts until the position falls inside one, and
 * the same walk picks both the view type and what to bind. The view type packs the section index
 * with the part, so onCreateViewHolder can find the section and layout without a position.
 * addSection and removeAllSections send no change notifications.
 */
package welrerio.telinkmeshlight.view.SectionedRecyclerViewAdapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of sections: each position maps to a section's header, one of
 * its items or its footer. The view type is section index * 3 + part (0 header, 1 item, 2 footer).
 */
public class SectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int HEADER = 0;
    private static final int ITEM = 1;
    private static final int FOOTER = 2;

    /**
     * The order of this list is the display order, and a section's index here becomes part of its
     * view types.
     */
    private final List<Section> sections = new ArrayList<>();

    public void addSection(Section section) {
        sections.add(section);
    }

    public void removeAllSections() {
        sections.clear();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections) {
            count += section.getSectionItemsTotal();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int start = 0;
        for (int i = 0; i < sections.size(); i++) {
            Section section = sections.get(i);
            int size = section.getSectionItemsTotal();
            // The position belongs to this section when it is below the running end. For example,
            // with sections of 3 and 4 rows, position 5 passes the first section (which ends at 3)
            // and has local index 2 in section 1.
            if (position < start + size) {
                int local = position - start;
                // A header takes local row 0 and a footer takes the last row, so a section with a
                // header, a footer and no items has size 2, with local 1 as the footer. For
                // example, local 2 in section 1 with a header is ITEM, giving view type 1*3+1 = 4.
                int part = section.hasHeader() && local == 0 ? HEADER
                        : section.hasFooter() && local == size - 1 ? FOOTER : ITEM;
                return i * 3 + part;
            }
            start += size;
        }
        // This is reached only for a position at or past getItemCount.
        throw new IndexOutOfBoundsException("position " + position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Decodes the packed type: type 4 is section 4/3 = 1 and part 4%3 = 1, which is the item
        // layout.
        Section section = sections.get(viewType / 3);
        int part = viewType % 3;
        int layout = part == HEADER ? section.parameters.headerResourceId
                : part == FOOTER ? section.parameters.footerResourceId : section.parameters.itemResourceId;
        // attachToRoot is false because RecyclerView adds the view itself; the parent is still
        // passed so the layout params come from it.
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        if (part == HEADER) return section.getHeaderViewHolder(view);
        if (part == FOOTER) return section.getFooterViewHolder(view);
        return section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int start = 0;
        for (Section section : sections) {
            int size = section.getSectionItemsTotal();
            if (position < start + size) {
                int local = position - start;
                if (section.hasHeader() && local == 0) {
                    section.onBindHeaderViewHolder(holder);
                } else if (section.hasFooter() && local == size - 1) {
                    section.onBindFooterViewHolder(holder);
                } else {
                    // The item index excludes the header, so with a header, local 1 is item 0.
                    section.onBindItemViewHolder(holder, local - (section.hasHeader() ? 1 : 0));
                }
                // A position past the end binds nothing.
                return;
            }
            start += size;
        }
    }
}
