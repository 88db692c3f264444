/*
 * Stands in for the camera (a 4G/WiFi dash camera) together with the P2P transport library that reaches it by its
 * DID. It is an in-process simulation: each DID gets one camera whose state (settings, SD card, recording, clients)
 * lives as long as the process. The app reaches it only through open/send/sendAudio/close and the Listener below:
 * JSON commands and the phone's sound go in, JSON replies and events, JPEG live frames, a tone while the camera's
 * audio is on and file data come out, on the link's own thread. Command replies echo "seq" and carry "ret" (0 = ok).
 * The camera prints the count of sound bytes it has received as a log line on standard output.
 */
package com.lgProLib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class lxP2p {

    public interface Listener {
        /** 1 = link up; a negative value = link lost (the camera went away). */
        void onP2pState(lxP2p link, int state);
        void onP2pMsg(lxP2p link, String json);
        void onP2pFrame(lxP2p link, byte[] jpeg, int w, int h, long pts, double lat, double lon, int recTimes);
        /** A block of file fid at offset; len 0 = file complete, len < 0 = transfer failed. */
        void onP2pData(lxP2p link, int fid, byte[] buf, int len, long offset, long total);
        /** Sound from the camera while its audio is on: 8 kHz mono 16-bit little-endian PCM. */
        void onP2pAudio(lxP2p link, byte[] pcm);
    }

    /** Connects to the camera with this DID; blocks up to about a second. Null when no camera answers. */
    public static lxP2p open(String did, int mode, Listener l) {
        if (did == null || did.isEmpty() || l == null) return null;
        Cam cam;
        synchronized (CAMS) {
            cam = CAMS.get(did);
            if (cam == null) CAMS.put(did, cam = new Cam(did));
        }
        try { Thread.sleep(150); } catch (InterruptedException e) { return null; }
        synchronized (cam) {
            if (!cam.isOnline()) return null;
            lxP2p link = new lxP2p(cam, l);
            cam.links.add(link);
            link.post(() -> l.onP2pState(link, 1));
            return link;
        }
    }

    /** Queues one JSON command for the camera; >0 when queued. */
    public int send(String json) {
        if (closed) return -1;
        post(() -> cam.handle(this, json));
        return 1;
    }

    /** Sends len bytes of the phone's sound (8 kHz mono 16-bit PCM) to the camera; >0 when taken. */
    public int sendAudio(byte[] pcm, int len) {
        if (closed) return -1;
        synchronized (cam) {
            if (!cam.logins.contains(this)) return -1;
            cam.talkBytes += len;
        }
        return len;
    }

    /** The sound bytes the camera with this DID has received from phones. */
    public static long talkBytes(String did) {
        Cam cam;
        synchronized (CAMS) { cam = CAMS.get(did); }
        if (cam == null) return 0;
        synchronized (cam) { return cam.talkBytes; }
    }

    public void close() {
        if (closed) return;
        closed = true;
        synchronized (cam) { cam.links.remove(this); cam.logins.remove(this); }
        exec.shutdownNow();
    }

    // ------------------------------------------------------------------ link
    private static final Map<String, Cam> CAMS = new HashMap<>();
    private final Cam cam;
    private final Listener lis;
    private final ScheduledExecutorService exec = Executors.newSingleThreadScheduledExecutor();
    private volatile boolean closed;
    private ScheduledFuture<?> video, heart, audio;
    private final Map<Integer, ScheduledFuture<?>> dls = new HashMap<>();

    private lxP2p(Cam c, Listener l) { cam = c; lis = l; }

    private void post(Runnable r) {
        if (!closed) try { exec.execute(r); } catch (Exception ignored) { }
    }

    private void msg(JSONObject o) { if (!closed) lis.onP2pMsg(this, o.toString()); }

    private void drop() {
        if (closed) return;
        lis.onP2pState(this, -1);
        close();
    }

    // ------------------------------------------------------------------ camera
    private static final class SdFile {
        int fid, type; String path, name; long size, time;
        SdFile(int fid, int type, String path, String name, long size, long time) {
            this.fid = fid; this.type = type; this.path = path; this.name = name; this.size = size; this.time = time;
        }
    }

    private static final class Cam {
        final String did;
        final List<lxP2p> links = new ArrayList<>(), logins = new ArrayList<>();
        final List<SdFile> files = new ArrayList<>();
        JSONObject cfg;
        String pwd = "";
        int tfState = 1, nextFid = 1;
        long clockOfs;
        byte[] photo;                                         // camera clock minus phone clock, in seconds
        long offlineUntil;
        long talkBytes, talkShown;                            // sound received from phones; the count last logged
        final long boot = System.currentTimeMillis();
        static final int MaxClients = 4;
        static final String[] Dirs = {"", "/mnt/sd/Movie/", "/mnt/sd/EMR/", "/mnt/sd/GPS/", "/mnt/sd/Photo/"};

        Cam(String did) { this.did = did; reset(); fillCard(); }

        boolean isOnline() { return System.currentTimeMillis() >= offlineUntil; }

        void reset() {
            try {
                cfg = new JSONObject()
                        .put("wifi", new JSONObject().put("Mode", 0).put("Channel", 6).put("Power", 80)
                                .put("ApSsid", "CAM_" + tail(did)).put("ApPwd", "12345678").put("StSsid", "").put("StPwd", ""))
                        .put("g4", new JSONObject().put("state", 3).put("service", "LTE").put("ICCID", "89860" + digits(did, 14))
                                .put("phoneNum", ""))
                        .put("time", new JSONObject().put("Utc", System.currentTimeMillis() / 1000).put("tZone", 0.0)
                                .put("isSummer", 0).put("dateMode", 0).put("timeMode", 0).put("OsdState", 1))
                        .put("alarm", new JSONObject().put("motion", choice(1, "off", "low", "middle", "high"))
                                .put("gsensor", choice(2, "off", "low", "middle", "high"))
                                .put("parking", choice(0, "off", "low", "middle", "high")))
                        .put("tf", new JSONObject().put("bARec", 1).put("vres", choice(0, "1080P", "720P", "480P"))
                                .put("cycles", new JSONArray().put(0).put(1).put(3).put(5)).put("cycle", 2)
                                .put("TotalSp", 32L * 1024 * 1024 * 1024))
                        .put("ext", new JSONObject().put("Wdr", 0).put("exposure", choice(2, "-2", "-1", "0", "+1", "+2"))
                                .put("frequency", choice(0, "50Hz", "60Hz")))
                        .put("board", new JSONObject().put("IpAdr", "127.0.0.1").put("MacAdr", "02:00:00:" + tail(did).replaceAll("(..)(?=.)", "$1:"))
                                .put("model", "cardv"));
            } catch (Exception e) { throw new IllegalStateException(e); }
        }

        static JSONObject choice(int cur, String... keys) throws Exception {
            JSONObject opts = new JSONObject();
            for (int i = 0; i < keys.length; i++) opts.put(keys[i], i);
            return new JSONObject().put("cur", cur).put("opts", opts);
        }

        static String tail(String s) {
            String t = s.replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.ENGLISH);
            while (t.length() < 6) t = "0" + t;
            return t.substring(t.length() - 6);
        }

        static String digits(String s, int n) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; b.length() < n; i++) b.append(Math.abs(s.hashCode() + i * 7919) % 10);
            return b.toString();
        }

        /** A card with 120 videos, 6 locked videos, 8 driving paths and 60 photos, newest first. */
        void fillCard() {
            files.clear();
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            long t = boot / 1000 * 1000;
            int[][] plan = {{1, 120}, {2, 6}, {3, 8}, {4, 60}};
            for (int[] p : plan)
                for (int i = 0; i < p[1]; i++) {
                    long when = t - (i + 1) * 60000L * (p[0] == 4 ? 7 : 1) - (p[0] == 2 ? 30000L : 0);   // locked ones between the videos
                    String ext = p[0] == 4 ? ".JPG" : p[0] == 3 ? ".gps" : ".MP4";
                    SdFile sf = new SdFile(nextFid++, p[0], Dirs[p[0]], f.format(when) + ext, 0, when);
                    sf.size = content(sf).length;
                    files.add(sf);
                }
        }

        long used() { long u = 0; for (SdFile s : files) u += s.size; return u; }

        /** File bytes, made the same way each time from the file's name. */
        byte[] content(SdFile sf) {
            if (sf.type == 4) {                                 // the card's photo look, named in a JPEG comment
                if (photo == null) photo = jpeg(640, 360, did, 0);
                byte[] com = ("\u00ff\u00fe\u0000\u0000" + sf.name).getBytes(StandardCharsets.ISO_8859_1);
                com[2] = (byte) ((com.length - 2) >> 8); com[3] = (byte) (com.length - 2);
                byte[] out = new byte[photo.length + com.length];
                System.arraycopy(photo, 0, out, 0, 2);
                System.arraycopy(com, 0, out, 2, com.length);
                System.arraycopy(photo, 2, out, 2 + com.length, photo.length - 2);
                return out;
            }
            StringBuilder gps = new StringBuilder("#lxgps\n");
            double lat = 22.54 + (sf.fid % 10) * 0.001, lon = 113.93 + (sf.fid % 7) * 0.001;
            for (int s = 0; s < 60; s++) gps.append(s).append(',').append(String.format(Locale.ENGLISH, "%.6f,%.6f\n", lat + s * 0.0001, lon + s * 0.00012));
            if (sf.type == 3) return gps.toString().getBytes(StandardCharsets.UTF_8);
            byte[] body = new byte[48 * 1024];
            for (int i = 0; i < body.length; i++) body[i] = (byte) (i * 31 + sf.fid);
            byte[] tag = ("LXCAMV1 " + sf.name + "\n").getBytes(StandardCharsets.UTF_8);
            byte[] trk = ("\nLXGPS\n" + gps).getBytes(StandardCharsets.UTF_8);
            byte[] out = new byte[tag.length + body.length + trk.length];
            System.arraycopy(tag, 0, out, 0, tag.length);
            System.arraycopy(body, 0, out, tag.length, body.length);
            System.arraycopy(trk, 0, out, tag.length + body.length, trk.length);
            return out;
        }

        static byte[] jpeg(int w, int h, String text, int n) {
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            c.drawColor(Color.rgb(20 + n % 60, 40, 70));
            Paint p = new Paint();
            p.setColor(Color.WHITE);
            p.setTextSize(h / 10f);
            c.drawText(text, w / 20f, h / 2f, p);
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 70, bo);
            bmp.recycle();
            return bo.toByteArray();
        }

        int recTimes() {
            if (tfState != 1) return -1;
            int cycle = cfg.optJSONObject("tf").optJSONArray("cycles").optInt(cfg.optJSONObject("tf").optInt("cycle"), 0);
            long s = (System.currentTimeMillis() - boot) / 1000;
            return cycle <= 0 ? (int) s + 1 : (int) (s % (cycle * 60L)) + 1;
        }

        JSONObject state() throws Exception {
            JSONObject c = new JSONObject(cfg.toString());
            JSONObject tf = c.getJSONObject("tf");
            tf.put("state", tfState).put("FreeSp", tf.getLong("TotalSp") - used());
            c.getJSONObject("board").put("CntNum", logins.size());
            c.getJSONObject("time").put("Utc", System.currentTimeMillis() / 1000 + clockOfs);
            return c;
        }

        // -------------------------------------------------------------- commands
        synchronized void handle(lxP2p l, String text) {
            JSONObject rep = new JSONObject();
            try {
                JSONObject in = new JSONObject(text);
                String cmd = in.getString("cmd");
                rep.put("cmd", cmd).put("seq", in.optInt("seq")).put("ret", 0);
                if (!cmd.equals("Login") && !logins.contains(l)) { l.msg(rep.put("ret", -9)); return; }
                switch (cmd) {
                    case "Login":
                        if (!pwd.isEmpty() && !pwd.equals(in.optString("pwd"))) rep.put("ret", -1);
                        else if (!logins.contains(l) && logins.size() >= MaxClients) rep.put("ret", -2);
                        else {
                            if (!logins.contains(l)) logins.add(l);
                            rep.put("cfg", state());
                            startHeart(l);
                        }
                        break;
                    case "SetPwd":
                        if (!pwd.isEmpty() && !pwd.equals(in.optString("old"))) rep.put("ret", -1);
                        else pwd = in.optString("new");
                        break;
                    case "GetCfg": rep.put("cfg", state()); break;
                    case "WiFiScan": {
                        JSONArray a = new JSONArray();
                        String[] ss = {"Home-" + tail(did).substring(3), "Office_5G", "Guest", "CAR-HOTSPOT"};
                        for (int i = 0; i < ss.length; i++) a.put(new JSONObject().put("Ssid", ss[i]).put("IsPwd", i != 2).put("Rssi", -40 - i * 9));
                        rep.put("list", a);
                        break;
                    }
                    case "Set": {
                        String[] k = in.getString("key").split("\\.");
                        JSONObject node = cfg.optJSONObject(k[0]);
                        Object v = in.get("val");
                        if (node == null || k.length != 2 || !node.has(k[1])) { rep.put("ret", -1); break; }
                        JSONObject ch = node.optJSONObject(k[1]);
                        if (ch != null && ch.has("opts")) {            // a choice: the value must be one of its options
                            boolean ok = false;
                            for (Iterator<String> it = ch.getJSONObject("opts").keys(); it.hasNext(); )
                                ok |= ch.getJSONObject("opts").getInt(it.next()) == in.optInt("val", Integer.MIN_VALUE);
                            if (ok) ch.put("cur", in.getInt("val")); else rep.put("ret", -1);
                        } else if (k[1].equals("cycle") && (in.optInt("val", -1) < 0 || in.optInt("val") >= node.getJSONArray("cycles").length())) {
                            rep.put("ret", -1);
                        } else node.put(k[1], v);
                        if (rep.getInt("ret") == 0) rep.put("cfg", state());
                        break;
                    }
                    case "SetTime": {
                        JSONObject t = cfg.getJSONObject("time");
                        for (String key : new String[]{"Utc", "tZone", "isSummer", "dateMode", "timeMode", "OsdState"})
                            if (in.has(key)) t.put(key, in.get(key));
                        clockOfs = t.getLong("Utc") - System.currentTimeMillis() / 1000;
                        rep.put("cfg", state());
                        break;
                    }
                    case "VStart": startVideo(l); break;
                    case "VStop": if (l.video != null) l.video.cancel(false); l.video = null; break;
                    case "Audio": startAudio(l, in.optInt("on") == 1); break;
                    case "FileList": fileList(in, rep); break;
                    case "Download": download(l, in.getInt("fid"), in.optLong("offset")); break;
                    case "DlStop": {
                        ScheduledFuture<?> f = l.dls.remove(in.getInt("fid"));
                        if (f == null) rep.put("ret", -1); else f.cancel(false);
                        rep.put("fid", in.getInt("fid"));
                        break;
                    }
                    case "Delete": case "Lock": {
                        JSONArray ids = in.getJSONArray("fids");
                        int n = 0;
                        for (int i = 0; i < ids.length(); i++)
                            for (Iterator<SdFile> it = files.iterator(); it.hasNext(); ) {
                                SdFile sf = it.next();
                                if (sf.fid != ids.getInt(i)) continue;
                                n++;
                                if (cmd.equals("Delete")) it.remove();
                                else if (sf.type == 1 || sf.type == 2) { sf.type = in.getBoolean("lock") ? 2 : 1; sf.path = Dirs[sf.type]; }
                            }
                        if (n != ids.length()) rep.put("ret", -1);
                        rep.put("cfg", state());
                        break;
                    }
                    case "Format":
                        files.clear();
                        rep.put("cfg", state());
                        break;
                    case "Reboot":
                        l.msg(rep);
                        reboot(3000);
                        return;
                    case "Reset":
                        pwd = "";
                        clockOfs = 0;
                        reset();
                        l.msg(rep.put("cfg", state()));
                        reboot(3000);
                        return;
                    default: rep.put("ret", -1);
                }
            } catch (Exception e) {
                try { rep.put("ret", -1); } catch (Exception ignored) { }
            }
            l.msg(rep);
        }

        void reboot(long ms) {
            offlineUntil = System.currentTimeMillis() + ms;
            for (lxP2p x : new ArrayList<>(links)) x.post(x::drop);
        }

        void fileList(JSONObject in, JSONObject rep) throws Exception {
            int type = in.getInt("type"), page = Math.max(1, in.optInt("page", 1)), count = Math.max(1, in.optInt("count", 50));
            if (tfState != 1) { rep.put("ret", tfState == 0 ? -2 : -3); return; }
            List<SdFile> sel = new ArrayList<>();
            for (SdFile sf : files) if (sf.type == type) sel.add(sf);
            int tot = (sel.size() + count - 1) / count;
            rep.put("type", type).put("page", page).put("totPage", tot).put("total", sel.size());
            JSONArray a = new JSONArray();
            for (int i = (page - 1) * count; i < Math.min(sel.size(), page * count); i++) {
                SdFile sf = sel.get(i);
                a.put(new JSONObject().put("fid", sf.fid).put("path", sf.path).put("name", sf.name).put("size", sf.size)
                        .put("time", sf.time / 1000).put("lock", sf.type == 2));
            }
            rep.put("files", a);
            if (sel.isEmpty()) rep.put("ret", -1);
        }

        void startHeart(lxP2p l) {
            if (l.heart != null) return;
            l.heart = l.exec.scheduleWithFixedDelay(() -> {
                try {
                    synchronized (Cam.this) {
                        l.msg(new JSONObject().put("cmd", "Heart").put("TfState", tfState).put("Battery", 3).put("GpsSignal", 3)
                                .put("m4GState", cfg.getJSONObject("g4").getInt("state")).put("CntNum", logins.size()));
                        if (talkBytes != talkShown) System.out.println("[camera " + did + "] talk bytes received: " + (talkShown = talkBytes));
                    }
                } catch (Exception ignored) { }
            }, 0, 1000, TimeUnit.MILLISECONDS);
        }

        void startVideo(lxP2p l) {
            if (l.video != null) return;
            final long t0 = System.currentTimeMillis();
            l.video = l.exec.scheduleAtFixedRate(() -> {
                long pts = System.currentTimeMillis() - t0;
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                byte[] jpg = jpeg(320, 180, did + " " + f.format(System.currentTimeMillis()), (int) (pts / 1000));
                double s = pts / 1000.0;
                int rt;
                synchronized (Cam.this) { rt = recTimes(); }
                if (!l.closed) l.lis.onP2pFrame(l, jpg, 320, 180, pts, 22.54 + s * 0.00001, 113.93 + s * 0.00001, rt);
            }, 0, 66, TimeUnit.MILLISECONDS);
        }

        /** While on, a 440 Hz tone in 40 ms frames. */
        void startAudio(lxP2p l, boolean on) {
            if (l.audio != null) l.audio.cancel(false);
            l.audio = null;
            if (!on) return;
            final long[] n = {0};
            l.audio = l.exec.scheduleAtFixedRate(() -> {
                byte[] pcm = new byte[640];
                for (int i = 0; i < 320; i++, n[0]++) {
                    short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * n[0] / 8000.0));
                    pcm[2 * i] = (byte) v;
                    pcm[2 * i + 1] = (byte) (v >> 8);
                }
                if (!l.closed) l.lis.onP2pAudio(l, pcm);
            }, 0, 40, TimeUnit.MILLISECONDS);
        }

        void download(lxP2p l, int fid, long offset) {
            SdFile found = null;
            for (SdFile sf : files) if (sf.fid == fid) found = sf;
            if (found == null) { l.post(() -> l.lis.onP2pData(l, fid, null, -1, 0, 0)); return; }
            final byte[] all = content(found);
            final long[] pos = {Math.min(Math.max(0, offset), all.length)};
            ScheduledFuture<?> old = l.dls.remove(fid);
            if (old != null) old.cancel(false);
            l.dls.put(fid, l.exec.scheduleWithFixedDelay(() -> {
                if (l.closed) return;
                int n = (int) Math.min(8192, all.length - pos[0]);
                if (n <= 0) {
                    l.lis.onP2pData(l, fid, null, 0, pos[0], all.length);
                    ScheduledFuture<?> f = l.dls.remove(fid);
                    if (f != null) f.cancel(false);
                    return;
                }
                byte[] b = new byte[n];
                System.arraycopy(all, (int) pos[0], b, 0, n);
                l.lis.onP2pData(l, fid, b, n, pos[0], all.length);
                pos[0] += n;
            }, 0, 20, TimeUnit.MILLISECONDS));
        }
    }
}
