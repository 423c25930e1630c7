/*
 * Guides the user through finding the colour order of a light strip and writes the chosen order to
 * the device. startCalibration reads the device's raw status, takes its current sort type, maps it
 * to a permutation of red, green and blue, and lights the first colour. The user marks which
 * colour they see. Next records that pick and lights the second colour, and Prev undoes it.
 * Complete records the second pick and takes the third from the one radio button still shown. The
 * three picks are turned into a sort type and sent to the device, and the activity closes only
 * when that succeeds.
 */
package welrerio.telinkmeshlight.Activity.Symphony;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welrerio.telinkmeshlight.R;

import io.reactivex.Observable;

import welrerio.telinkmeshlight.ActivityCMDBase;
import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.COMM.Protocol.LightCommands;
import welrerio.telinkmeshlight.COMM.SyncRequestClient;
import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.net.util.RxSchedulers;

public class SymphonyColorCalibrationActivity extends ActivityCMDBase {
  @BindView(R.id.toolbar)
  Toolbar toolbar;
  @BindView(R.id.rg_color)
  RadioGroup rg_color;
  @BindView(R.id.rb_red)
  RadioButton rb_red;
  @BindView(R.id.rb_green)
  RadioButton rb_green;
  @BindView(R.id.rb_blue)
  RadioButton rb_blue;
  @BindView(R.id.btn_next)
  Button btn_next;
  @BindView(R.id.btn_prev)
  Button btn_prev;
  @BindView(R.id.btn_complete)
  Button btn_complete;
  private SyncRequestClient sender;
  BaseDevice device;
  private String TAG = SymphonyColorCalibrationActivity.class.getSimpleName();

  int sortType = -1;//当前灯颜色排序类型
  int step = 0;//灯色步骤
  int selectedColor = -1;//选择的颜色
  /**
   * Indexed by step; each entry is 0 for red, 1 for green, 2 for blue, or -1 while not yet chosen.
   */
  int[] chosenColors = new int[]{
          -1, -1, -1
  };//选择的颜色数组
  /**
   * Stays null until the status query succeeds, and also when the reported sort type is outside 0
   * to 5; Next does nothing while it is null.
   */
  int[] sortOrder;

  /**
   * Maps a sort type to the colour shown at each step, for example 3 gives {1, 2, 0}, which is
   * green, blue, red; any other value gives null.
   */
  private int[] getSortOrderPermutation(int order) {
    switch (order) {

      case 0: {
        return new int[]{0, 1, 2};
      }
      case 1: {
        return new int[]{0, 2, 1};
      }
      case 2: {
        return new int[]{1, 0, 2};
      }
      case 3: {
        return new int[]{1, 2, 0};
      }
      case 4: {
        return new int[]{2, 0, 1};
      }
      case 5: {
        return new int[]{2, 1, 0};
      }
    }
    return null;
  }

  /**
   * Reverse of getSortOrderPermutation on the user's picks, for example {2, 0, 1} gives 4; a -1 or
   * a repeated colour matches no case and gives -1.
   */
  private int findSortType() {
    if (chosenColors[0] == 0 && chosenColors[1] == 1 && chosenColors[2] == 2)
      return 0;
    else if (chosenColors[0] == 0 && chosenColors[1] == 2 && chosenColors[2] == 1)
      return 1;
    else if (chosenColors[0] == 1 && chosenColors[1] == 0 && chosenColors[2] == 2)
      return 2;
    else if (chosenColors[0] == 1 && chosenColors[1] == 2 && chosenColors[2] == 0)
      return 3;
    else if (chosenColors[0] == 2 && chosenColors[1] == 0 && chosenColors[2] == 1)
      return 4;
    else if (chosenColors[0] == 2 && chosenColors[1] == 1 && chosenColors[2] == 0)
      return 5;

    return -1;
  }

  /**
   * 排序颜色列表，步数
   *
   * @return 颜色
   */
  private int getSendColorInt(int[] sortOrder, int step) {

    int color;
    // For example, with sortOrder {1, 2, 0} and step 1 the entry is 2, so blue is sent; an entry
    // other than 0 to 2 gives white.
    switch (sortOrder[step]) {
      case 0:
        color = Color.RED;
        break;
      case 1:
        color = Color.GREEN;
        break;
      case 2:
        color = Color.BLUE;
        break;
      default:
        color = Color.WHITE;
        break;
    }
    Log.i(TAG, "getSendRGBColorInt: " + Integer.toHexString(color));
    return color;
  }

  /**
   * Names list the three colour letters in the order of the sort type; anything outside 0 to 5
   * gives SORT_NULL.
   */
  private String getSortName(int sortType) {
    switch (sortType) {
      case 0:
        return "SORT_RGB";
      case 1:
        return "SORT_RBG";
      case 2:
        return "SORT_GRB";
      case 3:
        return "SORT_GBR";
      case 4:
        return "SORT_BRG";
      case 5:
        return "SORT_BGR";
    }
    return "SORT_NULL";
  }

  private void initViews() {
    ButterKnife.bind(this);
    toolbar.setNavigationOnClickListener(view -> {
      finish();
    });
    rg_color.setOnCheckedChangeListener((group, checkedId) -> {
      // clearCheck fires this listener with -1, which takes the default branch and returns, so
      // selectedColor is left as refreshColorChoice set it.
      int col = -1;
      switch (checkedId) {
        case R.id.rb_red:
          col = 0;
          break;
        case R.id.rb_green:
          col = 1;
          break;
        case R.id.rb_blue:
          col = 2;
          break;
        default:
          return;
      }
      selectedColor = col;
    });
  }

  @OnClick(R.id.btn_next)
  public void onBtnNextClick(View view) {
    //第一次点击下一步.
    if (rg_color.getCheckedRadioButtonId() == -1) {//未选择颜色
      Toast.makeText(this, getResources().getText(R.string.tips_choose_light_trips_color), Toast.LENGTH_SHORT).show();
      return;
    }
    if (sortOrder == null) {
      return;
    }
    // This is the first pick: it is stored at step 0, and step becomes 1 so the second colour of
    // the order is lit.
    chosenColors[step] = selectedColor;
    step++;
    //根据排除条件，剔除剩余选项
    refreshColorChoice();
    //获取下一颜色，并发送.
    byte[] cmd = LightCommands.buildDualColor(getDeviceType(), 1, getSendColorInt(sortOrder, step), 0, 0, 0);
    ConnectionManager.getInstance().sendCommand((byte) -9, device.getNumber(), cmd);

    //按钮切换，视图切换
    btn_next.setVisibility(View.GONE);
    btn_prev.setVisibility(View.VISIBLE);
    btn_complete.setVisibility(View.VISIBLE);
  }

  @OnClick(R.id.btn_prev)
  public void onBtnPrevClick(View view) {
    //撤销上一步.
    step--;
    chosenColors[step] = -1;
    selectedColor = -1;
    refreshColorChoice();
    //发送当前颜色
    byte[] cmd = LightCommands.buildDualColor(getDeviceType(), 1, getSendColorInt(sortOrder, step), 0, 0, 0);
    // Lights the step-0 colour again so the user can pick it anew.
    ConnectionManager.getInstance().sendCommand((byte) -9, device.getNumber(), cmd);
    btn_next.setVisibility(View.VISIBLE);
    btn_prev.setVisibility(View.GONE);
    btn_complete.setVisibility(View.GONE);
  }

  @OnClick(R.id.btn_complete)
  public void onBtnCompleteClick(View view) {
    if (rg_color.getCheckedRadioButtonId() == -1) {//未选择颜色
      Toast.makeText(this, getResources().getText(R.string.tips_choose_light_trips_color), Toast.LENGTH_SHORT).show();
      return;
    }

    // Stores the second pick at step 1.
    chosenColors[step] = selectedColor;
    step++;

    //根据排除条件，剔除最后一项.
    refreshColorChoice();
    // Two different colours are now hidden, so only one button remains shown; for example, picks
    // red then blue leave green, giving {0, 2, 1} and sort type 1.
    if (rb_red.getVisibility() == View.VISIBLE) {
      selectedColor = 0;
    } else if (rb_green.getVisibility() == View.VISIBLE) {
      selectedColor = 1;
    } else if (rb_blue.getVisibility() == View.VISIBLE) {
      selectedColor = 2;
    }
    chosenColors[step] = selectedColor;
    step++;

    refreshColorChoice();

    int sortType = findSortType();
    // With no matching order the activity just logs and stays open.
    if (sortType == -1) {
      Log.e(TAG, "onBtnCompleteClick: SORT_NULL");
    } else {
      //分析确定结果，发送结果.
      Log.i(TAG, "complete: " + getSortName(sortType));
      // The payload is the device type, 1, the sort type and 0, sent with command -7.
      byte[] cmd = new byte[]{(byte) device.getDeviceType(), 1, (byte) sortType, 0};
      ConnectionManager.getInstance().sendCommand((byte) -7, device.getNumber(), cmd);
      finish();
    }
  }

  private void refreshColorChoice() {
    // The -1 case comes from an undo and shows every hidden button again; otherwise only the
    // picked colour's button is hidden.
    if (selectedColor == -1) {
      if (rb_red.getVisibility() == View.GONE)
        rb_red.setVisibility(View.VISIBLE);
      if (rb_green.getVisibility() == View.GONE)
        rb_green.setVisibility(View.VISIBLE);
      if (rb_blue.getVisibility() == View.GONE)
        rb_blue.setVisibility(View.VISIBLE);
    } else {
      switch (selectedColor) {
        case 0:
          rb_red.setVisibility(View.GONE);
          break;
        case 1:
          rb_green.setVisibility(View.GONE);
          break;
        case 2:
          rb_blue.setVisibility(View.GONE);
          break;
      }
    }
    // Resets the pick so each step needs a fresh choice.
    selectedColor = -1;
    rg_color.clearCheck();
  }

  private void startCalibration() {
    if (device == null) {
      Log.e(TAG, "startCalibrateAction: no device!");
      return;
    }
    showLoading("");
    RxSchedulers.applySchedulers(Observable.<Object>create(emitter -> {
      //向设备查询状态

      byte[] rawData = sender.getRawStatus(device.getNumber(), device.getDeviceType());
      emitter.onNext(rawData);
    })).subscribe(o -> {
      //解析
      byte[] rawData = ((byte[]) o);
      dismissLoading();
      // Byte 5 of the raw status is taken as the device's current sort type; a value outside 0 to
      // 5 leaves sortOrder null.
      sortType = rawData[5];
      sortOrder = getSortOrderPermutation(sortType);
      Log.i(TAG, "sendQueryCommand Success: sortType:" + getSortName(sortType));
      // 发送第一步的颜色，用于色彩校准
      byte[] cmd = LightCommands.buildDualColor(getDeviceType(), 1, getSendColorInt(sortOrder, 0), 0, 0, 0);
      ConnectionManager.getInstance().sendCommand((byte) -9, device.getNumber(), cmd);

    }, throwable -> {
      dismissLoading();
      Log.e(TAG, "onError: " + throwable.getLocalizedMessage());
      // A failed query closes the activity, because no calibration can start without the current
      // order.
      finish();
    });


  }

  @Override
  public void onPointerCaptureChanged(boolean hasCapture) {
    super.onPointerCaptureChanged(hasCapture);
  }

  @Override
  public void initView(Bundle savedInstanceState) {
    setContentView(R.layout.activity_symphony_color_calibration);
    initViews();
    // Only the first device in the list is calibrated.
    device = getDevices().get(0);

    // The client must exist before startCalibration, which uses it for the status query.
    sender = new SyncRequestClient();
    startCalibration();
  }
}
