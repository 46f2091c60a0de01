/* Stand-in server: the community's posts, their comments and the replies to comments; education news. */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Date;

import static schoolserver.SchoolServer.*;

class Community {

    private static final int PAGE = 10;
    private static final String HOST = "http://api.school.example";

    static void register(SchoolServer s) {
        int[] seq = {100};
        s.on("/community/queryCommunityList.do", req -> {
            String search = req.get("searchContent") == null ? "" : req.get("searchContent");
            return map(page(where(s.list("communities"), p -> p.get("content").getAsString().contains(search)), req.getInt("pageNo", 1), PAGE),
                    p -> counted(s, p));
        });
        s.on("/community/queryCommunityInfo.do", req -> {
            JsonObject post = s.find("communities", "id", req.get("communityId"));
            if (post == null) {
                return reply("1", "帖子不存在");
            }
            JsonArray comments = map(where(where(s.list("communityComments"), "communityId", post.get("id").getAsString()), "answerId", "0"),
                    c -> with(c.deepCopy(), "answerList", where(s.list("communityComments"), "answerId", c.get("id").getAsString())));
            return with(with(new JsonObject(), "community", counted(s, post)), "commentList", comments);
        });
        s.on("/community/release.do", req -> {
            JsonObject user = s.find("users", "userId", req.get("userId"));
            if (user == null) {
                return reply("1", "请先登录");
            }
            s.list("communities").asList().add(0, entry(s, user, req, String.valueOf(++seq[0])));
            return ok();
        });
        s.on("/community/reply.do", req -> {
            JsonObject user = s.find("users", "userId", req.get("userId"));
            JsonObject post = s.find("communities", "id", req.get("communityId"));
            String answerId = req.get("answerId");
            JsonObject answered = s.find("communityComments", "id", answerId);
            if (user == null || post == null || !answerId.equals("0") && answered == null) {
                return reply("1", "评论失败");
            }
            JsonObject comment = entry(s, user, req, String.valueOf(++seq[0]));
            comment.addProperty("communityId", req.get("communityId"));
            comment.addProperty("answerId", answerId);
            comment.addProperty("lastStuName", answered == null ? post.get("stuName").getAsString() : answered.get("stuName").getAsString());
            s.list("communityComments").add(comment);
            return ok();
        });
        s.on("/community/checkComment.do", req -> {
            JsonObject check = new JsonObject();
            check.addProperty("isCommmet", s.list("communityCommentSchools").contains(new JsonPrimitive(req.get("schoolId"))) ? "0" : "1");
            return check;
        });
        s.on("/aCommunity/jumpConsult.do", req -> with(new JsonObject(), "itemsData", s.list("eduColumns")));
        s.on("/aCommunity/queryConsultList.do", req ->
                with(new JsonObject(), "consultData", page(where(s.list("eduNews"), "columnId", req.get("columnId")), req.getInt("pageNo", 1), PAGE)));
    }

    /** The post with its number of comments and replies. */
    static JsonObject counted(SchoolServer s, JsonObject post) {
        JsonObject row = post.deepCopy();
        row.addProperty("answerCounts", String.valueOf(where(s.list("communityComments"), "communityId", post.get("id").getAsString()).size()));
        return row;
    }

    /** A post or comment by the user: text, and by "tag" pictures (0), a voice clip (1) or a video (2), kept for download. */
    private static JsonObject entry(SchoolServer s, JsonObject user, Request req, String id) {
        JsonObject o = new JsonObject();
        String tag = req.get("tag");
        o.addProperty("id", id);
        o.addProperty("userId", user.get("userId").getAsString());
        o.addProperty("userType", req.get("userType"));
        o.addProperty("stuName", user.get("nickName").getAsString());
        String head = user.get("userHeadImage").getAsString();
        o.addProperty("icon", head.startsWith("/") ? HOST + head : head);
        o.addProperty("createTimeStr", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        o.addProperty("content", req.get("content") == null ? "" : req.get("content"));
        o.addProperty("type", tag);
        StringBuilder thumbs = new StringBuilder();
        for (int i = 0; tag.equals("0") && req.files.containsKey("file" + i); i++) {
            String url = upload(s, id + "_" + i + ".jpg", req.files.get("file" + i));
            upload(s, id + "_" + i + "_thu.jpg", req.files.get("file" + i));
            thumbs.append(thumbs.length() > 0 ? "," : "").append(url.replace(".jpg", "_thu.jpg"));
        }
        o.addProperty("thumbnail", thumbs.toString());
        o.addProperty("soundTime", req.get("soundTime"));
        o.addProperty("sound", tag.equals("1") ? upload(s, id + ".amr", req.files.get("file")) : "");
        o.addProperty("video", tag.equals("2") ? upload(s, id + ".mp4", req.files.get("file")) : "");
        return o;
    }

    private static String upload(SchoolServer s, String name, byte[] bytes) {
        s.on("/upload/" + name, req -> bytes);
        return HOST + "/upload/" + name;
    }
}
