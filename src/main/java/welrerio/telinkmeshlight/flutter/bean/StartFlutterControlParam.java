/*
 * Pairs a ControlInfo with an AppTheme; both fields are package-private and have no accessors.
 */
package welrerio.telinkmeshlight.flutter.bean;

public class StartFlutterControlParam {
    ControlInfo controlInfo;
    AppTheme appTheme;

    public StartFlutterControlParam(ControlInfo controlInfo, AppTheme appTheme) {
        this.controlInfo = controlInfo;
        this.appTheme = appTheme;
    }
}
