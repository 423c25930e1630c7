/*
 * Generic reply wrapper whose isSuccess holds only when ok is true and err_code is zero.
 */
package welrerio.telinkmeshlight.WebService.models;

import java.io.Serializable;

public class BaseResponse<T> implements Serializable {
    public boolean ok;
    public int err_code;
    public String err_msg;
    public T result;

    public boolean isSuccess() {
        return ok && (err_code == 0);
    }
}
