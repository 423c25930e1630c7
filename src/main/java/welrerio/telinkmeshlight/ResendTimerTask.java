/*
 * Timer task that counts down the resend delay kept in VerifyActivity's shared countdown field.
 * Each run decrements it on the timer thread and posts the button changes to the main handler,
 * because views may only be changed on the UI thread. While counting, the button shows the
 * remaining value and stays grey and disabled. At zero it is restored and re-enabled, and the
 * owning timer is cancelled.
 */
package welrerio.telinkmeshlight;

import android.graphics.Color;
import android.widget.Button;

import com.welrerio.telinkmeshlight.R;

import java.util.Timer;
import java.util.TimerTask;

import welrerio.telinkmeshlight.Common.WelrerioLightApplication;

class ResendTimerTask extends TimerTask {
    final VerifyActivity activity;
    final Button button;
    final Timer timer;

    ResendTimerTask(VerifyActivity activity, Button button, Timer timer) {
        this.activity = activity;
        this.button = button;
        this.timer = timer;
    }

    @Override
    public void run() {
        activity.countdown--;
        WelrerioLightApplication.getMainHandler().post(() -> {
            button.setText(activity.getString(R.string.str_resend) + "(" + activity.countdown + ")");
            button.setTextColor(Color.GRAY);
            button.setEnabled(false);
        });

        // At zero the first post has already queued "(0)". This second post runs after it on the
        // same handler, so the plain enabled label wins.
        if (activity.countdown == 0) {
            WelrerioLightApplication.getMainHandler().post(() -> {
                button.setText(activity.getString(R.string.str_resend));
                button.setTextColor(Color.WHITE);
                button.setEnabled(true);
            });
            // Cancelling the Timer that was passed in stops later runs, so countdown is not
            // decremented below zero.
            timer.cancel();
        }
    }
}
