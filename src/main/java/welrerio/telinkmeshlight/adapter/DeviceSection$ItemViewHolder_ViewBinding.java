/*
 * Fills the seven view fields of a device-row holder from the row view and clears them again on
 * unbind. The row layout carries two text pairs, a regular name/detail and a cycle name/detail,
 * and DeviceSection shows only one pair for each item, along with an arrow or a question icon.
 */
package welrerio.telinkmeshlight.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welrerio.telinkmeshlight.R;

public class DeviceSection$ItemViewHolder_ViewBinding implements Unbinder {
  private DeviceSection.ItemViewHolder target;

  @UiThread
  public DeviceSection$ItemViewHolder_ViewBinding(DeviceSection.ItemViewHolder target,
      View source) {
    this.target = target;

    // Field and id names differ here: tv_name reads R.id.tv_device_name, and tv_detail, iv_arrow
    // and rl_root likewise use device-prefixed ids, so renaming either side must keep this
    // mapping.
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'tv_name'", TextView.class);
    target.tv_detail = Utils.findRequiredViewAsType(source, R.id.tv_device_detail, "field 'tv_detail'", TextView.class);
    target.tv_cycle_name = Utils.findRequiredViewAsType(source, R.id.tv_cycle_name, "field 'tv_cycle_name'", TextView.class);
    target.tv_cycle_detail = Utils.findRequiredViewAsType(source, R.id.tv_cycle_detail, "field 'tv_cycle_detail'", TextView.class);
    target.iv_arrow = Utils.findRequiredViewAsType(source, R.id.iv_device_arrow, "field 'iv_arrow'", ImageView.class);
    target.rl_root = Utils.findRequiredViewAsType(source, R.id.rl_device_root, "field 'rl_root'", RelativeLayout.class);
    target.iv_question = Utils.findRequiredViewAsType(source, R.id.iv_question, "field 'iv_question'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceSection.ItemViewHolder target = this.target;
    // The target is nulled on the first call, so unbinding twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_name = null;
    target.tv_detail = null;
    target.tv_cycle_name = null;
    target.tv_cycle_detail = null;
    target.iv_arrow = null;
    target.rl_root = null;
    target.iv_question = null;
  }
}
