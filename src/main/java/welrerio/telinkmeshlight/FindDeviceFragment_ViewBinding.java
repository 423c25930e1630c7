/*
 * Connects a FindDeviceFragment to its views: the constructor finds the device list and the add
 * button in the source view, stores them in the fragment's fields and routes clicks on the button
 * to onAddClick. unbind reverses both steps and may run only once per binding.
 */
package welrerio.telinkmeshlight;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welrerio.telinkmeshlight.R;

public class FindDeviceFragment_ViewBinding implements Unbinder {
  private FindDeviceFragment target;

  /**
   * Kept so unbind can still detach the click listener after the fragment's own button field has
   * been cleared.
   */
  private View btnAddDeviceView;

  @UiThread
  public FindDeviceFragment_ViewBinding(final FindDeviceFragment target, View source) {
    this.target = target;

    View view;
    target.lv_device_list = Utils.findRequiredViewAsType(source, R.id.lv_device_list, "field 'lv_device_list'", ListView.class);
    view = Utils.findRequiredView(source, R.id.btn_add_device, "field 'btn_add_device' and method 'onAddClick'");
    target.btn_add_device = Utils.castView(view, R.id.btn_add_device, "field 'btn_add_device'", Button.class);
    btnAddDeviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FindDeviceFragment target = this.target;
    // The first unbind nulls target, so a second call throws here instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lv_device_list = null;
    target.btn_add_device = null;

    btnAddDeviceView.setOnClickListener(null);
    btnAddDeviceView = null;
  }
}
