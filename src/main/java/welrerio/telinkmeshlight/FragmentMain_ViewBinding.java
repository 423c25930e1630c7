/*
 * Connects a FragmentMain to its header, status and empty-list views and wires the question and
 * reconnect icons to onQuestionClick and onReconnect. The constructor finds each view by id in the
 * source view and stores it in the fragment. It also keeps the two clickable views separately, so
 * unbind can remove their listeners after the fragment's fields are cleared. unbind may run only
 * once per binding.
 */
package welrerio.telinkmeshlight;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welrerio.telinkmeshlight.R;

public class FragmentMain_ViewBinding implements Unbinder {
  private FragmentMain target;

  private View ivQuestionView;

  private View ivReconnectView;

  @UiThread
  public FragmentMain_ViewBinding(final FragmentMain target, View source) {
    this.target = target;

    View view;
    target._tvListInfo = Utils.findRequiredViewAsType(source, R.id.tv_header_sate, "field '_tvListInfo'", TextView.class);
    // The lookup and the cast are split because the same view is needed both as the typed field
    // and as the untyped holder for its listener; the description string names both the field and
    // the method in any error.
    view = Utils.findRequiredView(source, R.id.iv_question, "field 'iv_question' and method 'onQuestionClick'");
    target.iv_question = Utils.castView(view, R.id.iv_question, "field 'iv_question'", ImageView.class);
    ivQuestionView = view;
    // The debouncing listener filters out rapid repeat clicks before calling onQuestionClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onQuestionClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_reconnect, "field 'iv_reconnect' and method 'onReconnect'");
    target.iv_reconnect = Utils.castView(view, R.id.iv_reconnect, "field 'iv_reconnect'", ImageView.class);
    ivReconnectView = view;
    // The reconnect icon follows the same pattern, calling onReconnect.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReconnect();
      }
    });
    target.rl_status = Utils.findRequiredViewAsType(source, R.id.rl_status, "field 'rl_status'", RelativeLayout.class);
    target.rl_status_gateway = Utils.findRequiredViewAsType(source, R.id.rl_status_gateway, "field 'rl_status_gateway'", RelativeLayout.class);
    target.tv_gateway_sate = Utils.findRequiredViewAsType(source, R.id.tv_gateway_sate, "field 'tv_gateway_sate'", TextView.class);
    target.ll_no_device = Utils.findRequiredViewAsType(source, R.id.ll_no_device, "field 'll_no_device'", RelativeLayout.class);
    target.tv_no_device = Utils.findRequiredViewAsType(source, R.id.tv_no_device, "field 'tv_no_device'", TextView.class);
    target.multi_place = Utils.findRequiredViewAsType(source, R.id.multi_place, "field 'multi_place'", TextView.class);
    target.tv_any_place = Utils.findRequiredViewAsType(source, R.id.tv_any_place, "field 'tv_any_place'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentMain target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._tvListInfo = null;
    target.iv_question = null;
    target.iv_reconnect = null;
    target.rl_status = null;
    target.rl_status_gateway = null;
    target.tv_gateway_sate = null;
    target.ll_no_device = null;
    target.tv_no_device = null;
    target.multi_place = null;
    target.tv_any_place = null;

    // Listeners are removed last, through the stored views, so the icons no longer reference the
    // fragment through the anonymous listeners after unbinding.
    ivQuestionView.setOnClickListener(null);
    ivQuestionView = null;
    ivReconnectView.setOnClickListener(null);
    ivReconnectView = null;
  }
}
