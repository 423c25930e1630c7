/*
 * Describes one carousel card: its image resource ids, whether it may be tinted and its arrow
 * style, plus the image views the adapter last bound it to, which its color filter setters use.
 */
package welrerio.telinkmeshlight.Activity.Symphony.view.AutoFilingRecyclerView;

import android.widget.ImageView;

public class BannerItem {
    public int primaryResId;
    /**
     * 0 means the card has no second image layer.
     */
    public int secondaryResId;
    public int index;
    public boolean tintEnabled = false;
    public ImageView primaryImage;
    public ImageView secondaryImage;
    public boolean showArrow = false;
    /**
     * Styles 2, 3 and 4 select alternate arrows; any other value uses the first.
     */
    public int arrowStyle = 1;

    /**
     * @param index              {@link #index}  索引
     * @param resId              {@link #primaryResId}  资源id
     * @param supportColorFilter {@link #tintEnabled}  是否可以着色
     */
    public BannerItem(int index, int resId, boolean supportColorFilter) {
        this.primaryResId = resId;
        this.index = index;
        this.secondaryResId = 0;
        this.tintEnabled = supportColorFilter;
    }

    public BannerItem(int index, int bottom, int top, boolean supportColorFilter, boolean showArrow, int arrowStyle) {
        this.primaryResId = bottom;
        this.index = index;
        this.secondaryResId = top;
        this.tintEnabled = supportColorFilter;
        this.showArrow = showArrow;
        this.arrowStyle = arrowStyle;
    }

    /**
     * Does nothing until the item has been bound; the secondary setter below skips the tintEnabled
     * check.
     */
    public void setPrimaryColorFilter(int c) {
        if (tintEnabled && primaryImage != null)
            primaryImage.setColorFilter(c);
    }

    public void setSecondaryColorFilter(int c) {
        if (secondaryImage != null)
            secondaryImage.setColorFilter(c);
    }
}
