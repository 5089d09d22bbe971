// 替代品: 应用的后台接口不可获取，此为本机上的最小实现（JDK 自带 com.sun.net.httpserver），
// 只答 ApiAskService 中应用真正调用的三个接口：模板详情、模板文件、文档统计
package com.telririx.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 启动：java -cp target/classes com.telririx.backend.BackendStub [端口，默认 8765]
 * 模板数据目录：工作目录下的 stubs/templates（<id>.json 为该模板的工作表 JSON）
 */
public class BackendStub {

    private final HttpServer server;
    private final Path templates;
    private final Map<String, AtomicInteger> counts = new ConcurrentHashMap<>();

    private BackendStub(int port) throws IOException {
        templates = Paths.get("stubs/templates");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendStub start(int port) throws IOException {
        return new BackendStub(port);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * 某类文档统计被调用的次数
     */
    public int count(String type) {
        AtomicInteger n = counts.get(type);
        return n == null ? 0 : n.get();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (path.equals("/v1/template/details")) {//模板详情
            String id = query.get("id");
            if (id != null && id.matches("\\d+") && Files.isRegularFile(templates.resolve(id + ".json"))) {
                send(exchange, 200, "{\"stateCode\":0,\"data\":{\"fileUrl\":\"" + baseUrl() + "v1/template/file/" + id + ".json\"}}");
                return;
            }
        } else if (path.matches("/v1/template/file/\\d+\\.json")) {//模板文件
            Path file = templates.resolve(path.substring(path.lastIndexOf('/') + 1));
            if (Files.isRegularFile(file)) {
                String sheets = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
                send(exchange, 200, "{\"sheetData\":" + quote(sheets.trim()) + "}");
                return;
            }
        } else if (path.equals("/v1/xlsx/record")) {//文档统计
            String type = String.valueOf(query.get("type"));
            int n = counts.computeIfAbsent(type, k -> new AtomicInteger()).incrementAndGet();
            System.out.println("xlsx record: type=" + type + " count=" + n);
            send(exchange, 200, "{\"stateCode\":0}");
            return;
        }
        send(exchange, 404, "{\"stateCode\":404}");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    /**
     * 字符串转为 JSON 字符串
     */
    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                sb.append('\\').append(ch);
            } else if (ch < 0x20) {
                sb.append(String.format("\\u%04x", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.append('"').toString();
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        BackendStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("后台替代服务已启动: " + stub.baseUrl() + " 模板目录: " + stub.templates.toAbsolutePath());
    }
}
