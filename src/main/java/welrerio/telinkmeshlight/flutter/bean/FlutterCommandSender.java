/*
 * Contract for sending a batch of Flutter command wraps and reporting the outcome through
 * SendCommandResult.
 */
package welrerio.telinkmeshlight.flutter.bean;

import java.util.List;

public interface FlutterCommandSender {
    void destroy();
    void send (List<FlutterCommandWrap> commandWraps, SendCommandResult sendCommandResult);

    interface SendCommandResult {
        void onSuccess();
        void onError(int code, String msg);
    }
}
