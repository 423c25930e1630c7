/*
 * Shows the app settings page with a back-arrow toolbar and two rows: the background row opens
 * BackgroundActivity and the sort row opens MainSortSettingActivity. Both screens are started with
 * startActivity, so the RESULT_OK that BackgroundActivity sets after saving is not read here.
 */
package welrerio.telinkmeshlight.Activity.Background;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welrerio.telinkmeshlight.R;

import welrerio.telinkmeshlight.ActivityBase;
import welrerio.telinkmeshlight.MainSortSettingActivity;

public class MainSettingActivity extends ActivityBase {
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    public void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main_setting);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        // The up arrow is drawn by the action bar, but its click is handled by the toolbar
        // listener below, which finishes this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> {
            finish();
        });
        setTitle(R.string.str_app_setting);
    }

    @OnClick({R.id.ll_back, R.id.rl_main_sort})
    public void onViewClicked(View view) {
        Intent intent;
        // Each row id opens its own screen, and this screen stays underneath it in the back stack.
        switch (view.getId()) {
            case R.id.ll_back:
                intent = new Intent(this, BackgroundActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_main_sort:
                intent = new Intent(this, MainSortSettingActivity.class);
                startActivity(intent);

                break;
        }
    }
}
