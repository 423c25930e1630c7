/*
 * Base for popup helpers: it holds the Context and one inflated root view, and maps the stored
 * AppTheme preference to text colors and a background drawable. Subclasses call inflateView in
 * their constructor and then look up children through getView. applyTextColors is static, so
 * adapters without a popup instance can use it as well.
 */
package welrerio.telinkmeshlight.UserControl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welrerio.telinkmeshlight.R;

import welrerio.telinkmeshlight.Common.PrefsManager;

public abstract class  BasePopup {
    protected Context context;
    private View view;
    private LayoutInflater inflater;

    public BasePopup(Context context) {
        this.context = context;
    }

    /**
     * Reads AppTheme with a default of 1. A value of 2 picks the dark color and 3 picks the light
     * color. Any other value, including 1 or a missing key, picks ContentTextColor1. Every view
     * passed in gets the same color, and an empty varargs call changes nothing.
     */
    public static void applyTextColors(Context context, TextView... textViews) {
        int currentTheme = PrefsManager.getInstance().getInt("AppTheme", 1);
        if (2 == currentTheme) {
            for (TextView tv : textViews) {
                tv.setTextColor(context.getResources().getColor(R.color.dark_ContentTextColor1));
            }
        } else if (3 == currentTheme) {
            for (TextView tv : textViews) {
                tv.setTextColor(context.getResources().getColor(R.color.light_ContentTextColor1));
            }
        } else {
            for (TextView tv : textViews) {
                tv.setTextColor(context.getResources().getColor(R.color.ContentTextColor1));
            }
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns null until inflateView has run.
     */
    public View getView() {
        return view;
    }

    /**
     * Must run before getView returns a view; calling it again replaces the view. The background
     * is themed only if the layout contains popupWindowBackgroundView, using the same mapping as
     * applyTextColors.
     */
    public void inflateView(int resView) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(resView, null);
        View backgroundView = view.findViewById(R.id.popupWindowBackgroundView);
        if (backgroundView != null) {
            int currentTheme = PrefsManager.getInstance().getInt("AppTheme", 1);
            int resId;
            if (2 == currentTheme) {
                resId = R.drawable.pop_background_theme_dark;
            } else if (3 == currentTheme) {
                resId = R.drawable.pop_background_theme_light;
            } else {
                resId = R.drawable.pop_background_theme_default;
            }
            backgroundView.setBackgroundResource(resId);
        }
    }
}
