/*
 * Both public methods ask the cloud API for an image by its MD5, decode the reply into a Bitmap,
 * write it to disk and emit it. The request, decode and save run on the io scheduler, and
 * subscribers get the bitmap or the error on the main thread. The service proxy is fetched afresh
 * on each call, so the current base URL is used.
 */
package welrerio.telinkmeshlight.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.http.GET;
import retrofit2.http.Query;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.WebService.Result.RequestErrorException;
import welrerio.telinkmeshlight.net.service.ClientHolder;
import welrerio.telinkmeshlight.net.util.RxSchedulers;

/**
 * Downloads scene icons and scene pictures from the cloud server and keeps each one as
 * &lt;md5&gt;.&lt;format&gt; in the pictures folder, where the lists look for it first.
 */
public class IconLoader {

    /**
     * The icon MD5 is both the query value and the name of the saved copy.
     */
    public static Observable<Bitmap> downloadBitmap(String iconMd5) {
        return RxSchedulers.applySchedulers(getService().downloadIcon(iconMd5).map(body -> save(iconMd5, body)));
    }

    /**
     * Only the file MD5 names the saved copy; the master ID goes into the request alone.
     */
    public static Observable<Bitmap> loadBitmap(String masterUniID, String fileMd5) {
        return RxSchedulers.applySchedulers(getService().downloadScenePic(masterUniID, fileMd5).map(body -> save(fileMd5, body)));
    }

    /**
     * The content type is read before the body is closed, and the stream is closed after decoding
     * whether or not it held an image.
     */
    private static Bitmap save(String md5, ResponseBody body) {
        MediaType type = body.contentType();
        Bitmap bitmap = BitmapFactory.decodeStream(body.byteStream());
        body.close();
        if (bitmap == null) {
            // A reply that does not decode ends the Observable with this error, and nothing is
            // written to disk.
            throw new RequestErrorException(-99, "not an image: " + md5);
        }
        // The extension is the subtype of the reply's media type, so image/jpeg gives jpeg; with
        // no content type it falls back to png.
        PrefsManager.getInstance().saveBitmap(md5, type == null ? "png" : type.subtype(), bitmap,
                WelrerioLightApplication.getInstance().getPicturesDirectory());
        return bitmap;
    }

    private static IconApi getService() {
        return ClientHolder.getInstance().getApi(IconApi.class);
    }

    interface IconApi {
        @GET("apixp/MeshData/downloadIcon/ZG")
        Observable<ResponseBody> downloadIcon(@Query("iconMd5") String iconMd5);

        @GET("apixp/MeshData/downloadScenePic/ZG")
        Observable<ResponseBody> downloadScenePic(@Query("masterUniID") String masterUniID, @Query("fileMd5") String fileMd5);
    }
}
