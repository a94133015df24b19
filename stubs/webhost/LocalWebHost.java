package webhost;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 配置文件托管和图床的替身（为本项目编写）：本机 127.0.0.1 上的小型 HTTP 服务，
 * 把 https://*.example 的请求转到这里
 */
public class LocalWebHost {

    private static final String PORT_KEY = "webhost.port";

    //配置文件内容，测试可替换
    public static String configure;

    private static final Map<String, byte[]> PICTURES = new ConcurrentHashMap<>();
    private static boolean factoryInstalled;

    private LocalWebHost() {
    }

    /**
     * 启动服务（每个 JVM 一次），返回端口
     */
    public static synchronized int start() {
        try {
            // The configuration is read from a local file, or set by a test, instead of being
            // fetched from a remote host.
            if (configure == null) {
                configure = new String(Files.readAllBytes(Paths.get("stubs/configure.json")), StandardCharsets.UTF_8);
            }
            if (System.getProperty(PORT_KEY) == null) {
                final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server.createContext("/", new HttpHandler() {
                    @Override
                    public void handle(HttpExchange exchange) throws IOException {
                        serve(exchange);
                    }
                });
                //在守护线程中启动，服务线程不阻止 JVM 退出
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        server.start();
                    }
                });
                thread.setDaemon(true);
                thread.start();
                thread.join();
                System.setProperty(PORT_KEY, String.valueOf(server.getAddress().getPort()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (!factoryInstalled) {
            factoryInstalled = true;
            try {
                URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                    @Override
                    public URLStreamHandler createURLStreamHandler(String protocol) {
                        return "https".equals(protocol) ? new ExampleHandler() : null;
                    }
                });
            } catch (Error e) {
                //已由其他类加载器安装，它会从系统属性读取端口
            }
        }
        return Integer.parseInt(System.getProperty(PORT_KEY));
    }

    /**
     * https://*.example 转到本机服务，其他主机拒绝
     */
    private static class ExampleHandler extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            // Unlike real https, no TLS or DNS lookup happens. A host ending in .example is
            // replaced by the loopback server over plain http, keeping only the path and query,
            // and any other https host throws IOException.
            String host = u.getHost();
            if (host == null || !host.endsWith(".example")) {
                throw new IOException("unknown host " + host);
            }
            return new URL("http://127.0.0.1:" + System.getProperty(PORT_KEY) + u.getFile()).openConnection();
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(method) && path.endsWith("configure.json")) {
            send(exchange, 200, "application/json; charset=utf-8", configure.getBytes(StandardCharsets.UTF_8));
        } else if ("POST".equals(method) && path.equals("/api/upload")) {
            upload(exchange);
        } else if ("GET".equals(method) && path.startsWith("/pictures/") && path.endsWith(".jpg")) {
            byte[] bytes = PICTURES.get(path.substring("/pictures/".length(), path.length() - 4));
            if (bytes == null) {
                send(exchange, 404, "text/plain", "404".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "image/jpeg", bytes);
            }
        } else if ("GET".equals(method) && path.startsWith("/delete/")) {
            JsonObject json = new JsonObject();
            if (PICTURES.remove(path.substring("/delete/".length())) != null) {
                json.addProperty("code", 200);
                json.addProperty("msg", "删除成功");
            } else {
                json.addProperty("code", 404);
                json.addProperty("msg", "图片不存在");
            }
            sendJson(exchange, json);
        } else {
            send(exchange, 404, "text/plain", "404".getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * 上传图片：multipart/form-data，字段 uid、token、file
     */
    private static void upload(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = parseMultipart(exchange.getRequestHeaders().getFirst("Content-Type"),
                exchange.getRequestBody().readAllBytes());
        String uid = parts.containsKey("uid") ? new String(parts.get("uid"), StandardCharsets.UTF_8).trim() : "";
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8).trim() : "";
        JsonObject json = new JsonObject();
        if (uid.isEmpty() || token.isEmpty()) {
            json.addProperty("code", 401);
            json.addProperty("msg", "UID或Token错误");
        } else if (parts.containsKey("file") && parts.get("file").length > 5 * 1024 * 1024) {
            //上传须知：单张图片限制大小为5M
            json.addProperty("code", 413);
            json.addProperty("msg", "单张图片限制大小为5M");
        } else {
            String id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            // Uploaded bytes are kept only in memory for the life of this JVM, unlike a real image
            // host.
            PICTURES.put(id, parts.containsKey("file") ? parts.get("file") : new byte[0]);
            JsonObject data = new JsonObject();
            data.addProperty("url", "https://imgurl.example/pictures/" + id + ".jpg");
            data.addProperty("delete", "https://imgurl.example/delete/" + id);
            json.addProperty("code", 200);
            json.addProperty("msg", "上传成功");
            json.add("data", data);
        }
        sendJson(exchange, json);
    }

    /**
     * 按 boundary 拆分表单，返回 字段名 -> 内容
     */
    private static Map<String, byte[]> parseMultipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!m.find()) {
            return parts;
        }
        byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern namePattern = Pattern.compile("(?i)content-disposition:[^\r\n]*;\\s*name=\"([^\"]*)\"");

        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            pos += delimiter.length;
            //结束标记 "--"
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') {
                break;
            }
            int headersEnd = indexOf(body, headerEnd, pos);
            if (headersEnd < 0) {
                break;
            }
            String headers = new String(body, pos, headersEnd - pos, StandardCharsets.UTF_8);
            int start = headersEnd + headerEnd.length;
            int end = indexOf(body, nextDelimiter, start);
            if (end < 0) {
                break;
            }
            Matcher name = namePattern.matcher(headers);
            if (name.find()) {
                byte[] value = new byte[end - start];
                System.arraycopy(body, start, value, 0, value.length);
                parts.put(name.group(1), value);
            }
            pos = end + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        for (int i = from; i <= data.length - target.length; i++) {
            int j = 0;
            while (j < target.length && data[i + j] == target[j]) {
                j++;
            }
            if (j == target.length) {
                return i;
            }
        }
        return -1;
    }

    private static void sendJson(HttpExchange exchange, JsonObject json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
