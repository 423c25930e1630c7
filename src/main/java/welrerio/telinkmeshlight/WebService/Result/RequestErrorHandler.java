/*
 * Turns any error from an RxJava request chain into a RequestErrorException with a code and a
 * user-facing message, then passes it to the subclass's onError. Every throwable is logged and its
 * stack trace printed first. Errors already wrapped as RequestErrorException pass through, HTTP
 * status errors keep their status as the code, and network failures get negative codes.
 */
package welrerio.telinkmeshlight.WebService.Result;

import android.util.Log;

import com.welrerio.telinkmeshlight.R;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import io.reactivex.functions.Consumer;
import retrofit2.adapter.rxjava2.HttpException;
import welrerio.telinkmeshlight.Common.handler.AppUtils;

public abstract class RequestErrorHandler implements Consumer<Throwable> {

    public abstract void onError(RequestErrorException exception);

    @Override
    public void accept(Throwable throwable){
        Log.e("RequestError", "exception = " + throwable.toString());
        throwable.printStackTrace();

        RequestErrorException exception;

        // Checked first so errors thrown by the response mappers keep their code and message; only
        // code 305 has its message replaced with a localized string.
        if (throwable instanceof RequestErrorException) {
            RequestErrorException un = (RequestErrorException) throwable;

            if (un.getErrorCode() == 305)
                exception = new RequestErrorException(305, AppUtils.getString2(R.string.str_remote_share));
            else
                exception = un;
        } else if(throwable instanceof HttpException){
            // Known statuses get localized messages, with 404 reusing the bad-request text; any
            // other status keeps its code and the exception's own message, e.g. 500 becomes code
            // 500 with that message.
            int errorCode = ((HttpException)throwable).code();

            if (errorCode == 401)
                exception = new RequestErrorException(errorCode, AppUtils.getString2(R.string.ERROR_CODE_BAD_UNAUTHORIZED));
            else if (errorCode == 400)
                exception = new RequestErrorException(errorCode, AppUtils.getString2(R.string.ERROR_CODE_BAD_REQUEST));
            else if (errorCode == 404)
                exception = new RequestErrorException(errorCode, AppUtils.getString2(R.string.ERROR_CODE_BAD_REQUEST));
            else if (errorCode == 502)
                exception = new RequestErrorException(errorCode, AppUtils.getString2(R.string.ERROR_CODE_502));
            else if (errorCode == 503)
                exception = new RequestErrorException(errorCode, AppUtils.getString2(R.string.ERROR_CODE_503));
            else
                exception = new RequestErrorException(errorCode, throwable.getMessage());

        } else if(throwable instanceof retrofit2.HttpException){
            // Same status mapping as above, for retrofit2's own HttpException type.
            int errorCode  = ((retrofit2.HttpException)throwable).code();

            if (errorCode == 401)
                exception = new RequestErrorException(errorCode, AppUtils.getString2(R.string.ERROR_CODE_BAD_UNAUTHORIZED));
            else if (errorCode == 400)
                exception = new RequestErrorException(errorCode, AppUtils.getString2(R.string.ERROR_CODE_BAD_REQUEST));
            else if (errorCode == 404)
                exception = new RequestErrorException(errorCode, AppUtils.getString2(R.string.ERROR_CODE_BAD_REQUEST));
            else if (errorCode == 502)
                exception = new RequestErrorException(errorCode, AppUtils.getString2(R.string.ERROR_CODE_502));
            else if (errorCode == 503)
                exception = new RequestErrorException(errorCode, AppUtils.getString2(R.string.ERROR_CODE_503));
            else
                exception = new RequestErrorException(errorCode, throwable.getMessage());
        } else if(throwable instanceof UnknownHostException) {
            // An unknown host and a refused connection both map to -1 with the same network-error
            // text, while a socket timeout gets -2.
            exception = new RequestErrorException(-1, AppUtils.getString2(R.string.share_network_error));
        }else if (throwable instanceof SocketTimeoutException) {
            exception = new RequestErrorException(-2, AppUtils.getString2(R.string.ERROR_TIMEOUT));
        } else if (throwable instanceof ConnectException) {
            exception = new RequestErrorException(-1, AppUtils.getString2(R.string.share_network_error));
        } else{
            // Anything else becomes -99 with the throwable's message, which may be null.
            exception = new RequestErrorException(-99, throwable.getMessage());
        }

        onError(exception);
    }
}
