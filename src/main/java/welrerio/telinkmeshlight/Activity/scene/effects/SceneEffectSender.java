/*
 * Builds fixed and randomized lighting command payloads for mesh device addresses and hands them
 * to the ConnectionManager singleton, always through one shared single-thread queue. Each public
 * sender builds its byte array on the caller's thread, then enqueues a task that calls sendCommand
 * with an opcode byte, the address and that array; the executor runs tasks in submission order
 * with a 250 ms pause after each. The playRandomEffect methods pick one of five preset senders and
 * then queue a stop command, so the stop always follows the chosen preset. The UI helpers queue a
 * post to the main handler, so loading indicators change only after earlier queued commands have
 * run.
 */
package welrerio.telinkmeshlight.Activity.scene.effects;

import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import welrerio.telinkmeshlight.ActivityMain;
import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.COMM.Protocol.LightCommands;
import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.Devices.BaseDevice;

public class SceneEffectSender {
    /**
     * One core and one maximum thread mean tasks never overlap, so commands reach
     * ConnectionManager in exactly the order they were enqueued. The LinkedBlockingQueue holds up
     * to 256 waiting tasks; under ThreadPoolExecutor's default abort policy, an execute call made
     * while the worker is busy and 256 tasks already wait throws RejectedExecutionException back
     * to the enqueuing caller. Because core and maximum sizes are equal and core timeout is not
     * enabled, the 60 s keep-alive never retires the worker.
     */
    public static ExecutorService executor = new ThreadPoolExecutor(
            1, 1,
            60, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(256)
    );

    private interface Task {
        void run();
    }

    // Runs queued tasks one at a time, pausing 250 ms after each.
    public static void enqueue(Task task) {
        // The executor queues this wrapper, not the task itself, so the pause occupies the single
        // worker and delays the next task by at least 250 ms; a preset followed by its stop
        // therefore takes at least 500 ms of queue time.
        executor.execute(() -> {
            // If the task throws, the exception leaves the wrapper before the sleep, so that
            // task's pause is skipped; the pool replaces the dead worker and later tasks still
            // run.
            task.run();
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                // An interrupt during the pause is only printed; the wrapper then returns and the
                // worker moves on to the next queued task.
                e.printStackTrace();
            }
        });
    }

    /**
     * Builds a 9-byte payload and sends it with opcode 0xD0 directly rather than enqueueing it;
     * every caller in this class invokes it from inside an already queued task, so it runs on the
     * executor thread within that task's slot.
     */
    private static void sendSceneStop(int brightness, int addr) {
        byte[] content = new byte[9];
        content[0] = (byte) 0xFF;
        content[1] = 0x02;
        // The int is narrowed to one byte, so 100 is sent as 100, while a value above 255 keeps
        // only its low eight bits, e.g. 300 becomes 44.
        content[2] = (byte) brightness;
        content[3] = 0x01;
        for (int i = 4; i < 9; i++) content[i] = 0x00;
        ConnectionManager.getInstance().sendCommand((byte) 0xD0, addr, content);
    }

    /**
     * Queued rather than posted at once, so the indicator is dismissed only after every command
     * enqueued before this call has been sent and its pause has elapsed; the executor thread then
     * posts dismissLoading to the main handler, which runs it on that handler's thread.
     */
    public static void refreshMainUi(ActivityMain main) {
        enqueue(() -> WelrerioLightApplication.getMainHandler().post(main::dismissLoading));
    }

    /**
     * Follows the same queue-then-post path as refreshMainUi, so the indicator appears when the
     * worker reaches this task, not at call time; calling it after a batch of commands delays it
     * until they finish.
     */
    public static void showMainLoading(ActivityMain main) {
        enqueue(() -> WelrerioLightApplication.getMainHandler().post(() -> main.showLoading("")));
    }

    /**
     * Each sendPreset method follows this pattern: a 10-byte array beginning with 0xFF, a few
     * constant bytes, zeros through index 9, and opcode 0xCB. The array is built on the calling
     * thread and captured by the lambda, and nothing changes it afterwards, so the queued send
     * uses exactly these bytes.
     */
    public static void sendPresetA(int addr) {
        byte[] content = new byte[10];
        content[0] = (byte) 0xFF;
        content[1] = 0x43;
        content[2] = 0x58;
        content[3] = (byte) 0xEE;
        content[4] = 0x58;
        for (int i = 5; i < 10; i++) content[i] = 0x00;
        // Only the send is queued; the method returns at once, so a caller cannot tell when the
        // command actually goes out.
        enqueue(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, addr, content));
    }

    public static void sendPresetB(int addr) {
        byte[] content = new byte[10];
        content[0] = (byte) 0xFF;
        content[1] = 0x43;
        content[2] = (byte) 0x85;
        content[3] = (byte) 0x5E;
        content[4] = (byte) 0xEE;
        for (int i = 5; i < 10; i++) content[i] = 0x00;
        enqueue(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, addr, content));
    }

    public static void sendPresetC(int addr) {
        byte[] content = new byte[10];
        content[0] = (byte) 0xFF;
        content[1] = 0x43;
        content[2] = 0x5E;
        content[3] = (byte) 0x8E;
        content[4] = (byte) 0xEE;
        content[5] = (byte) 0x80;
        for (int i = 6; i < 10; i++) content[i] = 0x00;
        enqueue(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, addr, content));
    }

    public static void sendPresetD(int addr) {
        byte[] content = new byte[10];
        content[0] = (byte) 0xFF;
        content[1] = 0x43;
        content[2] = 0x5E;
        content[3] = (byte) 0x85;
        content[4] = (byte) 0xEE;
        content[5] = 0x5E;
        for (int i = 6; i < 10; i++) content[i] = 0x00;
        enqueue(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, addr, content));
    }

    public static void sendPresetE(int addr) {
        byte[] content = new byte[10];
        content[0] = (byte) 0xFF;
        content[1] = 0x43;
        content[2] = 0x11;
        content[3] = (byte) 0xEE;
        for (int i = 4; i < 10; i++) content[i] = 0x00;
        enqueue(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, addr, content));
    }

    public static void sendPresetF(int addr) {
        byte[] content = new byte[10];
        content[0] = (byte) 0xFF;
        content[1] = 0x43;
        content[2] = (byte) 0xEE;
        content[3] = (byte) 0xE1;
        content[4] = 0x10;
        for (int i = 5; i < 10; i++) content[i] = 0x00;
        enqueue(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, addr, content));
    }

    public static void sendPresetG(int addr) {
        byte[] content = new byte[10];
        content[0] = (byte) 0xFF;
        content[1] = 0x43;
        content[2] = 0x11;
        content[3] = 0x1E;
        content[4] = (byte) 0xE0;
        for (int i = 5; i < 10; i++) content[i] = 0x00;
        enqueue(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, addr, content));
    }

    public static void sendPresetH(int addr) {
        byte[] content = new byte[10];
        content[0] = (byte) 0xFF;
        content[1] = 0x43;
        content[2] = (byte) 0xEE;
        content[3] = 0x11;
        content[4] = (byte) 0xE1;
        for (int i = 5; i < 10; i++) content[i] = 0x00;
        enqueue(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, addr, content));
    }

    public static void sendPresetI(int addr) {
        byte[] content = new byte[10];
        content[0] = (byte) 0xFF;
        content[1] = 0x43;
        content[2] = 0x1E;
        content[3] = (byte) 0xEE;
        content[4] = 0x1E;
        for (int i = 5; i < 10; i++) content[i] = 0x00;
        enqueue(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, addr, content));
    }

    public static void sendPresetJ(int addr) {
        byte[] content = new byte[10];
        content[0] = (byte) 0xFF;
        content[1] = 0x40;
        content[2] = 0x15;
        content[3] = (byte) 0x9B;
        content[4] = (byte) 0xCA;
        content[5] = 0x32;
        for (int i = 6; i < 10; i++) content[i] = 0x00;
        enqueue(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, addr, content));
    }

    public static void sendPresetK(int addr) {
        byte[] content = new byte[10];
        content[0] = (byte) 0xFF;
        content[1] = 0x40;
        content[2] = 0x52;
        content[3] = (byte) 0xB9;
        content[4] = (byte) 0xAC;
        content[5] = 0x13;
        for (int i = 6; i < 10; i++) content[i] = 0x00;
        enqueue(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, addr, content));
    }

    public static void sendPresetL(int addr) {
        byte[] content = new byte[10];
        content[0] = (byte) 0xFF;
        content[1] = 0x40;
        content[2] = 0x3A;
        content[3] = 0x21;
        content[4] = (byte) 0xB9;
        content[5] = (byte) 0xC5;
        for (int i = 6; i < 10; i++) content[i] = 0x00;
        enqueue(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, addr, content));
    }

    public static void sendPresetM(int addr) {
        byte[] content = new byte[10];
        content[0] = (byte) 0xFF;
        content[1] = 0x40;
        content[2] = (byte) 0xAC;
        content[3] = 0x13;
        content[4] = 0x52;
        content[5] = (byte) 0xB9;
        for (int i = 6; i < 10; i++) content[i] = 0x00;
        enqueue(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, addr, content));
    }

    public static void sendPresetN(int addr) {
        byte[] content = new byte[10];
        content[0] = (byte) 0xFF;
        content[1] = 0x40;
        content[2] = 0x21;
        content[3] = (byte) 0xA5;
        content[4] = (byte) 0x93;
        content[5] = 0x5B;
        for (int i = 6; i < 10; i++) content[i] = 0x00;
        enqueue(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, addr, content));
    }

    public static void sendPresetO(int addr) {
        byte[] content = new byte[10];
        content[0] = (byte) 0xFF;
        content[1] = 0x44;
        content[2] = 0x1E;
        content[3] = (byte) 0xE0;
        for (int i = 4; i < 10; i++) content[i] = 0x00;
        enqueue(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, addr, content));
    }

    public static void sendPresetP(int addr) {
        byte[] content = new byte[10];
        content[0] = (byte) 0xFF;
        content[1] = 0x45;
        content[2] = 0x1E;
        content[3] = (byte) 0xEE;
        for (int i = 4; i < 10; i++) content[i] = 0x00;
        enqueue(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, addr, content));
    }

    public static void sendPresetQ(int addr) {
        byte[] content = new byte[10];
        content[0] = (byte) 0xFF;
        content[1] = 0x45;
        content[2] = 0x1E;
        content[3] = (byte) 0xEE;
        content[4] = (byte) 0xE0;
        for (int i = 5; i < 10; i++) content[i] = 0x00;
        enqueue(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, addr, content));
    }

    public static void sendPresetR(int addr) {
        byte[] content = new byte[10];
        content[0] = (byte) 0xFF;
        content[1] = 0x45;
        content[2] = 0x1E;
        content[3] = (byte) 0xEE;
        content[4] = (byte) 0xEE;
        for (int i = 5; i < 10; i++) content[i] = 0x00;
        enqueue(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, addr, content));
    }

    public static void sendPresetS(int addr) {
        byte[] content = new byte[10];
        content[0] = (byte) 0xFF;
        content[1] = 0x45;
        content[2] = 0x1E;
        content[3] = (byte) 0xEE;
        content[4] = (byte) 0xEE;
        content[5] = (byte) 0xE0;
        for (int i = 6; i < 10; i++) content[i] = 0x00;
        enqueue(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, addr, content));
    }

    public static void sendPresetT(int addr) {
        byte[] content = new byte[10];
        content[0] = (byte) 0xFF;
        content[1] = 0x45;
        content[2] = (byte) 0x94;
        content[3] = 0x3E;
        content[4] = (byte) 0xE9;
        content[5] = 0x60;
        for (int i = 6; i < 10; i++) content[i] = 0x00;
        enqueue(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, addr, content));
    }

    public static void sendPresetU(int addr) {
        byte[] content = new byte[10];
        content[0] = (byte) 0xFF;
        content[1] = 0x44;
        content[2] = (byte) 0x9E;
        content[3] = (byte) 0xE3;
        content[4] = (byte) 0xE6;
        content[5] = 0x4E;
        for (int i = 6; i < 10; i++) content[i] = 0x00;
        enqueue(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, addr, content));
    }

    public static void sendPresetV(int addr) {
        byte[] content = new byte[10];
        content[0] = (byte) 0xFF;
        content[1] = 0x44;
        content[2] = 0x3E;
        content[3] = 0x6E;
        content[4] = (byte) 0xE9;
        content[5] = (byte) 0x94;
        for (int i = 6; i < 10; i++) content[i] = 0x00;
        enqueue(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, addr, content));
    }

    public static void sendPresetW(int addr) {
        byte[] content = new byte[10];
        content[0] = (byte) 0xFF;
        content[1] = 0x44;
        content[2] = 0x49;
        content[3] = (byte) 0x93;
        content[4] = (byte) 0xEE;
        content[5] = 0x69;
        for (int i = 6; i < 10; i++) content[i] = 0x00;
        enqueue(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, addr, content));
    }

    public static void sendPresetX(int addr) {
        byte[] content = new byte[10];
        content[0] = (byte) 0xFF;
        content[1] = 0x44;
        content[2] = 0x6E;
        content[3] = 0x49;
        content[4] = 0x3E;
        content[5] = (byte) 0xE0;
        for (int i = 6; i < 10; i++) content[i] = 0x00;
        enqueue(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, addr, content));
    }

    /**
     * sendEffectToAll uses this preset for every device whose list index is not a multiple of
     * five.
     */
    public static void sendPresetY(int addr) {
        new Random().nextInt(10);
        byte[] content = new byte[10];
        content[0] = (byte) 0xFF;
        content[1] = 0x41;
        content[2] = (byte) 0x99;
        content[3] = (byte) 0x97;
        content[4] = (byte) 0xD8;
        for (int i = 5; i < 10; i++) content[i] = 0x00;
        enqueue(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, addr, content));
    }

    public static void sendPresetZ(int addr) {
        byte[] content = new byte[10];
        content[0] = (byte) 0xFF;
        content[1] = 0x46;
        content[2] = (byte) 0x87;
        content[3] = (byte) 0xED;
        content[4] = 0x79;
        content[5] = (byte) 0x8E;
        for (int i = 6; i < 10; i++) content[i] = 0x00;
        enqueue(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, addr, content));
    }

    public static void sendPresetAa(int addr) {
        byte[] content = new byte[10];
        content[0] = (byte) 0xFF;
        content[1] = 0x46;
        content[2] = 0x78;
        content[3] = (byte) 0xDE;
        content[4] = (byte) 0xE7;
        content[5] = (byte) 0x98;
        for (int i = 6; i < 10; i++) content[i] = 0x00;
        enqueue(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, addr, content));
    }

    public static void sendPresetAb(int addr) {
        byte[] content = new byte[10];
        content[0] = (byte) 0xFF;
        content[1] = 0x46;
        content[2] = (byte) 0x98;
        content[3] = 0x7E;
        content[4] = (byte) 0xD7;
        content[5] = (byte) 0xEE;
        for (int i = 6; i < 10; i++) content[i] = 0x00;
        enqueue(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, addr, content));
    }

    public static void sendPresetAc(int addr) {
        byte[] content = new byte[10];
        content[0] = (byte) 0xFF;
        content[1] = 0x46;
        content[2] = (byte) 0xDE;
        content[3] = (byte) 0xE9;
        content[4] = 0x78;
        content[5] = 0x78;
        for (int i = 6; i < 10; i++) content[i] = 0x00;
        enqueue(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, addr, content));
    }

    public static void sendPresetAd(int addr) {
        byte[] content = new byte[10];
        content[0] = (byte) 0xFF;
        content[1] = 0x46;
        content[2] = (byte) 0xE9;
        content[3] = (byte) 0x87;
        content[4] = (byte) 0x8E;
        content[5] = (byte) 0xED;
        for (int i = 6; i < 10; i++) content[i] = 0x00;
        enqueue(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, addr, content));
    }

    public static void sendPresetAe(int addr) {
        byte[] content = new byte[10];
        content[0] = (byte) 0xFF;
        content[1] = 0x43;
        content[2] = 0x5E;
        content[3] = (byte) 0xE5;
        content[4] = (byte) 0x85;
        for (int i = 5; i < 10; i++) content[i] = 0x00;
        enqueue(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, addr, content));
    }

    /**
     * Enqueues two tasks back to back, the preset and then sendSceneStop with brightness 100, so
     * on the single worker the stop always follows this preset, 250 ms later at the earliest.
     */
    public static void sendPresetWithReset(int addr) {
        byte[] content = new byte[10];
        content[0] = (byte) 0xFF;
        content[1] = 0x43;
        content[2] = (byte) 0xBC;
        content[3] = (byte) 0xA0;
        for (int i = 4; i < 10; i++) content[i] = 0x00;
        enqueue(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, addr, content));
        enqueue(() -> sendSceneStop(100, addr));
    }

    /**
     * The random brightness senders share one shape: draw a level from a narrow range, build the
     * payload with LightCommands.buildWhiteLevel (the first argument differs per method, while 100
     * and -1 stay fixed) and queue it with opcode 0xED.
     */
    public static void sendRandomBrightnessA(int addr) {
        Random random = new Random();
        // nextInt(14) returns 0 to 13, so the level runs from 0.80 to 0.93; a draw of 7 gives 87 /
        // 100 = 0.87.
        float value = (80 + random.nextInt(14)) / 100f;
        byte[] content = LightCommands.buildWhiteLevel(1, value, 100, -1);
        enqueue(() -> ConnectionManager.getInstance().sendCommand((byte) 0xED, addr, content));
    }

    public static void sendRandomBrightnessB(int addr) {
        Random random = new Random();
        // nextInt(11) returns 0 to 10, so the level runs from 0.86 to 0.96.
        float value = (86 + random.nextInt(11)) / 100f;
        byte[] content = LightCommands.buildWhiteLevel(20, value, 100, -1);
        enqueue(() -> ConnectionManager.getInstance().sendCommand((byte) 0xED, addr, content));
    }

    public static void sendRandomBrightnessC(int addr) {
        Random random = new Random();
        // nextInt(12) returns 0 to 11, so the level runs from 0.87 to 0.98; sendRandomBrightnessD
        // uses the same range with first argument 12 instead of 19.
        float value = (87 + random.nextInt(12)) / 100f;
        byte[] content = LightCommands.buildWhiteLevel(19, value, 100, -1);
        enqueue(() -> ConnectionManager.getInstance().sendCommand((byte) 0xED, addr, content));
    }

    public static void sendRandomBrightnessD(int addr) {
        Random random = new Random();
        float value = (87 + random.nextInt(12)) / 100f;
        byte[] content = LightCommands.buildWhiteLevel(12, value, 100, -1);
        enqueue(() -> ConnectionManager.getInstance().sendCommand((byte) 0xED, addr, content));
    }

    public static void sendFixedBrightness(int addr) {
        // The level is fixed at 0.93 instead of being drawn; the first argument 2 matches
        // sendRandomBrightnessF.
        byte[] content = LightCommands.buildWhiteLevel(2, 0.93f, 100, -1);
        enqueue(() -> ConnectionManager.getInstance().sendCommand((byte) 0xED, addr, content));
    }

    public static void sendRandomBrightnessE(int addr) {
        Random random = new Random();
        float value = (86 + random.nextInt(11)) / 100f;
        byte[] content = LightCommands.buildWhiteLevel(7, value, 100, -1);
        enqueue(() -> ConnectionManager.getInstance().sendCommand((byte) 0xED, addr, content));
    }

    public static void sendRandomBrightnessF(int addr) {
        Random random = new Random();
        float value = (86 + random.nextInt(11)) / 100f;
        byte[] content = LightCommands.buildWhiteLevel(2, value, 100, -1);
        enqueue(() -> ConnectionManager.getInstance().sendCommand((byte) 0xED, addr, content));
    }

    public static void sendRandomBrightnessG(int addr) {
        Random random = new Random();
        float value = (86 + random.nextInt(11)) / 100f;
        byte[] content = LightCommands.buildWhiteLevel(4, value, 100, -1);
        enqueue(() -> ConnectionManager.getInstance().sendCommand((byte) 0xED, addr, content));
    }

    public static void sendRandomBrightnessH(int addr) {
        Random random = new Random();
        float value = (86 + random.nextInt(11)) / 100f;
        byte[] content = LightCommands.buildWhiteLevel(3, value, 100, -1);
        enqueue(() -> ConnectionManager.getInstance().sendCommand((byte) 0xED, addr, content));
    }

    public static void sendRandomBrightnessI(int addr) {
        Random random = new Random();
        float value = (86 + random.nextInt(11)) / 100f;
        byte[] content = LightCommands.buildWhiteLevel(9, value, 100, -1);
        enqueue(() -> ConnectionManager.getInstance().sendCommand((byte) 0xED, addr, content));
    }

    /**
     * Maps a device index to one of three levels that change every five indices: phase = (index /
     * 5) % 3. sendEffectToAll passes only multiples of five, so successive calls step through
     * 0.95, 0.90 and 0.85 and then repeat, e.g. index 0 gives 0.95, 5 gives 0.90, 10 gives 0.85
     * and 15 gives 0.95 again. Integer division floors, so index 7 would also land in phase 1.
     */
    private static void sendStepBrightness(int index, int addr) {
        int phase = (index / 5) % 3;
        float value = phase == 0 ? 0.95f : phase == 1 ? 0.90f : 0.85f;
        byte[] content = LightCommands.buildWhiteLevel(19, value, 100, -1);
        enqueue(() -> ConnectionManager.getInstance().sendCommand((byte) 0xED, addr, content));
    }

    /**
     * nextInt(5) returns 0 to 4, and each value has its own case, so exactly one preset is queued
     * and no default branch is reached. The stop at brightness 100 is queued after it, so each
     * call adds exactly two tasks, with the stop running second.
     */
    public static void playRandomEffectOne(int addr) {
        Random random = new Random();
        int pick = random.nextInt(5);
        switch (pick) {
            case 0:
                sendPresetO(addr);
                break;
            case 1:
                sendPresetP(addr);
                break;
            case 2:
                sendPresetQ(addr);
                break;
            case 3:
                sendPresetR(addr);
                break;
            case 4:
                sendPresetS(addr);
                break;
        }
        enqueue(() -> sendSceneStop(100, addr));
    }

    /**
     * Same pick-then-stop flow as playRandomEffectOne, choosing among presets T, U, V, W and X.
     */
    public static void playRandomEffectTwo(int addr) {
        Random random = new Random();
        int pick = random.nextInt(5);
        switch (pick) {
            case 0:
                sendPresetT(addr);
                break;
            case 1:
                sendPresetU(addr);
                break;
            case 2:
                sendPresetV(addr);
                break;
            case 3:
                sendPresetW(addr);
                break;
            case 4:
                sendPresetX(addr);
                break;
        }
        enqueue(() -> sendSceneStop(100, addr));
    }

    /**
     * Same pick-then-stop flow, choosing among presets Z, Aa, Ab, Ac and Ad.
     */
    public static void playRandomEffectThree(int addr) {
        Random random = new Random();
        int pick = random.nextInt(5);
        switch (pick) {
            case 0:
                sendPresetZ(addr);
                break;
            case 1:
                sendPresetAa(addr);
                break;
            case 2:
                sendPresetAb(addr);
                break;
            case 3:
                sendPresetAc(addr);
                break;
            case 4:
                sendPresetAd(addr);
                break;
        }
        enqueue(() -> sendSceneStop(100, addr));
    }

    /**
     * Same pick-then-stop flow, choosing among presets Ae, A, B, C and D.
     */
    public static void playRandomEffectFour(int addr) {
        Random random = new Random();
        int pick = random.nextInt(5);
        switch (pick) {
            case 0:
                sendPresetAe(addr);
                break;
            case 1:
                sendPresetA(addr);
                break;
            case 2:
                sendPresetB(addr);
                break;
            case 3:
                sendPresetC(addr);
                break;
            case 4:
                sendPresetD(addr);
                break;
        }
        enqueue(() -> sendSceneStop(100, addr));
    }

    /**
     * Same pick-then-stop flow, choosing among presets E, F, G, H and I.
     */
    public static void playRandomEffectFive(int addr) {
        Random random = new Random();
        int pick = random.nextInt(5);
        switch (pick) {
            case 0:
                sendPresetE(addr);
                break;
            case 1:
                sendPresetF(addr);
                break;
            case 2:
                sendPresetG(addr);
                break;
            case 3:
                sendPresetH(addr);
                break;
            case 4:
                sendPresetI(addr);
                break;
        }
        enqueue(() -> sendSceneStop(100, addr));
    }

    /**
     * Same pick-then-stop flow, choosing among presets J, K, L, M and N.
     */
    public static void playRandomEffectSix(int addr) {
        Random random = new Random();
        int pick = random.nextInt(5);
        switch (pick) {
            case 0:
                sendPresetJ(addr);
                break;
            case 1:
                sendPresetK(addr);
                break;
            case 2:
                sendPresetL(addr);
                break;
            case 3:
                sendPresetM(addr);
                break;
            case 4:
                sendPresetN(addr);
                break;
        }
        enqueue(() -> sendSceneStop(100, addr));
    }

    /**
     * Walks the list in order and queues two tasks per device: a step brightness for indices
     * divisible by five, preset Y for the rest, then a stop at brightness 100. For example, 12
     * devices give step levels 0.95, 0.90 and 0.85 at indices 0, 5 and 10, preset Y for the other
     * nine, and 24 tasks in total, which take at least 6 s because of the 250 ms pauses. An empty
     * list queues nothing. A list long enough to leave more than 256 tasks waiting makes execute
     * throw, and the loop stops at that device.
     */
    public static void sendEffectToAll(List<BaseDevice> devices) {
        for (int i = 0; i < devices.size(); i++) {
            BaseDevice device = devices.get(i);
            // addr is a new local on each iteration, so each queued lambda captures its own
            // device's number.
            int addr = device.getNumber();

            if (i % 5 == 0) {
                sendStepBrightness(i, addr);
            } else {
                sendPresetY(addr);
            }
            // The stop is queued right after that device's step or preset task, so each device
            // gets its command and then its stop before the next device's command starts.
            enqueue(() -> sendSceneStop(100, addr));
        }
    }

    /**
     * The light presets take no address: each one always sends opcode 0xE2 to address 0xFFFF. A
     * and C both use buildBrightnessWhite and differ only in the first argument; B and D both use
     * buildWhite and differ only in the second.
     */
    public static void sendLightPresetA() {
        byte[] content = LightCommands.buildBrightnessWhite(255, 255, 0f, 0f);
        enqueue(() -> ConnectionManager.getInstance().sendCommand((byte) 0xE2, 0xFFFF, content));
    }

    /**
     * Uses buildWhite with 1f as the second argument, where sendLightPresetD passes 0.3f.
     */
    public static void sendLightPresetB() {
        byte[] content = LightCommands.buildWhite(1f, 1f, 255, 0f, 0f);
        enqueue(() -> ConnectionManager.getInstance().sendCommand((byte) 0xE2, 0xFFFF, content));
    }

    public static void sendLightPresetC() {
        // Uses the same builder and arguments as sendLightPresetA except for the first, which is
        // 76 instead of 255.
        byte[] content = LightCommands.buildBrightnessWhite(76, 255, 0f, 0f);
        enqueue(() -> ConnectionManager.getInstance().sendCommand((byte) 0xE2, 0xFFFF, content));
    }

    public static void sendLightPresetD() {
        // Uses the same arguments as sendLightPresetB except for the second, which is 0.3f instead
        // of 1f.
        byte[] content = LightCommands.buildWhite(1f, 0.3f, 255, 0f, 0f);
        enqueue(() -> ConnectionManager.getInstance().sendCommand((byte) 0xE2, 0xFFFF, content));
    }
}
