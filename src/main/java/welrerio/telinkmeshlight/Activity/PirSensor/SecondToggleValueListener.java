package welrerio.telinkmeshlight.Activity.PirSensor;

import android.content.Context;

import welrerio.telinkmeshlight.Activity.Switch.Model.ChannelStatus;
import welrerio.telinkmeshlight.UserControl.ActionSheet;
import welrerio.telinkmeshlight.model.ListValueItem;

/**
 * Picker for channel 3. It writes into the same kind of shared ChannelStatus and sends the
 * settings right away.
 */
class SecondToggleValueListener extends ActionSheet {
    final PirActivityForSwitch.SwitchListAdapter host;
    final ChannelStatus settings;

    SecondToggleValueListener(PirActivityForSwitch.SwitchListAdapter switchListAdapter, Context context, ChannelStatus settings) {
        super(context);
        this.host = switchListAdapter;
        this.settings = settings;
    }

    @Override
    public void onItemSelected(int index, ListValueItem item) {
        boolean z;
        ChannelStatus channelStatus = this.settings;
        // Only value 1 turns the channel on. Any other value turns it off.
        if (item.value == 1) {
            z = true;
        } else {
            z = false;
        }
        channelStatus.channel3On = z;
        this.host.activity.sendSettings();
    }
}
