/*
 * Carries a list of Flutter command wraps through a CommandQueue as a CommandPackage; the
 * constructor keeps the list reference it is given.
 */
package welrerio.telinkmeshlight.flutter.bean;

import java.util.List;

import welrerio.telinkmeshlight.COMM.Protocol.CommandPackage;

public class FlutterQueueCommandPackage extends CommandPackage {
    private List<FlutterCommandWrap> flutterCommandWraps;

    public FlutterQueueCommandPackage(List<FlutterCommandWrap> flutterCommandWraps) {
        this.flutterCommandWraps = flutterCommandWraps;
    }

    public List<FlutterCommandWrap> getFlutterCommandWraps() {
        return flutterCommandWraps;
    }
}
