/*
 * Floating overlay panel that shows the music settings in effect: a track or microphone label, a
 * style line and eight color dots, or a tap-to-set prompt when nothing is set. The constructor
 * inflates the layout and wires the caller's click listener to both the set button and the prompt.
 * show and hide add and remove the panel through the base class, and the shown flag stops repeated
 * show calls from adding it twice. updateMusic refreshes the content whether or not the panel is
 * visible.
 */
package welrerio.telinkmeshlight.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrerio.telinkmeshlight.R;

import welrerio.telinkmeshlight.data.model.NamePair;
import welrerio.telinkmeshlight.data.model.ParamSet;

@SuppressLint("ViewConstructor")
public class MusicFloatView extends BaseFloatingView {
    private final Context context20;
    private TextView musicNameView;
    private TextView musicStyleView;
    private ImageView colorPoint1;
    private ImageView colorPoint2;
    private ImageView colorPoint3;
    private ImageView colorPoint4;
    private ImageView colorPoint5;
    private ImageView colorPoint6;
    private ImageView colorPoint7;
    private ImageView colorPoint8;
    private LinearLayout detailLayout;
    private TextView tapToSetView;
    private Button setButton;
    private View rootView;
    private boolean shown;

    public MusicFloatView(Context ctx, View.OnClickListener onClickListener) {
        super(ctx);
        context20 = ctx;
        initViews(onClickListener);
    }

    /**
     * Converts dp to whole pixels, adding 0.5 before truncating to round to nearest; for example
     * 300 dp at density 1.5 gives 450.5, which becomes 450.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    private void initViews(View.OnClickListener ocl) {
        rootView = View.inflate(context20, R.layout.float_layout_music_view, null);
        musicNameView = rootView.findViewById(R.id.music_name);
        musicStyleView = rootView.findViewById(R.id.music_style);
        colorPoint1 = rootView.findViewById(R.id.color_point1);
        colorPoint2 = rootView.findViewById(R.id.color_point2);
        colorPoint3 = rootView.findViewById(R.id.color_point3);
        colorPoint4 = rootView.findViewById(R.id.color_point4);
        colorPoint5 = rootView.findViewById(R.id.color_point5);
        colorPoint6 = rootView.findViewById(R.id.color_point6);
        colorPoint7 = rootView.findViewById(R.id.color_point7);
        colorPoint8 = rootView.findViewById(R.id.color_point8);
        detailLayout = rootView.findViewById(R.id.show_detail);
        tapToSetView = rootView.findViewById(R.id.tap_to_set);
        setButton = rootView.findViewById(R.id.btn_set);

        // The details stay hidden until updateMusic gets a parameter set; INVISIBLE still reserves
        // their space in the layout.
        detailLayout.setVisibility(View.INVISIBLE);

        // A TextView only scrolls marquee-ellipsized text while selected, so both labels are
        // marked selected once here.
        musicNameView.setSelected(true);
        musicStyleView.setSelected(true);

        setButton.setOnClickListener(ocl);
        tapToSetView.setOnClickListener(ocl);

    }

    private void setPointColor (ImageView view, int color) {
        // A single-state list keyed on state_enabled tints the dot with the given color while it
        // is enabled; color 0 is fully transparent.
        ColorStateList colorStateList = new ColorStateList(new int[][]{{android.R.attr.state_enabled}}, new int[]{color});
        view.setBackgroundTintList(colorStateList);
    }

    public void hide() {
        // Cleared before removal so the next show call adds the panel again.
        shown = false;
        super.removeView();
    }

    public boolean show() {
        if (shown)
            return true;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = dpToPx(context, 300);
        params.height = dpToPx(context, 90);

        // rootView is attached only once, because adding a view that already has a parent throws.
        if (rootView.getParent() == null) {
            addView(rootView, params);
        }
        super.addView2(MusicFloatView.this);
        shown = true;
        return true;
    }

    public void updateMusic (ParamSet paramSet, NamePair namePair) {
        // Without a parameter set, the tap-to-set prompt replaces the details; name, style and
        // dots keep what they last held.
        if (paramSet == null) {
            detailLayout.setVisibility(View.INVISIBLE);
            tapToSetView.setVisibility(View.VISIBLE);
            return;
        }
        // Type 0 takes its label from the name pair's fourth value; any other type shows the
        // microphone tab name and does not read namePair.
        if (paramSet.getType() == 0)
            musicNameView.setText(namePair.getFourth());
        else
            musicNameView.setText(R.string.tab_name_mic);
        String style = "";
        // Indexes 0 to 3 pick a style name; any other index leaves style empty, so the line shows
        // only the mode prefix.
        switch (paramSet.getIndex()) {
            case 0:
                style = context20.getString(R.string.music_normal);
                break;
            case 1:
                style = context20.getString(R.string.music_classical);
                break;
            case 2:
                style = context20.getString(R.string.music_jazz);
                break;
            case 3:
                style = context20.getString(R.string.music_rock);
                break;
        }
        musicStyleView.setText(context20.getString(R.string.str_mode) + style);
        // Up to eight values fill the dots in order; values past the eighth are ignored and dots
        // without a value get color 0.
        int[] colors = paramSet.getValues();
        setPointColor(colorPoint1, colors.length > 0 ? colors[0] : 0);
        setPointColor(colorPoint2, colors.length > 1 ? colors[1] : 0);
        setPointColor(colorPoint3, colors.length > 2 ? colors[2] : 0);
        setPointColor(colorPoint4, colors.length > 3 ? colors[3] : 0);
        setPointColor(colorPoint5, colors.length > 4 ? colors[4] : 0);
        setPointColor(colorPoint6, colors.length > 5 ? colors[5] : 0);
        setPointColor(colorPoint7, colors.length > 6 ? colors[6] : 0);
        setPointColor(colorPoint8, colors.length > 7 ? colors[7] : 0);
        detailLayout.setVisibility(View.VISIBLE);
        tapToSetView.setVisibility(View.INVISIBLE);
    }
}
