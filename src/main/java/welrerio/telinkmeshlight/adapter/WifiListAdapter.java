/*
 * Shows a list of Wi-Fi networks, one row per WifiInfo, displaying only its SSID.
 */
package welrerio.telinkmeshlight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;

import welrerio.telinkmeshlight.Gateway.Model.WifiInfo;

public class WifiListAdapter extends BaseAdapter {
    /**
     * The constructor replaces this empty list with the caller's list, which it holds by
     * reference.
     */
    private ArrayList<WifiInfo> wifiList = new ArrayList<WifiInfo>();
    private Context context;
    private final LayoutInflater inflater;

    public WifiListAdapter(Context context, ArrayList<WifiInfo> list) {
        this.wifiList=list;
        this.context=context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.wifiList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.wifiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call, and only its name text is filled.
        View view = inflater.inflate(R.layout.list_item_setup_add, null);

        WifiInfo item= this.wifiList.get(position);

        TextView tvName= (TextView)view.findViewById(R.id.list_item_setup_add_tvName);
        tvName.setText(item.getSsid());


        return view;
    }
}
