/*
 * Shows the devices found during pairing. The list view and add button are public so the host can
 * fill and control them, and pressing the add button asks the host activity to search again.
 */
package welrerio.telinkmeshlight;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welrerio.telinkmeshlight.R;

/**
 * The binding wires onAddClick to btn_add_device, which searches for one more device.
 */
public class FindDeviceFragment extends ButterKnifeFragment {
    @BindView(R.id.lv_device_list)
    public ListView lv_device_list;
    @BindView(R.id.btn_add_device)
    public Button btn_add_device;
    /**
     * Not bound by annotation; createContentView looks it up by id when it inflates the layout.
     */
    public TextView tv_create_meshplace_info;

    /**
     * The host activity must implement EmptyDeviceFragment.OnSearchAgainListener; otherwise the
     * cast throws ClassCastException.
     */
    @OnClick(R.id.btn_add_device)
    public void onAddClick() {
        ((EmptyDeviceFragment.OnSearchAgainListener) getActivity()).onSearchAgain();
    }

    @Override
    public View createContentView() {
        View view = View.inflate(getActivity(), R.layout.fragment_find_device, null);
        // Set right after inflation, so it stays null until createContentView has run.
        tv_create_meshplace_info = view.findViewById(R.id.tv_create_meshplace_info);
        return view;
    }

    @Override
    public void initData() {
    }
}
