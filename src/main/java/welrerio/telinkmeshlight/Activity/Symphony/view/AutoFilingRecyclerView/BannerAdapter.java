/*
 * Adapts a list of BannerItem values to a looping carousel of image cards. It reports an almost
 * endless item count and maps each position back onto the list with a modulo. Each bind loads up
 * to two image layers, taking drawables from a shared cache or loading them asynchronously, then
 * applies the stored tints and an arrow style. Bound items keep references to their image views,
 * so setPrimaryTint and setSecondaryTint can recolor the selected item right away without a
 * rebind.
 */
package welrerio.telinkmeshlight.Activity.Symphony.view.AutoFilingRecyclerView;

import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welrerio.telinkmeshlight.R;

import io.reactivex.Observable;

import java.util.List;

import welrerio.telinkmeshlight.net.util.RxSchedulers;

/**
 * 滚动广告条适配器
 */
public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerViewHolder> {
    private List<BannerItem> items;
    private ItemSpacingHelper spacingHelper = new ItemSpacingHelper();
    /**
     * Keyed by drawable resource id and shared by both image layers.
     */
    private LruCache<Integer, BitmapDrawable> bitmapCache;  // 内存缓存
    /**
     * LruCache's default size per entry is one, so this value acts as a cap on the number of
     * cached drawables.
     */
    private int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
    /**
     * Zero means no tint; both tints also apply to every item bound afterwards.
     */
    private int primaryTint = 0;
    private int secondaryTint = 0;
    private BannerItem selectedItem = null;

    public BannerAdapter(List<BannerItem> items) {
        this.items = items;
        this.bitmapCache = new LruCache<>(cacheSize);
    }

    @NonNull
    @Override
    public BannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_item, parent, false);
        // Records the card width that applyPositionSpacing later writes into each item's layout
        // params.
        spacingHelper.measureItemWidth(parent, v);
        return new BannerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull BannerViewHolder holder, int position) {
        spacingHelper.applyPositionSpacing(holder.itemView, position, getItemCount());
        // Requires a non-empty list; with 3 items, position 7 shows item 7 % 3 = 1.
        BannerItem item = items.get(position % items.size());

        // 缓存中没有时异步加载图片并写入缓存
        holder.bannerImage.setTag(item.primaryResId);
        BitmapDrawable drawable = bitmapCache.get(item.primaryResId);
        if (drawable == null) {  // 缓存中没有图片
            // Loads the drawable, stores it in the cache and emits it;
            // RxSchedulers.applySchedulers decides which threads run this and the subscriber.
            Observable observable = Observable.create(emitter -> {
                BitmapDrawable bmDrawable = (BitmapDrawable) holder.itemView.getContext().getResources().getDrawable(item.primaryResId);
                bitmapCache.put(item.primaryResId, bmDrawable);
                emitter.onNext(bmDrawable);
            });
            RxSchedulers.applySchedulers(observable).subscribe(result -> {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) result;
                if (!Integer.valueOf(item.primaryResId).equals(holder.bannerImage.getTag())) return;
                holder.bannerImage.setImageDrawable(bitmapDrawable);  // 需要点亮的图
            });
        } else {
            holder.bannerImage.setImageDrawable(drawable);  // 需要点亮的图
        }
        if (primaryTint != 0 && item.tintEnabled) {
            holder.bannerImage.setColorFilter(primaryTint);
        }else {
            // Passing 0 replaces any tint a recycled holder kept from its previous item.
            holder.bannerImage.setColorFilter(0);
        }


        // A secondary id of 0 means the card has a single layer; INVISIBLE hides the top image but
        // keeps its space.
        if (item.secondaryResId != 0) {
            holder.bannerImage2.setVisibility(View.VISIBLE);
            // 缓存中没有时异步加载图片并写入缓存
            holder.bannerImage2.setTag(item.secondaryResId);
            BitmapDrawable cachedDrawable = bitmapCache.get(item.secondaryResId);
            if (cachedDrawable == null) {  // 缓存中没有图片
                Observable observable = Observable.create(emitter -> {
                    BitmapDrawable bmDrawable = (BitmapDrawable) holder.itemView.getContext().getResources().getDrawable(item.secondaryResId);
                    bitmapCache.put(item.secondaryResId, bmDrawable);
                    emitter.onNext(bmDrawable);
                });
                RxSchedulers.applySchedulers(observable).subscribe(result -> {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) result;
                    if (!Integer.valueOf(item.secondaryResId).equals(holder.bannerImage2.getTag())) return;
                    holder.bannerImage2.setImageDrawable(bitmapDrawable);
                });
            } else {
                holder.bannerImage2.setImageDrawable(cachedDrawable);
            }
            if (secondaryTint != 0 ) {
                holder.bannerImage2.setColorFilter(secondaryTint);
            } else {
                holder.bannerImage2.setColorFilter(0);
            }
        }else {
            holder.bannerImage2.setVisibility(View.INVISIBLE);
        }

        // These references follow whichever holder bound the item last, and they are the views the
        // tint setters recolor.
        item.primaryImage = holder.bannerImage;
        item.secondaryImage = holder.bannerImage2;


        if (item.showArrow){
            // Styles 2 and 3 show the second and third arrows and style 4 the fourth; any other
            // value shows the first, and showArrow false hides them all.
            if (item.arrowStyle == 2){
                holder.arrow.setVisibility(View.GONE);
                holder.arrow2.setVisibility(View.VISIBLE);
                holder.arrow3.setVisibility(View.GONE);
            }else if (item.arrowStyle == 3){
                holder.arrow.setVisibility(View.GONE);
                holder.arrow2.setVisibility(View.GONE);
                holder.arrow3.setVisibility(View.VISIBLE);
            } else if(item.arrowStyle == 4) {
                holder.arrow.setVisibility(View.GONE);
                holder.arrow2.setVisibility(View.GONE);
                holder.arrow3.setVisibility(View.GONE);
                holder.arrow4.setVisibility(View.VISIBLE);
                // Returns early so the fourth arrow stays visible; every other path ends by hiding
                // it below.
                return;
            }else {
                holder.arrow.setVisibility(View.VISIBLE);
                holder.arrow2.setVisibility(View.GONE);
                holder.arrow3.setVisibility(View.GONE);
            }
        }else {
            holder.arrow.setVisibility(View.GONE);
            holder.arrow2.setVisibility(View.GONE);
            holder.arrow3.setVisibility(View.GONE);
        }
        holder.arrow4.setVisibility(View.GONE);
    }

    public void setSelectedItem(BannerItem item) {
        this.selectedItem = item;
    }

    @Override
    public int getItemCount() {
        // A near-endless count gives the looping effect: the carousel can scroll a very long way
        // before reaching an end.
        return Integer.MAX_VALUE;  // 设置成最大，实现循环效果
    }

    public class BannerViewHolder extends RecyclerView.ViewHolder {
        private ImageView bannerImage;  // 用于点亮的图
        private ImageView bannerImage2;  // 用于常亮的图
        private ImageView arrow;
        private ImageView arrow2;
        private ImageView arrow3;
        private ImageView arrow4;

        public BannerViewHolder(View itemView) {
            super(itemView);
            bannerImage = itemView.findViewById(R.id.banner_image);
            bannerImage2 = itemView.findViewById(R.id.banner_image2);
            arrow = itemView.findViewById(R.id.iv_arrow);
            arrow2 = itemView.findViewById(R.id.iv_arrow2);
            arrow3 = itemView.findViewById(R.id.iv_arrow3);
            arrow4 = itemView.findViewById(R.id.iv_arrow4);
        }
    }

    public void setPrimaryTint(int primaryTint) {
        this.primaryTint = primaryTint;
        // Also tints the selected item's live view at once, but only if that item allows tinting.
        if (selectedItem != null && selectedItem.tintEnabled)
        selectedItem.primaryImage.setColorFilter(primaryTint);
    }

    public void setSecondaryTint(int secondaryTint) {
        this.secondaryTint = secondaryTint;
        // Unlike the primary tint, this ignores tintEnabled.
        if (selectedItem != null)
        selectedItem.secondaryImage.setColorFilter(secondaryTint);
    }
}
