/*
 * Stands in for the servers the app talks to that cannot be had here, all on 127.0.0.1: the camera
 * maker's cloud (/api/..., files under /files/), the SIM providers "lingke" (/lingke/...) and
 * "liuxin" (/liuxin/...), a wake-up URL (/wakeup), the camera's own page on its Wi-Fi
 * (/nvt/devinfo), and the cloud's MQTT broker (an in-process Moquette broker; the cloud follows
 * which cameras are connected and logs the commands published to lx/IMEI/cmd). State is kept in
 * memory and set up through the static methods below. start() returns the cloud's base URL (the
 * server address to give devices) and points the app's address settings (lx.*.url system
 * properties) here.
 */
package com.standin;

import com.lgUtil.MD5Util;
import com.lgUtil.lgUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * HTTP requests reach handle, which merges query and form-body parameters, runs route under the
 * shared lock that the set-up methods also take, and sends byte arrays as octet-stream, null as
 * 404, other results as JSON and exceptions as 500. route answers the file-download, SIM-provider,
 * LAN-page, wake-up and setSMSUserdata paths first. Every other path needs a known imei, and all
 * but five of those endpoints also need pwd to equal the stored hash, so a device with no password
 * accepts a missing pwd. File URLs embed base, so start must run before files are listed or
 * attached to messages.
 */
public class CloudStandIn {
    public static class CFile { public int fid; public String name; public byte[] data; public long time; }
    public static class Msg { public long msgId; public String time, lat, lon, name; public JSONArray flist = new JSONArray(); }
    public static class Device {
        public String imei, did, pwdHash, devtype, pendingCmd;
        public final Map<String, String> config = new LinkedHashMap<>();
        public final List<CFile> files = new ArrayList<>();
        public final List<Msg> msgs = new ArrayList<>();
        public final List<String> smsLog = new ArrayList<>(), mqttLog = new ArrayList<>(), wakeLog = new ArrayList<>();
        public final Map<String, String> pushTokens = new LinkedHashMap<>();
    }
    public static class Card { public int flowMB, usedKB; public final List<String> smsLog = new ArrayList<>(); }
    /** Keys the camera reports; a settings save from the app does not overwrite them. */
    static final String[] STATUS = {"signal", "battery", "sdcard", "model", "version", "lastcommunication", "temperature", "iccid", "iccidproductor", "apnhost", "apnuser", "apnpassword"};

    public static final Map<String, Device> devices = new LinkedHashMap<>();
    public static final Map<String, Card> lingke = new HashMap<>(), liuxin = new HashMap<>();
    static String lanImei;
    static int nextFid = 1;
    static long nextMsgId = 1;
    static HttpServer http;
    static io.moquette.broker.Server broker;
    static MqttClient bridge;
    static String base, mqttUrl;
    static final Object lock = new Object();

    // ---- life cycle ----
    public static synchronized String start() throws Exception {
        if (http != null) return base;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("standin.port", 0)), 50);
        http.createContext("/", CloudStandIn::handle);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        int mq;
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) { mq = s.getLocalPort(); }
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(mq));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("allow_anonymous", "true");
        p.setProperty("telemetry_enabled", "false");     // on by default: it would report to an outside host
        p.setProperty("use_metrics", "false");
        p.setProperty("use_bugsnag", "false");
        broker = new io.moquette.broker.Server();
        broker.startServer(new io.moquette.broker.config.MemoryConfig(p));
        mqttUrl = "tcp://127.0.0.1:" + mq;
        bridge = new MqttClient(mqttUrl, "cloud-bridge", new MemoryPersistence());
        for (int i = 0; ; i++) {   // the broker may drop a session opened while it is still starting
            try {
                if (!bridge.isConnected()) bridge.connect(options());
                bridge.subscribe("lx/+/cmd", 1, (topic, m) -> {
                    synchronized (lock) {
                        Device d = devices.get(topic.split("/")[1]);
                        if (d != null) d.mqttLog.add(new String(m.getPayload(), "UTF-8"));
                    }
                });
                break;
            } catch (Exception e) {
                if (i >= 4) throw e;
                Thread.sleep(200);
            }
        }
        System.setProperty("lx.cloud.url", base);
        System.setProperty("lx.lingke.url", base);
        System.setProperty("lx.liuxin.url", base);
        System.setProperty("lx.nvt.url", base + "/nvt/devinfo");
        System.setProperty("lx.mqtt.url", mqttUrl);
        return base;
    }

    public static synchronized void stop() {
        try { if (bridge != null) { bridge.disconnect(); bridge.close(); } } catch (Exception ignored) { }
        if (broker != null) broker.stopServer();
        if (http != null) http.stop(0);
        http = null; broker = null; bridge = null;
    }

    static MqttConnectOptions options() {
        MqttConnectOptions o = new MqttConnectOptions();
        o.setCleanSession(true);
        o.setConnectionTimeout(5);
        return o;
    }

    // ---- state set-up ----
    /** A camera known to the cloud; an empty password is stored as "" (no password). */
    public static Device addDevice(String imei, String did, String password, String devtype) {
        synchronized (lock) {
            Device d = new Device();
            d.imei = imei; d.did = did; d.devtype = devtype;
            d.pwdHash = password == null || password.isEmpty() ? "" : MD5Util.MD5D(password);
            devices.put(imei, d);
            return d;
        }
    }

    public static Device device(String imei) { synchronized (lock) { return devices.get(imei); } }

    public static void setConfig(String imei, String dp, String value) { synchronized (lock) { devices.get(imei).config.put(dp, value); } }

    public static String config(String imei, String dp) { synchronized (lock) { return devices.get(imei).config.get(dp); } }

    /** A file the camera uploaded; returns its id. */
    public static int addFile(String imei, String name, byte[] data) {
        synchronized (lock) {
            CFile f = new CFile();
            f.fid = nextFid++; f.name = name; f.data = data; f.time = System.currentTimeMillis() / 1000;
            devices.get(imei).files.add(f);
            return f.fid;
        }
    }

    /** A pushed message with the named files of the device as attachments; returns its id. */
    public static long addMessage(String imei, String name, String lat, String lon, String... fileNames) {
        synchronized (lock) {
            Device d = devices.get(imei);
            Msg m = new Msg();
            m.msgId = nextMsgId++; m.name = name; m.lat = lat; m.lon = lon; m.time = now();
            for (String fn : fileNames) {
                for (CFile f : d.files) if (f.name.equals(fn)) m.flist.put(fileJson(d, f));
            }
            d.msgs.add(m);
            return m.msgId;
        }
    }

    public static void addLingkeCard(String iccid, int flowMB, int usedKB) {
        synchronized (lock) { Card c = new Card(); c.flowMB = flowMB; c.usedKB = usedKB; lingke.put(iccid, c); }
    }

    public static void addLiuxinCard(String iccid) { synchronized (lock) { liuxin.put(iccid, new Card()); } }

    /** Makes the device answer on the LAN page (as if the phone were on its Wi-Fi); null = none. */
    public static void setLanCamera(String imei) { synchronized (lock) { lanImei = imei; } }

    static boolean isOnline(String imei) {
        if (broker == null) return false;
        for (io.moquette.broker.ClientDescriptor c : broker.listConnectedClients()) if (imei.equals(c.getClientID())) return true;
        return false;
    }

    // ---- HTTP ----
    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()); }

    static JSONObject fileJson(Device d, CFile f) throws RuntimeException {
        try {
            boolean video = lgUtil.checkFType(f.name, "mov", "mp4", "avi", "ts");
            return new JSONObject().put("fid", f.fid).put("name", f.name).put("url", base + "/files/" + d.imei + "/" + f.name)
                    .put("size", f.data.length).put("time", f.time).put("type", video ? 1 : 0);
        } catch (Exception e) { throw new RuntimeException(e); }
    }

    static JSONObject ret(int code, String message) throws Exception { return new JSONObject().put("retCode", code).put("message", message); }

    static Map<String, String> params(HttpExchange ex) throws Exception {
        Map<String, String> m = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        parse(q, m);
        if ("POST".equals(ex.getRequestMethod())) parse(new String(readAll(ex.getRequestBody()), "UTF-8"), m);
        return m;
    }

    static void parse(String q, Map<String, String> m) throws Exception {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) bo.write(b, 0, n);
        return bo.toByteArray();
    }

    static void send(HttpExchange ex, int status, byte[] body, String type) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    static void handle(HttpExchange ex) {
        try {
            Object r;
            synchronized (lock) { r = route(ex.getRequestURI().getPath(), params(ex)); }
            if (r instanceof byte[]) send(ex, HttpURLConnection.HTTP_OK, (byte[]) r, "application/octet-stream");
            else if (r == null) send(ex, HttpURLConnection.HTTP_NOT_FOUND, "not found".getBytes("UTF-8"), "text/plain");
            else send(ex, HttpURLConnection.HTTP_OK, r.toString().getBytes("UTF-8"), "application/json; charset=utf-8");
        } catch (Exception e) {
            try { send(ex, HttpURLConnection.HTTP_INTERNAL_ERROR, String.valueOf(e).getBytes("UTF-8"), "text/plain"); } catch (Exception ignored) { }
        } finally {
            ex.close();
        }
    }

    static Object route(String path, Map<String, String> p) throws Exception {
        String[] seg = path.split("/");
        if (path.startsWith("/files/") && seg.length == 4) {
            Device d = devices.get(seg[2]);
            if (d != null) for (CFile f : d.files) if (f.name.equals(seg[3])) return f.data;
            return null;
        }
        if (path.startsWith("/lingke/")) return lingke(path, p);
        if (path.startsWith("/liuxin/")) return liuxin(path, p);
        if (path.equals("/nvt/devinfo")) {
            Device d = lanImei == null ? null : devices.get(lanImei);
            if (d == null) return null;
            return new JSONObject().put("imei", d.imei).put("did", d.did).put("pwd", d.pwdHash);
        }
        if (path.equals("/wakeup")) {
            Device d = devices.get(p.get("imei"));
            if (d == null) return ret(1, "device not found");
            d.wakeLog.add(now());
            return ret(0, "ok");
        }
        if (path.equals("/api/setSMSUserdata")) {
            for (Device d : devices.values()) if (d.did != null && d.did.equals(p.get("did"))) { d.pendingCmd = p.get("cmd"); return ret(0, "ok"); }
            return ret(1, "device not found");
        }
        Device d = devices.get(p.get("imei"));
        if (d == null) return ret(1, "device not found").put("data", path.equals("/api/mqttOnline") ? (Object) false : "");
        switch (path) {
            case "/api/getCloudPasswordByIMEI": return ret(0, "ok").put("data", d.pwdHash).put("devtype", d.devtype).put("did", d.did);
            case "/api/mqttOnline": return ret(0, "ok").put("data", isOnline(d.imei));
            case "/api/modifyPassword":
                if (!d.pwdHash.equals(p.get("oldPwd"))) return ret(3, "old password error");
                d.pwdHash = p.get("newPwd") == null ? "" : p.get("newPwd");
                return ret(0, "ok");
            case "/api/sendSMS": {
                String mobile = p.getOrDefault("mobile", ""), code = p.getOrDefault("code", "");
                if (mobile.isEmpty() && code.isEmpty()) return ret(5, "no mobile");
                d.smsLog.add("+" + code + " " + mobile + " cmd=" + p.get("cmd") + " apn=" + p.getOrDefault("apn", ""));
                return ret(0, "ok");
            }
            case "/api/pushToken":
                if ("1".equals(p.get("remove"))) d.pushTokens.remove(p.get("token"));
                else d.pushTokens.put(p.get("token"), p.getOrDefault("lang", ""));
                return ret(0, "ok");
        }
        if (!d.pwdHash.equals(p.getOrDefault("pwd", ""))) return ret(2, "password error").put("data", "");
        switch (path) {
            case "/api/getConfigByIMEI": {
                JSONObject c = new JSONObject(d.config);
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                try (GZIPOutputStream gz = new GZIPOutputStream(bo)) { gz.write(c.toString().getBytes("UTF-8")); }
                return ret(0, "ok").put("data", new JSONObject().put("config", Base64.getEncoder().encodeToString(bo.toByteArray())));
            }
            case "/api/updateConfig": {
                JSONObject c;
                try (GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(p.getOrDefault("config", ""))))) {
                    c = new JSONObject(new String(readAll(gz), "UTF-8"));
                } catch (Exception e) { return ret(6, "bad config"); }
                List<String> status = java.util.Arrays.asList(STATUS);
                for (Iterator<String> it = c.keys(); it.hasNext(); ) {
                    String k = it.next();
                    if (!k.equals("pwd") && !status.contains(k)) d.config.put(k, c.getString(k));
                }
                if (p.containsKey("mobile")) d.config.put("mobile", p.get("mobile"));
                if (p.containsKey("code")) d.config.put("countrycode", p.get("code"));
                return ret(0, "ok");
            }
            case "/api/queryFile": {
                int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
                int size = Math.max(1, Integer.parseInt(p.getOrDefault("pageSize", "100")));
                List<CFile> all = new ArrayList<>(d.files);
                all.sort((a, b) -> b.fid - a.fid);
                JSONArray ary = new JSONArray();
                for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) ary.put(fileJson(d, all.get(i)));
                int total = Math.max(1, (all.size() + size - 1) / size);
                return ret(0, ary.length() + " of " + all.size() + " files").put("data", ary).put("page", page).put("totalPage", total).put("total", all.size());
            }
            case "/api/delFile": {
                List<CFile> del = new ArrayList<>();
                for (String id : ids(p)) {
                    CFile hit = null;
                    for (CFile f : d.files) if (String.valueOf(f.fid).equals(id)) hit = f;
                    if (hit == null) return ret(4, "file not found");
                    del.add(hit);
                }
                if (del.isEmpty()) return ret(4, "file not found");
                d.files.removeAll(del);
                return ret(0, "ok");
            }
            case "/api/queryMsg": {
                long id = Long.parseLong(p.getOrDefault("msgid", "0"));
                int type = Integer.parseInt(p.getOrDefault("type", "3"));
                int size = Math.max(1, Integer.parseInt(p.getOrDefault("pageSize", "100")));
                List<Msg> all = new ArrayList<>(d.msgs);
                all.sort((a, b) -> Long.compare(b.msgId, a.msgId));
                JSONArray ary = new JSONArray();
                for (Msg m : all) {
                    if (ary.length() >= size) break;
                    if ((type == 1 && m.msgId >= id) || (type == 2 && m.msgId <= id)) continue;
                    ary.put(new JSONObject().put("msgId", m.msgId).put("did", d.did).put("ctime", m.time).put("utime", m.time)
                            .put("lat", m.lat).put("lon", m.lon).put("name", m.name).put("flist", m.flist));
                }
                return ret(0, "ok").put("data", ary);
            }
            case "/api/delMsg": {
                List<Msg> del = new ArrayList<>();
                for (String id : ids(p)) {
                    Msg hit = null;
                    for (Msg m : d.msgs) if (String.valueOf(m.msgId).equals(id)) hit = m;
                    if (hit == null) return ret(4, "message not found");
                    del.add(hit);
                }
                if (del.isEmpty()) return ret(4, "message not found");
                d.msgs.removeAll(del);
                return ret(0, "ok");
            }
        }
        return null;
    }

    static List<String> ids(Map<String, String> p) {
        List<String> l = new ArrayList<>();
        for (String s : p.getOrDefault("ids", "").split("[^0-9]+")) if (!s.isEmpty()) l.add(s);
        return l;
    }

    static Object lingke(String path, Map<String, String> p) throws Exception {
        Card c = lingke.get(p.get("iccid"));
        if (c == null) return new JSONObject().put("code", "1001").put("message", "card not found");
        JSONObject ok = new JSONObject().put("code", "0000").put("message", "success");
        if (path.equals("/lingke/deviceInfo"))
            return ok.put("data", new JSONObject().put("package_order", new JSONObject().put("flow", c.flowMB).put("usedFlow", c.usedKB)));
        if (path.equals("/lingke/sendSms")) { c.smsLog.add("cmd=" + p.get("cmd")); return ok; }
        return null;
    }

    static Object liuxin(String path, Map<String, String> p) throws Exception {
        Card c = liuxin.get(p.get("iccid"));
        if (c == null) return new JSONObject().put("code", 1).put("msg", "card not found");
        if (path.equals("/liuxin/sendSms")) { c.smsLog.add("cmd=" + p.get("cmd")); return new JSONObject().put("code", 0).put("msg", "success"); }
        return null;
    }
}
