/*
 * Lists scene icons under section headers using a multi-type RecyclerView adapter: view type 0 is
 * a SceneHeaderItem header and type 1 an IconItem. Each icon row loads its bitmap asynchronously,
 * first from the local picture cache and otherwise by downloading it from the item's URL. A tap on
 * a row reports the item's URL and file name through OnItemClickListener.
 */
package welrerio.telinkmeshlight.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welrerio.telinkmeshlight.R;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import welrerio.telinkmeshlight.Activity.scene.item.IconItem;
import welrerio.telinkmeshlight.Activity.scene.item.SceneHeaderItem;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.net.IconLoader;

public class SceneListAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    /**
     * Optional; taps do nothing while it is null.
     */
    private SceneListAdapter.OnItemClickListener clickListener;

    public void setOnIconSelectedListener(SceneListAdapter.OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(String url, String fileName);
    }

    /**
     * These type numbers must match the values the items report as their type and the cases
     * handled in convert.
     */
    public SceneListAdapter(List<MultiItemEntity> data) {
        super(data);
        this.addItemType(0, R.layout.list_icon_header);
        this.addItemType(1, R.layout.list_icon_item);
    }

    private void bindHeader(BaseViewHolder helper, SceneHeaderItem item) {
        helper.setText(R.id.tv_header, item.title);
    }

    private void bindItem(BaseViewHolder helper, IconItem item) {
        helper.setText(R.id.tv_name, item.name);
        CircleImageView imageView = (CircleImageView) helper.getView(R.id.iv_icon);
        ProgressBar progressBar = (ProgressBar) helper.getView(R.id.pb);

        // The cache lookup runs on the io scheduler and results arrive on the main thread, where
        // the image replaces the progress bar. A null download emits nothing and leaves the row as
        // inflated; an error hides the image and shows the progress bar.
        Observable.create(emitter -> {
            Bitmap bitmap = PrefsManager.getInstance().loadBitmap(item.url, item.fileName, WelrerioLightApplication.getInstance().getPicturesDirectory());
            if (bitmap == null) {
                /*通过url下载文件*/
                IconLoader.downloadBitmap(item.url).subscribe(downloaded -> {
                    if (downloaded != null) {
                        emitter.onNext(downloaded);
                    }
                }, throwable -> {
                    imageView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                });
            } else {
                emitter.onNext(bitmap);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            Bitmap bitmap = (Bitmap) result;
            imageView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            imageView.setImageBitmap(bitmap);
        }, throwable -> {
            imageView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        });

        View root = helper.getView(R.id.root);
        // The listener is read at tap time, so one set after binding still receives taps.
        root.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onItemClick(item.url, item.fileName);
            }
        });
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity listItem) {
        // Holders are kept out of recycling, so the views captured by the asynchronous load in
        // bindItem are not reused for another item before the bitmap arrives.
        helper.setIsRecyclable(false);

        // A view type other than 0 or 1 binds nothing.
        switch (helper.getItemViewType()) {
            case 0:
                bindHeader(helper, (SceneHeaderItem) listItem);
                break;
            case 1:
                bindItem(helper, (IconItem) listItem);
                break;
        }

    }
}
