/*
 * Lets the user pick a scene icon from a catalog fetched through MeshWebService and returns the
 * choice to the caller. setupContent binds the views and calls initRecyclerView, which builds a
 * four-column grid and starts loadIcons. The response is flattened into one list, shared with the
 * adapter, in which each theme header is followed by that theme's icons. Tapping an icon ends the
 * activity with the icon's MD5 and format as result extras. A load error shows a dialog and closes
 * the activity once that dialog is dismissed.
 */
package welrerio.telinkmeshlight.Activity.scene;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;

import welrerio.telinkmeshlight.Activity.scene.item.SceneHeaderItem;
import welrerio.telinkmeshlight.Activity.scene.item.IconItem;
import welrerio.telinkmeshlight.ActivityBase;
import welrerio.telinkmeshlight.WebService.Result.RequestErrorException;
import welrerio.telinkmeshlight.WebService.Result.RequestErrorHandler;
import welrerio.telinkmeshlight.WebService.models.InsideIcon;
import welrerio.telinkmeshlight.adapter.SceneListAdapter;
import welrerio.telinkmeshlight.net.MeshWebService;

public class SceneIconActivity extends ActivityBase {
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    private SceneListAdapter adapter;
    /**
     * This is the flat list the adapter reads. loadIcons rebuilds it in place, so the adapter has
     * to be notified after each rebuild.
     */
    private ArrayList<MultiItemEntity> icons = new ArrayList<>();

    private void initRecyclerView() {
        this.adapter = new SceneListAdapter(this.icons);
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Headers (view type 0) take the whole row, icons one column each
                if (SceneIconActivity.this.adapter.getItemViewType(position) == 0) {
                    return layoutManager.getSpanCount();
                }
                // With a span count of 4 this returns 1, so each icon fills one of the four
                // columns.
                return layoutManager.getSpanCount() / 4;
            }
        });
        this.rv.setAdapter(this.adapter);
        this.rv.setLayoutManager(layoutManager);
        // The listener receives the chosen icon's MD5 and format and closes the screen with them.
        this.adapter.setOnIconSelectedListener((iconMd5, format) -> finishWithResult(iconMd5, format));
        loadIcons();
    }

    private void loadIcons() {
        showLoading(getString(R.string.txt_Loading));
        // The loading indicator shown just before this is dismissed on both the success path and
        // the error path.
        MeshWebService.getSceneIcons().subscribe(list -> {
            // Clearing first keeps a repeated load from duplicating entries. Two themes of 3 icons
            // each produce 8 entries: header, 3 icons, header, 3 icons.
            this.icons.clear();
            for (InsideIcon insideIcon : list) {
                this.icons.add(new SceneHeaderItem(insideIcon.themeName));
                for (InsideIcon.IconItem item : insideIcon.items) {
                    this.icons.add(new IconItem(item.iconName, item.iconMd5, item.iconType));
                }
            }
            dismissLoading();
            refreshIcons();
        }, new RequestErrorHandler() {
            @Override
            public void onError(RequestErrorException ex) {
                SceneIconActivity.this.dismissLoading();
                SceneIconActivity.this.showRequestErrorDialog(ex, dismissed -> SceneIconActivity.this.finish());
            }
        });
    }

    private void refreshIcons() {
        this.adapter.notifyDataSetChanged();
    }

    private void finishWithResult(String iconMd5, String format) {
        Intent intent = new Intent();
        intent.putExtra("iconMd5", iconMd5);
        intent.putExtra("format", format);
        // -1 is Activity.RESULT_OK, and the caller reads the "iconMd5" and "format" extras.
        setResult(-1, intent);
        finish();
    }

    @Override
    public void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_scene_icon);
        ButterKnife.bind(this);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Leaving through the toolbar finishes without setting a result.
        this.toolbar.setNavigationOnClickListener(view -> finish());
        initRecyclerView();
    }
}
