// Stand-in for DSBridge-Android's wendu.dsbridge.OnReturnValue (served only from JitPack): receives
// the value a page's JavaScript handler returned.
package wendu.dsbridge;

public interface OnReturnValue<T> {
    void onValue(T retValue);
}
