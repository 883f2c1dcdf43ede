// Stand-in for the app's HTTP backend (see Backend.java): the routes of the screens no menu opens.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/** Backend stand-in routes of the screens no menu opens: messages, river-chief orders, work updates, feedback (see Backend). */
class OtherRoutes {

    static void register(Backend b) {
        b.route("/api/getRecvMsgByUserId!app", req -> list(newest(b.rows("messages", "Recv", req.get("userid")), "MsgDate")));
        b.route("/api/getSendMsgByUserId!app", req -> list(newest(b.rows("messages", "Send", req.get("userid")), "MsgDate")));
        b.route("/api/getSendList!app", req -> {
            List<String> sids = Arrays.asList(req.get("riverIDs").split(","));
            JsonArray out = new JsonArray();
            for (JsonElement a : b.table("accounts")) {
                JsonObject user = a.getAsJsonObject();
                List<String> names = new ArrayList<>();
                for (JsonElement sid : user.getAsJsonArray("rivers")) {
                    if (sids.contains(sid.getAsString())) {
                        names.add(Backend.str(b.find("rivers", "sid", sid.getAsString()), "name"));
                    }
                }
                if (!names.isEmpty()) {
                    JsonObject c = new JsonObject();
                    c.add("UserID", user.get("UserID"));
                    c.add("name", user.get("name"));
                    c.addProperty("reachName", String.join("、", names));
                    c.addProperty("selected", false);
                    out.add(c);
                }
            }
            return Backend.ok("list", out);
        });
        b.route("/api/publishMessageWithTxt!app", req -> {
            JsonObject from = b.find("accounts", "UserID", req.get("fromUserId"));
            if (from == null) {
                return Backend.fail("发送人不存在");
            }
            List<JsonObject> to = new ArrayList<>();
            for (String id : req.get("toUserIds").split(",")) {
                JsonObject user = b.find("accounts", "UserID", id);
                if (user == null) {
                    return Backend.fail("接收人不存在：" + id);
                }
                to.add(user);
            }
            for (JsonObject user : to) {
                JsonObject m = new JsonObject();
                m.addProperty("ID", b.newId("m"));
                m.add("Send", from.get("UserID"));
                m.add("Recv", user.get("UserID"));
                m.addProperty("MsgDate", Backend.now());
                m.addProperty("Msg", req.get("txtMessage"));
                m.add("SendName", from.get("name"));
                m.add("RecvName", user.get("name"));
                b.table("messages").add(m);
            }
            return Backend.ok();
        });
        b.route("/api/getHzbSendList!app", req -> {
            JsonObject user = b.find("accounts", "UserID", req.get("userid"));
            if (user == null) {
                return Backend.fail("用户不存在");
            }
            // 本级及上下级河长办：行政区划代码去掉末尾的 0 后互为前缀
            String mine = Backend.str(user, "districtCode").replaceAll("0+$", "");
            JsonArray out = new JsonArray();
            for (JsonElement h : b.table("hzbContacts")) {
                String code = Backend.str(h.getAsJsonObject(), "districtCode").replaceAll("0+$", "");
                if (mine.startsWith(code) || code.startsWith(mine)) {
                    JsonObject c = new JsonObject();
                    c.add("UserID", h.getAsJsonObject().get("UserID"));
                    c.add("name", h.getAsJsonObject().get("name"));
                    c.add("district", h.getAsJsonObject().get("district"));
                    c.addProperty("selected", false);
                    out.add(c);
                }
            }
            return Backend.ok("list", out);
        });
        b.route("/api/getSendHzbMessage!app", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject m : newest(b.rows("hzbMessages", "Send", req.get("userid")), "MsgDate")) {
                JsonObject r = new JsonObject();
                for (String k : new String[]{"MsgDate", "Msg", "isRead", "RecvName", "replay", "replyTime"}) {
                    r.add(k, m.get(k));
                }
                out.add(r);
            }
            return list(out);
        });
        b.route("/api/sendHzbMessage!app", req -> {
            if (b.find("accounts", "UserID", req.get("fromUserId")) == null) {
                return Backend.fail("发送人不存在");
            }
            List<JsonObject> to = new ArrayList<>();
            for (String id : req.get("toUserIds").split(",")) {
                JsonObject h = b.find("hzbContacts", "UserID", id);
                if (h == null) {
                    return Backend.fail("接收单位不存在：" + id);
                }
                to.add(h);
            }
            for (JsonObject h : to) {
                JsonObject m = new JsonObject();
                m.addProperty("ID", b.newId("hm"));
                m.addProperty("Send", req.get("fromUserId"));
                m.add("Recv", h.get("UserID"));
                m.add("RecvName", h.get("name"));
                m.addProperty("MsgDate", Backend.now());
                m.addProperty("Msg", req.get("txtMessage"));
                m.addProperty("isRead", "false");
                m.addProperty("replay", "");
                m.addProperty("replyTime", "");
                b.table("hzbMessages").add(m);
            }
            return Backend.ok();
        });
        b.route("/api/getZLDTList!app", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject z : newest(b.rows("zldt", "riverID", req.get("riverID")), "tm")) {
                if (WorkRoutes.inRange(Backend.str(z, "tm"), req.get("startTM"), req.get("endTM"))) {
                    JsonObject r = new JsonObject();
                    r.add("info", z.get("info"));
                    r.add("tm", z.get("tm"));
                    out.add(r);
                }
            }
            return list(out);
        });
        b.route("/api/uploadZLDT!app", req -> {
            if (b.find("rivers", "sid", req.get("riverID")) == null || b.find("accounts", "UserID", req.get("userid")) == null) {
                return Backend.fail("河道或用户不存在");
            }
            JsonObject z = new JsonObject();
            z.addProperty("ID", b.newId("z"));
            z.addProperty("riverID", req.get("riverID"));
            z.addProperty("userid", req.get("userid"));
            z.addProperty("info", req.get("info"));
            z.addProperty("tm", Backend.now());
            b.table("zldt").add(z);
            JsonObject o = Backend.ok();
            o.addProperty("msg", "发布成功");
            return o;
        });
        b.route("/api/sendAdvice!app", req -> {
            JsonObject a = new JsonObject();
            a.addProperty("ID", b.newId("ad"));
            a.addProperty("description", req.get("description"));
            a.addProperty("link", req.get("link"));
            a.addProperty("submitter", req.get("submitter"));
            a.addProperty("time", Backend.now());
            b.table("advice").add(a);
            return Backend.ok();
        });
    }

    private static List<JsonObject> newest(List<JsonObject> rows, String timeKey) {
        rows.sort(Comparator.comparing((JsonObject r) -> Backend.str(r, timeKey)).reversed());
        return rows;
    }

    private static JsonObject list(Iterable<? extends JsonElement> rows) {
        JsonArray out = new JsonArray();
        for (JsonElement r : rows) {
            out.add(r);
        }
        return Backend.ok("list", out);
    }
}
