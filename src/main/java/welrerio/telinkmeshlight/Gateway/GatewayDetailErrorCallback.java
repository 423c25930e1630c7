/*
 * Adapts request failures for a gateway detail screen: each error passed to onError goes straight
 * to the activity given at construction, which shows it.
 */
package welrerio.telinkmeshlight.Gateway;

import welrerio.telinkmeshlight.WebService.Result.RequestErrorException;
import welrerio.telinkmeshlight.WebService.Result.RequestErrorHandler;

/**
 * Forwards request errors to a GatewayDetailActivity.
 */
class GatewayDetailErrorCallback extends RequestErrorHandler {
    final GatewayDetailActivity activity;

    GatewayDetailErrorCallback(GatewayDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(RequestErrorException exception) {
        activity.showRequestError(exception);
    }
}
