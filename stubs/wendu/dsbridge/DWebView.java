// Stand-in for DSBridge-Android's wendu.dsbridge.DWebView (served only from JitPack): a WebView
// through which the app and its page call each other. addJavascriptObject puts an object's
// @JavascriptInterface methods on the page as window.<namespace> (window.dsbridge without one);
// callHandler calls the page's function of that name ("ns.name" for one inside an object) with the
// arguments as JSON values and hands its return value, if any, to OnReturnValue.
package wendu.dsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DWebView extends WebView {
    public DWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void addJavascriptObject(Object object, String namespace) {
        addJavascriptInterface(object, namespace == null ? "dsbridge" : namespace);
    }

    @SuppressWarnings("unchecked")
    public <T> void callHandler(String method, Object[] args, OnReturnValue<T> handler) {
        JSONArray arguments = new JSONArray();
        for (int i = 0; args != null && i < args.length; i++) {
            arguments.put(args[i]);
        }
        String script = "(function(){var o=window,p=" + JSONObject.quote(method) + ".split('.'),i;"
                + "for(i=0;i<p.length-1&&o;i++)o=o[p[i]];var f=o&&o[p[i]];"
                + "return typeof f=='function'?f.apply(o," + arguments + "):undefined;})()";
        evaluateJavascript(script, value -> {
            // "null" (or nothing) means the page has no such handler or it returned nothing
            if (handler == null || value == null || value.equals("null")) {
                return;
            }
            try {
                handler.onValue((T) new JSONTokener(value).nextValue());
            } catch (JSONException e) {
                handler.onValue((T) value);
            }
        });
    }
}
