/*
 * Shows a reorderable list of MainSortEnum entries, each row a title and a drag handle. The
 * adapter keeps the caller's list as given, and getItems hands back that same reference, so the
 * caller can reorder it in place and the adapter then shows the new order. Pressing down on a
 * row's handle passes that row's holder to OnStartDragListener, and the caller starts the drag
 * from there. The caller can then switch the row's look with applyDraggingStyle and switch it back
 * with applyNormalStyle.
 */
package welrerio.telinkmeshlight.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;

import welrerio.telinkmeshlight.model.PreventConfusionModels.MainSortEnum;

public class MainSortAdapter extends RecyclerView.Adapter<MainSortAdapter.MainSortViewHolder> {
    private ArrayList<MainSortEnum> items;
    private OnStartDragListener listener;

    /**
     * Returns the live list, not a copy; changes made through it appear only after the caller
     * notifies the adapter.
     */
    public ArrayList<MainSortEnum> getItems() {
        return items;
    }


    @Override
    public void onBindViewHolder(@NonNull final MainSortViewHolder holder, int position) {
        holder.title.setText(items.get(position).getStringValue());
        // The listener fires on ACTION_DOWN only, so a drag starts the moment the handle is
        // touched. Returning false leaves the event unconsumed for other touch handling. The
        // listener is called without a null check, so a null dragListener fails on the first
        // touch.
        holder.reorderLayout.setOnTouchListener((v, event) -> {
            if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                listener.onDragStarted(holder);
            }
            return false;
        });
    }

    @NonNull
    @Override
    public MainSortViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_sort_item, parent, false);
        return new MainSortViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public interface OnStartDragListener {
        /**
         * Called when a view is requesting a start of a drag.
         *
         * @param viewHolder The holder of the view to drag.
         */
        void onDragStarted(MainSortViewHolder viewHolder);
    }

    /**
     * The list is stored without copying, so this adapter and the caller share it.
     */
    public MainSortAdapter(ArrayList<MainSortEnum> items, OnStartDragListener dragListener) {
        listener = dragListener;
        this.items = items;
    }

    public class MainSortViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        RelativeLayout reorderLayout;
        LinearLayout root;
        ImageView reorderIcon;

        public MainSortViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_header_name);
            reorderLayout = itemView.findViewById(R.id.relativeReorder);
            root = itemView.findViewById(R.id.root);
            reorderIcon = itemView.findViewById(R.id.ivReorder);
        }

        /**
         * SRC_IN keeps the icon's shape and replaces its colour with the tint; the transparent
         * background undoes the highlight from applyDraggingStyle.
         */
        public void applyNormalStyle(Context context) {
            root.setBackgroundColor(Color.TRANSPARENT);
            reorderIcon.setColorFilter(ContextCompat.getColor(context, R.color.dark_ContentTextColor1), android.graphics.PorterDuff.Mode.SRC_IN);

        }

        /**
         * Marks the row being dragged with a translucent background and a different icon tint.
         */
        public void applyDraggingStyle(Context context) {
            root.setBackgroundColor(ContextCompat.getColor(context, R.color.dark_LineTranslucentColor));
            reorderIcon.setColorFilter(ContextCompat.getColor(context, R.color.dark_LightTextColor), android.graphics.PorterDuff.Mode.SRC_IN);
        }
    }
}
