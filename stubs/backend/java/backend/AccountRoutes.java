// Stand-in for the app's HTTP backend (see Backend.java): the sign-in, password and app-version routes.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Backend stand-in routes: sign-in, password, app version (see Backend). */
class AccountRoutes {

    static void register(Backend b) {
        b.route("/api/app/LoginPhone", req -> {
            JsonObject user = b.find("accounts", "loginname", req.get("loginname"));
            if (user == null || !Backend.str(user, "password").equals(req.get("password"))) {
                return Backend.fail("用户名或密码错误");
            }
            JsonObject o = Backend.ok();
            for (String k : new String[]{"name", "UserID", "validXcLength", "interval", "mobile", "slogan",
                    "position", "level", "levelText", "districtCode"}) {
                o.add(k, user.get(k));
            }
            o.add("rivers", riversOf(b, user));
            return o;
        });
        b.route("/api/app/modifypasaword", req -> {
            JsonObject user = b.find("accounts", "UserID", req.get("userid"));
            if (user == null) {
                return Backend.fail("用户不存在");
            }
            if (!Backend.str(user, "password").equals(req.get("oldpass"))) {
                return Backend.fail("原密码错误");
            }
            user.addProperty("password", req.get("newpass"));
            return Backend.ok();
        });
        b.route("/htmarket/getAppVersion!public", req -> {
            JsonObject o = Backend.ok();
            JsonObject v = b.db.getAsJsonObject("version");
            o.add("version", v.get("version"));
            o.add("apkfile", v.get("apkfile"));
            return o;
        });
    }

    /** The user's rivers as {name, sid, waterType}. */
    static JsonArray riversOf(Backend b, JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonElement sid : user.getAsJsonArray("rivers")) {
            JsonObject r = b.find("rivers", "sid", sid.getAsString());
            JsonObject o = new JsonObject();
            o.add("name", r.get("name"));
            o.add("sid", r.get("sid"));
            o.add("waterType", r.get("waterType"));
            out.add(o);
        }
        return out;
    }
}
