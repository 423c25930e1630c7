/*
 * Single-method callback that receives one value of type T and returns nothing.
 */
package welrerio.telinkmeshlight.Activity.Guide;

public interface ValueCallback2<T>  {
    void accept(T value);
}
