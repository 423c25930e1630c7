/*
 * Lets the user choose which mesh devices belong to one group, given by the GroupID extra. Loading
 * copies each device's group IDs into groupMembership, keyed by device number, and the list
 * adapter renders and edits that map. Each tapped device is recorded in changedDevices. Saving
 * compares each such device's stored group IDs with the edited ones and sends add or remove
 * commands through MeshRequests. Event-bus subscriptions, registered between onStart and onStop,
 * refresh the map and the list.
 */
package welrerio.telinkmeshlight;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.COMM.Protocol.CommandPackage;
import welrerio.telinkmeshlight.COMM.Protocol.CommandPackageAddorDeleteGroup;
import welrerio.telinkmeshlight.COMM.Protocol.QueryStatusCommand;
import welrerio.telinkmeshlight.COMM.MeshRequests;
import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.Devices.DeviceFactory;
import welrerio.telinkmeshlight.data.GroupInfoDao;
import welrerio.telinkmeshlight.data.MeshDeviceDao;
import welrerio.telinkmeshlight.data.model.MeshGroup;
import welrerio.telinkmeshlight.data.model.DeviceRecord;
import welrerio.telinkmeshlight.data.model.MeshPlace;

public class GroupAssignDevicesActivity extends ActivityBase {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.list_assign_device)
    ListView listView;

    /**
     * Supplies the owner and place IDs for the group and device lookups in getView.
     */
    private MeshPlace meshPlace;


    private ArrayList<BaseDevice> devices = new ArrayList<>();

    /**
     * Resolved from the GroupID extra in loadDevices; every checkbox, edit and command targets its
     * ID.
     */
    private MeshGroup currentGroup;

    /**
     * Device number to list of group IDs; getView reads it and taps edit it, and saving compares
     * it with each device's stored IDs.
     */
    private SparseArray<ArrayList<Integer>> groupMembership = new SparseArray<>();
    /**
     * Devices the user toggled; the contains checks keep one entry per device object.
     */
    private ArrayList<BaseDevice> changedDevices = new ArrayList<>();

    private DeviceAdapter adapter;

    private static class DeviceViewHolder {
        public TextView nameView;
        public TextView groupView;
        public CheckBox checkBox;
        public RelativeLayout rootLayout;

        public DeviceViewHolder(View v) {
            nameView = (TextView) v.findViewById(R.id.tv_device_name);
            groupView = (TextView) v.findViewById(R.id.tv_device_group);
            checkBox = (CheckBox) v.findViewById(R.id.cb_group);
            rootLayout = (RelativeLayout) v.findViewById(R.id.rl_root);

        }

        /**
         * Caches the holder in the view's tag so recycled rows skip the findViewById calls.
         */
        public static DeviceViewHolder from(View v) {
            Object object = v.getTag();
            DeviceViewHolder h = null;
            if (object != null)
                h = (DeviceViewHolder) object;
            if (h == null) {
                h = new DeviceViewHolder(v);
                v.setTag(h);
            }
            return h;
        }
    }

    private class DeviceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Assumes groupMembership has an entry for the device's number, filled by loadDevices or
         * the group-change event.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = View.inflate(GroupAssignDevicesActivity.this, R.layout.list_item_assign_device, null);

            DeviceViewHolder h = DeviceViewHolder.from(convertView);
            BaseDevice device = devices.get(position);
            boolean connected = device.isConnected();

            ArrayList<Integer> groups = groupMembership.get(device.getNumber());

            h.checkBox.setChecked(groups.contains(currentGroup.getGroupID()));

            // Builds a comma-separated list of group names and skips IDs with no local group
            // record. For [1, 2, 3] where 3 has no record, the loop builds "A, B, ", and the
            // last-index branch trims the trailing ", " to give "A, B".
            String text = "";
            for (int i = 0; i < groups.size(); i++) {

                MeshGroup group = GroupInfoDao.getDefaultInstance().findLocalGroup(meshPlace.getOwnerUniID(),meshPlace.getUniID(),groups.get(i));
                if(group==null){
                    if(i==groups.size()-1){
                        if(text.length()>=2)
                            text =
                                    text.substring(0,text.length()-2);
                    }
                    continue;
                }

                String groupName = group.getGroupName();
                if (i == groups.size() - 1) {
                    text += groupName + "";
                } else {
                    text += groupName + ", ";
                }
            }

            // The name comes from the stored local record for the device's address, not from the
            // list entry.
            BaseDevice d = DeviceFactory.create(MeshDeviceDao.getDefaultInstance().getLocalDevice(meshPlace.getOwnerUniID(),meshPlace.getUniID(),device.getAddress()));
            String productName;
            int paint;
            if (connected) {
                productName = d.getOrFillDisplayName();
                paint = Color.WHITE;
            } else {
                productName = d.getOrFillDisplayName() + " (" + getString(R.string.str_offline) + ")";
                paint = Color.GRAY;
            }
            h.nameView.setTextColor(paint);

            h.nameView.setText(productName);
            h.groupView.setText(text);

            // Re-set on every getView; only connected devices respond. A tap flips the checkbox
            // first, then updates the membership list to match.
            h.rootLayout.setOnClickListener((v) -> {
                if (connected) {
                    ArrayList<Integer> groupItems = groupMembership.get(d.getNumber());
                    boolean isChecked = !(h.checkBox.isChecked());
                    h.checkBox.setChecked(isChecked);
                    if (isChecked) {
                        // A device can hold at most eight groups. A ninth is refused with a toast
                        // and the box is unchecked again, and the device is not recorded as
                        // changed.
                        if (groupItems.size() >= 8) {
                            Toast.makeText(GroupAssignDevicesActivity.this, getString(R.string.max_group_8), Toast.LENGTH_SHORT).show();
                            h.checkBox.setChecked(false);
                        } else {
                            if (!changedDevices.contains(d)) {
                                changedDevices.add(d);
                            }
                            if (!groupItems.contains(currentGroup.getGroupID()))
                                groupItems.add(currentGroup.getGroupID());
                        }
                    } else {
                        if (!changedDevices.contains(d)) {
                            changedDevices.add(d);
                        }
                        if (groupItems.contains(currentGroup.getGroupID()))
                            groupItems.remove(Integer.valueOf(currentGroup.getGroupID()));
                    }
                    groupMembership.put(d.getNumber(), groupItems);
                }
            });
            return convertView;
        }
    }

    /**
     * A missing extra gives 0. If no group is found, a dialog finishes the screen and no adapter
     * is created.
     */
    private void loadDevices() {
        Intent intent = getIntent();
        int groupId = intent.getIntExtra("GroupID", 0);
        meshPlace = ConnectionManager.getInstance().getMeshPlace();
        currentGroup = ConnectionManager.getInstance().findGateway(groupId);
        if (currentGroup == null) {
            showOkDialog("", String.format(AppUtils.getString2(R.string.alert_group_not_found), groupId), (d) -> {
                finish();
            });
            return;
        }

        devices = ConnectionManager.getInstance().getSortedDevices();

        // Seeds the editable membership from each device's current group IDs.
        for (BaseDevice device : devices) {
            groupMembership.put(device.getNumber(), device.getInfo().getGroupIds());
        }

        adapter = new DeviceAdapter();
        listView.setAdapter(adapter);

        // Runs after the adapter is attached, so changes reported in reply can refresh the list.
        queryStatus();
    }

    /**
     * Nothing toggled closes the screen at once. Otherwise each changed device gets an add command
     * if the group is newly present, or a remove command if it was dropped. A device toggled back
     * to its starting state gets no command.
     */
    private void saveGroupChanges() {
        ArrayList<CommandPackage> commands = new ArrayList<>();
        if (changedDevices.size() > 0) {
            showLoading(getString(R.string.txt_Loading));
        } else {
            finish();
            return;
        }

        for (BaseDevice device : changedDevices) {
            ArrayList<Integer> oldGroups = device.getInfo().getGroupIds();
            ArrayList<Integer> newGroups = groupMembership.get(device.getNumber());

            if (newGroups.contains(currentGroup.getGroupID()) && !oldGroups.contains(currentGroup.getGroupID())) {
                CommandPackageAddorDeleteGroup addCommand = new CommandPackageAddorDeleteGroup(device, CommandPackageAddorDeleteGroup.ChangeType.AddToGroup, currentGroup.getGroupID());
                commands.add(addCommand);
            } else if (oldGroups.contains(currentGroup.getGroupID()) && !newGroups.contains(currentGroup.getGroupID())) {
                CommandPackageAddorDeleteGroup deleteCommand = new CommandPackageAddorDeleteGroup(device, CommandPackageAddorDeleteGroup.ChangeType.RemoveFromGroup, currentGroup.getGroupID());
                commands.add(deleteCommand);
            }
        }

        sendGroupCommands(commands, 0);
    }

    // Sends the commands again until the fourth attempt, then closes the screen
    private void sendGroupCommands(ArrayList<CommandPackage> commands, int i) {
        // saveGroupChanges starts i at 0, so the same list goes out four times (i = 0, 1, 2, 3).
        // Each resend waits for an emission on the main thread, and the fourth closes the loading
        // dialog and the screen.
        MeshRequests.sendCommands(commands)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe((o) -> {
                if(i<3)
                    sendGroupCommands(commands,i+1);
                else{
                    dismissLoading();
                    finish();
                }
            });
    }

    /**
     * Queries the status of the group's devices by the group ID.
     */
    private void queryStatus(){
        ArrayList<CommandPackage> commands = new ArrayList<>();
        QueryStatusCommand command = new QueryStatusCommand(currentGroup.getGroupID());
        commands.add(command);
        // The emitted result is not read; subscribing only triggers the send.
        MeshRequests.sendCommands(commands).subscribe();
    }

    @Override
    public void setupContent(Bundle savedInstanceState) {
        // Views are bound before loadDevices, which needs listView.
        setContentView(R.layout.activity_group_assign_devices);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        loadDevices();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Supplies menu_setting_save, which onOptionsItemSelected maps to saving.
        getMenuInflater().inflate(R.menu.menu_setting_device, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceGroupChangedEvent(ConnectionManager.GroupChangeEvent groupChangeEvent) {
        Log.e("GroupChange", "GroupAssign = " + groupChangeEvent.group.displayName);
        // Events can arrive before loadDevices creates the adapter, or after it returned early for
        // a missing group.
        if (adapter == null)
            return;
        DeviceRecord deviceRecord = groupChangeEvent.group;
        // Replaces the device's whole list, so unsaved toggles for that device are replaced by the
        // reported IDs.
        groupMembership.put(deviceRecord.meshAddress, deviceRecord.getGroupIds());
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceStateChangedEvent(ConnectionManager.DevicesChangedEvent event) {
        if (adapter == null)
            return;
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_setting_save) {
            saveGroupChanges();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered only while started; onStop unregisters, so events are not delivered while the
        // screen is stopped.
        ConnectionManager.getInstance().getEventBus().register(this);
    }

    @Override
    public void onStop() {
        ConnectionManager.getInstance().getEventBus().unregister(this);

        super.onStop();
    }
}
