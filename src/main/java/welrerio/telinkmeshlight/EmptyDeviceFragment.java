package welrerio.telinkmeshlight;

import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welrerio.telinkmeshlight.R;

/**
 * Subclasses supply the two click actions. The generated binding wires them to btn_connect and
 * tv_help.
 */
public abstract class EmptyDeviceFragment extends ButterKnifeFragment {
    @BindView(R.id.btn_connect)
    Button btn_connect;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_tips)
    TextView tv_tips;

    @OnClick(R.id.btn_connect)
    abstract void reConnect();

    @OnClick(R.id.tv_help)
    abstract void goToSupport();
}
