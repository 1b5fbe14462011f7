// Stand-in for the study server (which can't be had here): a small HTTP server on this machine that answers the
// app's calls from the files in one folder and keeps what the app uploads.
package com.lanteren.xs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The folder holds:
 * <ul>
 * <li>study.xml: the study; every "${server}" in it is replaced by this server's base URL;</li>
 * <li>forms/NAME.xml: the XForms, at /forms/NAME.xml; forms/NAME-media/FILE: their media, listed by the OpenRosa
 * manifest at /forms/NAME/manifest and served at /forms/NAME/media/FILE.</li>
 * </ul>
 * Calls: POST /api/v2/oauth/token?scope=/studies/S/probands/P&amp;auth=A (the coupling URL) answers the tokens with
 * instanceUrl = this server's /api/v2; below it, with the issued token in the Authorization header,
 * GET /studies/S/probands/P/study, POST /studies/S/probands/P/{results,debuglogs,logs} (multipart; the parts are
 * kept in uploads/KIND/N/) and PUT /devices/ID (the JSON body is kept in uploads/devices/ID.json).
 */
public class StudyServer {

    private static final Pattern PROBAND = Pattern.compile("/api/v2/studies/([^/]+)/probands/([^/]+)/(study|results|debuglogs|logs)");

    private final File folder;
    private final HttpServer server;
    /** Issued tokens stay valid for a server started again in this JVM, as a real server's do across a restart. */
    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final AtomicInteger uploads = new AtomicInteger();

    public StudyServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
            } finally {
                exchange.close();
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A coupling URL for participant proband of study, as the app scans it. */
    public String getCouplingUrl(String study, String proband) {
        return getBaseUrl() + "/api/v2/oauth/token?scope=/studies/" + study + "/probands/" + proband + "&auth=" + UUID.randomUUID();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (path.equals("/api/v2/oauth/token") && method.equals("POST")) {
            String query = exchange.getRequestURI().getRawQuery();
            Matcher scope = Pattern.compile("scope=/studies/([^/&]+)/probands/([^/&]+)").matcher(
                    URLDecoder.decode(query == null ? "" : query, StandardCharsets.UTF_8));
            if (!scope.find() || !query.contains("auth=")) {
                send(exchange, 401, json("code", "401", "message", "no scope or auth"), "application/json");
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            send(exchange, 200, json("authToken", token, "refreshToken", UUID.randomUUID().toString(),
                    "instanceUrl", getBaseUrl() + "/api/v2", "studyId", scope.group(1), "probandId", scope.group(2)),
                    "application/json");
        } else if (path.startsWith("/forms/")) {
            serveForm(exchange, path.substring("/forms/".length()));
        } else if (!tokens.contains(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")))) {
            send(exchange, 401, json("code", "401", "message", "not authorised"), "application/json");
        } else if (path.startsWith("/api/v2/devices/") && method.equals("PUT")) {
            File file = new File(folder, "uploads/devices/" + new File(path).getName() + ".json");
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), exchange.getRequestBody().readAllBytes());
            send(exchange, 200, new byte[0], "text/plain");
        } else {
            Matcher call = PROBAND.matcher(path);
            if (!call.matches()) {
                send(exchange, 404, json("code", "404", "message", path), "application/json");
            } else if (call.group(3).equals("study")) {
                String study = new String(Files.readAllBytes(new File(folder, "study.xml").toPath()), StandardCharsets.UTF_8);
                send(exchange, 200, study.replace("${server}", getBaseUrl()).getBytes(StandardCharsets.UTF_8), "text/xml");
            } else {
                File dir = new File(folder, "uploads/" + call.group(3) + "/" + uploads.incrementAndGet());
                keepParts(exchange, dir);
                send(exchange, 201, new byte[0], "text/plain");
            }
        }
    }

    private void serveForm(HttpExchange exchange, String rest) throws IOException {
        File forms = new File(folder, "forms");
        String[] parts = rest.split("/");
        if (parts.length == 2 && parts[1].equals("manifest")) {
            StringBuilder manifest = new StringBuilder("<manifest xmlns=\"http://openrosa.org/xforms/xformsManifest\">");
            File[] media = new File(forms, parts[0] + "-media").listFiles();
            for (File file : media == null ? new File[0] : media) {
                manifest.append("<mediaFile><filename>").append(file.getName()).append("</filename><hash>md5:")
                        .append(md5(Files.readAllBytes(file.toPath()))).append("</hash><downloadUrl>")
                        .append(getBaseUrl()).append("/forms/").append(parts[0]).append("/media/").append(file.getName())
                        .append("</downloadUrl></mediaFile>");
            }
            send(exchange, 200, manifest.append("</manifest>").toString().getBytes(StandardCharsets.UTF_8), "text/xml");
            return;
        }
        File file = parts.length == 3 && parts[1].equals("media")
                ? new File(forms, parts[0] + "-media/" + new File(parts[2]).getName())
                : new File(forms, new File(rest).getName());
        if (!file.isFile()) {
            send(exchange, 404, new byte[0], "text/plain");
        } else {
            send(exchange, 200, Files.readAllBytes(file.toPath()), "text/xml");
        }
    }

    /** Keeps each part of a multipart body in dir, under its file name (or its name). */
    private static void keepParts(HttpExchange exchange, File dir) throws IOException {
        dir.mkdirs();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) {
            Files.write(new File(dir, "body").toPath(), body);
            return;
        }
        byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "").split(";")[0]).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, headersStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                name.find();
            }
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            Files.write(new File(dir, new File(name.group(1)).getName()).toPath(), content);
            start = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] json(String... keysAndValues) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.append(i == 0 ? "" : ",").append('"').append(keysAndValues[i]).append("\":\"")
                    .append(keysAndValues[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return json.append('}').toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String contentType) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.getResponseHeaders().set("X-OpenRosa-Version", "1.0");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: StudyServer <folder with study.xml and forms/> [port]");
            System.exit(2);
        }
        StudyServer server = new StudyServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        server.start();
        System.out.println("Study server at " + server.getBaseUrl() + "; coupling URL: " + server.getCouplingUrl("1", "1"));
    }
}
