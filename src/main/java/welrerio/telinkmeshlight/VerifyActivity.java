/*
 * Account deletion with an emailed-style code step. Opening the screen sends a code at once. Each
 * successful send sets countdown to 60 and starts a one-second Timer running ResendTimerTask,
 * which gets this activity, the resend button and the timer. Confirm is enabled only while the
 * code view reports complete input. Confirm sends the code to deleteUser.
 */
package welrerio.telinkmeshlight;

import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.welrerio.telinkmeshlight.R;

import java.util.Timer;

import welrerio.telinkmeshlight.Activity.BaseActivity;
import welrerio.telinkmeshlight.net.MeshWebService;
import welrerio.telinkmeshlight.view.VerifyCodeView;

/**
 * Confirms the deletion of the account with a code the server sends; the code can be sent again
 * once the countdown has run out. RESULT_OK once the account is deleted.
 */
public class VerifyActivity extends BaseActivity {
    /**
     * Package-private, so ResendTimerTask can reach it. It is set to 60 on each successful send.
     */
    int countdown;
    private Button resendButton;
    private VerifyCodeView codeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.str_delete_account);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());
        resendButton = findViewById(R.id.btn_resend);
        codeView = findViewById(R.id.verify_code);
        Button confirmButton = findViewById(R.id.btn_confirm);
        // Confirm stays off until the code view reports a complete code, and turns off again if
        // the code becomes incomplete.
        confirmButton.setEnabled(false);
        codeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void onInputComplete() {
                confirmButton.setEnabled(true);
            }

            @Override
            public void onInputIncomplete() {
                confirmButton.setEnabled(false);
            }
        });
        resendButton.setOnClickListener(v -> sendCode());
        confirmButton.setOnClickListener(v -> deleteAccount());
        // The first code is requested as soon as the screen opens.
        sendCode();
    }

    private void sendCode() {
        showLoading(getString(R.string.txt_Loading));
        MeshWebService.sendVerificationCode().subscribe(sent -> {
            dismissLoading();
            // Reset before the timer starts, so the task's first run, at delay 0, sees 60.
            countdown = 60;
            // Each successful send makes a new Timer. The timer is handed to the task along with
            // the button.
            Timer timer = new Timer();
            timer.schedule(new ResendTimerTask(this, resendButton, timer), 0, 1000);
        }, new VerifyCallback(this));
    }

    private void deleteAccount() {
        showLoading(getString(R.string.txt_Loading));
        // The code as typed in the code view is what the server checks.
        MeshWebService.deleteUser(codeView.getEditContent()).subscribe(deleted -> {
            dismissLoading();
            setResult(RESULT_OK);
            finish();
        }, new VerifyCallback(this));
    }
}
