/*
 * Wraps the endpoints of the mesh backend in static helpers for places, devices, groups, scenes,
 * timers, sharing, accounts and gateway registration. Each helper gets a MeshApi proxy through
 * getService, passes the call through the inherited applySchedulers, and unwraps the BaseResponse
 * envelope with BaseResponseMapper. Helpers that return an Observable send nothing until the
 * caller subscribes. Helpers that return ApiResult block the calling thread in awaitResult until a
 * callback fires, then copy the outcome into an ApiResult. login also writes the server address,
 * broker address and auth token it receives into preferences, and passes the server address to
 * RetrofitFactory.
 */
package welrerio.telinkmeshlight.net;

import com.google.gson.JsonObject;
import com.tencent.bugly.crashreport.CrashReport;
import com.welrerio.telinkmeshlight.R;

import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Common.UrlConfig;
import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.WebService.Result.ApiResult;
import welrerio.telinkmeshlight.WebService.Result.BaseResponseMapper;
import welrerio.telinkmeshlight.WebService.Result.RequestErrorException;
import welrerio.telinkmeshlight.WebService.Result.RequestErrorHandler;
import welrerio.telinkmeshlight.WebService.Result.ResultHandler;
import welrerio.telinkmeshlight.WebService.models.BaseResponse;
import welrerio.telinkmeshlight.WebService.models.CountryBean;
import welrerio.telinkmeshlight.WebService.models.GatewayDetailInfo;
import welrerio.telinkmeshlight.WebService.models.GatewayErrorMsg;
import welrerio.telinkmeshlight.WebService.models.GatewayRegisterInfo;
import welrerio.telinkmeshlight.WebService.models.InsideIcon;
import welrerio.telinkmeshlight.WebService.models.MQTTInformation;
import welrerio.telinkmeshlight.WebService.models.SOGroupInfo;
import welrerio.telinkmeshlight.WebService.models.SOLOLoginInfo;
import welrerio.telinkmeshlight.WebService.models.SOLoginMessage;
import welrerio.telinkmeshlight.WebService.models.SOMeshAccountPlace;
import welrerio.telinkmeshlight.WebService.models.SOMeshDevice;
import welrerio.telinkmeshlight.WebService.models.SOMeshPlace;
import welrerio.telinkmeshlight.WebService.models.SOMeshTimer;
import welrerio.telinkmeshlight.WebService.models.SOProductModel;
import welrerio.telinkmeshlight.WebService.models.SOSceneDetailItem;
import welrerio.telinkmeshlight.WebService.models.SOSceneItem;
import welrerio.telinkmeshlight.WebService.models.SOShareAccountPlace;
import welrerio.telinkmeshlight.WebService.models.SoAppUpdateInfo;
import welrerio.telinkmeshlight.WebService.models.WidgetRequestDto;
import welrerio.telinkmeshlight.WebService.models.WidgetRespDto;
import welrerio.telinkmeshlight.data.model.SceneItem;
import welrerio.telinkmeshlight.net.service.ClientHolder;
import welrerio.telinkmeshlight.net.service.RetrofitFactory;
import welrerio.telinkmeshlight.net.util.GsonHelper;
import welrerio.telinkmeshlight.net.util.RequestBodies;
import welrerio.telinkmeshlight.net.util.RxSchedulers;

/**
 * applySchedulers comes from RxSchedulers and is called as a static method. Every helper routes
 * its MeshApi observable through it before returning or waiting.
 */
public class MeshWebService extends RxSchedulers {
    /**
     * notifyWaiter and signalWaiter wake a single thread waiting on this monitor. Blocking calls
     * in this class wait on their own latch instead.
     */
    private static final Object lock = new Object();

    /**
     * Blocks until the place list for userId arrives. On success the list goes into the ApiResult.
     * Otherwise the ApiResult gets the code and message that awaitResult recorded from the error
     * handler, or its defaults.
     */
    public static ApiResult<List<SOMeshPlace>> getMeshPlaces(String userId) {
        ApiResult<List<SOMeshPlace>> result = new ApiResult<>();

        try {
            // Here the mapper is applied inside applySchedulers. Most helpers below apply map
            // after applySchedulers instead.
            BaseResponse<List<SOMeshPlace>> response =
                    awaitResult(
                            applySchedulers(getService().getMyMeshPlaceItems(userId)
                                    .map(new BaseResponseMapper<>())));

            // awaitResult sets ok to true only in its success callback. isSuccess decides which
            // branch fills the ApiResult.
            if (response.isSuccess()) {
                result.setData(response.result);
            } else {
                result.setError(response.err_code, response.err_msg);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Follows the same blocking pattern as getMeshPlaces. The macAddress goes out as the
     * macAddress query of the timer-detail endpoint.
     */
    public static ApiResult<List<SOMeshTimer.SOTimerDetailItem>> getTimerDetails(String macAddress) {
        ApiResult<List<SOMeshTimer.SOTimerDetailItem>> result = new ApiResult<>();

        try {
            BaseResponse<List<SOMeshTimer.SOTimerDetailItem>> response =
                    awaitResult(
                            applySchedulers(getService()
                                    .getTimerDetailItems(macAddress))
                                    .map(new BaseResponseMapper<>()));

            if (response.isSuccess()) {
                result.setData(response.result);
            } else {
                result.setError(response.err_code, response.err_msg);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns an Observable that Retrofit only runs once something subscribes. The language string
     * is sent as the language query.
     */
    public static Observable<List<CountryBean>> getCountries(String language) {
        return applySchedulers(getService()
                .loadNationData(language))
                .map(new BaseResponseMapper<>());
    }

    /**
     * Blocks for the detail items of a place. placeUniId is sent as the placeUniId query of
     * loadSceneItem, and the unwrapped list is copied into the ApiResult unchanged.
     */
    public static ApiResult<List<SOSceneDetailItem>> getSceneDetailItems(String placeUniId) {
        ApiResult<List<SOSceneDetailItem>> result = new ApiResult<>();

        try {
            BaseResponse<List<SOSceneDetailItem>> response =
                    awaitResult(
                            applySchedulers(getService()
                                    .loadSceneItem(placeUniId))
                                    .map(new BaseResponseMapper<>()));

            if (response.isSuccess()) {
                result.setData(response.result);
            } else {
                result.setError(response.err_code, response.err_msg);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same blocking pattern as getSceneDetailItems, but against loadScene, so the list holds scene
     * headers rather than their detail items.
     */
    public static ApiResult<List<SOSceneItem>> getScenes(String placeUniId) {
        ApiResult<List<SOSceneItem>> result = new ApiResult<>();

        try {
            BaseResponse<List<SOSceneItem>> response =
                    awaitResult(
                            applySchedulers(getService()
                                    .loadScene(placeUniId))
                                    .map(new BaseResponseMapper<>()));

            if (response.isSuccess()) {
                result.setData(response.result);
            } else {
                result.setError(response.err_code, response.err_msg);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Serializes account_place with the shared GsonHelper and posts the JSON as the request body.
     * The Observable emits the server's unwrapped Boolean.
     */
    public static Observable<Boolean> inviteShareControl(SOShareAccountPlace account_place) {
        String json = GsonHelper.getInstance().toJson(account_place);
        return applySchedulers(getService()
                .inviteShareControl(RequestBodies.fromJsonString(json)))
                .map(new BaseResponseMapper<>());
    }

    /**
     * The nation argument is sent under the userId query name, as the MeshApi declaration maps it.
     */
    public static Observable<SOLOLoginInfo> getHintMessage(String nation) {
        return applySchedulers(getService()
                .getHintMessage(nation)
                .map(new BaseResponseMapper<>()));
    }

    /**
     * Builds a two-field JSON body with the keys userID and password. The reply carries the
     * addresses and token that onSuccess stores.
     */
    public static Observable<SOLoginMessage> login(String userID, String password) {

        JsonObject loginJsonObj = new JsonObject();

        loginJsonObj.addProperty("userID", userID);
        loginJsonObj.addProperty("password", password);

        // A ResultHandler is used as the map function here in place of BaseResponseMapper. Its
        // onSuccess hook receives the unwrapped SOLoginMessage.
        return applySchedulers(getService()
                .loginForUser(RequestBodies.fromJsonObject(loginJsonObj)))
                .map(new ResultHandler<SOLoginMessage>() {
                    @Override
                    public void onSuccess(SOLoginMessage result) {
                        PrefsManager.getInstance().saveLoginTime(true);
                        // Hands result.serverApi to RetrofitFactory and copies brokerApi into
                        // UrlConfig.customUrl. Both values are then saved to preferences under
                        // LastUrl and BrokerUrl.
                        RetrofitFactory.setBaseUrl(result.serverApi);
                        UrlConfig.customUrl = result.brokerApi;
                        PrefsManager.getInstance().putString("LastUrl", result.serverApi);
                        PrefsManager.getInstance().putString("BrokerUrl", result.brokerApi);
                        // The key is the user id itself. For example, logging in as user42 stores
                        // that user's nation under the key user42.
                        PrefsManager.getInstance().putString(userID, result.nation);
                        PrefsManager.getInstance().putString("Auth_Token", result.auth_token);
                        // Tags crash reports with the server-side uniId from the login reply.
                        CrashReport.setUserId(result.uniId);
                    }
                });
    }

    /**
     * Takes no arguments and returns the product model list once subscribed. The mapper runs
     * inside applySchedulers here.
     */
    public static Observable<List<SOProductModel>> getProducts() {
        return applySchedulers(getService()
                .productGet()
                .map(new BaseResponseMapper<>()));
    }

    /**
     * Maps gateway fields to the server's JSON names. masterType is sent as devType and masterVer
     * as ver, while placeId is sent as placeUniId.
     */
    public static Observable<MQTTInformation> registerMqttDevice(GatewayRegisterInfo info, String placeId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("macAddress", info.macAddress);
        jsonObject.addProperty("devType", info.masterType);
        jsonObject.addProperty("ver", info.masterVer);
        jsonObject.addProperty("signal", info.signal);
        jsonObject.addProperty("secret", info.secret);
        jsonObject.addProperty("meshVer", info.meshVer);
        jsonObject.addProperty("meshType", info.meshType);
        jsonObject.addProperty("placeUniId", placeId);
        // Sends the device's default zone ID, for example Asia/Tokyo, instead of an offset.
        jsonObject.addProperty("timeZone", TimeZone.getDefault().getID());

        // registerDevice replies with a list of MQTTInformation.Info. The first map unwraps that
        // list, and the second collapses it into one MQTTInformation through
        // infoToMQTTInformation.
        return applySchedulers(getService()
                .registerDevice(RequestBodies.fromJsonString(jsonObject.toString())))
                .map(new BaseResponseMapper<>())
                .map(MQTTInformation::infoToMQTTInformation);
    }


    /**
     * 注册账户
     *
     * @param userName
     * @param password
     * @param nation
     * @param code
     */
    public static Observable<Boolean> registerUser(String userName, String password, String nation, String code) {
        // The code argument is sent as nationCode. fromapp is a fixed constant that does not come
        // from any argument.
        JsonObject jsonObj = new JsonObject();
        jsonObj.addProperty("userID", userName);
        jsonObj.addProperty("password", password);
        jsonObj.addProperty("nation", nation);
        jsonObj.addProperty("nationCode", code);
        jsonObj.addProperty("fromapp", "ZG");
        return applySchedulers(getService()
                .registerUser(RequestBodies.fromJsonObject(jsonObj)))
                .map(new BaseResponseMapper<>());
    }

    /**
     * The body carries only userID. The Observable emits the server's Boolean once subscribed.
     */
    public static Observable<Boolean> resetPassword(String userID) {
        JsonObject json = new JsonObject();
        json.addProperty("userID", userID);
        return applySchedulers(getService()
                .resetPassword(RequestBodies.fromJsonObject(json)))
                .map(new BaseResponseMapper<>());
    }

    /**
     * Blocks while the group is saved. On success the ApiResult always holds true, whatever
     * Boolean the server placed in result.
     */
    public static ApiResult<Boolean> saveGroupInfo(SOGroupInfo groupInfo) {
        ApiResult<Boolean> result = new ApiResult<>();

        try {
             // Serializes the whole SOGroupInfo with GsonHelper, so the field names in the body
             // follow that Gson setup.
             String body = GsonHelper.getInstance().toJson(groupInfo);
            BaseResponse<Boolean> response =
                    awaitResult(
                            applySchedulers(getService()
                                    .saveMeshGroupInfo(RequestBodies.fromJsonString(body)))
                                    .map(new BaseResponseMapper<>()));
            if (response.isSuccess()) {
                result.setData(true);
            } else {
                result.setError(response.err_code, response.err_msg);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same blocking save pattern, but the place is serialized through GsonHelper.getGson().toJson
     * rather than the helper's own toJson.
     */
    public static ApiResult<Boolean> savePlace(SOMeshPlace place) {
        ApiResult<Boolean> result = new ApiResult<>();

        try {
             String json = GsonHelper.getInstance().getGson().toJson(place);
            BaseResponse<Boolean> response =
                    awaitResult(
                            applySchedulers(getService()
                                    .saveMeshPlace(RequestBodies.fromJsonString(json)))
                                    .map(new BaseResponseMapper<>()));
            if (response.isSuccess()) {
                result.setData(true);
            } else {
                result.setError(response.err_code, response.err_msg);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Blocks while the device is posted to saveMeshDevice. A success yields true, and a failure
     * copies the code and message.
     */
    public static ApiResult<Boolean> saveDevice(SOMeshDevice device) {
        ApiResult<Boolean> result = new ApiResult<>();

        try {
            String json = GsonHelper.getInstance().toJson(device);
            BaseResponse<Boolean> response =
                    awaitResult(
                            applySchedulers(getService()
                                    .saveMeshDevice(RequestBodies.fromJsonString(json)))
                                    .map(new BaseResponseMapper<>()));
            if (response.isSuccess()) {
                result.setData(true);
            } else {
                result.setError(response.err_code, response.err_msg);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Blocks while one scene detail item is posted. The ApiResult reports true on success,
     * independent of the server's Boolean.
     */
    public static ApiResult<Boolean> addSceneItem(SOSceneDetailItem item) {
        ApiResult<Boolean> result = new ApiResult<>();

        try {
            String json = GsonHelper.getInstance().toJson(item);
            BaseResponse<Boolean> response =
                    awaitResult(
                            applySchedulers(getService()
                                    .addSceneItem(RequestBodies.fromJsonString(json)))
                                    .map(new BaseResponseMapper<>()));
            if (response.isSuccess()) {
                result.setData(true);
            } else {
                result.setError(response.err_code, response.err_msg);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Blocks while the scene header is posted to addScene. The ApiResult data is true whenever the
     * response counts as a success.
     */
    public static ApiResult<Boolean> addScene(SOSceneItem item) {
        ApiResult<Boolean> result = new ApiResult<>();

        try {
            String json = GsonHelper.getInstance().toJson(item);

            BaseResponse<Boolean> response =
                    awaitResult(
                            applySchedulers(getService()
                                    .addScene(RequestBodies.fromJsonString(json)))
                                    .map(new BaseResponseMapper<>()));
            if (response.isSuccess()) {
                result.setData(true);
                if (response.result) {
                    SceneItem dbItem = new SceneItem();
                    dbItem.masterUniID = item.masterUniID;
                    dbItem.fileMd5 = item.fileMd5;
                    dbItem.fileFormat = item.fileFormat;
                    dbItem.placeUniID = item.placeUniID;
                }
            } else {
                result.setError(response.err_code, response.err_msg);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Posts the serialized timer to the saveMeshTimer endpoint and blocks for the outcome,
     * reporting true on success.
     */
    public static ApiResult<Boolean> addSceneTimer(SOMeshTimer timer) {
        ApiResult<Boolean> result = new ApiResult<>();

        try {
            String json = GsonHelper.getInstance().toJson(timer);
            BaseResponse<Boolean> response =
                    awaitResult(
                            applySchedulers(getService()
                                    .saveMeshTimer(RequestBodies.fromJsonString(json)))
                                    .map(new BaseResponseMapper<>()));
            if (response.isSuccess()) {
                result.setData(true);
            } else {
                result.setError(response.err_code, response.err_msg);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Takes no arguments and emits the unwrapped icon list once subscribed.
     */
    public static Observable<List<InsideIcon>> getSceneIcons() {
        return applySchedulers(getService()
                .loadSceneIcon()
                .map(new BaseResponseMapper<>()));
    }

    /**
     * versionCode is sent as the buildVersion query and osName as the osName query.
     */
    public static Observable<SoAppUpdateInfo> checkAppVersion(int versionCode, String osName) {
        return applySchedulers(getService()
                .checkAppVersion(versionCode, osName)
                .map(new BaseResponseMapper<>()));
    }

    /**
     * notify must run while holding the monitor of lock. Without the synchronized block it throws
     * IllegalMonitorStateException.
     */
    private static void notifyWaiter() {
        synchronized (lock) {
            lock.notify();
        }
    }

    /**
     * This fills in client details before sending. A description "timeout" with phoneModel "Pixel 7"
     * and versionCode 12 becomes "timeout,pMODEL=Pixel 7,AppVer=12". A null errorMsg skips this step.
     */
    public static void sendErrorMessage(final GatewayErrorMsg errorMsg) {
        // The client fields are filled in only for a non-null message. The request below is sent
        // either way.
        if (errorMsg != null) {
            WelrerioLightApplication application = WelrerioLightApplication.getInstance();
            errorMsg.clientSystem = "Android";
            errorMsg.description = errorMsg.description + ",pMODEL=" + application.phoneModel + ",AppVer=" + application.versionCode;
            // clientType takes the application's osVersion, while clientSystem is the fixed text
            // Android.
            errorMsg.clientType = application.osVersion;
            errorMsg.isSend = true;
        }
        // Subscribes at once, so the report is sent right away and nothing is returned. The empty
        // consumers drop both the reply and any error, and the error consumer keeps RxJava from
        // treating a failure as unhandled.
        applySchedulers(getService()
                .sendErrorMessage(errorMsg))
                .map(new BaseResponseMapper<>())
                .subscribe(result -> {
                }, throwable -> {
                });
    }

    // Blocks the calling thread until the request has succeeded or failed.
    private static <T> BaseResponse<T> awaitResult(Observable<T> observable) throws InterruptedException {
        // Starts as a failure with a null result, code 8 and the localized unknown-error text.
        // These defaults stay in place if the wait ends without any callback.
        final BaseResponse<T> response = new BaseResponse<>();
        response.ok = false;
        response.result = null;
        response.err_code = 8;
        response.err_msg = AppUtils.getString2(R.string.ERROR_CODE_UNKNOWN_ERROR);

        // All four fields are written before the latch is counted down. When await returns, the
        // waiting thread sees these writes and never a half-updated response.
        final CountDownLatch done = new CountDownLatch(1);
        // Subscribing starts the request. Only the success callback sets ok to true and clears the
        // code to 0.
        observable.subscribe(result -> {
            response.ok = true;
            response.result = result;
            response.err_code = 0;
            response.err_msg = "";
            done.countDown();
        }, new RequestErrorHandler() {
            @Override
            public void onError(RequestErrorException ex) {
                response.err_code = ex.getErrorCode();
                response.err_msg = ex.getMessage();
                done.countDown();
            }
        });


        // Each call waits on its own latch, so an early completion is not missed and only this
        // caller is released. If interrupted, the interrupt flag is restored and the failure
        // response is returned.
        try {
            // Returns once either callback counts down. If neither callback ever runs, this call
            // keeps waiting.
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return response;
    }

    /**
     * Sends a GET with no parameters and emits the server's Boolean.
     */
    public static Observable<Boolean> sendVerificationCode() {
        return applySchedulers(getService()
                .sendVerificationCode())
                .map(new BaseResponseMapper<>());
    }

    /**
     * Forwards bridgeId as the bridgeId query of the unboundBridge endpoint.
     */
    public static Observable<Boolean> unbindBridge(String bridgeId) {
        return applySchedulers(getService()
                .unboundBridge(bridgeId))
                .map(new BaseResponseMapper<>());
    }

    /**
     * Serializes the widget request with GsonHelper, wraps it as a JSON RequestBody, and emits the
     * unwrapped WidgetRespDto.
     */
    public static Observable<WidgetRespDto> getWidgetData(WidgetRequestDto dto) {
        String jsonData = GsonHelper.getInstance().toJson(dto);
        RequestBody body = RequestBodies.fromJsonString(jsonData);
        return applySchedulers(getService()
                .widgetController(body))
                .map(new BaseResponseMapper<>());
    }

    /**
     * This is a package-visible alias for notifyWaiter. It wakes one waiter on the shared monitor.
     */
    static void signalWaiter() {
        notifyWaiter();
    }

    /**
     * The uniKey argument is sent under the query name code.
     */
    public static Observable<Boolean> deleteUser(String uniKey) {
        return applySchedulers(getService()
                .deleteUser(uniKey))
                .map(new BaseResponseMapper<>());
    }

    /**
     * macAddress is sent as the deviceName query of updateMeshVersion.
     */
    public static Observable<Boolean> updateMeshVersion(String macAddress) {
        return applySchedulers(getService()
                .updateMeshVersion(macAddress))
                .map(new BaseResponseMapper<>());
    }

    /**
     * Same as updateMeshVersion, but against the master-version endpoint, again with macAddress as
     * deviceName.
     */
    public static Observable<Boolean> updateMasterVersion(String macAddress) {
        return applySchedulers(getService()
                .updateMasterVersion(macAddress))
                .map(new BaseResponseMapper<>());
    }

    /**
     * Resolves the MeshApi proxy through ClientHolder at each call, so every helper asks the
     * holder anew per request.
     */
    private static MeshApi getService() {
        return ClientHolder.getInstance().getApi(MeshApi.class);
    }

    /**
     * Retrofit writes the boolean as text, so flg true goes out as accepted=true.
     */
    public static Observable<Boolean> acceptShareControl(String shareUniID, boolean flg) {
        return applySchedulers(getService()
                .acceptShareControl(shareUniID, flg))
                .map(new BaseResponseMapper<>());
    }

    /**
     * accessType is sent as a number, for example 2 becomes accessType=2, alongside placeUniID and
     * userID.
     */
    public static Observable<Boolean> changePlacePower(String placeId, String userID, int accessType) {
        return applySchedulers(
                getService()
                        .changeUserControlPlacePower(placeId, userID, accessType))
                .map(new BaseResponseMapper<>());
    }

    /**
     * The body keys are oldpwd and newpwd in lower case, unlike the userID and password keys used
     * by login.
     */
    public static Observable<Boolean> changePassword(String oldPwd, String newPwd) {
        JsonObject json = new JsonObject();
        json.addProperty("oldpwd", oldPwd);
        json.addProperty("newpwd", newPwd);
        // Sends the JsonObject's text through fromJsonString, while login and resetPassword pass
        // the object to fromJsonObject.
        return applySchedulers(getService()
                .modifyPassword(RequestBodies.fromJsonString(json.toString()))).map(new BaseResponseMapper<>());
    }

    /**
     * Takes no arguments and emits the unwrapped list of shared account places once subscribed.
     */
    public static Observable<List<SOShareAccountPlace>> getSharePlaces() {
        return applySchedulers(
                getService()
                        .checkSharePlace())
                .map(new BaseResponseMapper<>());
    }

    /**
     * Blocks while the group is deleted. groupUniId is turned into text, so 7 is sent as
     * groupID=7.
     */
    public static ApiResult<Boolean> deleteGroup(String placeUniId, int groupUniId) {
        ApiResult<Boolean> result = new ApiResult<>();

        try {
            BaseResponse<Boolean> response =
                    awaitResult(
                            applySchedulers(getService()
                                    .deleteMeshGroupInfo(placeUniId, String.valueOf(groupUniId)))
                                    .map(new BaseResponseMapper<>()));

            if (response.isSuccess()) {
                result.setData(true);
            } else {
                result.setError(response.err_code, response.err_msg);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Blocks while the device with this macAddress is removed from the place. On success the
     * ApiResult holds true.
     */
    public static ApiResult<Boolean> deleteDevice(String placeUniId, String macAddress) {
        ApiResult<Boolean> result = new ApiResult<>();

        try {
            BaseResponse<Boolean> response =
                    awaitResult(
                            applySchedulers(getService()
                                    .deleteMeshDevice(placeUniId, macAddress))
                                    .map(new BaseResponseMapper<>()));

            if (response.isSuccess()) {
                result.setData(true);
            } else {
                result.setError(response.err_code, response.err_msg);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Blocks while the place is deleted, sending only placeUniID, and reports true on success.
     */
    public static ApiResult<Boolean> deletePlace(String placeUniId) {
        ApiResult<Boolean> result = new ApiResult<>();

        try {
            BaseResponse<Boolean> response =
                    awaitResult(
                            applySchedulers(getService()
                                    .deleteMeshPlace(placeUniId))
                                    .map(new BaseResponseMapper<>()));

            if (response.isSuccess()) {
                result.setData(true);
            } else {
                result.setError(response.err_code, response.err_msg);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Blocks while one scene detail item is deleted by its uniId and reports true on success.
     */
    public static ApiResult<Boolean> deleteSceneItem(String uniId) {
        ApiResult<Boolean> result = new ApiResult<>();

        try {
            BaseResponse<Boolean> response =
                    awaitResult(
                            applySchedulers(getService()
                                    .deleteSceneItem(uniId))
                                    .map(new BaseResponseMapper<>()));

            if (response.isSuccess()) {
                result.setData(true);
            } else {
                result.setError(response.err_code, response.err_msg);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Blocks while a scene is deleted. sceneUniId is sent under the same query name.
     */
    public static ApiResult<Boolean> deleteScene(String sceneUniId) {
        ApiResult<Boolean> result = new ApiResult<>();

        try {
            BaseResponse<Boolean> response =
                    awaitResult(
                            applySchedulers(getService()
                                    .deleteScene(sceneUniId))
                                    .map(new BaseResponseMapper<>()));

            if (response.isSuccess()) {
                result.setData(true);
            } else {
                result.setError(response.err_code, response.err_msg);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * placId is sent as placeUniID and fireUser under its own name. The Observable emits the
     * server's Boolean.
     */
    public static Observable<Boolean> deleteAccountPlace(String fireUser, String placId) {
        return applySchedulers(
                getService()
                        .deleteAccountPlace(fireUser, placId))
                .map(new BaseResponseMapper<>());
    }

    /**
     * Emits the gateway detail for a place once subscribed. placeId is sent as placeUniID.
     */
    public static Observable<GatewayDetailInfo> getGatewayDetail(String placeId) {
        return applySchedulers(
                getService()
                        .getMasterDetailData(placeId))
                .map(new BaseResponseMapper<>());
    }

    /**
     * Like registerMqttDevice, the reply is a list of Info that is unwrapped and then merged into
     * one MQTTInformation.
     */
    public static Observable<MQTTInformation> getMasterControlInfo(String placeId) {
        return applySchedulers(
                getService()
                        .getMasterControlData(placeId))
                .map(new BaseResponseMapper<>())
                .map(MQTTInformation::infoToMQTTInformation);
    }

    /**
     * Emits the account-place list for one place. placeId is sent as placeUniID.
     */
    public static Observable<List<SOMeshAccountPlace>> getAccountPlaces(String placeId) {
        return applySchedulers(
                getService()
                        .getAccountPlaceList(placeId))
                .map(new BaseResponseMapper<>());
    }

    /**
     * Blocks for the devices of a place as seen by userId. Both values are sent as queries, and
     * the list is copied into the ApiResult on success.
     */
    public static ApiResult<List<SOMeshDevice>> getDevices(String placeUniId, String userId) {
        ApiResult<List<SOMeshDevice>> result = new ApiResult<>();

        try {
            BaseResponse<List<SOMeshDevice>> response =
                    awaitResult(
                            applySchedulers(getService()
                                    .getMyMeshDeviceItems(placeUniId, userId))
                                    .map(new BaseResponseMapper<>()));

            if (response.isSuccess()) {
                result.setData(response.result);
            } else {
                result.setError(response.err_code, response.err_msg);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Blocks for the groups of a place for userId and copies the unwrapped list into the ApiResult
     * on success.
     */
    public static ApiResult<List<SOGroupInfo>> getGroups(String placeUniId, String userId) {
        ApiResult<List<SOGroupInfo>> result = new ApiResult<>();

        try {
            BaseResponse<List<SOGroupInfo>> response =
                    awaitResult(
                            applySchedulers(getService()
                                    .getMyMeshGroupInfoItems(placeUniId, userId))
                                    .map(new BaseResponseMapper<>()));

            if (response.isSuccess()) {
                result.setData(response.result);
            } else {
                result.setError(response.err_code, response.err_msg);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return result;
    }

    public interface MeshApi {
        @GET("apixp/MeshData/GetAccountPlaceListByPlaceUniID/ZG")
        Observable<BaseResponse<List<SOMeshAccountPlace>>> getAccountPlaceList(@Query("placeUniID") String placeUniID);

        @GET("apixp/MeshData/GetMyMeshGroupInfoItems/ZG")
        Observable<BaseResponse<List<SOGroupInfo>>> getMyMeshGroupInfoItems(@Query("placeUniID") String placeUniID, @Query("userId") String userId);

        @GET("apixp/MeshData/GetMyMeshPlaceItems/ZG")
        Observable<BaseResponse<List<SOMeshPlace>>> getMyMeshPlaceItems(@Query("userId") String userId);

        @GET("apixp/MeshData/GetMyMeshDeviceItems/ZG")
        Observable<BaseResponse<List<SOMeshDevice>>> getMyMeshDeviceItems(@Query("placeUniID") String placeUniID, @Query("userId") String userId);

        @GET("apixp/MeshData/GetTimerDetailItemListByMacAddress/ZG")
        Observable<BaseResponse<List<SOMeshTimer.SOTimerDetailItem>>> getTimerDetailItems(@Query("macAddress") String macAddress);

        @GET("apixp/MeshData/loadNationDataNew/ZG")
        Observable<BaseResponse<List<CountryBean>>> loadNationData(@Query("language") String language);

        @GET("apixp/MeshData/loadSceneItem/ZG")
        Observable<BaseResponse<List<SOSceneDetailItem>>> loadSceneItem(@Query("placeUniId") String placeUniID);

        @GET("apixp/MeshData/loadScene/ZG")
        Observable<BaseResponse<List<SOSceneItem>>> loadScene(@Query("placeUniId") String placeUniID);

        /**
         * The query name is userId even though the parameter is called nation. Callers in this
         * class pass a nation string here.
         */
        @GET("apixp/MeshData/getHintMessage/ZG")
        Observable<BaseResponse<SOLOLoginInfo>> getHintMessage(@Query("userId") String nation);

        /**
         * Takes a prebuilt RequestBody, so the body is sent without any Retrofit converter.
         */
        @POST("apixp/MeshData/InviteShareControl/ZG")
        Observable<BaseResponse<Boolean>> inviteShareControl(@Body RequestBody account_place);

        @POST("apixp/User001/LoginForUser/ZG")
        Observable<BaseResponse<SOLoginMessage>> loginForUser(@Body RequestBody jsonJObject);

        @GET("apixp/MeshData/productGet/")
        Observable<BaseResponse<List<SOProductModel>>> productGet();

        /**
         * Declares a list of Info as the reply, which the helpers then merge into one
         * MQTTInformation.
         */
        @POST("apixp/Mqtt/registerDevice/ZG")
        Observable<BaseResponse<List<MQTTInformation.Info>>> registerDevice(@Body RequestBody jsonJObject);

        @POST("apixp/User001/PostRegisterUser/ZG")
        Observable<BaseResponse<Boolean>> registerUser(@Body RequestBody jsonJObject);

        @POST("apixp/MeshData/SaveMeshGroupInfo/ZG")
        Observable<BaseResponse<Boolean>> saveMeshGroupInfo(@Body RequestBody jsonobjGroup);

        @POST("apixp/MeshData/SaveMeshPlace/ZG")
        Observable<BaseResponse<Boolean>> saveMeshPlace(@Body RequestBody jsonobjPlace);

        @POST("apixp/MeshData/SaveMeshDevice/ZG")
        Observable<BaseResponse<Boolean>> saveMeshDevice(@Body RequestBody jsonobj);

        @POST("apixp/MeshData/addSceneItem/ZG")
        Observable<BaseResponse<Boolean>> addSceneItem(@Body RequestBody jsonobj);

        @POST("apixp/MeshData/addScene/ZG")
        Observable<BaseResponse<Boolean>> addScene(@Body RequestBody jsonobj);

        @POST("apixp/MeshData/SaveMeshTimer/ZG")
        Observable<BaseResponse<Boolean>> saveMeshTimer(@Body RequestBody jsonobj);

        @GET("apixp/MeshData/loadSceneIcon/ZG")
        Observable<BaseResponse<List<InsideIcon>>> loadSceneIcon();

        @GET("apixp/MeshData/checkAppVersion/ZG")
        Observable<BaseResponse<SoAppUpdateInfo>> checkAppVersion(@Query("buildVersion") int buildVersion, @Query("osName") String osName);

        @POST("Error/ErrorMessage")
        Observable<BaseResponse<String>> sendErrorMessage(@Body GatewayErrorMsg errorMsg);

        @GET("apixp/User001/sendVerificationCode/ZG")
        Observable<BaseResponse<Boolean>> sendVerificationCode();

        @GET("apixp/Mqtt/unBoundBridge/ZG")
        Observable<BaseResponse<Boolean>> unboundBridge(@Query("bridgeId") String bridgeId);

        @POST("apixp/MeshData/widgetController/ZG")
        Observable<BaseResponse<WidgetRespDto>> widgetController(@Body RequestBody requestBody);

        @GET("apixp/User001/deleteUser/ZG")
        Observable<BaseResponse<Boolean>> deleteUser(@Query("code") String uniKey);

        @GET("apixp/Mqtt/updateMeshVersion/ZG")
        Observable<BaseResponse<Boolean>> updateMeshVersion(@Query("deviceName") String macAddress);

        @GET("apixp/Mqtt/updateMasterVersion/ZG")
        Observable<BaseResponse<Boolean>> updateMasterVersion(@Query("deviceName") String macAddress);

        /**
         * The boolean parameter is written as true or false in the accepted query.
         */
        @GET("apixp/MeshData/AcceptedShareControl/ZG")
        Observable<BaseResponse<Boolean>> acceptShareControl(@Query("shareUniID") String shareUniID, @Query("accepted") boolean flg);

        @GET("apixp/MeshData/changeUserControlPlacePower/ZG")
        Observable<BaseResponse<Boolean>> changeUserControlPlacePower(@Query("placeUniID") String placeUniID, @Query("userID") String userID, @Query("accessType") int accessType);

        @POST("apixp/User001/modifiedPwd/ZG")
        Observable<BaseResponse<Boolean>> modifyPassword(@Body RequestBody jsonobj);

        @GET("apixp/MeshData/CheckSharePlace/ZG")
        Observable<BaseResponse<List<SOShareAccountPlace>>> checkSharePlace();

        /**
         * groupID is declared as a String, which is why deleteGroup converts its int first.
         */
        @GET("apixp/MeshData/DeleteMeshGroupInfo/ZG")
        Observable<BaseResponse<Boolean>> deleteMeshGroupInfo(@Query("placeUniID") String placeUniID, @Query("groupID") String groupID);

        @GET("apixp/MeshData/DeleteMeshPlace/ZG")
        Observable<BaseResponse<Boolean>> deleteMeshPlace(@Query("placeUniID") String placeUniID);

        @GET("apixp/MeshData/DeleteMeshDevice/ZG")
        Observable<BaseResponse<Boolean>> deleteMeshDevice(@Query("placeUniID") String placeUniID, @Query("macAddress") String macAddress);

        @GET("apixp/MeshData/deleteSceneItem/ZG")
        Observable<BaseResponse<Boolean>> deleteSceneItem(@Query("uniId") String uniId);

        @GET("apixp/MeshData/deleteScene/ZG")
        Observable<BaseResponse<Boolean>> deleteScene(@Query("sceneUniId") String sceneUniId);

        @GET("apixp/MeshData/DeleteAccountPlace/ZG")
        Observable<BaseResponse<Boolean>> deleteAccountPlace(@Query("fireUser") String fireUser, @Query("placeUniID") String placeUniID);

        @GET("apixp/Mqtt/getMasterindetailData/ZG")
        Observable<BaseResponse<GatewayDetailInfo>> getMasterDetailData(@Query("placeUniID") String placeUniID);

        /**
         * Returns the same Info list shape as registerDevice. getMasterControlInfo relies on that
         * to reuse infoToMQTTInformation.
         */
        @GET("apixp/Mqtt/getMasterControlData/ZG")
        Observable<BaseResponse<List<MQTTInformation.Info>>> getMasterControlData(@Query("placeUniID") String placeUniID);

        @POST("apixp/User001/PostResetPassword/ZG")
        Observable<BaseResponse<Boolean>> resetPassword(@Body RequestBody jsonobj);
    }
}
