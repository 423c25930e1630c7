package welrerio.telinkmeshlight;

import android.content.Intent;
import android.net.Uri;

import welrerio.telinkmeshlight.Activity.BaseActivity;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.WebService.models.SoAppUpdateInfo;

/**
 * Answers the optional update dialog: update opens the download page, "not remind" stops the tip
 * for this build version, cancel does nothing.
 */
class AppUpdateTipListener implements BaseActivity.ThreeChoiceCallback {
    private final ActivityMain activity;
    private final SoAppUpdateInfo info;

    AppUpdateTipListener(ActivityMain activity, SoAppUpdateInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void onPositive() {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.lighting.example/download/AppDown.aspx")));
    }

    @Override
    public void onNegative() {
    }

    @Override
    public void onNeutral() {
        PrefsManager.getInstance().putBoolean("IS_SHOW_TIPS_" + info.data.buildVersion, false);
    }
}
