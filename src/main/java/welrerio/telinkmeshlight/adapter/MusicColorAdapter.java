/*
 * Shows MusicColor swatches in a four-column grid, followed by one extra "add" cell that is always
 * last. The colours come from ListAdapter's submitList and are diffed with a callback that treats
 * two entries as the same item only when they are the same object. getItemCount adds one slot for
 * the add cell, and getItemViewType gives that slot addViewType. onBindViewHolder branches on the
 * view type to draw either the add icon or a tinted swatch. Attaching to a RecyclerView installs
 * the grid layout manager and the bottom spacing.
 */
package welrerio.telinkmeshlight.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import com.welrerio.telinkmeshlight.R;

import welrerio.telinkmeshlight.model.PreventConfusionModels.MusicColor;

public class MusicColorAdapter extends ListAdapter<MusicColor, BaseViewHolder> {
    private MusicColorListener listener;
    private static int spanCount = 4;
    /**
     * RecyclerView.Adapter's default getItemViewType returns 0, so -1 cannot collide with the type
     * used for colour cells.
     */
    private static int addViewType = -1;
    /**
     * A single state set, enabled, for the ColorStateList built in onBindViewHolder; its one
     * colour applies to the icon while it is enabled.
     */
    private int[][] colorStates = new int[][]{
            new int[]{
                    android.R.attr.state_enabled
            }
    };

    public interface MusicColorListener {
        void onColorClick(int position);

        void onColorLongClick(MusicColor color);

        void onAddClick();
    }


    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_music_color, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // Branches on the view type rather than the position, so the same holder can be rebound as
        // either kind of cell.
        if (holder.getItemViewType() == addViewType) {
            AppCompatImageView view = (AppCompatImageView) holder.getView(R.id.imageView);
            view.setImageResource(R.drawable.ic_add);
            ImageViewCompat.setImageTintList(view, new ColorStateList(colorStates, new int[]{Color.TRANSPARENT}));
            view.setOnClickListener(v -> {
                if (null != listener) {
                    listener.onAddClick();
                }
            });

        } else {
            // This is safe for every non-add position because the add cell is last: with n
            // colours, positions 0 to n-1 map straight to list items.
            MusicColor color = getItem(position);
            ImageView view = (AppCompatImageView) holder.getView(R.id.imageView);
            view.setColorFilter(color.getRGB());
            view.setOnClickListener(v -> {
                if (null != listener) {
                    // getAdapterPosition is read at tap time, so the index stays correct after the
                    // list has changed since this bind. During a pending layout it can be
                    // RecyclerView.NO_POSITION (-1).
                    listener.onColorClick(holder.getAdapterPosition());
                }
            });
            view.setOnLongClickListener(v -> {
                // The long press is only consumed when a listener exists; otherwise false lets the
                // view treat it as unhandled.
                if (null != listener) {
                    listener.onColorLongClick(color);
                    return true;
                }
                return false;
            });
        }
    }

    public void setListener(MusicColorListener listener) {
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        // Example: three submitted colours give 4 items, positions 0 to 2 are swatches and
        // position 3 is the add cell. An empty list gives 1 item, the add cell only.
        return super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() - 1) {
            return addViewType;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Replaces any layout manager set earlier on the RecyclerView, so callers need not set
        // one.
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), spanCount));
        recyclerView.addItemDecoration(new ItemSpacingDecoration());
        super.onAttachedToRecyclerView(recyclerView);
    }

    public MusicColorAdapter() {
        super(new DiffUtil.ItemCallback<MusicColor>() {
            @Override
            public boolean areItemsTheSame(@NonNull MusicColor oldItem, @NonNull MusicColor newItem) {
                // Compares by identity, so an equal but newly created MusicColor is treated as a
                // removal plus an insertion, not as an in-place change.
                return oldItem == newItem;
            }

            @Override
            public boolean areContentsTheSame(@NonNull MusicColor oldItem, @NonNull MusicColor newItem) {
                return oldItem.equals(newItem);
            }
        });

    }

    static class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        private int dpToPx(Context context, int dp) {
            // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 16 dp at
            // density 1.33 gives 21.28 + 0.5 = 21.78, which becomes 21 px.
            return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Only a bottom gap is set, so cells get vertical spacing and no horizontal offset.
            outRect.bottom = dpToPx(view.getContext(), 16);
        }
    }
}
