/*
 * Binds the fragment's device ListView and its empty-list TextView from the inflated layout by
 * resource id; unbind sets both fields back to null.
 */
package welrerio.telinkmeshlight.Activity.PirSensor.Fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welrerio.telinkmeshlight.R;

public class PirSettingFragment_ViewBinding implements Unbinder {
  private PirSettingFragment fragment;

  @UiThread
  public PirSettingFragment_ViewBinding(PirSettingFragment fragment, View source) {
    this.fragment = fragment;

    fragment.lv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'lv'", ListView.class);
    fragment.tv_not = Utils.findRequiredViewAsType(source, R.id.tv_not, "field 'tv_not'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PirSettingFragment fragment = this.fragment;
    // unbind may run once: the stored fragment is cleared right after this check, so a repeat call
    // throws instead of touching the fragment again.
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;

    fragment.lv = null;
    fragment.tv_not = null;
  }
}
