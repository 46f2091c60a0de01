/* Stand-in server: the child tab — homework, the weekly timetable, scores, and visits with their replies and ratings. */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static schoolserver.SchoolServer.*;

class Child {

    static final String FILES = "http://b.school-app.example/files/";

    static void register(SchoolServer s) {
        s.on("/astudent/loadHomeworkData.do", req -> {
            JsonObject r = ok();
            r.addProperty("imagePath", FILES);
            return with(r, "data", page(where(s.list("homework"), "stuId", req.get("stuId")), req.getInt("pageNo", 1), 3));
        });
        s.on("/astudent/loadCourseData.do", req -> {
            String[] ym = req.get("date").split("-");
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(Integer.parseInt(ym[0]), Integer.parseInt(ym[1]) - 1, 1);
            int month = c.get(Calendar.MONTH);
            JsonArray data = new JsonArray();
            JsonArray week = where(s.list("timetable"), "stuId", req.get("stuId"));
            for (; c.get(Calendar.MONTH) == month; c.add(Calendar.DAY_OF_MONTH, 1)) {
                for (JsonElement course : week) {
                    if (course.getAsJsonObject().get("weekday").getAsInt() == c.get(Calendar.DAY_OF_WEEK) - 1) {
                        JsonObject item = course.getAsJsonObject().deepCopy();
                        item.addProperty("date", new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
                        data.add(item);
                    }
                }
            }
            return data(data);
        });
        s.on("/astudent/queryScoreInfo.do", req -> {
            JsonObject score = s.find("scores", "scoreId", req.get("scoreId"));
            return score == null ? reply("1", "成绩不存在") : with(ok(), "scoreInfo", score);
        });
        s.on("/acallback/callBackListV2.do", req -> data(page(where(s.list("visits"), "pId", req.get("pId")), req.getInt("pageNo", 1), 3)));
        s.on("/acallback/callBackDetailV2.do", req -> {
            JsonObject visit = s.find("visits", "contactId", req.get("contactId"));
            JsonArray data = new JsonArray();
            if (visit != null && is(visit, "pId", req.get("pId"))) {
                data.add(visit);
            }
            return data(data);
        });
        s.on("/acallback/callBackRateV2.do", req -> {
            JsonObject visit = s.find("visits", "contactId", req.get("contactId"));
            int rating = req.getInt("rating", 0);
            if (visit == null || rating < 1 || rating > 5 || !visit.get("contactMark").getAsString().isEmpty()) {
                return reply("1", "评分失败");
            }
            visit.addProperty("contactMark", String.valueOf(rating));
            return ok();
        });
        s.on("/acallback/replyV2.do", req -> {
            JsonObject visit = s.find("visits", "contactId", req.get("contactId"));
            String type = req.get("type");
            byte[] file = req.files.get("file");
            if (visit == null || !is(visit, "pId", req.get("pId"))
                    || !is(visit, "contactTId", req.get("teachId"))) {
                return reply("1", "回访不存在");
            }
            if ("0".equals(type) ? req.get("contactRDes") == null || req.get("contactRDes").isEmpty() : file == null) {
                return reply("1", "回复内容为空");
            }
            JsonObject account = s.find("schoolAccounts", "stuId", req.get("pId"));
            JsonObject reply = new JsonObject();
            reply.addProperty("stuId", req.get("pId"));
            reply.addProperty("stuName", account == null ? "" : account.get("stuName").getAsString());
            reply.addProperty("icon", "");
            reply.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            reply.addProperty("type", type);
            reply.addProperty("fromto", "1");
            reply.addProperty("content", req.get("contactRDes"));
            if (file != null) {
                String name = System.nanoTime() + "_" + req.get("contactRSound");
                Path dir = Paths.get(SchoolServer.class.getResource("/files").toURI());
                Files.write(dir.resolve(name), file);
                reply.addProperty("voice", FILES + name);
                reply.addProperty("soundTime", req.get("soundTime"));
            }
            visit.getAsJsonArray("contactRContent").add(reply);
            return ok();
        });
    }
}
