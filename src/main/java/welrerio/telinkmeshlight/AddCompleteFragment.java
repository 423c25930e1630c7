package welrerio.telinkmeshlight;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welrerio.telinkmeshlight.R;

/**
 * Last step of creating a place: how many devices were added, and the place name to save.
 */
public class AddCompleteFragment extends ButterKnifeFragment {
    public TextView tv_count;
    public EditText et_place_name;

    public void showPlaceName(String name) {
        et_place_name.setText(name);
    }

    @Override
    public View createContentView() {
        View view = View.inflate(getActivity(), R.layout.fragment_add_complete, null);
        tv_count = view.findViewById(R.id.tv_count);
        et_place_name = view.findViewById(R.id.et_place_name);
        return view;
    }

    @Override
    public void initData() {
    }
}
