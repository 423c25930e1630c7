/*
 * Binds the six views of an OTA device row into OtaUpdateAdapter.ViewHolder and nulls them on
 * unbind. pb_ota is looked up as the NumberProgressBar library type, so the layout must declare
 * that widget class under R.id.pb_ota or the lookup throws. iv_state reads R.id.iv_update_state,
 * the only field here whose id differs from its name.
 */
package welrerio.telinkmeshlight.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.welrerio.telinkmeshlight.R;

public class OtaUpdateAdapter$ViewHolder_ViewBinding implements Unbinder {
  private OtaUpdateAdapter.ViewHolder target;

  @UiThread
  public OtaUpdateAdapter$ViewHolder_ViewBinding(OtaUpdateAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.iv_update_progress = Utils.findRequiredViewAsType(source, R.id.iv_update_progress, "field 'iv_update_progress'", ImageView.class);
    target.tv_update_name = Utils.findRequiredViewAsType(source, R.id.tv_update_name, "field 'tv_update_name'", TextView.class);
    target.iv_state = Utils.findRequiredViewAsType(source, R.id.iv_update_state, "field 'iv_state'", ImageView.class);
    target.pb_wait = Utils.findRequiredViewAsType(source, R.id.pb_wait, "field 'pb_wait'", ProgressBar.class);
    target.pb_ota = Utils.findRequiredViewAsType(source, R.id.pb_ota, "field 'pb_ota'", NumberProgressBar.class);
    target.iv_ota_error = Utils.findRequiredViewAsType(source, R.id.iv_ota_error, "field 'iv_ota_error'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OtaUpdateAdapter.ViewHolder target = this.target;
    // target is cleared before the fields, so a repeated unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_update_progress = null;
    target.tv_update_name = null;
    target.iv_state = null;
    target.pb_wait = null;
    target.pb_ota = null;
    target.iv_ota_error = null;
  }
}
