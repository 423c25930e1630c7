/*
 * Renders a preview of the main screen: the background image in iv behind a sample grid of four
 * lamps and one group, so the settings can be judged before saving. BackgroundActivity drives it
 * through setBitmap, showOriginal, applyBlurAsync and getBitmap, all of which need the view to be
 * bound. Blurs run on a one-thread executor that is created with the view and shut down with it.
 * Each result is stored in blurredBitmap, and a message to the main-looper handler puts it on
 * screen. originalBitmap starts as the saved background, or as the bundled default when none is
 * saved.
 */
package welrerio.telinkmeshlight.Activity.Background;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import welrerio.telinkmeshlight.COMM.status.SectionItem;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.Common.handler.AppUtils;

public class PreviewFragment extends Fragment {
    /**
     * With one worker thread, blur jobs run one at a time in submission order, so the last job
     * submitted is the one left in blurredBitmap.
     */
    private ExecutorService executor;
    private Context appContext;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 means a blur has finished. iv is checked because the view may have been
            // unbound by the time the message is handled.
            if (msg.what == 0) {
                if (iv != null) {
                    iv.setImageBitmap(blurredBitmap);
                }
            }
        }
    };

    /**
     * The unblurred picture that every blur starts from.
     */
    private Bitmap originalBitmap;
    private Bitmap blurredBitmap;
    @BindView(R.id.iv)

    ImageView iv;
    private Unbinder unbinder;
    @BindView(R.id.rv)
    RecyclerView rv;

    /**
     * Works on a copy so that src stays unblurred. The output allocation is copied into that copy,
     * and a new RenderScript context is created and destroyed on each call.
     */
    private Bitmap blur(Bitmap src, float radius) {

        Bitmap bitmap = src.copy(src.getConfig(), false);
        RenderScript rs = RenderScript.create(appContext);
        // U8_4 means four 8-bit channels per pixel, the layout of ARGB_8888 bitmaps.
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation allIn = Allocation.createFromBitmap(rs, src);
        Allocation allOut = Allocation.createFromBitmap(rs, bitmap);
        blurScript.setRadius(radius);
        blurScript.setInput(allIn);
        blurScript.forEach(allOut);
        allOut.copyTo(bitmap);
        rs.destroy();

        return bitmap;
    }

    private void createExecutor() {
        // Core and maximum size are both 1, with a bounded queue of 1024. When the queue is full,
        // or after shutdown, execute throws RejectedExecutionException under the default policy.
        // For example, dragging the blur bar across 40 steps queues up to 40 jobs, which run in
        // order.
        executor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new ArrayBlockingQueue<>(1024));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preview, container,
                false);
        // The application context outlives the view, so blurs that are still running do not hold
        // on to the activity.
        appContext = inflater.getContext().getApplicationContext();
        createExecutor();
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // shutdown refuses new jobs but lets queued ones finish. Their results go through the
        // handler, which skips the update once iv has been cleared.
        executor.shutdown();
        unbinder.unbind();
    }

    private List<MultiItemEntity> buildItems() {
        List<MultiItemEntity> items = new ArrayList<>();
        // Builds a devices section with lamps numbered 1 to 4, then a groups section with the
        // all-group entry. Each section holds its rows as sub items until expandAll inserts them
        // into the list.
        SectionItem item = new SectionItem(1,
                AppUtils.getString2(R.string.text_Devices), 4);

        for (int i = 1; i < 5; i++) {
            item.addSubItem(new DeviceItem(AppUtils.getString2(R.string.default_device_name_lamp) + i));
        }
        items.add(item);

        SectionItem group = new SectionItem(2,
                AppUtils.getString2(R.string.text_Groups), 1);
        group.addSubItem(new GroupItem(AppUtils.getString2(R.string.all_group_name)));
        items.add(group);
        return items;
    }

    /**
     * Row type 2 in PreviewAdapter, shown with the group layout.
     */
    private class GroupItem implements MultiItemEntity {

        String name;

        public GroupItem(String name) {
            this.name = name;
        }

        @Override
        public int getItemType() {
            return 2;
        }
    }

    /**
     * Row type 1 in PreviewAdapter, shown with the device layout.
     */
    private class DeviceItem implements MultiItemEntity {
        String name;

        public DeviceItem(String name) {
            this.name = name;
        }

        @Override
        public int getItemType() {
            return 1;
        }
    }

    private class PreviewAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
        public PreviewAdapter(List<MultiItemEntity> data) {
            super(data);
            // These type numbers must match getItemType: 1 for DeviceItem and 2 for GroupItem.
            // Type 0 rows are section headers, which convert casts to SectionItem.
            addItemType(0, R.layout.list_item_preview_header);
            addItemType(1, R.layout.list_item_preview_device);
            addItemType(2, R.layout.list_item_preview_group);
        }

        private void bindDevice(BaseViewHolder helper, DeviceItem item) {
            helper.setText(R.id.tv_item_name, item.name);
            helper.setTextColor(R.id.tv_item_name, Color.WHITE);
            ImageView iv_item_icon = helper.getView(R.id.iv_item_icon);
            iv_item_icon.setImageResource(R.drawable.icon_power_on_black);
            // SRC_ATOP with white paints every visible pixel of the icon white while keeping its
            // shape.
            iv_item_icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }

        private void bindGroup(BaseViewHolder helper, GroupItem group) {
            helper.setText(R.id.tv_item_name, group.name);
            // The count is fixed at 4, the number of sample lamps.
            helper.setText(R.id.tv_group_count, "4");
            ImageView iv_item_icon = helper.getView(R.id.iv_item_icon);
            iv_item_icon.setImageResource(R.drawable.icon_group);
            // Colour 0 is fully transparent, so SRC_ATOP leaves the icon's own colours.
            iv_item_icon.setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
        }

        private void bindHeader(BaseViewHolder helper, SectionItem item) {
            ((TextView) helper.getView(R.id.tv_main_header)).setText(item.header);
        }

        /**
         * Puts every header's sub items under it, from the last header up, so that the positions
         * of the headers not yet expanded stay valid.
         */
        void expandAll() {
            for (int pos = getData().size() - 1; pos >= 0; pos--) {
                if (getData().get(pos) instanceof SectionItem && !((SectionItem) getData().get(pos)).isExpanded()) {
                    SectionItem section = (SectionItem) getData().get(pos);
                    section.setExpanded(true);
                    // Example: [Devices, Groups] first becomes [Devices, Groups, All] at pos 1,
                    // then [Devices, lamp 1..4, Groups, All] at pos 0.
                    getData().addAll(pos + 1, section.getSubItems());
                }
            }
            notifyDataSetChanged();
        }

        @Override
        protected void convert(BaseViewHolder helper, MultiItemEntity item) {
            switch (helper.getItemViewType()) {
                case 0:
                    bindHeader(helper, (SectionItem) item);

                    break;
                case 1:
                    bindDevice(helper, (DeviceItem) item);

                    break;
                case 2:
                    bindGroup(helper, (GroupItem) item);

                    break;

            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PreviewAdapter adapter = new PreviewAdapter(buildItems());
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With 4 spans, a header fills a whole row and every other item takes 4/4 = 1
                // span, so four items share a row.
                if (adapter.getItemViewType(position) == 0) {
                    return layoutManager.getSpanCount();
                } else {
                    return layoutManager.getSpanCount() / 4;
                }
            }
        });
        // Expanding before setAdapter means the first layout already shows every row.
        adapter.expandAll();

        rv.setAdapter(adapter);
        rv.setLayoutManager(layoutManager);


        // The stored MD5 names the file that BackgroundActivity saved in the pictures directory.
        // An empty key skips loading.
        String bg_md5 = PrefsManager.getInstance().getString("BACKGROUND_MD5", "");
        if (!TextUtils.isEmpty(bg_md5)) {
            originalBitmap = PrefsManager.getInstance().loadBitmap(bg_md5, "png",
                    WelrerioLightApplication.getInstance().getPicturesDirectory());
        }

        // Falls back to the bundled picture when nothing is stored or when loading returned null.
        if (originalBitmap == null) {
            originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_a_main);
        }
        iv.setImageBitmap(originalBitmap);

        // The stored value is the image alpha itself, and the default of 255 is fully opaque.
        iv.setImageAlpha(PrefsManager.getInstance().getInt("BACKGROUND_ALPHA", 255));


    }

    public void showOriginal() {
        iv.setImageBitmap(originalBitmap);
    }

    public void setBitmap(Bitmap bitmap) {
        // Later blurs start from the new picture. blurredBitmap keeps the previous result until a
        // new blur finishes.
        this.originalBitmap = bitmap;
        iv.setImageBitmap(originalBitmap);
    }

    public void applyBlurAsync(float radius) {
        executor.execute(() -> {
            // radius is passed through unchanged. blurredBitmap is written on the worker thread
            // and read on the main thread after the message arrives.
            blurredBitmap = blur(originalBitmap, radius);
            handler.sendEmptyMessage(0);
        });
    }

    /**
     * A blur of 0 returns the unblurred picture. Any other value returns the latest finished blur,
     * which is null until one has finished.
     */
    public Bitmap getBitmap(float blur) {
        if (blur == 0) {
            return originalBitmap;
        } else {
            return blurredBitmap;
        }
    }
}
