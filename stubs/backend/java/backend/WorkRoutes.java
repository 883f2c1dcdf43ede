// Stand-in for the app's HTTP backend (see Backend.java): the event, announcement, statistics and upload routes.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Backend stand-in routes: events (pending, finished, detail, log, handling, assignment, copies), announcements, statistics, file upload (see Backend). */
class WorkRoutes {

    /** The keys of an event that getEventByID answers with (PatrolEventDetailJson). */
    static final String[] DETAIL_KEYS = {"ID", "reachName", "title", "submitter", "submitDate", "item", "description",
            "LGTD", "LATD", "uploadFiles", "dealFiles", "status", "handlerContact", "handlerAndContact", "handlerOrg",
            "handleTime", "handlerDescription", "link", "riverID", "place"};

    static void register(Backend b) {
        b.route("/api/app/getStatisticSum", req -> {
            if (b.find("accounts", "UserID", req.get("userid")) == null) {
                return Backend.fail("用户不存在");
            }
            int notices = 0;
            for (JsonObject t : b.rows("tzggUser", "userid", req.get("userid"))) {
                notices += "true".equals(Backend.str(t, "isread")) ? 0 : 1;
            }
            JsonObject o = Backend.ok();
            o.addProperty("eventSum", String.valueOf(pending(b, req.get("userid")).size()));
            o.addProperty("noticeSum", String.valueOf(notices));
            return o;
        });
        b.route("/api/app/getEventIngDealStatistic", req -> {
            JsonObject user = b.find("accounts", "UserID", req.get("userid"));
            if (user == null) {
                return Backend.fail("用户不存在");
            }
            List<JsonObject> events = b.rows("events", "userid", req.get("userid"));
            int over = 0;
            int ing = 0;
            for (JsonObject e : events) {
                over += "3".equals(Backend.str(e, "status")) ? 1 : 0;
                ing += "2".equals(Backend.str(e, "status")) ? 1 : 0;
            }
            JsonObject o = Backend.ok();
            o.addProperty("description", "统计截至：" + Backend.now().substring(0, 10));
            o.addProperty("sum", String.valueOf(events.size()));
            o.addProperty("over", String.valueOf(over));
            o.addProperty("ing", String.valueOf(ing));
            // 巡查进度：本月有效巡查次数 / 所管河道本月应巡次数之和（info.json 的 xcNeed）
            String month = Backend.now().substring(0, 7);
            int finish = 0;
            for (JsonObject p : b.rows("patrols", "userid", req.get("userid"))) {
                finish += Backend.str(p, "startTM").startsWith(month) && "true".equals(Backend.str(p, "valid")) ? 1 : 0;
            }
            int total = 0;
            JsonObject need = b.db.has("xcNeed") ? b.db.getAsJsonObject("xcNeed") : new JsonObject();
            for (JsonElement r : user.getAsJsonArray("rivers")) {
                total += need.has(r.getAsString()) ? need.get(r.getAsString()).getAsInt() : 0;
            }
            o.addProperty("finish", String.valueOf(finish));
            o.addProperty("total", String.valueOf(total));
            return o;
        });
        b.route("/api/XC/getPendingEventList", req -> Backend.ok("data", eventList(pending(b, req.get("userid")))));
        b.route("/api/XC/getFinishEventList", req -> {
            List<JsonObject> done = new ArrayList<>();
            for (JsonObject e : b.rows("events", "userid", req.get("userid"))) {
                if ("3".equals(Backend.str(e, "status"))
                        && inRange(Backend.str(e, "handleTime"), req.get("startTM"), req.get("endTM"))) {
                    done.add(e);
                }
            }
            return Backend.ok("data", eventList(done));
        });
        b.route("/api/app/getEventByID", req -> {
            JsonObject e = b.find("events", "ID", req.get("eventID"));
            if (e == null) {
                return Backend.fail("事件不存在");
            }
            JsonObject o = Backend.ok();
            for (String k : DETAIL_KEYS) {
                o.add(k, e.get(k));
            }
            // seed photos name a path on this server; the app loads the filename as given
            for (String k : new String[]{"uploadFiles", "dealFiles"}) {
                JsonArray files = new JsonArray();
                for (JsonElement f : e.getAsJsonArray(k)) {
                    JsonObject c = f.getAsJsonObject().deepCopy();
                    if (Backend.str(c, "filename").startsWith("/")) {
                        c.addProperty("filename", b.host() + Backend.str(c, "filename"));
                    }
                    files.add(c);
                }
                o.add(k, files);
            }
            return o;
        });
        b.route("/api/XC/getEventLogListNew", req -> {
            JsonObject e = b.find("events", "ID", req.get("eventid"));
            if (e == null) {
                return Backend.fail("事件不存在");
            }
            return Backend.ok("data", e.get("log"));
        });
        b.route("/api/app/dealEvent", req -> {
            JsonObject e = b.find("events", "ID", req.get("EventID"));
            if (e == null) {
                return Backend.fail("事件不存在");
            }
            e.addProperty("handlerContact", req.get("handlerContact"));
            e.addProperty("handlerAndContact", req.get("handler") + " " + req.get("handlerContact"));
            e.addProperty("handlerOrg", req.get("handlerOrg"));
            e.addProperty("handleTime", Backend.now());
            e.addProperty("handlerDescription", req.get("description"));
            e.add("dealFiles", JsonParser.parseString(req.get("filelist").isEmpty() ? "[]" : req.get("filelist")));
            e.addProperty("status", "3");
            log(e, req.get("handler") + "处理完成：" + req.get("description"));
            JsonObject o = Backend.ok();
            o.addProperty("msg", "处理成功");
            return o;
        });
        b.route("/api/app/dealEventImmediatelyOther", req -> {
            JsonObject e = b.find("events", "ID", req.get("EventID"));
            if (e == null) {
                return Backend.fail("事件不存在");
            }
            if (req.get("dealUserID").isEmpty()) {
                return Backend.fail("请选择交办对象");
            }
            JsonObject user = b.find("accounts", "UserID", req.get("userid"));
            e.addProperty("userid", req.get("dealUserID"));
            e.addProperty("status", "2");
            log(e, (user == null ? "" : Backend.str(user, "name")) + "交办给" + req.get("dealUserIDName") + "：" + req.get("dealDescription"));
            return Backend.ok();
        });
        b.route("/api/app/getRelateDepAndChargePersonForApp", req -> {
            JsonObject user = b.find("accounts", "UserID", req.get("userid"));
            if (user == null) {
                return Backend.fail("用户不存在");
            }
            JsonArray rivers = new JsonArray();
            if (req.get("riverID").isEmpty()) {
                rivers = user.getAsJsonArray("rivers");
            } else {
                rivers.add(req.get("riverID"));
            }
            JsonArray data = new JsonArray();
            for (JsonElement a : b.table("accounts")) {
                JsonObject p = a.getAsJsonObject();
                if (!Backend.str(p, "UserID").equals(req.get("userid")) && shares(p.getAsJsonArray("rivers"), rivers)) {
                    data.add(handler(data.size() + 1, "person", Backend.str(p, "UserID"), Backend.str(p, "name"),
                            Backend.str(p, "mobile"), Backend.str(p, "districtCode"), "河长"));
                }
            }
            for (JsonElement d : b.table("departments")) {
                JsonObject p = d.getAsJsonObject();
                if (shares(p.getAsJsonArray("rivers"), rivers)) {
                    data.add(handler(data.size() + 1, "department", Backend.str(p, "UserID"), Backend.str(p, "Name"),
                            Backend.str(p, "Phone"), Backend.str(p, "adminDivCode"), "部门"));
                }
            }
            JsonArray tags = new JsonArray();
            List<String> seen = new ArrayList<>();
            seen.add("全部");
            for (JsonElement h : data) {
                if (!seen.contains(Backend.str(h.getAsJsonObject(), "usertag"))) {
                    seen.add(Backend.str(h.getAsJsonObject(), "usertag"));
                }
            }
            for (String t : seen) {
                JsonObject k = new JsonObject();
                k.addProperty("key", t);
                tags.add(k);
            }
            JsonObject o = Backend.ok();
            o.add("tagList", tags);
            o.add("dataList", data);
            return o;
        });
        b.route("/api/app/getAnnouncementList", req -> {
            List<JsonObject> mine = b.rows("tzggUser", "userid", req.get("userid"));
            mine.sort(Comparator.comparing((JsonObject t) -> Backend.str(b.find("announcements", "aid", Backend.str(t, "aid")), "time")).reversed());
            int size = req.getInt("pageSize", 20);
            int from = (req.getInt("page", 1) - 1) * size;
            JsonArray data = new JsonArray();
            for (int i = Math.max(from, 0); i < mine.size() && i < from + size; i++) {
                JsonObject t = mine.get(i);
                JsonObject a = b.find("announcements", "aid", Backend.str(t, "aid"));
                JsonObject row = new JsonObject();
                row.add("id", t.get("id"));
                row.add("aid", t.get("aid"));
                row.add("title", a.get("title"));
                row.add("time", a.get("time"));
                row.add("isread", t.get("isread"));
                data.add(row);
            }
            return Backend.ok("data", data);
        });
        b.route("/api/app/updateTZGGUser", req -> {
            JsonObject t = b.find("tzggUser", "id", req.get("id"));
            if (t == null) {
                return Backend.fail("公告不存在");
            }
            t.addProperty("isread", "true");
            return Backend.ok();
        });
        b.route("/api/app/getAnnouncementInfo", req -> {
            JsonObject a = b.find("announcements", "aid", req.get("aid"));
            if (a == null) {
                return Backend.fail("公告不存在");
            }
            return Backend.ok("body", a.get("body"));
        });
        b.route("/api/getEventCsList!app", req -> {
            String userid = req.get("userid");
            JsonArray list = new JsonArray();
            for (JsonObject e : sorted(b.table("events"))) {
                if (e.getAsJsonArray("cs").contains(new JsonPrimitive(userid))) {
                    String[] state = state(Backend.str(e, "status"));
                    JsonObject row = new JsonObject();
                    row.add("ID", e.get("ID"));
                    row.addProperty("eventLogID", Backend.str(e, "ID") + "_" + userid);
                    row.add("name", e.get("reachName"));
                    row.add("time", e.get("submitDate"));
                    row.add("source", e.get("problemSource"));
                    row.addProperty("handleState", state[0]);
                    row.addProperty("color", state[1]);
                    row.addProperty("isread", String.valueOf(e.getAsJsonArray("csRead").contains(new JsonPrimitive(userid))));
                    list.add(row);
                }
            }
            return Backend.ok("list", list);
        });
        b.route("/api/readCsEvent!app", req -> {
            String id = req.get("id");
            int cut = id.lastIndexOf('_');
            JsonObject e = cut < 0 ? null : b.find("events", "ID", id.substring(0, cut));
            JsonPrimitive userid = new JsonPrimitive(id.substring(cut + 1));
            if (e == null || !e.getAsJsonArray("cs").contains(userid)) {
                return Backend.fail("抄送记录不存在");
            }
            if (!e.getAsJsonArray("csRead").contains(userid)) {
                e.getAsJsonArray("csRead").add(userid);
            }
            return Backend.ok();
        });
        b.route("/api/upload/appUploadFiles", req -> {
            if (req.files.isEmpty()) {
                return Backend.fail("没有收到文件");
            }
            String dir = req.get("path").isEmpty() ? "upload" : req.get("path");
            JsonArray list = new JsonArray();
            for (Backend.Upload up : req.files.values()) {
                JsonObject f = new JsonObject();
                f.addProperty("filename", b.store(dir, up));
                list.add(f);
            }
            return Backend.ok("filelist", list);
        });
    }


    /** Whether a "yyyy-MM-dd..." time falls within [start, end] by day; an empty bound is open. */
    static boolean inRange(String time, String start, String end) {
        String day = time.length() >= 10 ? time.substring(0, 10) : time;
        return !day.isEmpty() && (start.isEmpty() || day.compareTo(start) >= 0) && (end.isEmpty() || day.compareTo(end) <= 0);
    }


    /** Events the user has still to handle (not finished). */
    private static List<JsonObject> pending(Backend b, String userid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : b.rows("events", "userid", userid)) {
            if (!"3".equals(Backend.str(e, "status"))) {
                out.add(e);
            }
        }
        return out;
    }

    private static List<JsonObject> sorted(Iterable<JsonElement> events) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : events) {
            out.add(e.getAsJsonObject());
        }
        out.sort(Comparator.comparing((JsonObject e) -> Backend.str(e, "submitDate")).reversed());
        return out;
    }

    /** Events as PatrolEventsBean rows, newest first. */
    private static JsonArray eventList(List<JsonObject> events) {
        JsonArray out = new JsonArray();
        for (JsonObject e : sorted(new ArrayList<>(events))) {
            String[] state = state(Backend.str(e, "status"));
            JsonObject row = new JsonObject();
            row.add("ID", e.get("ID"));
            row.add("relateName", e.get("reachName"));
            row.add("submitDate", e.get("submitDate"));
            row.add("problemSource", e.get("problemSource"));
            row.addProperty("HandleState", state[0]);
            row.addProperty("color", state[1]);
            row.add("description", e.get("description"));
            row.add("riverID", e.get("riverID"));
            row.add("title", e.get("title"));
            out.add(row);
        }
        return out;
    }

    /** State text and colour of an event status. */
    private static String[] state(String status) {
        switch (status) {
            case "1":
                return new String[]{"待处理", "#FF0000"};
            case "2":
                return new String[]{"处理中", "#FF9900"};
            default:
                return new String[]{"已处理", "#00AA00"};
        }
    }

    private static void log(JsonObject event, String str) {
        JsonObject l = new JsonObject();
        l.addProperty("str", str);
        l.addProperty("time", Backend.now());
        event.getAsJsonArray("log").add(l);
    }

    private static boolean shares(JsonArray a, JsonArray b) {
        for (JsonElement e : a) {
            if (b.contains(e)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject handler(int rowid, String operate, String id, String name, String phone, String div, String tag) {
        JsonObject h = new JsonObject();
        h.addProperty("operate", operate);
        h.addProperty("UserID", id);
        h.addProperty("Name", name);
        h.addProperty("Phone", phone);
        h.addProperty("adminDivCode", div);
        h.addProperty("usertag", tag);
        h.addProperty("rowid", rowid);
        return h;
    }
}
