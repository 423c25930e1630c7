/*
 * Decides whether the permissions needed for Bluetooth scanning are in place for the running
 * Android version, and asks the user for what is missing. On Android 12 (S) and later only the
 * BLUETOOTH_SCAN grant is checked. Earlier versions need coarse location granted and a network or
 * GPS location provider enabled. checkAndRequestPermissions returns false after issuing a request,
 * whose answer arrives later through the activity's permission callback.
 */
package welrerio.telinkmeshlight.Common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;

public class PermissionChecker {
    private Activity activity;

    public PermissionChecker(Activity activity) {
        this.activity = activity;
    }

    public boolean checkAndRequestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!hasBluetoothScanPermission()) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE}, 0);
                return false;
            }
        } else {
            if (!hasLocationPermission()) {
                // Also runs when coarse location is granted but both location providers are off,
                // since hasLocationPermission checks both; request code 0 is shared with the
                // Bluetooth request.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                return false;
            }
        }
        return true;
    }

    public boolean hasBluetoothScanPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true;
        int permission = activity.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN);
        Log.i("permission", "permission state: " + permission);
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasLocationPermission() {
        // checkSelfPermission is reached only from M (API 23) on; earlier versions are reported as
        // granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        int permission = activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        return locationManager != null && (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                && permission == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isBluetoothScanDenied() {
        return !(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) && activity.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns false below M, where no runtime permission check is made.
     */
    public boolean isCoarseLocationDenied() {
        return !(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) && activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;
    }
}
