/*
 * Shows a row of sixteen colored segments inflated from a layout. setColors recolors each
 * segment's gradient drawable in place and leaves any segment whose color is null as it was.
 */
package welrerio.telinkmeshlight.Activity.Symphony.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.welrerio.telinkmeshlight.R;

public class StripView extends LinearLayout {
    /**
     * Fixed at sixteen entries, matching the ids looked up in initViews and the length setColors
     * iterates over.
     */
    private ImageView[] stripViews = new ImageView[16];

    public StripView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public StripView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews(){
        // Inflated without a parent and then added, so LinearLayout's default layout params apply
        // to the root.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.strip_view, null);
        this.addView(root);
        stripViews[0] = root.findViewById(R.id.v1);
        stripViews[1] = root.findViewById(R.id.v2);
        stripViews[2] = root.findViewById(R.id.v3);
        stripViews[3] = root.findViewById(R.id.v4);
        stripViews[4] = root.findViewById(R.id.v5);
        stripViews[5] = root.findViewById(R.id.v6);
        stripViews[6] = root.findViewById(R.id.v7);
        stripViews[7] = root.findViewById(R.id.v8);
        stripViews[8] = root.findViewById(R.id.v9);
        stripViews[9] = root.findViewById(R.id.v10);
        stripViews[10] = root.findViewById(R.id.v11);
        stripViews[11] = root.findViewById(R.id.v12);
        stripViews[12] = root.findViewById(R.id.v13);
        stripViews[13] = root.findViewById(R.id.v14);
        stripViews[14] = root.findViewById(R.id.v15);
        stripViews[15] = root.findViewById(R.id.v16);
    }

    /**
     * Expects at least sixteen entries, one per segment in order; entries beyond sixteen are
     * ignored.
     */
    public void setColors(Integer[] colors) {
        for (int i = 0; i < stripViews.length; i++) {
            if (colors[i] != null) {
                // Each segment's image must be a GradientDrawable; a segment with no drawable is
                // skipped.
                GradientDrawable gradientDrawable = (GradientDrawable) stripViews[i].getDrawable();
                if (gradientDrawable != null) {
                    gradientDrawable.setColor(colors[i]);
                    stripViews[i].setImageDrawable(gradientDrawable);
                }
            }
        }
    }
}
