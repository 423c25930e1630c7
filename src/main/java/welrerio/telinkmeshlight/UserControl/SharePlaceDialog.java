/*
 * Bottom-sheet dialog that asks for an email address and a permission level for sharing a place,
 * then hands both to a ShareListener. newInstance stores the place name in the arguments,
 * onViewCreated builds the input hint from it, and onStart opens the sheet fully expanded. Confirm
 * checks the email unless hideEmailInput was called, maps the checked radio button to an access
 * type, calls the listener and dismisses.
 */
package welrerio.telinkmeshlight.UserControl;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputLayout;
import com.welrerio.telinkmeshlight.R;

import welrerio.telinkmeshlight.Common.UrlConfig;
import welrerio.telinkmeshlight.data.model.MeshPlace;

public class SharePlaceDialog extends BottomSheetDialogFragment {


    private Unbinder unbinder;

    @BindView(R.id.et_share_email)
    EditText etShareEmail;
    @BindView(R.id.rg_permission)
    RadioGroup rgPermission;
    @BindView(R.id.text_input)
    TextInputLayout textInput;
    private ShareListener listener;

    /**
     * Cleared by hideEmailInput; when false, Confirm accepts an empty email and passes it on as an
     * empty string.
     */
    private boolean emailRequired =true;
    private static final String KEY_PLACE_NAME = "PLACE_NAME";

    /**
     * Puts the place name in place of the {@%} marker in share_to_email and appends
     * share_input_email in parentheses; without a place name the layout's own hint stays.
     */
    private void updateHint(){
        String placeName = getArguments() != null ? getArguments().getString(KEY_PLACE_NAME) : null;
        if (placeName == null) return;
        String hint = requireContext().getString(R.string.share_to_email).replace("{@%}", placeName) + "(" + requireContext().getString(R.string.share_input_email) + ")";
        textInput.setHint(hint);
    }


    public static SharePlaceDialog newInstance(String placeName) {
        SharePlaceDialog shareDialog = new SharePlaceDialog();
        Bundle args = new Bundle();
        args.putString(KEY_PLACE_NAME, placeName);
        shareDialog.setArguments(args);
        return shareDialog;
    }

    public SharePlaceDialog() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pop_share_people, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views so the fragment keeps no references into the destroyed view.
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();

        BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
        // design_bottom_sheet is the container BottomSheetDialog wraps the content in; clearing
        // its background and forcing STATE_EXPANDED shows the whole layout instead of a partly
        // shown sheet.
        @SuppressLint("RestrictedApi") FrameLayout bottomSheet = dialog.getDelegate().findViewById(R.id.design_bottom_sheet);
        if (null != bottomSheet) {
            bottomSheet.setBackgroundColor(Color.TRANSPARENT);//BottomSheetDialog 背景透明
            final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }


    /**
     * Must run after the view is bound, since it touches etShareEmail; the hidden field's text is
     * still read and passed on by Confirm.
     */
    public void hideEmailInput(){
        etShareEmail.setVisibility(View.GONE);
        this.emailRequired = false;
    }

    public void setShareListener(ShareListener listener) {
        this.listener = listener;
    }

    @OnClick({R.id.pop_share_btnCancel, R.id.pop_share_btnConfirm,R.id.iv_question})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.pop_share_btnConfirm:
                String toEmail = etShareEmail.getText().toString().trim();
                if (emailRequired && TextUtils.isEmpty(toEmail)) {
                    Toast.makeText(requireContext(), "Email can not be empty!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Code 1 is used for any selection other than rb_admin, which gives 2;
                // MeshPlace.AccessType.fromCode turns the code into the enum.
                int accessCode = 1;
                if (rgPermission.getCheckedRadioButtonId() == R.id.rb_admin) {
                    accessCode = 2;
                }
                // setShareListener must have been called before Confirm is pressed, since listener
                // is used here without a check.
                listener.onShare(toEmail, MeshPlace.AccessType.fromCode(accessCode));
                dismiss();
                break;
            case R.id.iv_question:
                String shareDesUrl = UrlConfig.permissionUrl;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://" + shareDesUrl + "&appFrom=ZG"));
                requireContext().startActivity(intent);

                break;
            case R.id.pop_share_btnCancel:
                dismiss();
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateHint();
    }

    public interface ShareListener {
        void onShare(String toEmail, MeshPlace.AccessType accessType);
    }


}
