/*
 * Stand-in for the call-centre server: IM conversations with web visitors on the socket.io
 * namespace /im/agent and their REST calls, with stub-only calls that play a visitor.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.corundumstudio.socketio.SocketIOClient;
import io.netty.util.internal.ThreadExecutorMap;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ImApi {

    static void register(final StubServer s) {
        s.route("GET", "im/agentuser/list", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject a : s.findAll("agentusers", "agentno", r.agent.getString("id"))) {
                if (a.getString("status").equals(r.q("status"))) {
                    list.add(a);
                }
            }
            list.sort((a, b) -> Long.compare(b.getLongValue("updatetime"), a.getLongValue("updatetime")));
            return list;
        });
        s.route("GET", "im/queue", r -> s.findAll("agentusers", "status", "queue"));
        s.route("POST", "im/agentuser/end", r -> {
            JSONObject a = own(s, r, r.json().getString("id"));
            if ("inservice".equals(a.getString("status"))) {
                a.put("status", "end");
                return "会话已结束";
            }
            a.put("status", "deleted");
            return "会话已删除";
        });
        s.route("POST", "im/history", r -> {
            JSONObject req = r.json();
            List<JSONObject> all = s.findAll("chatmessages", "agentuser", req.getString("agentUserId"));
            all.sort((a, b) -> Long.compare(b.getLongValue("updatetime"), a.getLongValue("updatetime")));
            JSONObject page = new JSONObject();
            page.put("totalElements", all.size());
            page.put("data", StubServer.page(all, StubServer.num(req.getString("page"), 1), StubServer.num(req.getString("pageSize"), 20)));
            return page;
        });
        s.route("POST", "im/upload", r -> {
            Map<String, Object[]> parts = StubServer.multipart(r);
            String touser = new String((byte[]) parts.get("touser")[1], "UTF-8");
            String filename = (String) parts.get("file")[0];
            String id = s.newId();
            Files.write(new File(s.files, id).toPath(), (byte[]) parts.get("file")[1]);
            boolean image = filename.toLowerCase().matches(".*\\.(jpg|jpeg|png|gif|bmp|webp)");
            String content = "im/" + (image ? "image" : "file") + ".html?id=" + id;
            JSONObject conv = null;
            for (JSONObject a : s.findAll("agentusers", "userid", touser)) {
                if (!"deleted".equals(a.getString("status"))) {
                    conv = a;
                }
            }
            JSONObject msg = message(s, conv, r.agent.getString("id"), touser, r.agent.getString("uname"), content);
            msg.put("filename", filename);
            return content;
        });
        StubServer.Handler file = r -> Files.readAllBytes(new File(s.files, new File(r.q("id")).getName()).toPath());
        s.route("GET", "im/image.html", file);
        s.route("GET", "im/file.html", file);
        s.route("GET", "im/visitor", r -> {
            JSONObject conv = s.find("agentusers", "userid", r.q("userid"));
            if (conv == null) {
                throw new StubServer.ApiError(404, "访客不存在");
            }
            JSONObject v = new JSONObject();
            for (String key : new String[]{"username", "channel", "phone", "email", "logindate"}) {
                v.put(key, conv.getString(key));
            }
            v.put("contact", ContactApi.linked(s, r.q("userid"), conv.getString("phone")));
            return v;
        });
        s.route("POST", "summary/im", r -> {
            JSONObject req = r.json();
            if (req.getString("categoryJson") == null || req.getString("userid") == null) {
                throw new StubServer.ApiError(400, "缺少服务类型或访客");
            }
            req.put("kind", "im");
            s.list("summaries").add(req);
            return "保存成功";
        });
        s.route("GET", "quickreply/type", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject t : s.findAll("quickTypes", "type", r.q("type"))) {
                if ("pub".equals(t.getString("type")) || r.agent.getString("id").equals(t.getString("agent"))) {
                    list.add(t);
                }
            }
            return list;
        });
        s.route("POST", "quickreply/list", r -> {
            JSONObject req = r.json();
            String q = req.getString("q");
            List<JSONObject> all = new ArrayList<>();
            for (JSONObject t : s.findAll("quickReplies", "cate", req.getString("cate"))) {
                if (q == null || t.getString("content").contains(q)) {
                    all.add(t);
                }
            }
            JSONObject page = new JSONObject();
            page.put("totalElements", all.size());
            page.put("topicList", StubServer.page(all, StubServer.num(req.getString("p"), 0) + 1, StubServer.num(req.getString("ps"), 20)));
            return page;
        });
        s.route("POST", "knowledge/search", r -> {
            List<JSONObject> all = new ArrayList<>();
            for (Object o : s.list("knowledge")) {
                JSONObject k = (JSONObject) o;
                if (r.q("question") == null || k.getString("question").contains(r.q("question"))) {
                    all.add(k);
                }
            }
            return StubServer.page(all, StubServer.num(r.q("page"), 0) + 1, StubServer.num(r.q("size"), 20));
        });
        s.route("GET", "message/list", r -> s.findAll("messages", "agent", r.agent.getString("id")));
        s.route("POST", "message/read", r -> {
            mine(s, r).put("isRead", "0");
            return "已读";
        });
        s.route("POST", "message/delete", r -> {
            s.list("messages").remove(mine(s, r));
            return "已删除";
        });

        // A visitor arrives: served by a ready agent, or waits in the queue.
        s.stub("im/arrive", r -> {
            JSONObject req = r.json();
            JSONObject conv = new JSONObject();
            conv.put("id", s.newId());
            conv.put("appid", "app1");
            conv.put("userid", "v" + s.newId());
            conv.put("username", req.getString("username"));
            conv.put("orgi", "pribevo");
            conv.put("agentserviceid", s.newId());
            conv.put("snsuser", "sns-" + conv.getString("userid"));
            conv.put("channel", req.getOrDefault("channel", "webim"));
            conv.put("phone", req.getString("phone"));
            conv.put("email", req.getString("email"));
            String now = String.valueOf(System.currentTimeMillis());
            conv.put("logindate", now);
            conv.put("lastmessage", now);
            conv.put("updatetime", now);
            conv.put("lastmsg", "");
            JSONObject agent = null;
            for (Object o : s.list("agents")) {
                JSONObject a = (JSONObject) o;
                if ("ready".equals(a.getString("imStatus")) && !s.clients(s.imAgent, a.getString("id")).isEmpty()) {
                    agent = a;
                    break;
                }
            }
            s.list("agentusers").add(conv);
            if (agent == null) {
                conv.put("status", "queue");
                s.imAgent.getBroadcastOperations().sendEvent("status", queue(s));
            } else {
                assign(s, conv, agent);
            }
            return conv;
        });
        // A visitor writes a line, or sends a stored file (message im/file.html?id=..., filename).
        s.stub("im/say", r -> {
            JSONObject req = r.json();
            JSONObject conv = s.find("agentusers", "id", req.getString("id"));
            JSONObject msg = message(s, conv, conv.getString("userid"), conv.getString("agentno"), conv.getString("username"), req.getString("message"));
            msg.put("filename", req.getString("filename"));
            JSONObject event = new JSONObject(msg);
            event.put("calltype", "in");
            event.put("type", "message");
            event.put("channel", conv.getString("channel"));
            send(s, conv.getString("agentno"), "message", event);
            return msg;
        });
        // A visitor leaves: the conversation ends.
        s.stub("im/leave", r -> {
            JSONObject conv = s.find("agentusers", "id", r.json().getString("id"));
            conv.put("status", "end");
            send(s, conv.getString("agentno"), "end", new JSONObject().fluentPut("id", conv.getString("id")));
            return conv;
        });
    }

    /** Hands a conversation to the agent, who is told of the new visitor. */
    static void assign(StubServer s, JSONObject conv, JSONObject agent) {
        conv.put("status", "inservice");
        conv.put("agentno", agent.getString("id"));
        JSONObject event = new JSONObject();
        for (String key : new String[]{"appid", "userid", "username", "agentserviceid", "id"}) {
            event.put(key, conv.getString(key));
        }
        send(s, agent.getString("id"), "new", event);
    }

    /** An agent who goes ready is handed the waiting visitors, and the agents learn the queue count. */
    static void ready(StubServer s, JSONObject agent) {
        for (JSONObject conv : s.findAll("agentusers", "status", "queue")) {
            assign(s, conv, agent);
        }
        s.imAgent.getBroadcastOperations().sendEvent("status", queue(s));
    }

    /** The "status" event: how many visitors wait. */
    static JSONObject queue(StubServer s) {
        return new JSONObject().fluentPut("inquene", s.findAll("agentusers", "status", "queue").size());
    }

    static void sockets(final StubServer s) {
        // An agent's IM seat learns the queue count when it connects. The server answers the
        // namespace's connect after its listeners return, and the app's client hands an event that
        // comes before that answer to its handler with the event's name as first argument; so the
        // count is queued on the connection's event loop, behind the packet being handled.
        s.imAgent.addConnectListener(client -> ThreadExecutorMap.currentExecutor().execute(
                () -> client.sendEvent("status", queue(s))));
        // The agent writes to a visitor: the line is stored and echoed to the agent.
        s.imAgent.addEventListener("message", Map.class, (client, data, ack) -> {
            JSONObject in = new JSONObject(data);
            String agentId = client.getHandshakeData().getSingleUrlParam("userid");
            JSONObject agent = s.find("agents", "id", agentId);
            JSONObject conv = s.find("agentusers", "id", in.getString("agentuser"));
            JSONObject msg = message(s, conv, agentId, in.getString("touser"), agent.getString("uname"), in.getString("message"));
            JSONObject event = new JSONObject(msg);
            event.put("calltype", "out");
            send(s, agentId, "message", event);
        });
    }

    /** Stores a chat line in a conversation and makes it the conversation's last message. */
    static JSONObject message(StubServer s, JSONObject conv, String from, String to, String username, String text) {
        JSONObject msg = new JSONObject();
        msg.put("id", s.newId());
        msg.put("userid", from);
        msg.put("touser", to);
        msg.put("username", username);
        msg.put("message", text);
        msg.put("updatetime", String.valueOf(System.currentTimeMillis()));
        if (conv != null) {
            msg.put("agentuser", conv.getString("id"));
            msg.put("appid", conv.getString("appid"));
            msg.put("agentserviceid", conv.getString("agentserviceid"));
            msg.put("usession", conv.getString("snsuser"));
            msg.put("orgi", conv.getString("orgi"));
            conv.put("lastmsg", text);
            conv.put("lastmessage", msg.getString("updatetime"));
            conv.put("updatetime", msg.getString("updatetime"));
        }
        s.list("chatmessages").add(msg);
        return msg;
    }

    static void send(StubServer s, String userid, String event, JSONObject data) {
        for (SocketIOClient c : s.clients(s.imAgent, userid)) {
            c.sendEvent(event, data);
        }
    }

    private static JSONObject own(StubServer s, StubServer.Request r, String id) {
        JSONObject a = s.find("agentusers", "id", id);
        if (a == null || !r.agent.getString("id").equals(a.getString("agentno"))) {
            throw new StubServer.ApiError(404, "会话不存在");
        }
        return a;
    }

    private static JSONObject mine(StubServer s, StubServer.Request r) {
        JSONObject m = s.find("messages", "id", r.json().getString("id"));
        if (m == null || !r.agent.getString("id").equals(m.getString("agent"))) {
            throw new StubServer.ApiError(404, "消息不存在");
        }
        return m;
    }
}
