/*
 * Assigns GatewayDetailActivity's annotated fields from views under the given root and routes taps
 * on the reconfig row to reConfig; unbind undoes both. Every lookup is required, so a missing or
 * wrongly typed id fails at bind time and names the field. unbind may run only once.
 */
package welrerio.telinkmeshlight.Gateway;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.welrerio.telinkmeshlight.R;

/**
 * Helper Class  for  GatewayDetailActivity
 */
public class GatewayDetailActivity_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind, which also serves as the guard against a second call.
   */
  private GatewayDetailActivity target;
  /**
   * Kept only so unbind can detach the click listener.
   */
  private View layoutConfigView;

  @UiThread
  public GatewayDetailActivity_ViewBinding(GatewayDetailActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tv_hardware = Utils.findRequiredViewAsType(source, R.id.tv_hardware, "field 'tv_hardware'", TextView.class);
    target.tv_mac = Utils.findRequiredViewAsType(source, R.id.tv_mac, "field 'tv_mac'", TextView.class);
    target.tv_signal = Utils.findRequiredViewAsType(source, R.id.tv_signal, "field 'tv_signal'", TextView.class);
    target.tv_mesh_ver = Utils.findRequiredViewAsType(source, R.id.tv_mesh_ver, "field 'tv_mesh_ver'", TextView.class);
    target.tv_status = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tv_status'", TextView.class);
    target.tv_new = Utils.findRequiredViewAsType(source, R.id.tv_new, "field 'tv_new'", TextView.class);
    target.iv_arrow = Utils.findRequiredViewAsType(source, R.id.iv_arrow, "field 'iv_arrow'", ImageView.class);
    target.ll_update = Utils.findRequiredViewAsType(source, R.id.ll_update, "field 'll_update'", LinearLayout.class);
    target.pb = Utils.findRequiredViewAsType(source, R.id.pb, "field 'pb'", NumberProgressBar.class);
    target.tv_new_mesh = Utils.findRequiredViewAsType(source, R.id.tv_new_mesh, "field 'tv_new_mesh'", TextView.class);
    target.iv_arrow_mesh = Utils.findRequiredViewAsType(source, R.id.iv_arrow_mesh, "field 'iv_arrow_mesh'", ImageView.class);
    target.ll_update_mesh = Utils.findRequiredViewAsType(source, R.id.ll_update_mesh, "field 'll_update_mesh'", LinearLayout.class);
    target.pb_mesh = Utils.findRequiredViewAsType(source, R.id.pb_mesh, "field 'pb_mesh'", NumberProgressBar.class);
    target.tv_place = Utils.findRequiredViewAsType(source, R.id.tv_place, "field 'tv_place'", TextView.class);

    View view;
    // One view backs both the viewDelete field and the reConfig click, so the error text names
    // both.
    view = Utils.findRequiredView(source, R.id.layout_config, "field 'viewDelete' and method 'reConfig'");
    target.viewDelete = view;
    layoutConfigView = view;
    // Butter Knife's debouncing listener drops a click that arrives right after another, so a
    // quick double tap calls reConfig once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.reConfig();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GatewayDetailActivity target = this.target;
    // A second unbind, after target was cleared, throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.tv_hardware = null;
    target.tv_mac = null;
    target.tv_signal = null;
    target.tv_mesh_ver = null;
    target.tv_status = null;
    target.tv_new = null;
    target.iv_arrow = null;
    target.ll_update = null;
    target.pb = null;
    target.tv_new_mesh = null;
    target.iv_arrow_mesh = null;
    target.ll_update_mesh = null;
    target.pb_mesh = null;
    target.tv_place = null;
    target.viewDelete = null;

    // The anonymous listener captures the activity, so clearing it releases that reference.
    layoutConfigView.setOnClickListener(null);
    layoutConfigView = null;

  }
}
