/*
 * Holds the list of addressed opcode-and-payload items that each command subclass fills in its
 * constructor.
 */
package welrerio.telinkmeshlight.COMM.Protocol;

import java.util.ArrayList;

public class CommandPackage
{
    public ArrayList<CommandItem> items;

    public ArrayList<CommandItem> getItems() {
        return this.items;
    }

    public class CommandItem
    {
        public int deviceId;
        public byte opcode;
        public byte[] payload;
    }
}
