/*
 * Connects a FragmentDynamicForChristmas to its mode list, its speed and brightness seek bars and
 * their two value labels. The constructor looks up each view by id in the source view and stores
 * it in the fragment, and unbind clears those fields again. A missing or mistyped view makes
 * construction fail with an exception naming the field, and a second unbind throws because the
 * first one nulls target.
 */
package welrerio.telinkmeshlight;

import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welrerio.telinkmeshlight.R;

public class FragmentDynamicForChristmas_ViewBinding implements Unbinder {
  private FragmentDynamicForChristmas target;

  @UiThread
  public FragmentDynamicForChristmas_ViewBinding(FragmentDynamicForChristmas target, View source) {
    this.target = target;

    target.fDynamicListViewFunction = Utils.findRequiredViewAsType(source, R.id.f_dynamic_listViewFunction, "field 'fDynamicListViewFunction'", ListView.class);
    target.fDynamicSeekBarSpeed = Utils.findRequiredViewAsType(source, R.id.f_dynamic_seekBarSpeed, "field 'fDynamicSeekBarSpeed'", SeekBar.class);
    target.fDynamicTvSpeedValue = Utils.findRequiredViewAsType(source, R.id.f_dynamic_tvSpeedValue, "field 'fDynamicTvSpeedValue'", TextView.class);
    target.fDynamicSeekBarBrightness = Utils.findRequiredViewAsType(source, R.id.f_dynamic_seekBarBrightness, "field 'fDynamicSeekBarBrightness'", SeekBar.class);
    target.fDynamicTvBrightnessValue = Utils.findRequiredViewAsType(source, R.id.f_dynamic_tvBrightnessValue, "field 'fDynamicTvBrightnessValue'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentDynamicForChristmas target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the fields are cleared, so the guard above catches any repeat call.
    this.target = null;

    target.fDynamicListViewFunction = null;
    target.fDynamicSeekBarSpeed = null;
    target.fDynamicTvSpeedValue = null;
    target.fDynamicSeekBarBrightness = null;
    target.fDynamicTvBrightnessValue = null;
  }
}
