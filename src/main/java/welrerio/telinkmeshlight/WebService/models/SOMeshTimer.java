/*
 * Bundles timer entries with the MAC addresses they target for upload, and converts single entries
 * between the local TimerItem and the nested SOTimerDetailItem. CreateSOMeshTimer maps each
 * TimerItem through CreateSOTimerDetailItemByTimerDetailIte, and SOTimerItemToTimerItemNoUniID is
 * its reverse for entries read from the server. List parsing yields detail items, while
 * objectToElement serializes the whole wrapper.
 */
package welrerio.telinkmeshlight.WebService.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import welrerio.telinkmeshlight.data.model.TimerItem;

public class SOMeshTimer {
    public ArrayList<SOTimerDetailItem> detailItems;
    public ArrayList<String> macAddressList;

    /**
     * Keeps the item order, one detail item per TimerItem; deviceList is stored as given, not
     * copied, so later changes to that list show up here. A null items list throws, and an empty
     * one gives an empty detail list.
     */
    public static SOMeshTimer CreateSOMeshTimer(ArrayList<TimerItem> items, ArrayList<String> deviceList) {
        SOMeshTimer soMeshTimer = new SOMeshTimer();
        ArrayList<SOTimerDetailItem> soTimerDetailItems = new ArrayList<>();
        for (TimerItem item : items) {
            soTimerDetailItems.add(CreateSOTimerDetailItemByTimerDetailIte(item));
        }
        soMeshTimer.detailItems = soTimerDetailItems;
        soMeshTimer.macAddressList = deviceList;
        return soMeshTimer;
    }

    /**
     * Copies fourteen schedule fields: MAC address, itemNo, enableState, mode, hour, minute, week,
     * value1 to value3, gradualDuration, year, month and day.
     */
    public static SOTimerDetailItem CreateSOTimerDetailItemByTimerDetailIte(TimerItem item) {
        SOTimerDetailItem soTimerDetailItem = new SOTimerDetailItem();
        soTimerDetailItem.macAddress = item.getMacAddress();
        soTimerDetailItem.itemNo = item.getItemNo();
        soTimerDetailItem.enableState = item.getEnableState();
        soTimerDetailItem.mode = item.getMode();
        soTimerDetailItem.hour = item.getHour();
        soTimerDetailItem.minute = item.getMinute();
        soTimerDetailItem.week = item.getWeek();
        soTimerDetailItem.value1 = item.getValue1();
        soTimerDetailItem.value2 = item.getValue2();
        soTimerDetailItem.value3 = item.getValue3();
        soTimerDetailItem.gradualDuration = item.getGradualDuration();
        soTimerDetailItem.year = item.getYear();
        soTimerDetailItem.month = item.getMonth();
        soTimerDetailItem.day = item.getDay();
        return soTimerDetailItem;
    }

    /**
     * Sets the same fourteen fields back on a new TimerItem; any other TimerItem field keeps
     * whatever its constructor gives.
     */
    public static TimerItem SOTimerItemToTimerItemNoUniID(SOTimerDetailItem soTimerDetailItem) {
        TimerItem timerItem = new TimerItem();
        timerItem.setEnableState(soTimerDetailItem.enableState);
        timerItem.setGradualDuration(soTimerDetailItem.gradualDuration);
        timerItem.setWeek(soTimerDetailItem.week);
        timerItem.setMacAddress(soTimerDetailItem.macAddress);
        timerItem.setItemNo(soTimerDetailItem.itemNo);
        timerItem.setMode(soTimerDetailItem.mode);
        timerItem.setHour(soTimerDetailItem.hour);
        timerItem.setMinute(soTimerDetailItem.minute);
        timerItem.setValue1(soTimerDetailItem.value1);
        timerItem.setValue2(soTimerDetailItem.value2);
        timerItem.setValue3(soTimerDetailItem.value3);
        timerItem.setYear(soTimerDetailItem.year);
        timerItem.setMonth(soTimerDetailItem.month);
        timerItem.setDay(soTimerDetailItem.day);
        return timerItem;
    }

    /**
     * Flat wire form of one timer entry; every field is an int except the string MAC address.
     */
    public static class SOTimerDetailItem {
        public String macAddress;
        public int enableState;
        public int mode;
        public int itemNo;
        public int hour;
        public int minute;
        public int week;
        public int value1;
        public int value2;
        public int value3;
        public int gradualDuration;
        public int year;
        public int month;
        public int day;
    }

    /**
     * Each element becomes an SOTimerDetailItem, not a whole SOMeshTimer; the date pattern is set,
     * but these items hold no Date fields. An empty array gives an empty list.
     */
    public static List<SOTimerDetailItem> objectListFromJsonArray(JsonArray jsonArray) {
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Gson gson = builder.create();
        List<SOTimerDetailItem> objectList = new ArrayList<>();
        for (JsonElement mJson : jsonArray) {
            SOTimerDetailItem modem = gson.fromJson(mJson, SOTimerDetailItem.class);
            objectList.add(modem);
        }
        return objectList;
    }

    /**
     * Throws when the text is not JSON or not a top-level array.
     */
    public static List<SOTimerDetailItem> objectListFromJsonString(String response) {
        JsonParser parser = new JsonParser();
        JsonArray array = parser.parse(response).getAsJsonArray();
        return objectListFromJsonArray(array);
    }

    /**
     * Serializes the wrapper, so the tree holds both detailItems and macAddressList; with Gson's
     * default settings a null list is left out of the tree.
     */
    public static JsonElement objectToElement(SOMeshTimer meshTimer) {
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Gson gson = builder.create();
        return gson.toJsonTree(meshTimer);
    }

}
