package welrerio.telinkmeshlight.Activity.Widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welrerio.telinkmeshlight.HomeTileJobsTest.waitFor;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrerio.telinkmeshlight.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.function.Supplier;

import io.reactivex.observers.TestObserver;
import standin.cloud.CloudServer;
import util.AesCipher;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.WebService.models.GatewayRegisterInfo;
import welrerio.telinkmeshlight.WebService.models.SOMeshDevice;
import welrerio.telinkmeshlight.WebService.models.SOMeshPlace;
import welrerio.telinkmeshlight.data.MeshDeviceDao;
import welrerio.telinkmeshlight.data.MeshPlaceDao;
import welrerio.telinkmeshlight.data.MeshPlaceHelper;
import welrerio.telinkmeshlight.data.WidgetConfigDao;
import welrerio.telinkmeshlight.data.model.DeviceRecord;
import welrerio.telinkmeshlight.data.model.MeshPlace;
import welrerio.telinkmeshlight.data.model.SceneRecord;
import welrerio.telinkmeshlight.net.MeshWebService;
import welrerio.telinkmeshlight.net.service.RetrofitFactory;

/** Job 38: a widget set up with a light of a place that has a gateway switches it through the cloud. */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobTest {
    private CloudServer cloud;

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /** A blocking cloud call, off the main thread as the sync service makes it. */
    private static <T> T await(Supplier<T> call) {
        Object[] result = new Object[1];
        Thread thread = new Thread(() -> result[0] = call.get());
        thread.start();
        waitFor(() -> !thread.isAlive());
        return (T) result[0];
    }

    @Test
    public void widgetShowsAndSwitchesAChosenLight() throws Exception {
        String user = "widget@example.com", pwd = AesCipher.encrypt("secret1");
        cloud = CloudServer.start(0, null, null, null);
        PrefsManager.getInstance().putString(RetrofitFactory.KEY_SERVER_URL, cloud.getUrl());
        RetrofitFactory.chooseBaseUrl();
        TestObserver<Boolean> registered = MeshWebService.registerUser(user, pwd, "", "").test();
        waitFor(() -> registered.valueCount() > 0);
        TestObserver<?> login = MeshWebService.login(user, pwd).test();
        waitFor(() -> login.valueCount() > 0);
        PrefsManager.getInstance().putString("AccountUserID", user);
        PrefsManager.getInstance().putString("AccountUserPwd_MD5", pwd);

        MeshPlace place = MeshPlaceHelper.createMeshPlace(user, "Home", MeshPlaceDao.getDefaultInstance());
        DeviceRecord light = new DeviceRecord();
        light.uniId = user;
        light.sceneUniId = place.getUniID();
        light.placeUniId = "A4:C1:38:00:00:01";
        light.displayName = "Light 1";
        light.meshAddress = 1;
        light.deviceType = 41;
        light.controlType = 1;
        light.lastUpdateDate = new Date();
        MeshDeviceDao.getDefaultInstance().saveRecord(light);
        assertTrue(await(() -> MeshWebService.savePlace(SOMeshPlace.CreateSOMeshPlaceByMeshPlace(place)).getData()));
        assertTrue(await(() -> MeshWebService.saveDevice(SOMeshDevice.CreateSOMeshDeviceByMeshDevice(light)).getData()));
        GatewayRegisterInfo gateway = new GatewayRegisterInfo();
        gateway.macAddress = "A4:C1:38:00:00:99";
        TestObserver<?> registeredGateway = MeshWebService.registerMqttDevice(gateway, place.getUniID()).test();
        waitFor(() -> registeredGateway.valueCount() > 0);

        int id = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).createWidget(WidgetProvider.class, R.layout.widget_layout_main);
        Intent add = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        WidgetManagerActivity manager = Robolectric.buildActivity(WidgetManagerActivity.class, add).setup().get();
        ListView places = manager.findViewById(R.id.activity_widget_update_listView2);
        waitFor(() -> places.getVisibility() == View.VISIBLE && places.getCount() == 1);
        places.performItemClick(null, 0, 0);
        RecyclerView items = manager.findViewById(R.id.activity_widget_update_listView1);
        waitFor(() -> items.getVisibility() == View.VISIBLE);

        // nothing chosen: nothing saved
        manager.findViewById(R.id.activity_widget_update_btnConfirm).performClick();
        assertEquals(manager.getString(R.string.widget_no_select), ShadowToast.getTextOfLatestToast());
        assertFalse(manager.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();

        items.measure(0, 0);
        items.layout(0, 0, 480, 800);
        items.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll).performClick();
        manager.findViewById(R.id.activity_widget_update_btnConfirm).performClick();
        waitFor(manager::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(manager).getResultCode());
        SceneRecord tile = WidgetConfigDao.getInstance(manager).findByWidgetId(id).get(0);
        assertTrue(tile.enabled && tile.visible);

        Intent tap = new Intent("welrerio.telinkmeshlight.Activity.Widget.COLLECTION_VIEW_ACTION")
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                .putExtra("welrerio.telinkmeshlight.Activity.Widget.COLLECTION_VIEW_EXTRA", 0);
        new WidgetProvider().onReceive(RuntimeEnvironment.getApplication(), tap);
        waitFor(() -> !((SceneRecord) WidgetConfigDao.getInstance(manager).findByWidgetId(id).get(0)).visible);
    }
}
