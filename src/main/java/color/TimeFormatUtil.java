package color;

public class TimeFormatUtil {

    /**
     * Milliseconds as mm:ss, or h:mm:ss from one hour (as the music lists show them).
     */
    public static String formatTime(long millis) {
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format("%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
        }
        return String.format("%02d:%02d", (seconds / 60) % 60, seconds % 60);
    }
}
