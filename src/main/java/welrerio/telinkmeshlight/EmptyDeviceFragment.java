/*
 * The pairing flow's error page: setErrorType picks the title, the retry button forwards to
 * whichever listener the host set, and the help link opens a FAQ page through any app that handles
 * ACTION_VIEW.
 */
package welrerio.telinkmeshlight;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welrerio.telinkmeshlight.R;

import welrerio.telinkmeshlight.Common.UrlConfig;

/**
 * Shown when pairing finds nothing or fails. The generated binding wires btn_connect to a new
 * search and tv_help to the support page.
 */
public class EmptyDeviceFragment extends ButterKnifeFragment {
    @BindView(R.id.btn_connect)
    Button btn_connect;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_tips)
    TextView tv_tips;

    /**
     * Set by the host through setOnSearchAgainListener. reConnect calls it directly, so it must be
     * set before the button can be pressed.
     */
    private OnSearchAgainListener onSearchAgainListener;

    public interface OnSearchAgainListener {
        void onSearchAgain();
    }

    public void setOnSearchAgainListener(OnSearchAgainListener listener) {
        onSearchAgainListener = listener;
    }

    /**
     * 1: pairing failed; 2: the scan found no device.
     */
    public void setErrorType(int errorType) {
        // Any value other than 1 gives the not-found title; for example, 2 or 0 both show
        // status_device_not_found. tv_title has to be bound first, so this must be called after
        // the view is created.
        tv_title.setText(errorType == 1 ? R.string.setup_pair_failed : R.string.status_device_not_found);
    }

    @OnClick(R.id.btn_connect)
    void reConnect() {
        onSearchAgainListener.onSearchAgain();
    }

    @OnClick(R.id.tv_help)
    void goToSupport() {
        // Builds an http URL from UrlConfig.faqUrl with an appFrom query parameter appended.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + UrlConfig.faqUrl + "&appFrom=ZG")));
    }

    @Override
    public View createContentView() {
        // Inflated without a parent view.
        return View.inflate(getActivity(), R.layout.fragment_empty_device, null);
    }

    @Override
    public void initData() {
    }
}
