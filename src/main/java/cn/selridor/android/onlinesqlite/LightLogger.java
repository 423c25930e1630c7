/*
 * Holds only a nested enum of log levels: VERBOSE, DEBUG, WARNING and NONE.
 */
package cn.selridor.android.onlinesqlite;

public class LightLogger {
    public enum LogLevel {VERBOSE, DEBUG, WARNING, NONE}
}
