/*
 * Saves a scene to a set of mesh devices and shows per-device progress, with retry, cancel and
 * finish buttons chosen by the outcome. show creates the SyncRequestClient and then calls
 * retrySave. retrySave marks every unsaved item SAVING, hides the buttons and runs one Rx job. The
 * job sends one encoded command per target device, reads back the stored records for the scene
 * address and marks matching devices SUCCESS, and it sends a removal command to any reporting
 * device that is not in the list. updateButtons then turns every remaining non-success item into
 * FAIL and shows retry and cancel, or shows only finish when all items succeeded.
 */
package welrerio.telinkmeshlight.UserControl;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrerio.telinkmeshlight.R;

import color.ColorMath;
import util.ByteUtils;

import io.reactivex.Observable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.COMM.Protocol.LightCommands;
import welrerio.telinkmeshlight.COMM.SyncRequestClient;
import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.WebService.Result.RequestErrorException;
import welrerio.telinkmeshlight.WebService.Result.RequestErrorHandler;
import welrerio.telinkmeshlight.data.model.SceneItem2;
import welrerio.telinkmeshlight.net.util.RxSchedulers;

public class SceneSaveDialog extends AlertDialog {
    TextView cancelButton;
    TextView retryButton;
    TextView finishButton;

    SaveItemAdapter adapter;

    /**
     * One entry per device/scene pair given to the constructor, in order; the adapter and the
     * background job share these objects, and both read and write their state.
     */
    ArrayList<SaveItem> items = new ArrayList<>();

    public interface SaveCallback {
        void onComplete();
        void onFinish();
        void onCancel();
    }

    SaveCallback callback;

    SyncRequestClient commandSender;

    io.reactivex.disposables.Disposable disposable;
    /**
     * Scene address: written as the first byte of every save command and used to filter the
     * records read back. Only its low byte is sent, so 0x0105 goes out as 0x05.
     */
    int address;

    public SceneSaveDialog(Context context, ArrayList<Pair<BaseDevice, SceneItem2>> saveData, int address, SaveCallback callback) {
        super(context);
        for (Pair<BaseDevice, SceneItem2> pair : saveData) {
            items.add(new SaveItem(pair.first, pair.second, SaveItem.SaveState.SAVING));
        }
        this.address = address;
        this.callback = callback;
        setupViews(context);
    }

    private void setupViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_scene_save, null);
        this.setView(view);

        cancelButton = view.findViewById(R.id.cancel_button);
        retryButton = view.findViewById(R.id.retry_button);
        finishButton = view.findViewById(R.id.finish_button);

        // dismiss runs before the callback, so the client is already released and the job disposed
        // when onCancel is called.
        cancelButton.setOnClickListener(v -> {
            dismiss();
            callback.onCancel();
        });

        retryButton.setOnClickListener(v -> {
            retrySave();
        });

        finishButton.setOnClickListener(v -> {
            dismiss();
            callback.onFinish();
        });


        ListView listView = view.findViewById(R.id.list_view);
        adapter = new SaveItemAdapter(context, items);
        listView.setAdapter(adapter);
    }

    /**
     * Items already SUCCESS are skipped, so a retry resends only devices that did not succeed; if
     * all succeeded, the method returns and leaves the buttons untouched.
     */
    private void retrySave() {
        ArrayList<SaveItem> targets = new ArrayList<>();
        for (SaveItem item : items) {
            if (item.state != SaveItem.SaveState.SUCCESS) {
                item.state = SaveItem.SaveState.SAVING;
                targets.add(item);
            }
        }
        adapter.notifyDataSetChanged();

        if (targets.isEmpty()) {
            return;
        }
        // The buttons stay hidden until updateButtons runs from the result handler or the error
        // handler.
        cancelButton.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        finishButton.setVisibility(View.GONE);


        disposable = RxSchedulers.applySchedulers(Observable.create(emitter -> {
                    try {
                        for (SaveItem item : targets) {
                            SceneItem2 sceneItem = item.sceneItem;
                            byte[] params = null;
                            // 226 stays the opcode for modes 2, 3 and 4; the other cases replace
                            // it, and an unknown modeType leaves params null.
                            int opcode = 226;

                            switch (sceneItem.modeType) {
                                case 0:
                                    // Modes 0 and 1 switch the light off or on with the same
                                    // builder and opcode 208.
                                    params = LightCommands.buildOnOffWhite(false, sceneItem.deviceType, 0.3f, 0);
                                    opcode = 208;
                                    break;
                                case 1:
                                    params = LightCommands.buildOnOffWhite(true, sceneItem.deviceType, 0.3f, 0);
                                    opcode = 208;
                                    break;
                                case 2:
                                    // value1..3 give red, green and blue, and value4 gives a
                                    // brightness percent: value4 = 80 scales the color by 0.8.
                                    params = LightCommands.buildRgb(ColorMath.applyBrightness(Color.rgb(sceneItem.value1, sceneItem.value2, sceneItem.value3), sceneItem.value4 / 100f), sceneItem.deviceType, 0.2f, 0);
                                    break;
                                case 3:
                                    // value1 is a percent mapped onto 0..255 and truncated: 50
                                    // gives 127.5, cast to 127.
                                    params = LightCommands.buildBrightnessWhite((int) (sceneItem.value1 / 100f * 255), sceneItem.deviceType, 0.2f, 0);
                                    break;
                                case 4:
                                    // value1 and value2 go to CctPopup.calcRatio, and value3 is a
                                    // brightness percent.
                                    params = LightCommands.buildWhite(CctPopup.calcRatio(sceneItem.value1, sceneItem.value2), sceneItem.value3 / 100f, sceneItem.deviceType, 0.2f, 0);
                                    break;
                                case 5: {
                                    params = LightCommands.buildWhiteLevel(sceneItem.value1, sceneItem.value2 / 100f, sceneItem.value3, sceneItem.deviceType);
                                    // Pads or truncates the built parameters to exactly 9 bytes,
                                    // so the copy below finds indexes 1..8; a 6-byte result gets
                                    // zeros at 6, 7 and 8.
                                    byte[] data = new byte[9];
                                    for (int j = 0; j < data.length; j++) {
                                        if (j < params.length) {
                                            data[j] = params[j];
                                        } else {
                                            data[j] = 0;
                                        }
                                    }
                                    params = data;
                                    opcode = 237;
                                    break;
                                }
                                case 6:
                                    try {
                                        // value5 holds JSON whose "command" field is a hex string.
                                        // Its bytes fill up to 9 bytes of the buffer, and byte 8
                                        // is then replaced with value2. A JSON error leaves params
                                        // null, so the device is marked FAIL below.
                                        JSONObject jsonObject = new JSONObject(sceneItem.value5);
                                        byte[] cmds = ByteUtils.hexToBytes((String) jsonObject.get("command"));
                                        byte[] data = new byte[9];
                                        for (int j = 0; j < data.length; j++) {
                                            if (j < cmds.length) {
                                                data[j] = cmds[j];
                                            } else {
                                                data[j] = 0;
                                            }
                                        }
                                        data[8] = (byte) sceneItem.value2;
                                        params = data;
                                        opcode = 203;
                                    } catch (JSONException jsonException) {
                                        jsonException.printStackTrace();
                                    }
                                    break;
                            }

                            // A device with no command fails at once, with no wait. The adapter
                            // refresh is posted through a view, so it runs on the UI thread.
                            if (params == null) {
                                item.state = SaveItem.SaveState.FAIL;
                                cancelButton.post(() -> adapter.notifyDataSetChanged());
                                continue;
                            }

                            // Command layout: byte 0 is the scene address, byte 1 the opcode, and
                            // bytes 2..9 are params bytes 1..8; params byte 0 is not sent. The
                            // command goes out with command byte -6 to the device's mesh number,
                            // and the exact bytes are kept for the comparison below.
                            byte[] data = new byte[10];
                            data[0] = (byte) address;
                            data[1] = (byte) opcode;

                            System.arraycopy(params, 1, data, 2, 8);
                            ConnectionManager.getInstance().sendCommand((byte) -6, item.device.getNumber(), data);
                            item.setSentData(data);

                            // Half a second between devices: with 5 targets, the sending phase
                            // takes at least 2.5 s.
                            Thread.sleep(500);
                        }

                        // Reads what every device (0xffff) reports for this scene address. Items
                        // with no record stay SAVING, and updateButtons turns them into FAIL.
                        ArrayList<Pair<Integer, byte[]>> stt = (ArrayList) commandSender.getRecords(0xffff, address);

                        Thread.sleep(200);

                        for (Pair<Integer, byte[]> stp : stt) {
                            int mesh = stp.first;
                            byte[] value = stp.second;

                            Log.e("sendCommand", "meshAddress" + mesh + "data = " + com.telink.util.ByteConverter.toHexString(value));

                            boolean has = false;
                            for (SaveItem item : items) {
                                if (item.device.getNumber() != mesh) {
                                    continue;
                                }

                                // the reported data must match what was sent, shifted by one byte
                                boolean success;
                                // sentData survives earlier runs, so a device sent nothing in any
                                // run counts as failed, while one sent data by an earlier retry is
                                // compared against those bytes.
                                if (item.sentData == null) {
                                    success = false;
                                } else {
                                    success = true;
                                    // Only value.length bytes are compared: record byte j is
                                    // checked against sent byte j + 1, starting at the opcode.
                                    for (int j = 0; j < value.length; j++) {
                                        if (value[j] != item.sentData[j + 1]) {
                                            success = false;
                                            break;
                                        }
                                    }
                                }
                                // Only the first item with this mesh number is updated, and a
                                // later record for the same device overwrites the state set by an
                                // earlier one.
                                item.state = success ? SaveItem.SaveState.SUCCESS : SaveItem.SaveState.FAIL;

                                has = true;
                                break;
                            }

                            // the device is not part of this scene: remove it
                            if (!has) {
                                byte[] oth = new byte[]{(byte) address};
                                ConnectionManager.getInstance().sendCommand((byte) -5, mesh, oth);

                                Thread.sleep(500);
                            }
                        }

                        // dismiss() clears commandSender. In that case the code returns before
                        // emitter.onNext, and the buttons are not updated.
                        if (commandSender == null) {
                            return;
                        }

                        // The emitted value is unused; onNext only triggers updateButtons.
                        emitter.onNext(true);
                    } catch (Exception e) {
                        // After dismiss the run is disposed, so its interrupted wait is dropped here.
                        emitter.tryOnError(e);
                    }
                }))
                .subscribe(result -> updateButtons(), new RequestErrorHandler() {
                    @Override
                    public void onError(RequestErrorException e) {
                        updateButtons();
                    }
                });
    }

    /**
     * Any item not SUCCESS, whether still SAVING or already failed, is set to FAIL; one such item
     * is enough to offer retry and cancel instead of finish.
     */
    private void updateButtons() {
        boolean has = false;
        for (SaveItem item : items) {
            if (item.state != SaveItem.SaveState.SUCCESS) {
                has = true;
                item.state = SaveItem.SaveState.FAIL;
            }
        }
        if (has) {
            retryButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            finishButton.setVisibility(View.GONE);
        } else {
            retryButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            finishButton.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void dismiss() {
        super.dismiss();

        if (commandSender != null) {
            commandSender.release();
            commandSender = null;
        }

        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    public void show() {
        // The client must exist before retrySave, since the job reads records through it.
        commandSender = new SyncRequestClient();
        super.show();
        retrySave();
    }

    private static class SaveItem {
        private BaseDevice device;
        private SceneItem2 sceneItem;
        private SaveState state;
        private byte[] sentData;

        public SaveItem(BaseDevice device, SceneItem2 sceneItem, SaveState state) {
            this.device = device;
            this.sceneItem = sceneItem;
            this.state = state;
        }

        public void setSentData(byte[] sentData) {
            this.sentData = sentData;
        }

        /**
         * SAVING while a run is pending and SUCCESS after a matching record; FAIL comes from a
         * missing command, a mismatching record or updateButtons.
         */
        enum SaveState {
            SAVING, SUCCESS, FAIL
        }
    }

    private static class SaveItemAdapter extends BaseAdapter {
        private final ArrayList<SaveItem> items;
        private final LayoutInflater inflater;

        public SaveItemAdapter(Context context, ArrayList<SaveItem> items) {
            this.items = items;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = inflater.inflate(R.layout.list_item_scene_save, null);
            TextView nameView = itemView.findViewById(R.id.tv_device_name);
            ProgressBar progressBar = itemView.findViewById(R.id.loading_pb);
            ImageView imageView = itemView.findViewById(R.id.iv_result);
            SaveItem item = items.get(position);
            nameView.setText(item.device.getOrFillDisplayName());
            progressBar.setVisibility(item.state == SaveItem.SaveState.SAVING ? View.VISIBLE : View.GONE);
            imageView.setVisibility(item.state == SaveItem.SaveState.SAVING ? View.GONE : View.VISIBLE);
            imageView.setBackgroundResource(item.state == SaveItem.SaveState.SUCCESS ? R.drawable.yp_common_done : R.drawable.yp_common_error);
            return itemView;
        }
    }
}
