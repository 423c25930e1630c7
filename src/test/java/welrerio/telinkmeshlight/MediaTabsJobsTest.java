package welrerio.telinkmeshlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welrerio.telinkmeshlight.HomeTileJobsTest.light;
import static welrerio.telinkmeshlight.HomeTileJobsTest.openHome;
import static welrerio.telinkmeshlight.HomeTileJobsTest.waitFor;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.welrerio.telinkmeshlight.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

import color.ColorMath;
import welrerio.telinkmeshlight.Activity.scene.SceneEditorJobTest;
import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Record.RecordService;
import welrerio.telinkmeshlight.adapter.MusicColorAdapter;
import welrerio.telinkmeshlight.model.PreventConfusionModels.Music;
import welrerio.telinkmeshlight.model.PreventConfusionModels.MusicColor;

/** The music, mic and camera tabs of the light control screen drive the stand-in light. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowCapturingVisualizer.class, ShadowJpegYuvImage.class})
public class MediaTabsJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void forgetTheStandInMesh() {
        System.clearProperty("telink.mesh");
    }

    /** Home with two stand-in lights of this control type; light 1's tile opens its control screen. */
    private static ActivityTabForLight openControl(int controlType) {
        ActivityMain main = openHome(41, controlType);
        main.getMainFragment().onDeviceClick(HomeTileJobsTest.device(1));
        return Robolectric.buildActivity(ActivityTabForLight.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Selects the tab and gives its page's view. */
    private static View showTab(ActivityTabForLight control, int tab) {
        ((TabLayout) control.findViewById(R.id.a_command_tabLayout)).getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idle();
        return control.fragments.get(tab).getView();
    }

    /** The phone's music library: one track. */
    public static class Tracks extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.AudioColumns._ID, MediaStore.Audio.AudioColumns.TITLE,
                    MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.ALBUM, MediaStore.Audio.AudioColumns.SIZE,
                    MediaStore.Audio.AudioColumns.DURATION, MediaStore.Audio.AudioColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{7, "Song", "<unknown>", "Album", 1000, 60000, "song.mp3"});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try {
                return ParcelFileDescriptor.open(File.createTempFile("song", ".mp3"), ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** A track picked on the music tab plays and its loudness sends a dimmed colour to the light. */
    @Test
    public void playedTrackDrivesTheLight() {
        Robolectric.setupContentProvider(Tracks.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        showTab(openControl(1), 3).findViewById(R.id.btn_add_music).performClick();
        ListView tracks = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_music_list_lstView);
        waitFor(() -> tracks.getCount() == 1);
        ((CheckBox) tracks.getAdapter().getView(0, null, tracks).findViewById(R.id.uc_music_item_checkBox1)).setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_music_list_Confirm).performClick();
        waitFor(() -> ShadowCapturingVisualizer.latest != null);

        // the first FFT bin of a loud beat: 10² + 10² = 200 of 255
        beat(10, 10);
        waitFor(() -> light(1).mode == 0 && Math.max(light(1).red, Math.max(light(1).green, light(1).blue)) == 200);
        // louder: 12² + 12² = 288 is past the top, so full brightness
        beat(12, 12);
        waitFor(() -> Math.max(light(1).red, Math.max(light(1).green, light(1).blue)) == 255);
    }

    /** Hands the visualizer one capture whose first FFT bin is (real, imaginary). */
    private static void beat(int real, int imaginary) {
        ShadowCapturingVisualizer.latest.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                fft[0] = (byte) real;
                fft[1] = (byte) imaginary;
                return 0;
            }
        });
        ShadowCapturingVisualizer.latest.triggerDataCapture();
    }

    /** Tracks kept by the other music tab and none played yet: previous, in repeat mode, plays the last track. */
    @Test
    public void previousWithNoTrackPlayedPlaysTheLastTrack() {
        Robolectric.setupContentProvider(Tracks.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ActivityMain main = openHome(41, 1);
        String owner = ConnectionManager.getInstance().getMeshPlace().getOwnerUniID();
        Music[] kept = {new Music(), new Music()};
        for (int i = 0; i < kept.length; i++) {
            kept[i].setName(i == 0 ? "intro" : "song");
            kept[i].setUrl("content://media/external/audio/media/" + (6 + i));
        }
        PrefsManager.getInstance().putString("MusicUser=" + owner, new Gson().toJson(kept));
        PrefsManager.getInstance().putInt("SAVE_MUSIC_PLAY_MODEL" + owner, 3);
        main.getMainFragment().onDeviceClick(HomeTileJobsTest.device(1));
        ActivityTabForLight control = Robolectric.buildActivity(ActivityTabForLight.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View music = showTab(control, 3);
        waitFor(() -> ((FragmentMusic2) control.fragments.get(3)).viewModel.playMode.getValue() != null);
        music.findViewById(R.id.btn_music_previous).performClick();
        // lets ButterKnife take clicks again, which the next test would not do
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("song", ((TextView) music.findViewById(R.id.music_name)).getText().toString());
        // the preferences outlive the test: the next ones start with no kept track
        for (String key : new String[]{"MusicUser=", "SAVE_LAST_PLAY_MUSIC", "SAVE_MUSIC_PLAY_MODEL"}) PrefsManager.getInstance().remove(key + owner);
    }

    /** Checks: a track the player can't open warns; a refused microphone offers the app's settings page. */
    @Test
    public void unplayableTrackWarnsAndRefusedMicrophoneOffersSettings() {
        Robolectric.setupContentProvider(Tracks.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityTabForLight control = openControl(1);
        View music = showTab(control, 3);
        music.findViewById(R.id.btn_add_music).performClick();
        ListView tracks = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_music_list_lstView);
        waitFor(() -> tracks.getCount() == 1);
        ((CheckBox) tracks.getAdapter().getView(0, null, tracks).findViewById(R.id.uc_music_item_checkBox1)).setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_music_list_Confirm).performClick();
        waitFor(() -> app.getString(R.string.str_play_music_error).equals(ShadowToast.getTextOfLatestToast()));

        refusalOffersSettings(control, 3, 110, Manifest.permission.RECORD_AUDIO);
    }

    /** With the microphone refused, a track picked on the plain music tab (CCT) still plays, and Stop pauses it. */
    @Test
    public void trackPlaysOnThePlainMusicTabWithoutMicrophone() {
        Robolectric.setupContentProvider(Tracks.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityTabForLight control = openControl(6);
        View music = showTab(control, 4);
        control.fragments.get(4).onRequestPermissionsResult(110, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        music.findViewById(R.id.f_music_btnSelectMusic).performClick();
        ListView tracks = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_music_list_lstView);
        waitFor(() -> tracks.getCount() == 1);
        ((CheckBox) tracks.getAdapter().getView(0, null, tracks).findViewById(R.id.uc_music_item_checkBox1)).setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_music_list_Confirm).performClick();
        // a track already in the saved list is kept without starting, so Play starts it
        music.findViewById(R.id.f_music_btnPlay).performClick();
        waitFor(() -> music.findViewById(R.id.f_music_btnStop).getVisibility() == View.VISIBLE);
        music.findViewById(R.id.f_music_btnStop).performClick();
        assertEquals(View.VISIBLE, music.findViewById(R.id.f_music_btnPlay).getVisibility());
    }

    /** The tab asked for the permission; refusing it and confirming the dialog opens the app's settings page. */
    private static void refusalOffersSettings(ActivityTabForLight control, int tab, int requestCode, String permission) {
        assertEquals(permission, shadowOf(control).getLastRequestedPermission().requestedPermissions[0]);
        control.fragments.get(tab).onRequestPermissionsResult(requestCode, new String[]{permission}, new int[]{PackageManager.PERMISSION_DENIED});
        HomeTileJobsTest.confirm();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(control).getNextStartedActivity().getAction());
    }

    /** Check: a light with the plain music tab (CCT) only hints when play is tapped with no track. */
    @Test
    public void playWithoutTrackOnlyHints() {
        showTab(openControl(6), 4).findViewById(R.id.f_music_btnPlay).performClick();
        assertEquals(app.getString(R.string.music_select), ShadowToast.getTextOfLatestToast());
    }

    /**
     * With the microphone allowed, its levels send the palette's colour; the last colour can't be deleted;
     * a colour picked on the wheel joins the palette at full brightness (the tab hides the popup's brightness bar).
     */
    @Test
    public void microphoneLevelsDriveTheLight() {
        // a loud 1 kHz tone, every tenth buffer quiet, at about the pace a microphone gives them
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int reads;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                int amplitude = reads++ % 10 == 0 ? 100 : 32000;
                for (int i = 0; i < size; i++) buffer[offset + i] = (short) (amplitude * Math.sin(2 * Math.PI * 1000 * i / 44100));
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        ActivityTabForLight control = openControl(1);
        // a palette of one colour, none of the service's own
        PrefsManager.getInstance().putString("SAVE_MUSICCOLOR_LIST_MIC" + ConnectionManager.getInstance().getMeshPlace().getOwnerUniID(),
                new Gson().toJson(Arrays.asList(new MusicColor(0, 255, 64))));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // what Android does for the tab's bindService(BIND_AUTO_CREATE), which Robolectric only records
        RecordService service = Robolectric.buildService(RecordService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RecordService.class), service.onBind(null));
        View mic = showTab(control, 2);
        try {
            // the loudest buffers send it at full level
            int sent = ColorMath.applyBrightness(Color.rgb(0, 255, 64), 1f);
            waitFor(() -> light(1).mode == 0 && light(1).red == Color.red(sent) && light(1).green == Color.green(sent) && light(1).blue == Color.blue(sent));

            RecyclerView colours = mic.findViewById(R.id.recyclerView);
            colours.getChildAt(0).findViewById(R.id.imageView).performLongClick();
            assertEquals(app.getString(R.string.str_cannot_delete), ShadowToast.getTextOfLatestToast());

            colours.getChildAt(colours.getChildCount() - 1).findViewById(R.id.imageView).performClick();
            View rgb = HomeTileJobsTest.lastWindow(control);
            SceneEditorJobTest.touchRight(rgb.findViewById(R.id.pop_mode_seletor_rgb_hSVColorWheel1));
            rgb.findViewById(R.id.pop_mode_seletor_rgb_btnConfirm).performClick();
            waitFor(() -> ((MusicColorAdapter) colours.getAdapter()).getCurrentList().stream().anyMatch(c -> c.getRGB() == Color.RED));
        } finally {
            service.onUnbind(null);
        }
    }

    /** Check: a refused camera offers the app's settings page. */
    @Test
    public void refusedCameraOffersSettings() {
        ActivityTabForLight control = openControl(1);
        showTab(control, 4);
        refusalOffersSettings(control, 4, 111, Manifest.permission.CAMERA);
    }

    /** While the pick button is held, the colour at the centre of the camera's view reaches the light. */
    @Test
    public void cameraCentreColourReachesTheLight() {
        Bitmap scene = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        scene.eraseColor(Color.BLUE);
        for (int x = 24; x < 40; x++) {
            for (int y = 18; y < 30; y++) scene.setPixel(x, y, Color.GREEN);
        }
        ProcessCameraProvider.picture = scene;
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        showTab(openControl(1), 4).findViewById(R.id.f_camera_btnColorPix)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        waitFor(() -> light(1).mode == 0 && light(1).green == 255);
        assertTrue(light(1).red < 40 && light(1).blue < 40);
    }
}
