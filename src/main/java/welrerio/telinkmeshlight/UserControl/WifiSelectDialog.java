/*
 * An AlertDialog subclass with a ListView field bound to wifi_list and a protected constructor
 * that only passes the context on.
 */
package welrerio.telinkmeshlight.UserControl;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import com.welrerio.telinkmeshlight.R;

public class WifiSelectDialog extends AlertDialog implements DialogInterface.OnClickListener {

    /**
     * Set only by WifiSelectDialog_ViewBinding and null until that binding runs.
     */
    @BindView(R.id.wifi_list)
    ListView listView;

    protected WifiSelectDialog(Context context) {
        super(context);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
