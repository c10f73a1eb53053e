/*
 * Stand-in for the app's server (the /v4/, /v3/ and /v2/ APIs the app calls on its many *.example
 * host names). Everything it answers is computed from its seed (standin/seed.json) and from the
 * state that requests change; it keeps that state in memory only.
 *
 * Transport: HTTP on port 80 and HTTPS on port 443, both bound to 127.0.0.1 only (the app reaches
 * it through -Djdk.net.hosts.file=stubs/server/hosts and a trust store made by keys.sh).
 * System properties: standin.http.port (80), standin.https.port (443; -1 turns HTTPS off),
 * standin.keystore (target/standin/server.p12), standin.keystore.password (changeit),
 * standin.seed (a seed file instead of the classpath resource standin/seed.json).
 *
 * Replies: {"success":bool,"code":"200"|"401"|"400"|...,"message":"...","data":...}, always with
 * HTTP 200 (404 only for unknown paths). "401" means the call needs a session and has none.
 *
 * Sessions: a login sets the cookie SESSIONID. The app calls many host names, and a cookie set on
 * one is not sent to the others, so the stand-in treats the last login as the one device's
 * session whenever a request carries no valid session cookie (or token); logout ends it.
 *
 * Entry points: main() starts it and blocks; start() starts it once per JVM in daemon threads and
 * returns.
 */
package com.bridalia.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    /** 一个接口：返回 data（JsonElement）或 Store.Ok，出错抛 Store.Fail */
    interface Api {
        Object call(Req r);
    }

    /** 一次请求：参数来自查询串、表单、multipart 文本字段；文件另放 */
    static class Req {
        String method, path, host, cookieSid, sid, setCookie;
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        JsonObject json;
        Store store;

        String s(String k) {
            String v = p.get(k);
            return v == null ? null : v.trim();
        }

        long l(String k) {
            return Store.parseLong(p.get(k));
        }

        boolean has(String k) {
            return p.get(k) != null && !p.get(k).trim().isEmpty();
        }

        String need(String k, String message) {
            if (!has(k)) throw Store.fail(message);
            return s(k);
        }

        /** 当前用户 id，没有会话时为 null */
        Long uid() {
            sid = store.resolveSid(cookieSid, p.get("token"));
            if (sid != null && !sid.equals(cookieSid)) setCookie = sid;
            return sid == null ? null : store.sessions.get(sid);
        }

        /** 需要登录的接口用它：没有会话时回 "401" */
        long user() {
            Long u = uid();
            if (u == null) throw new Store.Fail("401", "请先登录", null);
            return u;
        }
    }

    static final Map<String, Api> ROUTES = new HashMap<>();
    private static Store store;
    private static boolean started;

    static Store store() {
        return store;
    }

    public static synchronized void start() {
        if (started) return;
        // 图片只在内存里生成，不需要显示器
        System.setProperty("java.awt.headless", System.getProperty("java.awt.headless", "true"));
        try {
            store = Store.load();
            AccountApi.register(ROUTES);
            LearnApi.register(ROUTES);
            ServiceApi.register(ROUTES);
            FriendApi.register(ROUTES);
            // 在守护线程里启动，HttpServer 的调度线程随之成为守护线程
            final Exception[] error = new Exception[1];
            Thread t = new Thread(() -> {
                try {
                    listen();
                } catch (Exception e) {
                    error[0] = e;
                }
            }, "standin-start");
            t.setDaemon(true);
            t.start();
            t.join();
            if (error[0] != null) throw error[0];
            started = true;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server failed to start", e);
        }
    }

    private static void listen() throws Exception {
        InetAddress lo = InetAddress.getByName(System.getProperty("standin.address", "127.0.0.1"));
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        int httpPort = Integer.getInteger("standin.http.port", 80);
        HttpServer http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
        http.createContext("/", StandInServer::handle);
        http.setExecutor(pool);
        http.start();
        log("http on " + lo.getHostAddress() + ":" + httpPort);

        int httpsPort = Integer.getInteger("standin.https.port", 443);
        Path ks = Paths.get(System.getProperty("standin.keystore", "target/standin/server.p12"));
        if (httpsPort < 0) return;
        if (!Files.exists(ks)) {
            System.err.println("[standin] no " + ks + " (run stubs/server/keys.sh): HTTPS not started");
            return;
        }
        char[] pwd = System.getProperty("standin.keystore.password", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(ks)) {
            keyStore.load(in, pwd);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, pwd);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ctx));
        https.createContext("/", StandInServer::handle);
        https.setExecutor(pool);
        https.start();
        log("https on " + lo.getHostAddress() + ":" + httpsPort);
    }

    /** The server's log: standard output, and the file standin.log (default target/standin/server.log). */
    static void log(String line) {
        System.out.println("[standin] " + line);
        synchronized (LOG_LOCK) {
            try {
                Files.write(Paths.get(System.getProperty("standin.log", "target/standin/server.log")),
                        ("[standin] " + line + "\n").getBytes(java.nio.charset.StandardCharsets.UTF_8),
                        java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
            } catch (java.io.IOException e) {
                System.err.println("[standin] log file: " + e);
            }
        }
    }

    private static final Object LOG_LOCK = new Object();

    public static void main(String[] args) throws Exception {
        start();
        new CountDownLatch(1).await();
    }

    // ---------------- 请求处理 ----------------

    private static void handle(HttpExchange ex) {
        try {
            Req r = new Req();
            r.store = store;
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            r.host = host == null ? "www.learnhub.example" : host.replaceAll(":\\d+$", "");
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            if (cookie != null) {
                for (String c : cookie.split("[;,]")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals("SESSIONID")) r.cookieSid = kv[1];
                }
            }
            parseForm(ex.getRequestURI().getRawQuery(), r.p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            type = type == null ? "" : type.toLowerCase();
            if (type.startsWith("multipart/")) {
                parseMultipart(body, ex.getRequestHeaders().getFirst("Content-Type"), r);
            } else if (type.contains("json")) {
                JsonElement j = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (j.isJsonObject()) r.json = j.getAsJsonObject();
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), r.p);
            }

            if (WeChatOAuth.HOST.equals(r.host)) {
                send(ex, 200, "application/json;charset=UTF-8", WeChatOAuth.answer(r).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String key = r.path.endsWith("/") ? r.path.substring(0, r.path.length() - 1) : r.path;
            Api api = ROUTES.get(key);
            if (api == null) {
                serveFile(ex, r);
                return;
            }
            JsonObject reply;
            synchronized (store) {
                try {
                    Object out = api.call(r);
                    String msg = "操作成功";
                    JsonElement data = null;
                    if (out instanceof Store.Ok) {
                        msg = ((Store.Ok) out).message;
                        data = ((Store.Ok) out).data;
                    } else if (out instanceof JsonElement) {
                        data = (JsonElement) out;
                    }
                    reply = Store.obj("success", true, "code", "200", "message", msg, "data", data);
                } catch (Store.Fail f) {
                    reply = Store.obj("success", false, "code", f.code, "message", f.getMessage(), "data", f.data);
                }
            }
            if (r.setCookie != null) ex.getResponseHeaders().add("Set-Cookie", "SESSIONID=" + r.setCookie + "; Path=/");
            log(r.method + " " + r.host + r.path + " -> " + reply.get("code").getAsString()
                    + " " + reply.get("message").getAsString());
            send(ex, 200, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    /** multipart/form-data：文本字段进参数，带 filename 的进 files */
    static void parseMultipart(byte[] body, String contentType, Req r) {
        String boundary = null;
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.toLowerCase().startsWith("boundary=")) boundary = part.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int contentEnd = next - 2; // CRLF before the delimiter
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, contentEnd));
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (name != null) {
                if (fileName != null) {
                    r.files.put(name, content);
                    r.fileNames.put(name, fileName);
                } else {
                    r.p.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws java.io.IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : bytes.length == 0 ? -1 : bytes.length);
        if (!head && bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }

    // ---------------- 静态资源：视频、上传的图片、生成的图片、网页 (WapPages) ----------------

    private static final Map<String, byte[]> IMAGES = new HashMap<>();

    private static void serveFile(HttpExchange ex, Req r) throws Exception {
        String path = r.path;
        byte[] bytes = null;
        String type = "application/octet-stream";
        java.util.regex.Matcher media = java.util.regex.Pattern.compile("/media/(\\d+)\\.mp4").matcher(path);
        if (media.matches() && store.lessons.containsKey(Long.parseLong(media.group(1)))) {
            bytes = video(Long.parseLong(media.group(1)));
            type = "video/mp4";
        } else if (path.startsWith("/uploads/images/")) {
            synchronized (store) {
                bytes = store.uploads.get(path.substring("/uploads/images/".length()));
            }
            type = path.endsWith(".png") ? "image/png" : "image/jpeg";
        } else if (path.startsWith("/uploads/") && (path.endsWith(".png") || path.endsWith(".jpg"))) {
            bytes = image(path);
            type = path.endsWith(".png") ? "image/png" : "image/jpeg";
        } else if (path.startsWith("/wap/")) {
            synchronized (store) {
                bytes = WapPages.page(store, path);
            }
            type = "text/html;charset=UTF-8";
        }
        if (bytes == null) {
            log(r.method + " " + r.host + path + " -> 404");
            send(ex, 404, "application/json;charset=UTF-8",
                    Store.obj("success", false, "code", "404", "message", "not found: " + path, "data", null)
                            .toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        // 下载器会用 Range 续传
        String range = ex.getRequestHeaders().getFirst("Range");
        java.util.regex.Matcher m = range == null ? null : java.util.regex.Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        if (m != null && m.matches() && Integer.parseInt(m.group(1)) < bytes.length) {
            int from = Integer.parseInt(m.group(1));
            int to = m.group(2).isEmpty() ? bytes.length - 1 : Math.min(bytes.length - 1, Integer.parseInt(m.group(2)));
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            send(ex, 206, type, java.util.Arrays.copyOfRange(bytes, from, to + 1));
        } else {
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            send(ex, 200, type, bytes);
        }
    }

    /** 一段小小的 MP4（ftyp + free 盒子），内容由课时 id 决定 */
    static byte[] video(long lessonId) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] ftyp = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        out.writeBytes(ftyp);
        int size = 4096 - ftyp.length;
        out.writeBytes(new byte[]{(byte) (size >>> 24), (byte) (size >>> 16), (byte) (size >>> 8), (byte) size, 'f', 'r', 'e', 'e'});
        byte[] text = ("stand-in lesson " + lessonId + " ").getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < size - 8; i++) out.write(text[i % text.length]);
        return out.toByteArray();
    }

    /** 课程图、头像等：按路径生成一张纯色小图 */
    static synchronized byte[] image(String path) throws java.io.IOException {
        byte[] cached = IMAGES.get(path);
        if (cached != null) return cached;
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new Color(path.hashCode() & 0xa0a0a0 | 0x404040));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, path.endsWith(".png") ? "png" : "jpg", out);
        IMAGES.put(path, out.toByteArray());
        return out.toByteArray();
    }
}
