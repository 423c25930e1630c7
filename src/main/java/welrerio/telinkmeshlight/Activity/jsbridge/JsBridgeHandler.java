package welrerio.telinkmeshlight.Activity.jsbridge;

/**
 * The object the feedback page reaches through the bridge. The page only takes data from the app
 * (its "nativeToJs" handler), so this offers it no methods.
 */
public class JsBridgeHandler {
}
