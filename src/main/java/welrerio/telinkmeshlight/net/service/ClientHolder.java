/*
 * getApi hands out Retrofit service proxies bound to RetrofitFactory's base URL, and calls
 * chooseBaseUrl first when no URL is set yet. The Retrofit and its OkHttp client are cached
 * together with the URL they were built for, and are replaced when the URL differs. The
 * interceptor reads the token from the preferences on each request, so a new login needs no
 * rebuild.
 */
package welrerio.telinkmeshlight.net.service;

import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.net.util.GsonHelper;

/**
 * Keeps one Retrofit for the current base URL and builds it again when the URL changes. Every
 * request carries the session token of the last login in the Authorization header.
 */
public class ClientHolder {
    public static final String TOKEN_HEADER = "Authorization";
    private static final ClientHolder instance = new ClientHolder();
    private Retrofit retrofit;
    private String retrofitUrl;

    public static ClientHolder getInstance() {
        return instance;
    }

    /**
     * synchronized, so two threads cannot build the client at once or see retrofit and retrofitUrl
     * out of step.
     */
    public synchronized <T> T getApi(Class<T> service) {
        if (TextUtils.isEmpty(RetrofitFactory.getBaseUrl())) {
            RetrofitFactory.chooseBaseUrl();
        }
        String url = RetrofitFactory.getBaseUrl();
        // The URL is compared by value, so setting the same address again keeps the cached client.
        if (retrofit == null || !url.equals(retrofitUrl)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                            .header(TOKEN_HEADER, PrefsManager.getInstance().getAuthToken()).build()))
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(GsonHelper.getInstance().getGson()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            retrofitUrl = url;
        }
        // create runs on every call, so each caller gets a new proxy over the shared client.
        return retrofit.create(service);
    }
}
