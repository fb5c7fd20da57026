/*
 * Stand-in for the call-centre server the app talks to: REST under /api/ on the JDK's HttpServer
 * and the socket.io namespaces /im/agent and /callcenter/event on netty-socketio, on 127.0.0.1,
 * with in-memory data seeded from data.json in this folder. Used by the tests and the start
 * command only.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StubServer {

    /**
     * Answers one REST call: returns the reply's data, or throws ApiError.
     */
    public interface Handler {
        Object handle(Request r) throws Exception;
    }

    public static class ApiError extends RuntimeException {
        final Object code;

        public ApiError(Object code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static class Request {
        public String method;
        public String path;
        public Map<String, String> query = new HashMap<>();
        public Map<String, String> form = new HashMap<>();
        public byte[] body;
        public String contentType;
        /** The agent whose token came with the call, and the token; null on open calls. */
        public JSONObject agent;
        public String token;

        public String q(String name) {
            String v = query.get(name);
            return v != null ? v : form.get(name);
        }

        public JSONObject json() {
            return JSON.parseObject(new String(body, StandardCharsets.UTF_8));
        }
    }

    /** Everything the server knows, seeded from data.json; the handlers read and change it. */
    public final JSONObject data;
    /** http://127.0.0.1:port/api/ */
    public String baseUrl;
    /** http://127.0.0.1:port/voice/, the voiceprint service */
    public String voiceUrl;
    /** http://127.0.0.1:port of the socket.io server */
    public String socketAddress;
    /** Folder the uploaded and downloadable files live in. */
    public final File files;
    public final Map<String, JSONObject> tokens = new ConcurrentHashMap<>();
    public SocketIONamespace imAgent;
    public SocketIONamespace callcenter;

    /** Tokens of the voiceprint service. */
    public final Set<String> voiceTokens = ConcurrentHashMap.newKeySet();

    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Handler> openRoutes = new HashMap<>();
    private final Map<String, Handler> voiceRoutes = new HashMap<>();
    private HttpServer http;
    private SocketIOServer io;

    public StubServer() throws Exception {
        String text = new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), StandardCharsets.UTF_8);
        data = JSON.parseObject(text);
        files = Files.createTempDirectory("stub-files").toFile();
        for (Object o : list("callrecords")) {
            ago((JSONObject) o, "starttime", "answertime", "endtime");
        }
        for (Object o : list("agentusers")) {
            ago((JSONObject) o, "logindate", "lastmessage", "updatetime");
        }
        for (Object o : list("chatmessages")) {
            ago((JSONObject) o, "updatetime");
        }
        for (Object o : list("messages")) {
            JSONObject m = (JSONObject) o;
            ago(m, "createDate");
            m.put("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(m.getLongValue("createDate"))));
        }
        SessionApi.register(this);
        CallApi.register(this);
        ContactApi.register(this);
        ImApi.register(this);
        VoiceApi.register(this);
    }

    /**
     * Seeded times are given as minutes before the server starts ("starttimeAgo": 90); they
     * become epoch milliseconds as text.
     */
    static void ago(JSONObject item, String... fields) {
        for (String f : fields) {
            if (item.containsKey(f + "Ago")) {
                item.put(f, String.valueOf(System.currentTimeMillis() - item.getLongValue(f + "Ago") * 60000));
                item.remove(f + "Ago");
            }
        }
    }

    public static StubServer start() throws Exception {
        StubServer s = new StubServer();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.http.createContext("/", s::serve);
        s.http.setExecutor(Executors.newCachedThreadPool());
        s.http.start();
        s.baseUrl = "http://127.0.0.1:" + s.http.getAddress().getPort() + "/api/";
        s.voiceUrl = "http://127.0.0.1:" + s.http.getAddress().getPort() + "/voice/";

        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        config.setPort(port);
        config.setBossThreads(1);
        config.setWorkerThreads(2);
        s.io = new SocketIOServer(config);
        s.imAgent = s.io.addNamespace("/im/agent");
        s.callcenter = s.io.addNamespace("/callcenter/event");
        ImApi.sockets(s);
        CallApi.sockets(s);
        s.io.start();
        s.socketAddress = "http://127.0.0.1:" + port;
        return s;
    }

    public void stop() {
        http.stop(0);
        io.stop();
    }

    /** A call that needs a valid token. */
    public void route(String method, String path, Handler h) {
        routes.put(method + " /api/" + path, h);
    }

    /** A call anyone may make. */
    public void open(String method, String path, Handler h) {
        openRoutes.put(method + " /api/" + path, h);
    }

    /** A stub-only call that plays the outside world (a visitor, a customer, a supervisor). */
    public void stub(String path, Handler h) {
        openRoutes.put("POST /stub/" + path, h);
    }

    /** A call to the voiceprint service; all but the token call need a voiceprint token. */
    public void voice(String method, String path, Handler h) {
        voiceRoutes.put(method + " /voice/" + path, h);
    }

    public String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    /** The stored items of a list whose field equals the value. */
    public List<JSONObject> findAll(String list, String field, Object value) {
        List<JSONObject> found = new ArrayList<>();
        for (Object o : list(list)) {
            JSONObject item = (JSONObject) o;
            if (value != null && String.valueOf(value).equals(item.getString(field))) {
                found.add(item);
            }
        }
        return found;
    }

    /** One page (1-based) of a list, as {"total": n, "items": [...]}. */
    public static List<JSONObject> page(List<JSONObject> all, int p, int ps) {
        int from = Math.min(all.size(), Math.max(0, (p - 1) * ps));
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + ps)));
    }

    public static int num(String s, int dflt) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return dflt;
        }
    }

    /** The parts of a multipart/form-data body: name to {filename, bytes} (text parts: filename null). */
    /** A 16-bit mono WAV of the PCM bytes. */
    public static byte[] wav(byte[] pcm, int rate) {
        ByteBuffer h = ByteBuffer.allocate(44 + pcm.length).order(ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(pcm.length).put(pcm);
        return h.array();
    }

    public static Map<String, Object[]> multipart(Request r) {
        Map<String, Object[]> parts = new HashMap<>();
        String boundary = "--" + r.contentType.substring(r.contentType.indexOf("boundary=") + 9).replace("\"", "");
        byte[] b = r.body;
        byte[] sep = boundary.getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length + 2;
            int next = indexOf(b, sep, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(b, start, headerEnd - start, StandardCharsets.UTF_8);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            byte[] content = Arrays.copyOfRange(b, headerEnd + 4, next - 2);
            if (name.find()) {
                parts.put(name.group(1), new Object[]{file.find() ? file.group(1) : null, content});
            }
            pos = next;
        }
        return parts;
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

    public String issueToken(JSONObject agent) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, agent);
        return token;
    }

    public JSONArray list(String name) {
        return data.getJSONArray(name);
    }

    /** The first element of a seeded list whose field equals the value, or null. */
    public JSONObject find(String list, String field, Object value) {
        for (Object o : list(list)) {
            JSONObject item = (JSONObject) o;
            if (value != null && String.valueOf(value).equals(item.getString(field))) {
                return item;
            }
        }
        return null;
    }

    /** The socket.io clients of a namespace that connected with ?userid=... */
    public List<SocketIOClient> clients(SocketIONamespace ns, String userid) {
        List<SocketIOClient> list = new ArrayList<>();
        for (SocketIOClient c : ns.getAllClients()) {
            if (userid != null && userid.equals(c.getHandshakeData().getSingleUrlParam("userid"))) {
                list.add(c);
            }
        }
        return list;
    }

    private void serve(HttpExchange ex) {
        JSONObject reply = new JSONObject();
        try {
            Request r = new Request();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            parse(ex.getRequestURI().getRawQuery(), r.query);
            r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            r.body = read(ex.getRequestBody());
            if (r.contentType != null && r.contentType.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(r.body, StandardCharsets.UTF_8), r.form);
            }
            String key = r.method + " " + r.path;
            Handler h = openRoutes.get(key);
            if (h == null && voiceRoutes.containsKey(key)) {
                h = voiceRoutes.get(key);
                String token = ex.getRequestHeaders().getFirst("authorization");
                if (!r.path.equals("/voice/v1/token") && (token == null || !voiceTokens.contains(token))) {
                    throw new ApiError(401, "token无效");
                }
            } else if (h == null) {
                h = routes.get(key);
                if (h == null) {
                    send(ex, 404, "text/plain", ("no route " + key).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String token = ex.getRequestHeaders().getFirst("authorization");
                r.token = token != null ? token : String.valueOf(r.query.get("authorization"));
                r.agent = tokens.get(r.token);
                if (r.agent == null) {
                    throw new ApiError(1001, "登录已失效，请重新登录");
                }
            }
            Object result = h.handle(r);
            if (result instanceof byte[]) {
                send(ex, 200, "application/octet-stream", (byte[]) result);
                return;
            }
            reply.put("code", 200);
            reply.put("msg", result instanceof String ? result : "成功");
            reply.put("data", result);
        } catch (ApiError e) {
            reply.put("code", e.code);
            reply.put("msg", e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply.put("code", 500);
            reply.put("msg", String.valueOf(e));
        }
        send(ex, 200, "application/json;charset=UTF-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void parse(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            try {
                into.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            } catch (Exception ignored) {
            }
        }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) {
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
