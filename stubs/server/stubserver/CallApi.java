/*
 * Stand-in for the call-centre server: the phone seat (its login and the socket.io namespace
 * /callcenter/event), call records and tasks, summaries, statistics and monitoring, and a plain
 * telephony stand-in that rings the agent's extension through the linphone stand-in's
 * org.linphone.core.Extensions and reports the call's progress as CHANNEL_* events.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.corundumstudio.socketio.SocketIOClient;

import org.linphone.core.Extensions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class CallApi {

    /** Seat status codes by the command that sets them. */
    static final String[][] STATUS = {{"login", "4"}, {"ready", "3"}, {"notready", "4"}, {"logout", "2"},
            {"summary", "8"}, {"rest", "9"}, {"dining", "10"}, {"meeting", "11"}, {"training", "12"},
            {"noonbreak", "13"}, {"prediction", "14"}};

    /** Calls in progress by callid: the record, the way to hang up the agent's leg, and the server's side of the call. */
    static final Map<String, Object[]> calls = new ConcurrentHashMap<>();

    static void register(final StubServer s) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (Object o : s.list("callrecords")) {
            JSONObject rec = (JSONObject) o;
            rec.putIfAbsent("callernumber", rec.getString("orgcallernumber"));
            rec.putIfAbsent("calleenumber", rec.getString("orgcalleenumber"));
        }
        for (Object o : s.list("tasks")) {
            JSONObject t = (JSONObject) o;
            if (t.getString("list_time") != null) {
                t.put("list_time", t.getString("list_time").replace("TODAY", today));
            }
        }
        s.route("POST", "ccagent/preparelogin", r -> {
            if (!r.agent.getBooleanValue("callcenter")) {
                throw new StubServer.ApiError("4002", "未找到绑定关系");
            }
            if (r.agent.getString("extension") == null || r.agent.getString("extension").isEmpty()) {
                throw new StubServer.ApiError("4008", "坐席信息不全");
            }
            if (r.agent.getBooleanValue("pcLogin")) {
                throw new StubServer.ApiError("4003", "已经登录");
            }
            return "ok";
        });
        s.route("POST", "ccagent/forcedisconnect", r -> {
            if (!r.agent.getBooleanValue("callcenter")) {
                throw new StubServer.ApiError("4001", "未找到绑定关系");
            }
            r.agent.put("pcLogin", false);
            return "ok";
        });
        s.route("POST", "ccagent/contactupdate", r -> {
            r.agent.put("sipcontact", r.json().getString("sipcontact"));
            return "ok";
        });
        s.route("POST", "callrecord/list", r -> {
            JSONObject req = r.json();
            List<JSONObject> all = new ArrayList<>();
            for (JSONObject rec : s.findAll("callrecords", "agent", r.agent.getString("id"))) {
                if (matches(rec, req)) {
                    all.add(view(s, rec));
                }
            }
            all.sort((a, b) -> Long.compare(b.getLongValue("starttime"), a.getLongValue("starttime")));
            JSONObject page = new JSONObject();
            page.put("total", all.size());
            page.put("data", StubServer.page(all, StubServer.num(req.getString("p"), 1), StubServer.num(req.getString("ps"), 20)));
            return page;
        });
        s.route("GET", "callrecord/detail", r -> {
            String id = r.q("id");
            JSONObject rec = s.find("callrecords", "callid", id);
            if (rec == null) {
                rec = s.find("callrecords", "id", id);
            }
            JSONObject detail = new JSONObject();
            String phone;
            if (rec != null) {
                detail.put("record", view(s, rec));
                phone = customer(rec);
            } else {
                JSONObject task = s.find("tasks", "id", id);
                if (task == null) {
                    throw new StubServer.ApiError(404, "通话不存在");
                }
                phone = task.getString("tel");
            }
            detail.put("contact", ContactApi.linked(s, null, phone));
            return detail;
        });
        s.route("GET", "task/appointment", r -> tasks(s, r, "appointment"));
        s.route("GET", "task/list", r -> tasks(s, r, "list"));
        s.route("POST", "task/done", r -> {
            task(s, r).put("done", true);
            return "ok";
        });
        s.route("POST", "task/appointment", r -> {
            JSONObject req = r.json();
            if (req.getString("date") == null || req.getString("phone") == null) {
                throw new StubServer.ApiError(400, "缺少预约时间或号码");
            }
            JSONObject t = new JSONObject();
            t.put("id", s.newId());
            t.put("kind", "appointment");
            t.put("agent", r.agent.getString("id"));
            t.put("tel", req.getString("phone"));
            t.put("appointment_date", req.getString("date"));
            t.put("appointData", req.getString("remark"));
            JSONObject contact = ContactApi.linked(s, null, req.getString("phone"));
            t.put("name", contact == null ? req.getString("phone") : contact.getString("name"));
            JSONObject from = s.find("tasks", "id", req.getString("id"));
            if (from != null) {
                from.put("done", true);
            }
            s.list("tasks").add(t);
            return "预约成功";
        });
        s.route("GET", "summary/category", r -> s.list("summaryCategories"));
        s.route("POST", "summary/tel", r -> {
            JSONObject req = r.json();
            if (s.find("callrecords", "callid", req.getString("statuseventid")) == null) {
                throw new StubServer.ApiError(400, "通话不存在，无法提交小结");
            }
            req.put("kind", "tel");
            s.list("summaries").add(req);
            return "提交成功";
        });
        s.route("GET", "sms/type", r -> s.list("mailTypes"));
        s.route("GET", "sms/model", r -> s.findAll("mailModels", "TYPE", r.q("typeid")));
        s.route("POST", "sms/send", r -> {
            JSONObject req = r.json();
            if (req.getString("tel") == null || req.getString("smsContent") == null) {
                throw new StubServer.ApiError(400, "缺少号码或内容");
            }
            s.list("sms").add(req);
            return "发送成功";
        });
        // A work order: its fields, and its pictures kept among the served files.
        s.route("POST", "workorder/submit", r -> {
            JSONObject order = new JSONObject();
            List<String> pics = new ArrayList<>();
            for (Map.Entry<String, Object[]> part : StubServer.multipart(r).entrySet()) {
                byte[] content = (byte[]) part.getValue()[1];
                if (part.getValue()[0] != null) {
                    String id = s.newId();
                    Files.write(new File(s.files, id).toPath(), content);
                    pics.add(id);
                } else {
                    order.put(part.getKey(), new String(content, "UTF-8"));
                }
            }
            if (order.getString("reason") == null || order.getString("reason").trim().isEmpty()) {
                throw new StubServer.ApiError(400, "请填写工单内容");
            }
            order.put("pics", pics);
            order.put("agent", r.agent.getString("id"));
            s.list("workorders").add(order);
            return "提交成功";
        });
        s.route("POST", "call/outbound", r -> {
            JSONObject req = r.json();
            if ("2".equals(seat(r.agent))) {
                throw new StubServer.ApiError(400, "坐席未登录");
            }
            JSONObject task = s.find("tasks", "id", req.getString("listId"));
            if (task != null) {
                task.put("done", true);
            }
            return dial(s, r.agent, req.getString("tel"), false);
        });
        s.route("GET", "call/phoneinfo", r -> {
            JSONObject rec = s.find("callrecords", "callid", r.q("callid"));
            if (rec == null) {
                throw new StubServer.ApiError(404, "通话不存在");
            }
            JSONObject info = new JSONObject();
            info.put("id", rec.getString("id"));
            JSONObject contact = ContactApi.linked(s, null, customer(rec));
            if (contact != null) {
                info.put("name", contact.getString("name"));
                info.put("email", contact.getString("email"));
                info.put("address", contact.getString("address"));
                info.put("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(contact.getLongValue("createtime"))));
                info.put("provinceId", contact.getString("province"));
                info.put("cityId", contact.getString("city"));
            }
            return info;
        });
        s.route("GET", "callcenter/record/file", r -> {
            JSONObject rec = s.find("callrecords", "id", r.q("id"));
            if (rec == null || !"1".equals(rec.getString("answerstatus"))) {
                throw new StubServer.ApiError(404, "没有录音");
            }
            return recording(customer(rec));
        });
        s.route("GET", "customer/vocalprint", r -> {
            String uid = s.data.getJSONObject("customerVoice").getString(r.q("phone"));
            return uid == null ? "" : uid;
        });
        s.route("POST", "customer/vocalprint/bind", r -> {
            JSONObject req = r.json();
            s.data.getJSONObject("customerVoice").put(req.getString("phone"), req.getString("uid"));
            return "ok";
        });
        s.route("POST", "customer/vocalprint/unbind", r -> {
            if (s.data.getJSONObject("customerVoice").remove(r.json().getString("phone")) == null) {
                throw new StubServer.ApiError(404, "该号码未注册声纹");
            }
            return "ok";
        });
        s.route("GET", "customer/vocalprint/files", r -> {
            List<JSONObject> files = new ArrayList<>();
            for (Object o : s.list("callrecords")) {
                JSONObject rec = (JSONObject) o;
                if (r.q("phone").equals(customer(rec)) && "1".equals(rec.getString("answerstatus"))) {
                    files.add(new JSONObject().fluentPut("id", rec.getString("id")));
                }
            }
            return files;
        });
        s.route("POST", "customer/vocalprint/files/delete", r -> "ok");
        s.route("GET", "stat/total", r -> {
            JSONObject t = new JSONObject();
            for (JSONObject rec : range(s, r)) {
                String dir = "1".equals(rec.getString("calltype")) ? "callin" : "callout";
                t.put(dir + "count", t.getIntValue(dir + "count") + 1);
                if ("1".equals(rec.getString("answerstatus"))) {
                    t.put(dir + "conn", t.getIntValue(dir + "conn") + 1);
                    t.put(dir + "duration", t.getLongValue(dir + "duration") + rec.getLongValue("billsec"));
                }
            }
            return t;
        });
        s.route("GET", "stat/hourly", r -> {
            int[] in = new int[24], out = new int[24];
            Calendar c = Calendar.getInstance();
            for (JSONObject rec : range(s, r)) {
                c.setTimeInMillis(rec.getLongValue("starttime"));
                ("1".equals(rec.getString("calltype")) ? in : out)[c.get(Calendar.HOUR_OF_DAY)]++;
            }
            return new JSONObject().fluentPut("inList", in).fluentPut("outList", out);
        });
        s.route("GET", "monitor/agents", r -> {
            JSONObject m = new JSONObject();
            long dayStart = dayStart(new Date());
            List<JSONObject> list = new ArrayList<>();
            for (Object o : s.list("agents")) {
                JSONObject a = (JSONObject) o;
                JSONObject row = new JSONObject();
                row.put("agent", a.getString("uname"));
                row.put("worknum", a.getString("worknum"));
                row.put("queue", a.getString("queue"));
                row.put("status", seat(a));
                row.put("state", a.getString("callState") == null ? "" : a.getString("callState"));
                int answered = 0, outbound = 0;
                for (JSONObject rec : s.findAll("callrecords", "agent", a.getString("id"))) {
                    if (rec.getLongValue("starttime") >= dayStart) {
                        if ("1".equals(rec.getString("calltype"))) {
                            answered += "1".equals(rec.getString("answerstatus")) ? 1 : 0;
                            if (!"1".equals(rec.getString("answerstatus")) && rec.getString("endtime") != null) {
                                m.put("MISSCOUNT", m.getIntValue("MISSCOUNT") + 1);
                            }
                        } else {
                            outbound++;
                        }
                    }
                }
                row.put("alreadyAnswered", String.valueOf(answered));
                row.put("outboundCall", String.valueOf(outbound));
                list.add(row);
            }
            for (Object[] call : calls.values()) {
                JSONObject rec = (JSONObject) call[0];
                String key = rec.getString("answertime") == null ? "QUEUECOUNT" : "CALLINGCOUNT";
                m.put(key, m.getIntValue(key) + 1);
            }
            m.put("list", list);
            return m;
        });

        // A customer calls in; the call goes to the given agent's extension.
        s.stub("call/incoming", r -> {
            JSONObject req = r.json();
            return dial(s, s.find("agents", "id", req.getString("agent")), req.getString("caller"), true);
        });
        // The customer hangs up: the agent's phone stops, and the call ends as when the agent hangs up.
        s.stub("call/hangup", r -> {
            Object[] call = calls.get(r.json().getString("callid"));
            ((Extensions.Remote) call[1]).hangup();
            ((Extensions.Peer) call[2]).ended();
            return "ok";
        });
        // The supervisor changes the seat's status, or takes it over from a PC, or drops it.
        s.stub("seat/status", r -> {
            JSONObject req = r.json();
            JSONObject agent = s.find("agents", "id", req.getString("agent"));
            agent.put("seatStatus", req.getString("status"));
            send(s, agent, "status", new JSONObject().fluentPut("ccagentstatuschange", true).fluentPut("status", req.getString("status")));
            return "ok";
        });
        s.stub("seat/pclogin", r -> {
            s.find("agents", "id", r.json().getString("agent")).put("pcLogin", true);
            return "ok";
        });
        s.stub("seat/force", r -> {
            JSONObject agent = s.find("agents", "id", r.json().getString("agent"));
            agent.put("seatStatus", "2");
            send(s, agent, r.json().getBooleanValue("drop") ? "agentDisconnect" : "forceDisconnect", new JSONObject());
            return "ok";
        });
    }

    static void sockets(final StubServer s) {
        s.callcenter.addEventListener("command", Map.class, (client, data, ack) -> {
            JSONObject agent = s.find("agents", "id", client.getHandshakeData().getSingleUrlParam("userid"));
            String command = String.valueOf(data.get("command"));
            for (String[] st : STATUS) {
                if (st[0].equals(command)) {
                    agent.put("seatStatus", st[1]);
                }
            }
            agent.put("ccagent", data.get("ccagent"));
            if ("login".equals(command)) {
                client.sendEvent("login", 200);
            }
        });
    }

    static String seat(JSONObject agent) {
        return agent.getString("seatStatus") == null ? "2" : agent.getString("seatStatus");
    }

    /** The customer's number of a record: the caller of an inbound call, the callee otherwise. */
    static String customer(JSONObject rec) {
        return "1".equals(rec.getString("calltype")) ? rec.getString("orgcallernumber") : rec.getString("orgcalleenumber");
    }

    static void send(StubServer s, JSONObject agent, String event, Object data) {
        for (SocketIOClient c : s.clients(s.callcenter, agent.getString("id"))) {
            c.sendEvent(event, data);
        }
    }

    /**
     * Starts a call between a customer and the agent's extension: a call record, CHANNEL_CREATE,
     * then the agent's phone rings; its answer gives CHANNEL_ANSWER (twice on an outbound call:
     * the agent's leg, then the customer's), and the end of either side
     * CHANNEL_HANGUP_COMPLETE. Returns the callid.
     */
    static String dial(final StubServer s, final JSONObject agent, final String customer, boolean inbound) {
        final JSONObject rec = new JSONObject();
        rec.put("id", s.newId());
        rec.put("callid", s.newId());
        rec.put("agent", agent.getString("id"));
        rec.put("calltype", inbound ? "1" : "2");
        rec.put("orgcallernumber", inbound ? customer : agent.getString("extension"));
        rec.put("orgcalleenumber", inbound ? agent.getString("extension") : customer);
        rec.put("callernumber", rec.getString("orgcallernumber"));
        rec.put("calleenumber", rec.getString("orgcalleenumber"));
        rec.put("starttime", String.valueOf(System.currentTimeMillis()));
        rec.put("answerstatus", "0");
        rec.put("billsec", "0");
        JSONObject contact = ContactApi.linked(s, null, customer);
        JSONObject area = contact == null ? null : s.find("areas", "id", contact.getString("province"));
        rec.put("province", area == null ? "广东" : area.getString("name"));
        JSONObject city = contact == null ? null : s.find("areas", "id", contact.getString("city"));
        rec.put("city", city == null ? "深圳" : city.getString("name"));
        rec.put("isp", "移动");
        s.list("callrecords").add(rec);
        final JSONObject status = new JSONObject();
        status.put("ccagentstatuschange", false);
        for (String key : new String[]{"callid", "orgcallernumber", "orgcalleenumber", "province", "city", "isp"}) {
            status.put(key, rec.getString(key));
        }
        status.put("fsevent", "CHANNEL_CREATE");
        send(s, agent, "status", status);
        agent.put("callState", "1");
        final boolean outbound = !inbound;
        final Extensions.Peer peer = new Extensions.Peer() {
            @Override
            public void answered() {
                rec.put("answertime", String.valueOf(System.currentTimeMillis()));
                rec.put("answerstatus", "1");
                rec.put("recordurl", "record/" + rec.getString("id") + ".wav");
                agent.put("callState", "2");
                status.put("fsevent", "CHANNEL_ANSWER");
                send(s, agent, "status", status);
                if (outbound) {
                    send(s, agent, "status", status);
                }
            }

            @Override
            public void ended() {
                if (calls.remove(rec.getString("callid")) == null) {
                    return;
                }
                long end = System.currentTimeMillis();
                rec.put("endtime", String.valueOf(end));
                if (rec.getString("answertime") != null) {
                    rec.put("billsec", String.valueOf((end - rec.getLongValue("answertime")) / 1000));
                }
                agent.remove("callState");
                JSONObject hangup = new JSONObject(status);
                hangup.put("fsevent", "CHANNEL_HANGUP_COMPLETE");
                send(s, agent, "status", hangup);
            }
        };
        new Thread(() -> {
            try {
                // The status event goes first, so the agent's app knows the numbers when it rings.
                Thread.sleep(300);
            } catch (InterruptedException ignored) {
            }
            Extensions.Remote remote = Extensions.ring(agent.getString("extension"), customer, peer);
            if (remote == null) {
                calls.put(rec.getString("callid"), new Object[]{rec, null});
                peer.ended();
            } else {
                calls.put(rec.getString("callid"), new Object[]{rec, remote, peer});
            }
        }).start();
        return rec.getString("callid");
    }

    /** A record as the lists show it, with the linked contact's name and the agent's name. */
    static JSONObject view(StubServer s, JSONObject rec) {
        JSONObject v = new JSONObject(rec);
        JSONObject contact = ContactApi.linked(s, null, customer(rec));
        v.put("contactname", contact == null ? null : contact.getString("name"));
        v.put("ccagentname", s.find("agents", "id", rec.getString("agent")).getString("uname"));
        return v;
    }

    static boolean matches(JSONObject rec, JSONObject req) {
        boolean in = "1".equals(rec.getString("calltype"));
        boolean answered = "1".equals(rec.getString("answerstatus"));
        if (req.getString("answerStatus") != null && answered != "1".equals(req.getString("answerStatus"))) {
            return false;
        }
        if (req.getString("calldirector") != null && in != "0".equals(req.getString("calldirector"))) {
            return false;
        }
        if (req.getString("phone") != null && !(rec.getString("orgcallernumber") + "," + rec.getString("orgcalleenumber")).contains(req.getString("phone"))) {
            return false;
        }
        if (req.getString("area") != null && !(rec.getString("province") + rec.getString("city")).contains(req.getString("area"))) {
            return false;
        }
        long start = rec.getLongValue("starttime");
        return within(start, req.getString("start"), req.getString("end"));
    }

    static boolean within(long time, String start, String end) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return (start == null || start.isEmpty() || time >= f.parse(start).getTime())
                    && (end == null || end.isEmpty() || time <= f.parse(end).getTime());
        } catch (Exception e) {
            throw new StubServer.ApiError(400, "时间格式不正确");
        }
    }

    static long dayStart(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The agent's records between the start and end days (yyyy-MM-dd), both included. */
    static List<JSONObject> range(StubServer s, StubServer.Request r) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject rec : s.findAll("callrecords", "agent", r.agent.getString("id"))) {
            if (within(rec.getLongValue("starttime"), r.q("start") + " 00:00:00", r.q("end") + " 23:59:59")) {
                list.add(rec);
            }
        }
        return list;
    }

    static Object tasks(StubServer s, StubServer.Request r, String kind) {
        List<JSONObject> all = new ArrayList<>();
        String keyword = r.q("keyword");
        for (JSONObject t : s.findAll("tasks", "kind", kind)) {
            String time = "appointment".equals(kind) ? t.getString("appointment_date") : t.getString("list_time");
            String name = t.getString("name") != null ? t.getString("name") : t.getString("NAME");
            if (r.agent.getString("id").equals(t.getString("agent")) && !t.getBooleanValue("done")
                    && (keyword == null || keyword.isEmpty() || (t.getString("tel") + name).contains(keyword))
                    && time != null && within(parse(time), r.q("start"), r.q("end"))) {
                all.add(t);
            }
        }
        JSONObject page = new JSONObject();
        page.put("total", all.size());
        page.put("content", StubServer.page(all, StubServer.num(r.q("p"), 1), StubServer.num(r.q("ps"), 20)));
        return page;
    }

    static long parse(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    static JSONObject task(StubServer s, StubServer.Request r) {
        JSONObject t = s.find("tasks", "id", r.json().getString("id"));
        if (t == null) {
            throw new StubServer.ApiError(404, "任务不存在");
        }
        return t;
    }

    /**
     * A recording of a customer: two seconds of a steady tone whose pitch, below 500 Hz, depends
     * on the number, so one customer's recordings share a voiceprint.
     */
    static byte[] recording(String phone) throws Exception {
        double pitch = 120 + Math.abs(phone.hashCode() % 300);
        int rate = 16000;
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        for (int i = 0; i < rate * 2; i++) {
            short v = (short) (4000 * Math.sin(2 * Math.PI * pitch * i / rate));
            pcm.write(v & 0xff);
            pcm.write((v >> 8) & 0xff);
        }
        return StubServer.wav(pcm.toByteArray(), rate);
    }
}
