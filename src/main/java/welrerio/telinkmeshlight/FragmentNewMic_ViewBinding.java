/*
 * ButterKnife binding for FragmentNewMic. The constructor looks up each required view in the
 * inflated layout and assigns it to the fragment's fields. unbind() nulls those fields and can run
 * only once.
 */
package welrerio.telinkmeshlight;

import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welrerio.telinkmeshlight.R;

public class FragmentNewMic_ViewBinding implements Unbinder {
  private FragmentNewMic target;

  /**
   * findRequiredViewAsType throws if an id is absent or has the wrong type, so a layout change
   * that drops one of these views fails at bind time.
   */
  @UiThread
  public FragmentNewMic_ViewBinding(FragmentNewMic target, View source) {
    this.target = target;

    target.glView = Utils.findRequiredViewAsType(source, R.id.gl_view, "field 'glView'", TextureView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.seekBarCorrection = Utils.findRequiredViewAsType(source, R.id.f_mic_seekBarCorrection, "field 'seekBarCorrection'", SeekBar.class);
    target.tvNote = Utils.findRequiredViewAsType(source, R.id.f_mic_tvNote, "field 'tvNote'", TextView.class);
    target.musicStyleButton = Utils.findRequiredViewAsType(source, R.id.button, "field 'musicStyleButton'", Button.class);
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentNewMic target = this.target;
    // A second unbind is rejected because target was already cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.glView = null;
    target.recyclerView = null;
    target.seekBarCorrection = null;
    target.tvNote = null;
    target.musicStyleButton = null;
    target.root = null;
  }
}
