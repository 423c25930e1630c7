/*
 * View binding for a list row holder: the constructor looks up the icon, arrow, name and root
 * views in the row by resource id and stores them in the holder's fields, and unbind clears them
 * again.
 */
package welrerio.telinkmeshlight.Activity.PirSensor.Fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welrerio.telinkmeshlight.R;

public class PirSettingFragment$ViewHolder_ViewBinding implements Unbinder {
  private PirSettingFragment.ViewHolder holder;

  @UiThread
  public PirSettingFragment$ViewHolder_ViewBinding(PirSettingFragment.ViewHolder holder,
      View source) {
    this.holder = holder;

    // findRequiredViewAsType throws if an id is missing from the row layout or the view has
    // another class, so the layout must keep all four ids.
    holder.iv_icon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'iv_icon'", ImageView.class);
    holder.iv_arrow = Utils.findRequiredViewAsType(source, R.id.iv_arrow, "field 'iv_arrow'", ImageView.class);
    holder.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    holder.ll_root = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'll_root'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PirSettingFragment.ViewHolder holder = this.holder;
    // A second unbind call fails here because the holder reference is already null.
    if (holder == null) throw new IllegalStateException("Bindings already cleared.");
    this.holder = null;

    holder.iv_icon = null;
    holder.iv_arrow = null;
    holder.tv_name = null;
    holder.ll_root = null;
  }
}
