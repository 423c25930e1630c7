/*
 * Shows a full-screen dimmed popup that holds either a still picture or a Lottie animation, along
 * with tip text and a cancel button. The constructor inflates the layout and wires the views.
 * showWifiTip fills the tip text, and showPicture chooses between picture and animation, builds
 * the window and shows it, waiting for the anchor to be attached if it is not yet. popupWindow is
 * shared by showPicture, dismissPopup and the cancel button, and it stays null until showPicture
 * first runs.
 */
package welrerio.telinkmeshlight.UserControl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.welrerio.telinkmeshlight.R;

import util.InputValidator;

public class PictureTipPopup extends BasePopup{
    PopupWindow popupWindow;
    TextView cancelButton;
    TextView tipText;
    ImageView pictureView;
    LottieAnimationView animationView;

    public PictureTipPopup(Context context) {
        super(context);
        this.inflateView(R.layout.pop_up_picture_tip);

        this.initViews();
    }

    private void initViews(){
        this.cancelButton = getView().findViewById(R.id.uc_pop_action_sheet_btnCancel);
        this.tipText = getView().findViewById(R.id.tv_tips);
        this.pictureView = getView().findViewById(R.id.iv);
        this.animationView = getView().findViewById(R.id.animation_view);
        // Images that the animation refers to are looked up under the flash/ folder of the app's
        // assets.
        this.animationView.setImageAssetsFolder("flash/");
        applyTextColors(this.getContext(), this.cancelButton);
        // Before showPicture has run there is no window, so this click does nothing.
        this.cancelButton.setOnClickListener(v->{
            if(popupWindow != null)
                popupWindow.dismiss();
        });

    }

    public void dismissPopup() {
        if (popupWindow != null)
            popupWindow.dismiss();
    }

    public void showWifiTip(String content){
        // Only fills tipText through InputValidator.setTextWithIcon with the wifi4 drawable.
        // Opening the window is left to showPicture.
        InputValidator.setTextWithIcon(context, tipText, "wifi", content, R.drawable.wifi4);
    }

    public void showPicture(View view, int drawable){
        // Each call builds a new window, and dismissPopup and the cancel button close only the
        // most recent one. The window matches its parent both ways, so the dim background
        // covers the whole screen.
        popupWindow = new PopupWindow(getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // The scene drawable is shown as an animation instead of a still picture
        if (drawable == R.drawable.panel_scene_active) {
            animationView.setVisibility(View.VISIBLE);
            pictureView.setVisibility(View.GONE);
        } else {
            pictureView.setImageResource(drawable);
            pictureView.setVisibility(View.VISIBLE);
            animationView.setVisibility(View.GONE);
        }

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // When the anchor is already attached, the window is shown at once and no listener is
        // added.
        if (view.isAttachedToWindow()) {
            popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
            return;
        }
        // Wait until the anchor is attached; dismiss if it is detached again
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View attachView) {
                // Shows on the first attach and then removes the listener, so a later reattach of
                // the anchor does not open the window a second time.
                popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                attachView.removeOnAttachStateChangeListener(this);
            }

            @Override
            public void onViewDetachedFromWindow(View attachView) {
                dismissPopup();
                attachView.removeOnAttachStateChangeListener(this);
            }
        });
    }
}
