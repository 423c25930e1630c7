/*
 * Wires the header holder's title text and its enclosing LinearLayout from the header row view,
 * and detaches both on unbind. Each lookup throws, naming the field, if the id is missing or the
 * view has another type, so the header layout must contain both ids.
 */
package welrerio.telinkmeshlight.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welrerio.telinkmeshlight.R;

public class DeviceSection$HeaderViewHolder_ViewBinding implements Unbinder {
  private DeviceSection.HeaderViewHolder target;

  @UiThread
  public DeviceSection$HeaderViewHolder_ViewBinding(DeviceSection.HeaderViewHolder target,
      View source) {
    this.target = target;

    target.tv_header = Utils.findRequiredViewAsType(source, R.id.tv_header, "field 'tv_header'", TextView.class);
    // ll_item_header is the container DeviceSection hides when the group has no name.
    target.ll_item_header = Utils.findRequiredViewAsType(source, R.id.ll_item_header, "field 'll_item_header'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceSection.HeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_header = null;
    target.ll_item_header = null;
  }
}
