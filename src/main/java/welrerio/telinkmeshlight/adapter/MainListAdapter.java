/*
 * Backs the main screen's RecyclerView with five view types: section headers, two device types,
 * groups and scenes. The constructor maps each type number to a layout, and convert dispatches on
 * the holder's view type to one binder per kind. Each binder wires clicks and long clicks to the
 * OnItemActionListener and picks between the "add" placeholder and the normal content. Headers
 * expand and collapse by splicing their sub items into the data list directly after them. Scene
 * pictures come from an LruCache keyed by file md5, or are decoded off the main thread from the
 * app's external pictures folder, with a download broadcast when they are missing.
 */
package welrerio.telinkmeshlight.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Environment;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.welrerio.telinkmeshlight.R;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import java.io.File;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

import welrerio.telinkmeshlight.ActivityMain;
import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.COMM.status.SectionItem;
import welrerio.telinkmeshlight.Common.LedMeshUtils;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.data.model.MeshGroup;
import welrerio.telinkmeshlight.data.model.SceneItem;

public class MainListAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {


    /**
     * May be null; every callback checks it before calling.
     */
    private final OnItemActionListener listener;
    private final ActivityMain activity;
    private LruCache<String, Bitmap> bitmapCache;
    /**
     * One eighth of the maximum heap, in bytes. For example, a 256 MB heap gives a limit of 32 MB
     * of bitmaps.
     */
    private int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);

    public interface OnItemActionListener {
        void onGroupClick(MeshGroup item);

        void onGroupPowerClick(MeshGroup item, boolean isOn);

        void onGroupLongClick(MeshGroup item, View anchor);

        void onDeviceClick(BaseDevice item);

        void onDevicePowerClick(BaseDevice item, boolean isOn);

        void onDeviceLongClick(BaseDevice item);

        void onSceneClick(SceneItem item);

        void onSceneLongClick(SceneItem item);

        void onHeaderClick(SectionItem item);
    }

    public MainListAdapter(List<MultiItemEntity> data, OnItemActionListener listener, ActivityMain activity) {
        super(data);
        // The type numbers must match the item types the entities report. Types 1 and 2 share the
        // device layout and the same binder.
        addItemType(0, R.layout.list_item_section_header);
        addItemType(1, R.layout.list_item_main_device);
        addItemType(2, R.layout.list_item_main_device);
        addItemType(3, R.layout.list_item_main_group);
        addItemType(4, R.layout.list_item_grid_scene);
        this.listener = listener;
        this.activity = activity;
        // sizeOf counts each bitmap's byte size, so cacheSize limits bytes rather than the number
        // of bitmaps.
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    private void bindDevice(BaseViewHolder helper, BaseDevice item) {
        View root = helper.getView(R.id.rl_root);
        View ll_root = helper.getView(R.id.ll_root);
        View rl_add = helper.getView(R.id.rl_add);
        View ll_normal = helper.getView(R.id.ll_normal);

        // Tapping the whole row sends a power click, passing the device's current isReady value as
        // isOn.
        root.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDevicePowerClick(item, item.isReady());
            }
        });
        root.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onDeviceLongClick(item);
            }
            return true;
        });

        ll_normal.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDeviceClick(item);
            }
        });
        ll_normal.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onDeviceLongClick(item);
            }
            return true;
        });

        rl_add.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDeviceClick(item);
            }
        });

        // A product id of -1 marks the "add device" placeholder, which shows only the add view.
        if (item.getProductId() == -1) {
            rl_add.setVisibility(View.VISIBLE);
            ll_normal.setVisibility(View.GONE);
        } else {
            rl_add.setVisibility(View.GONE);
            ll_normal.setVisibility(View.VISIBLE);

            // If the display name is empty, a default name is filled in first, and then the name
            // is read again for display.
            if (TextUtils.isEmpty(item.getOrFillDisplayName())) {
                item.fillDefaultName();
            }
            helper.setText(R.id.tv_item_name, item.getOrFillDisplayName());

            // The device whose mesh address equals the connection manager's local address is
            // highlighted in the accent colour; all others are white.
            helper.setTextColor(R.id.tv_item_name, ConnectionManager.getInstance().getLocalAddress() == item.getInfo().meshAddress ? LedMeshUtils.accentColor : Color.WHITE);

            TextView tv = (TextView) helper.getView(R.id.tv_item_brightness);
            ImageView iv = (ImageView) helper.getView(R.id.iv_item_icon);
            if (item.isConnected()) {
                // The state text appears only for connected devices that support writing.
                // INVISIBLE keeps the text's space in the layout.
                if (item.isWritingSupported()) {
                    tv.setVisibility(View.VISIBLE);

                    tv.setText(item.getActiveState().getTitle(getContext()));
                }
                else {
                    tv.setVisibility(View.INVISIBLE);
                }
                // Switchable and type G controls use the touch panel icon, tinted white when
                // connected and gray when offline.
                if (item.getControl().isSwitchable() || item.getControl().isTypeG()) { //触控面板
                    iv.setImageResource(R.drawable.icon_touch_panel);
                    iv.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                }
                else {
                    if (item.isReady()) {
                        iv.setImageResource(R.drawable.icon_power_on_black);
                        // The brightness value, cast to int, is used directly as the icon's tint
                        // colour.
                        iv.setColorFilter((int) item.getBrightness(), PorterDuff.Mode.SRC_ATOP);
                    } else {
                        iv.setImageResource(R.drawable.icon_power_off_black);
                        iv.setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
                    }
                }
            } else {
                // Offline devices always show the offline text in the same text view.
                tv.setVisibility(View.VISIBLE);
                if (item.getControl().isSwitchable() || item.getControl().isTypeG()) { //触控面板
                    iv.setImageResource(R.drawable.icon_touch_panel);
                    iv.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
                else {
                    iv.setImageResource(R.mipmap.img_btn_poweroffline);
                    iv.setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
                }
                tv.setText(AppUtils.getString2(R.string.str_offline));
            }
        }
    }

    private void bindGroup(BaseViewHolder helper, MeshGroup item) {
        boolean isReady = item.isReady();
        // isOn is the opposite of the current ready state, so a row tap asks the listener to
        // switch the group the other way.
        final boolean isOn = !isReady;

        View root = helper.getView(R.id.rl_root);
        View ll_root = helper.getView(R.id.ll_root);
        View ll_normal = helper.getView(R.id.ll_normal);
        View rl_add = helper.getView(R.id.rl_add);
        root.setOnClickListener(v -> {
            if (listener != null) {
                listener.onGroupPowerClick(item, isOn);
            }
        });
        root.setOnLongClickListener(v -> {
            if (listener != null) {
                // Both long-click paths pass ll_root as the anchor view for the listener.
                listener.onGroupLongClick(item, ll_root);
            }
            return true;
        });

        ll_normal.setOnClickListener(v -> {
            if (listener != null) {
                listener.onGroupClick(item);
            }
        });
        ll_normal.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onGroupLongClick(item, ll_root);
            }
            return true;
        });

        rl_add.setOnClickListener(v -> {
            if (listener != null) {
                listener.onGroupClick(item);
            }
        });

        // The id "AddGroupId" marks the "add group" placeholder. getGroupId must not be null here.
        if (item.getGroupId().equals("AddGroupId")) { //添加按钮
            rl_add.setVisibility(View.VISIBLE);
            ll_normal.setVisibility(View.GONE);
        }else {
            rl_add.setVisibility(View.GONE);
            ll_normal.setVisibility(View.VISIBLE);

            helper.setText(R.id.tv_item_name, item.getGroupName());
            // The count shows how many devices the group holds.
            helper.setText(R.id.tv_group_count, item.getDevices().size()+"");

            ImageView iv = (ImageView) helper.getView(R.id.iv_item_icon);
            iv.setImageResource(R.drawable.icon_group);
            // The icon is left untinted when the group is ready and grayed otherwise.
            iv.setColorFilter(isReady ? Color.TRANSPARENT : Color.GRAY, PorterDuff.Mode.SRC_ATOP);
        }
    }

    private void bindHeader(BaseViewHolder helper, SectionItem item) {
        TextView tv = (TextView) helper.getView(R.id.tv_main_header);
        ImageView iv = (ImageView) helper.getView(R.id.header_indicator);
        // A collapsed header appends its item count: header "Scenes" with itemCount 4 shows
        // "Scenes(4)". An expanded header shows the plain header and hides the indicator.
        tv.setText(item.isExpanded() ? item.header : item.header + "(" + item.itemCount + ")");
        tv.setTextColor(AppUtils.getColor2(item.isExpanded() ? R.color.TitleTextColor : R.color.ContentTextColor2));
        iv.setVisibility(item.isExpanded() ? View.INVISIBLE : View.VISIBLE);

        helper.itemView.setOnClickListener(v -> {
            // The position is read at click time, not bind time, because expanding or collapsing
            // the sections above shifts it.
            int pos = helper.getAdapterPosition();
            if (listener != null) {
                // The listener is told first; the header then toggles itself whether or not a
                // listener is set.
                listener.onHeaderClick(item);
            }
            // collapse when expanded, expand otherwise
            if (item.isExpanded()) {
                collapse(pos);
            } else {
                expand(pos);
            }
        });
    }

    private void bindScene(BaseViewHolder helper, SceneItem item) {
        TextView tv = (TextView) helper.getView(R.id.tv_item_name);
        TextView abb = (TextView) helper.getView(R.id.tv_default);
        CircleImageView civ = (CircleImageView) helper.getView(R.id.iv_custom);
        // The scene is stored on the image view so an image that loads later can check the view
        // still shows this scene.
        civ.setTag(R.id.iv_custom, item);
        View root = helper.getView(R.id.rl_root);
        View ll_root = helper.getView(R.id.ll_root);
        View rl_add = helper.getView(R.id.rl_add);
        View ll_normal = helper.getView(R.id.ll_normal);
        GifImageView waveShow = (GifImageView) helper.getView(R.id.wave_show);

        root.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSceneClick(item);
            }
        });
        root.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onSceneLongClick(item);
            }
            return true;
        });

        ll_normal.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSceneClick(item);
            }
        });

        rl_add.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSceneClick(item);
            }
        });

        ll_normal.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onSceneLongClick(item);
            }
            return true;
        });
        waveShow.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSceneClick(item);
            }
        });

        // The uniID "AddScene" marks the "add scene" placeholder, which hides the wave animation.
        if (item.uniID.equals("AddScene")) {
            rl_add.setVisibility(View.VISIBLE);
            ll_normal.setVisibility(View.GONE);
            waveShow.setVisibility(View.GONE);
        }else {
            // The wave shows on the scene whose label matches the voice recorder while its state
            // is 1. Only when that is not the case is the bound sound recorder's model label
            // checked.
            if(activity.voiceRecorder != null && activity.voiceRecorder.getState() == 1) {
                if (item.uniID.equalsIgnoreCase(activity.voiceRecorder.getScene().getLabel()))
                    waveShow.setVisibility(View.VISIBLE);
                else
                    waveShow.setVisibility(View.GONE);
            }else if(activity.soundRecorder != null && activity.soundRecorder.isBound()){
                if(item.uniID.equalsIgnoreCase(activity.soundRecorder.getModel().getLabel()))
                    waveShow.setVisibility(View.VISIBLE);
                else
                    waveShow.setVisibility(View.GONE);
            } else waveShow.setVisibility(View.GONE);

            rl_add.setVisibility(View.GONE);
            ll_normal.setVisibility(View.VISIBLE);

            tv.setText(item.sceneName);

            // With no file md5, the scene shows its text abbreviation instead of a picture.
            if (TextUtils.isEmpty(item.fileMd5)) {
                abb.setVisibility(View.VISIBLE);
                civ.setVisibility(View.GONE);
                abb.setText(item.getAbbreviation());
            }else {
                abb.setVisibility(View.GONE);
                civ.setVisibility(View.VISIBLE);

                // A cache hit is shown at once, without touching the file.
                Bitmap bt = bitmapCache.get(item.fileMd5);
                if (bt != null) {
                    civ.setImageBitmap(bt);
                }else {
                    File pictures = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    // The file name is the md5 plus the format as an extension, inside the app's
                    // external pictures folder.
                    File file = new File(pictures, item.fileMd5 + "." + item.fileFormat);
                    if (pictures != null && file.exists()) {
                        // decode the picture off the main thread, show it on the main thread
                        Flowable.create(emitter -> {
                            Bitmap result = PrefsManager.getInstance().loadBitmap(item.fileMd5, item.fileFormat, pictures);
                            if (result == null) {
                                emitter.onError(new Exception("Can't find pic!"));
                            }else {
                                bitmapCache.put(item.fileMd5, result);
                                emitter.onNext(result);
                            }
                        }, BackpressureStrategy.BUFFER).
                        subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(o -> {
                            // Drops the result if the recycled view has since been bound to a
                            // different scene.
                            if (civ.getTag(R.id.iv_custom) == item) {
                                civ.setImageBitmap((Bitmap) o);
                            }
                        }, throwable -> {
                            if (civ.getTag(R.id.iv_custom) == item) {
                                abb.setVisibility(View.VISIBLE);
                                civ.setVisibility(View.GONE);
                                abb.setText(item.getAbbreviation());
                            }

                            // Asks whatever receives "ACTION_DOWNLOAD_PIC" to fetch the picture,
                            // passing the scene as an extra.
                            Intent intent = new Intent("ACTION_DOWNLOAD_PIC");
                            intent.putExtra("SceneItem", item);
                            WelrerioLightApplication.getInstance().sendBroadcast(intent);
                        });
                    } else {
                        abb.setVisibility(View.VISIBLE);
                        civ.setVisibility(View.GONE);
                        abb.setText(item.getAbbreviation());

                        Intent intent = new Intent("ACTION_DOWNLOAD_PIC");
                        intent.putExtra("SceneItem", item);
                        WelrerioLightApplication.getInstance().sendBroadcast(intent);
                    }
                }
            }
        }
    }

    /**
     * Inserts the header's sub items after it; a header already expanded is left as it is.
     */
    public void expand(int pos) {
        SectionItem section = (SectionItem) getData().get(pos);
        if (section.isExpanded()) return;
        section.setExpanded(true);
        // The sub items go right after the header. Example: header at data position 2 with 3 sub
        // items and 1 header layout: position 3 is marked changed and adapter positions 4 to 6 are
        // inserted.
        getData().addAll(pos + 1, section.getSubItems());
        // Adapter positions include the quick adapter's header views, so data positions are
        // shifted by getHeaderLayoutCount.
        notifyItemChanged(pos + getHeaderLayoutCount());
        notifyItemRangeInserted(pos + 1 + getHeaderLayoutCount(), section.getSubItems().size());
    }

    /**
     * Removes the header's sub items that follow it; a collapsed header is left as it is.
     */
    public void collapse(int pos) {
        SectionItem section = (SectionItem) getData().get(pos);
        if (!section.isExpanded()) return;
        section.setExpanded(false);
        // Assumes the sub items directly follow the header and that getSubItems has the same size
        // it had when expanded. Otherwise the wrong rows are removed.
        getData().subList(pos + 1, pos + 1 + section.getSubItems().size()).clear();
        notifyItemChanged(pos + getHeaderLayoutCount());
        notifyItemRangeRemoved(pos + 1 + getHeaderLayoutCount(), section.getSubItems().size());
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity multiItem) {
        // The type comes from the item bound to this holder; a type outside 0 to 4 binds nothing.
        int type = helper.getItemViewType();
        switch (type) {
            case 0: {
                bindHeader(helper, (SectionItem) multiItem);
                break;
            }
            case 1:
            case 2: {
                bindDevice(helper, (BaseDevice) multiItem);
                break;
            }
            case 3: {
                bindGroup(helper, (MeshGroup) multiItem);
                break;
            }
            case 4: {
                bindScene(helper, (SceneItem) multiItem);
                break;
            }
        }
    }
}
