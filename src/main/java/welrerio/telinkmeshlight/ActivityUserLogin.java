package welrerio.telinkmeshlight;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.welrerio.telinkmeshlight.R;

import util.AesCipher;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.WebService.Result.RequestErrorException;
import welrerio.telinkmeshlight.WebService.Result.RequestErrorHandler;
import welrerio.telinkmeshlight.mqtt.UserPushClient;
import welrerio.telinkmeshlight.net.MeshWebService;

/**
 * Sign-in with account and password. On success the account is kept (AccountUserID,
 * AccountUserPwd_MD5), the push client started, and the caller gets RESULT_OK with the extras
 * "SOLoginMessage" and "UserID".
 */
public class ActivityUserLogin extends ActivityBase {
    private EditText accountText;
    private EditText passwordText;

    @Override
    public void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_login);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.actionBar_title_login);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());
        accountText = findViewById(R.id.et_account);
        passwordText = findViewById(R.id.et_password);
        accountText.setText(PrefsManager.getInstance().getString("AccountUserID", ""));
        findViewById(R.id.btn_login).setOnClickListener(v -> login());
    }

    private void login() {
        String userId = accountText.getText().toString().trim();
        String password = passwordText.getText().toString();
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(password)) {
            showToastRes(R.string.tips_change_psd_null);
            return;
        }
        String pwdMd5 = AesCipher.encrypt(password);
        showLoading(getString(R.string.txt_Loading));
        MeshWebService.login(userId, pwdMd5).subscribe(message -> {
            dismissLoading();
            PrefsManager.getInstance().putString("AccountUserID", userId);
            PrefsManager.getInstance().putString("AccountUserPwd_MD5", pwdMd5);
            ActivityStartBase.loginMessage = message;
            UserPushClient.create(message.uniId, message.deviceSecret);
            Intent data = new Intent();
            data.putExtra("SOLoginMessage", message);
            data.putExtra("UserID", userId);
            setResult(RESULT_OK, data);
            finish();
        }, new RequestErrorHandler() {
            @Override
            public void onError(RequestErrorException e) {
                showRequestError(e);
            }
        });
    }
}
