/*
 * Attaches the five text views of a scene list row to the matching `ViewHolder` fields by looking
 * up each view id in the row's view tree, and detaches them again in `unbind`. Create one binding
 * per row view; `unbind` can run only once per binding.
 */
package welrerio.telinkmeshlight.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welrerio.telinkmeshlight.R;

import welrerio.telinkmeshlight.view.BorderTextView;

public class SceneAdapter$ViewHolder_ViewBinding implements Unbinder {
    private SceneAdapter.ViewHolder target;

    @UiThread
    public SceneAdapter$ViewHolder_ViewBinding(SceneAdapter.ViewHolder target, View source) {
        this.target = target;
        // `findRequiredViewAsType` fails if the id is absent or the view has another class. The
        // quoted field name is used in that error message.
        target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
        target.tv_action = Utils.findRequiredViewAsType(source, R.id.tv_action, "field 'tv_action'", TextView.class);
        target.tv_brightness = Utils.findRequiredViewAsType(source, R.id.tv_brightness, "field 'tv_brightness'", TextView.class);
        target.tv_color = Utils.findRequiredViewAsType(source, R.id.tv_color, "field 'tv_color'", BorderTextView.class);
        target.tv_type = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tv_type'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SceneAdapter.ViewHolder target = this.target;
        // A cleared `target` marks the binding as already unbound, so a second `unbind` call
        // reaches the exception below instead of clearing fields again.
        if (target != null) {
            this.target = null;
            target.tv_name = null;
            target.tv_action = null;
            target.tv_brightness = null;
            target.tv_color = null;
            target.tv_type = null;
        } else {
            throw new IllegalStateException("Bindings already cleared.");
        }
    }
}
