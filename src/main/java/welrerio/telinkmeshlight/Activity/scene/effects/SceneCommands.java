/*
 * Builds light-effect commands for mesh nodes and sends them through ConnectionManager, all
 * through one shared single-thread executor so they go out one at a time, in submission order,
 * with a 250 ms gap after each. Most play methods draw random values, encode one into a payload
 * byte with encodeByte, queue that payload under opcode 0xCB and then queue a follow-up 0xD0
 * command from sendDelayedCommand. The other play methods send a single 0xED payload from
 * LightCommands.buildWhiteLevel. The set methods send fixed 0xE2 payloads, and the two UI helpers
 * post main-thread work after earlier queued commands.
 */
package welrerio.telinkmeshlight.Activity.scene.effects;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import welrerio.telinkmeshlight.ActivityMain;
import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.COMM.Protocol.LightCommands;
import welrerio.telinkmeshlight.Common.WelrerioLightApplication;

public class SceneCommands {
    /**
     * One worker thread and a bounded queue of 256 pending tasks. Once the queue is full, execute
     * throws the executor's default RejectedExecutionException instead of blocking. The single
     * thread is what keeps each effect's two commands in order.
     */
    public static ExecutorService executor = new ThreadPoolExecutor(1, 1, 60L,
            TimeUnit.SECONDS, new LinkedBlockingQueue<>(256));

    private interface Action { void perform(); }

    /**
     * nextInt(11) gives 0..10, so the encoded level comes from 87..97. The follow-up argument is
     * 75..100, which always fits in a signed byte without wrapping.
     */
    public static void playPulse(int addr) {
        Random random = new Random();

        byte[] payload = {
                (byte) 0xFF,
                encodeByte(random.nextInt(11) + 87, 1), 0x1E,
                (byte) 0xE1, (byte) 0xEE, (byte) 0xEE, (byte) 0xEE, 0x1E, 0x1E, (byte) 0xEE,
        };
        // The lambda captures payload, which is fully built before queuing and not changed
        // afterwards.
        runThrottled(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, addr, payload));

        int steps = random.nextInt(26);
        byte arg = (byte) (steps + 75);
        // Queued after the 0xCB command, so the single worker sends it second, at least 250 ms
        // later.
        runThrottled(() -> sendDelayedCommand(arg, addr));
    }

    /**
     * Same flow as playPulse with a different fixed byte sequence: level from 87..97 and follow-up
     * from 75..100.
     */
    public static void playBlink(int addr) {
        Random random = new Random();

        byte[] payload = {
                (byte) 0xFF,
                encodeByte(random.nextInt(11) + 87, 1), 0x56,
                (byte) 0xEE, 0x64,
                (byte) 0xEE, (byte) 0xE4,
                0x5E, (byte) 0xEE, 0
        };
        runThrottled(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, addr, payload));

        int steps = random.nextInt(26);
        byte arg = (byte) (steps + 75);
        runThrottled(() -> sendDelayedCommand(arg, addr));
    }

    public static void playFade(int addr) {
        Random random = new Random();

        // nextInt(11)+88 gives 88..98, so speed is 0.88..0.98, and level is 75..100. Only one 0xED
        // command is queued, with no follow-up.
        float speed = (random.nextInt(11) + 88) / 100.0f;
        int level = random.nextInt(26) + 75;
        byte[] payload = LightCommands.buildWhiteLevel(20, speed, level, -1);
        runThrottled(() -> ConnectionManager.getInstance().sendCommand((byte) 0xED, addr, payload));
    }

    public static void playWave(int addr) {
        Random random = new Random();
        // pattern picks between two fixed four-byte sequences, and both share the trailing four
        // zeros.
        boolean pattern = random.nextBoolean();

        byte[] payload = {
                (byte) 0xFF,
                encodeByte(random.nextInt(11) + 70, 1),
                pattern ? 0x2F : (byte) 0xAB, pattern ? (byte) 0xDF : 0x2F,
                pattern ? (byte) 0x2C : (byte) 0x2B, pattern ? 0x10 : (byte) 0xAF,
                0, 0, 0, 0,
        };
        runThrottled(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, addr, payload));

        int steps = random.nextInt(11);
        // 90 plus 0..10 gives an argument of 90..100.
        byte arg = (byte) (90 + steps);
        runThrottled(() -> sendDelayedCommand(arg, addr));
    }

    public static void playStrobe(int addr) {
        Random random = new Random();

        // Mode 3 puts two bits before the six value bits, so the byte uses all eight bits and
        // wraps when cast. For example, value 90 gives 51-45 = 6, so the bits are 11000110 = 198,
        // stored as -58.
        byte[] payload = {
                (byte) 0xFF,
                encodeByte(random.nextInt(11) + 90, 3),
                0x1D, 0x11,
                (byte) 0xD1, (byte) 0xDD,
                0x1D, (byte) 0xD1, (byte) 0xDD,
                0
        };
        runThrottled(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, addr, payload));
        // Fixed argument of 100 rather than a random one.
        runThrottled(() -> sendDelayedCommand((byte) 100, addr));
    }

    public static void playSoftFade(int addr) {
        Random random = new Random();

        float speed = (random.nextInt(11) + 85) / 100.0f;
        byte[] payload = LightCommands.buildWhiteLevel(1, speed, 100, -1);
        runThrottled(() -> ConnectionManager.getInstance().sendCommand((byte) 0xED, addr, payload));
    }

    public static void playCandle(int addr) {
        Random random = new Random();

        byte[] payload = {
                (byte) 0xFF,
                encodeByte(random.nextInt(7) + 94, 1), 0x32,
                (byte) 0xFE, (byte) 0xE3,
                0x2E, (byte) 0xF2, (byte) 0xEF,
                0x3E, 0
        };
        runThrottled(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, addr, payload));

        // nextInt(41)+60 gives 60..100, a wider range than the pulse-style effects.
        int steps = random.nextInt(41);
        byte arg = (byte) (steps + 60);
        runThrottled(() -> sendDelayedCommand(arg, addr));
    }

    public static void playChase(int addr) {
        Random random = new Random();
        // reverse is true for draws 0..7, which is 8 of 10. speed (0 or 1) is used only when
        // reverse is false.
        boolean reverse = random.nextInt(10) < 8;
        int speed = random.nextInt(2);

        byte[] payload = {
                (byte) 0xFF,
                encodeByte(reverse ? 96 : speed + 92, reverse ? 1 : 3),
                reverse ? (byte) 0x99 : (byte) 0xDD,
                reverse ? (byte) 0x97 : (byte) 0xEE,
                reverse ? (byte) 0xD7 : (byte) 0xDD,
                reverse ? (byte) 0x99 : (byte) 0xDE,
                reverse ? 0x70 : (byte) 0xDE,
                reverse ? 0 : (byte) 0xEE,
                reverse ? 0 : (byte) 0xDD,
                reverse ? 0 : (byte) 0xDD
        };
        runThrottled(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, addr, payload));

        int steps = random.nextInt(11);
        // With reverse the argument is 35..45. Otherwise it is always 100.
        byte arg = reverse ? (byte) (35 + steps) : (byte) 100;
        runThrottled(() -> sendDelayedCommand(arg, addr));
    }

    public static void playFadeLow(int addr) {
        Random random = new Random();

        float speed = (random.nextInt(11) + 85) / 100.0f;
        byte[] payload = LightCommands.buildWhiteLevel(5, speed, 30, -1);
        runThrottled(() -> ConnectionManager.getInstance().sendCommand((byte) 0xED, addr, payload));
    }

    public static void playBreatheSlow(int addr) {
        Random random = new Random();
        // The encoded level comes from 95..100. A value of 100 scales to 51-51 = 0, so the byte is
        // 1000000 = 64.
        boolean pattern = random.nextBoolean();

        byte[] payload = {
                (byte) 0xFF,
                encodeByte(random.nextInt(6) + 95, 1),
                pattern ? 0x1E : (byte) 0xE4, pattern ? (byte) 0xE3 : (byte) 0xE5,
                pattern ? (byte) 0xEA : (byte) 0xE6, pattern ? (byte) 0xEB : (byte) 0xE7,
                pattern ? (byte) 0xCE : (byte) 0xE8, pattern ? (byte) 0xDE : (byte) 0xE9,
                pattern ? 0 : (byte) 0xED, pattern ? 0 : (byte) 0xE3
        };
        runThrottled(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, addr, payload));

        int steps = random.nextInt(11);
        byte arg = (byte) (steps + 90);
        runThrottled(() -> sendDelayedCommand(arg, addr));
    }

    public static void playBreatheMid(int addr) {
        Random random = new Random();

        float speed = (random.nextInt(11) + 85) / 100.0f;
        byte[] payload = LightCommands.buildWhiteLevel(2, speed, 90, -1);
        runThrottled(() -> ConnectionManager.getInstance().sendCommand((byte) 0xED, addr, payload));
    }

    public static void playSparkle(int addr) {
        Random random = new Random();

        float speed = (random.nextInt(11) + 85) / 100.0f;
        byte[] payload = LightCommands.buildWhiteLevel(3, speed, 90, -1);
        runThrottled(() -> ConnectionManager.getInstance().sendCommand((byte) 0xED, addr, payload));
    }

    public static void playTwinkle(int addr) {
        Random random = new Random();

        byte[] payload = {
                (byte) 0xFF,
                encodeByte(random.nextInt(11) + 90, 3),
                (byte) 0xDD, (byte) 0xEE,
                (byte) 0xDD, (byte) 0xDE, (byte) 0xDE,
                (byte) 0xEE, (byte) 0xDD, (byte) 0xDD
        };
        runThrottled(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, addr, payload));
        runThrottled(() -> sendDelayedCommand((byte) 100, addr));
    }

    public static void setWhiteMax() {
        byte[] payload = LightCommands.buildBrightnessWhite(255, 255, 0.0f, 0.0f);
        // Unlike the play methods, the four set methods take no address and always target 65535
        // with opcode 0xE2.
        runThrottled(() -> ConnectionManager.getInstance().sendCommand((byte) 0xE2, 65535, payload));
    }

    public static void setColorFull() {
        byte[] payload = LightCommands.buildWhite(1.0f, 1.0f, 255, 0.0f, 0.0f);
        runThrottled(() -> ConnectionManager.getInstance().sendCommand((byte) 0xE2, 65535, payload));
    }

    public static void setWhiteDim() {
        byte[] payload = LightCommands.buildBrightnessWhite(17, 255, 0.0f, 0.0f);
        runThrottled(() -> ConnectionManager.getInstance().sendCommand((byte) 0xE2, 65535, payload));
    }

    public static void setColorDim() {
        byte[] payload = LightCommands.buildWhite(1.0f, 0.07f, 255, 0.0f, 0.0f);
        runThrottled(() -> ConnectionManager.getInstance().sendCommand((byte) 0xE2, 65535, payload));
    }

    public static void playGlow(int addr) {
        Random random = new Random();

        float speed = (random.nextInt(11) + 85) / 100.0f;
        byte[] payload = LightCommands.buildWhiteLevel(7, speed, 90, -1);
        runThrottled(() -> ConnectionManager.getInstance().sendCommand((byte) 0xED, addr, payload));
    }

    // Mode bits followed by a 6-bit value scaled down from a percentage
    private static byte encodeByte(int value, int mode) {
        // For value 87 and mode 1: 87*51 = 4437, integer division by 100 gives 44, and 51-44 = 7.
        // With six value digits the string is 1000111, parsed as 71. Callers pass 70..100, so the
        // scaled value stays between 0 and 16.
        String modeBits = Integer.toBinaryString(mode);
        String valueBits = LightCommands.padBinary(51 - value * 51 / 100, 6);
        // In base 2, mode 3 yields up to eight bits. The (byte) cast keeps the low byte, so
        // results above 127 become negative.
        return (byte) Integer.parseInt(modeBits + valueBits, 2);
    }

    public static void playBreatheFast(int addr) {
        Random random = new Random();

        byte[] payload = {
                (byte) 0xFF,
                encodeByte(random.nextInt(10) + 86, 1),
                (byte) 0x98, 0x7D, 0x78, (byte) 0x99, (byte) 0x87, (byte) 0x80, 0, 0
        };
        runThrottled(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, addr, payload));

        int steps = random.nextInt(41);
        // nextInt(41)+50 gives a follow-up argument of 50..90.
        byte arg = (byte) (steps + 50);
        runThrottled(() -> sendDelayedCommand(arg, addr));
    }

    /**
     * The int argument is stored with a (byte) cast, so only its low eight bits reach the payload.
     * Every caller passes 35..100. This method is only called from queued lambdas, so it runs on
     * the worker thread.
     */
    private static void sendDelayedCommand(int seconds, int addr) {
        byte[] payload = {
                (byte) 0xFF, 2, (byte) seconds, 1, 0, 0, 0, 0, 0
        };
        ConnectionManager.getInstance().sendCommand((byte) 0xD0, addr, payload);
    }

    public static void refreshActivity(ActivityMain activity) {
      // The worker only posts to the main handler, so refreshDeviceList runs on the main thread.
      // Queuing through runThrottled makes this happen after commands already queued, and the
      // worker still sleeps 250 ms afterwards.
      runThrottled(() -> WelrerioLightApplication.getMainHandler().post(() -> activity.getMainFragment().refreshDeviceList()));

    }

    public static void showEmptyToast(ActivityMain activity) {
        // Same ordering as refreshActivity: the toast is posted only after earlier queued commands
        // have gone out.
        runThrottled(() -> WelrerioLightApplication.getMainHandler().post(() -> activity.showMessageToast("")));

    }


    // Runs the action on the single worker thread, then pauses 250 ms before the next one
    public static void runThrottled(SceneCommands.Action action) {
        // The sleep follows perform on the same worker, so consecutive tasks start at least 250 ms
        // apart. If perform throws, the sleep is skipped for that task.
        executor.execute(() -> {
            action.perform();
            try {
                Thread.sleep(250L);
            } catch (InterruptedException e) {
                // An interrupt only prints the trace. The interrupt status, cleared when sleep
                // throws, is not restored, so the worker goes on taking tasks.
                e.printStackTrace();
            }
        });
    }
}
