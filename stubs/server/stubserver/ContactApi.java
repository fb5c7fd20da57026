/*
 * Stand-in for the call-centre server: contacts, their kinds and areas, and the links between a
 * contact and a caller's number or a web visitor.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class ContactApi {

    static void register(final StubServer s) {
        s.route("GET", "contact/kind", r -> s.list("kinds"));
        s.route("GET", "area", r -> {
            String parent = r.q("parentid") == null ? "" : r.q("parentid");
            return s.findAll("areas", "parentid", parent);
        });
        s.route("POST", "contact/save", r -> {
            JSONObject req = r.json();
            if (req.getString("name") == null || req.getString("name").isEmpty()) {
                throw new StubServer.ApiError(400, "缺少联系人名称");
            }
            JSONObject c = req.getString("id") == null ? null : s.find("contacts", "id", req.getString("id"));
            if (c == null) {
                c = new JSONObject();
                c.put("id", s.newId());
                c.put("creater", r.agent.getString("id"));
                s.list("contacts").add(c);
            }
            for (String key : req.keySet()) {
                if (!key.equals("id") && !key.equals("getdate")) {
                    c.put(key, req.get(key));
                }
            }
            if (req.getString("getdate") != null) {
                c.put("createtime", new java.text.SimpleDateFormat("yyyy-MM-dd").parse(req.getString("getdate")).getTime());
            }
            return c.getString("id");
        });
        s.route("POST", "contact/list", r -> {
            JSONObject req = r.json();
            String q = req.getString("q");
            List<JSONObject> all = new ArrayList<>();
            for (Object o : s.list("contacts")) {
                JSONObject c = (JSONObject) o;
                if (q == null || c.getString("name").contains(q) || String.valueOf(c.getString("mobileno")).contains(q)) {
                    all.add(c);
                }
            }
            JSONObject page = new JSONObject();
            page.put("totalElements", all.size());
            page.put("topicList", StubServer.page(all, StubServer.num(req.getString("p"), 1), StubServer.num(req.getString("ps"), 20)));
            return page;
        });
        s.route("POST", "contact/link", r -> {
            JSONObject req = r.json();
            if (s.find("contacts", "id", req.getString("contactsid")) == null) {
                throw new StubServer.ApiError(404, "联系人不存在");
            }
            String key = req.getString("userid");
            if (key == null) {
                key = req.getString("phone");
                JSONObject record = req.getString("callid") == null ? null : s.find("callrecords", "callid", req.getString("callid"));
                if (record != null) {
                    key = CallApi.customer(record);
                }
            }
            if (key == null) {
                throw new StubServer.ApiError(400, "缺少号码或访客");
            }
            s.data.getJSONObject("contactLinks").put(key, req.getString("contactsid"));
            return "关联成功";
        });
        s.route("GET", "contact/byphone", r -> linked(s, null, r.q("phone")));
    }

    /**
     * The contact linked to a visitor or a number, else the contact whose mobile is that number;
     * null when there is none.
     */
    static JSONObject linked(StubServer s, String userid, String phone) {
        JSONObject links = s.data.getJSONObject("contactLinks");
        String id = userid != null ? links.getString(userid) : null;
        if (id == null && phone != null) {
            id = links.getString(phone);
        }
        if (id != null) {
            return s.find("contacts", "id", id);
        }
        return phone == null || phone.isEmpty() ? null : s.find("contacts", "mobileno", phone);
    }
}
