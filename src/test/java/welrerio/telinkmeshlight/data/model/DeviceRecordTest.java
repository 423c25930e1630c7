/*
 * Checks DeviceRecord's group id list: it keeps at most eight ids, drops ids below 0x8000, and
 * offers two differences against another list.
 */
package welrerio.telinkmeshlight.data.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class DeviceRecordTest {

    /** A light has eight group slots; ids below 0x8000 are empty slots, not groups. */
    @Test
    public void groupSlots() {
        DeviceRecord record = new DeviceRecord();
        ArrayList<Integer> nine = new ArrayList<>();
        for (int i = 1; i <= 9; i++) {
            // Ids 0x8001 to 0x8009, nine in all; only the first eight, up to 0x8008, are kept.
            nine.add(0x8000 + i);
        }
        record.setGroupIds(nine);
        assertEquals(nine.subList(0, 8), record.getGroupIds());

        record.setGroupIds(new ArrayList<>(Arrays.asList(0x8002, 5)));
        assertEquals(Arrays.asList(0x8002), record.getGroupIds());
        // groupIdsExcept gives the argument's ids the record does not hold (0x8004);
        // groupIdsMissingFrom gives held ids absent from the argument, so an empty argument yields
        // all of them.
        assertEquals(Arrays.asList(0x8004), record.groupIdsExcept(new ArrayList<>(Arrays.asList(0x8002, 0x8004))));
        assertEquals(Arrays.asList(0x8002), record.groupIdsMissingFrom(new ArrayList<>()));
    }
}
