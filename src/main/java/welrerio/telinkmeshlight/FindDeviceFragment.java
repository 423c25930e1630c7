package welrerio.telinkmeshlight;

import android.widget.Button;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welrerio.telinkmeshlight.R;

/**
 * Subclasses implement onAddClick; the binding wires it to btn_add_device.
 */
public abstract class FindDeviceFragment extends ButterKnifeFragment {
    @BindView(R.id.lv_device_list)
    public ListView lv_device_list;
    @BindView(R.id.btn_add_device)
    public Button btn_add_device;

    @OnClick(R.id.btn_add_device)
    public abstract void onAddClick();
}
