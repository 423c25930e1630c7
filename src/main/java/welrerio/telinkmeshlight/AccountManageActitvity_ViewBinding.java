/*
 * Connects the account screen's layout to its fields and click handlers. The constructor looks up
 * each required view, assigns it to the activity, and wires the change-password and logout rows to
 * their methods, and unbind reverses all of it. The two clickable views are kept in fields so that
 * unbind can detach their listeners.
 */
package welrerio.telinkmeshlight;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welrerio.telinkmeshlight.R;

public class AccountManageActitvity_ViewBinding implements Unbinder {
  private AccountManageActitvity target;

  private View viewChangePassword;

  private View viewLogout;

  @UiThread
  public AccountManageActitvity_ViewBinding(final AccountManageActitvity target, View source) {
    this.target = target;

    View view;
    // When a view is missing or has the wrong type, the lookup fails with an exception, and the
    // descriptive string names the field in that error.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tv_username = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tv_username'", TextView.class);
    target.tv_region = Utils.findRequiredViewAsType(source, R.id.tv_region, "field 'tv_region'", TextView.class);
    target.llRegion = Utils.findRequiredViewAsType(source, R.id.ll_region, "field 'llRegion'", LinearLayout.class);
    target.tvLogout = Utils.findRequiredViewAsType(source, R.id.tv_logout, "field 'tvLogout'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_change_password, "method 'changePassword'");
    viewChangePassword = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap does
    // not open two password screens or two dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changePassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_logout, "method 'showLogoutDialog'");
    viewLogout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showLogoutDialog();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountManageActitvity target = this.target;
    // Clearing target first makes any second unbind call fail with this exception instead of
    // nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.tv_username = null;
    target.tv_region = null;
    target.llRegion = null;
    target.tvLogout = null;

    viewChangePassword.setOnClickListener(null);
    viewChangePassword = null;
    viewLogout.setOnClickListener(null);
    viewLogout = null;
  }
}
