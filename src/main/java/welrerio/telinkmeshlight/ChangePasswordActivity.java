/*
 * Lets the signed-in user change the account password or request a reset email. setupContent binds
 * the views, prepares the three password fields through InputValidator and wires the checkbox that
 * shows or masks them together. changePassword validates the input, then sends the old and new
 * passwords, each passed through AesCipher.encrypt, to MeshWebService and finishes after the
 * success dialog. onViewClicked requests a reset for the current mesh place's user id and shows
 * where the instructions were sent.
 */
package welrerio.telinkmeshlight;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welrerio.telinkmeshlight.R;

import util.AesCipher;
import util.InputValidator;

import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.WebService.Result.RequestErrorException;
import welrerio.telinkmeshlight.WebService.Result.RequestErrorHandler;
import welrerio.telinkmeshlight.net.MeshWebService;

public class ChangePasswordActivity extends ActivityBase {

    @BindView(R.id.et_old_password)
    EditText et_old_password;
    @BindView(R.id.et_new_password)
    EditText et_new_password;
    @BindView(R.id.et_new_password2)
    EditText et_new_password2;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.cb_show_pwd)
    CheckBox cbShowPwd;

    /**
     * Checks run in order and stop at the first failure, which shows a message and returns false:
     * empty fields, then mismatch, then the InputValidator password rule. For example, entering
     * "abc" and "abd" shows the mismatch message, and the rule is never checked.
     */
    private boolean validateInputs() {

        final String old_password = et_old_password.getText().toString();
        final String new_password = et_new_password.getText().toString();
        final String new_password2 = et_new_password2.getText().toString();

        if (TextUtils.isEmpty(old_password) ||
                TextUtils.isEmpty(new_password) ||
                TextUtils.isEmpty(new_password2)) {
            showMessageDialog("", getString(R.string.tips_change_psd_null));
            return false;
        }
        if (!new_password.equals(new_password2)) {
            showMessageDialog("", getString(R.string.egisterAccount_pwnotMatch));
            return false;
        }
        if (!InputValidator.isValidPassword(new_password)) {
            showMessageDialog("", getString(R.string.egisterAccount_PasswordCheck2));
            return false;
        }

        return true;
    }

    @Override
    public void setupContent(Bundle savedInstanceState) {

        setContentView(R.layout.activity_change_password);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        InputValidator.setupPasswordField(et_old_password);
        InputValidator.setupPasswordField(et_new_password);
        InputValidator.setupPasswordField(et_new_password2);

        // One checkbox switches all three fields together between plain text and masked text.
        cbShowPwd.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                et_old_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                et_new_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                et_new_password2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                et_old_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                et_new_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                et_new_password2.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });
    }

    @OnClick(R.id.btn_confirm)
    void changePassword() {
        if (validateInputs()) {
            showLoading(getString(R.string.txt_Loading));
            // The new password is read from the confirmation field, which validateInputs has
            // already proven equal to the first new-password field.
            MeshWebService.changePassword(AesCipher.encrypt(et_old_password.getText().toString()), AesCipher.encrypt(et_new_password2.getText().toString()))
                    .subscribe(response -> {
                        dismissLoading();
                        // Closing the success dialog finishes the screen.
                        showOkDialog("", getString(R.string.tips_change_psd_success), dialog -> finish());
                    }, new RequestErrorHandler() {
                        @Override
                        public void onError(RequestErrorException error) {
                            showRequestError(error);
                        }
                    });
        }
    }

    @OnClick(R.id.btn_forget)
    public void onViewClicked() {
        showLoading(getString(R.string.txt_Loading));
        // The user's uniID serves as the reset address and is also inserted into the confirmation
        // text.
        String email = ConnectionManager.getInstance().getMeshPlace().getUserUniID();
        MeshWebService.resetPassword(email)
                .subscribe(response -> {
                    dismissLoading();
                    showMessageDialog(getString(R.string.oginAccount_sentPW),
                            getString(R.string.oginAccount_instructionEmail)
                                    .replace("%@", email));
                }, new RequestErrorHandler() {
                    @Override
                    public void onError(RequestErrorException e) {
                        dismissLoading();
                        showRequestError(e);
                    }
                });
    }
}
