/*
 * Shows a ring of one hundred numbered items plus a brightness and a speed slider, and turns user
 * input into commands for the device that the tab activity controls. When the view is created it
 * restores the saved favourites ring from preferences and runs one status query. If the reported
 * channel is 0x25, the settings and then the sensor data are pushed into the ring and the sliders.
 * The mode field, set by ring selections and the switch, decides which of two commands
 * sendCurrentState sends. The query subscription is disposed with the view, while the request
 * client is released with the fragment.
 */
package welrerio.telinkmeshlight.Activity.Symphony;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.welrerio.telinkmeshlight.R;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import welrerio.telinkmeshlight.Activity.Symphony.view.CircleMenu;
import welrerio.telinkmeshlight.BaseTabFragment;
import welrerio.telinkmeshlight.COMM.SyncRequestClient;
import welrerio.telinkmeshlight.COMM.status.ColorStatus;
import welrerio.telinkmeshlight.COMM.status.ScheduleInfo;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.net.util.GsonHelper;
import welrerio.telinkmeshlight.net.util.RxSchedulers;

public class FunctionModeFragment extends BaseTabFragment {
  @BindView(R.id.sb_light)
  SeekBar sb_light;
  @BindView(R.id.sb_speed)
  SeekBar sb_speed;
  @BindView(R.id.cm)
  CircleMenu cm;
  @BindView(R.id.root)
  ConstraintLayout root;
  /**
   * Created once in onViewCreated and reused if the view is rebuilt; released only in onDestroy.
   */
  private SyncRequestClient sender;
  private Disposable subscription;
  private Unbinder unbinder;
  /**
   * -1 means the switch was turned off, 0xFF means it was turned on, and any other value is the
   * ring position last selected; it starts at 0 before any input.
   */
  private int mode;

  private void subscribeState() {

    // This loading indicator is dismissed by the error or completion handler, or by onDestroyView
    // if the query is still running.
    activity.showLoading("");
    // Kept so that onDestroyView can dispose it and stop callbacks into released views.
    subscription = RxSchedulers.applySchedulers(Observable.<Object>create(emitter -> {
      //查询状态，通道为0x25时再查询颜色状态
      ScheduleInfo scheduleInfo = sender.getSettings(getTabActivity().controlAddress, getTabActivity().getDeviceType());
      // For any other channel nothing is emitted and the stream just completes, so the controls
      // keep their current values.
      if (scheduleInfo.getChannel() == 0x25) {
        emitter.onNext(scheduleInfo);
        emitter.onNext(sender.getSensorData(getTabActivity().controlAddress, getTabActivity().getDeviceType()));
      }
      emitter.onComplete();
    })).subscribe(o -> {

      // Brightness selects the ring item and temperature sets the speed slider; the return skips
      // the ColorStatus check for this emission.
      if (o instanceof ScheduleInfo) {
        ScheduleInfo info = ((ScheduleInfo) o);
        cm.setSelectedItem(info.getBrightness());
        sb_speed.setProgress(info.getTemperature());
        return;
      }
      // Only a ColorStatus updates the brightness slider, from its mode value; other types of the
      // second emission are ignored.
      if (o instanceof ColorStatus) {
        ColorStatus info = ((ColorStatus) o);
        sb_light.setProgress(info.getMode());
      }
    }, throwable -> activity.dismissLoading(), () -> activity.dismissLoading());
  }

  public static FunctionModeFragment newInstance() {
    return new FunctionModeFragment();
  }

  private void sendSmallMenuState() {
    // The tab activity can be null when the fragment is detached, so the command is then skipped.
    if (getTabActivity() != null)
      getTabActivity().sendRawCommand(cm.getSmallItems(), sb_light.getProgress(), sb_speed.getProgress());
  }

  private void sendCurrentState() {
    // For example, after the switch is clicked off, mode is -1 and the favourites plus both slider
    // values go out as a raw command instead of a mode command.
    if (mode == -1) {//关
      sendSmallMenuState();
    } else {
      //设置模式
      if (getTabActivity() != null)
        getTabActivity().sendSixIntCommand(mode, sb_light.getProgress(), sb_speed.getProgress());

    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_function_mode, container, false);
    unbinder = ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public void onDestroy() {
    // The client is released here, not in onDestroyView, so it lives for the whole fragment.
    if (sender != null)
      sender.release();
    if (subscription != null && !subscription.isDisposed())
      subscription.dispose();
    super.onDestroy();
  }

  @Override
  public void onDestroyView() {
    // Only a query that is still running needs the loading indicator dismissed here, because its
    // own handlers already did that once it finished.
    if (subscription != null && !subscription.isDisposed()) {
      subscription.dispose();
      activity.dismissLoading();
    }
    unbinder.unbind();
    super.onDestroyView();
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (sender == null)
      sender = new SyncRequestClient();
    ArrayList<String> menuItems = new ArrayList<>();
    // Fills the ring with the labels "1" to "100".
    for (int i = 1; i <= 100; i++) {
      menuItems.add(i + "");
    }
    cm.setMenuItems(menuItems);
    //从shareper中读取喜欢的
    String res = PrefsManager.getInstance().getString("RBM_LIKE", "");
    // With no saved value the ring keeps its default favourites.
    if (!TextUtils.isEmpty(res)) {
      List<String> LASTSMALLITEMRes = GsonHelper.getInstance().parseList(res, String.class);
      ArrayList<String> LASTSMALLITEM = new ArrayList<>(LASTSMALLITEMRes);
      cm.setSmallMenuItems(LASTSMALLITEM);
    }
    subscribeState();
    cm.setOnControlListener(new CircleMenu.OnControlListener() {
      @Override
      public void onItemSelected(int position) {
        mode = position;
        // While the tab is not visible, a selection only updates mode; the next slider release or
        // switch click sends it.
        if (userVisible)
          sendCurrentState();
      }

      @Override
      public void onSwitchChanged(boolean isClicked, boolean checked) {
        // Switch changes with isClicked false leave mode and the device untouched.
        if (isClicked) {
          mode = checked ? 0xFF : -1;
          sendCurrentState();
        }
      }

      @Override
      public void onSmallMenuChanged(ArrayList<String> large, ArrayList<String> small) {
        // Stored under the same key that onViewCreated reads, so the favourites survive a restart.
        String s = GsonHelper.getInstance().toJsonList(small);
        PrefsManager.getInstance().putString("RBM_LIKE", s);
      }
    });
    sb_light.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      // Sends once when the thumb is released, not on every progress step.
      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        sendCurrentState();
      }
    });

    sb_speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        sendCurrentState();
      }
    });


  }


}
