/* Stand-in server: votes, their options, users' ballots (one per user and vote) and the votes' comments. */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

class Votes {

    static void register(SchoolServer s) {
        s.on("/avote/voteList.do", req -> {
            JsonArray page = new JsonArray();
            int skip = (req.getInt("pageNo", 1) - 1) * 10;
            for (JsonElement e : s.list("votes")) {
                JsonObject v = e.getAsJsonObject();
                if (v.get("schoolId").getAsString().equals(req.get("schoolId")) && skip-- <= 0 && page.size() < 10) {
                    JsonObject item = new JsonObject();
                    for (String f : new String[] {"id", "image", "title", "descript"}) {
                        item.add(f, v.get(f));
                    }
                    item.add("createTime", v.get("createtime"));
                    page.add(item);
                }
            }
            JsonObject o = SchoolServer.ok();
            o.add("data", page);
            return o;
        });
        s.on("/avote/voteInfo.do", req -> {
            JsonObject v = s.find("votes", "id", req.get("voteId"));
            if (v == null) {
                return SchoolServer.reply("-1", "投票不存在");
            }
            String userId = req.get("userId");
            boolean ended = ended(v);
            JsonObject d = v.deepCopy();
            JsonArray options = new JsonArray();
            int all = 0;
            boolean voted = false;
            for (JsonElement e : s.list("voteOptions")) {
                JsonObject o = e.getAsJsonObject();
                if (!o.get("voteId").getAsString().equals(v.get("id").getAsString())) {
                    continue;
                }
                int count = 0;
                boolean mine = false;
                for (JsonElement b : s.list("voteBallots")) {
                    if (b.getAsJsonObject().get("optionId").getAsString().equals(o.get("oId").getAsString())) {
                        count++;
                        mine |= b.getAsJsonObject().get("userId").getAsString().equals(userId);
                    }
                }
                all += count;
                voted |= mine;
                JsonObject opt = o.deepCopy();
                opt.remove("voteId");
                opt.addProperty("count", String.valueOf(count));
                opt.addProperty("cOptionId", mine ? "1" : "0");
                options.add(opt);
            }
            JsonArray comments = new JsonArray();
            for (JsonObject c : comments(s, v.get("id").getAsString())) {
                if (comments.size() < 5) {
                    comments.add(c);
                }
            }
            d.add("options", options);
            d.add("commentList", comments);
            d.addProperty("allPeople", String.valueOf(all));
            d.addProperty("canVote", ended || voted ? "0" : "1");
            d.addProperty("process", ended ? "已结束" : "进行中");
            d.addProperty("iconBase", s.url());
            return d;
        });
        s.on("/avote/vote.do", req -> {
            JsonObject v = s.find("votes", "id", req.get("voteId"));
            JsonObject option = s.find("voteOptions", "oId", req.get("optionId"));
            if (v == null || option == null || !option.get("voteId").getAsString().equals(req.get("voteId"))
                    || s.find("users", "userId", req.get("userId")) == null) {
                return SchoolServer.reply("-1", "参数错误");
            }
            if (ended(v)) {
                return SchoolServer.reply("-1", "投票已结束");
            }
            for (JsonElement e : s.list("voteBallots")) {
                JsonObject b = e.getAsJsonObject();
                if (b.get("userId").getAsString().equals(req.get("userId"))
                        && s.find("voteOptions", "oId", b.get("optionId").getAsString()).get("voteId").getAsString().equals(req.get("voteId"))) {
                    return SchoolServer.reply("-1", "已经投过票了");
                }
            }
            JsonObject ballot = new JsonObject();
            ballot.addProperty("optionId", req.get("optionId"));
            ballot.addProperty("userId", req.get("userId"));
            s.list("voteBallots").add(ballot);
            return SchoolServer.reply("0", "1");
        });
        s.on("/avote/loadCommentData.do", req -> {
            JsonArray page = new JsonArray();
            int skip = (req.getInt("pageNo", 1) - 1) * 10;
            for (JsonObject c : comments(s, req.get("voteId"))) {
                if (skip-- <= 0 && page.size() < 10) {
                    page.add(c);
                }
            }
            JsonObject o = SchoolServer.ok();
            o.addProperty("basePath", s.url());
            o.add("data", page);
            return o;
        });
        s.on("/avote/comment.do", req -> {
            JsonObject user = s.find("users", "userId", req.get("userId"));
            String content = req.get("content");
            if (user == null || s.find("votes", "id", req.get("voteId")) == null) {
                return SchoolServer.reply("-1", "评论失败");
            }
            if (content == null || content.isEmpty() || content.length() > 75) {
                return SchoolServer.reply("-1", "评论内容不能为空且不能超过75个字符");
            }
            JsonObject c = new JsonObject();
            c.addProperty("voteId", req.get("voteId"));
            c.addProperty("nickName", user.get("nickName").getAsString());
            c.addProperty("icon", user.get("userHeadImage").getAsString());
            c.addProperty("formatDate", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
            c.addProperty("content", content);
            s.list("voteComments").asList().add(0, c);
            return SchoolServer.ok();
        });
        s.on("/iuser/shareVotePage.do", req -> {
            JsonObject v = s.find("votes", "id", req.get("voteId"));
            return v == null ? "<html><body>投票不存在</body></html>"
                    : "<html><body><h3>" + v.get("title").getAsString() + "</h3><p>" + v.get("descript").getAsString()
                    + "</p></body></html>";
        });
    }

    private static boolean ended(JsonObject vote) {
        return LocalDate.parse(vote.get("endtime").getAsString()).isBefore(LocalDate.now());
    }

    /** The vote's comments, newest first (new ones are put at the head of voteComments). */
    private static List<JsonObject> comments(SchoolServer s, String voteId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : s.list("voteComments")) {
            if (e.getAsJsonObject().get("voteId").getAsString().equals(voteId)) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }
}
