/*
 * Shows the owner's places from the local MeshPlaceDao as a list of display names. The list is
 * read once, on creation, and is not refreshed when the user returns. A tap passes the place's ID
 * and name to MeshPlaceDetailActivity.
 */
package welrerio.telinkmeshlight;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;

import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.data.MeshPlaceDao;
import welrerio.telinkmeshlight.data.model.MeshPlace;

/**
 * The places of the current place's owner; a tap opens the place's members.
 */
public class MeshPlaceSettingActivity extends ActivityBase {

    @Override
    public void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_group_assign_devices);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.str_place);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        // The owner is the current place's owner, so places of other owners do not appear.
        ArrayList<MeshPlace> places = MeshPlaceDao.getDefaultInstance().getPlaces(ConnectionManager.getInstance().getMeshPlace().getOwnerUniID());
        ArrayList<String> names = new ArrayList<>();
        // Names are added in the same order as places, so a list position indexes both.
        for (MeshPlace place : places) {
            names.add(place.getDisplayName());
        }
        ListView listView = findViewById(R.id.list_assign_device);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, MeshPlaceDetailActivity.class);
            intent.putExtra("placeUniID", places.get(position).getUniID());
            // The detail screen uses this name as its toolbar title.
            intent.putExtra("placeName", places.get(position).getDisplayName());
            startActivity(intent);
        });
    }
}
