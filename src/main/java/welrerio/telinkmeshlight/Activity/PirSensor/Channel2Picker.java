/*
 * Action sheet that maps the chosen list item onto channel 2's on/off flag in the ChannelStatus it
 * shares with the caller, then asks the adapter's activity to send the settings.
 */
package welrerio.telinkmeshlight.Activity.PirSensor;

import android.content.Context;

import welrerio.telinkmeshlight.Activity.Switch.Model.ChannelStatus;
import welrerio.telinkmeshlight.UserControl.ActionSheet;
import welrerio.telinkmeshlight.model.ListValueItem;

class Channel2Picker extends ActionSheet {
    final PirActivityForSwitch.SwitchListAdapter host;
    final ChannelStatus settings;

    Channel2Picker(PirActivityForSwitch.SwitchListAdapter switchListAdapter, Context context, ChannelStatus settings) {
        super(context);
        this.host = switchListAdapter;
        this.settings = settings;
    }

    @Override
    public void onItemSelected(int index, ListValueItem item) {
        boolean channelOn;
        // Only value 1 means on; 0 or any other value turns channel 2 off.
        if (item.value == 1) {
            channelOn = true;
        } else {
            channelOn = false;
        }
        this.settings.channel2On = channelOn;
        this.host.activity.sendSettings();
    }
}
