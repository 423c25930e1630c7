package welrerio.telinkmeshlight.Common;

public class LedMeshUtils {
    /**
     * The warm-white swatch (the app's warm tint, rgb 255,197,143) that the music, mic, widget and
     * 16-colour screens offer next to plain white.
     */
    public static int accentColor = 0xFFFFC58F;
}
