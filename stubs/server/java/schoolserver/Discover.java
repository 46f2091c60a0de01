/* Stand-in server: the school's contacts, the user centre, logging out. */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Discover {

    static void register(SchoolServer s) {
        s.on("/acontact/loadData.do", req -> {
            JsonObject r = SchoolServer.ok();
            r.add("data", s.list("contacts"));
            return r;
        });
        s.on("/auser/personalCenter.do", req -> {
            JsonObject user = s.find("users", "userId", req.get("userId"));
            if (user == null) {
                return SchoolServer.reply("-1", "用户不存在");
            }
            JsonObject r = SchoolServer.ok();
            r.add("nickName", user.get("nickName"));
            r.add("tel", user.get("phone"));
            r.add("integral", user.get("integral"));
            r.add("headImg", user.get("userHeadImage"));
            r.addProperty("issign", Account.today(user, "signDay") ? "1" : "0");
            int total = 0, done = 0;
            JsonArray classInfo = new JsonArray();
            for (JsonElement e : s.list("classHours")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("stuId").getAsString().equals(req.get("stuId"))) {
                    total += c.get("total").getAsInt();
                    done += c.get("done").getAsInt();
                    JsonObject info = new JsonObject();
                    info.add("name", c.get("NAME"));
                    info.add("courseNum", c.get("total"));
                    classInfo.add(info);
                }
            }
            r.addProperty("courseStr", (total - done) + "/" + total);
            r.addProperty("allCourse", String.valueOf(total));
            r.add("classInfo", classInfo);
            return r;
        });
        s.on("/iuser/logout.do", req -> SchoolServer.ok());
    }
}
