/*
 * Request error handler for the mesh place detail screen that passes each RequestErrorException to
 * the activity's showRequestError, so the activity decides how a failure is shown.
 */
package welrerio.telinkmeshlight;

import welrerio.telinkmeshlight.WebService.Result.RequestErrorException;
import welrerio.telinkmeshlight.WebService.Result.RequestErrorHandler;

class MeshPlaceDetailCallback extends RequestErrorHandler {
    final MeshPlaceDetailActivity activity;

    MeshPlaceDetailCallback(MeshPlaceDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(RequestErrorException e) {
        activity.showRequestError(e);
    }
}
