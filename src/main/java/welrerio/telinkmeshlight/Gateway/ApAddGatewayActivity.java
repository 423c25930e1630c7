/*
 * Second gateway-adding screen, opened from AddGatewayActivity's menu: it blinks the green
 * indicator every 300 ms, ties the confirm button to the checkbox, and on confirm opens
 * ConfigGatewayActivity with type 999. Confirming closes this screen and, through finishIfOpen,
 * any open AddGatewayActivity too.
 */
package welrerio.telinkmeshlight.Gateway;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welrerio.telinkmeshlight.R;

import java.util.Timer;
import java.util.TimerTask;

import welrerio.telinkmeshlight.ActivityBase;
import welrerio.telinkmeshlight.Common.handler.AppUtils;

public class ApAddGatewayActivity extends ActivityBase {
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private Context context;

    @BindView(R.id.iv_green)
    ImageView iv_green;

    @BindView(R.id.cb_next)
    CheckBox cb_next;

    @BindView(R.id.btn_confirm)
    Button btn_confirm;

    private boolean greenVisible = true;

    /**
     * Same blink as AddGatewayActivity but scheduled every 300 ms; the view toggle is posted
     * through AppUtils' handler from the Timer thread.
     */
    private TimerTask blinkTask = new TimerTask() {
        @Override
        public void run() {

            AppUtils.getHandler().post(() -> {
                greenVisible = !greenVisible;
                iv_green.setVisibility(greenVisible ? View.GONE : View.VISIBLE);
            });
        }
    };

    private Timer timer;

    @Override
    public void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ap_add_gateway2);
        context = this;
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());
        startBlinking();
    }

    public void startBlinking() {

        timer = new Timer();
        timer.schedule(blinkTask, 0, 300);
    }

    @OnClick
    void agree() {
        cb_next.setChecked(!cb_next.isChecked());
        btn_confirm.setEnabled(cb_next.isChecked());
    }

    @OnClick
    void confirm() {
        Intent intent = new Intent(context, ConfigGatewayActivity.class);
        intent.putExtra("type", 999);
        startActivity(intent);

        finish();
        // Closes the earlier screen as well, so neither gateway screen stays on the back stack.
        AddGatewayActivity.finishIfOpen();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further posts to the handler once the screen is gone.
        timer.cancel();
        super.onDestroy();
    }
}
