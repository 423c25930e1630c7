/*
 * Shows a loading dialog with a circular progress bar and an optional message, and passes progress
 * reads and writes straight to the bar. The content view is set before initViews, because the bar
 * and the message label are found inside it.
 */
package welrerio.telinkmeshlight.UserControl;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welrerio.telinkmeshlight.R;

import welrerio.telinkmeshlight.view.CycleProgressBar;

public class ProgressLoadingDialog extends Dialog {

    private CycleProgressBar progressBar;

    public ProgressLoadingDialog(Context context) {
        super(context, R.style.LoadingDialog);
        setContentView(R.layout.progress_dialog_loading);
        initViews();
    }

    private void initViews() {
        progressBar = (CycleProgressBar) findViewById(R.id.cycle_progress);
    }

    public float getProgress() {
        return progressBar.getProgress();
    }

    public void setMessage(CharSequence text) {
        TextView tv = (TextView) findViewById(R.id.tvText);
        // Null or empty text hides the message label.
        if (text != null && text.length() > 0) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(text);
            tv.invalidate();
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * There is no range check here; whatever the caller passes goes to CycleProgressBar unchanged.
     */
    public void setProgress(float progress) {
        progressBar.setProgress(progress);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
