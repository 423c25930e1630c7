/*
 * Connects FragmentMusic2's annotated fields to views in its layout by id and routes clicks from
 * six views to its onClick through ButterKnife's DebouncingOnClickListener. The constructor fills
 * every field and listener. unbind clears them and can run only once, since it nulls target and
 * throws on a second call.
 */
package welrerio.telinkmeshlight;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welrerio.telinkmeshlight.R;

public class FragmentMusic2_ViewBinding implements Unbinder {
  /**
   * Doubles as the bound marker: non-null between construction and unbind, null afterwards.
   */
  private FragmentMusic2 target;

  /**
   * Click-source views are kept here so unbind can detach their listeners. Next, previous and list
   * have no field on the fragment, so this is the only reference to them.
   */
  private View playStateView;

  private View playModelView;

  private View addMusicView;

  private View nextView;

  private View previousView;

  private View listView;

  @UiThread
  public FragmentMusic2_ViewBinding(final FragmentMusic2 target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has another type. The quoted
    // description names the field in that error.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.musicNameTextView = Utils.findRequiredViewAsType(source, R.id.music_name, "field 'musicNameTextView'", TextView.class);
    target.musicInstructionTextView = Utils.findRequiredViewAsType(source, R.id.tv_music_instruction, "field 'musicInstructionTextView'", TextView.class);
    // Looked up once and used both for the field and as the click source, with the cast done
    // separately.
    view = Utils.findRequiredView(source, R.id.btn_music_state, "field 'playStateButton' and method 'onClick'");
    target.playStateButton = Utils.castView(view, R.id.btn_music_state, "field 'playStateButton'", ImageView.class);
    playStateView = view;
    // ButterKnife's debouncing listener suppresses rapid repeated clicks before forwarding to
    // onClick, which switches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_music_play_model, "field 'playModelImageView' and method 'onClick'");
    target.playModelImageView = Utils.castView(view, R.id.btn_music_play_model, "field 'playModelImageView'", ImageView.class);
    playModelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'mSeekBar'", SeekBar.class);
    target.maxTimeTextView = Utils.findRequiredViewAsType(source, R.id.maxTime, "field 'maxTimeTextView'", TextView.class);
    target.currentTimeTextView = Utils.findRequiredViewAsType(source, R.id.currentTime, "field 'currentTimeTextView'", TextView.class);
    target.musicStyleButton = Utils.findRequiredViewAsType(source, R.id.button, "field 'musicStyleButton'", Button.class);
    // Declared as a plain View on the fragment, so no typed lookup or cast is needed.
    target.controlRootView = Utils.findRequiredView(source, R.id.music_control_parent, "field 'controlRootView'");
    view = Utils.findRequiredView(source, R.id.btn_add_music, "field 'addMusicButton' and method 'onClick'");
    target.addMusicButton = Utils.castView(view, R.id.btn_add_music, "field 'addMusicButton'", Button.class);
    addMusicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Click-only binding; the view is found purely to attach the shared onClick handler.
    view = Utils.findRequiredView(source, R.id.btn_music_next, "method 'onClick'");
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_music_previous, "method 'onClick'");
    previousView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_music_list, "method 'onClick'");
    listView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Reads and clears target first so that a repeated call fails fast. It then nulls every fragment
   * field and removes each listener so the views no longer reference the fragment.
   */
  @Override
  @CallSuper
  public void unbind() {
    FragmentMusic2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.musicNameTextView = null;
    target.musicInstructionTextView = null;
    target.playStateButton = null;
    target.playModelImageView = null;
    target.mSeekBar = null;
    target.maxTimeTextView = null;
    target.currentTimeTextView = null;
    target.musicStyleButton = null;
    target.controlRootView = null;
    target.addMusicButton = null;

    playStateView.setOnClickListener(null);
    playStateView = null;
    playModelView.setOnClickListener(null);
    playModelView = null;
    addMusicView.setOnClickListener(null);
    addMusicView = null;
    nextView.setOnClickListener(null);
    nextView = null;
    previousView.setOnClickListener(null);
    previousView = null;
    listView.setOnClickListener(null);
    listView = null;
  }
}
