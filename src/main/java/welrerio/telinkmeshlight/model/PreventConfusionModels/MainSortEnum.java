/*
 * Defines four categories, each tied to a fixed number from 0 to 3. getValue returns that number,
 * and getStringValue turns it into a display string taken from the app's string resources through
 * AppUtils.getString2.
 */
package welrerio.telinkmeshlight.model.PreventConfusionModels;

import com.welrerio.telinkmeshlight.R;

import welrerio.telinkmeshlight.Common.handler.AppUtils;

public enum MainSortEnum {
    Device(0),
    Extra(1),
    Group(2),
    Scene(3);


    MainSortEnum(int value) {
        this.value = value;
    }


    int value;

    public int getValue() {
        return value;
    }

    public String getStringValue() {
        String result = "";
        // The switch matches on the stored number, not the constant, so each case depends on the
        // number given in the declarations above; a number with no case returns the empty string.
        switch (value) {
            case 0:
                result = AppUtils.getString2(R.string.text_Devices);
                break;
            case 1:
                result = AppUtils.getString2(R.string.text_Extra_Devices);
                break;
            case 2:
                result = AppUtils.getString2(R.string.text_Groups);
                break;
            case 3:
                result = AppUtils.getString2(R.string.text_Scenes);
                break;
        }
        return result;
    }


}
