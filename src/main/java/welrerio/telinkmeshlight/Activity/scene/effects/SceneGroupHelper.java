/*
 * Maps a built-in scene, identified by its file MD5, to a lighting effect and sends it. Each
 * applyGroup method searches its own MD5 list case-insensitively, and the 1-based index of the
 * first match picks the effect in the matching dispatch method. That dispatch is wrapped by the
 * group's before and after calls on the main activity. Positions 1 to 4 send one command with no
 * device loop. Higher positions send one command per active device using its number, except
 * position 13 in group one and position 17 in group two, which hand over the whole list in one
 * call. An MD5 found in none of the lists does nothing.
 */
package welrerio.telinkmeshlight.Activity.scene.effects;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import welrerio.telinkmeshlight.ActivityMain;
import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.data.model.SceneItem;

public class SceneGroupHelper {
    // File MD5s of the built-in scenes; the 1-based position selects the effect
    private static List<String> groupOneMd5s() {
        // Order matters because dispatchGroupOne switches on the position. The 19 entries map to
        // positions 1 to 19, so moving an entry changes which effect its scene plays.
        List<String> list = new ArrayList<>();
        list.add("9354ea682a030e621668739b83339c67");
        list.add("d8c34df985630d3cfa419f4386f2f81b");
        list.add("4d10b8cc110dea3d5b415ea0ab8d6ee3");
        list.add("2888e4570fc14c0f6f6f2df0993531a2");
        list.add("82458d64009b91ed777ce419c48f792e");
        list.add("4ed97cdb901f277d73b527252901c14e");
        list.add("d15496651d74df6923a51961d70a259a");
        list.add("3bce5ffbb78353a8f4e70da8eaeb5ac9");
        list.add("d0ae0e00f450178dad0714255569a56e");
        list.add("c334ef4887aa53deb9590de4f9c1357e");
        list.add("c2ef55cb4792fed20c71adeeebae86cd");
        list.add("e03e790c6f0ca42dd4c5d06ef6cd76da");
        list.add("d04c2eebdabf0f272dd366a606c8777f");
        list.add("563ae8af6fb073759e5c2f766d3e8e77");
        list.add("c8fac8bbb52f183db6dc1a986d1280e4");
        list.add("f4eac1a1b02624ba99d68bc8363d3418");
        list.add("5116096789656834ae40e4ce1c20ee77");
        list.add("5c3b2f1f624de34a66945c4b7dfe5596");
        list.add("b206a3abc8b213f6b68ebc9c78332088");
        return list;
    }

    private static List<String> groupTwoMd5s() {
        // The 22 entries map to positions 1 to 22 in dispatchGroupTwo, and a new list is built on
        // every call.
        List<String> list = new ArrayList<>();
        list.add("efbbea8677e88abc0620ff4649099aaa");
        list.add("fb97f7e2fec7bd0f8aa8c6801ac6474c");
        list.add("dfd07ac5444ca4919c2cdcf8266bff43");
        list.add("2b266d01efe3321a3ee46355bae65d99");
        list.add("f3c3be6a447fef919dfe933047531b4b");
        list.add("80fe99e60a53df87ec6f4e0b4b70af8d");
        list.add("6af2c92f4cc0c1e0d3ee2464169f4a23");
        list.add("99e0acc1fb856331501824b98fe2de70");
        list.add("7a691224d1d55e99dc16bd99203b6153");
        list.add("cf3545045fd3b5f33703fa73a2d05e35");
        list.add("93030ec11f2c80eabb99372d3c78ab8e");
        list.add("ec2332278be39eea9c8d4a876c6b65e8");
        list.add("b6a7dce18f7c3b677db2278edbeb7cba");
        list.add("8966cede637de4e29a195aa9e8710d85");
        list.add("1299b241143e19d0496787cd594f4b79");
        list.add("52107fa524d93330f051dfe56a0e8740");
        list.add("c044b9c631b3222fd548ee3a827736c6");
        list.add("0cd960dda33333876ffffcd1223f83d1");
        list.add("afccfb31e499376c6bac7d7e4640b907");
        list.add("dd35dce0a4aea5d0dced15f5605064f2");
        list.add("f6ae5fb55e5e1bede507c4aebecd6ba2");
        list.add("9aee23ab49314c5492cb293e98240505");
        return list;
    }

    private static List<String> groupThreeMd5s() {
        // These entries are upper case, unlike the other two lists, but matching uses
        // equalsIgnoreCase so case has no effect. Some values also appear in the group-two list at
        // other positions. The sixth entry here equals the eighth there, so the same scene plays
        // position 6 in group three and position 8 in group two, depending on which applyGroup
        // method the caller invokes.
        List<String> list = new ArrayList<>();
        list.add("12443F3BC50613231879B32D584C4F29");
        list.add("FB97F7E2FEC7BD0F8AA8C6801AC6474C");
        list.add("7AA1C4485EF45489D79AF5C39C603BF0");
        list.add("3702ADAE3DDE944A8CD67B9FB1C2B470");
        list.add("1F608A8952F1EED4C65F24E1CC380BCA");
        list.add("99E0ACC1FB856331501824B98FE2DE70");
        list.add("6D54AB5C27D51EB1D69048C600EE19F5");
        list.add("C5670139B7A7336D51381C5296AD1EEF");
        list.add("CCC5B511A6327ADABEFBB9856C525A50");
        list.add("6FCA1ED6B0D11CC761108EE5A81AD9F9");
        list.add("4C5428BAE92F5B19B5906E13E06D9AD0");
        list.add("0C17B77ABECA86D79CB33F85B558DD86");
        list.add("CF3545045FD3B5F33703FA73A2D05E35");
        list.add("B6A7DCE18F7C3B677DB2278EDBEB7CBA");
        list.add("C96002243982423FA1361CBD56D08765");
        list.add("52107FA524D93330F051DFE56A0E8740");
        list.add("8D7CF4EF9B4E69C5EE13464AD0EEEF29");
        list.add("0CF88B8FB36761B904291561999716A0");
        list.add("1F247EF65995C1B20F76407102A5ACD7");
        return list;
    }

    /**
     * Returns an Observable that emits one empty list and then completes.
     */
    public static Observable<ArrayList<SceneItem>> loadSceneItems() {
        return Observable.just(new ArrayList<>());
    }

    public static void applyGroupOne(SceneItem item, ActivityMain mActivity) {
        ConnectionManager.getInstance().getSortedDevices();
        List<String> list = groupOneMd5s();
        // Linear search with a 1-based i that reads index i - 1. An MD5 equal to the third entry
        // gives i = 3, which dispatchGroupOne turns into sendColorRed. The return means only the
        // first match counts.
        for (int i = 1; i <= list.size(); i++) {
            if (list.get(i - 1).equalsIgnoreCase(item.fileMd5)) {
                // clearMainStatus runs before any command and refreshMain runs after, and both run
                // only when a match was found, so an unknown MD5 leaves the activity untouched.
                EffectSender.clearMainStatus(mActivity);

                dispatchGroupOne(i);
                EffectSender.refreshMain(mActivity);
                return;
            }
        }
    }

    public static void applyGroupTwo(SceneItem item, ActivityMain mActivity) {
        ConnectionManager.getInstance().getSortedDevices();
        List<String> list = groupTwoMd5s();
        for (int i = 1; i <= list.size(); i++) {
            if (list.get(i - 1).equalsIgnoreCase(item.fileMd5)) {
                // Same search and wrapping as group one, with SceneEffectSender's loading and
                // refresh calls around the dispatch.
                SceneEffectSender.showMainLoading(mActivity);

                dispatchGroupTwo(i);
                SceneEffectSender.refreshMainUi(mActivity);
                return;
            }
        }
    }

    public static void applyGroupThree(SceneItem item, ActivityMain mActivity) {
        ConnectionManager.getInstance().getSortedDevices();
        List<String> list = groupThreeMd5s();
        for (int i = 1; i <= list.size(); i++) {
            if (list.get(i - 1).equalsIgnoreCase(item.fileMd5)) {
                // Same search and wrapping again, with SceneCommands' calls around the dispatch.
                SceneCommands.showEmptyToast(mActivity);

                dispatchGroupThree(i);
                SceneCommands.refreshActivity(mActivity);
                return;
            }
        }
    }

    /**
     * Positions 1 to 4 send a single command with no device argument. Position 13 passes the whole
     * active device list to sendToDevices at once. Positions 5 to 12 and 14 to 19 send one command
     * per active device, addressed by getNumber(). A position outside 1 to 19 fetches the devices
     * and loops without sending anything.
     */
    private static void dispatchGroupOne(int position) {
        switch (position) {
            case 1:
                EffectSender.sendColorOff();
                break;
            case 2:
                EffectSender.sendFullWhite();
                break;
            case 3:
                EffectSender.sendColorRed();
                break;
            case 4:
                EffectSender.sendDimWarm();
                break;
        }
        // Returning here keeps the low positions from also fetching devices and entering the
        // per-device loop.
        if (position >= 1 && position <= 4) {
            return;
        }
        List<BaseDevice> devices = ConnectionManager.getInstance().getActiveDevices();
        // Handled before the loop so the list goes out in one call rather than once per device.
        if (position == 13) {
            EffectSender.sendToDevices(devices);
            return;
        }
        // Commands go out in the order getActiveDevices returns the devices, and with no active
        // devices nothing is sent.
        for (BaseDevice baseDevice : devices) {
            switch (position) {
                case 5:
                    EffectSender.sendRandomToneK(baseDevice.getNumber());
                    break;
                case 6:
                    EffectSender.sendRandomToneL(baseDevice.getNumber());
                    break;
                case 7:
                    EffectSender.sendRandomToneM(baseDevice.getNumber());
                    break;
                case 8:
                    EffectSender.sendRandomToneN(baseDevice.getNumber());
                    break;
                case 9:
                    EffectSender.sendRandomToneO(baseDevice.getNumber());
                    break;
                case 10:
                    EffectSender.sendRandomToneA(baseDevice.getNumber());
                    break;
                case 11:
                    EffectSender.sendRandomToneB(baseDevice.getNumber());
                    break;
                case 12:
                    EffectSender.sendRandomPreset(baseDevice.getNumber());
                    break;
                case 14:
                    EffectSender.sendRandomSceneA(baseDevice.getNumber());
                    break;
                case 15:
                    EffectSender.sendRandomSceneB(baseDevice.getNumber());
                    break;
                case 16:
                    EffectSender.sendRandomSceneC(baseDevice.getNumber());
                    break;
                case 17:
                    EffectSender.sendRandomSceneD(baseDevice.getNumber());
                    break;
                case 18:
                    EffectSender.sendRandomSceneE(baseDevice.getNumber());
                    break;
                case 19:
                    EffectSender.sendRandomSceneF(baseDevice.getNumber());
                    break;
            }
        }
    }

    /**
     * Same layout as dispatchGroupOne over 22 positions. Positions 1 to 4 need no devices, 17
     * sends to the whole list at once, and every other position from 5 to 22 sends per device; for
     * example, position 21 calls sendPresetWithReset once for each active device.
     */
    private static void dispatchGroupTwo(int position) {
        switch (position) {
            case 1:
                SceneEffectSender.sendLightPresetA();
                break;
            case 2:
                SceneEffectSender.sendLightPresetB();
                break;
            case 3:
                SceneEffectSender.sendLightPresetC();
                break;
            case 4:
                SceneEffectSender.sendLightPresetD();
                break;
        }
        if (position >= 1 && position <= 4) {
            return;
        }
        List<BaseDevice> devices = ConnectionManager.getInstance().getActiveDevices();
        // Position 17 is checked before the loop so sendEffectToAll gets the full list once.
        if (position == 17) {
            SceneEffectSender.sendEffectToAll(devices);
            return;
        }
        for (BaseDevice baseDevice : devices) {
            switch (position) {
                case 5:
                    SceneEffectSender.sendRandomBrightnessE(baseDevice.getNumber());
                    break;
                case 6:
                    SceneEffectSender.sendRandomBrightnessF(baseDevice.getNumber());
                    break;
                case 7:
                    SceneEffectSender.sendRandomBrightnessG(baseDevice.getNumber());
                    break;
                case 8:
                    SceneEffectSender.sendRandomBrightnessH(baseDevice.getNumber());
                    break;
                case 9:
                    SceneEffectSender.sendRandomBrightnessI(baseDevice.getNumber());
                    break;
                case 10:
                    SceneEffectSender.sendRandomBrightnessA(baseDevice.getNumber());
                    break;
                case 11:
                    SceneEffectSender.sendRandomBrightnessB(baseDevice.getNumber());
                    break;
                case 12:
                    SceneEffectSender.sendRandomBrightnessC(baseDevice.getNumber());
                    break;
                case 13:
                    SceneEffectSender.sendRandomBrightnessD(baseDevice.getNumber());
                    break;
                case 14:
                    SceneEffectSender.sendFixedBrightness(baseDevice.getNumber());
                    break;
                case 15:
                    SceneEffectSender.playRandomEffectOne(baseDevice.getNumber());
                    break;
                case 16:
                    SceneEffectSender.playRandomEffectTwo(baseDevice.getNumber());
                    break;
                case 18:
                    SceneEffectSender.playRandomEffectThree(baseDevice.getNumber());
                    break;
                case 19:
                    SceneEffectSender.playRandomEffectFour(baseDevice.getNumber());
                    break;
                case 20:
                    SceneEffectSender.playRandomEffectFive(baseDevice.getNumber());
                    break;
                case 21:
                    SceneEffectSender.sendPresetWithReset(baseDevice.getNumber());
                    break;
                case 22:
                    SceneEffectSender.playRandomEffectSix(baseDevice.getNumber());
                    break;
            }
        }
    }

    /**
     * Unlike the other two groups, no position here takes the whole list. Positions 5 to 19 all
     * send per device, so with three active devices position 10 calls playPulse three times, once
     * per device number.
     */
    private static void dispatchGroupThree(int position) {
        switch (position) {
            case 1:
                SceneCommands.setWhiteMax();
                break;
            case 2:
                SceneCommands.setColorFull();
                break;
            case 3:
                SceneCommands.setWhiteDim();
                break;
            case 4:
                SceneCommands.setColorDim();
                break;
        }
        // The low positions return before any device lookup, as in the other dispatch methods.
        if (position >= 1 && position <= 4) {
            return;
        }
        // The active devices are fetched once, and the switch inside runs for each of them in
        // turn.
        for (BaseDevice baseDevice : ConnectionManager.getInstance().getActiveDevices()) {
            switch (position) {
                case 5:
                    SceneCommands.playBreatheMid(baseDevice.getNumber());
                    break;
                case 6:
                    SceneCommands.playBreatheSlow(baseDevice.getNumber());
                    break;
                case 7:
                    SceneCommands.playSparkle(baseDevice.getNumber());
                    break;
                case 8:
                    SceneCommands.playBreatheFast(baseDevice.getNumber());
                    break;
                case 9:
                    SceneCommands.playGlow(baseDevice.getNumber());
                    break;
                case 10:
                    SceneCommands.playPulse(baseDevice.getNumber());
                    break;
                case 11:
                    SceneCommands.playBlink(baseDevice.getNumber());
                    break;
                case 12:
                    SceneCommands.playFade(baseDevice.getNumber());
                    break;
                case 13:
                    SceneCommands.playWave(baseDevice.getNumber());
                    break;
                case 14:
                    SceneCommands.playStrobe(baseDevice.getNumber());
                    break;
                case 15:
                    SceneCommands.playSoftFade(baseDevice.getNumber());
                    break;
                case 16:
                    SceneCommands.playCandle(baseDevice.getNumber());
                    break;
                case 17:
                    SceneCommands.playFadeLow(baseDevice.getNumber());
                    break;
                case 18:
                    SceneCommands.playChase(baseDevice.getNumber());
                    break;
                case 19:
                    SceneCommands.playTwinkle(baseDevice.getNumber());
                    break;
            }
        }
    }
}
