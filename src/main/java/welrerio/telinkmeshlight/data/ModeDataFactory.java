/*
 * Builds the mode and scene data used elsewhere: fixed lists of numbered modes, transitions,
 * effects and timers with localized labels, plus custom scenes made of colour items. A scene lives
 * in two tables. The scene row goes through CustomModeDao, and its colour items go through
 * ModeColorItemDao keyed by the scene's uniId, so loading or deleting a scene here touches both.
 * Lookups by mode number rebuild their list on every call and return null when no entry matches.
 */
package welrerio.telinkmeshlight.data;

import android.content.Context;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;
import java.util.UUID;

import welrerio.telinkmeshlight.data.model.ItemList;
import welrerio.telinkmeshlight.data.model.TagHolder;
import welrerio.telinkmeshlight.model.ListValueItem;

public class ModeDataFactory {

    /**
     * These are sort-order values for scenes; createDefaultScene uses MODE_TYPE_DEFAULT.
     */
    public static int MODE_TYPE_ZERO = 0;
    public static int MODE_TYPE_DEFAULT = 1;
    public static int MODE_TYPE_TWO = 2;
    public static int MODE_TYPE_THREE = 3;

    /**
     * Parameters map as follows: colorInt to count, colorCommand to note, itemNo to level, and
     * sceneUniId to title, which holds the owning scene's uniId. Each call gets a fresh uniId
     * as its tag.
     */
    public static TagHolder createColorItem(int colorInt, String colorCommand, int itemNo, String sceneUniId) {
        TagHolder item = new TagHolder();
        item.setTag(UUID.randomUUID().toString());
        item.setCount(colorInt);
        item.setLevel(itemNo);
        item.setTitle(sceneUniId);
        item.setNote(colorCommand);
        return item;
    }

    /**
     * Returns a scene that is not yet saved, with a new uniId and four colour items numbered 1 to
     * 4, each pointing at this scene through its title. The caller must save the scene and its
     * items to keep them.
     */
    public static ItemList createDefaultScene(String title) {
        ItemList scene = new ItemList();
        scene.setUniId(UUID.randomUUID().toString());
        scene.setItemCount(20);
        scene.setSelectedIndex(50);
        scene.setSortOrder(MODE_TYPE_DEFAULT);
        scene.setName(title);

        ArrayList<TagHolder> items = new ArrayList<>();
        // Relies on setUniId having already run, because each item copies scene.uniId at this
        // point.
        items.add(createColorItem(0xffff0000, "0001", 1, scene.uniId));
        items.add(createColorItem(0xff00ff00, "0101", 2, scene.uniId));
        items.add(createColorItem(0xff0000ff, "1001", 3, scene.uniId));
        items.add(createColorItem(0xffffffff, "1101", 4, scene.uniId));
        scene.setItems(items);
        return scene;
    }

    /**
     * Removes the scene row and then every colour item whose master id is uniId, so no items are
     * left pointing at a deleted scene.
     */
    public static void deleteScene(Context context, String uniId) {
        CustomModeDao.getDefaultInstance().deleteById(uniId);
        ModeColorItemDao.getInstance().deleteByMasterId(uniId);
    }

    public static ItemList getScene(Context context, String uniId) {
        // Returns null when no scene has this uniId. Otherwise it loads the items by the scene's
        // own id and attaches them before returning.
        ItemList item = CustomModeDao.getDefaultInstance().findByUniId(uniId);
        if (item == null) return null;
        ArrayList<TagHolder> items = ModeColorItemDao.getInstance().queryByMasterId(item.getUniId());
        item.setItems(items);
        return item;
    }
    /**
     * Searches getAllModeItems in order, so it finds regular modes 1 to 20 and the effects 29 to
     * 31. Any other number gives null.
     */
    public static ListValueItem findModeById(int mode, Context context) {
        ArrayList<ListValueItem> items = getAllModeItems(context);
        for (ListValueItem item : items) {
            if (item.value == mode) return item;
        }
        return null;
    }

    /**
     * Searches the Christmas list, whose second entry has value 96 rather than 2. So mode 2
     * returns null and mode 96 returns that entry.
     */
    public static ListValueItem findChristmasModeById(int mode, Context context) {
        ArrayList<ListValueItem> items = getChristmasModeItems(context);
        for (ListValueItem item : items) {
            if (item.value == mode) return item;
        }
        return null;
    }

    /**
     * Holds only the regular modes, values 1 to 20, each paired with its string resource.
     * getAllModeItems repeats these and adds 29 to 31.
     */
    public static ArrayList<ListValueItem> getModeItems(Context context) {
        ArrayList<ListValueItem> items = new ArrayList<>();
        items.add(new ListValueItem(1, context.getString(R.string.java_Mode_01)));
        items.add(new ListValueItem(2, context.getString(R.string.java_Mode_02)));
        items.add(new ListValueItem(3, context.getString(R.string.java_Mode_03)));
        items.add(new ListValueItem(4, context.getString(R.string.java_Mode_04)));
        items.add(new ListValueItem(5, context.getString(R.string.java_Mode_05)));
        items.add(new ListValueItem(6, context.getString(R.string.java_Mode_06)));
        items.add(new ListValueItem(7, context.getString(R.string.java_Mode_07)));
        items.add(new ListValueItem(8, context.getString(R.string.java_Mode_08)));
        items.add(new ListValueItem(9, context.getString(R.string.java_Mode_09)));
        items.add(new ListValueItem(10, context.getString(R.string.java_Mode_10)));
        items.add(new ListValueItem(11, context.getString(R.string.java_Mode_11)));
        items.add(new ListValueItem(12, context.getString(R.string.java_Mode_12)));
        items.add(new ListValueItem(13, context.getString(R.string.java_Mode_13)));
        items.add(new ListValueItem(14, context.getString(R.string.java_Mode_14)));
        items.add(new ListValueItem(15, context.getString(R.string.java_Mode_15)));
        items.add(new ListValueItem(16, context.getString(R.string.java_Mode_16)));
        items.add(new ListValueItem(17, context.getString(R.string.java_Mode_17)));
        items.add(new ListValueItem(18, context.getString(R.string.java_Mode_18)));
        items.add(new ListValueItem(19, context.getString(R.string.java_Mode_19)));
        items.add(new ListValueItem(20, context.getString(R.string.java_Mode_20)));
        return items;
    }

    /**
     * Holds the same three values, 29 to 31, and the same labels as getEffectItems.
     */
    public static ArrayList<ListValueItem> getTransitionItems(Context context) {
        ArrayList<ListValueItem> items = new ArrayList<>();
        items.add(new ListValueItem(29, context.getString(R.string.txt_gradual)));
        items.add(new ListValueItem(30, context.getString(R.string.txt_transition)));
        items.add(new ListValueItem(31, context.getString(R.string.txt_Strobe)));
        return items;
    }

    /**
     * Holds nine entries whose values run 1, then 96, then 3 to 9.
     */
    public static ArrayList<ListValueItem> getChristmasModeItems(Context context) {
        ArrayList<ListValueItem> items = new ArrayList<>();
        items.add(new ListValueItem(1, context.getString(R.string.Christmas_mode1)));
        items.add(new ListValueItem(96, context.getString(R.string.Christmas_mode2)));
        items.add(new ListValueItem(3, context.getString(R.string.Christmas_mode3)));
        items.add(new ListValueItem(4, context.getString(R.string.Christmas_mode4)));
        items.add(new ListValueItem(5, context.getString(R.string.Christmas_mode5)));
        items.add(new ListValueItem(6, context.getString(R.string.Christmas_mode6)));
        items.add(new ListValueItem(7, context.getString(R.string.Christmas_mode7)));
        items.add(new ListValueItem(8, context.getString(R.string.Christmas_mode8)));
        items.add(new ListValueItem(9, context.getString(R.string.Christmas_mode9)));
        return items;
    }

    public static ArrayList<ListValueItem> getEffectItems(Context context) {
        ArrayList<ListValueItem> items = new ArrayList<>();
        items.add(new ListValueItem(29, context.getString(R.string.txt_gradual)));
        items.add(new ListValueItem(30, context.getString(R.string.txt_transition)));
        items.add(new ListValueItem(31, context.getString(R.string.txt_Strobe)));
        return items;
    }

    /**
     * Builds one hundred entries with values 1 to 100. Each label is the TIMER_functions text with
     * its number appended, so value 7's label ends in 7.
     */
    public static ArrayList<ListValueItem> getTimerItems(Context context) {
        ArrayList<ListValueItem> items = new ArrayList<ListValueItem>();
        for (int i = 1; i <= 100; i++) {
            items.add(new ListValueItem(i, context.getString(R.string.TIMER_functions) + i));
        }
        return items;
    }

    /**
     * Loads every scene, then runs one query per scene for its colour items, so the cost grows
     * with the number of scenes. A scene with no items gets an empty list.
     */
    public static ArrayList<ItemList> getAllScenes(Context context) {
        ArrayList<ItemList> sceneList = CustomModeDao.getDefaultInstance().findAll();
        for (ItemList item : sceneList) {
            ArrayList<TagHolder> items = ModeColorItemDao.getInstance().queryByMasterId(item.getUniId());
            item.setItems(items);
        }
        return sceneList;
    }

    /**
     * Builds 23 entries. The first 20 match getModeItems, and the last three match the values and
     * labels of getEffectItems. This is the list that findModeById searches.
     */
    public static ArrayList<ListValueItem> getAllModeItems(Context context) {
        ArrayList<ListValueItem> items = new ArrayList<>();
        items.add(new ListValueItem(1, context.getString(R.string.java_Mode_01)));
        items.add(new ListValueItem(2, context.getString(R.string.java_Mode_02)));
        items.add(new ListValueItem(3, context.getString(R.string.java_Mode_03)));
        items.add(new ListValueItem(4, context.getString(R.string.java_Mode_04)));
        items.add(new ListValueItem(5, context.getString(R.string.java_Mode_05)));
        items.add(new ListValueItem(6, context.getString(R.string.java_Mode_06)));
        items.add(new ListValueItem(7, context.getString(R.string.java_Mode_07)));
        items.add(new ListValueItem(8, context.getString(R.string.java_Mode_08)));
        items.add(new ListValueItem(9, context.getString(R.string.java_Mode_09)));
        items.add(new ListValueItem(10, context.getString(R.string.java_Mode_10)));
        items.add(new ListValueItem(11, context.getString(R.string.java_Mode_11)));
        items.add(new ListValueItem(12, context.getString(R.string.java_Mode_12)));
        items.add(new ListValueItem(13, context.getString(R.string.java_Mode_13)));
        items.add(new ListValueItem(14, context.getString(R.string.java_Mode_14)));
        items.add(new ListValueItem(15, context.getString(R.string.java_Mode_15)));
        items.add(new ListValueItem(16, context.getString(R.string.java_Mode_16)));
        items.add(new ListValueItem(17, context.getString(R.string.java_Mode_17)));
        items.add(new ListValueItem(18, context.getString(R.string.java_Mode_18)));
        items.add(new ListValueItem(19, context.getString(R.string.java_Mode_19)));
        items.add(new ListValueItem(20, context.getString(R.string.java_Mode_20)));
        items.add(new ListValueItem(29, context.getString(R.string.txt_gradual)));
        items.add(new ListValueItem(30, context.getString(R.string.txt_transition)));
        items.add(new ListValueItem(31, context.getString(R.string.txt_Strobe)));
        return items;
    }
}
