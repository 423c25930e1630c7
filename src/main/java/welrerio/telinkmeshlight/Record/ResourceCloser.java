/*
 * Single-method interface for releasing a held resource through close().
 */
package welrerio.telinkmeshlight.Record;

public interface ResourceCloser
{
    void close();
}
