/*
 * Holds one process-wide int counter in a lazily created singleton whose getInstance is
 * unsynchronized; the counter starts at zero and changes only through setCounter.
 */
package welrerio.telinkmeshlight.Common;

public class CounterHolder {
    private static CounterHolder instance = null;

    private int counter = 0;

    private CounterHolder() {
        counter = 0;
    }

    public static CounterHolder getInstance() {
        if (instance == null) {
            instance = new CounterHolder();
        }

        return instance;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }
}
