/*
 * Unchecked exception pairing a numeric error code with its message, so apply overrides without a
 * throws clause can throw it.
 */
package welrerio.telinkmeshlight.WebService.Result;

public class RequestErrorException extends RuntimeException {
    private int errorCode;

    public RequestErrorException(int errorCode, String msg) {
        super(msg);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
