/*
 * Wraps one SharedPreferences store in a process-wide singleton and builds helpers on it: typed
 * get and put pairs, Gson-backed object storage, login-state checks, a first-guide flag and PNG
 * bitmap files in a cache folder. init must run before getInstance returns anything but null.
 * Every write goes through apply(), so it reaches memory at once and disk later. A static table
 * maps OTA flag values to version codes for getOtaInfo, which needs no instance.
 */
package welrerio.telinkmeshlight.Common;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.SparseArray;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Date;

public class PrefsManager {
    public static boolean enabled = false;
    private static PrefsManager instance = null;
    /**
     * Only init locks on this; getInstance reads instance without it.
     */
    private static final Object lock = new Object();
    /**
     * Keyed by OTA flag; each value is a 4- or 6-character code that getOtaInfo splits into
     * version fields.
     */
    private static final SparseArray<String> otaCodes = new SparseArray<>();
    private SharedPreferences preferences;
    static {
        otaCodes.put(1, "0050");
        otaCodes.put(2, "0050");
        otaCodes.put(252, "0004");
        otaCodes.put(11, "000B");
        otaCodes.put(9, "000C");
        otaCodes.put(21, "001B");
        otaCodes.put(43, "0002");
        otaCodes.put(44, "0002");
        otaCodes.put(34, "0004");
        otaCodes.put(76, "0002");
        otaCodes.put(89, "0002");
        otaCodes.put(32955, "020006");
        otaCodes.put(32965, "020004");
        otaCodes.put(88, "0004");
    }

    public static void init(SharedPreferences sharedPreferences) {
        synchronized (lock) {
            // Later init calls keep the first SharedPreferences and ignore the new one.
            if (instance == null) {
                instance = new PrefsManager();
                instance.setPreferences(sharedPreferences);
            }
        }
    }

    /**
     * Returns null until init has run.
     */
    public static PrefsManager getInstance() {
        return instance;
    }

    public static class OtaInfo {
        public int otaFlag;
        public int bigVersion;
        public String firmwareVersion;

        @Override
        public String toString() {
            return "OTAInfo{" +
                    "otaFlag=" + otaFlag +
                    ", bigVer=" + bigVersion +
                    ", firmVer='" + firmwareVersion + '\'' +
                    '}';
        }
    }

    public static OtaInfo getOtaInfo(int otaFlag) {
        OtaInfo info = new OtaInfo();

        info.otaFlag = otaFlag;
        String str = otaCodes.get(otaFlag);
        // Unknown flags return null, not an empty OtaInfo.
        if (str == null) {
            return null;
        }

        // 6-character codes carry a two-digit big version before the firmware version
        if (str.length() == 4) {
            // A 4-character code is the firmware version as is, and bigVersion stays 0.
            info.firmwareVersion = str;
        } else if (str.length() == 6) {
            // For "020006" (flag 32955) bigVersion becomes 2 and firmwareVersion "0006"; codes of
            // any other length leave both fields unset.
            info.bigVersion = Integer.parseInt(str.substring(0, 2));
            info.firmwareVersion = str.substring(2);
        }

        Log.i("OTAINFO", info.toString());


        return info;
    }

    private void setPreferences(SharedPreferences sharedPreferences) {
        preferences = sharedPreferences;
    }

    public void remove(String key) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.remove(key);
        edit.apply();
    }

    public boolean getBoolean(String key, boolean defVal) {
        return preferences.getBoolean(key, defVal);
    }

    public float getFloat(String key, float defVal) {
        return preferences.getFloat(key, defVal);
    }

    public boolean isAccountLoggedIn() {
        String userId = PrefsManager.getInstance().getString("AccountUserID", "");
        String passwordMd5 = PrefsManager.getInstance().getString("AccountUserPwd_MD5", "");

        // Missing keys read as the default "", so the user id and the password hash must both be
        // stored and non-empty.
        return !("".equals(userId) || "".equals(passwordMd5));
    }

    public int getInt(String key, int defVal) {
        return preferences.getInt(key, defVal);
    }

    public long getLong(String key, long defVal) {
        return preferences.getLong(key, defVal);
    }

    /**
     * T is whatever the caller assigns the result to and is not checked against type; a missing
     * key gives null.
     */
    public <T> T getObject(String key, Type type) {
        Gson gson = new Gson();

        String jsonStr = getString(key, null);
        if (jsonStr == null) {
            return null;
        }

        return gson.fromJson(jsonStr, type);
    }

    public Bitmap loadBitmap(String cacheDir, String cacheName, File cacheBasePath) {
        if (cacheBasePath == null) {
            return null;
        }
        // cacheDir is a file-name prefix, not a folder: ("icons", "lamp") reads
        // cacheBasePath/icons.lamp, the same name saveBitmap writes.
        File file = new File(cacheBasePath, cacheDir + "." + cacheName);
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public String getString(String key, String defVal) {
        return preferences.getString(key, defVal);
    }

    public String getAuthToken() {
        return PrefsManager.getInstance().getString("Auth_Token", "");
    }

    public boolean isFirstGuide() {
        return getBoolean("FIRST_GUIDE", true);
    }

    public boolean isLoggedInRecently() {
        long loginTime = getLong("LastLoginTime", 0);
        // Zero means the time was never saved or was cleared by saveLoginTime(false).
        if (loginTime == 0) {
            return false;
        }
        Date date = new Date();
        // The limit is computed in long because 29*24*60*60*1000 = 2,505,600,000 exceeds
        // Integer.MAX_VALUE; a login time in the future gives a negative difference and still
        // counts as recent.
        long tempTime = date.getTime() - loginTime;
        // 29 days
        return tempTime <= 29L * 24 * 60 * 60 * 1000;
    }

    public void markGuideShown() {
        putBoolean("FIRST_GUIDE", false);
    }

    public void putBoolean(String key, boolean val) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(key, val);
        edit.apply();
    }

    public void putFloat(String key, float val) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putFloat(key, val);
        edit.apply();
    }

    public void putInt(String key, int val) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(key, val);
        edit.apply();
    }

    public void putLong(String key, long val) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong(key, val);
        edit.apply();
    }

    public void putString(String key, String val) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key, val);
        edit.apply();
    }

    public void saveLoginTime(boolean l) {
        // false stores 0, which isLoggedInRecently reads as not logged in.
        putLong("LastLoginTime", l ? (new Date()).getTime() : 0);
    }

    public void putObject(String key, Object obj) {
        Gson gson = new Gson();

        putString(key, gson.toJson(obj));
    }

    public void saveBitmap(String cacheDir, String cacheName, Bitmap bitmap, File cacheBasePath) {
        if (bitmap == null || cacheBasePath == null)
            return;
        try {
            if (!cacheBasePath.exists())
                cacheBasePath.mkdirs();//创建多级目录
            File f = new File(cacheBasePath, cacheDir + "." + cacheName);
            // The old file is removed before writing; write errors are printed and not rethrown,
            // and the mkdirs result above is not checked.
            if (f.exists()) {
                f.delete();
            }
            FileOutputStream out = null;
            out = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
