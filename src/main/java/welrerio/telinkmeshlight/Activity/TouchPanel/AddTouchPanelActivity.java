/*
 * Hosts a single tips fragment in the R.id.fl_content container and closes itself on back, toolbar
 * navigation or the next menu item. setupContent inflates the layout, then initContent runs
 * initToolbar, which also adds or reuses the tips fragment, and finally showFragment. The
 * transaction field is shared by addTipsFragment and showFragment, and each overwrites it with a
 * fresh transaction before use. The next menu item is created hidden.
 */
package welrerio.telinkmeshlight.Activity.TouchPanel;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.welrerio.telinkmeshlight.R;

import java.util.Objects;

import welrerio.telinkmeshlight.ActivityBase;
import welrerio.telinkmeshlight.ButterKnifeFragment;

public class AddTouchPanelActivity extends ActivityBase {

    private TouchTipsFragment tipsFragment;
    private FragmentTransaction transaction;
    private MenuItem menuNext;

    /**
     * A null fragment is ignored. Otherwise hide and show are queued in one transaction and run in
     * order, so the fragment ends up shown.
     */
    private void showFragment(ButterKnifeFragment fragment) {
        if (fragment != null) {
            transaction = getSupportFragmentManager().beginTransaction();
            hideFragment(transaction);
            transaction.show(fragment);
            transaction.commit();
        }
    }

    private void hideFragment(FragmentTransaction transaction) {
        if (tipsFragment != null) {
            transaction.hide(tipsFragment);
        }
    }

    /**
     * Creates and adds the tips fragment, or reuses one restored from saved state. It must run
     * before showFragment(tipsFragment), or that call receives null and shows nothing.
     */
    private void addTipsFragment() {
        // After the activity is recreated, the fragment manager has already restored the fragment
        // into fl_content. Reusing it keeps a second instance from being stacked on top.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof TouchTipsFragment) {
            tipsFragment = (TouchTipsFragment) getSupportFragmentManager().findFragmentById(R.id.fl_content);
            return;
        }
        transaction = getSupportFragmentManager().beginTransaction();
        tipsFragment = new TouchTipsFragment();
        transaction.add(R.id.fl_content, tipsFragment);
        transaction.commit();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // This throws NullPointerException if no action bar is present after setSupportActionBar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());
        addTipsFragment();
    }

    @Override
    public void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_touch_panel);
        initContent();
    }

    public void initContent() {
        initToolbar();
        showFragment(tipsFragment);
    }


    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_next, menu);
        menuNext = menu.findItem(R.id.menu_next);
        // The item is hidden when the menu is created. Selecting it finishes the activity.
        menuNext.setVisible(false);
        return true;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity directly and returns true, which consumes the event
        // so the default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_next) {
            finish();
        }
        // Super still runs after finish, and its result is returned for every item, including
        // menu_next.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
