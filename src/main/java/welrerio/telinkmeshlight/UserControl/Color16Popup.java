/*
 * Shows a grid of sixteen colour cells in a dimmed full-screen popup and reports the tapped cell's
 * colour through onColorConfirm. The constructor inflates the layout and registers the popup
 * itself as the click listener of every cell. onClick then closes the window and maps the cell's
 * view id to a colour int. show must run first for dismiss to have a window to close.
 */
package welrerio.telinkmeshlight.UserControl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welrerio.telinkmeshlight.R;

import welrerio.telinkmeshlight.Common.LedMeshUtils;

/**
 * Implements View.OnClickListener so a single onClick handles all sixteen cells by view id;
 * subclasses supply only onColorConfirm.
 */
public abstract class Color16Popup extends BasePopup implements View.OnClickListener {
    private TextView colorView1;
    private TextView colorView10;
    private TextView colorView11;
    private TextView colorView12;
    private TextView colorView13;
    private TextView colorView14;
    private TextView colorView15;
    private TextView colorView16;
    private TextView colorView2;
    private TextView colorView3;
    private TextView colorView4;
    private TextView colorView5;
    private TextView colorView6;
    private TextView colorView7;
    private TextView colorView8;
    private TextView colorView9;
    /**
     * Created anew by each show call and null until the first one.
     */
    private PopupWindow popupWindow;

    public abstract void onColorConfirm(int color);

    public Color16Popup(Context context) {
        super(context);
        inflateView(R.layout.pop_mode_selector_16color);
        initViews();
    }

    /**
     * The lookups read the layout inflated in the constructor, so initViews must run after
     * inflateView. Each of the sixteen ids must exist in that layout, or findViewById returns null
     * and the matching setOnClickListener call throws.
     */
    private void initViews() {
        this.colorView1 = (TextView) getView().findViewById(R.id.view_16color_tv_c1);
        this.colorView2 = (TextView) getView().findViewById(R.id.view_16color_tv_c2);
        this.colorView3 = (TextView) getView().findViewById(R.id.view_16color_tv_c3);
        this.colorView4 = (TextView) getView().findViewById(R.id.view_16color_tv_c4);
        this.colorView5 = (TextView) getView().findViewById(R.id.view_16color_tv_c5);
        this.colorView6 = (TextView) getView().findViewById(R.id.view_16color_tv_c6);
        this.colorView7 = (TextView) getView().findViewById(R.id.view_16color_tv_c7);
        this.colorView8 = (TextView) getView().findViewById(R.id.view_16color_tv_c8);
        this.colorView9 = (TextView) getView().findViewById(R.id.view_16color_tv_c9);
        this.colorView10 = (TextView) getView().findViewById(R.id.view_16color_tv_c10);
        this.colorView11 = (TextView) getView().findViewById(R.id.view_16color_tv_c11);
        this.colorView12 = (TextView) getView().findViewById(R.id.view_16color_tv_c12);
        this.colorView13 = (TextView) getView().findViewById(R.id.view_16color_tv_c13);
        this.colorView14 = (TextView) getView().findViewById(R.id.view_16color_tv_c14);
        this.colorView15 = (TextView) getView().findViewById(R.id.view_16color_tv_c15);
        this.colorView16 = (TextView) getView().findViewById(R.id.view_16color_tv_c16);
        this.colorView1.setOnClickListener(this);
        this.colorView2.setOnClickListener(this);
        this.colorView3.setOnClickListener(this);
        this.colorView4.setOnClickListener(this);
        this.colorView5.setOnClickListener(this);
        this.colorView6.setOnClickListener(this);
        this.colorView7.setOnClickListener(this);
        this.colorView8.setOnClickListener(this);
        this.colorView9.setOnClickListener(this);
        this.colorView10.setOnClickListener(this);
        this.colorView11.setOnClickListener(this);
        this.colorView12.setOnClickListener(this);
        this.colorView13.setOnClickListener(this);
        this.colorView14.setOnClickListener(this);
        this.colorView15.setOnClickListener(this);
        this.colorView16.setOnClickListener(this);
    }

    /**
     * Does nothing before show has created a window.
     */
    public void dismiss() {
        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
        }
    }

    public void show(View v) {
        // Builds a fresh focusable window that matches the parent in both directions, replacing
        // any earlier one. It is centred over v's window with no offset.
        this.popupWindow = new PopupWindow(getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // The popup closes on every click, before the colour is chosen, even when the view's id
        // matches no case.
        dismiss();
        int color;
        // The cells mix named Color constants with literal ints. Each value goes to the callback
        // unchanged, with no brightness applied.
        switch (v.getId()) {
            case R.id.view_16color_tv_c1:
                color = Color.RED;
                break;
            case R.id.view_16color_tv_c10:
                color = -8388353;
                break;
            case R.id.view_16color_tv_c11:
                color = Color.MAGENTA;
                break;
            case R.id.view_16color_tv_c12:
                color = -65408;
                break;
            case R.id.view_16color_tv_c13:
                color = Color.WHITE;
                break;
            case R.id.view_16color_tv_c14:
                color = Color.BLACK;
                break;
            case R.id.view_16color_tv_c15:
                // Cell 15 reads the shared LedMeshUtils.accentColor when clicked, so it follows
                // any change made to that value elsewhere.
                color = LedMeshUtils.accentColor;
                break;
            case R.id.view_16color_tv_c16:
                // Cell 16 sends 0.
                color = 0;
                break;
            case R.id.view_16color_tv_c2:
                color = -32768;
                break;
            case R.id.view_16color_tv_c3:
                color = Color.YELLOW;
                break;
            case R.id.view_16color_tv_c4:
                color = -8323328;
                break;
            case R.id.view_16color_tv_c5:
                color = Color.GREEN;
                break;
            case R.id.view_16color_tv_c6:
                color = -16711808;
                break;
            case R.id.view_16color_tv_c7:
                color = Color.CYAN;
                break;
            case R.id.view_16color_tv_c8:
                color = -16744193;
                break;
            case R.id.view_16color_tv_c9:
                color = Color.BLUE;
                break;
            // An unknown id returns without calling onColorConfirm, although the popup has already
            // been dismissed above.
            default:
                return;
        }
        onColorConfirm(color);
    }
}
