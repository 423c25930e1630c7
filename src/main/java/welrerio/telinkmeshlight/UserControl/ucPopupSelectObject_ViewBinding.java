/*
 * Connects ucPopupSelectObject to its inflated layout. The constructor assigns target.listView
 * from R.id.lv and routes clicks on btn_cancel and btn_confirm to target.cancel and
 * target.confirm, each through a DebouncingOnClickListener. unbind reverses this once by clearing
 * listView and both listeners, and it throws if called a second time.
 */
package welrerio.telinkmeshlight.UserControl;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welrerio.telinkmeshlight.R;

public class ucPopupSelectObject_ViewBinding implements Unbinder {
  private ucPopupSelectObject target;

  private View cancelView;

  private View confirmView;

  @UiThread
  public ucPopupSelectObject_ViewBinding(final ucPopupSelectObject target, View source) {
    this.target = target;

    View view;
    // These Utils lookups throw when the id is not found in source, and the message names the
    // field or method that needed it.
    target.listView = Utils.findRequiredViewAsType(source, R.id.lv, "field 'listView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'cancel'");
    cancelView = view;
    // DebouncingOnClickListener ignores clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'confirm'");
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.confirm();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ucPopupSelectObject target = this.target;
    // A null target means the bindings were already cleared, so a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
