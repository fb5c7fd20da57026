/*
 * Stand-in for the call-centre server: log-in, the session, the seat's IM status, the version
 * and the seat's settings lists.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

class SessionApi {

    /** A new session of the agent: its token and who it is. */
    static JSONObject session(StubServer s, JSONObject agent) {
        JSONObject session = new JSONObject();
        session.put("access_token", s.issueToken(agent));
        session.put("userid", agent.getString("id"));
        for (String key : new String[]{"orgi", "orgi_id", "username", "organ", "uname"}) {
            session.put(key, agent.getString(key));
        }
        return session;
    }

    static void register(final StubServer s) {
        s.open("POST", "login", r -> {
            JSONObject req = r.json();
            JSONObject agent = s.find("agents", "account", req.getString("username"));
            if (agent == null || req.getString("password") == null || !req.getString("password").equals(agent.getString("password"))) {
                throw new StubServer.ApiError(401, "账号或密码错误");
            }
            return session(s, agent);
        });
        s.route("GET", "user/info", r -> {
            JSONObject info = new JSONObject();
            info.put("id", r.agent.getString("id"));
            for (String key : new String[]{"username", "uname", "orgi", "organ", "agent", "callcenter", "admin"}) {
                info.put(key, r.agent.get(key));
            }
            info.put("bindVocalPrint", r.agent.getString("vocalprint") != null);
            return info;
        });
        s.route("POST", "logout", r -> {
            s.tokens.remove(r.token);
            r.agent.put("imStatus", "notready");
            return "已退出";
        });
        s.route("POST", "im/agent/status", r -> {
            String command = r.q("command");
            if (!"ready".equals(command) && !"notready".equals(command) && !"busy".equals(command)) {
                throw new StubServer.ApiError(400, "状态不正确");
            }
            if (!r.agent.getBooleanValue("agent")) {
                throw new StubServer.ApiError(403, "未分配im坐席权限");
            }
            r.agent.put("imStatus", command);
            if ("ready".equals(command)) {
                ImApi.ready(s, r.agent);
            }
            return command;
        });
        s.route("GET", "version", r -> s.list("versions").get(0));
        s.route("GET", "ccagent/info", r -> {
            JSONObject info = new JSONObject();
            info.put("id", r.agent.getString("ccagentid"));
            info.put("reserve2", r.agent.getString("extension"));
            info.put("ccname", r.agent.getString("uname"));
            info.put("userid", r.agent.getString("id"));
            info.put("orgi", r.agent.getString("orgi"));
            return info;
        });
        s.route("GET", "ccagent/phonetype", r -> s.list("phoneTypes"));
        s.route("GET", "summary/tags", r -> s.list("tagsSummary"));
        s.route("GET", "reservtype", r -> s.list("reservtypes"));
    }
}
