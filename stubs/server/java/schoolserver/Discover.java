/* Stand-in server: the school's contacts, the user centre, logging out, my collection and the discover tab's latest coupons, votes and posts. */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static schoolserver.SchoolServer.*;

class Discover {

    static final int PAGE = 10;
    static final int LATEST = 3;

    static JsonArray collected(SchoolServer s, String userId, String type) {
        return where(where(s.list("homeCollections"), "userId", userId), "type", type);
    }

    static void register(SchoolServer s) {
        s.on("/acontact/loadData.do", req -> data(s.list("contacts")));
        s.on("/auser/personalCenter.do", req -> {
            JsonObject user = s.find("users", "userId", req.get("userId"));
            if (user == null) {
                return reply("-1", "用户不存在");
            }
            JsonObject r = ok();
            r.add("nickName", user.get("nickName"));
            r.add("tel", user.get("phone"));
            r.add("integral", user.get("integral"));
            r.add("headImg", user.get("userHeadImage"));
            r.addProperty("issign", Account.today(user, "signDay") ? "1" : "0");
            int total = 0, done = 0;
            JsonArray classInfo = new JsonArray();
            for (JsonElement e : where(s.list("classHours"), "stuId", req.get("stuId"))) {
                JsonObject c = e.getAsJsonObject();
                total += c.get("total").getAsInt();
                done += c.get("done").getAsInt();
                JsonObject info = new JsonObject();
                info.add("name", c.get("NAME"));
                info.add("courseNum", c.get("total"));
                classInfo.add(info);
            }
            r.addProperty("courseStr", (total - done) + "/" + total);
            r.addProperty("allCourse", String.valueOf(total));
            return with(r, "classInfo", classInfo);
        });
        s.on("/iuser/logout.do", req -> ok());
        s.on("/aCommunity/jumpIcomm.do", req -> {
            JsonArray coupons = new JsonArray(), all = s.list("coupons");
            for (int i = all.size() - 1; i >= 0 && coupons.size() < LATEST; i--) {
                coupons.add(Coupons.item(s, all.get(i).getAsJsonObject(), req.get("userId")));
            }
            JsonArray byDate = where(s.list("votes"), "schoolId", req.get("schoolId"));
            byDate.asList().sort((a, b) -> b.getAsJsonObject().get("createtime").getAsString().compareTo(a.getAsJsonObject().get("createtime").getAsString()));
            JsonObject r = with(ok(), "couponsData", coupons);
            r.add("voteData", with(new JsonObject(), "data", map(page(byDate, 1, LATEST), Votes::item)));
            return with(r, "questionData", map(page(s.list("communities"), 1, LATEST), p -> Community.counted(s, p)));
        });
        // 我的收藏: courses (courseCollections), questions and news (homeCollections of type "0" and "1")
        s.on("/acoupons/myCollOnline.do", req -> {
            JsonArray data = map(where(s.list("courseCollections"), "userId", req.get("userId")), e -> {
                JsonObject c = s.find("courses", "id", e.get("tableId").getAsString()), item = new JsonObject();
                item.addProperty("id", c.get("id").getAsString());
                copy(item, c, "cover", "title");
                item.addProperty("price", c.get("price").getAsString());
                return item;
            });
            return data(page(data, req.getInt("currNo", 1), PAGE));
        });
        s.on("/aCollection/questionListAV2.do", req -> {
            JsonArray data = map(collected(s, req.get("userId"), "0"), e -> s.find("msgQuestions", "myQsId", e.get("tableId").getAsString()));
            JsonObject r = data(page(data, req.getInt("pageNo", 1), PAGE));
            r.addProperty("audioPath", Child.FILES);
            return r;
        });
        s.on("/aCollection/infoListAV2.do", req -> {
            JsonArray data = map(collected(s, req.get("userId"), "1"), e -> {
                JsonObject v = Home.view(s, s.find("homeNews", "latestId", e.get("tableId").getAsString()), req.get("userId"));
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
                return item;
            });
            return with(ok(), "consultData", page(data, req.getInt("pageNo", 1), PAGE));
        });
        s.on("/aCollection/deleteCollectAV2.do", req -> {
            JsonObject c = first(where(collected(s, req.get("userId"), req.get("type")), "tableId", req.get("tableId")));
            return c != null && s.list("homeCollections").remove(c) ? reply("1", "取消收藏成功") : reply("0", "没有收藏");
        });
    }
}
