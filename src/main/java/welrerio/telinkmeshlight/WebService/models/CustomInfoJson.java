/*
 * Plain carrier of an opcode string, its data string and an int source address.
 */
package welrerio.telinkmeshlight.WebService.models;

import java.io.Serializable;

public class CustomInfoJson implements Serializable {
    public String opCode;
    public String data;
    public int srcAdr;
}
