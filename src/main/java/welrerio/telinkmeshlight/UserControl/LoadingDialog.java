/*
 * Shows a modal loading dialog with an optional text line and a progress image whose animation
 * starts each time the dialog's window gains focus. The constructor sets the content view first,
 * so setLoadingText and the focus handler can find their views.
 */
package welrerio.telinkmeshlight.UserControl;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrerio.telinkmeshlight.R;

public class LoadingDialog extends Dialog {
    /**
     * Kept so the animation resource can be loaded whenever focus returns.
     */
    private Context context = null;

    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialog);
        this.context = context;
        setContentView(R.layout.dialog_loading);
        init();
    }

    private void init() {
    }

    public void setLoadingText(CharSequence text) {
        TextView tv = (TextView) findViewById(R.id.tvText);
        // Null or empty text hides the label entirely instead of leaving a blank row.
        if (text != null && text.length() > 0) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(text);
            tv.invalidate();
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            ImageView imageView = (ImageView) findViewById(R.id.ivProgress);
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.dialog_progress_anim);
            imageView.startAnimation(animation);
        }
    }
}
