/*
 * Lets the user reorder the home list's sections by dragging. The saved order is loaded, or a
 * four-section default is built. ItemTouchHelper swaps entries in that list as a row is dragged.
 * The save menu item stores the list and closes the screen. Leaving any other way stores nothing,
 * so drag changes are lost.
 */
package welrerio.telinkmeshlight;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;
import java.util.Collections;

import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.adapter.MainSortAdapter;
import welrerio.telinkmeshlight.model.PreventConfusionModels.MainSortEnum;

/**
 * Orders the sections of the home list by dragging; saving stores the order as "mainSort".
 */
public class MainSortSettingActivity extends ActivityBase {
    /**
     * This is the list the drag callback swaps and the save item stores. Its order is the order
     * the user sees.
     */
    private ArrayList<MainSortEnum> sort;

    @Override
    public void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_scene_icon);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        // The TypeToken lets Gson rebuild a list of MainSortEnum values. A null result is replaced
        // by the default below.
        sort = PrefsManager.getInstance().getObject("mainSort", new TypeToken<ArrayList<MainSortEnum>>() {
        }.getType());
        if (sort == null) {
            // the home list's default order
            sort = new ArrayList<>();
            sort.add(MainSortEnum.Device);
            sort.add(MainSortEnum.Group);
            sort.add(MainSortEnum.Extra);
            sort.add(MainSortEnum.Scene);
        }
        RecyclerView recyclerView = findViewById(R.id.rv);
        // Drag is allowed up and down only. Swipe flags are 0, so rows cannot be swiped away.
        ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder from, @NonNull RecyclerView.ViewHolder to) {
                // When the row passes one neighbour at a time, each step swaps two entries.
                // Dragging Device from 0 past two rows gives swap(0,1), which yields Group,
                // Device, Extra, Scene. Then swap(1,2) yields Group, Extra, Device, Scene.
                Collections.swap(sort, from.getAdapterPosition(), to.getAdapterPosition());
                rv.getAdapter().notifyItemMoved(from.getAdapterPosition(), to.getAdapterPosition());
                // Returning true tells the helper the move was applied, so the drag goes on from
                // the new position.
                return true;
            }

            // Never called, because swiping is disabled above.
            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void clearView(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder viewHolder) {
                // super resets the view changes the helper made. The normal style then undoes the
                // dragging style applied when the drag began.
                super.clearView(rv, viewHolder);
                ((MainSortAdapter.MainSortViewHolder) viewHolder).applyNormalStyle(MainSortSettingActivity.this);
            }
        });
        // The adapter's callback marks the row as dragging and starts the drag right away, without
        // waiting for a long press.
        MainSortAdapter adapter = new MainSortAdapter(sort, holder -> {
            holder.applyDraggingStyle(this);
            touchHelper.startDrag(holder);
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // The helper is attached to the same RecyclerView whose adapter holds sort, so drags act
        // on that list.
        touchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The device settings menu is reused for its save item.
        getMenuInflater().inflate(R.menu.menu_setting_device, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Other items do nothing but are still reported as handled. Up navigation goes through the
        // toolbar listener instead.
        if (item.getItemId() == R.id.menu_setting_save) {
            PrefsManager.getInstance().putObject("mainSort", sort);
            finish();
        }
        return true;
    }
}
