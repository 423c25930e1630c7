/*
 * An empty type that is only carried alongside ControlInfo in StartFlutterControlParam.
 */
package welrerio.telinkmeshlight.flutter.bean;

public class AppTheme {
}
