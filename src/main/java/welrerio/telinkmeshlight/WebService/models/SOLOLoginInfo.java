/*
 * Holds a telephone number and a message text.
 */
package welrerio.telinkmeshlight.WebService.models;

public class SOLOLoginInfo {
    public String telephoneNumber;
    public String message;
}
