/*
 * Login, register and resetPassword all read the account field trimmed. register ends by calling
 * login with the same fields, so a new account is signed in at once. chooseRegion sets the base
 * URL, so the region decides which server later calls go to. Login and registration never send the
 * password as typed: they send what AesCipher.encrypt returns, and login also saves that value.
 * Any failed call is shown through showRequestError.
 */
package welrerio.telinkmeshlight;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.welrerio.telinkmeshlight.R;

import java.util.List;

import util.AesCipher;
import util.InputValidator;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Common.handler.CountryUtils;
import welrerio.telinkmeshlight.WebService.models.CountryBean;
import welrerio.telinkmeshlight.WebService.Result.RequestErrorException;
import welrerio.telinkmeshlight.WebService.Result.RequestErrorHandler;
import welrerio.telinkmeshlight.adapter.CountryAdapter;
import welrerio.telinkmeshlight.model.NamedItemWithDetails;
import welrerio.telinkmeshlight.mqtt.UserPushClient;
import welrerio.telinkmeshlight.net.MeshWebService;
import welrerio.telinkmeshlight.net.service.RetrofitFactory;

/**
 * Sign-in with account and password. On success the account is kept (AccountUserID,
 * AccountUserPwd_MD5), the push client started, and the caller gets RESULT_OK with the extras
 * "SOLoginMessage" and "UserID". It also registers a new account in the chosen region and sends a
 * password reset.
 */
public class ActivityUserLogin extends ActivityBase {
    private EditText accountText;
    private EditText passwordText;
    private TextView regionText;
    /**
     * The local country at start, or null when none is found. register then sends an empty region
     * name and code.
     */
    private CountryBean country;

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
        // Fills in the last saved account.
        accountText.setText(PrefsManager.getInstance().getString("AccountUserID", ""));
        findViewById(R.id.btn_login).setOnClickListener(v -> login());
        regionText = findViewById(R.id.tv_region);
        country = CountryUtils.getLocalCountry();
        regionText.setText(country == null ? "" : country.nationName);
        findViewById(R.id.ll_region).setOnClickListener(v -> chooseRegion());
        findViewById(R.id.btn_register).setOnClickListener(v -> register());
        findViewById(R.id.btn_forget).setOnClickListener(v -> resetPassword());
    }

    /** The region's server (from the server's list) serves the account; its hint is shown. */
    private void chooseRegion() {
        // The dialog shows the local country list. The server's list is fetched only after a pick,
        // and the entry whose nationName equals the picked item's id supplies the server. If no
        // entry matches, nothing changes.
        List<NamedItemWithDetails> items = CountryUtils.getCountryList();
        new AlertDialog.Builder(this).setAdapter(new CountryAdapter(this, items), (dialog, which) ->
                MeshWebService.getCountries(CountryUtils.getLanguage()).subscribe(countries -> {
                    for (CountryBean bean : countries) {
                        if (bean.nationName.equals(items.get(which).id)) {
                            country = bean;
                            regionText.setText(bean.nationName);
                            // Later requests use this region's server address.
                            RetrofitFactory.setBaseUrl(bean.serverApi);
                            MeshWebService.getHintMessage(bean.nationName).subscribe(hint -> {
                                // An empty hint shows no dialog, and a failed hint request is only
                                // printed.
                                if (!TextUtils.isEmpty(hint.message)) showMessageDialog("", hint.message);
                            }, Throwable::printStackTrace);
                        }
                    }
                }, new RequestErrorHandler() {
                    @Override
                    public void onError(RequestErrorException e) {
                        showRequestError(e);
                    }
                })).show();
    }

    private void register() {
        String userId = accountText.getText().toString().trim();
        String password = passwordText.getText().toString();
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(password)) {
            showToastRes(R.string.tips_change_psd_null);
            return;
        }
        // Password rules are checked only when registering, not when signing in.
        if (!InputValidator.isValidPassword(password)) {
            showToastRes(R.string.egisterAccount_PasswordCheck2);
            return;
        }
        showLoading(getString(R.string.txt_Loading));
        MeshWebService.registerUser(userId, AesCipher.encrypt(password), country == null ? "" : country.nationName,
                country == null ? "" : country.nationCode).subscribe(done -> login(), new RequestErrorHandler() {
            @Override
            public void onError(RequestErrorException e) {
                showRequestError(e);
            }
        });
    }

    private void resetPassword() {
        String userId = accountText.getText().toString().trim();
        if (TextUtils.isEmpty(userId)) {
            showToastRes(R.string.tips_change_psd_null);
            return;
        }
        showLoading(getString(R.string.txt_Loading));
        MeshWebService.resetPassword(userId).subscribe(done -> {
            dismissLoading();
            // The account replaces "%@" in the instruction text.
            showMessageDialog(getString(R.string.oginAccount_sentPW), getString(R.string.oginAccount_instructionEmail).replace("%@", userId));
        }, new RequestErrorHandler() {
            @Override
            public void onError(RequestErrorException e) {
                showRequestError(e);
            }
        });
    }

    private void login() {
        String userId = accountText.getText().toString().trim();
        String password = passwordText.getText().toString();
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(password)) {
            showToastRes(R.string.tips_change_psd_null);
            return;
        }
        // ActivityStart signs in again on later launches with this same value, read back from
        // AccountUserPwd_MD5.
        String pwdMd5 = AesCipher.encrypt(password);
        showLoading(getString(R.string.txt_Loading));
        MeshWebService.login(userId, pwdMd5).subscribe(message -> {
            dismissLoading();
            // The account is saved only after the server accepts the login.
            PrefsManager.getInstance().putString("AccountUserID", userId);
            PrefsManager.getInstance().putString("AccountUserPwd_MD5", pwdMd5);
            // The start screen reads this shared reply as well.
            ActivityStartBase.loginMessage = message;
            UserPushClient.create(message.uniId, message.deviceSecret);
            Intent data = new Intent();
            data.putExtra("SOLoginMessage", message);
            data.putExtra("UserID", userId);
            // The caller gets the server's reply and the account it belongs to.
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
