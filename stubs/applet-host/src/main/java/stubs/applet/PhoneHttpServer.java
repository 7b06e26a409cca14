/*
 * Stand-in for the phone's native web server (lighttpd with FastCGI; not in the repo): the HTTP
 * endpoints that the file-transfer applet (002_swift) calls, served on loopback from a folder on
 * this machine that plays the phone's storage. A phone path is an absolute path, as 001's
 * UploadServer takes it; only paths inside the folder are served (others: 403).
 *   GET  /ws/content/mimetypes                    "<ext> <mime>" lines: the media types the phone registers
 *   HEAD, GET (Range), PUT, DELETE /ws/fcgiphp/julf/<path>   the file at <path>
 *   PUT  /ws/content/files/<path>                 registers an uploaded media file
 * Usage: PhoneHttpServer <folder> <port>
 */
package stubs.applet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneHttpServer {
    static final String FILES = "/ws/fcgiphp/julf", MEDIA = "/ws/content/files", MIMETYPES = "/ws/content/mimetypes";
    static final String[] MEDIA_TYPES = { "jpg image/jpeg", "jpeg image/jpeg", "png image/png", "gif image/gif",
            "bmp image/bmp", "mp3 audio/mpeg", "wav audio/x-wav", "ogg audio/ogg", "mp4 video/mp4", "3gp video/3gpp" };
    static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    final File root;
    final HttpServer server;
    /** The phone's media database: files registered after an upload. */
    final Set<String> media = ConcurrentHashMap.newKeySet();

    public PhoneHttpServer(File folder, int port) throws IOException {
        root = folder.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 10);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
    }

    public PhoneHttpServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new PhoneHttpServer(new File(args[0]), Integer.parseInt(args[1])).start();
        System.out.println("phone's HTTP stand-in on http://127.0.0.1:" + args[1] + "/, storage " + args[0]);
    }

    void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        String range = ex.getRequestHeaders().getFirst("Range");
        int code;
        try {
            if (path.equals(MIMETYPES)) {
                code = send(ex, 200, String.join("\n", MEDIA_TYPES).getBytes("US-ASCII"));
            } else if (path.startsWith(FILES + "/")) {
                code = file(ex, method, phoneFile(path.substring(FILES.length())), range);
            } else if (path.startsWith(MEDIA + "/") && method.equals("PUT")) {
                File f = phoneFile(path.substring(MEDIA.length()));
                code = f == null ? 403 : !f.isFile() ? 404 : media.add(f.getPath()) ? 201 : 204;
                ex.sendResponseHeaders(code, -1);
            } else {
                ex.sendResponseHeaders(code = 404, -1);
            }
        } finally {
            ex.close();
        }
        System.out.println("phone: " + method + " " + path + (range == null ? "" : " " + range) + " -> " + code);
    }

    /** The file at a phone path, or null outside the phone's folder. */
    File phoneFile(String path) throws IOException {
        File f = new File(path).getCanonicalFile();
        return f.toPath().startsWith(root.toPath()) ? f : null;
    }

    int file(HttpExchange ex, String method, File f, String range) throws IOException {
        if (f == null) {
            ex.sendResponseHeaders(403, -1);
            return 403;
        }
        switch (method) {
        case "HEAD":
            if (!f.isFile()) break;
            ex.getResponseHeaders().set("Content-Length", Long.toString(f.length()));
            ex.sendResponseHeaders(200, -1);
            return 200;
        case "GET":
            if (!f.isFile()) break;
            return get(ex, f, range);
        case "PUT":
            if (!f.getParentFile().isDirectory()) {
                ex.sendResponseHeaders(403, -1);
                return 403;
            }
            if (f.isDirectory()) {
                ex.sendResponseHeaders(409, -1);
                return 409;
            }
            boolean existed = f.exists();
            try (InputStream in = ex.getRequestBody()) {
                Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            ex.sendResponseHeaders(existed ? 204 : 201, -1);
            return existed ? 204 : 201;
        case "DELETE":
            if (!f.isFile() || !f.delete()) break;
            ex.sendResponseHeaders(204, -1);
            return 204;
        default:
            ex.sendResponseHeaders(405, -1);
            return 405;
        }
        ex.sendResponseHeaders(404, -1);
        return 404;
    }

    /** The file, or with a Range header the bytes from..to (an end past the file stops at its end). */
    int get(HttpExchange ex, File f, String range) throws IOException {
        long size = f.length(), from = 0, to = size - 1;
        Matcher m = range == null ? null : RANGE.matcher(range);
        // A start at or past the end, a suffix range or several ranges get the whole file with
        // 200, where a standard server answers an unsatisfiable start with 416.
        boolean partial = m != null && m.matches() && Long.parseLong(m.group(1)) < size;
        if (partial) {
            from = Long.parseLong(m.group(1));
            if (!m.group(2).isEmpty()) to = Math.min(to, Long.parseLong(m.group(2)));
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
        }
        int code = partial ? 206 : 200;
        ex.sendResponseHeaders(code, to - from + 1 == 0 ? -1 : to - from + 1);
        try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[65536];
            for (long left = to - from + 1; left > 0; ) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                if (n < 0) break;
                out.write(buf, 0, n);
                left -= n;
            }
        }
        return code;
    }

    static int send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        return code;
    }
}
