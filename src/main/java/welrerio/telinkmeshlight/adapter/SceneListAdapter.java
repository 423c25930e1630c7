package welrerio.telinkmeshlight.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;

import b.a.a.c.a.d_2;

import com.chad.library.adapter.base.entity.c_2;
import com.welrerio.telinkmeshlight.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import welrerio.telinkmeshlight.Activity.scene.item.IconItem;
import welrerio.telinkmeshlight.Activity.scene.item.SceneHeaderItem;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.net.IconLoader;

/**
 * Two-type list: view type 0 binds a SceneHeaderItem, type 1 an IconItem, each with the layout
 * registered in the constructor.
 */
public class SceneListAdapter extends b.a.a.c.a.a_2<c_2, d_2> {
    private SceneListAdapter.OnItemClickListener clickListener;

    public void setOnItemClickListener(SceneListAdapter.OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(String url, String fileName);
    }

    public SceneListAdapter(List<c_2> data) {
        super(data);
        this.Z(0, R.layout.list_icon_header);
        this.Z(1, R.layout.list_icon_item);
    }

    private void bindHeader(d_2 helper, SceneHeaderItem item) {
        helper.c(R.id.tv_header, item.title);
    }

    private void bindItem(d_2 helper, IconItem item) {
        helper.c(R.id.tv_name, item.name);
        CircleImageView imageView = (CircleImageView) helper.a(R.id.iv_icon);
        ProgressBar progressBar = (ProgressBar) helper.a(R.id.pb);

        // The icon is read from local storage first and downloaded only when that lookup returns
        // null.
        io.reactivex.j.c(emitter -> {
            Bitmap bitmap = PrefsManager.getInstance().loadBitmap(item.url, item.fileName, WelrerioLightApplication.getInstance().getPicturesDirectory());
            if (bitmap == null) {
                /*通过url下载文件*/
                IconLoader.downloadBitmap(item.url).p(downloaded -> {
                    // A null download result emits nothing, so the row keeps showing the progress
                    // bar.
                    if (downloaded != null) {
                        emitter.b(downloaded);
                    }
                }, throwable -> {
                    // On download failure the icon stays hidden and the progress bar stays shown.
                    imageView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                });
            } else {
                emitter.b(bitmap);
            }
        }).t(io.reactivex.x.a_2.b()).j(io.reactivex.q.b.a_2.a()).p(result -> {
            // Swaps the progress bar for the loaded bitmap.
            Bitmap bitmap = (Bitmap) result;
            imageView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            imageView.setImageBitmap(bitmap);
        }, throwable -> {
            imageView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        });

        View root = helper.a(R.id.root);
        root.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onItemClick(item.url, item.fileName);
            }
        });
    }

    @Override
    protected void k(d_2 helper, c_2 listItem) {
        // Rows are not recycled, so the async load and click listener of one bind never land on a
        // holder rebound to another item.
        helper.setIsRecyclable(false);

        // Any other view type is left unbound.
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
