// Stand-in for the app's HTTP backend (see Backend.java): the river-patrol routes.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/** Backend stand-in routes: river patrols (check id, track, range, end, history, problem reports) (see Backend). */
class PatrolRoutes {

    static void register(Backend b) {
        b.route("/api/XC/getCheckID", req -> {
            JsonObject user = b.find("accounts", "UserID", req.get("userid"));
            JsonObject river = b.find("rivers", "sid", req.get("riverID"));
            if (user == null || river == null) {
                return Backend.fail(user == null ? "用户不存在" : "河道不存在");
            }
            JsonObject o = Backend.ok();
            o.addProperty("systime", Backend.now());
            for (JsonElement e : b.table("patrols")) {
                JsonObject p = e.getAsJsonObject();
                if (Backend.str(p, "userid").equals(req.get("userid")) && Backend.str(p, "riverID").equals(req.get("riverID"))
                        && Backend.str(p, "endTM").isEmpty()) {
                    o.add("checkID", p.get("ID"));
                    o.addProperty("state", true);
                    o.addProperty("bet", String.valueOf(seconds(Backend.str(p, "startTM"))));
                    o.add("length", p.get("length"));
                    return o;
                }
            }
            JsonObject p = new JsonObject();
            p.addProperty("ID", b.newId("xc"));
            p.add("userid", user.get("UserID"));
            p.add("riverID", river.get("sid"));
            p.add("relateName", river.get("name"));
            p.addProperty("submitter", req.get("submitter"));
            p.addProperty("startTM", Backend.str(o, "systime"));
            p.addProperty("endTM", "");
            p.addProperty("length", "0");
            p.addProperty("main_responsible", "");
            p.add("points", new JsonArray());
            p.addProperty("valid", false);
            p.add("photos", new JsonArray());
            b.table("patrols").add(p);
            o.add("checkID", p.get("ID"));
            o.addProperty("state", false);
            o.addProperty("bet", "0");
            o.addProperty("length", "0");
            return o;
        });
        b.route("/api/app/getRiverPathForApp", req -> {
            JsonObject river = b.find("rivers", "sid", req.get("riverID"));
            if (river == null) {
                return Backend.fail("河道不存在");
            }
            return Backend.ok("data", river.get("path"));
        });
        b.route("/api/XC/uploadPath", req -> {
            JsonObject p = b.find("patrols", "ID", req.get("checkID"));
            if (p == null) {
                return Backend.fail("巡查不存在");
            }
            for (JsonElement e : JsonParser.parseString(req.get("paths")).getAsJsonArray()) {
                JsonObject pt = e.getAsJsonObject();
                JsonObject q = new JsonObject();
                q.addProperty("LGTD", pt.get("LGTD").getAsString());
                q.addProperty("LATD", pt.get("LATD").getAsString());
                q.add("time", pt.get("time"));
                p.getAsJsonArray("points").add(q);
            }
            p.addProperty("length", req.get("sumlength"));
            return Backend.ok();
        });
        b.route("/api/XC/IsEndInRange", req -> {
            JsonObject river = b.find("rivers", "sid", req.get("riverID"));
            if (river == null) {
                return Backend.fail("河道不存在");
            }
            List<JsonObject> points = new ArrayList<>();
            for (JsonElement line : river.getAsJsonArray("path")) {
                for (JsonElement pt : line.getAsJsonArray()) {
                    points.add(pt.getAsJsonObject());
                }
            }
            boolean near = points.isEmpty();
            if (!req.get("lon").isEmpty() && !req.get("lat").isEmpty()) {
                double lon = Double.parseDouble(req.get("lon"));
                double lat = Double.parseDouble(req.get("lat"));
                for (JsonObject pt : points) {
                    near |= distance(lat, lon, Double.parseDouble(Backend.str(pt, "Y")), Double.parseDouble(Backend.str(pt, "X"))) <= 1000;
                }
            }
            JsonObject o = Backend.ok();
            o.addProperty("isNear", near);
            return o;
        });
        b.route("/api/XC/endXC", req -> {
            JsonObject p = b.find("patrols", "ID", req.get("checkID"));
            if (p == null) {
                return Backend.fail("巡查不存在");
            }
            JsonObject user = b.find("accounts", "UserID", Backend.str(p, "userid"));
            long duration = Math.max(seconds(Backend.str(p, "startTM")), Long.parseLong(req.get("start")));
            p.addProperty("endTM", Backend.now());
            p.addProperty("length", req.get("sumlength"));
            p.addProperty("main_responsible", req.get("main_responsible"));
            p.add("photos", JsonParser.parseString(req.get("filelist")));
            p.addProperty("valid", duration >= 300
                    && new BigDecimal(req.get("sumlength")).compareTo(new BigDecimal(Backend.str(user, "validXcLength"))) >= 0);
            return Backend.ok();
        });
        b.route("/api/XC/getXCListForApp", req -> {
            String month = req.get("year") + "-" + String.format("%02d", req.getInt("month", 0));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : b.table("patrols")) {
                JsonObject p = e.getAsJsonObject();
                if (Backend.str(p, "riverID").equals(req.get("riverID")) && Backend.str(p, "startTM").startsWith(month)) {
                    rows.add(p);
                }
            }
            rows.sort((x, y) -> Backend.str(y, "startTM").compareTo(Backend.str(x, "startTM")));
            JsonArray data = new JsonArray();
            for (JsonObject p : rows) {
                JsonObject r = new JsonObject();
                for (String k : new String[]{"ID", "riverID", "relateName", "startTM", "endTM", "submitter", "length"}) {
                    r.add(k, p.get(k));
                }
                r.addProperty("eventNum", String.valueOf(b.rows("events", "checkID", Backend.str(p, "ID")).size()));
                boolean valid = p.get("valid").getAsBoolean();
                r.addProperty("validStr", valid ? "有效" : "无效");
                r.addProperty("validColor", valid ? "#008000" : "#FF0000");
                data.add(r);
            }
            return Backend.ok("data", data);
        });
        b.route("/api/app/getXCPath", req -> {
            JsonObject p = b.find("patrols", "ID", req.get("checkID"));
            if (p == null) {
                return Backend.fail("巡查不存在");
            }
            JsonArray event = new JsonArray();
            for (JsonObject ev : b.rows("events", "checkID", Backend.str(p, "ID"))) {
                JsonObject m = new JsonObject();
                for (String k : new String[]{"ID", "LGTD", "LATD"}) {
                    m.add(k, ev.get(k));
                }
                event.add(m);
            }
            JsonObject o = Backend.ok();
            o.add("path", p.get("points"));
            o.add("event", event);
            return o;
        });
        b.route("/api/XC/uploadEventsXH", req -> {
            JsonObject river = b.find("rivers", "sid", req.get("riverID"));
            if (river == null || b.find("accounts", "UserID", req.get("userid")) == null) {
                return Backend.fail(river == null ? "河道不存在" : "用户不存在");
            }
            String chief = req.get("userid");
            for (JsonElement e : b.table("accounts")) {
                if (e.getAsJsonObject().getAsJsonArray("rivers").contains(river.get("sid"))) {
                    chief = Backend.str(e.getAsJsonObject(), "UserID");
                    break;
                }
            }
            String time = Backend.now();
            JsonObject ev = new JsonObject();
            ev.addProperty("ID", b.newId("e"));
            ev.add("reachName", river.get("name"));
            ev.addProperty("title", req.get("description"));
            ev.addProperty("submitter", req.get("submitter"));
            ev.addProperty("submitDate", time);
            ev.addProperty("item", req.get("item"));
            ev.addProperty("description", req.get("description"));
            ev.addProperty("LGTD", req.get("LGTD"));
            ev.addProperty("LATD", req.get("LATD"));
            ev.add("uploadFiles", JsonParser.parseString(req.get("filelist")));
            ev.add("dealFiles", new JsonArray());
            ev.addProperty("status", "2");
            for (String k : new String[]{"handlerContact", "handlerAndContact", "handlerOrg", "handleTime", "handlerDescription"}) {
                ev.addProperty(k, "");
            }
            ev.addProperty("link", req.get("link"));
            ev.add("riverID", river.get("sid"));
            ev.addProperty("place", "");
            ev.addProperty("userid", chief);
            ev.addProperty("submitterID", req.get("userid"));
            ev.addProperty("checkID", req.get("checkID"));
            ev.addProperty("problemSource", req.get("problemSource"));
            JsonObject log = new JsonObject();
            log.addProperty("str", req.get("submitter") + "上报问题");
            log.addProperty("time", time);
            JsonArray logs = new JsonArray();
            logs.add(log);
            ev.add("log", logs);
            ev.add("cs", new JsonArray());
            ev.add("csRead", new JsonArray());
            b.table("events").add(ev);
            JsonObject o = Backend.ok();
            o.addProperty("msg", "上报成功");
            o.add("eventID", ev.get("ID"));
            return o;
        });
    }



    /** Whole seconds from a "yyyy-MM-dd HH:mm:ss" time until now. */
    static long seconds(String since) throws Exception {
        return (System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(since).getTime()) / 1000;
    }

    /** Metres between two WGS-84 points (haversine). */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
