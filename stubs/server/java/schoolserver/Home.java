/* Stand-in server: the home page, its columns and news items with comments and likes, collects, the school's messages. */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class Home {

    static final int PAGE = 3;

    static void register(SchoolServer s) {
        s.on("/auser/index.do", req -> {
            int page = req.getInt("currNo", 1);
            JsonObject r = SchoolServer.reply("1", "成功");
            if (page == 1) {
                r.add("rollImgs", s.list("homeRolls"));
                r.add("menus", s.list("homeColumns"));
            }
            r.add("infos", page(s, null, page, req.get("userId")));
            return r;
        });
        s.on("/AschoolState/querySchoolStateList.do", req -> {
            String type = req.get("type");
            if (s.find("homeColumns", "columnId", type) == null) {
                return SchoolServer.reply("0", "栏目不存在");
            }
            int page = req.getInt("currNo", 1);
            JsonObject r = SchoolServer.reply("1", "成功");
            if (page == 1) {
                r.add("imageData", where(s.list("homeRolls"), "columnId", type));
            }
            r.add("schoolStateData", page(s, type, page, req.get("userId")));
            return r;
        });
        s.on("/AschoolState/jumpSchoolStateInfo.do", req -> detail(s, req.get("schoolStateId"), req.get("userId")));
        s.on("/AschoolState/SchoolStateInfoUrl.do", req -> {
            JsonObject msg = s.find("homeMessages", "id", req.get("mesId"));
            if (msg == null) {
                return SchoolServer.reply("0", "消息不存在");
            }
            msg.addProperty("isRead", "1");
            return detail(s, msg.get("stateId").getAsString(), req.get("userId"));
        });
        s.on("/AschoolState/addZambia.do", req -> {
            String userId = req.get("userId");
            if (userId == null || s.find("homeNews", "latestId", req.get("infoId")) == null) {
                return SchoolServer.reply("0", "操作失败");
            }
            for (JsonElement e : s.list("homeLikes")) {
                JsonObject l = e.getAsJsonObject();
                if (l.get("infoId").getAsString().equals(req.get("infoId")) && l.get("userId").getAsString().equals(userId)) {
                    return SchoolServer.reply("0", "已经评价过了");
                }
            }
            JsonObject like = new JsonObject();
            like.addProperty("infoId", req.get("infoId"));
            like.addProperty("userId", userId);
            like.addProperty("tag", req.get("tag"));
            s.list("homeLikes").add(like);
            return SchoolServer.reply("1", "点赞成功");
        });
        s.on("/aCollection/saveCollectAV2.do", req -> {
            String userId = req.get("userId");
            if (userId == null || s.find("homeNews", "latestId", req.get("tableId")) == null) {
                return SchoolServer.reply("0", "收藏失败");
            }
            for (JsonElement e : where(s.list("homeCollections"), "userId", userId)) {
                if (e.getAsJsonObject().get("tableId").getAsString().equals(req.get("tableId"))) {
                    return SchoolServer.reply("0", "已收藏");
                }
            }
            JsonObject c = new JsonObject();
            c.addProperty("userId", userId);
            c.addProperty("type", req.get("type"));
            c.addProperty("tableId", req.get("tableId"));
            s.list("homeCollections").add(c);
            return SchoolServer.reply("1", "收藏成功");
        });
        s.on("/AschoolState/querySchoolStateComm.do", req -> {
            JsonObject item = s.find("homeNews", "latestId", req.get("schoolStateId"));
            if (item == null) {
                return SchoolServer.reply("0", "动态不存在");
            }
            JsonObject r = SchoolServer.reply("1", "成功");
            r.add("commentData", slice(item.getAsJsonArray("comments"), req.getInt("currNo", 1), 10));
            return r;
        });
        s.on("/AschoolState/addSchoolStateComm.do", req -> {
            JsonObject item = s.find("homeNews", "latestId", req.get("schoolStateId"));
            String content = req.get("content");
            if (item == null || req.get("enrollId") == null || content == null || content.trim().isEmpty()) {
                return SchoolServer.reply("0", "评论失败");
            }
            JsonObject user = s.find("users", "userId", req.get("enrollId"));
            JsonObject c = new JsonObject();
            c.addProperty("userId", req.get("enrollId"));
            c.addProperty("userIcon", req.get("icon") != null ? req.get("icon") : "");
            c.addProperty("userName", user != null ? user.get("nickName").getAsString() : req.get("nickName"));
            c.addProperty("commDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            c.addProperty("userComm", content.trim());
            JsonArray comments = new JsonArray();
            comments.add(c);
            comments.addAll(item.getAsJsonArray("comments"));
            item.add("comments", comments);
            return SchoolServer.reply("1", "评论成功");
        });
        s.on("/ames/loadData.do", req -> {
            JsonObject r = SchoolServer.reply("1", "成功");
            r.add("data", where(s.list("homeMessages"), "userId", req.get("userId")));
            return r;
        });
        s.on("/auser/emptyMsg.do", req -> {
            if (req.get("userId") == null) {
                return SchoolServer.reply("0", "请先登录");
            }
            s.list("homeMessages").asList().removeIf(e -> e.getAsJsonObject().get("userId").getAsString().equals(req.get("userId")));
            return SchoolServer.reply("1", "清空成功");
        });
    }

    /** One page of news, of a column or of all, as the list shows it to the user. */
    private static JsonArray page(SchoolServer s, String columnId, int page, String userId) {
        JsonArray all = columnId == null ? s.list("homeNews") : where(s.list("homeNews"), "columnId", columnId);
        JsonArray out = new JsonArray();
        for (JsonElement e : slice(all, page, PAGE)) {
            out.add(view(s, e.getAsJsonObject(), userId));
        }
        return out;
    }

    private static JsonObject detail(SchoolServer s, String id, String userId) {
        JsonObject item = s.find("homeNews", "latestId", id);
        if (item == null) {
            return SchoolServer.reply("0", "动态不存在");
        }
        JsonObject r = SchoolServer.reply("1", "成功");
        JsonArray data = new JsonArray();
        data.add(view(s, item, userId));
        r.add("schoolStateData", data);
        return r;
    }

    /** The item with its counts: comments, likes ("d") and dislikes ("c"); isGood when this user liked it. */
    static JsonObject view(SchoolServer s, JsonObject item, String userId) {
        JsonObject v = item.deepCopy();
        v.remove("comments");
        v.remove("columnId");
        v.addProperty("tCommentCount", item.getAsJsonArray("comments").size());
        int d = 0, c = 0;
        String good = "0";
        for (JsonElement e : where(s.list("homeLikes"), "infoId", item.get("latestId").getAsString())) {
            JsonObject l = e.getAsJsonObject();
            boolean up = l.get("tag").getAsString().equals("d");
            d += up ? 1 : 0;
            c += up ? 0 : 1;
            if (up && l.get("userId").getAsString().equals(userId)) {
                good = "1";
            }
        }
        v.addProperty("latestTopCount", d);
        v.addProperty("latestStepCount", c);
        v.addProperty("isGood", good);
        return v;
    }

    static JsonArray where(JsonArray list, String field, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get(field).getAsString().equals(value)) {
                out.add(e);
            }
        }
        return out;
    }

    static JsonArray slice(JsonArray list, int page, int size) {
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < list.size() && i < page * size; i++) {
            out.add(list.get(i));
        }
        return out;
    }
}
