/*
 * Holds a request outcome: code -99 with a default message until setError stores a code and
 * message, or setData stores data and sets code 0 but keeps the old message.
 */
package welrerio.telinkmeshlight.WebService.Result;

public class ApiResult<T> {
    private int code;
    private String message;
    private T data;

    public ApiResult(){
        code = -99;
        message = "No error message";
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public void setError(int errorCode, String message){
        this.message = message;
        code = errorCode;
    }

    public void setData(T data){
        this.data = data;
        this.code = 0;
    }
}
