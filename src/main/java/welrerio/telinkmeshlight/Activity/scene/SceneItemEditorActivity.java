/*
 * Keeps one scene in memory until it is saved. The header shows its name and icon, and the list
 * shows its steps. addScene gives each new step a target (a device or a group), and the step sheet
 * gives it an action through pickAction and setAction. steps is the same list the adapter shows
 * and hasStep searches, so every change to it needs notifyDataSetChanged. Saving checks the name
 * and gives the scene a mesh address if it has none. SceneExecutor then writes the steps to the
 * devices, and only its callback stores the scene, its steps and any music setting, reloads the
 * scenes and closes.
 */
package welrerio.telinkmeshlight.Activity.scene;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import color.ColorMath;

import com.welrerio.telinkmeshlight.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import util.ByteUtils;

import welrerio.telinkmeshlight.ActivityCMDBase;
import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.COMM.Protocol.LightCommands;
import welrerio.telinkmeshlight.COMM.Protocol.StatusPacket;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.Devices.device.DeviceTypeFactory;
import welrerio.telinkmeshlight.UserControl.ActionSheet;
import welrerio.telinkmeshlight.UserControl.CctPopup;
import welrerio.telinkmeshlight.UserControl.EffectSelectPopup;
import welrerio.telinkmeshlight.UserControl.MusicSceneDialog;
import welrerio.telinkmeshlight.UserControl.RgbPopup;
import welrerio.telinkmeshlight.UserControl.SceneSaveDialog;
import welrerio.telinkmeshlight.UserControl.WarmColdPopup;
import welrerio.telinkmeshlight.adapter.SceneAdapter;
import welrerio.telinkmeshlight.data.MeshPlaceHelper;
import welrerio.telinkmeshlight.data.ModeDataFactory;
import welrerio.telinkmeshlight.data.MusicDetailDao;
import welrerio.telinkmeshlight.data.SceneDeviceDetailsDao;
import welrerio.telinkmeshlight.data.SceneDeviceMusicDao;
import welrerio.telinkmeshlight.data.SceneItemDao;
import welrerio.telinkmeshlight.data.model.ItemList;
import welrerio.telinkmeshlight.data.model.MeshGroup;
import welrerio.telinkmeshlight.data.model.MeshPlace;
import welrerio.telinkmeshlight.data.model.NamePair;
import welrerio.telinkmeshlight.data.model.ParamSet;
import welrerio.telinkmeshlight.data.model.SceneItem;
import welrerio.telinkmeshlight.data.model.SceneItem2;
import welrerio.telinkmeshlight.model.ListValueItem;

/**
 * Creates or edits a scene: its name, icon and steps (one device or group each). Saving writes
 * the steps to the devices, then stores the scene and its steps. Extra "uniID": the scene to edit,
 * empty for a new one.
 */
public class SceneItemEditorActivity extends ActivityCMDBase {
    Toolbar toolbar;
    View root;
    TextView tv_default;
    CircleImageView iv_custom;
    TextView tv_name;
    TextView tv_no_item;
    ListView lv_scene;

    /**
     * The scene's steps in list order. addScene never offers a device or group that already has a
     * step here.
     */
    ArrayList<SceneItem2> steps = new ArrayList<>();
    /**
     * store() deletes the stored record of each step in this list by its uuid, before it saves the
     * current steps.
     */
    ArrayList<SceneItem2> removedSteps = new ArrayList<>();
    SceneAdapter sceneAdapter;
    /**
     * Never null after initView: either the stored scene found by uniID or a new unnamed one in
     * the connected place.
     */
    private SceneItem scene;
    /**
     * The scene's music setting. It is loaded the first time the music action is picked and
     * replaced when the music dialog confirms.
     */
    private ParamSet music;
    /**
     * Set only when the music dialog confirms. store() writes the music setting only when this is
     * non-null, so a setting that was only loaded is not saved again.
     */
    private List<NamePair> tracks;
    /** Step sheet values from here on are ACTION + modeType. */
    private static final int ACTION = 100;

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_scene_item_editor);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        MeshPlace place = ConnectionManager.getInstance().getMeshPlace();
        String uniID = getIntent().getStringExtra("uniID");
        // A uniID that finds no stored scene falls through to a new scene, just like an empty one.
        scene = TextUtils.isEmpty(uniID) ? null : SceneItemDao.getInstance().findById(uniID);
        if (scene == null) {
            scene = new SceneItem();
            // The empty name makes save() refuse until rename() sets one.
            scene.sceneName = "";
            scene.placeUniID = place.getUniID();
        } else {
            // Existing steps are the ones stored under the scene's masterUniID.
            steps.addAll(SceneDeviceDetailsDao.getInstance().listByMasterUniId(scene.masterUniID));
        }
        sceneAdapter = new SceneAdapter(this, steps);
        lv_scene.setAdapter(sceneAdapter);
        // Tapping a step opens a sheet where Delete has value 0 and each action has ACTION plus
        // its modeType, so the two ranges cannot meet for non-negative modeTypes.
        lv_scene.setOnItemClickListener((parent, view, position, id) -> {
            ArrayList<ListValueItem> items = new ArrayList<>();
            items.add(new ListValueItem(0, getString(R.string.str_delete)));
            // the actions of the step's device type by modeType, after Delete (0); music plays colours
            ArrayList<ListValueItem> actions = DeviceTypeFactory.create(steps.get(position).deviceType).buildActionList();
            for (ListValueItem action : actions) {
                items.add(new ListValueItem(ACTION + action.value, action.label));
                // Music goes right after the colour action as modeType 8. Example: actions 0, 1,
                // 2, 3 give sheet values 100, 101, 102, 108, 103.
                if (action.value == 2) items.add(new ListValueItem(ACTION + 8, getString(R.string.tab_name_music)));
            }
            SceneItemRemoveListener sheet = new SceneItemRemoveListener(this, this, position) {
                @Override
                public void onItemSelected(int index, ListValueItem item) {
                    // The superclass handles the item first. Only action values go on to
                    // pickAction, with ACTION taken off again to give the modeType.
                    super.onItemSelected(index, item);
                    if (item.value >= ACTION) pickAction(steps.get(position), item.value - ACTION);
                }
            };
            sheet.setItems(items);
            sheet.show(root);
        });
        refreshHeader();
    }

    /**
     * Redraws the header from scene and steps. Call it after any change to the name, the icon or
     * the number of steps.
     */
    private void refreshHeader() {
        tv_name.setText(scene.sceneName);
        // An empty name shows no abbreviation instead of calling getAbbreviation.
        tv_default.setText(TextUtils.isEmpty(scene.sceneName) ? "" : scene.getAbbreviation());
        Bitmap icon = TextUtils.isEmpty(scene.fileMd5) ? null : PrefsManager.getInstance().loadBitmap(scene.fileMd5, scene.fileFormat, getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES));
        // The abbreviation gives way to the custom icon only when a bitmap actually loads for the
        // stored MD5 and format.
        tv_default.setVisibility(icon == null ? View.VISIBLE : View.GONE);
        iv_custom.setVisibility(icon == null ? View.GONE : View.VISIBLE);
        if (icon != null) iv_custom.setImageBitmap(icon);
        tv_no_item.setVisibility(steps.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Offers the place's devices and groups not yet in the scene; the chosen one becomes a step.
     */
    void addScene() {
        ArrayList<ListValueItem> items = new ArrayList<>();
        ArrayList<Object> targets = new ArrayList<>();
        // Devices with product id -1, and devices that already have a type-1 step, are left out.
        // Each item's value is its index in targets, which is how the listener finds the chosen
        // object again.
        for (BaseDevice device : ConnectionManager.getInstance().getSortedDevices()) {
            if (device.getProductId() != -1 && !hasStep(1, device.getNumber())) {
                items.add(new ListValueItem(targets.size(), device.getOrFillDisplayName()));
                targets.add(device);
            }
        }
        for (MeshGroup group : ConnectionManager.getInstance().getGroups()) {
            // A group needs at least one flagged device, because the step takes its deviceType
            // from the first of them. The add tile is skipped.
            if (!group.getGroupId().equalsIgnoreCase("AddGroupId") && group.hasFlaggedDevice() && !hasStep(2, group.getGroupID())) {
                items.add(new ListValueItem(targets.size(), group.getGroupName()));
                targets.add(group);
            }
        }
        ActionSheet sheet = new ActionSheet(this) {
            @Override
            public void onItemSelected(int position, ListValueItem item) {
                SceneItem2 step = new SceneItem2();
                // The step takes the scene's master and place ids so that store() files it under
                // this scene.
                step.masterUniId = scene.masterUniID;
                step.placeUniId = scene.placeUniID;
                Object target = targets.get(item.value);
                if (target instanceof BaseDevice) {
                    BaseDevice device = (BaseDevice) target;
                    // Type 1 with the device number and type 2 with the group id are the same
                    // pairs that hasStep compares.
                    step.type = 1;
                    step.meshAddress = device.getNumber();
                    step.deviceType = device.getDeviceType();
                    // Only device steps get a wiring type.
                    step.wiringType = device.getWritingControlType().getValue();
                } else {
                    MeshGroup group = (MeshGroup) target;
                    step.type = 2;
                    step.meshAddress = group.getGroupID();
                    step.deviceType = group.getFlaggedDevices().get(0).getDeviceType();
                }
                steps.add(step);
                sceneAdapter.notifyDataSetChanged();
                refreshHeader();
            }
        };
        sheet.setItems(items);
        sheet.show(root);
    }

    /**
     * Fills the step's values for modeType as SceneSaveDialog and playSceneItem read them, with the
     * popup for those values; percentages are 0-100.
     */
    void pickAction(SceneItem2 step, int modeType) {
        // Cases 0 and 1 set the values at once. The others open a popup and set the values in its
        // confirm callback, so a dismissed popup leaves the step as it was. Value layout by
        // modeType: 2 red, green, blue, brightness; 3 brightness; 4 warm, cool, brightness; 5
        // effect, speed, brightness; 6 speed, brightness and a JSON value5; 8 none.
        switch (modeType) {
            case 0:
            case 1:
                // These two modes carry no values, so every value is zeroed.
                setAction(step, modeType, 0, 0, 0, 0, null);
                break;
            case 2:
                new RgbPopup(this) {
                    @Override
                    public void onRgbConfirm(int red, int green, int blue) {
                        // the brightness becomes the colour's HSV value when it is sent
                        setAction(step, 2, red, green, blue, StatusPacket.roundHundredths(ColorMath.brightnessOfRgb(red, green, blue)), null);
                    }
                }.show(root);
                break;
            case 3:
                new WarmColdPopup(this, 1) {
                    @Override
                    public void onBrightnessConfirm(float brightness) {
                        setAction(step, 3, StatusPacket.roundHundredths(brightness), 0, 0, 0, null);
                    }
                }.show(root);
                break;
            case 4:
                new CctPopup(this) {
                    @Override
                    public void onCctConfirm(float ratio, float brightness, int warm, int cool) {
                        // The ratio is dropped. The warm and cool values come first and the
                        // brightness third.
                        setAction(step, 4, warm, cool, StatusPacket.roundHundredths(brightness), 0, null);
                    }
                }.show(root);
                break;
            case 5:
                new EffectSelectPopup(this, ModeDataFactory.getModeItems(this), false) {
                    @Override
                    public void onEffectConfirm(ListValueItem effect, float speed, float brightness) {
                        setAction(step, 5, effect.value, StatusPacket.roundHundredths(speed), StatusPacket.roundHundredths(brightness), 0, null);
                    }
                }.show(root);
                break;
            case 6: {
                // the custom modes, sent as their 0xCB command
                ArrayList<ItemList> modes = ModeDataFactory.getAllScenes(this);
                ArrayList<ListValueItem> items = new ArrayList<>();
                for (int i = 0; i < modes.size(); i++) items.add(new ListValueItem(i, modes.get(i).getName()));
                new EffectSelectPopup(this, items, false) {
                    @Override
                    public void onEffectConfirm(ListValueItem effect, float speed, float brightness) {
                        JSONObject mode = new JSONObject();
                        try {
                            mode.put("sceneName", effect.label);
                            // The command is built for this step's deviceType and kept as hex
                            // text. If a put fails, the JSON keeps what was added before it, and
                            // the step is still set.
                            mode.put("command", ByteUtils.toHexString(LightCommands.buildTimetable(modes.get(effect.value), step.deviceType)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        setAction(step, 6, StatusPacket.roundHundredths(speed), StatusPacket.roundHundredths(brightness), 0, 0, mode.toString());
                    }
                }.show(root);
                break;
            }
            case 8: {
                // one music setting a scene, stored with the scene
                if (music == null) music = SceneDeviceMusicDao.getInstance().findBySceneUniId(scene.uniID);
                NamePair track = music == null ? null : MusicDetailDao.getInstance().queryByParentId(music.getName());
                new MusicSceneDialog(this, music, track, (config, musicList) -> {
                    // Holding the dialog's setting and tracks here marks them for store(). The
                    // step itself carries no values for music.
                    music = config;
                    tracks = musicList;
                    setAction(step, 8, 0, 0, 0, 0, null);
                }).show();
                break;
            }
        }
    }

    /**
     * Overwrites all six values, so nothing is left over from an earlier action, then refreshes
     * the list.
     */
    private void setAction(SceneItem2 step, int modeType, int value1, int value2, int value3, int value4, String value5) {
        step.modeType = modeType;
        step.value1 = value1;
        step.value2 = value2;
        step.value3 = value3;
        step.value4 = value4;
        step.value5 = value5;
        sceneAdapter.notifyDataSetChanged();
    }

    /**
     * Linear search for a step with this kind of target (1 device, 2 group) and this address.
     */
    private boolean hasStep(int type, int address) {
        for (SceneItem2 step : steps) {
            if (step.type == type && step.meshAddress == address) return true;
        }
        return false;
    }

    void rename() {
        // An empty entry keeps the old name and shows a toast.
        showInputDialog("", getString(R.string.LIST_Type_scene_rename), scene.sceneName, text -> {
            if (TextUtils.isEmpty(text)) {
                showToastRes(R.string.input_group_name_null);
            } else {
                scene.sceneName = text;
                refreshHeader();
            }
        });
    }

    /**
     * Picks the scene icon; SceneIconActivity answers with its MD5 and format.
     */
    void applyUserPermissionStore() {
        // Request code 1 is the code that onActivityResult checks.
        startActivityForResult(new Intent(this, SceneIconActivity.class), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick that returns data changes the icon. A cancel keeps the old one.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            scene.fileMd5 = data.getStringExtra("iconMd5");
            scene.fileFormat = data.getStringExtra("format");
            refreshHeader();
            // the picture is fetched by the sync service when it is not stored yet
            Intent intent = new Intent("ACTION_DOWNLOAD_PIC");
            intent.setPackage(getPackageName());
            // The broadcast is limited to this app's package and carries the whole scene.
            intent.putExtra("SceneItem", scene);
            sendBroadcast(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_next, menu);
        menu.findItem(R.id.menu_next).setTitle(R.string.str_done);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_next) {
            save();
        }
        return true;
    }

    /**
     * Order: name, then address, then devices. The stored records are written only after
     * SceneExecutor reports onComplete or onFinish. onCancel stores nothing and leaves the screen
     * open.
     */
    private void save() {
        if (TextUtils.isEmpty(scene.sceneName)) {
            showToastRes(R.string.input_group_name_null);
            return;
        }
        // A scene without a positive address gets the next device address, and the place's group
        // counter is raised to that address.
        if (scene.sceneAddress <= 0) {
            scene.sceneAddress = MeshPlaceHelper.nextDeviceAddress();
            MeshPlaceHelper.raiseGroupCounter(ConnectionManager.getInstance().getMeshPlace(), scene.sceneAddress, this);
        }
        SceneExecutor.applyToDevices(scene.sceneAddress, steps, this, new SceneSaveDialog.SaveCallback() {
            @Override
            public void onComplete() {
                store();
            }

            @Override
            public void onFinish() {
                store();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void store() {
        // The scene is saved first, then removed steps are deleted, then every current step is
        // saved.
        SceneItemDao.getInstance().saveRecord(scene);
        for (SceneItem2 step : removedSteps) {
            SceneDeviceDetailsDao.getInstance().deleteById(step.uuid);
        }
        for (SceneItem2 step : steps) {
            SceneDeviceDetailsDao.getInstance().saveRecord(step);
        }
        // The music is tied to the scene by putting the scene's uniID in its label. The old tracks
        // under the setting's name are deleted before the new list is saved, so what is stored
        // matches the dialog.
        if (tracks != null) {
            music.setLabel(scene.uniID);
            SceneDeviceMusicDao.getInstance().saveRecord(music);
            MusicDetailDao.getInstance().deleteByParentId(music.getName());
            MusicDetailDao.getInstance().saveAll(new ArrayList<>(tracks));
        }
        // The connection manager reloads its scenes before the screen closes.
        ConnectionManager.getInstance().reloadScenes();
        finish();
    }
}
