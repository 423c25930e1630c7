/*
 * Shows the signed-in account's user id and region, and offers password change, account deletion
 * and logout. The base class calls setupContent from onCreate to build the screen, and
 * refreshAccountInfo fills the labels from the mesh place user id and the region stored in
 * preferences for that user. Logout shuts down the connection, the main screen, the stored session
 * values, the sync service and the push client, then returns to the start screen. It runs after
 * the logout confirmation or when a result with request code 999 comes back as RESULT_OK.
 */
package welrerio.telinkmeshlight;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;

import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.Common.handler.CountryUtils;
import welrerio.telinkmeshlight.Serivce.DataSyncService;
import welrerio.telinkmeshlight.UserControl.ActionSheet;
import welrerio.telinkmeshlight.WebService.models.CountryBean;
import welrerio.telinkmeshlight.model.ListValueItem;
import welrerio.telinkmeshlight.mqtt.UserPushClient;

public class AccountManageActitvity extends ActivityBase{
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_username)
    TextView tv_username;
    @BindView(R.id.tv_region)
    TextView tv_region;
    @BindView(R.id.ll_region)
    LinearLayout llRegion;

    @BindView(R.id.tv_logout)
    TextView tvLogout;

    private void logout(){
        showLoading(getString(R.string.txt_Loading));
        // The user id is read before the connection is released because it is also the preference
        // key of the stored region, which is removed on the next lines.
        String clientUid = ConnectionManager.getInstance().getMeshPlace().getUserUniID();
        ConnectionManager.getInstance().release();
        ActivityMain.closeInstance();
        PrefsManager.getInstance().remove(clientUid);
        // Session and credential values are overwritten with empty strings, and the last login
        // time with zero, rather than removed.
        PrefsManager.getInstance().putString("Auth_Token", "");
        PrefsManager.getInstance().putString("LastUrl", "");
        PrefsManager.getInstance().putString("AccountUserID", "");
        PrefsManager.getInstance().putString("AccountUserPwd_MD5", "");
        PrefsManager.getInstance().putString("CurrentPlaceUniID", "");
        PrefsManager.getInstance().putLong("LastLoginTime", 0L);
        ActivityStartBase.loginMessage = null;
        stopService(new Intent(WelrerioLightApplication.getInstance(), DataSyncService.class));
        // getInstance can return null here, so the push client is disconnected only when one
        // exists.
        if (UserPushClient.getInstance() != null) {
            UserPushClient.getInstance().disconnect();
        }
        dismissLoading();
        // After cleanup, the start screen opens and this activity finishes.
        startActivity(new Intent(this, ActivityStart.class));
        this.finish();
    }

    @Override
    public void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_account_manage_actitvity);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        refreshAccountInfo();
    }
    public void refreshAccountInfo()
    {
        String clientUid = ConnectionManager.getInstance().getMeshPlace().getUserUniID();
        this.tv_username.setText(clientUid);
        // Show Country
        String country = PrefsManager.getInstance().getString(clientUid, null);
        if (!TextUtils.isEmpty(country)) {
            tv_region.setText(country);
        } else {
            CountryBean nationBean = CountryUtils.getLocalCountry();
            if (nationBean == null) {
                tv_region.setText("Error!");
            } else {
                tv_region.setText(nationBean.nationName);
            }
        }
        // Tapping the logout label opens an action sheet with one delete-account item (value 0)
        // under an explanatory title. AccountListClickHandler handles the selection.
        tvLogout.setOnClickListener(view -> {
            ArrayList<ListValueItem> list = new ArrayList<>();
            list.add(new ListValueItem(0, getString(R.string.str_delete_account)));
            ActionSheet selectListItemActionSheetBase = new AccountListClickHandler(this, this);
            selectListItemActionSheetBase.setItems(list);
            String explain = getString(R.string.str_delete_account_tips);
            selectListItemActionSheetBase.showWithTitle(tvLogout, explain);
        });
        tvLogout.setVisibility(View.VISIBLE);
    }

    @OnClick
    void changePassword() {
        startActivity(new Intent(this, ChangePasswordActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 999 with RESULT_OK logs out. Other codes and cancellations do nothing
        // beyond the base handling.
        if (requestCode == 999 && resultCode == Activity.RESULT_OK)
        {
            this.logout();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs the base-class counter check, which calls setupContent. By the time
        // it returns, the views are already bound, unless the activity was sent back to the start
        // screen.
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

    }

    @OnClick
    void showLogoutDialog() {
        // Logout runs only when the dialog reports confirmation. A false result does nothing.
        showConfirmDialog("", getString(R.string.tips_logout), new BooleanCallback() {
            @Override
            public void onResult(boolean confirmed) {
                if (confirmed) logout();
            }
        });
    }
}
