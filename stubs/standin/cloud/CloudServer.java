// Stand-in for the product's cloud HTTP server, the party behind net/MeshWebService (and net/IconLoader).
// It listens on loopback only and keeps accounts, places, members, devices, groups, scenes, scene items,
// timers, shares and gateway registrations in memory while it runs; every reply is the app's envelope
// {"ok","err_code","err_msg","result"}. The login answers with this server's own address (serverApi) and
// the broker host (brokerApi, this machine unless given). The session token travels in "Authorization".
// Through that broker (plain port 1883) it pushes /UserPush/<uniId>/newSharePlace to an invited account and
// /UserPush/<uniId>/dataChanged to the other members of a place that changed; without a broker it only logs.
// It hands widget commands and firmware updates to a place's gateway on the gateway's control and request
// topics, and hears the states (subStatus) and Wi-Fi reports (wifiMsg, its version) the gateways publish.
// Start: java standin.cloud.CloudServer [port] [brokerHost] [iconFolder] [productJson]
// (iconFolder holds <theme>/<name>.<png|jpg> scene icons; productJson the product list of productGet, by default
// the app's bundled src/main/assets/product_id.json, read from the project folder).
package standin.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class CloudServer {
    private static final List<String> PUBLIC = Arrays.asList("LoginForUser", "PostRegisterUser", "PostResetPassword",
            "loadNationDataNew", "getHintMessage", "productGet", "checkAppVersion", "ErrorMessage", "downloadIcon",
            "downloadScenePic", "loadDevice");
    private static final List<String> CHANGES = Arrays.asList("SaveMeshPlace", "DeleteMeshPlace", "SaveMeshDevice",
            "DeleteMeshDevice", "SaveMeshGroupInfo", "DeleteMeshGroupInfo", "addScene", "deleteScene", "addSceneItem", "deleteSceneItem");
    private static final int ADMIN = 2;

    private final HttpServer server;
    private final String url;
    private final String broker;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, JsonObject> users = new HashMap<>();          // userID -> account
    private final Map<String, String> tokens = new HashMap<>();             // token -> userID
    private final Map<String, String> codes = new HashMap<>();              // userID -> verification code
    private final Map<String, JsonObject> places = new LinkedHashMap<>();   // placeUniID -> SOMeshPlace
    private final Map<String, JsonObject> members = new LinkedHashMap<>();  // uniID -> SOMeshAccountPlace
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();  // place|mac -> SOMeshDevice
    private final Map<String, JsonObject> groups = new LinkedHashMap<>();   // place|groupID -> SOGroupInfo
    private final Map<String, JsonObject> scenes = new LinkedHashMap<>();   // masterUniID -> SOSceneItem
    private final Map<String, JsonObject> sceneItems = new LinkedHashMap<>(); // sceneUniId (the step) -> SOSceneDetailItem
    private final Map<String, JsonArray> timers = new HashMap<>();          // mac -> [SOTimerDetailItem]
    private final Map<String, JsonObject> shares = new LinkedHashMap<>();   // uniID -> SOShareAccountPlace
    private final Map<String, JsonObject> gateways = new LinkedHashMap<>(); // place -> registration
    private final Map<String, byte[]> reported = new HashMap<>();           // gateway mac|mesh address -> state it reported
    private final Map<String, JsonObject> hints = new HashMap<>();          // nation -> hint of its region
    private final Map<String, byte[]> files = new HashMap<>();              // md5 -> image
    private final Map<String, String> fileTypes = new HashMap<>();          // md5 -> file extension
    private final JsonArray icons = new JsonArray();
    private final JsonArray errors = new JsonArray();
    private JsonArray products;
    private JsonObject release = obj("buildVersion", 0, "minBuild", 0, "content", ""); // the app build published last
    private MqttClient push;
    private String gatewayFirmware; // a newer Wi-Fi firmware offered to gateways

    /** port 0 takes a free one. */
    public static CloudServer start(int port, String brokerHost, File iconFolder, File productJson) throws IOException {
        return new CloudServer(port, brokerHost, iconFolder, productJson);
    }

    private CloudServer(int port, String brokerHost, File iconFolder, File productJson) throws IOException {
        broker = brokerHost != null ? brokerHost : InetAddress.getLoopbackAddress().getHostAddress();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        url = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
        File[] themes = iconFolder == null ? null : iconFolder.listFiles(File::isDirectory);
        for (File theme : themes == null ? new File[0] : themes) {
            JsonArray items = new JsonArray();
            for (File f : theme.listFiles(File::isFile)) {
                String name = f.getName(), type = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
                byte[] data = Files.readAllBytes(f.toPath());
                String md5 = md5(data);
                files.put(md5, data);
                fileTypes.put(md5, type);
                items.add(obj("iconName", name.substring(0, name.lastIndexOf('.')), "iconType", type, "iconMd5", md5));
            }
            icons.add(obj("themeName", theme.getName(), "items", items));
        }
        if (productJson == null) productJson = new File("src/main/assets/product_id.json");
        if (productJson.isFile()) {
            products = JsonParser.parseString(new String(Files.readAllBytes(productJson.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
        }
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return url;
    }

    public void stop() {
        server.stop(0);
    }

    /** Publishes an app build: older builds are told of it, forced below minBuild; with no notes ("") only flagged. */
    public synchronized void publishApp(int build, int minBuild, String notes) {
        release = obj("buildVersion", build, "minBuild", minBuild, "content", notes);
    }

    /** Publishes the hint answered to an app that picks this region (nationName). */
    public synchronized void publishHint(String nation, String telephoneNumber, String message) {
        hints.put(nation, obj("telephoneNumber", telephoneNumber, "message", message));
    }

    /** Offers gateways this Wi-Fi firmware version: details flag it, and an update request is accepted. */
    public synchronized void publishGatewayFirmware(String version) {
        gatewayFirmware = version;
    }

    public static void main(String[] args) throws IOException {
        CloudServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090, args.length > 1 ? args[1] : null,
                args.length > 2 ? new File(args[2]) : null, args.length > 3 ? new File(args[3]) : null);
        System.out.println("cloud stand-in at " + s.getUrl());
    }

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/(ZG)?$", "");
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        String user = tokens.get(ex.getRequestHeaders().getFirst("Authorization"));
        if (user == null && !PUBLIC.contains(name)) {
            send(ex, 401, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (name.equals("downloadIcon") || name.equals("downloadScenePic")) {
            String md5 = q.get(name.equals("downloadIcon") ? "iconMd5" : "fileMd5");
            byte[] data = md5 == null ? null : files.get(md5);
            if (data == null) send(ex, 404, "text/plain", new byte[0]);
            else send(ex, 200, "image/" + fileTypes.get(md5), data);
            return;
        }
        JsonObject reply;
        try {
            JsonObject body = null;
            if ("POST".equals(ex.getRequestMethod())) {
                JsonElement e = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8));
                body = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            }
            JsonObject item = name.equals("deleteScene") ? scenes.get(q.get("sceneUniId")) : sceneItems.get(q.get("uniId"));
            String place = q.getOrDefault("placeUniID", q.getOrDefault("placeUniId", str(body, "placeUniID")));
            place = place != null ? place : str(body, "placeUniId") != null ? str(body, "placeUniId") : str(item, "placeUniID");
            List<String> before = new ArrayList<>();
            for (JsonObject m : members.values()) if (str(m, "placeUniID").equals(place)) before.add(str(m, "userID"));
            Object result = call(name, q, body, user);
            for (String other : CHANGES.contains(name) ? before : new ArrayList<String>()) {
                if (!other.equals(user)) push(other, "dataChanged", gson.toJson(obj("placeUniID", place)));
            }
            reply = obj("ok", true, "err_code", 0, "err_msg", "", "result", result);
        } catch (Fail f) {
            reply = obj("ok", false, "err_code", f.code, "err_msg", f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, e instanceof UnsupportedOperationException ? 404 : 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private Object call(String name, Map<String, String> q, JsonObject b, String user) {
        switch (name) {
            case "LoginForUser": {
                JsonObject u = users.get(str(b, "userID"));
                if (u == null) throw new Fail(1, "The account does not exist");
                if (!str(u, "password").equals(str(b, "password"))) throw new Fail(2, "Wrong password");
                String token = UUID.randomUUID().toString();
                tokens.put(token, str(u, "userID"));
                return obj("userId", str(u, "userID"), "uniId", str(u, "uniId"), "auth_token", token,
                        "deviceSecret", str(u, "deviceSecret"), "nation", str(u, "nation"), "nationCode", str(u, "nationCode"),
                        "serverApi", url, "brokerApi", broker, "shareNewPlace", sharesFor(str(u, "userID")));
            }
            case "PostRegisterUser": {
                String id = str(b, "userID");
                if (id == null || id.isEmpty() || str(b, "password") == null) throw new Fail(4, "Account and password are needed");
                if (users.containsKey(id)) throw new Fail(3, "The account already exists");
                users.put(id, obj("userID", id, "password", str(b, "password"), "nation", str(b, "nation"),
                        "nationCode", str(b, "nationCode"), "uniId", UUID.randomUUID().toString(), "deviceSecret", secret()));
                return true;
            }
            case "PostResetPassword": {
                JsonObject u = users.get(str(b, "userID"));
                if (u == null) throw new Fail(1, "The account does not exist");
                String pwd = secret().substring(0, 8);
                u.addProperty("password", md5(pwd.getBytes(StandardCharsets.UTF_8)));
                System.out.println("mail to " + str(u, "userID") + ": your new password is " + pwd);
                return true;
            }
            case "modifiedPwd": {
                JsonObject u = users.get(user);
                if (!str(u, "password").equals(str(b, "oldpwd"))) throw new Fail(2, "Wrong password");
                u.addProperty("password", str(b, "newpwd"));
                return true;
            }
            case "sendVerificationCode":
                codes.put(user, String.format(Locale.ROOT, "%06d", random.nextInt(1000000)));
                System.out.println("mail to " + user + ": your verification code is " + codes.get(user));
                return true;
            case "deleteUser":
                if (!q.get("code").equals(codes.get(user))) throw new Fail(5, "Wrong verification code");
                users.remove(user);
                codes.remove(user);
                tokens.values().removeIf(user::equals);
                members.values().removeIf(m -> user.equals(str(m, "userID")));
                return true;
            case "getHintMessage":
                return hints.getOrDefault(q.get("userId"), obj("telephoneNumber", "", "message", ""));
            case "loadNationDataNew": {
                JsonArray list = new JsonArray();
                Locale language = Locale.forLanguageTag(q.getOrDefault("language", "en"));
                for (String code : Locale.getISOCountries()) {
                    list.add(obj("nationName", new Locale("", code).getDisplayCountry(language), "nationCode", code,
                            "serverApi", url, "brokerApi", broker));
                }
                return list;
            }
            case "productGet":
                if (products == null) throw new Fail(11, "No product list on this server");
                return products;
            case "checkAppVersion": {
                int build = Integer.parseInt(q.get("buildVersion")), latest = release.get("buildVersion").getAsInt();
                String notes = str(release, "content");
                int status = build >= latest ? 0 : build < release.get("minBuild").getAsInt() ? 9 : notes.isEmpty() ? 1 : 2;
                return obj("content", notes, "status", status,
                        "data", obj("systemType", q.get("osName"), "version", String.valueOf(latest), "buildVersion", latest, "fromApp", "ZG"));
            }
            case "ErrorMessage":
                errors.add(b);
                System.out.println("error report: " + b);
                return "ok";
            case "GetMyMeshPlaceItems": {
                JsonArray list = new JsonArray();
                for (JsonObject m : members.values()) {
                    JsonObject p = places.get(str(m, "placeUniID"));
                    if (p != null && str(m, "userID").equals(q.get("userId"))) {
                        p = p.deepCopy();
                        p.add("accessType", m.get("accessType"));
                        p.add("userID", m.get("userID"));
                        list.add(p);
                    }
                }
                return list;
            }
            case "SaveMeshPlace": {
                String place = str(b, "placeUniID");
                if (places.containsKey(place)) admin(user, place);
                else addMember(user, b, ADMIN);
                places.put(place, b);
                return true;
            }
            case "DeleteMeshPlace": {
                String place = q.get("placeUniID");
                admin(user, place);
                places.remove(place);
                members.values().removeIf(m -> place.equals(str(m, "placeUniID")));
                devices.values().removeIf(d -> place.equals(str(d, "placeUniID")));
                groups.values().removeIf(g -> place.equals(str(g, "placeUniID")));
                scenes.values().removeIf(s -> place.equals(str(s, "placeUniID")));
                sceneItems.values().removeIf(s -> place.equals(str(s, "placeUniId")));
                shares.values().removeIf(s -> place.equals(str(s, "placeUniID")));
                gateways.remove(place);
                return true;
            }
            case "GetMyMeshDeviceItems":
                member(user, q.get("placeUniID"));
                return asUser(select(devices, "placeUniID", q.get("placeUniID")), user);
            case "SaveMeshDevice":
                admin(user, str(b, "placeUniID"));
                devices.put(str(b, "placeUniID") + "|" + str(b, "macAddress"), b);
                return true;
            case "DeleteMeshDevice":
                admin(user, q.get("placeUniID"));
                devices.remove(q.get("placeUniID") + "|" + q.get("macAddress"));
                return true;
            case "GetMyMeshGroupInfoItems":
                member(user, q.get("placeUniID"));
                return asUser(select(groups, "placeUniID", q.get("placeUniID")), user);
            case "SaveMeshGroupInfo":
                admin(user, str(b, "placeUniID"));
                groups.put(str(b, "placeUniID") + "|" + str(b, "groupID"), b);
                return true;
            case "DeleteMeshGroupInfo":
                admin(user, q.get("placeUniID"));
                groups.remove(q.get("placeUniID") + "|" + q.get("groupID"));
                return true;
            case "loadScene":
                member(user, q.get("placeUniId"));
                return select(scenes, "placeUniID", q.get("placeUniId"));
            case "addScene":
                admin(user, str(b, "placeUniID"));
                scenes.put(str(b, "masterUniID"), b);
                return true;
            case "deleteScene": {
                JsonObject s = scenes.get(q.get("sceneUniId"));
                if (s != null) {
                    admin(user, str(s, "placeUniID"));
                    scenes.remove(q.get("sceneUniId"));
                    sceneItems.values().removeIf(i -> q.get("sceneUniId").equals(str(i, "masterUniID")));
                }
                return true;
            }
            case "loadSceneItem":
                member(user, q.get("placeUniId"));
                return select(sceneItems, "placeUniId", q.get("placeUniId"));
            case "addSceneItem":
                admin(user, str(b, "placeUniId"));
                sceneItems.put(str(b, "sceneUniId"), b);
                return true;
            case "deleteSceneItem": {
                JsonObject i = sceneItems.get(q.get("uniId"));
                if (i != null) {
                    admin(user, str(i, "placeUniId"));
                    sceneItems.remove(q.get("uniId"));
                }
                return true;
            }
            case "GetTimerDetailItemListByMacAddress":
                return timers.getOrDefault(q.get("macAddress"), new JsonArray());
            case "SaveMeshTimer":
                for (JsonElement mac : b.getAsJsonArray("macAddressList")) {
                    JsonArray list = new JsonArray();
                    for (JsonElement item : b.getAsJsonArray("detailItems")) {
                        String itemMac = str(item.getAsJsonObject(), "macAddress");
                        if (itemMac == null || itemMac.equals(mac.getAsString())) list.add(item);
                    }
                    timers.put(mac.getAsString(), list);
                }
                return true;
            case "loadSceneIcon":
                return icons;
            case "InviteShareControl": {
                String place = str(b, "placeUniID"), to = str(b, "emailInvite");
                admin(user, place);
                if (!users.containsKey(to) || to.equals(user)) throw new Fail(7, "No other account with this name");
                String uniID = UUID.randomUUID().toString();
                b.addProperty("uniID", uniID);
                b.addProperty("fromUserID", user);
                shares.put(uniID, b);
                push(to, "newSharePlace", gson.toJson(obj("payload", gson.toJson(b))));
                return true;
            }
            case "AcceptedShareControl": {
                JsonObject s = shares.get(q.get("shareUniID"));
                if (s == null || !user.equals(str(s, "emailInvite"))) throw new Fail(12, "The share no longer exists");
                shares.remove(q.get("shareUniID"));
                JsonObject p = places.get(str(s, "placeUniID"));
                if (Boolean.parseBoolean(q.get("accepted")) && p != null && link(user, str(s, "placeUniID")) == null) {
                    addMember(user, p, s.get("accessType").getAsInt());
                }
                return true;
            }
            case "CheckSharePlace":
                return sharesFor(user);
            case "GetAccountPlaceListByPlaceUniID":
                member(user, q.get("placeUniID"));
                return select(members, "placeUniID", q.get("placeUniID"));
            case "changeUserControlPlacePower": {
                admin(user, q.get("placeUniID"));
                JsonObject m = link(q.get("userID"), q.get("placeUniID"));
                if (m == null) throw new Fail(6, "The account has no access to this place");
                m.addProperty("accessType", Integer.parseInt(q.get("accessType")));
                return true;
            }
            case "DeleteAccountPlace": {
                if (!user.equals(q.get("fireUser"))) admin(user, q.get("placeUniID"));
                JsonObject m = link(q.get("fireUser"), q.get("placeUniID"));
                if (m == null) throw new Fail(6, "The account has no access to this place");
                members.values().remove(m);
                return true;
            }
            case "widgetController":
                return widget(b, user);
            case "registerDevice": {
                String mac = str(b, "macAddress"), key = secret();
                String load = "apixp/Mqtt/loadDevice/ZG?deviceName=" + mac + "&key=" + key;
                JsonArray info = new JsonArray();
                info.add(obj("deviceType", "HARDWARE", "deviceName", mac, "devicePwd", key, "productKey", "gateway", "macAddress", mac, "loadDeviceUrl", load));
                info.add(obj("deviceType", "APP", "deviceName", mac + "-app", "devicePwd", secret(), "productKey", "app", "macAddress", mac, "loadDeviceUrl", load));
                b.add("info", info);
                b.addProperty("owner", user);
                b.addProperty("status", "online");
                gateways.values().removeIf(g -> mac.equals(str(g, "macAddress")));
                gateways.put(str(b, "placeUniId"), b);
                return info;
            }
            case "getMasterControlData":
                if (!gateways.containsKey(q.get("placeUniID"))) throw new Fail(-99, "No gateway in this place");
                return gateway(q.get("placeUniID")).get("info");
            case "getMasterindetailData": {
                JsonObject g = gateway(q.get("placeUniID"));
                return obj("signal", g.get("signal"), "macAddress", str(g, "macAddress"), "deviceName", str(g, "macAddress"),
                        "status", str(g, "status"), "meshVer", g.get("meshVer"), "newMeshVer", g.get("meshVer"),
                        "hardwareVer", str(g, "ver"), "newhardwareVer", gatewayFirmware != null ? gatewayFirmware : str(g, "ver"),
                        "meshUpdate", false, "wifiUpdate", gatewayFirmware != null && !gatewayFirmware.equals(str(g, "ver")));
            }
            case "updateMasterVersion":
                if (gatewayFirmware != null) return toGateway(byMac(q.get("deviceName")), "request", obj("type", "wifiUpdate", "ver", gatewayFirmware));
            case "updateMeshVersion":
                byMac(q.get("deviceName"));
                throw new Fail(9, "No newer firmware on this server");
            case "unBoundBridge":
                gateways.values().remove(byMac(q.get("bridgeId")));
                return true;
            case "loadDevice": {
                JsonObject g = byMac(q.get("deviceName"));
                if (!q.get("key").equals(g.getAsJsonArray("info").get(0).getAsJsonObject().get("devicePwd").getAsString())) {
                    throw new Fail(6, "Wrong gateway key");
                }
                return select(devices, "placeUniID", str(g, "placeUniId"));
            }
            default:
                throw new UnsupportedOperationException("no such endpoint: " + name);
        }
    }

    /**
     * QUERY asks the place's gateway for its lights' states, EXECUTE (OnOff) switches the stored devices a widget
     * names through it; both answer from the states the gateway reports back.
     */
    private JsonObject widget(JsonObject b, String user) {
        String place = str(b, "placeUniId");
        member(user, place);
        JsonObject gateway = gateways.get(place);
        String mac = gateway == null ? null : str(gateway, "macAddress");
        JsonArray out = new JsonArray();
        String error = null;
        for (JsonElement input : b.getAsJsonArray("inputs")) {
            JsonObject payload = input.getAsJsonObject().getAsJsonObject("payload");
            Boolean on = null;
            for (JsonElement e : payload.has("executions") ? payload.getAsJsonArray("executions") : new JsonArray()) {
                JsonObject x = e.getAsJsonObject();
                if ("action.devices.commands.OnOff".equals(str(x, "command"))) on = x.getAsJsonObject("params").get("on").getAsBoolean();
            }
            for (JsonElement e : payload.getAsJsonArray("ids")) {
                String type = str(e.getAsJsonObject(), "type"), id = str(e.getAsJsonObject(), "id");
                List<JsonObject> targets = new ArrayList<>();
                for (JsonObject d : devices.values()) {
                    if (!place.equals(str(d, "placeUniID"))) continue;
                    boolean hit = "DEVICE".equals(type) && Objects.equals(str(d, "macAddress"), id);
                    for (int i = 1; i <= 8 && "GROUP".equals(type); i++) hit |= Objects.equals(str(d, "group" + i + "ID"), id);
                    for (JsonObject s : sceneItems.values()) {
                        hit |= "SCENE".equals(type) && Objects.equals(str(s, "masterUniID"), id) && Objects.equals(d.get("meshAddress"), s.get("meshAddress"));
                    }
                    if (hit) targets.add(d);
                }
                if (targets.isEmpty() && !("GROUP".equals(type) && groups.containsKey(place + "|" + id))) {
                    error = "deviceNotFound";
                    continue;
                }
                List<String> keys = new ArrayList<>();
                for (JsonObject d : targets) keys.add(mac + "|" + d.get("meshAddress").getAsInt());
                reported.keySet().removeAll(keys);
                boolean sent = on == null && toGateway(gateway, "request", obj("type", "getStatus"));
                for (JsonObject d : targets) {
                    sent |= on != null && toGateway(gateway, "control", obj("dstAdr", d.get("meshAddress"), "opCode", "D0",
                            "data", String.format("%02X01%02X", d.get("versionNum").getAsInt() & 0xFF, on ? 0xFF : 0)));
                }
                for (long end = System.currentTimeMillis() + 3000; sent && !reported.keySet().containsAll(keys) && System.currentTimeMillis() < end; ) {
                    try {
                        wait(end - System.currentTimeMillis() + 1);
                    } catch (InterruptedException stop) {
                        break;
                    }
                }
                boolean online = false, anyOn = false;
                int brightness = 0;
                for (String key : keys) {
                    byte[] state = reported.getOrDefault(key, new byte[2]);
                    online |= state[0] != 0;
                    anyOn |= state[1] != 0;
                    brightness = Math.max(brightness, state[1]);
                }
                if (!"SCENE".equals(type)) {
                    out.add(obj("type", type, "id", id, "status", obj("online", online, "on", anyOn, "brightness", brightness)));
                }
            }
        }
        return obj("requestId", str(b, "requestId"), "placeUniId", place, "payload", obj("errorCode", error, "devices", out));
    }

    private void addMember(String user, JsonObject place, int accessType) {
        String uniID = UUID.randomUUID().toString();
        members.put(uniID, obj("uniID", uniID, "userID", user, "placeUniID", str(place, "placeUniID"),
                "displayName", str(place, "displayName"), "accessType", accessType, "lastUpdateDate", now()));
    }

    /** The cloud's own client of the broker, connected on first use; it hears what the gateways report. */
    private MqttClient broker() throws MqttException {
        if (push == null || !push.isConnected()) {
            MqttConnectOptions options = new MqttConnectOptions();
            options.setConnectionTimeout(2);
            push = new MqttClient("tcp://" + broker + ":1883", "cloud-" + UUID.randomUUID(), new MemoryPersistence());
            push.connect(options);
            push.subscribe(new String[]{"/gateway/+/subStatus", "/gateway/+/wifiMsg"}, new int[]{0, 0},
                    new IMqttMessageListener[]{this::heard, this::heard});
        }
        return push;
    }

    /** A gateway's report: its lights' states ({deviceAddress, deviceValue: online, brightness, ...}) or its Wi-Fi info and version. */
    private synchronized void heard(String topic, MqttMessage message) {
        String mac = topic.split("/")[2];
        JsonElement m = JsonParser.parseString(message.toString());
        if (topic.endsWith("/subStatus")) {
            for (JsonElement e : m.getAsJsonArray()) {
                String value = str(e.getAsJsonObject(), "deviceValue");
                reported.put(mac + "|" + e.getAsJsonObject().get("deviceAddress").getAsInt(),
                        new byte[]{(byte) Integer.parseInt(value.substring(0, 2), 16), (byte) Integer.parseInt(value.substring(2, 4), 16)});
            }
            notifyAll();
        } else if ("wifiInfo".equals(str(m.getAsJsonObject(), "type"))) {
            String version = str(JsonParser.parseString(str(m.getAsJsonObject(), "payload")).getAsJsonObject(), "ver");
            for (JsonObject g : gateways.values()) if (mac.equals(str(g, "macAddress"))) g.addProperty("ver", version);
        }
    }

    /** Publishes to a gateway on the topics of its app login (control, request); false when it cannot be reached. */
    private boolean toGateway(JsonObject gateway, String topic, JsonObject message) {
        try {
            if (gateway == null) return false;
            JsonObject app = gateway.getAsJsonArray("info").get(1).getAsJsonObject();
            broker().publish("/" + str(app, "productKey") + "/" + str(app, "deviceName") + "/" + topic, gson.toJson(message).getBytes(StandardCharsets.UTF_8), 0, false);
            return true;
        } catch (MqttException e) {
            System.out.println(topic + " to gateway " + str(gateway, "macAddress") + " dropped: " + e.getMessage());
            return false;
        }
    }

    /** Publishes to the account's push topic (the uniId of its login); without a broker the message is dropped. */
    private void push(String user, String topic, String payload) {
        JsonObject u = users.get(user);
        try {
            broker().publish("/UserPush/" + str(u, "uniId") + "/" + topic, payload.getBytes(StandardCharsets.UTF_8), 1, false);
        } catch (MqttException e) {
            System.out.println("push " + topic + " to " + user + " dropped: " + e.getMessage());
        }
    }

    private JsonObject link(String user, String place) {
        for (JsonObject m : members.values()) {
            if (user != null && user.equals(str(m, "userID")) && str(m, "placeUniID").equals(place)) return m;
        }
        return null;
    }

    private void member(String user, String place) {
        if (link(user, place) == null) throw new Fail(6, "No access to this place");
    }

    private void admin(String user, String place) {
        JsonObject m = link(user, place);
        if (m == null || m.get("accessType").getAsInt() != ADMIN) throw new Fail(6, "Only administrators of the place may change it");
    }

    private JsonObject gateway(String place) {
        JsonObject g = gateways.get(place);
        if (g == null) throw new Fail(8, "No gateway in this place");
        return g;
    }

    private JsonObject byMac(String mac) {
        for (JsonObject g : gateways.values()) if (str(g, "macAddress").equals(mac)) return g;
        throw new Fail(8, "No such gateway");
    }

    private JsonArray sharesFor(String user) {
        JsonArray list = new JsonArray();
        for (JsonObject s : shares.values()) if (user.equals(str(s, "emailInvite"))) list.add(s);
        return list;
    }

    /** The rows as the asking account pulls them: under its own id, as its sync keeps them. */
    private static JsonArray asUser(JsonArray rows, String user) {
        JsonArray list = new JsonArray();
        for (JsonElement row : rows) {
            JsonObject copy = row.getAsJsonObject().deepCopy();
            copy.addProperty("userID", user);
            list.add(copy);
        }
        return list;
    }

    private static JsonArray select(Map<String, JsonObject> map, String key, String value) {
        JsonArray list = new JsonArray();
        for (JsonObject o : map.values()) if (value != null && value.equals(str(o, key))) list.add(o);
        return list;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] == null ? null : gson.toJsonTree(kv[i + 1]));
        return o;
    }

    private static String secret() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).format(new Date());
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02X", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
