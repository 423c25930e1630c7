/*
 * Shows a full-screen dimmed popup with two wheels: one picks the IC (wiring connection) type
 * offered for a device type, the other picks a colour order whose choices depend on that IC type.
 * Both lists come from the factory for the stored deviceType, and listItems is shared by the
 * IC-wheel listener, the constructor and the confirm button. Picking an IC type reloads the
 * colour-order list and resets its selection to the first entry. Confirm reports the chosen
 * connection type and colour-order value through onConfirm.
 */
package welrerio.telinkmeshlight.UserControl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;

import welrerio.telinkmeshlight.Common.WelrerioLog;
import welrerio.telinkmeshlight.Devices.WiringConnectionType;
import welrerio.telinkmeshlight.Devices.device.DeviceTypeFactory;
import welrerio.telinkmeshlight.model.ListItemValue;
import welrerio.telinkmeshlight.model.SymphonyICTypeItem;
import welrerio.telinkmeshlight.view.WheelView.WheelView;

public abstract class SymphonyWiringPopup extends BasePopup {
    PopupWindow popupWindow;

    private WheelView rgbSortWheel;
    private WheelView icTypeWheel;

    private ArrayList<SymphonyICTypeItem> icTypeItems;
    private ArrayList<ListItemValue> listItems;

    private int deviceType;


    public SymphonyWiringPopup(Context context,
                               int deviceType,
                               WiringConnectionType wiringConnectionType,
                               int settingRgbColorSequence) {
        super(context);

        inflateView(R.layout.pop_symphony_settings);

        // setupViews must run first because it creates listItems and icTypeItems, which the rest
        // of the constructor reads; deviceType is assigned just after and must be set before
        // loadItems is called below.
        setupViews(deviceType);

        this.deviceType = deviceType;

        int icItemIndex = SymphonyICTypeItem.indexOfType(wiringConnectionType.getValue(), icTypeItems);

        // With deviceType 0 neither wheel is preselected and listItems stays empty, so confirm
        // closes the popup without calling onConfirm unless an IC type is picked first.
        if(deviceType != 0){
            icTypeWheel.setSelectedIndex(icItemIndex);

            listItems.clear();
            listItems.addAll(loadItems(WiringConnectionType.fromValue(icTypeItems.get(icItemIndex).type)));
            rgbSortWheel.setItems(listItems);
            // Restores the saved colour order by value; a value not in the list falls back to
            // index 0.
            rgbSortWheel.setSelectedIndex(findIndex(settingRgbColorSequence));
        }
    }

    /**
     * Linear search comparing each item's value, returning the first matching position, or 0 when
     * nothing matches, e.g. an empty list gives 0.
     */
    private int findIndex(int colorSequence){
        for(int index = 0; index < listItems.size(); index++)
            if(colorSequence == listItems.get(index).getValue())
                return index;
        return 0;
    }


    /**
     * Builds a device-type handler from the deviceType field on each call, so that field must be
     * set before this runs.
     */
    private ArrayList<ListItemValue> loadItems(WiringConnectionType wiringConnectionType){
        return DeviceTypeFactory.create(deviceType).getWiringItems(wiringConnectionType);
    }


    private void setupViews(int deviceType){
        View wiringBox = getView().findViewById(R.id.ll_wiring);
        TextView cancel = getView().findViewById(R.id.pop_wiring_type__btnCancel);
        TextView confirm =getView().findViewById(R.id.pop_wiring_type__btnConfirm);

        rgbSortWheel = (WheelView) getView().findViewById(R.id.pop_symphony_settings_wheelRGBSort);
        icTypeWheel = (WheelView) getView().findViewById(R.id.pop_symphony_settings_wheelICType);


        icTypeWheel.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onItemSelected(int selectedIndex) {
                SymphonyICTypeItem item = icTypeItems.get(selectedIndex);
                WiringConnectionType selectedWiringConnectionType = WiringConnectionType.fromValue(item.type);

                WelrerioLog.logVerbose("onSelected : " + item.getName());

                listItems.clear();
                listItems.addAll(loadItems(selectedWiringConnectionType));
                rgbSortWheel.setItems(listItems);
                rgbSortWheel.setSelectedIndex(0);
            }
        });


        cancel.setOnClickListener((v) -> {
            if(popupWindow != null)
                popupWindow.dismiss();
        });

        // The popup closes before the checks, so an empty colour-order list just closes it
        // silently; otherwise both wheel positions are turned back into a connection type and a
        // colour-order value.
        confirm.setOnClickListener((v) -> {
            if(popupWindow != null)
                popupWindow.dismiss();

            if(listItems.isEmpty())
                return;

            ListItemValue item = listItems.get(rgbSortWheel.getSelectedIndex());
            WiringConnectionType wiringConnectionType = WiringConnectionType.fromValue(icTypeItems.get(icTypeWheel.getSelectedIndex()).type);

            onConfirm(wiringConnectionType, item.getValue());
        });





        int textColor = context.getResources().getColor(R.color.ContentTextColor2);
        int lineColor = context.getResources().getColor(R.color.ContentTextColor1);

        // One divider config object is shared by both wheels.
        WheelView.DividerConfig config = new WheelView.DividerConfig();
        config.setColor(lineColor);


        rgbSortWheel.setDividerConfig(config);
        rgbSortWheel.setTextColors(textColor,lineColor);

        icTypeWheel.setDividerConfig(config);
        icTypeWheel.setTextColors(textColor,lineColor);

        listItems = new ArrayList<>();
        rgbSortWheel.setOffset(4);
        rgbSortWheel.setTextSize(16);
        rgbSortWheel.setCycleDisable(true);

        //ConnectionTypes
        icTypeItems = SymphonyICTypeItem.getTypesForDevice(deviceType);
        icTypeWheel.setItems(icTypeItems);
        icTypeWheel.setOffset(4);
        icTypeWheel.setTextSize(16);
        icTypeWheel.setCycleDisable(true);

        // Hides the wiring controls entirely for device types the factory reports as not
        // configurable.
        wiringBox.setVisibility(DeviceTypeFactory.create(deviceType).isConfigurable() ? View.VISIBLE : View.GONE);
    }



    public abstract void onConfirm(WiringConnectionType wiringConnectionType, int colorSequence);

    public void show(View anchor){
        popupWindow = new PopupWindow(getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200,0,0,0)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
