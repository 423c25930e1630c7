/*
 * Sizes and spaces carousel cards. Each card is the parent width minus padding and margin on both
 * sides, and only the first and last positions get an extra outer margin.
 */
package welrerio.telinkmeshlight.Activity.Symphony.view.AutoFilingRecyclerView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class ItemSpacingHelper {
    /**
     * Values in dp, shared with CarouselHelper, which uses the same sums for its widths and
     * offsets.
     */
    public static int padding = 15;
    public static int margin = 15;
    private int itemWidth;

    public static int dpToPx(final Context context, float dp) {
        // Adds 0.5 before truncating so the result rounds: 15 dp at density 2.625 is 39.375,
        // giving 39 px.
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    private void applyMargins(View v, int l, int t, int r, int b) {
        RecyclerView.MarginLayoutParams lp = (RecyclerView.MarginLayoutParams) v.getLayoutParams();
        if (lp.leftMargin != l || lp.topMargin != t || lp.rightMargin != r || lp.bottomMargin != b) {
            lp.setMargins(l, t, r, b);
        }
        // The width is written on every call; it stays 0 until measureItemWidth has run.
        lp.width = itemWidth;
        v.setLayoutParams(lp);
    }

    public void applyPositionSpacing(View view, int position, int count) {
        int pad = dpToPx(view.getContext(), padding);
        view.setPadding(pad, 0, pad, 0);

        int lMargin = 0, rMargin = 0;
        // The outer margin is padding plus margin, matching the offset CarouselHelper scrolls to.
        if (position == 0)
            lMargin = pad + dpToPx(view.getContext(), margin);
        if (position == count - 1)
            rMargin = pad + dpToPx(view.getContext(), margin);

        applyMargins(view, lMargin, 0, rMargin, 0);
    }

    public void measureItemWidth(ViewGroup parent, View view){
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        ((RecyclerView.LayoutParams) layoutParams).width = itemWidth = parent.getWidth() - dpToPx(view.getContext(), (padding + margin) * 2);
        view.setLayoutParams(layoutParams);
    }
}
