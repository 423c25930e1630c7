package welrerio.telinkmeshlight;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import welrerio.telinkmeshlight.Activity.BaseActivity;

/**
 * Page of a tab screen. It holds its host activity while attached and tracks whether its view
 * exists and whether the pager shows it.
 */
public abstract class BaseTabFragment extends Fragment {

    protected BaseActivity activity;
    protected boolean viewCreated = false;
    protected boolean userVisible = false;

    /**
     * Null while the fragment is not attached to a tab activity.
     */
    public ActivityTabBase getTabActivity() {
        return getActivity() instanceof ActivityTabBase ? (ActivityTabBase) getActivity() : null;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (BaseActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
    }

    @Override
    public void onDestroyView() {
        viewCreated = false;
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
    }
}
