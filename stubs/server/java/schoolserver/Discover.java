/* Stand-in server: the school's contacts, the user centre, logging out. */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Discover {

    static final int PAGE = 10;

    static JsonArray collected(SchoolServer s, String userId, String type) {
        return Home.where(Home.where(s.list("homeCollections"), "userId", userId), "type", type);
    }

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
        // 我的收藏: courses (courseCollections), questions and news (homeCollections of type "0" and "1")
        s.on("/acoupons/myCollOnline.do", req -> {
            JsonArray data = new JsonArray();
            for (JsonElement e : Home.where(s.list("courseCollections"), "userId", req.get("userId"))) {
                JsonObject c = s.find("courses", "id", e.getAsJsonObject().get("tableId").getAsString());
                JsonObject item = new JsonObject();
                item.addProperty("id", c.get("id").getAsString());
                item.add("cover", c.get("cover"));
                item.add("title", c.get("title"));
                item.addProperty("price", c.get("price").getAsString());
                data.add(item);
            }
            JsonObject r = SchoolServer.ok();
            r.add("data", Home.slice(data, req.getInt("currNo", 1), PAGE));
            return r;
        });
        s.on("/aCollection/questionListAV2.do", req -> {
            JsonArray data = new JsonArray();
            for (JsonElement e : collected(s, req.get("userId"), "0")) {
                data.add(s.find("msgQuestions", "myQsId", e.getAsJsonObject().get("tableId").getAsString()));
            }
            JsonObject r = SchoolServer.ok();
            r.add("data", Home.slice(data, req.getInt("pageNo", 1), PAGE));
            return r;
        });
        s.on("/aCollection/infoListAV2.do", req -> {
            JsonArray data = new JsonArray();
            for (JsonElement e : collected(s, req.get("userId"), "1")) {
                JsonObject v = Home.view(s, s.find("homeNews", "latestId", e.getAsJsonObject().get("tableId").getAsString()), req.get("userId"));
                JsonObject item = new JsonObject();
                item.add("etItemId", v.get("latestId"));
                item.add("etItemImg", v.get("latestImg"));
                item.add("etItemTitle", v.get("latestTitle"));
                item.add("etItemShortDes", v.get("latestDes"));
                item.add("etItemDate", v.get("latestDate"));
                item.add("etItemUp", v.get("latestTopCount"));
                item.add("etItemDown", v.get("latestStepCount"));
                item.add("etItemComm", v.get("tCommentCount"));
                item.add("isGood", v.get("isGood"));
                data.add(item);
            }
            JsonObject r = SchoolServer.ok();
            r.add("consultData", Home.slice(data, req.getInt("pageNo", 1), PAGE));
            return r;
        });
        s.on("/aCollection/deleteCollectAV2.do", req -> {
            for (JsonElement e : collected(s, req.get("userId"), req.get("type"))) {
                if (e.getAsJsonObject().get("tableId").getAsString().equals(req.get("tableId"))) {
                    s.list("homeCollections").remove(e);
                    return SchoolServer.reply("1", "取消收藏成功");
                }
            }
            return SchoolServer.reply("0", "没有收藏");
        });
    }
}
