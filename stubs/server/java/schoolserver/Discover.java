/* Stand-in server: the school's contacts, the user centre, logging out, my collection and the discover tab's latest coupons, votes and posts. */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class Discover {

    static final int PAGE = 10;
    static final int LATEST = 3;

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
        s.on("/aCommunity/jumpIcomm.do", req -> {
            JsonArray coupons = new JsonArray(), votes = new JsonArray(), posts = new JsonArray();
            JsonArray all = s.list("coupons");
            for (int i = all.size() - 1; i >= 0 && coupons.size() < LATEST; i--) {
                coupons.add(Coupons.item(s, all.get(i).getAsJsonObject(), req.get("userId")));
            }
            List<JsonObject> byDate = new ArrayList<JsonObject>();
            for (JsonElement e : Home.where(s.list("votes"), "schoolId", req.get("schoolId"))) {
                byDate.add(e.getAsJsonObject());
            }
            byDate.sort((a, b) -> b.get("createtime").getAsString().compareTo(a.get("createtime").getAsString()));
            for (JsonObject v : byDate.subList(0, Math.min(LATEST, byDate.size()))) {
                JsonObject item = new JsonObject();
                for (String f : new String[] {"id", "image", "title", "descript"}) {
                    item.add(f, v.get(f));
                }
                item.add("createTime", v.get("createtime"));
                votes.add(item);
            }
            for (JsonElement e : s.list("communities")) {
                if (posts.size() < LATEST) {
                    posts.add(Community.counted(s, e.getAsJsonObject()));
                }
            }
            JsonObject r = SchoolServer.ok();
            r.add("couponsData", coupons);
            r.add("voteData", new JsonObject());
            r.getAsJsonObject("voteData").add("data", votes);
            r.add("questionData", posts);
            return r;
        });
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
