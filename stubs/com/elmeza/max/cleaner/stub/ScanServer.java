// Stand-in for the cloud-scan server, which cannot be had: a plain HTTP server on 127.0.0.1.
package com.elmeza.max.cleaner.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the cloud-scan server behind Global.URL_SCAN (DOMAIN + "/query"), which cannot be
 * had. It listens on 127.0.0.1 only.
 * POST /query: the form field data is the JSON list VirusScanner sends ([{"m":md5,"c":..,"p":..}]);
 * the reply maps each "m" to "black" when it is in the bad-MD5 list it was given, else "white".
 * GET /test/NAME: the file NAME of the test-files folder, as it is (the Wi-Fi speed test's URL_TEST).
 * Start: java stubs/com/elmeza/max/cleaner/stub/ScanServer.java PORT BAD_MD5_FILE TEST_FOLDER
 * (BAD_MD5_FILE holds one MD5 a line).
 */
public class ScanServer {

    private static final Pattern MD5_FIELD = Pattern.compile("\"m\"\\s*:\\s*\"([^\"]*)\"");

    private final HttpServer mServer;
    private final Set<String> mBadMd5 = new HashSet<>();
    private final File mTestDir;

    public ScanServer(int port, Collection<String> badMd5, File testDir) throws IOException {
        for (String md5 : badMd5) {
            if (md5.trim().length() > 0) {
                mBadMd5.add(md5.trim().toLowerCase());
            }
        }
        mTestDir = testDir;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/query", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                query(exchange);
            }
        });
        mServer.createContext("/test/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                testFile(exchange);
            }
        });
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void query(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, new byte[0]);
            return;
        }
        String data = "";
        for (String pair : new String(readAll(exchange.getRequestBody()), "UTF-8").split("&")) {
            if (pair.startsWith("data=")) {
                data = URLDecoder.decode(pair.substring(5), "UTF-8");
            }
        }
        Map<String, String> verdicts = new LinkedHashMap<>();
        Matcher matcher = MD5_FIELD.matcher(data);
        while (matcher.find()) {
            String md5 = matcher.group(1).toLowerCase();
            verdicts.put(md5, mBadMd5.contains(md5) ? "black" : "white");
        }
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, String> verdict : verdicts.entrySet()) {
            if (json.length() > 1) {
                json.append(',');
            }
            json.append('"').append(verdict.getKey()).append("\":\"").append(verdict.getValue()).append('"');
        }
        json.append('}');
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        reply(exchange, 200, json.toString().getBytes("UTF-8"));
    }

    private void testFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/test/".length());
        File file = new File(mTestDir, name);
        if (!"GET".equals(exchange.getRequestMethod()) || !file.isFile()
                || !file.getCanonicalPath().startsWith(mTestDir.getCanonicalPath() + File.separator)) {
            reply(exchange, 404, new byte[0]);
            return;
        }
        reply(exchange, 200, readAll(new FileInputStream(file)));
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 3) {
            System.err.println("usage: ScanServer PORT BAD_MD5_FILE TEST_FOLDER");
            System.exit(2);
        }
        new ScanServer(Integer.parseInt(args[0]), Files.readAllLines(new File(args[1]).toPath()),
                new File(args[2]));
        System.out.println("ScanServer on http://127.0.0.1:" + args[0]);
    }
}
