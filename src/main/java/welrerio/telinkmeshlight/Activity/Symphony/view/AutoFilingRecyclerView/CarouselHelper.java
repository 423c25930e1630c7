/*
 * Turns an AutoFilingRecyclerView into a centered, snapping carousel. attach installs a scroll
 * listener and a gated LinearSnapHelper. It then waits for the first layout to read the view's
 * width and jump to the initial position. Horizontal scroll deltas build up in scrollOffset and
 * drive a vertical scaling of the center card and its neighbors. When scrolling settles aligned,
 * the position is recorded and a page selection is dispatched.
 */
package welrerio.telinkmeshlight.Activity.Symphony.view.AutoFilingRecyclerView;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class CarouselHelper {
    private AutoFilingRecyclerView recyclerView;
    private int recyclerWidth;  // 容器宽度 = 比itemView大，需要包括item两边的间隔
    private int contentWidth;  // 内容宽度 = 只包括itemView的宽度
    private int itemWidth;  // itemView的实际宽度
    private int scrollOffset; // 每个itemView的偏移量 = 和当前中心位置之间的偏移量，可以用来实现渐变效果
    /**
     * Read only during the first global layout, so setInitialPosition must be called before that
     * layout runs.
     */
    private int initialPosition;  // 初始位置，默认所有Item都是从第0个开始的，如果进行调整，可以在这里设置
    private int currentPosition;  // 当前位置
    private int savedPosition;  // 保存进入自动滚动前的位置，等退出自动滚动后，再滚动到该位置

    /**
     * Scale of a card a full item away from center; the settled center card stays at 1.
     */
    private float minScale = 0.7f;

    private int paddingDp = ItemSpacingHelper.padding;
    private int marginDp = ItemSpacingHelper.margin;
    private Context context;
    private GatedSnapHelper snapHelper = new GatedSnapHelper();

    private void initWidthOnLayout() {
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // One-shot: the listener removes itself, so later layout passes don't recompute
                // widths or jump again.
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                recyclerWidth = recyclerView.getWidth();
                // Example: a 1080 px wide view at density 3 loses 2 × (15 + 15) dp = 180 px,
                // leaving 900 px per card.
                contentWidth = recyclerWidth - ItemSpacingHelper.dpToPx(context, (paddingDp + marginDp) * 2);
                itemWidth = contentWidth;
                jumpToPosition(initialPosition);
            }
        });
    }

    private void applyScaleEffect() {
        if (itemWidth == 0) {  // 可能还没获取到宽度
            return;
        }
        int position = getCurrentPosition();
        // Offset relative to the card now nearest the center: with itemWidth 900, a 600 px drag
        // from position 5 makes position 6 nearest, giving 600 - 900 = -300.
        int offset = scrollOffset - (position - currentPosition) * itemWidth;
        // Continuing the example, ratio is 300 / 900 ≈ 0.33, so the center card scales to 0.9 and
        // each neighbor to 0.8; the floor keeps a settled center near 1 and its neighbors near
        // 0.7.
        float ratio = Math.max(Math.abs(offset) * 1f / itemWidth, 0.0001f);  // 当前的中心位置并非绝对的中心

        View left = null;  // 获取左边的View
        if (position > 0) {
            left = recyclerView.getLayoutManager().findViewByPosition(position - 1);
        }
        View center = recyclerView.getLayoutManager().findViewByPosition(position);  // 获取当前的中心View
        View right = null;  // 获取右边的View
        if (position < recyclerView.getAdapter().getItemCount() - 1) {
            right = recyclerView.getLayoutManager().findViewByPosition(position + 1);
        }

        if (left != null) {
            left.setScaleY((1 - minScale) * ratio + minScale);
        }
        if (center != null) {
            center.setScaleY(ratio * (minScale - 1) + 1);
        }
        if (right != null) {
            right.setScaleY((1 - minScale) * ratio + minScale);
        }
    }

    /**
     * 滚动监听器，主要做以下两件事：
     * 1. 禁止第一个item和最后一个item的吸附效果
     * 2. 记录偏移量，实现渐变效果
     */
    public void attach(AutoFilingRecyclerView view) {
        if (view == null) {  // 做个容错
            return;
        }
        recyclerView = view;
        context = recyclerView.getContext();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Snapping is switched off when the list settles on position 0 or on the
                    // second-to-last position, so those cards stay where the fling left them.
                    snapHelper.suppressSnap = getCurrentPosition() == 0 || getCurrentPosition() == recyclerView.getAdapter().getItemCount() - 2;
                    RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                    int[] distance = snapHelper.calculateDistanceToFinalSnap(manager, snapHelper.findSnapView(manager));
                    // A zero distance means no further snap scroll will follow, either because the
                    // list is aligned or because snapping is suppressed. Otherwise the snap helper
                    // moves the list and a later idle event lands here again.
                    if (distance[0] == 0 && distance[1] == 0) {
                        scrollOffset = 0;
                        CarouselHelper.this.currentPosition = getCurrentPosition();
                        view.dispatchPageSelected(CarouselHelper.this.currentPosition);
                    }
                } else {
                    // Any active scroll re-enables snapping.
                    snapHelper.suppressSnap = false;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dx != 0) {  // 只处理水平方向的滚动
                    scrollOffset += dx;
                    applyScaleEffect();
                }
            }
        });
        initWidthOnLayout();
        snapHelper.attachToRecyclerView(view);
    }

    /**
     * 恢复自动滚动
     */
    public void resumeAutoFiling() {
        if (!recyclerView.isAutoFiling()) {
            // Saved only when auto scrolling is not already running, so a repeated resume keeps
            // the first saved position.
            savedPosition = getCurrentPosition();
            recyclerView.startAutoFiling();
        }
    }

    /**
     * @return 当前的中心位置
     */
    public int getCurrentPosition() {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Position of the child the snap helper would align to, the one nearest the center; needs
        // at least one laid-out child.
        return manager.getPosition(snapHelper.findSnapView(manager));
    }

    /**
     * 跳转到指定的位置
     *
     * @param position 目标位置
     */
    public void jumpToPosition(int position) {
        if (recyclerView == null)
            return;
        LinearLayoutManager manager = ((LinearLayoutManager) recyclerView.getLayoutManager());
        // The offset equals the first card's outer margin from ItemSpacingHelper, so the target
        // card lines up centered.
        manager.scrollToPositionWithOffset(position, ItemSpacingHelper.dpToPx(context, paddingDp + marginDp));
        // Resets the tracking state so scaling is measured from the new position.
        scrollOffset = 0;
        currentPosition = position;
        recyclerView.dispatchPageSelected(position);
        // Posted so the scale is applied after layout has placed the views for the jump.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                applyScaleEffect();
            }
        });
    }

    public void scrollToPosition(int pos) {
        scrollToPosition(pos, false);
    }

    public void scrollToPosition(int pos, boolean smooth) {
        if (recyclerView == null)
            return;
        if (smooth){
            // The scroll listener updates the position state once this smooth scroll settles.
            recyclerView.smoothScrollToPosition(pos);
        }else {
            jumpToPosition(pos);
        }
    }

    public void setInitialPosition(int initialPosition) {
        this.initialPosition = initialPosition;
    }

    /**
     * 停止自动滚动，并把当前切换到之前的位置
     */
    public void stopAutoFiling() {
        if (recyclerView.isAutoFiling()) {
            recyclerView.stopAutoFiling();
            // Jumps without animation back to the position saved by resumeAutoFiling.
            scrollToPosition(savedPosition);
        }
    }

    private static class GatedSnapHelper extends LinearSnapHelper {
        public boolean suppressSnap = false;
        public int[] snapDistance = new int[]{0, 0};

        @Override
        public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
            // Returning {0, 0} tells LinearSnapHelper there is nothing to scroll, which blocks the
            // snap and also lets the idle handler treat the list as settled.
            if (suppressSnap) {
                snapDistance[0] = 0;
                snapDistance[1] = 0;
            } else {
                snapDistance = super.calculateDistanceToFinalSnap(layoutManager, targetView);
            }
            return snapDistance;
        }
    }
}
