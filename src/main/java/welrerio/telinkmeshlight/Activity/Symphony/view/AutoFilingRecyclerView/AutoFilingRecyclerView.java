/*
 * RecyclerView that can scroll itself continuously and ignores user touches while it does.
 * startAutoFiling starts a self-reposting scroll step at once if the list is idle. If a scroll is
 * already in progress, it waits for a listener to see the state turn idle or dragging.
 * stopAutoFiling cancels both paths. While the autoFiling flag is set, dispatchPageSelected
 * reports nothing to page listeners.
 */
package welrerio.telinkmeshlight.Activity.Symphony.view.AutoFilingRecyclerView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.util.List;

public class AutoFilingRecyclerView extends RecyclerView {

    private boolean autoFiling = false;
    private List<OnPageChangeListener> listeners;
    private OnPageChangeListener pageChangeListener;
    /**
     * Listener waiting to start auto scrolling once the current scroll settles; null when no start
     * is pending.
     */
    private OnScrollListener pendingStartListener;
    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Each step moves 8 px on both axes and reposts itself, so the loop keeps running
            // until stopAutoFiling removes the callback.
            scrollBy(8, 8);
            post(this);
        }
    };

    public AutoFilingRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initFlingVelocity();
    }

    public AutoFilingRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFlingVelocity();
    }

    /**
     * 通过反射修改最大惯性滑动速度
     */
    private void initFlingVelocity() {
        try {
            // Raises RecyclerView's private fling speed cap to 10000 through reflection; if the
            // field cannot be found or set, the error is only printed and the default cap stays.
            Field field = RecyclerView.class.getDeclaredField("mMaxFlingVelocity");
            field.setAccessible(true);
            field.set(this, 10000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启自动滚动
     */
    public void startAutoFiling() {
        if (getScrollState() == SCROLL_STATE_IDLE) {
            autoFiling = true;
            post(autoScrollRunnable);
        } else {  // 当前仍在滚动，等滚动状态变化后再开启自动滚动
            // Drops a listener left by an earlier call so repeated calls don't register several
            // starters.
            removeOnScrollListener(pendingStartListener);
            pendingStartListener = new OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    // Starts on idle or on a new drag; the listener then removes itself so it
                    // fires only once.
                    if (newState == SCROLL_STATE_IDLE || newState == SCROLL_STATE_DRAGGING) {
                        autoFiling = true;
                        post(autoScrollRunnable);
                        removeOnScrollListener(this);
                        pendingStartListener = null;
                    }
                }
            };
            addOnScrollListener(pendingStartListener);
        }
    }

    public void dispatchPageSelected(int position){
        // Page changes produced by the automatic scroll are not reported to either the single
        // listener or the list.
        if (pageChangeListener != null && !autoFiling)
            pageChangeListener.onPageSelected(position);

        if (listeners != null && !autoFiling){
            int length = listeners.size();
            for (int i=0; i<length; i++){
                OnPageChangeListener l = listeners.get(i);
                if (l != null)
                    l.onPageSelected(position);
            }
        }
    }

    /**
     * 是否在自动滚动
     * @return true:自动滚动中  false:没有自动滚动
     */
    public boolean isAutoFiling() {
        return autoFiling;
    }

    /**
     * 停止自动滚动
     */
    public void stopAutoFiling() {
        // Clears both the running loop and a still-pending start, so stopping works whichever path
        // startAutoFiling took.
        removeCallbacks(autoScrollRunnable);
        removeOnScrollListener(pendingStartListener);
        pendingStartListener = null;
        autoFiling = false;
    }

    /**
     * 正在自动滚动中时屏蔽触屏事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (autoFiling) {
            return false;
        }
        return super.onTouchEvent(e);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener){
        this.pageChangeListener = listener;
    }

    public interface OnPageChangeListener{
        void onPageSelected(int position);
    }
}
