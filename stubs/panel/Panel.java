// Stand-in for the alarm panel's network module and the update server (not the real device):
// a small local test double that answers the app's HTTP requests and speaks a line-based TCP
// protocol, computing every reply from its arguments, the request and its in-memory state.
// It listens on 127.0.0.1 only.
//
// Usage: java stubs/panel/Panel.java --password PW [--http-port 8080] [--tcp-port 4025]
//        [--mac 0011AABBCCDD] [--labels "Zone 1,Zone 2"] [--version 2] [--lines FILE]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Panel {
    static final String USAGE = "usage: java stubs/panel/Panel.java --password PW [--http-port 8080] [--tcp-port 4025]"
            + " [--mac 0011AABBCCDD] [--labels \"Zone 1,Zone 2\"] [--version 2] [--lines FILE]";
    static final InetAddress LOCAL = InetAddress.getLoopbackAddress();

    // configuration
    static String password;
    static int httpPort = 8080, tcpPort = 4025, version = 2;
    static String mac = "0011AABBCCDD";
    static List<String> labels = List.of("Zone 1", "Zone 2");
    static List<String> lines = List.of();

    // in-memory state (guarded by "Panel.class")
    static final long started = System.currentTimeMillis();
    static final Map<Integer, Map<String, Object>> slots = new TreeMap<>();
    static int logins, requests, motionMode;
    static boolean armed;
    static String lastSent = "";
    static final List<PrintWriter> clients = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws Exception {
        for (int i = 0; i < args.length; i++) {
            String key = args[i];
            if (i + 1 >= args.length) fail("missing value for " + key);
            String value = args[++i];
            switch (key) {
                case "--password" -> password = value;
                case "--http-port" -> httpPort = parsePort(value);
                case "--tcp-port" -> tcpPort = parsePort(value);
                case "--mac" -> mac = value;
                case "--version" -> version = Integer.parseInt(value);
                case "--labels" -> labels = Arrays.stream(value.split(",")).map(String::trim).toList();
                case "--lines" -> lines = Files.readAllLines(Path.of(value));
                default -> fail("unknown option " + key);
            }
        }
        if (password == null) fail("--password is required");
        if (!mac.matches("[0-9A-Fa-f]{12}")) fail("--mac must be 12 hex digits");

        HttpServer http = HttpServer.create(new InetSocketAddress(LOCAL, httpPort), 0);
        http.createContext("/", Panel::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        ServerSocket tcp = new ServerSocket(tcpPort, 50, LOCAL);
        System.out.println("panel stand-in listening: HTTP http://127.0.0.1:" + httpPort
                + "/ , TCP 127.0.0.1:" + tcpPort + " (mac " + mac + ", update version " + version + ")");

        Thread console = new Thread(Panel::readConsole, "stdin");
        console.setDaemon(true);
        console.start();
        while (true) {
            Socket socket = tcp.accept();
            new Thread(() -> serveClient(socket), "tcp-" + socket.getPort()).start();
        }
    }

    static void fail(String message) {
        System.err.println(message + "\n" + USAGE);
        System.exit(2);
    }

    static int parsePort(String value) {
        int port = Integer.parseInt(value);
        if (port < 1 || port > 65535) fail("bad port " + value);
        return port;
    }

    // ---------------------------------------------------------------- HTTP

    static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            synchronized (Panel.class) { requests++; }
            if (path.equals("/default/checkForUpdate")) {
                send(ex, 200, "application/json", json(ordered("version", version,
                        "url", "http://127.0.0.1:" + httpPort + "/app-release.apk")));
                return;
            }
            if (path.equals("/app-release.apk")) {
                send(ex, 200, "application/vnd.android.package-archive", apk());
                return;
            }
            String expected = "Basic " + Base64.getEncoder().encodeToString(
                    ("user:" + password).getBytes(StandardCharsets.ISO_8859_1));
            if (!expected.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"panel\"");
                send(ex, 401, "text/plain", "401 Unauthorized\n".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object body;
            int status = 200;
            synchronized (Panel.class) {
                switch (path) {
                    case "/A" -> body = ordered("login", "ok", "count", ++logins);
                    case "/B" -> {
                        try {
                            body = command(query(ex.getRequestURI().getRawQuery()));
                        } catch (IllegalArgumentException e) {
                            status = 400;
                            body = ordered("error", e.getMessage());
                        }
                    }
                    case "/C" -> body = ordered("partitions", List.of(ordered("number", 1,
                            "ready", !armed, "armed", armed, "logins", logins, "lastLine", lastSent)));
                    case "/D" -> body = ordered("labels", labels);
                    case "/E" -> body = ordered("mac", mac, "version", version,
                            "uptime", (System.currentTimeMillis() - started) / 1000,
                            "requests", requests, "logins", logins, "motionMode", motionMode,
                            "tcpClients", clients.size());
                    case "/3" -> {
                        String html = "<html><head><title>Network module</title></head><body>\n"
                                + "<p>MAC: " + mac + "</p>\n</body></html>\n";
                        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    default -> {
                        status = 404;
                        body = ordered("error", "no such path " + path);
                    }
                }
            }
            send(ex, status, "application/json", json(body));
        } catch (RuntimeException e) {
            System.err.println("request failed: " + e);
        }
    }

    static Map<String, Object> command(Map<String, String> q) {
        String a = q.get("A"), p = q.get("P");
        if (a == null || !a.matches("[0-9A-Fa-f]{2}")) throw new IllegalArgumentException("A must be two hex digits");
        if (p == null || !p.matches("\\d{1,6}")) throw new IllegalArgumentException("P must be a number");
        String cmd = a.toUpperCase();
        int slot = Integer.parseInt(p);
        if (cmd.equals("08")) {                      // P is the motion-detection mode, not a slot
            motionMode = slot;
            return ordered("command", cmd, "mode", motionMode);
        }
        Map<String, Object> answer = ordered("command", cmd, "slot", slot);
        Map<String, Object> s = slots.computeIfAbsent(slot, k -> freshState());
        switch (cmd) {
            case "00" -> { }
            case "01" -> s.put("recording", true);
            case "06" -> s.put("recording", false);
            case "02" -> s.put("channel", need(q, "C"));
            case "03" -> s.put("cameraId", need(q, "C"));
            case "04" -> s.put("zoom", number(need(q, "Z"), "Z"));
            case "05" -> s.put("brightness", number(need(q, "Z"), "Z"));
            case "07" -> s.put("snapshots", (Integer) s.get("snapshots") + 1);
            case "09" -> {
                int drain = 5 * (Integer) s.get("snapshots") + (Boolean.TRUE.equals(s.get("recording")) ? 10 : 0);
                s.put("battery", Math.max(0, 100 - drain));
            }
            case "0A" -> { s.clear(); s.putAll(freshState()); }
            case "0B" -> s.put("outputMode", need(q, "O"));
            case "0C" -> s.put("option", need(q, "O"));
            default -> throw new IllegalArgumentException("unknown command " + cmd);
        }
        answer.putAll(s);
        return answer;
    }

    static Map<String, Object> freshState() {
        return ordered("recording", false, "channel", "", "cameraId", "", "zoom", 0,
                "brightness", 0, "snapshots", 0, "battery", 100, "outputMode", "", "option", "");
    }

    static String need(Map<String, String> q, String key) {
        String v = q.get(key);
        if (v == null || v.isEmpty()) throw new IllegalArgumentException("missing " + key);
        return v;
    }

    static int number(String v, String key) {
        if (!v.matches("\\d{1,6}")) throw new IllegalArgumentException(key + " must be a number");
        return Integer.parseInt(v);
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    static byte[] apk() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(String.valueOf(version).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    static Map<String, Object> ordered(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static byte[] json(Object o) {
        return (toJson(o) + "\n").getBytes(StandardCharsets.UTF_8);
    }

    static String toJson(Object o) {
        if (o == null) return "null";
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        if (o instanceof Map<?, ?> m) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            m.forEach((k, v) -> j.add(toJson(String.valueOf(k)) + ":" + toJson(v)));
            return j.toString();
        }
        if (o instanceof Collection<?> c) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            c.forEach(v -> j.add(toJson(v)));
            return j.toString();
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : o.toString().toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }

    // ---------------------------------------------------------------- TCP

    static void serveClient(Socket socket) {
        String who = "tcp client " + socket.getPort();
        PrintWriter out = null;
        try (socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
            System.out.println(who + " connected");
            write(out, "Login:");
            String pw = in.readLine();
            if (pw == null || !pw.trim().equals(password)) {
                write(out, "FAILED");
                System.out.println(who + " login FAILED");
                return;
            }
            write(out, "OK");
            System.out.println(who + " logged in");
            for (String line : lines) {
                write(out, line);
                noteSent(line);
            }
            clients.add(out);
            String line;
            while ((line = in.readLine()) != null) System.out.println("received: " + line);
        } catch (IOException e) {
            System.out.println(who + ": " + e.getMessage());
        } finally {
            if (out != null) clients.remove(out);
            System.out.println(who + " closed");
        }
    }

    static void write(PrintWriter out, String line) {
        synchronized (out) {
            out.print(line + "\r\n");
            out.flush();
        }
    }

    // A sent line mentioning "disarm" disarms partition 1; one mentioning "arm" otherwise arms it.
    static synchronized void noteSent(String line) {
        lastSent = line;
        String l = line.toLowerCase();
        if (l.contains("disarm")) armed = false;
        else if (l.contains("arm")) armed = true;
    }

    static void readConsole() {
        try (BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = stdin.readLine()) != null) {
                noteSent(line);
                for (PrintWriter c : clients) write(c, line);
                System.out.println("sent to " + clients.size() + " client(s): " + line);
            }
        } catch (IOException e) {
            System.err.println("stdin: " + e.getMessage());
        }
    }
}
