package color;

public class TimeFormatUtil {

    /**
     * Milliseconds as mm:ss, whole hours dropped (as the music lists show them).
     */
    public static String formatTime(long millis) {
        long seconds = millis / 1000;
        return String.format("%02d:%02d", (seconds / 60) % 60, seconds % 60);
    }
}
