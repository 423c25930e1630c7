/*
 * Queues light commands onto one shared worker so they go out one at a time, with a pause after
 * each. Preset and scene methods each build a fixed ten-byte payload and queue one command with
 * opcode 0xCB to the given target. Tone methods build their payload through LightCommands with a
 * random or index-based level and queue opcode 0xED. The random pickers choose one of five presets
 * and then queue a brightness command. Methods without a target queue opcode 0xE2 with target
 * 0xFFFF, and the two main-screen methods queue posts to the main handler, so loading changes line
 * up with the commands queued before them.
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

/**
 * 效果指令发送器
 */
public class EffectSender {

    /**
     * One core and one maximum thread, so queued commands run strictly one at a time in submission
     * order. Because the core size equals the maximum, the 60-second keep-alive never retires this
     * thread. The queue is unbounded, so execute accepts every task and waiting tasks simply run
     * later.
     */
    public static ExecutorService executor =
            new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>());

    // ========== 灯光预设 ==========
    public static void sendPresetA(int target) {
        // The payload is built on the caller's thread, but the send runs later on the worker. The
        // method returns at once, before anything has gone out.
        byte[] data = new byte[]{(byte) 0xFF, (byte) 0x43, (byte) 0x11, (byte) 0xEE, 0, 0, 0, 0, 0, 0};
        submit(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, target, data));
    }

    /**
     * Presets A to E share the leading bytes 0xFF, 0x43 and differ only in bytes 2 to 4. The last
     * five bytes stay zero.
     */
    public static void sendPresetB(int target) {
        byte[] data = new byte[]{(byte) 0xFF, (byte) 0x43, (byte) 0xEE, (byte) 0xE1, 0x10, 0, 0, 0, 0, 0};
        submit(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, target, data));
    }

    public static void sendPresetC(int target) {
        byte[] data = new byte[]{(byte) 0xFF, (byte) 0x43, (byte) 0x11, 0x1E, (byte) 0xE0, 0, 0, 0, 0, 0};
        submit(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, target, data));
    }

    public static void sendPresetD(int target) {
        byte[] data = new byte[]{(byte) 0xFF, (byte) 0x43, (byte) 0xEE, 0x11, (byte) 0xE1, 0, 0, 0, 0, 0};
        submit(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, target, data));
    }

    public static void sendPresetE(int target) {
        byte[] data = new byte[]{(byte) 0xFF, (byte) 0x43, 0x1E, (byte) 0xEE, 0x1E, 0, 0, 0, 0, 0};
        submit(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, target, data));
    }

    public static void sendPresetF(int target) {
        // Presets F to T use 0x40 as the second byte and vary only in bytes 2 to 5. The last four
        // bytes stay zero, so every payload here is ten bytes long.
        byte[] data = new byte[]{(byte) 0xFF, (byte) 0x40, 0x15, (byte) 0x9B, (byte) 0xCA, 0x32, 0, 0, 0, 0};
        submit(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, target, data));
    }

    public static void sendPresetG(int target) {
        byte[] data = new byte[]{(byte) 0xFF, (byte) 0x40, 0x52, (byte) 0xB9, (byte) 0xAC, 0x13, 0, 0, 0, 0};
        submit(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, target, data));
    }

    public static void sendPresetH(int target) {
        byte[] data = new byte[]{(byte) 0xFF, (byte) 0x40, 0x3A, 0x21, (byte) 0xB9, (byte) 0xC5, 0, 0, 0, 0};
        submit(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, target, data));
    }

    public static void sendPresetI(int target) {
        byte[] data = new byte[]{(byte) 0xFF, (byte) 0x40, (byte) 0xAC, 0x13, 0x52, (byte) 0xB9, 0, 0, 0, 0};
        submit(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, target, data));
    }

    public static void sendPresetJ(int target) {
        byte[] data = new byte[]{(byte) 0xFF, (byte) 0x40, 0x21, (byte) 0xA5, (byte) 0x93, 0x5B, 0, 0, 0, 0};
        submit(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, target, data));
    }

    public static void sendPresetK(int target) {
        // K through O differ in how many of bytes 2 to 4 are filled. Every byte after the last
        // filled one is zero.
        byte[] data = new byte[]{(byte) 0xFF, (byte) 0x40, 0x4E, 0, 0, 0, 0, 0, 0, 0};
        submit(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, target, data));
    }

    public static void sendPresetL(int target) {
        byte[] data = new byte[]{(byte) 0xFF, (byte) 0x40, 0x44, (byte) 0xE0, 0, 0, 0, 0, 0, 0};
        submit(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, target, data));
    }

    public static void sendPresetM(int target) {
        byte[] data = new byte[]{(byte) 0xFF, (byte) 0x40, 0x44, 0x4E, 0, 0, 0, 0, 0, 0};
        submit(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, target, data));
    }

    public static void sendPresetN(int target) {
        byte[] data = new byte[]{(byte) 0xFF, (byte) 0x40, 0x44, 0x44, (byte) 0xE0, 0, 0, 0, 0, 0};
        submit(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, target, data));
    }

    public static void sendPresetO(int target) {
        byte[] data = new byte[]{(byte) 0xFF, (byte) 0x40, 0x44, 0x44, 0x4E, 0, 0, 0, 0, 0};
        submit(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, target, data));
    }

    public static void sendPresetP(int target) {
        byte[] data = new byte[]{(byte) 0xFF, (byte) 0x40, 0x12, 0x35, 0x79, (byte) 0xA0, 0, 0, 0, 0};
        submit(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, target, data));
    }

    public static void sendPresetQ(int target) {
        byte[] data = new byte[]{(byte) 0xFF, (byte) 0x40, (byte) 0xA1, 0x23, 0x57, (byte) 0x90, 0, 0, 0, 0};
        submit(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, target, data));
    }

    public static void sendPresetR(int target) {
        byte[] data = new byte[]{(byte) 0xFF, (byte) 0x40, 0x23, 0x57, (byte) 0x9A, 0x10, 0, 0, 0, 0};
        submit(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, target, data));
    }

    public static void sendPresetS(int target) {
        byte[] data = new byte[]{(byte) 0xFF, (byte) 0x40, 0x79, (byte) 0xA1, 0x23, 0x50, 0, 0, 0, 0};
        submit(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, target, data));
    }

    public static void sendPresetT(int target) {
        byte[] data = new byte[]{(byte) 0xFF, (byte) 0x40, 0x57, (byte) 0x9A, 0x12, 0x30, 0, 0, 0, 0};
        submit(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, target, data));
    }

    // 在单线程队列中依次执行任务，每个任务后间隔 250 毫秒
    public static void submit(CommandTask task) {
        // The wrapper runs the task and then sleeps inside the single worker, so the 250 ms gap
        // delays the next queued task, never the caller. If execute throws, the sleep is skipped
        // and the exception leaves the runnable. The pool then replaces the worker thread, and
        // later tasks still run in order.
        executor.execute(() -> {
            task.execute();
            // An interrupt cuts the pause short. The catch only logs it and returns, so the next
            // task starts without the full gap.
            try { Thread.sleep(250); } catch (InterruptedException e) { e.printStackTrace(); }
        });
    }

    /**
     * Takes no arguments and returns nothing, so each lambda passed to submit must capture its own
     * target and payload.
     */
    private interface CommandTask {
        void execute();
    }

    /**
     * Sends directly, without going through submit. It is only called from inside submitted
     * lambdas, so it runs on the worker in queue order. Every caller here passes 100, which fits
     * in a byte. A value above 127 would keep its low eight bits, so 200 becomes byte -56 (0xC8).
     */
    private static void sendBrightness(int brightness, int target) {
        byte[] data = new byte[]{
                (byte) 0xFF, 0x02, (byte) brightness, 0x01, 0, 0, 0, 0, 0
        };
        ConnectionManager.getInstance().sendCommand((byte) 0xD0, target, data);
    }

    // 白光随机场景
    public static void sendRandomToneA(int target) {
        // nextInt(12) yields 0 to 11, so level ranges from 87 to 98 and ratio from 0.87 to 0.98.
        // For example, a draw of 5 gives 92, which becomes 0.92.
        int level = new Random().nextInt(12) + 87;
        float ratio = level / 100F;
        // Only the first argument to buildWhiteLevel differs between tone A (19) and tone B (12).
        // The other arguments are the same for both.
        byte[] data = LightCommands.buildWhiteLevel(19, ratio, 100, -1);
        // The random level is fixed when this method is called, not when the worker sends the
        // command.
        submit(() -> ConnectionManager.getInstance().sendCommand((byte) 0xED, target, data));
    }

    public static void sendRandomToneB(int target) {
        int level = new Random().nextInt(12) + 87;
        float ratio = level / 100F;
        byte[] data = LightCommands.buildWhiteLevel(12, ratio, 100, -1);
        submit(() -> ConnectionManager.getInstance().sendCommand((byte) 0xED, target, data));
    }

    // 灯光预设随机
    public static void sendRandomPreset(int target) {
        // nextInt(5) returns 0 to 4, and each value has a case, so exactly one scene command is
        // queued per call.
        switch (new Random().nextInt(5)) {
            case 0: sendSceneJ(target); break;
            case 1: sendSceneK(target); break;
            case 2: sendSceneL(target); break;
            case 3: sendSceneM(target); break;
            case 4: sendSceneN(target); break;
        }
        // Submitted after the scene method has returned, so the brightness task runs right after
        // the scene. Only a submit from another thread in between could separate them.
        submit(() -> sendBrightness(100, target));
    }

    // 每五个设备中第一个发送白光，其余发送场景
    public static void sendToDevices(List<BaseDevice> list) {
        // Each device queues two tasks: a tone or scene, then brightness. That makes 2N tasks and
        // about 500 ms per device. The loop queues faster than the worker drains, so the tasks wait
        // in the queue. An empty list queues nothing.
        for (int i = 0; i < list.size(); i++) {
            // target is a fresh local on each pass, so each lambda captures its own device number
            // rather than the loop variable.
            int target = list.get(i).getNumber();
            // Indices 0, 5, 10 and so on get a white tone, and all others get scene P. A list of 7
            // devices sends tones to indices 0 and 5, scene P to the other five, and queues 14
            // tasks in all.
            if (i % 5 == 0) {
                // The list index, not the device number, is passed on, so the tone chosen depends
                // only on the device's position in the list.
                sendGroupedTone(i, target);
            } else {
                sendSceneP(target);
            }
            submit(() -> sendBrightness(100, target));
        }
    }

    public static void refreshMain(ActivityMain instance) {
        // The dismiss is posted only after every earlier queued task has run and paused. Calling
        // this after queuing the commands hides the loading view once they have been sent. The
        // post still waits for the main thread to be free.
        submit(() -> WelrerioLightApplication.getMainHandler().post(instance::dismissLoading));
    }

    /**
     * Same shape as sendRandomPreset, but it picks one of scenes Q to U and then queues brightness
     * 100 right after.
     */
    public static void sendRandomSceneA(int target) {
        switch (new Random().nextInt(5)) {
            case 0: sendSceneQ(target); break;
            case 1: sendSceneR(target); break;
            case 2: sendSceneS(target); break;
            case 3: sendSceneT(target); break;
            case 4: sendSceneU(target); break;
        }
        submit(() -> sendBrightness(100, target));
    }

    /**
     * Picks one of scenes V to Z, each drawn with equal chance, then queues brightness 100.
     */
    public static void sendRandomSceneB(int target) {
        switch (new Random().nextInt(5)) {
            case 0: sendSceneV(target); break;
            case 1: sendSceneW(target); break;
            case 2: sendSceneX(target); break;
            case 3: sendSceneY(target); break;
            case 4: sendSceneZ(target); break;
        }
        submit(() -> sendBrightness(100, target));
    }

    // 全彩场景
    public static void sendRandomSceneC(int target) {
        // Picks one of presets A to E, then queues brightness 100 behind it.
        switch (new Random().nextInt(5)) {
            case 0: sendPresetA(target); break;
            case 1: sendPresetB(target); break;
            case 2: sendPresetC(target); break;
            case 3: sendPresetD(target); break;
            case 4: sendPresetE(target); break;
        }
        submit(() -> sendBrightness(100, target));
    }

    /**
     * Picks one of presets F to J, then queues brightness 100 behind it.
     */
    public static void sendRandomSceneD(int target) {
        switch (new Random().nextInt(5)) {
            case 0: sendPresetF(target); break;
            case 1: sendPresetG(target); break;
            case 2: sendPresetH(target); break;
            case 3: sendPresetI(target); break;
            case 4: sendPresetJ(target); break;
        }
        submit(() -> sendBrightness(100, target));
    }

    /**
     * Picks one of presets K to O, then queues brightness 100 behind it.
     */
    public static void sendRandomSceneE(int target) {
        switch (new Random().nextInt(5)) {
            case 0: sendPresetK(target); break;
            case 1: sendPresetL(target); break;
            case 2: sendPresetM(target); break;
            case 3: sendPresetN(target); break;
            case 4: sendPresetO(target); break;
        }
        submit(() -> sendBrightness(100, target));
    }

    /**
     * Picks one of presets P to T, then queues brightness 100 behind it.
     */
    public static void sendRandomSceneF(int target) {
        switch (new Random().nextInt(5)) {
            case 0: sendPresetP(target); break;
            case 1: sendPresetQ(target); break;
            case 2: sendPresetR(target); break;
            case 3: sendPresetS(target); break;
            case 4: sendPresetT(target); break;
        }
        submit(() -> sendBrightness(100, target));
    }

    public static void sendColorOff() {
        // Has no target parameter. Like the other LightCommands-based group methods, it sends
        // opcode 0xE2 with target 0xFFFF and differs only in the builder arguments.
        byte[] cmd = LightCommands.buildBrightnessWhite(255, 255, 0, 0);
        submit(() -> ConnectionManager.getInstance().sendCommand((byte) 0xE2, 0xFFFF, cmd));
    }

    public static void sendFullWhite() {
        // Built once at call time. Only the queued send runs on the worker.
        byte[] cmd = LightCommands.buildWhite(1F, 1F, 255, 0, 0);
        submit(() -> ConnectionManager.getInstance().sendCommand((byte) 0xE2, 0xFFFF, cmd));
    }

    public static void sendColorRed() {
        // Differs from sendColorOff only in the first builder argument, 76 instead of 255.
        byte[] cmd = LightCommands.buildBrightnessWhite(76, 255, 0, 0);
        submit(() -> ConnectionManager.getInstance().sendCommand((byte) 0xE2, 0xFFFF, cmd));
    }

    public static void sendSceneJ(int target) {
        // Scene J is the only payload here whose second byte is 0x45.
        byte[] data = new byte[]{(byte) 0xFF, 0x45, (byte) 0x94, 0x3E, (byte) 0xE9, 0x60, 0, 0, 0, 0};
        submit(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, target, data));
    }

    public static void sendDimWarm() {
        // The only group method that passes a second argument below 1 (0.3F) to buildWhite.
        byte[] warm = LightCommands.buildWhite(1, 0.3F, 255, 0, 0);
        submit(() -> ConnectionManager.getInstance().sendCommand((byte) 0xE2, 0xFFFF, warm));
    }

    public static void sendSceneK(int target) {
        byte[] data = new byte[]{(byte) 0xFF, 0x44, (byte) 0x9E, (byte) 0xE3, (byte) 0xE6, 0x4E, 0, 0, 0, 0};
        submit(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, target, data));
    }

    public static void sendRandomToneK(int target) {
        // nextInt(11) yields 0 to 10, so the level runs from 86 to 96. Tones K, L, M and O share
        // this range and differ only in the first builder argument.
        int level = new Random().nextInt(11) + 86;
        float ratio = level / 100F;
        byte[] data = LightCommands.buildWhiteLevel(7, ratio, 100, -1);
        submit(() -> ConnectionManager.getInstance().sendCommand((byte) 0xED, target, data));
    }

    public static void sendSceneL(int target) {
        // Scenes K to N share 0x44 as their second byte.
        byte[] data = new byte[]{(byte) 0xFF, 0x44, 0x3E, 0x6E, (byte) 0xE9, (byte) 0x94, 0, 0, 0, 0};
        submit(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, target, data));
    }

    public static void sendRandomToneL(int target) {
        int level = new Random().nextInt(11) + 86;
        float ratio = level / 100F;
        byte[] data = LightCommands.buildWhiteLevel(2, ratio, 100, -1);
        submit(() -> ConnectionManager.getInstance().sendCommand((byte) 0xED, target, data));
    }

    public static void sendSceneM(int target) {
        byte[] data = new byte[]{(byte) 0xFF, 0x44, 0x49, (byte) 0x93, (byte) 0xEE, 0x69, 0, 0, 0, 0};
        submit(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, target, data));
    }

    public static void sendRandomToneM(int target) {
        int level = new Random().nextInt(11) + 86;
        float ratio = level / 100F;
        byte[] data = LightCommands.buildWhiteLevel(3, ratio, 100, -1);
        submit(() -> ConnectionManager.getInstance().sendCommand((byte) 0xED, target, data));
    }

    public static void sendSceneN(int target) {
        byte[] data = new byte[]{(byte) 0xFF, 0x44, 0x6E, 0x49, 0x3E, (byte) 0xE0, 0, 0, 0, 0};
        submit(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, target, data));
    }

    public static void sendRandomToneN(int target) {
        // Tone N alone uses a wider and lower range. nextInt(14) + 80 gives 80 to 93, so ratio
        // runs from 0.80 to 0.93.
        int level = new Random().nextInt(14) + 80;
        float ratio = level / 100F;
        byte[] data = LightCommands.buildWhiteLevel(1, ratio, 100, -1);
        submit(() -> ConnectionManager.getInstance().sendCommand((byte) 0xED, target, data));
    }

    private static void sendGroupedTone(int index, int target) {
        // Cycles every 15 indices with no randomness. Index 0 gives tone 0 (0.95), 5 gives 1
        // (0.9), 10 gives 2 (0.85), and 15 wraps back to 0 (0.95). Called only with multiples of 5
        // from sendToDevices.
        int tone = (index / 5) % 3;
        float ratio = tone == 0 ? 0.95F : tone == 1 ? 0.9F : 0.85F;
        // Uses 19 as its first argument, the same as sendRandomToneA, but its ratio comes from the
        // index instead of a random draw.
        byte[] data = LightCommands.buildWhiteLevel(19, ratio, 100, -1);
        submit(() -> ConnectionManager.getInstance().sendCommand((byte) 0xED, target, data));
    }

    public static void sendRandomToneO(int target) {
        // A fresh Random is created on each call. The level is drawn before the task is queued.
        int level = new Random().nextInt(11) + 86;
        float ratio = level / 100F;
        byte[] data = LightCommands.buildWhiteLevel(20, ratio, 100, -1);
        submit(() -> ConnectionManager.getInstance().sendCommand((byte) 0xED, target, data));
    }

    public static void sendSceneP(int target) {
        // Every device that does not get a white tone in sendToDevices receives this fixed
        // payload.
        byte[] data = new byte[]{(byte) 0xFF, 0x41, (byte) 0x99, (byte) 0x97, (byte) 0xD8, 0, 0, 0, 0, 0};
        submit(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, target, data));
    }

    public static void clearMainStatus(ActivityMain main) {
        // The post runs only after earlier queued tasks finish, and it then takes its own 250 ms
        // slot. Calling it before queuing commands makes the loading view appear before they go
        // out.
        submit(() -> WelrerioLightApplication.getMainHandler().post(() -> main.showLoading("")));
    }

    // 动态场景
    public static void sendSceneQ(int target) {
        // Scenes Q to U share 0x46 as their second byte, and sendRandomSceneA picks among them.
        byte[] data = new byte[]{(byte) 0xFF, 0x46, (byte) 0x87, (byte) 0xED, 0x79, (byte) 0x8E, 0, 0, 0, 0};
        submit(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, target, data));
    }

    public static void sendSceneR(int target) {
        byte[] data = new byte[]{(byte) 0xFF, 0x46, 0x78, (byte) 0xDE, (byte) 0xE7, (byte) 0x98, 0, 0, 0, 0};
        submit(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, target, data));
    }

    public static void sendSceneS(int target) {
        byte[] data = new byte[]{(byte) 0xFF, 0x46, (byte) 0x98, 0x7E, (byte) 0xD7, (byte) 0xEE, 0, 0, 0, 0};
        submit(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, target, data));
    }

    public static void sendSceneT(int target) {
        byte[] data = new byte[]{(byte) 0xFF, 0x46, (byte) 0xDE, (byte) 0xE9, 0x78, 0x78, 0, 0, 0, 0};
        submit(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, target, data));
    }

    public static void sendSceneU(int target) {
        byte[] data = new byte[]{(byte) 0xFF, 0x46, (byte) 0xE9, (byte) 0x87, (byte) 0x8E, (byte) 0xED, 0, 0, 0, 0};
        submit(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, target, data));
    }

    public static void sendSceneV(int target) {
        // Scenes V to Z share the second byte 0x43 with presets A to E, and sendRandomSceneB picks
        // among them.
        byte[] data = new byte[]{(byte) 0xFF, 0x43, 0x5E, (byte) 0xE5, (byte) 0x85, 0, 0, 0, 0, 0};
        submit(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, target, data));
    }

    public static void sendSceneW(int target) {
        byte[] data = new byte[]{(byte) 0xFF, 0x43, 0x58, (byte) 0xEE, 0x58, 0, 0, 0, 0, 0};
        submit(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, target, data));
    }

    public static void sendSceneX(int target) {
        byte[] data = new byte[]{(byte) 0xFF, 0x43, (byte) 0x85, 0x5E, (byte) 0xEE, 0, 0, 0, 0, 0};
        submit(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, target, data));
    }

    public static void sendSceneY(int target) {
        byte[] data = new byte[]{(byte) 0xFF, 0x43, 0x5E, (byte) 0x8E, (byte) 0xEE, (byte) 0x80, 0, 0, 0, 0};
        submit(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, target, data));
    }

    public static void sendSceneZ(int target) {
        // Fills bytes 2 to 5. The last four bytes are zero.
        byte[] data = new byte[]{(byte) 0xFF, 0x43, 0x5E, (byte) 0x85, (byte) 0xEE, 0x5E, 0, 0, 0, 0};
        submit(() -> ConnectionManager.getInstance().sendCommand((byte) 0xCB, target, data));
    }
}
