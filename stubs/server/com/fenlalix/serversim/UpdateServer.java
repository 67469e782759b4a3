/*
 * Stands in for the app's update server (BuildConfig.SERVER_URL, http://203.0.113.10:8086): the sensor firmware
 * check and download that SettingFragment's rlDFUUpdate calls, and the app-update check and APK download that
 * AutoUpdateUtils and NewApkDownloadHintDialog call. A small HTTP/1.1 server (one request per connection) on
 * 127.0.0.1 only, answering from the firmware and app versions it holds: set up in code with firmware(..) and
 * app(..), or read from a folder by main(..). The app is pointed at it with the system property
 * braincar.server=http://127.0.0.1:PORT.
 *
 * POST /android/eeg/getLatestSerialNumber   form hardware=H
 *      -> {"code":200,"data":{"serialVersion":"S"}}; no firmware held for H -> {"code":404,"msg":"..."}
 * GET  /android/eeg/download?hardware=H       -> the firmware file's bytes; unknown H -> HTTP 404
 * GET  /android/app/latestVersion?appId=A    -> {"code":200,"data":{"versionCode":N,"versionName":"V",
 *                                                  "apkUrl":"http://<host>/android/app/download?versionCode=N"}}
 *                                                 for the highest versionCode held (the stand-in holds one app,
 *                                                 so A is not checked); none held -> {"code":404,"msg":"..."}
 * GET  /android/app/download?versionCode=N    -> that APK's bytes; unknown N -> HTTP 404
 * Anything else -> HTTP 404. Files are served like a file server: "Accept-Ranges: bytes", and a "Range" request
 * (Aria's downloads send one) gets 206 with that part. Header names are written in their usual case
 * (Content-Length), which Aria looks up case-sensitively.
 */
package com.fenlalix.serversim;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class UpdateServer {

    /** One firmware per hardware version: {serialVersion, file bytes}. */
    private final Map<String, Object[]> firmware = new ConcurrentHashMap<>();
    /** App builds by versionCode: {versionName, apk bytes}. */
    private final TreeMap<Integer, Object[]> apps = new TreeMap<>();
    private final ServerSocket socket;
    /** Bytes per second a body is sent at; 0: as fast as the connection goes. */
    private volatile int bytesPerSecond;
    private Thread acceptor;

    private UpdateServer(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    /** Starts a server on 127.0.0.1:port (0: any free port). */
    public static UpdateServer start(int port) throws IOException {
        return new UpdateServer(port).serve(true);
    }

    private UpdateServer serve(boolean daemon) {
        acceptor = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket s = socket.accept();
                    Thread t = new Thread(() -> handle(s), "update-server");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "update-server-accept");
        acceptor.setDaemon(daemon);
        acceptor.start();
        return this;
    }

    /** The base address to give the app as braincar.server. */
    public String url() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    /** Holds firmware for a hardware version, replacing what was held for it. */
    public UpdateServer firmware(String hardware, String serialVersion, byte[] zip) {
        firmware.put(hardware, new Object[]{serialVersion, zip});
        return this;
    }

    /** Holds an app build; the check offers the highest versionCode. A null apk: announced, but its download is 404. */
    public synchronized UpdateServer app(int versionCode, String versionName, byte[] apk) {
        apps.put(versionCode, new Object[]{versionName, apk});
        return this;
    }

    /** Sends bodies at this many bytes per second (a slow network); 0: at full speed. */
    public UpdateServer throttle(int bytesPerSecond) {
        this.bytesPerSecond = bytesPerSecond;
        return this;
    }

    /** Stops listening: from now on the app's requests fail to connect. */
    public void stop() {
        try {
            socket.close();
            // the JDK lets go of the listening socket only when the blocked accept() returns: until then it still
            // accepts (and this server answers) new connections
            acceptor.join();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(Socket s) {
        try (Socket closing = s) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            String[] requestLine = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String line; !(line = readLine(in)).isEmpty(); ) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            String method = requestLine[0];
            String target = requestLine[1];
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            Map<String, String> params = parse(q < 0 ? null : target.substring(q + 1));
            if (headers.containsKey("content-length")) {
                byte[] body = new byte[Integer.parseInt(headers.get("content-length"))];
                in.readFully(body);
                params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
            }
            answer(s.getOutputStream(), method, path, params, headers);
        } catch (IOException | RuntimeException e) {
            // the client went away or sent no HTTP request; its connection is closed
        }
    }

    private void answer(OutputStream out, String method, String path, Map<String, String> params,
                        Map<String, String> headers) throws IOException {
        if (path.equals("/android/eeg/getLatestSerialNumber") && method.equals("POST")) {
            Object[] fw = firmware.get(String.valueOf(params.get("hardware")));
            JSONObject data = new JSONObject();
            if (fw != null) {
                data.put("serialVersion", fw[0]);
            }
            sendJson(out, fw != null ? ok(data) : notFound("no firmware for hardware " + params.get("hardware")));
        } else if (path.equals("/android/eeg/download")) {
            Object[] fw = firmware.get(String.valueOf(params.get("hardware")));
            sendBytes(out, method, headers, fw == null ? null : (byte[]) fw[1]);
        } else if (path.equals("/android/app/latestVersion")) {
            Map.Entry<Integer, Object[]> latest;
            synchronized (this) {
                latest = apps.lastEntry();
            }
            if (latest == null) {
                sendJson(out, notFound("no app version"));
                return;
            }
            JSONObject data = new JSONObject();
            data.put("versionCode", latest.getKey());
            data.put("versionName", latest.getValue()[0]);
            data.put("apkUrl", "http://" + headers.get("host") + "/android/app/download?versionCode=" + latest.getKey());
            sendJson(out, ok(data));
        } else if (path.equals("/android/app/download")) {
            Object[] app;
            synchronized (this) {
                app = apps.get(toInt(params.get("versionCode")));
            }
            sendBytes(out, method, headers, app == null ? null : (byte[]) app[1]);
        } else {
            sendBytes(out, method, headers, null);
        }
    }

    private static JSONObject ok(JSONObject data) {
        JSONObject json = new JSONObject();
        json.put("code", 200);
        json.put("data", data);
        return json;
    }

    private static JSONObject notFound(String msg) {
        JSONObject json = new JSONObject();
        json.put("code", 404);
        json.put("msg", msg);
        return json;
    }

    private void sendJson(OutputStream out, JSONObject json) throws IOException {
        byte[] body = json.toJSONString().getBytes(StandardCharsets.UTF_8);
        Map<String, String> h = new LinkedHashMap<>();
        h.put("Content-Type", "application/json;charset=utf-8");
        send(out, "200 OK", h, body, 0, body.length, true);
    }

    /** The file's bytes (or the asked byte range of them), or 404 for null. HEAD gets the headers only. */
    private void sendBytes(OutputStream out, String method, Map<String, String> headers, byte[] body)
            throws IOException {
        Map<String, String> h = new LinkedHashMap<>();
        if (body == null) {
            send(out, "404 Not Found", h, new byte[0], 0, 0, true);
            return;
        }
        h.put("Content-Type", "application/octet-stream");
        h.put("Accept-Ranges", "bytes");
        String status = "200 OK";
        int from = 0;
        int to = body.length - 1;
        String range = headers.get("range");
        if (range != null && range.startsWith("bytes=") && range.indexOf(',') < 0) {
            String[] fromTo = range.substring(6).trim().split("-", -1);
            try {
                from = Integer.parseInt(fromTo[0].trim());
                if (fromTo.length > 1 && !fromTo[1].trim().isEmpty()) {
                    to = Math.min(to, Integer.parseInt(fromTo[1].trim()));
                }
            } catch (NumberFormatException e) {
                from = -1;
            }
            if (from < 0 || from > to) {
                h.put("Content-Range", "bytes */" + body.length);
                send(out, "416 Range Not Satisfiable", h, new byte[0], 0, 0, true);
                return;
            }
            status = "206 Partial Content";
            h.put("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
        }
        send(out, status, h, body, from, to - from + 1, !method.equals("HEAD"));
    }

    private void send(OutputStream out, String status, Map<String, String> headers, byte[] body, int from, int length,
                      boolean withBody) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n");
        headers.put("Content-Length", String.valueOf(length));
        headers.put("Connection", "close");
        for (Map.Entry<String, String> e : headers.entrySet()) {
            head.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        }
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        for (int sent = 0, chunk; withBody && sent < length; sent += chunk) {
            chunk = Math.min(8192, length - sent);
            out.write(body, from + sent, chunk);
            out.flush();
            if (bytesPerSecond > 0) {
                try {
                    Thread.sleep(chunk * 1000L / bytesPerSecond);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
        }
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) {
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static Map<String, String> parse(String query) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Serves the files of a folder: {@code firmware/<hardware>/<serialVersion>.<ext>} (one file per hardware
     * folder) and {@code app/<versionCode>_<versionName>.apk}.
     * Usage: {@code UpdateServer <folder> [port]} (port 8086 if not given); prints the address to give the app.
     */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: UpdateServer <folder> [port]");
            System.exit(2);
        }
        File root = new File(args[0]);
        UpdateServer s = new UpdateServer(args.length > 1 ? Integer.parseInt(args[1]) : 8086);
        File[] hardware = new File(root, "firmware").listFiles(File::isDirectory);
        for (File dir : hardware == null ? new File[0] : hardware) {
            File[] files = dir.listFiles(File::isFile);
            if (files != null && files.length > 0) {
                String name = files[0].getName();
                int dot = name.lastIndexOf('.');
                s.firmware(dir.getName(), dot > 0 ? name.substring(0, dot) : name, Files.readAllBytes(files[0].toPath()));
            }
        }
        File[] apks = new File(root, "app").listFiles((d, n) -> n.endsWith(".apk") && n.indexOf('_') > 0);
        for (File apk : apks == null ? new File[0] : apks) {
            String name = apk.getName().substring(0, apk.getName().length() - 4);
            int sep = name.indexOf('_');
            s.app(Integer.parseInt(name.substring(0, sep)), name.substring(sep + 1), Files.readAllBytes(apk.toPath()));
        }
        s.serve(false);
        System.out.println("update server on " + s.url() + ": firmware " + s.firmware.keySet() + ", app versions "
                + s.apps.keySet() + "; run the app with -Dbraincar.server=" + s.url());
    }
}
