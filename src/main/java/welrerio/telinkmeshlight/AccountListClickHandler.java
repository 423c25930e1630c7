/*
 * Action-sheet handler for the account management screen. When the picked item's own value field
 * is 0, it opens VerifyActivity for a result with request code 999; the int argument is not
 * checked, and other items do nothing.
 */
package welrerio.telinkmeshlight;

import android.content.Context;
import android.content.Intent;

import welrerio.telinkmeshlight.UserControl.ActionSheet;
import welrerio.telinkmeshlight.model.ListValueItem;

class AccountListClickHandler extends ActionSheet {
    final AccountManageActitvity activity;

    AccountListClickHandler(AccountManageActitvity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onItemSelected(int value, ListValueItem item) {
        if (item.value == 0) {
            Intent intent = new Intent(activity, VerifyActivity.class);
            activity.startActivityForResult(intent, 999);
        }
    }

}
