/*
 * Fills the icon picker's RecyclerView and Toolbar fields from the given root view and clears them
 * on unbind. Each lookup throws if the layout lacks that view id. unbind may run only once per
 * binding, because a second call finds target already null and throws IllegalStateException.
 */
package welrerio.telinkmeshlight.Activity.scene;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welrerio.telinkmeshlight.R;

public class SceneIconActivity_ViewBinding implements Unbinder {
    private SceneIconActivity target;

    @UiThread
    public SceneIconActivity_ViewBinding(SceneIconActivity target, View source) {
        this.target = target;
        target.rv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'rv'", RecyclerView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SceneIconActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.rv = null;
        target.toolbar = null;
    }
}
