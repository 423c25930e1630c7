/*
 * Both constructors pass straight to RecyclerView, so the class behaves as a plain RecyclerView,
 * and the two-argument one lets layouts inflate it.
 */
package welrerio.telinkmeshlight.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class FixedRecyclerView extends RecyclerView {
    public FixedRecyclerView(Context context) {
        super(context);
    }

    public FixedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
