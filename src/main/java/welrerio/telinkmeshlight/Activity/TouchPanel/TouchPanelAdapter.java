/*
 * Shows TouchPanelItem icons in a two-column grid and passes taps on an icon to a listener with
 * the item of that row. submitList copies the given items into the adapter's own list and
 * refreshes every row. The click listener is called without a null check, so
 * setOnItemClickListener must run before a tap can happen.
 */
package welrerio.telinkmeshlight.Activity.TouchPanel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;
import java.util.List;

public class TouchPanelAdapter extends RecyclerView.Adapter<TouchPanelAdapter.PanelViewHolder> {
    private List<TouchPanelItem> items = new ArrayList<>();
    private ItemClickListener listener;

    @Override
    public void onBindViewHolder(@NonNull PanelViewHolder holder, int position) {
        holder.icon.setImageResource(items.get(position).getIcon());
    }

    @NonNull
    @Override
    public PanelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PanelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_touch_panel, parent, false));
    }

    class PanelViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;

        PanelViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_touch_panel);
            // The position is read at click time rather than bind time, so the item matches the
            // row's current position even after the holder is rebound.
            icon.setOnClickListener(v -> listener.onItemClick(items.get(getAdapterPosition())));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // This replaces any layout manager the RecyclerView had. The seven panel items therefore
        // lay out as rows of 2, 2, 2 and 1.
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 2));
        super.onAttachedToRecyclerView(recyclerView);
    }

    void submitList(List<TouchPanelItem> items) {
        // The elements are copied rather than the list kept, so later changes to the caller's list
        // are not seen until the next submit. An empty list empties the grid.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(TouchPanelItem item);
    }
}
