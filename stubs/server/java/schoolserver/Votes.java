/* Stand-in server: votes, their options, users' ballots (one per user and vote) and the votes' comments. */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import static schoolserver.SchoolServer.*;

class Votes {

    static void register(SchoolServer s) {
        s.on("/avote/voteList.do", req -> data(map(page(where(s.list("votes"), "schoolId", req.get("schoolId")), req.getInt("pageNo", 1), 10), Votes::item)));
        s.on("/avote/voteInfo.do", req -> {
            JsonObject v = s.find("votes", "id", req.get("voteId"));
            if (v == null) {
                return reply("-1", "投票不存在");
            }
            String userId = req.get("userId");
            boolean ended = ended(v);
            JsonObject d = v.deepCopy();
            JsonArray options = new JsonArray();
            int all = 0;
            boolean voted = false;
            for (JsonElement e : where(s.list("voteOptions"), "voteId", v.get("id").getAsString())) {
                JsonObject o = e.getAsJsonObject();
                JsonArray ballots = where(s.list("voteBallots"), "optionId", o.get("oId").getAsString());
                boolean mine = !where(ballots, "userId", userId).isEmpty();
                all += ballots.size();
                voted |= mine;
                JsonObject opt = o.deepCopy();
                opt.remove("voteId");
                opt.addProperty("count", String.valueOf(ballots.size()));
                opt.addProperty("cOptionId", mine ? "1" : "0");
                options.add(opt);
            }
            d.add("options", options);
            d.add("commentList", page(comments(s, v.get("id").getAsString()), 1, 5));
            d.addProperty("allPeople", String.valueOf(all));
            d.addProperty("canVote", ended || voted ? "0" : "1");
            d.addProperty("process", ended ? "已结束" : "进行中");
            d.addProperty("iconBase", s.url());
            return d;
        });
        s.on("/avote/vote.do", req -> {
            JsonObject v = s.find("votes", "id", req.get("voteId"));
            JsonObject option = s.find("voteOptions", "oId", req.get("optionId"));
            if (v == null || option == null || !is(option, "voteId", req.get("voteId"))
                    || s.find("users", "userId", req.get("userId")) == null) {
                return reply("-1", "参数错误");
            }
            if (ended(v)) {
                return reply("-1", "投票已结束");
            }
            for (JsonElement b : where(s.list("voteBallots"), "userId", req.get("userId"))) {
                if (is(s.find("voteOptions", "oId", b.getAsJsonObject().get("optionId").getAsString()), "voteId", req.get("voteId"))) {
                    return reply("-1", "已经投过票了");
                }
            }
            JsonObject ballot = new JsonObject();
            ballot.addProperty("optionId", req.get("optionId"));
            ballot.addProperty("userId", req.get("userId"));
            ballot.addProperty("userType", req.get("userType"));
            s.list("voteBallots").add(ballot);
            return reply("0", "1");
        });
        s.on("/avote/loadCommentData.do", req -> {
            JsonObject o = ok();
            o.addProperty("basePath", s.url());
            return with(o, "data", page(comments(s, req.get("voteId")), req.getInt("pageNo", 1), 10));
        });
        s.on("/avote/comment.do", req -> {
            JsonObject user = s.find("users", "userId", req.get("userId"));
            String content = req.get("content");
            if (user == null || s.find("votes", "id", req.get("voteId")) == null) {
                return reply("-1", "评论失败");
            }
            if (content == null || content.isEmpty() || content.length() > 75) {
                return reply("-1", "评论内容不能为空且不能超过75个字符");
            }
            JsonObject c = new JsonObject();
            c.addProperty("voteId", req.get("voteId"));
            c.addProperty("nickName", user.get("nickName").getAsString());
            c.addProperty("icon", user.get("userHeadImage").getAsString());
            c.addProperty("formatDate", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
            c.addProperty("content", content);
            s.list("voteComments").asList().add(0, c);
            return ok();
        });
        s.on("/iuser/shareVotePage.do", req -> {
            JsonObject v = s.find("votes", "id", req.get("voteId"));
            return v == null ? "<html><body>投票不存在</body></html>"
                    : "<html><body><h3>" + v.get("title").getAsString() + "</h3><p>" + v.get("descript").getAsString()
                    + "</p></body></html>";
        });
    }

    /** A vote as the lists show it. */
    static JsonObject item(JsonObject v) {
        return with(copy(new JsonObject(), v, "id", "image", "title", "descript"), "createTime", v.get("createtime"));
    }

    private static boolean ended(JsonObject vote) {
        return LocalDate.parse(vote.get("endtime").getAsString()).isBefore(LocalDate.now());
    }

    /** The vote's comments, newest first (new ones are put at the head of voteComments). */
    private static JsonArray comments(SchoolServer s, String voteId) {
        return where(s.list("voteComments"), "voteId", voteId);
    }
}
