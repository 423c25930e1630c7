/*
 * Shows a full-screen dimmed tips popup with a cancel action and a link that opens a support web
 * page. ButterKnife wires the two click handlers in the constructor. show creates the window that
 * onCancel closes, and before show has run onCancel does nothing.
 */
package welrerio.telinkmeshlight.UserControl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welrerio.telinkmeshlight.R;

import welrerio.telinkmeshlight.Common.UrlConfig;

public class ucPopupTips extends BasePopup{
    PopupWindow popupWindow;

    public ucPopupTips(Context context){
        super(context);
        this.inflateView(R.layout.pop_tips);
        ButterKnife.bind(this, this.getView());
    }

    @OnClick(R.id.uc_pop_tips_Cancel)
    void onCancel(){
        if(popupWindow != null)
            this.popupWindow.dismiss();
    }

    @OnClick(R.id.tv_go_to_support)
    void goToSupport(){
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://" + UrlConfig.resetUrl + "&appFrom=ZG"));
        this.getContext().startActivity(intent);
    }

    public void show(View v) {
        this.popupWindow = new PopupWindow(this.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }
}
