/*
 * Fills DeviceSection.FooterViewHolder's footer text field from R.id.tv_footer in the given row
 * view and clears it on unbind. ButterKnife.bind in that holder's constructor reaches this
 * constructor.
 */
package welrerio.telinkmeshlight.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welrerio.telinkmeshlight.R;

public class DeviceSection$FooterViewHolder_ViewBinding implements Unbinder {
  private DeviceSection.FooterViewHolder target;

  @UiThread
  public DeviceSection$FooterViewHolder_ViewBinding(DeviceSection.FooterViewHolder target,
      View source) {
    this.target = target;

    target.tv_footer = Utils.findRequiredViewAsType(source, R.id.tv_footer, "field 'tv_footer'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceSection.FooterViewHolder target = this.target;
    // Clearing target before the field makes unbind one-shot, so a second call finds null and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_footer = null;
  }
}
