package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Stand-in for the app's backend, which can't be had here. From videos.tsv beside it, it answers
 * the video list of a key, counts praises (one for each app id and video) and serves the
 * thumbnails that the data names and the online consultation page.
 * Run alone from the project's root: java stubs/server/stub/StubServer.java [port]
 */
public class StubServer {
    static final Path DIR = Paths.get("stubs", "server");
    /** key, id, title, describe, time, clicknum, videourl, videoimgurl */
    final List<String[]> videos = new ArrayList<>();
    final Map<String, Set<String>> praises = new HashMap<>();
    final HttpServer server;

    public StubServer(int port) throws IOException {
        for (String line : Files.readAllLines(DIR.resolve("videos.tsv"))) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                String[] video = line.split("\t");
                videos.add(video);
                praises.put(video[1], new HashSet<>());
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/video/list", e -> reply(e, "200", "成功", list(query(e).get("key"), host(e))));
        server.createContext("/video/like", e -> like(e, query(e)));
        server.createContext("/consult", e -> send(e, "text/html; charset=utf-8",
                "<html><body><h1>在线咨询</h1><p>请留下您的问题，医生会尽快回复。</p></body></html>"
                        .getBytes(StandardCharsets.UTF_8)));
        for (String image : videos.stream().map(video -> video[7]).collect(Collectors.toSet())) {
            server.createContext(image, e -> send(e, "image/png", Files.readAllBytes(DIR.resolve(image.substring(1)))));
        }
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        new StubServer(port);
        System.out.println("stub server on http://127.0.0.1:" + port + "/");
    }

    String list(String key, String host) {
        StringBuilder json = new StringBuilder("{\"categorya\":[");
        for (String[] v : videos) {
            if (v[0].equals(key)) {
                int clicknum = Integer.parseInt(v[5]) + praises.get(v[1]).size();
                json.append(json.charAt(json.length() - 1) == '[' ? "" : ",")
                        .append(String.format("{\"id\":%s,\"title\":%s,\"describe\":%s,\"time\":%s,\"clicknum\":\"%d\","
                                        + "\"videourl\":%s,\"videoimgurl\":%s}", quote(v[1]), quote(v[2]), quote(v[3]),
                                quote(v[4]), clicknum, quote(host + v[6]), quote(host + v[7])));
            }
        }
        return json.append("]}").toString();
    }

    void like(HttpExchange e, Map<String, String> query) throws IOException {
        Set<String> appIds = praises.get(query.get("id"));
        if (appIds == null) {
            reply(e, "404", "视频不存在", null);
        } else if (!appIds.add(query.get("appid"))) {
            reply(e, "300", "您已经点过赞了", null);
        } else {
            reply(e, "200", "点赞成功", null);
        }
    }

    static void reply(HttpExchange e, String code, String message, String value) throws IOException {
        String json = "{\"resultcode\":" + quote(code) + ",\"resultmsg\":" + quote(message)
                + (value == null ? "" : ",\"resultvalue\":" + value) + "}";
        send(e, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange e, String type, byte[] body) throws IOException {
        e.getResponseHeaders().set("Content-Type", type);
        e.sendResponseHeaders(200, body.length);
        try (OutputStream out = e.getResponseBody()) {
            out.write(body);
        }
    }

    static String host(HttpExchange e) {
        return "http://" + e.getRequestHeaders().getFirst("Host");
    }

    static Map<String, String> query(HttpExchange e) {
        Map<String, String> query = new HashMap<>();
        String raw = e.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
