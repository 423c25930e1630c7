/*
 * Unwraps a BaseResponse into its result for an RxJava map step. It throws RequestErrorException
 * with the server's err_code and err_msg when isSuccess is false. If a successful response has a
 * null result, it throws code -99 with a localized unknown-error message.
 */
package welrerio.telinkmeshlight.WebService.Result;

import com.welrerio.telinkmeshlight.R;

import io.reactivex.functions.Function;

import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.WebService.models.BaseResponse;

public class BaseResponseMapper<T> implements Function<BaseResponse<T>, T> {

    public BaseResponseMapper(){

    }

    @Override
    public T apply(BaseResponse<T> response){
        if(!response.isSuccess()){
            throw new RequestErrorException(response.err_code, response.err_msg);
        }

        if(response.result == null)
            throw new RequestErrorException(-99, AppUtils.getString2(R.string.ERROR_CODE_UNKNOWN_ERROR));

        return response.result;
    }
}
