package welrerio.telinkmeshlight;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.Common.CounterHolder;
import welrerio.telinkmeshlight.Common.PermissionChecker;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.data.MeshPlaceHelper;
import welrerio.telinkmeshlight.data.model.MeshPlace;
import welrerio.telinkmeshlight.mqtt.UserPushClient;
import welrerio.telinkmeshlight.net.MeshWebService;
import welrerio.telinkmeshlight.net.service.RetrofitFactory;

/**
 * Launcher. It prepares what the other screens expect (counter, server, saved sign-in, current
 * place and its connection), asks for the Bluetooth or location permissions and opens the home
 * screen. Without a place, the setup screen makes the first one before that.
 */
public class ActivityStart extends ActivityStartBase {
    private static final int REQUEST_CREATE_PLACE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CounterHolder.getInstance().setCounter(1);
        RetrofitFactory.chooseBaseUrl();

        String userId = PrefsManager.getInstance().getString("AccountUserID", "");
        if (PrefsManager.getInstance().isAccountLoggedIn() && WelrerioLightApplication.isNetworkAvailable()) {
            MeshWebService.login(userId, PrefsManager.getInstance().getString("AccountUserPwd_MD5", "")).subscribe(message -> {
                loginMessage = message;
                UserPushClient.create(message.uniId, message.deviceSecret);
            }, Throwable::printStackTrace);
        }

        MeshPlace place = MeshPlaceHelper.getCurrentPlace(userId, this);
        if (place == null) {
            // first run: the setup screen makes the place, sets it current and pairs its first lights
            Intent setup = new Intent(this, ActivitySetupCreateMeshPlace.class);
            setup.putExtra("USER_ID", userId);
            startActivityForResult(setup, REQUEST_CREATE_PLACE);
        } else {
            openPlace(place);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CREATE_PLACE) {
            MeshPlace place = MeshPlaceHelper.getCurrentPlace(PrefsManager.getInstance().getString("AccountUserID", ""), this);
            if (place == null) {
                finish();
                return;
            }
            openPlace(place);
        }
    }

    private void openPlace(MeshPlace place) {
        ConnectionManager.create(place);

        Intent intent = new Intent("ACTION_SET_DATA");
        intent.setPackage(getPackageName());
        intent.putExtra("AccountUserID", place.getOwnerUniID());
        intent.putExtra("CurrentPlaceUniID", place.getUniID());
        sendBroadcast(intent);

        if (new PermissionChecker(this).checkAndRequestPermissions()) {
            openMain();
        }
    }

    /**
     * The home screen opens whether or not the permissions were granted; it shows the missing
     * location permission itself.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        openMain();
    }

    private void openMain() {
        startActivity(new Intent(this, ActivityMain.class));
        finish();
    }
}
