/*
 * Request error handler for the verification screen. It dismisses the loading indicator before
 * showing the error through the activity.
 */
package welrerio.telinkmeshlight;

import welrerio.telinkmeshlight.WebService.Result.RequestErrorException;
import welrerio.telinkmeshlight.WebService.Result.RequestErrorHandler;

class VerifyCallback extends RequestErrorHandler{
    final VerifyActivity activity;

    VerifyCallback(VerifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(RequestErrorException e) {
        activity.dismissLoading();
        activity.showRequestError(e);
    }
}
