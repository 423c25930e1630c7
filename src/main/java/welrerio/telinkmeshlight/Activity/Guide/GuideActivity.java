package welrerio.telinkmeshlight.Activity.Guide;

import android.os.Bundle;

import butterknife.ButterKnife;

import com.welrerio.telinkmeshlight.R;

import wendu.dsbridge.DWebView;
import welrerio.telinkmeshlight.Activity.BaseActivity;
import welrerio.telinkmeshlight.Common.UrlConfig;

/**
 * Usage guide page, opened from the drawer. The code names no other guide address than the FAQ
 * site, so that page is shown.
 */
public class GuideActivity extends BaseActivity {
    DWebView dwebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ButterKnife.bind(this);
        dwebView.loadUrl("http://" + UrlConfig.faqUrl);
    }

    void close() {
        finish();
    }
}
