/*
 * Lists the members of one place, fetched from the web service, as rows of user ID and role. The
 * members list is kept in the same order as the rows, so a tapped position maps to a member. An
 * administrator's tap opens an action sheet. The choice calls the service to change the member's
 * access or remove them, then reloads the list. Errors from every call go to
 * MeshPlaceDetailCallback.
 */
package welrerio.telinkmeshlight;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;
import java.util.List;

import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.UserControl.ActionSheet;
import welrerio.telinkmeshlight.WebService.models.SOMeshAccountPlace;
import welrerio.telinkmeshlight.data.model.MeshPlace;
import welrerio.telinkmeshlight.model.ListValueItem;
import welrerio.telinkmeshlight.net.MeshWebService;

/**
 * The accounts that share a place (extra "placeUniID"). An administrator can change a member's
 * access or remove the member.
 */
public class MeshPlaceDetailActivity extends ActivityBase {
    /**
     * This ID is sent with the load, change and delete calls.
     */
    private String placeUniID;
    private ListView listView;
    /**
     * Cleared and refilled on each load, so its indices always match the rows of the current
     * adapter.
     */
    private final ArrayList<SOMeshAccountPlace> members = new ArrayList<>();

    @Override
    public void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_group_assign_devices);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("placeName"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());
        placeUniID = getIntent().getStringExtra("placeUniID");
        listView = findViewById(R.id.list_assign_device);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The edit right comes from the connection's current place. Non-administrators get no
            // reaction to taps.
            if (ConnectionManager.getInstance().getMeshPlace().isAdministrator()) {
                showMemberMenu(members.get(position));
            }
        });
        loadMembers();
    }

    private void loadMembers() {
        showLoading(getString(R.string.txt_Loading));
        // On success the list is replaced and a new adapter is built. Each reload starts with the
        // loading dialog again.
        MeshWebService.getAccountPlaces(placeUniID).subscribe((List<SOMeshAccountPlace> list) -> {
            dismissLoading();
            members.clear();
            members.addAll(list);
            ArrayList<String> rows = new ArrayList<>();
            for (SOMeshAccountPlace member : members) {
                // Only the Administrator code shows as Admin. Any other access code shows as User.
                rows.add(member.userID + " (" + (member.accessType == MeshPlace.AccessType.Administrator.getCode() ? "Admin" : "User") + ")");
            }
            listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        }, new MeshPlaceDetailCallback(this));
    }

    private void showMemberMenu(SOMeshAccountPlace member) {
        ArrayList<ListValueItem> items = new ArrayList<>();
        // Each item's value is the access code passed to changePlacePower. The delete item uses 0,
        // and the handler below treats that as the signal to delete.
        items.add(new ListValueItem(MeshPlace.AccessType.Viewer.getCode(), "User"));
        items.add(new ListValueItem(MeshPlace.AccessType.Administrator.getCode(), "Admin"));
        items.add(new ListValueItem(0, getString(R.string.str_delete)));
        ActionSheet sheet = new ActionSheet(this) {
            @Override
            public void onItemSelected(int position, ListValueItem item) {
                // Value 0 deletes the member and any other value sets it as the new access. Either
                // way, success reloads the whole list, so the rows show what the server now holds.
                showLoading(getString(R.string.txt_Loading));
                (item.value == 0 ? MeshWebService.deleteAccountPlace(member.userID, placeUniID)
                        : MeshWebService.changePlacePower(placeUniID, member.userID, item.value))
                        .subscribe(done -> loadMembers(), new MeshPlaceDetailCallback(MeshPlaceDetailActivity.this));
            }
        };
        sheet.setItems(items);
        // The sheet is anchored on the list and titled with the member's user ID.
        sheet.showWithTitle(listView, member.userID);
    }
}
