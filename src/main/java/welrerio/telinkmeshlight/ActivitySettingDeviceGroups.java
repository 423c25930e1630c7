/*
 * Shows the place's real groups as a multiple-choice list, with a group checked where the device's
 * info already lists it. The groups list and the list view share indexes, so position i is always
 * groups.get(i). Saving compares the checks with that info and sends add and remove commands only
 * for the groups that changed; with no changes it just closes. When the commands complete, the
 * groups are reloaded and the screen closes. On an error only the loading indicator is dismissed
 * and the screen stays open.
 */
package welrerio.telinkmeshlight;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.welrerio.telinkmeshlight.R;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.COMM.MeshRequests;
import welrerio.telinkmeshlight.COMM.Protocol.CommandPackage;
import welrerio.telinkmeshlight.COMM.Protocol.CommandPackageAddorDeleteGroup;
import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.data.model.MeshGroup;

/**
 * Picks the groups of one device (extra "macAddress"). Saving sends the add and remove commands;
 * a device holds at most 8 groups.
 */
public class ActivitySettingDeviceGroups extends ActivityBase {
    private BaseDevice device;
    private final ArrayList<MeshGroup> groups = new ArrayList<>();
    private ListView listView;

    @Override
    public void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_group_assign_devices);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());
        // The device must be known to the connection manager, because its display name becomes the
        // title straight away.
        device = ConnectionManager.getInstance().findDeviceByMac(getIntent().getStringExtra("macAddress"));
        toolbar.setTitle(device.getOrFillDisplayName());

        ArrayList<String> names = new ArrayList<>();
        for (MeshGroup group : ConnectionManager.getInstance().getGroups()) {
            // the "all" group and the add tile are no real groups
            if (group.getGroupID() != 0xFFFF && !group.getGroupId().equalsIgnoreCase("AddGroupId")) {
                groups.add(group);
                names.add(group.getGroupName());
            }
        }
        listView = findViewById(R.id.list_assign_device);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // The first checks come from the group ids stored in the device's info, not from asking
        // the device.
        ArrayList<Integer> current = device.getInfo().getGroupIds();
        for (int i = 0; i < groups.size(); i++) {
            listView.setItemChecked(i, current.contains(groups.get(i).getGroupID()));
        }
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // A tap that brings the count above 8 is undone at once and a toast explains why.
            if (listView.getCheckedItemCount() > 8) {
                listView.setItemChecked(position, false);
                showToastRes(R.string.max_group_8);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_setting_device, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_setting_save) {
            save();
        }
        return true;
    }

    private void save() {
        ArrayList<Integer> current = device.getInfo().getGroupIds();
        ArrayList<CommandPackage> commands = new ArrayList<>();
        // Example: stored {1, 2} and checked {2, 3} sends "add 3" and "remove 1"; group 2 sends
        // nothing.
        for (int i = 0; i < groups.size(); i++) {
            int groupId = groups.get(i).getGroupID();
            if (listView.isItemChecked(i) && !current.contains(groupId)) {
                commands.add(new CommandPackageAddorDeleteGroup(device, CommandPackageAddorDeleteGroup.ChangeType.AddToGroup, groupId));
            } else if (!listView.isItemChecked(i) && current.contains(groupId)) {
                commands.add(new CommandPackageAddorDeleteGroup(device, CommandPackageAddorDeleteGroup.ChangeType.RemoveFromGroup, groupId));
            }
        }
        if (commands.isEmpty()) {
            finish();
            return;
        }
        showLoading(getString(R.string.txt_Loading));
        MeshRequests.sendCommands(commands).observeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
            dismissLoading();
            ConnectionManager.getInstance().reloadGroups();
            finish();
        }, throwable -> dismissLoading());
    }
}
