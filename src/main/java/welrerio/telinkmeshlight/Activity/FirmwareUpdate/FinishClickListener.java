/*
 * Click handler that closes the AutomaticOtaActivity it was built with when the view it is
 * attached to is clicked.
 */
package welrerio.telinkmeshlight.Activity.FirmwareUpdate;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
  final AutomaticOtaActivity activity;

  FinishClickListener(AutomaticOtaActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.finish();
  }
}
