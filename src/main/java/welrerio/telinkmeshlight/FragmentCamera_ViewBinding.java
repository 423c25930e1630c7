/*
 * Connects a FragmentCamera to its ten views. The constructor finds each view by id in the source
 * view, checks its type and stores it in the matching fragment field, and unbind sets all those
 * fields back to null. There are no listeners to detach. The fragment calls unbind from
 * onDestroyView, and after that its view fields must not be used until a new binding is made.
 */
package welrerio.telinkmeshlight;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.camera.view.PreviewView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welrerio.telinkmeshlight.R;

import welrerio.telinkmeshlight.view.ImagePreviewView;
import welrerio.telinkmeshlight.view.RGBView;
import info.hoang8f.android.segmented.SegmentedGroup;

public class FragmentCamera_ViewBinding implements Unbinder {
  private FragmentCamera target;

  @UiThread
  public FragmentCamera_ViewBinding(FragmentCamera target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is missing from the layout or
    // the view has another type, so the layout must contain all ten views.
    target.CameraTvNotCamera = Utils.findRequiredViewAsType(source, R.id.f_camera_tvNotCamera, "field 'CameraTvNotCamera'", TextView.class);
    target.CameraLayoutContainer = Utils.findRequiredViewAsType(source, R.id.f_camera_layoutContainer, "field 'CameraLayoutContainer'", PreviewView.class);
    target.CameraImagePreviewView1 = Utils.findRequiredViewAsType(source, R.id.f_camera_imagePreviewView1, "field 'CameraImagePreviewView1'", ImagePreviewView.class);
    target.CameraRadioAuto = Utils.findRequiredViewAsType(source, R.id.f_camera_radioAuto, "field 'CameraRadioAuto'", RadioButton.class);
    target.CameraRadioManual = Utils.findRequiredViewAsType(source, R.id.f_camera_radioManual, "field 'CameraRadioManual'", RadioButton.class);
    target.CameraSegmentedRadioGroup1 = Utils.findRequiredViewAsType(source, R.id.f_camera_segmentedRadioGroup1, "field 'CameraSegmentedRadioGroup1'", SegmentedGroup.class);
    target.CameraBtnColorPix = Utils.findRequiredViewAsType(source, R.id.f_camera_btnColorPix, "field 'CameraBtnColorPix'", Button.class);
    target.CameraTvColor = Utils.findRequiredViewAsType(source, R.id.f_camera_tvColor, "field 'CameraTvColor'", TextView.class);
    target.CameraRbgView1 = Utils.findRequiredViewAsType(source, R.id.f_camera_rbgView1, "field 'CameraRbgView1'", RGBView.class);
    target.CameraUi = Utils.findRequiredViewAsType(source, R.id.f_camera_ui, "field 'CameraUi'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentCamera target = this.target;
    // The first unbind nulls target, so repeating the call throws here rather than clearing the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.CameraTvNotCamera = null;
    target.CameraLayoutContainer = null;
    target.CameraImagePreviewView1 = null;
    target.CameraRadioAuto = null;
    target.CameraRadioManual = null;
    target.CameraSegmentedRadioGroup1 = null;
    target.CameraBtnColorPix = null;
    target.CameraTvColor = null;
    target.CameraRbgView1 = null;
    target.CameraUi = null;
  }
}
