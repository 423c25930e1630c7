/*
 * Makes the same success and null-result checks as BaseResponseMapper, then calls onSuccess with
 * the result inside apply before returning it. So onSuccess runs on the map step's thread, and any
 * exception it throws goes down the stream as an error, like the mapping failures.
 */
package welrerio.telinkmeshlight.WebService.Result;

import com.welrerio.telinkmeshlight.R;

import io.reactivex.functions.Function;

import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.WebService.models.BaseResponse;

public abstract class ResultHandler<T> implements Function<BaseResponse<T>, T> {

    public abstract void onSuccess(T r);

    public ResultHandler(){

    }

    @Override
    public T apply(BaseResponse<T> response){
        if(!response.isSuccess()){
            throw new RequestErrorException(response.err_code, response.err_msg);
        }

        if(response.result == null)
            throw new RequestErrorException(-99, AppUtils.getString2(R.string.ERROR_CODE_UNKNOWN_ERROR));

        onSuccess(response.result);

        return response.result;
    }
}
