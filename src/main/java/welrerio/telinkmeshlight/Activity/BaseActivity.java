/*
 * Gives activities shared toasts, dialogs and a single loading indicator. Every show method first
 * checks isUnavailable and returns silently once the activity is finishing or destroyed, so late
 * callbacks never open UI on a dead window. The loading dialog lives in one field: showLoading
 * replaces any existing one, while dismissLoading and onDestroy clear it. Request errors hide the
 * loading dialog and report the error code and message in an OK dialog.
 */
package welrerio.telinkmeshlight.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import com.welrerio.telinkmeshlight.R;

import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.UserControl.LoadingDialog;
import welrerio.telinkmeshlight.WebService.Result.RequestErrorException;

public class BaseActivity extends AppCompatActivity {

    /**
     * Assigned to this activity in onCreate, so showToast and showToastRes depend on onCreate
     * having run first.
     */
    public Context context;
    /**
     * At most one loading dialog is held at a time.
     */
    private LoadingDialog loadingDialog;

    public void showToastRes(@StringRes int resId) {
        if (isUnavailable()) return;
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String text) {
        if (isUnavailable()) return;
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public void showMessageToast(String text) {
        if (isUnavailable()) return;
        // Uses this rather than context, so this method does not depend on onCreate having set the
        // field.
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public synchronized void dismissLoading() {
        // This checks only destroyed, not finishing, so the dialog can still be closed while the
        // activity is finishing.
        if (isDestroyed()) return;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public boolean isUnavailable() {
        return isDestroyed() || isFinishing();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    @Override
    protected void onDestroy() {
        // Clears the dialog directly instead of calling dismissLoading, before the superclass
        // teardown.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        super.onDestroy();
    }

    /**
     * The dialog cannot be cancelled, so it closes only through one of the three buttons, each
     * mapped to one callback method. A null callback is not handled.
     */
    public void showThreeChoiceDialog(String title, String message, String positive, String negative, String neutral, ThreeChoiceCallback callback) {
        if (isUnavailable()) return;
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onPositive();
                    }
                })
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onNegative();
                    }
                })
                .setNeutralButton(neutral, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onNeutral();
                    }
                })
                .show();
    }

    /**
     * The OK button has no listener and only closes the dialog.
     */
    public void showMessageDialog(String title, String message) {
        if (isUnavailable()) return;
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(AppUtils.getString2(R.string.str_OK), null)
                .show();
    }

    /**
     * The only button is the negative one, labelled with content, and it reports true. A null
     * callback is allowed.
     */
    public void showNegativeDialog(String title, String message, String content, BooleanCallback callback) {
        if (isUnavailable()) return;
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(content, (dialog, which) -> {
                    if (callback != null) {
                        callback.onResult(true);
                    }
                })
                .show();
    }

    /**
     * OK sits in the negative-button slot and always reports true. A null callback is allowed.
     */
    public void showOkDialog(String title, String message, BooleanCallback callback) {
        if (isUnavailable()) return;
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(AppUtils.getString2(R.string.str_OK), (dialog, which) -> {
                    if (callback != null) {
                        callback.onResult(true);
                    }
                })
                .show();
    }

    /**
     * Unlike the other dialogs, the caller decides whether back or an outside tap may dismiss this
     * one.
     */
    public void showDialog(String title, String message, boolean cancelable) {
        if (isUnavailable()) return;
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(AppUtils.getString2(R.string.str_OK), null)
                .show();
    }

    /**
     * The field is prefilled with ssid, and confirmed text is trimmed, so "  home " is passed on
     * as "home". Cancel and back dismiss the dialog without calling the callback.
     */
    public void showInputDialog(String title, String content, String ssid, final TextInputCallback callback) {
        if (isUnavailable()) return;
        EditText etDialog = new EditText(this);
        etDialog.setText(ssid);
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(content)
                .setView(etDialog)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String s = etDialog.getText().toString().trim();
                        callback.onTextEntered(s);
                    }
                })
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Positive reports true and negative reports false. Since the dialog cannot be cancelled,
     * callback must be non-null.
     */
    public void showCustomConfirmDialog(String title, String message, String positiveText, String negativeText, final BooleanCallback callback) {
        if (isUnavailable()) return;
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onResult(true);
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onResult(false);
                    }
                })
                .show();
    }

    /**
     * Same as showCustomConfirmDialog, with the localized confirm and cancel labels.
     */
    public void showConfirmDialog(String title, String message, final BooleanCallback callback) {
        if (isUnavailable()) return;
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.str_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onResult(true);
                    }
                })
                .setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onResult(false);
                    }
                })
                .show();
    }

    public void showLoading(String message) {
        if (isUnavailable()) return;
        // Closes any current dialog first, so a second call replaces the first instead of stacking
        // on it.
        dismissLoading();
        loadingDialog = new LoadingDialog(this);
        // A message equal to the localized Loading text, compared case-insensitively, shows a
        // blank label. Any other message, including null, is passed through as the label.
        if (message != null && message.equalsIgnoreCase(getString(R.string.txt_Loading)))
            loadingDialog.setLoadingText("");
        else
            loadingDialog.setLoadingText(message);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    public interface TextInputCallback {
        void onTextEntered(String message);
    }

    public interface ThreeChoiceCallback {
        void onPositive();

        void onNegative();

        void onNeutral();
    }

    public interface BooleanCallback {
        void onResult(boolean confirmed);
    }

    public void showRequestError(RequestErrorException e) {
        showRequestErrorDialog(e, null);
    }

    /**
     * Hides the loading dialog first, then uses the error code as the title by filling the "{%@}"
     * placeholder, for example code 500. cb may be null, which showOkDialog accepts.
     */
    public void showRequestErrorDialog(RequestErrorException e, BooleanCallback cb) {
        dismissLoading();
        String title = getString(R.string.error_code).replace("{%@}", e.getErrorCode() + "");
        showOkDialog(title, e.getMessage(), cb);
    }

    public interface SimpleCallback {
        public void run();
    }

}
