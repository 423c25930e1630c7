package welrerio.telinkmeshlight.view.visualizer;

/**
 * A slice of spectrum levels handed to the renderer.
 */
public class AudioFrame {
    public final byte[] data;
    public final int offset;
    public final int length;

    public AudioFrame(byte[] data, int offset, int length) {
        this.data = data;
        this.offset = offset;
        this.length = length;
    }
}
