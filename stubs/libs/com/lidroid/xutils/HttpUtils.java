/*
 * Stand-in for xUtils 2 (com.lidroid.xutils.HttpUtils): sends a request through HttpURLConnection on a background
 * thread and calls the RequestCallBack on the main thread. Cookies of the configured CookieStore (by default one
 * store per HttpUtils) are sent and Set-Cookie answers stored in it. A GET answered 2xx is kept for the time set
 * with configCurrentHttpCacheExpiry (none by default) and a repeat of the same URL within it is answered from there.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.CookieStore;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

    private static final int DEFAULT_TIMEOUT = 15 * 1000;
    /** 每传输这么多字节报告一次进度 */
    private static final int PROGRESS_STEP = 64 * 1024;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "xutils2-http");
            t.setDaemon(true);
            return t;
        }
    });
    /** GET 缓存: URL -> {过期时刻(Long), 结果(String)} */
    private static final Map<String, Object[]> CACHE = new HashMap<String, Object[]>();

    private final int timeout;
    /**
     * This starts at 0, so no GET is cached until configCurrentHttpCacheExpiry is called. xUtils 2
     * starts from its HttpCache default expiry instead.
     */
    private long currentCacheExpiry;
    private CookieStore cookieStore = new BasicCookieStore();

    public HttpUtils() {
        this(DEFAULT_TIMEOUT);
    }

    public HttpUtils(int connTimeout) {
        this.timeout = connTimeout;
    }

    /** 之后的 GET 结果可被缓存的毫秒数, 0 为不缓存 */
    public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
        this.currentCacheExpiry = expiry;
        return this;
    }

    public HttpUtils configCookieStore(CookieStore cookieStore) {
        this.cookieStore = cookieStore;
        return this;
    }

    /**
     * This stub handles String results only and returns nothing. In xUtils 2, send is generic in
     * its result type and returns an HttpHandler that can be used to cancel the request.
     */
    public void send(final HttpRequest.HttpMethod method, String url, RequestParams params,
                     final RequestCallBack<String> callBack) {
        final RequestParams p = params != null ? params : new RequestParams();
        final String fullUrl = withQuery(url, p);
        final long expiry = method == HttpRequest.HttpMethod.GET ? currentCacheExpiry : 0;
        final CookieStore store = cookieStore;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        String cached = expiry > 0 ? fromCache(fullUrl) : null;
        if (cached != null) {
            postSuccess(callBack, cached, HttpURLConnection.HTTP_OK);
            return;
        }
        // Each request is tried once: an IOException goes straight to onFailure. xUtils 2 retries
        // a failed request a few times by default (configRequestRetryCount).
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    execute(method, fullUrl, p, store, expiry, callBack);
                } catch (IOException e) {
                    postFailure(callBack, new HttpException(e), String.valueOf(e.getMessage()));
                }
            }
        });
    }

    private static String withQuery(String url, RequestParams p) {
        if (p.getQueryParams().isEmpty()) {
            return url;
        }
        String query = URLEncodedUtils.format(p.getQueryParams(), p.getCharset());
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    private void execute(HttpRequest.HttpMethod method, String fullUrl, RequestParams p, CookieStore store,
                         long expiry, RequestCallBack<String> callBack) throws IOException {
        URL url = new URL(fullUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod(method.name());
            for (Map.Entry<String, String> header : p.getHeaders().entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            String cookies = cookieHeader(store, url);
            if (cookies.length() > 0) {
                String given = conn.getRequestProperty("Cookie");
                conn.setRequestProperty("Cookie", given == null ? cookies : given + "; " + cookies);
            }
            if (method == HttpRequest.HttpMethod.POST) {
                writeBody(conn, p, callBack);
            }
            int code = conn.getResponseCode();
            storeCookies(store, conn, url);
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String body = in == null ? "" : read(in, charsetOf(conn.getContentType(), p.getCharset()),
                    conn.getContentLength(), callBack);
            if (code >= 200 && code < 300) {
                if (expiry > 0) {
                    synchronized (CACHE) {
                        CACHE.put(fullUrl, new Object[]{System.currentTimeMillis() + expiry, body});
                    }
                }
                postSuccess(callBack, body, code);
            } else {
                String msg = conn.getResponseMessage();
                postFailure(callBack, new HttpException(code + ": " + msg), msg);
            }
        } finally {
            conn.disconnect();
        }
    }

    private static String fromCache(String url) {
        synchronized (CACHE) {
            Object[] entry = CACHE.get(url);
            if (entry == null) {
                return null;
            }
            if ((Long) entry[0] < System.currentTimeMillis()) {
                CACHE.remove(url);
                return null;
            }
            return (String) entry[1];
        }
    }

    /** POST 请求体: 设置了 body entity 就发它, 否则有文件时 multipart, 否则表单 */
    private static void writeBody(HttpURLConnection conn, RequestParams p, RequestCallBack<String> callBack)
            throws IOException {
        conn.setDoOutput(true);
        HttpEntity entity = p.getBodyEntity();
        if (entity != null) {
            String type = p.getContentType();
            Header entityType = entity.getContentType();
            if (type == null && entityType != null) {
                type = entityType.getValue();
            }
            if (type != null) {
                conn.setRequestProperty("Content-Type", type);
            }
            long length = entity.getContentLength();
            if (length >= 0) {
                conn.setFixedLengthStreamingMode(length);
            }
            OutputStream out = new ProgressOutputStream(conn.getOutputStream(), length, callBack);
            entity.writeTo(out);
            out.close();
        } else if (!p.getFileParams().isEmpty()) {
            writeMultipart(conn, p, callBack);
        } else {
            byte[] form = URLEncodedUtils.format(p.getBodyParams(), p.getCharset()).getBytes(p.getCharset());
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + p.getCharset());
            conn.setFixedLengthStreamingMode(form.length);
            OutputStream out = new ProgressOutputStream(conn.getOutputStream(), form.length, callBack);
            out.write(form);
            out.close();
        }
    }

    private static void writeMultipart(HttpURLConnection conn, RequestParams p, RequestCallBack<String> callBack)
            throws IOException {
        String boundary = "----xUtilsBoundary" + Long.toHexString(System.nanoTime());
        String charset = p.getCharset();
        List<byte[]> heads = new ArrayList<byte[]>();
        List<Object> contents = new ArrayList<Object>();
        long total = 0;
        for (org.apache.http.NameValuePair pair : p.getBodyParams()) {
            heads.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + pair.getName()
                    + "\"\r\nContent-Type: text/plain; charset=" + charset + "\r\n\r\n").getBytes(charset));
            byte[] value = String.valueOf(pair.getValue()).getBytes(charset);
            contents.add(value);
            total += value.length;
        }
        for (Map.Entry<String, File> file : p.getFileParams().entrySet()) {
            String type = URLConnection.guessContentTypeFromName(file.getValue().getName());
            heads.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                    + "\"; filename=\"" + file.getValue().getName() + "\"\r\nContent-Type: "
                    + (type != null ? type : "application/octet-stream") + "\r\n\r\n").getBytes(charset));
            contents.add(file.getValue());
            total += file.getValue().length();
        }
        byte[] end = ("--" + boundary + "--\r\n").getBytes(charset);
        for (byte[] head : heads) {
            total += head.length + 2;
        }
        total += end.length;
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setFixedLengthStreamingMode(total);
        OutputStream out = new ProgressOutputStream(conn.getOutputStream(), total, callBack);
        byte[] buffer = new byte[8192];
        for (int i = 0; i < heads.size(); i++) {
            out.write(heads.get(i));
            Object content = contents.get(i);
            if (content instanceof File) {
                InputStream in = new FileInputStream((File) content);
                try {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
            } else {
                out.write((byte[]) content);
            }
            out.write('\r');
            out.write('\n');
        }
        out.write(end);
        out.close();
    }

    private static String read(InputStream in, String charset, long total, RequestCallBack<String> callBack)
            throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            long reported = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
                if (bytes.size() - reported >= PROGRESS_STEP) {
                    reported = bytes.size();
                    postLoading(callBack, total, reported, false);
                }
            }
        } finally {
            in.close();
        }
        postLoading(callBack, total >= 0 ? total : bytes.size(), bytes.size(), false);
        return bytes.toString(charset);
    }

    private static String charsetOf(String contentType, String fallback) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase(Locale.US).startsWith("charset=")) {
                    return part.substring(8).replace("\"", "");
                }
            }
        }
        return fallback;
    }

    /** 拼出此 URL 该带的 cookie: 未过期、域名与路径相符、secure 的只走 https */
    private static String cookieHeader(CookieStore store, URL url) {
        if (store == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        Date now = new Date();
        String host = url.getHost().toLowerCase(Locale.US);
        String path = url.getPath().length() == 0 ? "/" : url.getPath();
        for (Cookie cookie : store.getCookies()) {
            if (cookie.isExpired(now) || !domainMatches(cookie.getDomain(), host)
                    || (cookie.getPath() != null && !path.startsWith(cookie.getPath()))
                    || (cookie.isSecure() && !"https".equals(url.getProtocol()))) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(cookie.getName()).append('=').append(cookie.getValue());
        }
        return sb.toString();
    }

    private static boolean domainMatches(String domain, String host) {
        if (domain == null) {
            return false;
        }
        domain = domain.toLowerCase(Locale.US);
        if (domain.startsWith(".")) {
            domain = domain.substring(1);
        }
        return host.equals(domain) || host.endsWith("." + domain);
    }

    private static void storeCookies(CookieStore store, HttpURLConnection conn, URL url) {
        if (store == null) {
            return;
        }
        for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
            if (header.getKey() == null || !header.getKey().equalsIgnoreCase("Set-Cookie")) {
                continue;
            }
            for (String value : header.getValue()) {
                List<HttpCookie> parsed;
                try {
                    parsed = HttpCookie.parse(value);
                } catch (IllegalArgumentException e) {
                    continue;
                }
                for (HttpCookie c : parsed) {
                    BasicClientCookie cookie = new BasicClientCookie(c.getName(), c.getValue());
                    cookie.setDomain(c.getDomain() != null ? c.getDomain() : url.getHost());
                    cookie.setPath(c.getPath() != null ? c.getPath() : "/");
                    cookie.setSecure(c.getSecure());
                    if (c.getMaxAge() >= 0) {
                        cookie.setExpiryDate(new Date(System.currentTimeMillis() + c.getMaxAge() * 1000L));
                    }
                    store.addCookie(cookie);
                }
            }
        }
    }

    private static void postSuccess(final RequestCallBack<String> callBack, final String result, final int code) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(new ResponseInfo<String>(result, code));
            }
        });
    }

    private static void postFailure(final RequestCallBack<String> callBack, final HttpException error,
                                    final String msg) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }

    private static void postLoading(final RequestCallBack<String> callBack, final long total, final long current,
                                    final boolean uploading) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, uploading);
            }
        });
    }

    /** 发送请求体时按 PROGRESS_STEP 报告上传进度 */
    private static class ProgressOutputStream extends FilterOutputStream {
        private final long total;
        private final RequestCallBack<String> callBack;
        private long written;
        private long reported;

        ProgressOutputStream(OutputStream out, long total, RequestCallBack<String> callBack) {
            super(out);
            this.total = total;
            this.callBack = callBack;
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            count(1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            count(len);
        }

        private void count(int n) {
            written += n;
            if (written - reported >= PROGRESS_STEP || written == total) {
                reported = written;
                postLoading(callBack, total >= 0 ? total : written, written, true);
            }
        }
    }
}
