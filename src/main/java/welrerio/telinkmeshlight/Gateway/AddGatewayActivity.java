/*
 * Screen that shows HTML tips, blinks a green indicator every 800 ms, enables the confirm button
 * only while its checkbox is ticked, and on confirm opens ConfigGatewayActivity with type 777 and
 * closes itself. A menu entry opens ApAddGatewayActivity, and the static weak instance lets that
 * screen finish this one later.
 */
package welrerio.telinkmeshlight.Gateway;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welrerio.telinkmeshlight.R;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import welrerio.telinkmeshlight.ActivityBase;
import welrerio.telinkmeshlight.Common.handler.AppUtils;

public class AddGatewayActivity extends ActivityBase {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private Context context;

    @BindView(R.id.iv_green)
    ImageView iv_green;

    @BindView(R.id.tv_tips)
    TextView tv_tips;

    @BindView(R.id.cb_next)
    CheckBox cb_next;

    @BindView(R.id.btn_confirm)
    Button btn_confirm;

    private boolean greenVisible = true;

    /**
     * Runs on the Timer's thread, so the toggle is posted through AppUtils' handler rather than
     * touching the view directly; the indicator is shown while the flag is false.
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
        setContentView(R.layout.activity_add_gateway);
        // Registered so finishIfOpen can close this screen; the weak reference does not keep a
        // destroyed activity alive.
        instance = new WeakReference<>(this);
        context = this;
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());
        showTipsAndStartBlink();


    }
    public void showTipsAndStartBlink() {
        tv_tips.setText(Html.fromHtml(getString(R.string.add_gateway_text1)));

        // The single blinkTask field can be scheduled only once, so a second call on the same
        // instance throws IllegalStateException; the first flip runs at once.
        timer = new Timer();
        timer.schedule(blinkTask, 0, 800);
    }

    @OnClick
    void agree() {
        // The whole row toggles the box, and the button's enabled state is kept equal to the box.
        cb_next.setChecked(!cb_next.isChecked());
        btn_confirm.setEnabled(cb_next.isChecked());
    }

    @OnClick
    void confirm() {
        Intent intent = new Intent(context, ConfigGatewayActivity.class);
        intent.putExtra("type", 777);
        startActivity(intent);
        finish();
    }

    public static WeakReference<AddGatewayActivity> instance;

    public static void finishIfOpen() {
        if (instance != null && instance.get() != null) {
            instance.get().finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ap_mode, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Stops the blink ticks so no more toggles are posted after the activity is destroyed.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_ap) {
            startActivity(new Intent(this, ApAddGatewayActivity.class));
        }
        return true;
    }
}
