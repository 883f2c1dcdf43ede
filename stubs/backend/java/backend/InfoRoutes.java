// Stand-in for the app's HTTP backend (see Backend.java): the water-list and river-information routes.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Backend stand-in routes: water lists and filters, river information and its pages, responsible people and their
 * performance, nearest point, river start/end points, documents (see Backend). Seed: info.json.
 */
class InfoRoutes {

    static void register(Backend b) {
        b.route("/api/app/getAllWaterPager", req -> {
            JsonArray rivers = b.table("rivers");
            if (!req.get("userid").isEmpty()) {
                JsonObject user = b.find("accounts", "UserID", req.get("userid"));
                if (user == null) {
                    return Backend.fail("用户不存在");
                }
                rivers = new JsonArray();
                for (JsonElement sid : user.getAsJsonArray("rivers")) {
                    rivers.add(b.find("rivers", "sid", sid.getAsString()));
                }
            }
            return waters(rivers, req, req.getInt("page", 1));
        });
        b.route("/api/app/getXJriver", req -> {
            if (b.find("rivers", "sid", req.get("riverID")) == null) {
                return Backend.fail("水域不存在");
            }
            JsonArray rivers = new JsonArray();
            for (JsonElement e : b.table("rivers")) {
                if (Backend.str(e.getAsJsonObject(), "parentSid").equals(req.get("riverID"))) {
                    rivers.add(e);
                }
            }
            return waters(rivers, req, req.getInt("pageNumber", 1));
        });
        b.route("/api/app/getXJLZFilterCondition", req -> {
            if (b.find("accounts", "UserID", req.get("userid")) == null) {
                return Backend.fail("用户不存在");
            }
            JsonObject o = Backend.ok();
            o.add("hllevel", options(b, "hllevel"));
            o.add("hdlevel", options(b, "hdlevel"));
            o.add("districtList", options(b, "districtCode"));
            return o;
        });
        b.route("/api/app/getRelateSSYS", req -> {
            if (b.find("rivers", "sid", req.get("riverID")) == null) {
                return Backend.fail("水域不存在");
            }
            JsonObject s = b.db.getAsJsonObject("ssys").getAsJsonObject(req.get("riverID"));
            JsonObject o = Backend.ok();
            for (String k : new String[]{"info", "sz", "bz", "sk", "qsk", "yyssyd", "pwk"}) {
                o.add(k, s != null && s.has(k) ? s.get(k) : new JsonArray());
            }
            return o;
        });
        b.route("/api/app/gethtmlAddress", req -> {
            if (b.find("rivers", "sid", req.get("riverID")) == null) {
                return Backend.fail("未找到该水域的页面");
            }
            String page = req.get("type").equals("myriver") ? "/pad/river.html"
                    : req.get("type").equals("yzt") ? "/api/pad/index_yzt.html" : null;
            if (page == null) {
                return Backend.fail("未知的页面类型");
            }
            JsonObject o = Backend.ok();
            o.addProperty("msg", b.host() + page + "?riverID=" + URLEncoder.encode(req.get("riverID"), StandardCharsets.UTF_8));
            return o;
        });
        b.route("/pad/river.html", req -> {
            JsonObject r = b.find("rivers", "sid", req.get("riverID"));
            if (r == null) {
                return null;
            }
            StringBuilder h = new StringBuilder("<h3>" + Backend.str(r, "name") + "</h3><table>");
            row(h, "河湖等级", Backend.str(r, "hllevel"));
            row(h, "河道等级", Backend.str(r, "hdlevel"));
            row(h, "行政区划", district(b, Backend.str(r, "districtCode")));
            JsonObject s = b.db.getAsJsonObject("ssys").getAsJsonObject(Backend.str(r, "sid"));
            if (s != null) {
                for (JsonElement e : s.getAsJsonArray("info")) {
                    row(h, Backend.str(e.getAsJsonObject(), "field"), Backend.str(e.getAsJsonObject(), "fieldValue"));
                }
            }
            StringBuilder names = new StringBuilder();
            for (JsonObject u : charges(b, Backend.str(r, "sid"))) {
                names.append(Backend.str(u, "name")).append("（").append(Backend.str(u, "position")).append("） ");
            }
            row(h, "河长", names.toString());
            StringBuilder lower = new StringBuilder();
            for (JsonElement e : b.table("rivers")) {
                if (Backend.str(e.getAsJsonObject(), "parentSid").equals(Backend.str(r, "sid"))) {
                    lower.append(Backend.str(e.getAsJsonObject(), "name")).append(" ");
                }
            }
            row(h, "下级水域", lower.toString());
            for (JsonElement e : b.table("dmsz")) {
                JsonObject d = e.getAsJsonObject();
                if (Backend.str(d, "riverID").equals(Backend.str(r, "sid"))) {
                    row(h, Backend.str(d, "name"), Backend.str(d, "szLevel") + "（" + Backend.str(d, "tm") + "）");
                }
            }
            return page(Backend.str(r, "name"), h.append("</table>").toString());
        });
        b.route("/api/pad/index_yzt.html", req -> {
            List<JsonObject> shown = new ArrayList<>();
            for (JsonElement e : b.table("rivers")) {
                if (req.get("riverID").isEmpty() || Backend.str(e.getAsJsonObject(), "sid").equals(req.get("riverID"))) {
                    shown.add(e.getAsJsonObject());
                }
            }
            if (shown.isEmpty()) {
                return null;
            }
            StringBuilder h = new StringBuilder("<table><tr><th>水域</th><th>位置</th></tr>");
            for (JsonObject r : shown) {
                StringBuilder pts = new StringBuilder();
                for (JsonElement seg : r.getAsJsonArray("path")) {
                    for (JsonElement p : seg.getAsJsonArray()) {
                        pts.append(Backend.str(p.getAsJsonObject(), "X")).append(",").append(Backend.str(p.getAsJsonObject(), "Y")).append(" ");
                    }
                }
                row(h, Backend.str(r, "name"), pts.toString());
                JsonObject s = b.db.getAsJsonObject("ssys").getAsJsonObject(Backend.str(r, "sid"));
                for (String k : new String[]{"sz", "bz"}) {
                    if (s != null) {
                        for (JsonElement e : s.getAsJsonArray(k)) {
                            JsonObject f = e.getAsJsonObject();
                            row(h, Backend.str(f, "name"), Backend.str(f, "lon") + "," + Backend.str(f, "lat"));
                        }
                    }
                }
            }
            return page(shown.size() == 1 ? Backend.str(shown.get(0), "name") : "一张图", h.append("</table>").toString());
        });
        b.route("/api/pad/index_sz.html", req -> {
            StringBuilder h = new StringBuilder("<table><tr><th>水域</th><th>断面</th><th>水质</th><th>时间</th></tr>");
            for (JsonElement e : b.table("dmsz")) {
                JsonObject d = e.getAsJsonObject();
                h.append("<tr><td>").append(Backend.str(b.find("rivers", "sid", Backend.str(d, "riverID")), "name"))
                        .append("</td><td>").append(Backend.str(d, "name")).append("</td><td>").append(Backend.str(d, "szLevel"))
                        .append("</td><td>").append(Backend.str(d, "tm")).append("</td></tr>");
            }
            return page("断面水质", h.append("</table>").toString());
        });
        b.route("/api/pad/index_sydsz.html", req -> {
            StringBuilder h = new StringBuilder("<table><tr><th>水域</th><th>水源地</th><th>水质</th><th>说明</th></tr>");
            for (String sid : b.db.getAsJsonObject("ssys").keySet()) {
                for (JsonElement e : b.db.getAsJsonObject("ssys").getAsJsonObject(sid).getAsJsonArray("yyssyd")) {
                    JsonObject d = e.getAsJsonObject();
                    h.append("<tr><td>").append(Backend.str(b.find("rivers", "sid", sid), "name"))
                            .append("</td><td>").append(Backend.str(d, "name")).append("</td><td>").append(Backend.str(d, "szLevel"))
                            .append("</td><td>").append(Backend.str(d, "des")).append("</td></tr>");
                }
            }
            return page("水源地水质", h.append("</table>").toString());
        });
        b.route("/api/app/getChargesByWaterID", req -> {
            if (b.find("rivers", "sid", req.get("waterID")) == null) {
                return Backend.fail("水域不存在");
            }
            JsonArray data = new JsonArray();
            for (JsonObject u : charges(b, req.get("waterID"))) {
                JsonObject o = new JsonObject();
                o.add("label", u.get("name"));
                o.add("value", u.get("UserID"));
                data.add(o);
            }
            return Backend.ok("data", data);
        });
        b.route("/api/app/getRiverLZ", req -> {
            JsonObject user = b.find("accounts", "UserID", req.get("userid"));
            if (user == null) {
                return Backend.fail("用户不存在");
            }
            int sum = 0, pending = 0, ing = 0, over = 0;
            for (JsonElement e : b.table("events")) {
                JsonObject ev = e.getAsJsonObject();
                if (Backend.str(ev, "userid").equals(req.get("userid"))) {
                    sum++;
                    String st = Backend.str(ev, "status");
                    pending += st.equals("1") ? 1 : 0;
                    ing += st.equals("2") ? 1 : 0;
                    over += st.equals("3") ? 1 : 0;
                }
            }
            String month = new SimpleDateFormat("yyyy-MM").format(new Date());
            int total = 0, finish = 0;
            for (JsonElement sid : user.getAsJsonArray("rivers")) {
                total += need(b, sid.getAsString());
                finish += validPatrols(b, req.get("userid"), sid.getAsString(), month);
            }
            JsonObject o = Backend.ok();
            o.addProperty("description", "共" + sum + "件事件，待处理" + pending + "件，处理中" + ing + "件，处理完成" + over + "件");
            o.addProperty("xcdescription", month + "应巡" + total + "次，有效巡查" + finish + "次");
            o.addProperty("sum", String.valueOf(sum));
            o.addProperty("over", String.valueOf(over));
            o.addProperty("ing", String.valueOf(ing));
            o.addProperty("total", String.valueOf(total));
            o.addProperty("finish", String.valueOf(finish));
            return o;
        });
        b.route("/api/app/getPeriodXCNumStatic", req -> {
            JsonObject user = b.find("accounts", "UserID", req.get("userid"));
            if (user == null) {
                return Backend.fail("用户不存在");
            }
            String month = new SimpleDateFormat("yyyy-MM").format(new Date());
            JsonArray data = new JsonArray();
            for (JsonElement sid : user.getAsJsonArray("rivers")) {
                JsonObject o = new JsonObject();
                o.add("relateName", b.find("rivers", "sid", sid.getAsString()).get("name"));
                o.addProperty("checkNumNeed", String.valueOf(need(b, sid.getAsString())));
                o.addProperty("checkNumValid", String.valueOf(validPatrols(b, req.get("userid"), sid.getAsString(), month)));
                data.add(o);
            }
            return Backend.ok("data", data);
        });
        b.route("/api/getNearPoint!app", req -> {
            JsonObject r = b.find("rivers", "sid", req.get("riverID"));
            if (r == null) {
                return Backend.fail("水域不存在");
            }
            double lon, lat;
            try {
                lon = Double.parseDouble(req.get("lon"));
                lat = Double.parseDouble(req.get("lat"));
            } catch (NumberFormatException e) {
                return Backend.fail("当前位置无效");
            }
            JsonObject best = null;
            double dist = Double.MAX_VALUE;
            for (JsonElement seg : r.getAsJsonArray("path")) {
                for (JsonElement p : seg.getAsJsonArray()) {
                    JsonObject pt = p.getAsJsonObject();
                    double dx = Double.parseDouble(Backend.str(pt, "X")) - lon, dy = Double.parseDouble(Backend.str(pt, "Y")) - lat;
                    if (dx * dx + dy * dy < dist) {
                        dist = dx * dx + dy * dy;
                        best = pt;
                    }
                }
            }
            if (best == null) {
                return Backend.fail("该水域没有路线");
            }
            JsonObject o = Backend.ok();
            o.add("X", best.get("X"));
            o.add("Y", best.get("Y"));
            return o;
        });
        b.route("/api/queryRiverStartEndInfo!app", req -> {
            if (b.find("rivers", "sid", req.get("riverID")) == null) {
                return Backend.fail("水域不存在");
            }
            JsonArray data = new JsonArray();
            for (JsonElement e : b.table("startEnd")) {
                if (Backend.str(e.getAsJsonObject(), "riverID").equals(req.get("riverID"))) {
                    data.add(e);
                }
            }
            return Backend.ok("data", data);
        });
        b.route("/api/uploadRiverStartEndInfo!app", req -> {
            if (b.find("rivers", "sid", req.get("riverID")) == null) {
                return Backend.fail("水域不存在");
            }
            if (!req.get("type").equals("start") && !req.get("type").equals("end")) {
                return Backend.fail("类型错误");
            }
            JsonObject row = null;
            for (JsonElement e : b.table("startEnd")) {
                JsonObject s = e.getAsJsonObject();
                if (Backend.str(s, "riverID").equals(req.get("riverID")) && Backend.str(s, "type").equals(req.get("type"))) {
                    row = s;
                }
            }
            if (row == null) {
                row = new JsonObject();
                row.addProperty("riverID", req.get("riverID"));
                row.addProperty("type", req.get("type"));
                b.table("startEnd").add(row);
            }
            row.addProperty("settime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            row.addProperty("location", req.get("location"));
            row.addProperty("LGTD", req.get("LGTD"));
            row.addProperty("LATD", req.get("LATD"));
            return Backend.ok();
        });
        b.route("/api/getYHYCByRiverID!app", req -> {
            if (b.find("rivers", "sid", req.get("riverID")) == null) {
                return Backend.fail("水域不存在");
            }
            return Backend.ok("list", docs(b, "yhyc", req.get("riverID"), null));
        });
        b.route("/api/getYHYDFile!app", req -> {
            if (b.find("rivers", "sid", req.get("riverID")) == null) {
                return Backend.fail("水域不存在");
            }
            JsonObject o = Backend.ok();
            o.add("list", docs(b, "yhyd", req.get("riverID"), null));
            for (String c : new String[]{"hywj", "tzgg", "ghxm", "zfgl", "qt"}) {
                o.add(c, docs(b, "yhyd", req.get("riverID"), c));
            }
            return o;
        });
        b.route("/api/getPolicyFileList!app", req -> {
            JsonObject o = Backend.ok();
            o.add("hzbfw", docs(b, "policy", null, "hzbfw"));
            o.add("zffw", docs(b, "policy", null, "zffw"));
            return o;
        });
        b.route("/api/getRWMBFile!app", req -> {
            JsonObject latest = null;
            for (JsonElement e : docs(b, "rwmb", null, null)) {
                if (latest == null || Backend.str(e.getAsJsonObject(), "tm").compareTo(Backend.str(latest, "tm")) > 0) {
                    latest = e.getAsJsonObject();
                }
            }
            if (latest == null) {
                return Backend.fail("暂无任务目标文件");
            }
            return Backend.ok("filePath", latest.get("filePath"));
        });
        b.route("/api/app/getKhtbFileList", req -> Backend.ok("list", docs(b, "khtb", null, null)));
    }

    /** The rivers filtered by name, waterType, hllevel, hdlevel and districtCode, one page of pageSize as data[{name, sid, waterType}]. */
    private static JsonObject waters(JsonArray rivers, Backend.Request req, int page) {
        int size = req.getInt("pageSize", 20);
        JsonArray data = new JsonArray();
        int n = 0;
        for (JsonElement e : rivers) {
            JsonObject r = e.getAsJsonObject();
            if (!Backend.str(r, "name").contains(req.get("name"))) {
                continue;
            }
            boolean match = true;
            for (String k : new String[]{"waterType", "hllevel", "hdlevel", "districtCode"}) {
                match &= req.get(k).isEmpty() || Backend.str(r, k).equals(req.get(k));
            }
            if (match && n++ >= (page - 1) * size && data.size() < size) {
                JsonObject o = new JsonObject();
                o.add("name", r.get("name"));
                o.add("sid", r.get("sid"));
                o.add("waterType", r.get("waterType"));
                data.add(o);
            }
        }
        return Backend.ok("data", data);
    }

    /** The distinct values of a river field as [{label, value}], after {不限, ""}. */
    private static JsonArray options(Backend b, String field) {
        Set<String> values = new LinkedHashSet<>();
        values.add("");
        for (JsonElement e : b.table("rivers")) {
            values.add(Backend.str(e.getAsJsonObject(), field));
        }
        JsonArray out = new JsonArray();
        for (String v : values) {
            JsonObject o = new JsonObject();
            o.addProperty("label", v.isEmpty() ? "不限" : field.equals("districtCode") ? district(b, v) : v);
            o.addProperty("value", v);
            out.add(o);
        }
        return out;
    }

    private static String district(Backend b, String code) {
        JsonObject d = b.db.getAsJsonObject("districts");
        return d.has(code) ? d.get(code).getAsString() : code;
    }

    /** The accounts whose rivers contain the water. */
    private static List<JsonObject> charges(Backend b, String sid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : b.table("accounts")) {
            for (JsonElement r : e.getAsJsonObject().getAsJsonArray("rivers")) {
                if (r.getAsString().equals(sid)) {
                    out.add(e.getAsJsonObject());
                }
            }
        }
        return out;
    }

    /** Patrols due per period on a river (seed xcNeed). */
    private static int need(Backend b, String sid) {
        JsonObject n = b.db.getAsJsonObject("xcNeed");
        return n.has(sid) ? n.get(sid).getAsInt() : 0;
    }

    /** The user's valid patrols on a river started in the month ("yyyy-MM"). */
    private static int validPatrols(Backend b, String userid, String sid, String month) {
        int n = 0;
        for (JsonElement e : b.table("patrols")) {
            JsonObject p = e.getAsJsonObject();
            if (Backend.str(p, "userid").equals(userid) && Backend.str(p, "riverID").equals(sid)
                    && Backend.str(p, "startTM").startsWith(month) && Backend.str(p, "valid").equals("true")) {
                n++;
            }
        }
        return n;
    }

    /** Documents of a kind (and river, and category) as [{orgname, tm, filePath(, khtime)}]. */
    private static JsonArray docs(Backend b, String kind, String riverID, String category) {
        JsonArray out = new JsonArray();
        for (JsonElement e : b.table("riverDocs")) {
            JsonObject d = e.getAsJsonObject();
            if (Backend.str(d, "kind").equals(kind) && (riverID == null || Backend.str(d, "riverID").equals(riverID))
                    && (category == null || Backend.str(d, "category").equals(category))) {
                JsonObject o = new JsonObject();
                o.add("orgname", d.get("orgname"));
                o.add("tm", d.get("tm"));
                if (d.has("khtime")) {
                    o.add("khtime", d.get("khtime"));
                }
                o.addProperty("filePath", b.host() + "/docs/" + Backend.str(d, "file"));
                out.add(o);
            }
        }
        return out;
    }

    private static void row(StringBuilder h, String k, String v) {
        h.append("<tr><td>").append(k).append("</td><td>").append(v).append("</td></tr>");
    }

    /** A small HTML page; the app calls javascript:playVideo() after every load. */
    private static Backend.Page page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title>"
                + "<script>function playVideo(){var v=document.getElementsByTagName('video');for(var i=0;i<v.length;i++)v[i].play();}</script>"
                + "</head><body>" + body + "</body></html>";
        return new Backend.Page("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
