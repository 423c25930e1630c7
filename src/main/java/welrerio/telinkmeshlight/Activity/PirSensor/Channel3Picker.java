/*
 * Same flow as the channel 2 picker, but for channel 3: the picked item sets channel3On in the
 * shared ChannelStatus, then the adapter's activity sends the settings immediately.
 */
package welrerio.telinkmeshlight.Activity.PirSensor;

import android.content.Context;

import welrerio.telinkmeshlight.Activity.Switch.Model.ChannelStatus;
import welrerio.telinkmeshlight.UserControl.ActionSheet;
import welrerio.telinkmeshlight.model.ListValueItem;

class Channel3Picker extends ActionSheet {
    final PirActivityForSwitch.SwitchListAdapter host;
    final ChannelStatus settings;

    Channel3Picker(PirActivityForSwitch.SwitchListAdapter switchListAdapter, Context context, ChannelStatus settings) {
        super(context);
        this.host = switchListAdapter;
        this.settings = settings;
    }

    @Override
    public void onItemSelected(int index, ListValueItem item) {
        boolean channelOn;
        if (item.value == 1) {
            channelOn = true;
        } else {
            channelOn = false;
        }
        // settings is the caller's own ChannelStatus object, not a copy, so the caller that passed
        // it in sees the new flag before sendSettings runs.
        this.settings.channel3On = channelOn;
        this.host.activity.sendSettings();
    }
}
