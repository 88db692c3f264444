/*
 * Sends HTTP requests over HttpURLConnection in two ways. Get and Post queue ask on a shared pool
 * of daemon threads, and ask calls the blocking Request, which decodes RequestBytes' result as
 * UTF-8. Download starts a thread per call that runs DoDownload and then reports the final event.
 * DownloadCancel sets the volatile flag that DoDownload checks after each read. TimeOutMs is a
 * mutable static, read when each request starts.
 */
package com.lgUtil;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Plain HttpURLConnection requests. Requests run on a worker pool and hand the body to the
 * callback on that worker thread (null on a network failure). One instance runs one download
 * at a time, reporting event 0 with the received fraction, 1 when done, -1 on failure and -2
 * when cancelled.
 */
public class HttpRequest {
    private static final String TAG = "HttpRequest";
    /**
     * Connect and read timeout for Get, Post and DoDownload; a change affects only requests
     * started afterwards.
     */
    public static int TimeOutMs = 15000;

    public interface RequestCbk { void onHttpRequestCbk(Object ctx, String body); }
    public interface DownloadCbk { void onHttpDownloadCbk(Object ctx, int event, double fraction); }

    /**
     * A cached pool creates a thread per concurrent request and reuses idle ones; daemon threads
     * don't keep the JVM from exiting.
     */
    private static final ExecutorService sPool = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpRequest");
            t.setDaemon(true);
            return t;
        }
    });

    /** Asynchronous GET. */
    public static void Get(String url, Object ctx, RequestCbk cbk) {
        ask(url, null, ctx, cbk);
    }

    /** Asynchronous form POST. */
    public static void Post(String url, Map<String, String> form, Object ctx, RequestCbk cbk) {
        ask(url, Form(form), ctx, cbk);
    }

    private static void ask(final String url, final String data, final Object ctx, final RequestCbk cbk) {
        sPool.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the pool thread, so the callback runs there too; callers that touch
                // views must switch threads themselves.
                String body = Request(url, data, TimeOutMs);
                if (cbk != null) cbk.onHttpRequestCbk(ctx, body);
            }
        });
    }

    /**
     * Builds urlencoded form text in the map's iteration order, e.g. {a=1, b="x y"} gives
     * "a=1&b=x+y"; a null value becomes "b=".
     */
    public static String Form(Map<String, String> form) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : form.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                  .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        } catch (Exception ignored) { }
        return sb.toString();
    }

    /** Synchronous request: GET when postData is null, else a form POST. Null on any failure. */
    public static String Request(String url, String postData, int timeOutMs) {
        byte[] body = RequestBytes(url, postData, timeOutMs);
        return body == null ? null : new String(body, StandardCharsets.UTF_8);
    }

    /** Request's answer as bytes (an error status's body too). */
    public static byte[] RequestBytes(String url, String postData, int timeOutMs) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(timeOutMs);
            con.setReadTimeout(timeOutMs);
            if (postData != null) {
                byte[] b = postData.getBytes("UTF-8");
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Fixed-length streaming sends a Content-Length header and writes the body without
                // buffering it all first.
                con.setFixedLengthStreamingMode(b.length);
                try (OutputStream os = con.getOutputStream()) {
                    os.write(b);
                }
            }
            int code = con.getResponseCode();
            // Statuses of 400 and above read the error stream, so an error page comes back as a
            // body rather than null, and callers must judge its content.
            InputStream in = code >= HttpURLConnection.HTTP_BAD_REQUEST ? con.getErrorStream() : con.getInputStream();
            if (in == null) return null;
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            try (InputStream is = in) {
                // read returns -1 at end of stream; 0 happens only for an empty buffer, so the
                // loop ends only at the end of the data.
                while ((n = is.read(buf)) > 0) {
                    bo.write(buf, 0, n);
                }
            }
            return bo.toByteArray();
        } catch (Exception e) {
            Log.w(TAG, "request " + url + ": " + e);
            return null;
        } finally {
            // Runs on every path, including the early null return, so each connection is released.
            if (con != null) con.disconnect();
        }
    }

    /**
     * Volatile, so the download thread sees DownloadCancel's write without taking the lock.
     */
    private volatile boolean mCancel = false;
    private Thread mDlThread = null;

    /** Downloads url into savePath on its own thread; a partial file is removed on failure or cancel. */
    public synchronized void Download(final String url, final String savePath, final Object ctx, final DownloadCbk cbk) {
        // Reset first, so a cancel left from an earlier download doesn't stop this one; mDlThread
        // always points at the newest thread.
        mCancel = false;
        mDlThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int ev = DoDownload(url, savePath, ctx, cbk);
                // The final event reports a fraction of 1.0 only on success; -1 and -2 report 0.0.
                if (cbk != null) cbk.onHttpDownloadCbk(ctx, ev, ev == 1 ? 1.0 : 0.0);
            }
        }, "HttpDownload");
        mDlThread.setDaemon(true);
        mDlThread.start();
    }

    public synchronized void DownloadCancel() {
        mCancel = true;
        // DoDownload reacts only to mCancel; the interrupt is an extra signal to the thread.
        if (mDlThread != null) mDlThread.interrupt();
    }

    /** Download on the caller's thread: 1 done, -1 failed, -2 cancelled; a partial file is removed. */
    public int DoDownload(String url, String savePath, Object ctx, DownloadCbk cbk) {
        HttpURLConnection con = null;
        File out = new File(savePath);
        boolean ok = false;
        try {
            File dir = out.getParentFile();
            // The result of mkdirs isn't checked; if it fails, opening the FileOutputStream throws
            // and the download returns -1.
            if (dir != null && !dir.exists()) dir.mkdirs();
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(TimeOutMs);
            con.setReadTimeout(TimeOutMs);
            // Any status other than 200 returns -1, and the finally block then deletes whatever
            // file already sits at savePath.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) return -1;
            // getContentLengthLong gives -1 when the server sends no length, and progress events
            // are then skipped.
            long total = con.getContentLengthLong(), recv = 0;
            int lastPct = -1;
            byte[] buf = new byte[16384];
            int n;
            try (InputStream in = con.getInputStream(); FileOutputStream fo = new FileOutputStream(out)) {
                while ((n = in.read(buf)) > 0) {
                    // Checked after each read that returned data and before writing it, so the
                    // chunk just read is dropped.
                    if (mCancel) return -2;
                    fo.write(buf, 0, n);
                    recv += n;
                    // Progress fires only when the whole percent changes. For example, total
                    // 1,000,000 with 16,384-byte chunks reports at 1, 3, 4… percent instead of
                    // once per chunk, while the fraction passed is the exact recv/total.
                    int pct = total > 0 ? (int) (recv * 100 / total) : -1;
                    if (total > 0 && pct != lastPct && cbk != null) {
                        lastPct = pct;
                        cbk.onHttpDownloadCbk(ctx, 0, (double) recv / total);
                    }
                }
            }
            if (mCancel) return -2;
            // Without a known length, any stream that ends counts as success; with one, a short
            // body gives -1.
            ok = total <= 0 || recv == total;
            return ok ? 1 : -1;
        } catch (Exception e) {
            Log.w(TAG, "download " + url + ": " + e);
            // An exception raised after a cancel is reported as -2 rather than as a failure.
            return mCancel ? -2 : -1;
        } finally {
            if (con != null) con.disconnect();
            // ok is set only just before a successful return, so each other exit deletes the file.
            if (!ok) out.delete();
        }
    }
}
