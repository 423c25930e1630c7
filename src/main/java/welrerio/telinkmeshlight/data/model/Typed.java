/*
 * Lets record types expose one integer type code through getType.
 */
package welrerio.telinkmeshlight.data.model;

public interface Typed {
    int getType();
}
