/*
 * Lets the user pick a touch panel type from a grid, then switches from the selection layout to a
 * tips layout whose text depends on the type. Confirming is gated by a checkbox that the ll_click
 * row toggles. Confirm opens ActivitySettingMeshAddNew and finishes the host activity. For types 0
 * to 3 a battery action sheet comes first, and choosing the second option skips the tips and
 * confirms at once. The help text opens the reset page in a browser.
 */
package welrerio.telinkmeshlight.Activity.TouchPanel;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import welrerio.telinkmeshlight.Activity.BaseActivity;
import welrerio.telinkmeshlight.ActivitySettingMeshAddNew;
import welrerio.telinkmeshlight.ButterKnifeFragment;
import welrerio.telinkmeshlight.Common.UrlConfig;
import welrerio.telinkmeshlight.UserControl.ActionSheet;
import welrerio.telinkmeshlight.model.ListValueItem;

public class TouchTipsFragment extends ButterKnifeFragment {
    @BindView(R.id.ll_select)
    LinearLayout ll_select;
    @BindView(R.id.ll_tips)
    LinearLayout ll_tips;
    @BindView(R.id.iv)
    ImageView iv;
    @BindView(R.id.textView3)
    TextView tv;
    @BindView(R.id.cb_next)
    CheckBox cb_next;
    @BindView(R.id.btn_confirm)
    Button btn_confirm;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.animation_view)
    LottieAnimationView lottieAnimationView;
    @BindView(R.id.device_save_power)
    TextView deviceSavePower;
    @BindView(R.id.device_reset_first)
    TextView deviceResetFirst;
    @BindView(R.id.tv_help)
    TextView tvHelp;
    @BindView(R.id.cb_text)
    TextView cbText;

    private List<TouchPanelItem> createPanelItems() {
        List<TouchPanelItem> items = new ArrayList<>();
        // The type numbers 0 to 6 select the branch in bindPanelItem: 6 is the scene flow, 4 and 5
        // are remotes, and every other value gets the battery prompt.
        items.add(new TouchPanelItem("dim", 0, R.string.str_panel_on_off, R.drawable.panel_dim, R.drawable.panel_dim_active));
        items.add(new TouchPanelItem("cct", 1, R.string.str_panel_on_off, R.drawable.panel_cct, R.drawable.panel_cct_active));
        items.add(new TouchPanelItem("rgb", 2, R.string.str_panel_symbol, R.drawable.panel_rgb, R.drawable.panel_rgb_active_new));
        items.add(new TouchPanelItem("rgbw", 3, R.string.str_panel_symbol, R.drawable.panel_rgbw, R.drawable.panel_rgbw_active));
        items.add(new TouchPanelItem("remote", 4, R.string.str_panel_remote, R.drawable.panel_remote24, R.drawable.panel_remote24_active));
        items.add(new TouchPanelItem("remote", 5, R.string.str_panel_remote, R.drawable.panel_remote28, R.drawable.panel_remote24_active));
        items.add(new TouchPanelItem("scene", 6, R.string.str_panel_evo, R.drawable.panel_scene_active, R.drawable.panel_scene_active));
        return items;
    }


    /**
     * The options carry the values 1 and 2. The callback receives true only when the first option
     * (str_bat) is picked, so choosing the second reports false. Nothing is reported if the
     * callback is null.
     */
    private void showBatteryDialog(BaseActivity.BooleanCallback callback) {
        ArrayList<ListValueItem> items = new ArrayList<>();
        items.add(new ListValueItem(1, activity.getString(R.string.str_bat)));
        items.add(new ListValueItem(2, activity.getString(R.string.str_no_bat)));
        ActionSheet sheet = new ActionSheet(activity) {
            @Override
            public void onItemSelected(int index, ListValueItem item) {
                if (callback != null) {
                    callback.onResult(item.value == 1);
                }
            }
        };
        sheet.setItems(items);
        sheet.show(getView());
    }

    private void bindPanelItem(TouchPanelItem item) {
        // The scene type shows the animation instead of the static image, which is not set on this
        // path. It also replaces the two note texts, the help text and the checkbox label.
        if (item.getType() == 6) {
            iv.setVisibility(View.GONE);
            lottieAnimationView.setVisibility(View.VISIBLE);
            ll_select.setVisibility(View.GONE);
            ll_tips.setVisibility(View.VISIBLE);
            tv.setText(getString(item.getTitleRes()));
            deviceSavePower.setText(R.string.AddRemote_note_supplement);
            deviceResetFirst.setText(R.string.AddRemote_Note2);
            tvHelp.setText(R.string.AddRemote_How_Reset);
            cbText.setText(R.string.str_scene_remote_next);
        } else if (item.getType() == 4 || item.getType() == 5) {
            iv.setImageResource(item.getActiveIcon());
            ll_select.setVisibility(View.GONE);
            ll_tips.setVisibility(View.VISIBLE);
            tv.setText(getString(item.getTitleRes()));
        } else {
            // Example: tapping rgb (type 2) and picking the second option calls confirm()
            // directly. The checkbox step is skipped and the add screen starts.
            showBatteryDialog(selected -> {
                if (selected) {
                    iv.setImageResource(item.getActiveIcon());
                    ll_select.setVisibility(View.GONE);
                    ll_tips.setVisibility(View.VISIBLE);
                    tv.setText(getString(item.getTitleRes()));
                } else {
                    confirm();
                }
            });
        }
    }


    @OnClick(R.id.ll_click)
    void agree() {
        // The click is handled on the surrounding row, so the checkbox is flipped by hand. The
        // button's enabled state then mirrors it, for example checked means enabled.
        cb_next.setChecked(!cb_next.isChecked());
        btn_confirm.setEnabled(cb_next.isChecked());
    }


    @OnClick(R.id.btn_confirm)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    void confirm() {
        Intent intent = new Intent(getContext(), ActivitySettingMeshAddNew.class);
        // Every shown path passes addType 1, whichever panel type was chosen.
        intent.putExtra("addType", 1);
        startActivity(intent);
        // Finishing the host means returning from the add screen does not come back here. This
        // throws NullPointerException if the fragment is no longer attached.
        Objects.requireNonNull(getActivity()).finish();
    }

    @OnClick(R.id.tv_help)
    void goToSupport() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + UrlConfig.resetUrl + "&appFrom=ZG"));
        activity.startActivity(intent);
    }


    @Override
    public void initData() {
        // The cast fails with ClassCastException unless the host is AddTouchPanelActivity.
        AddTouchPanelActivity touchActivity = ((AddTouchPanelActivity) activity);
        // The checkbox starts unticked and the button disabled, so confirm cannot be pressed until
        // the user ticks the row.
        cb_next.setChecked(false);
        btn_confirm.setEnabled(false);
        // The animation loads its images from the breathe/ assets folder.
        lottieAnimationView.setImageAssetsFolder("breathe/");
        TouchPanelAdapter adapter = new TouchPanelAdapter();
        adapter.submitList(createPanelItems());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this::bindPanelItem);
    }

    @Override
    public View createContentView() {

        // The view is inflated with no parent, so the layout's root layout parameters are not
        // resolved against a container.
        return View.inflate(getActivity(), R.layout.fragment_touch_tips, null);
    }
}
