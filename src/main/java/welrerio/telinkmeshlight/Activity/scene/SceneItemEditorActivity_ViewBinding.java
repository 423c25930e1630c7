/*
 * Wires the scene item editor's view fields and three click handlers from its layout, and undoes
 * both on unbind. The constructor fills seven fields. It then attaches debounced listeners so that
 * taps on the add button, the rename row and the icon frame call addScene, rename and
 * applyUserPermissionStore on the activity. The three clicked views are kept here so that unbind
 * can detach their listeners.
 */
package welrerio.telinkmeshlight.Activity.scene;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welrerio.telinkmeshlight.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class SceneItemEditorActivity_ViewBinding implements Unbinder {
    private SceneItemEditorActivity target;
    private View viewAddScene;
    private View viewRename;
    private View viewIcon;

    @UiThread
    public SceneItemEditorActivity_ViewBinding(final SceneItemEditorActivity target, View source) {
        this.target = target;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        // root is bound as a plain View, with no type check.
        target.root = Utils.findRequiredView(source, R.id.root, "field 'root'");
        target.tv_default = Utils.findRequiredViewAsType(source, R.id.tv_default, "field 'tv_default'", TextView.class);
        target.iv_custom = Utils.findRequiredViewAsType(source, R.id.iv_custom, "field 'iv_custom'", CircleImageView.class);
        target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
        target.tv_no_item = Utils.findRequiredViewAsType(source, R.id.tv_no_item, "field 'tv_no_item'", TextView.class);
        target.lv_scene = Utils.findRequiredViewAsType(source, R.id.lv_scene, "field 'lv_scene'", ListView.class);
        // The description string names the target method and ends up in the exception message if
        // the view id is missing from the layout.
        View view = Utils.findRequiredView(source, R.id.btn_add_scene, "method 'addScene'");
        this.viewAddScene = view;
        // DebouncingOnClickListener drops further clicks that arrive before a pending one has been
        // handled, so a quick double tap calls addScene once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.addScene();
            }
        });
        View view2 = Utils.findRequiredView(source, R.id.layout_rename, "method 'rename'");
        this.viewRename = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.rename();
            }
        });
        // Taps on the icon frame go to applyUserPermissionStore.
        View view3 = Utils.findRequiredView(source, R.id.fl_icon, "method 'applyUserPermissionStore'");
        this.viewIcon = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.applyUserPermissionStore();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SceneItemEditorActivity target = this.target;
        // A second unbind finds target already null and throws, so unbind must run exactly once
        // per binding.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.toolbar = null;
        target.root = null;
        target.tv_default = null;
        target.iv_custom = null;
        target.tv_name = null;
        target.tv_no_item = null;
        target.lv_scene = null;
        // Clearing the listeners stops the views from holding the activity through the anonymous
        // listener classes.
        this.viewAddScene.setOnClickListener(null);
        this.viewAddScene = null;
        this.viewRename.setOnClickListener(null);
        this.viewRename = null;
        this.viewIcon.setOnClickListener(null);
        this.viewIcon = null;
    }
}
