/*
 * Connects WidgetManagerActivity's annotated fields and click handlers to the views of its layout,
 * and undoes that on unbind. The constructor looks each view up by id under the given root,
 * requires it to exist and casts it to the field's type. It routes the confirm and cancel buttons
 * to confirm() and cancel(). unbind clears the fields and listeners and may run only once.
 */
package welrerio.telinkmeshlight.Activity.Widget;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welrerio.telinkmeshlight.R;

public class WidgetManagerActivity_ViewBinding implements Unbinder {
  private WidgetManagerActivity target;

  /**
   * Kept so that unbind can detach the click listeners.
   */
  private View viewConfirm;

  private View viewCancel;

  @UiThread
  public WidgetManagerActivity_ViewBinding(final WidgetManagerActivity target, View source) {
    this.target = target;

    View view;
    target._listView = Utils.findRequiredViewAsType(source, R.id.activity_widget_update_listView1, "field '_listView'", RecyclerView.class);
    target.lv_place = Utils.findRequiredViewAsType(source, R.id.activity_widget_update_listView2, "field 'lv_place'", ListView.class);
    target._tvNoDev = Utils.findRequiredViewAsType(source, R.id.activity_widget_update_tvNoDev, "field '_tvNoDev'", TextView.class);
    target._loadingView = Utils.findRequiredView(source, R.id.activity_widget_update_Layoutloadding, "field '_loadingView'");
    view = Utils.findRequiredView(source, R.id.activity_widget_update_btnConfirm, "field 'btn_confirm' and method 'confirm'");
    target.btn_confirm = Utils.castView(view, R.id.activity_widget_update_btnConfirm, "field 'btn_confirm'", Button.class);
    viewConfirm = view;
    // The debouncing listener ignores a second click that arrives before the first has been
    // handled, so a double tap does not run confirm twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.confirm();
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_widget_update_btnCancel, "method 'cancel'");
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WidgetManagerActivity target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._listView = null;
    target.lv_place = null;
    target._tvNoDev = null;
    target._loadingView = null;
    target.btn_confirm = null;

    viewConfirm.setOnClickListener(null);
    viewConfirm = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
  }
}
