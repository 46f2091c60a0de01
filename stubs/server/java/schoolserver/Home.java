/* Stand-in server: the home page, its columns and news items with comments and likes, collects, the school's messages. */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import static schoolserver.SchoolServer.*;

class Home {

    static final int PAGE = 3;

    static void register(SchoolServer s) {
        s.on("/auser/index.do", req -> {
            int page = req.getInt("currNo", 1);
            JsonObject r = reply("1", "成功");
            if (page == 1) {
                r.add("rollImgs", s.list("homeRolls"));
                r.add("menus", s.list("homeColumns"));
            }
            return with(r, "infos", news(s, s.list("homeNews"), page, req.get("userId")));
        });
        s.on("/AschoolState/querySchoolStateList.do", req -> {
            String type = req.get("type");
            if (s.find("homeColumns", "columnId", type) == null) {
                return reply("0", "栏目不存在");
            }
            int page = req.getInt("currNo", 1);
            JsonObject r = reply("1", "成功");
            if (page == 1) {
                r.add("imageData", where(s.list("homeRolls"), "columnId", type));
            }
            return with(r, "schoolStateData", news(s, where(s.list("homeNews"), "columnId", type), page, req.get("userId")));
        });
        s.on("/AschoolState/jumpSchoolStateInfo.do", req -> detail(s, req.get("schoolStateId"), req.get("userId")));
        s.on("/AschoolState/SchoolStateInfoUrl.do", req -> {
            JsonObject msg = s.find("homeMessages", "id", req.get("mesId"));
            if (msg == null) {
                return reply("0", "消息不存在");
            }
            msg.addProperty("isRead", "1");
            return detail(s, msg.get("stateId").getAsString(), req.get("userId"));
        });
        s.on("/AschoolState/addZambia.do", req -> {
            String userId = req.get("userId");
            if (userId == null || s.find("homeNews", "latestId", req.get("infoId")) == null) {
                return reply("0", "操作失败");
            }
            if (!where(where(s.list("homeLikes"), "infoId", req.get("infoId")), "userId", userId).isEmpty()) {
                return reply("0", "已经评价过了");
            }
            JsonObject like = new JsonObject();
            like.addProperty("infoId", req.get("infoId"));
            like.addProperty("userId", userId);
            like.addProperty("tag", req.get("tag"));
            s.list("homeLikes").add(like);
            return reply("1", "点赞成功");
        });
        s.on("/aCollection/saveCollectAV2.do", req -> {
            String userId = req.get("userId");
            if (userId == null || s.find("homeNews", "latestId", req.get("tableId")) == null) {
                return reply("0", "收藏失败");
            }
            if (!where(where(s.list("homeCollections"), "userId", userId), "tableId", req.get("tableId")).isEmpty()) {
                return reply("0", "已收藏");
            }
            JsonObject c = new JsonObject();
            c.addProperty("userId", userId);
            c.addProperty("type", req.get("type"));
            c.addProperty("tableId", req.get("tableId"));
            s.list("homeCollections").add(c);
            return reply("1", "收藏成功");
        });
        s.on("/AschoolState/querySchoolStateComm.do", req -> {
            JsonObject item = s.find("homeNews", "latestId", req.get("schoolStateId"));
            if (item == null) {
                return reply("0", "动态不存在");
            }
            return with(reply("1", "成功"), "commentData", page(item.getAsJsonArray("comments"), req.getInt("currNo", 1), 10));
        });
        s.on("/AschoolState/addSchoolStateComm.do", req -> {
            JsonObject item = s.find("homeNews", "latestId", req.get("schoolStateId"));
            String content = req.get("content");
            if (item == null || req.get("enrollId") == null || content == null || content.trim().isEmpty()) {
                return reply("0", "评论失败");
            }
            JsonObject user = s.find("users", "userId", req.get("enrollId"));
            JsonObject c = new JsonObject();
            c.addProperty("userId", req.get("enrollId"));
            c.addProperty("userIcon", req.get("icon") != null ? req.get("icon") : "");
            c.addProperty("userName", user != null ? user.get("nickName").getAsString() : req.get("nickName"));
            c.addProperty("commDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            c.addProperty("userComm", content.trim());
            item.getAsJsonArray("comments").asList().add(0, c);
            return reply("1", "评论成功");
        });
        s.on("/ames/loadData.do", req -> with(reply("1", "成功"), "data", where(s.list("homeMessages"), "userId", req.get("userId"))));
        s.on("/auser/emptyMsg.do", req -> {
            if (req.get("userId") == null) {
                return reply("0", "请先登录");
            }
            s.list("homeMessages").asList().removeIf(e -> is(e, "userId", req.get("userId")));
            return reply("1", "清空成功");
        });
    }

    /** One page of the news as the list shows it to the user. */
    private static JsonArray news(SchoolServer s, JsonArray all, int page, String userId) {
        return map(page(all, page, PAGE), e -> view(s, e, userId));
    }

    private static JsonObject detail(SchoolServer s, String id, String userId) {
        JsonObject item = s.find("homeNews", "latestId", id);
        if (item == null) {
            return reply("0", "动态不存在");
        }
        JsonArray data = new JsonArray();
        data.add(view(s, item, userId));
        return with(reply("1", "成功"), "schoolStateData", data);
    }

    /** The item with its counts: comments, likes ("d") and dislikes ("c"); isGood when this user liked it. */
    static JsonObject view(SchoolServer s, JsonObject item, String userId) {
        JsonObject v = item.deepCopy();
        v.remove("comments");
        v.remove("columnId");
        v.addProperty("tCommentCount", item.getAsJsonArray("comments").size());
        int d = 0, c = 0;
        String good = "0";
        for (JsonElement l : where(s.list("homeLikes"), "infoId", item.get("latestId").getAsString())) {
            boolean up = is(l, "tag", "d");
            d += up ? 1 : 0;
            c += up ? 0 : 1;
            if (up && is(l, "userId", userId)) {
                good = "1";
            }
        }
        v.addProperty("latestTopCount", d);
        v.addProperty("latestStepCount", c);
        v.addProperty("isGood", good);
        return v;
    }
}
