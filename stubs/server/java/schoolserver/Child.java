/* Stand-in server: the child tab — homework, the weekly timetable, scores, and visits with their replies and ratings. */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

class Child {

    static final String FILES = "http://b.school-app.example/files/";

    static void register(SchoolServer s) {
        s.on("/astudent/loadHomeworkData.do", req -> {
            JsonObject r = SchoolServer.ok();
            r.addProperty("imagePath", FILES);
            r.add("data", page(of(s.list("homework"), "stuId", req.get("stuId")), req.getInt("pageNo", 1), 3));
            return r;
        });
        s.on("/astudent/loadCourseData.do", req -> {
            String[] ym = req.get("date").split("-");
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(Integer.parseInt(ym[0]), Integer.parseInt(ym[1]) - 1, 1);
            int month = c.get(Calendar.MONTH);
            JsonArray data = new JsonArray();
            List<JsonObject> week = of(s.list("timetable"), "stuId", req.get("stuId"));
            for (; c.get(Calendar.MONTH) == month; c.add(Calendar.DAY_OF_MONTH, 1)) {
                for (JsonObject course : week) {
                    if (course.get("weekday").getAsInt() == c.get(Calendar.DAY_OF_WEEK) - 1) {
                        JsonObject item = course.deepCopy();
                        item.addProperty("date", new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
                        data.add(item);
                    }
                }
            }
            JsonObject r = SchoolServer.ok();
            r.add("data", data);
            return r;
        });
        s.on("/astudent/queryScoreInfo.do", req -> {
            JsonObject score = s.find("scores", "scoreId", req.get("scoreId"));
            if (score == null) {
                return SchoolServer.reply("1", "成绩不存在");
            }
            JsonObject r = SchoolServer.ok();
            r.add("scoreInfo", score);
            return r;
        });
        s.on("/acallback/callBackListV2.do", req -> {
            JsonObject r = SchoolServer.ok();
            r.add("data", page(of(s.list("visits"), "pId", req.get("pId")), req.getInt("pageNo", 1), 3));
            return r;
        });
        s.on("/acallback/callBackDetailV2.do", req -> {
            JsonObject visit = s.find("visits", "contactId", req.get("contactId"));
            JsonObject r = SchoolServer.ok();
            r.add("data", new JsonArray());
            if (visit != null && visit.get("pId").getAsString().equals(req.get("pId"))) {
                r.getAsJsonArray("data").add(visit);
            }
            return r;
        });
        s.on("/acallback/callBackRateV2.do", req -> {
            JsonObject visit = s.find("visits", "contactId", req.get("contactId"));
            int rating = req.getInt("rating", 0);
            if (visit == null || rating < 1 || rating > 5 || !visit.get("contactMark").getAsString().isEmpty()) {
                return SchoolServer.reply("1", "评分失败");
            }
            visit.addProperty("contactMark", String.valueOf(rating));
            return SchoolServer.ok();
        });
        s.on("/acallback/replyV2.do", req -> {
            JsonObject visit = s.find("visits", "contactId", req.get("contactId"));
            String type = req.get("type");
            byte[] file = req.files.get("file");
            if (visit == null || !visit.get("pId").getAsString().equals(req.get("pId"))
                    || !visit.get("contactTId").getAsString().equals(req.get("teachId"))) {
                return SchoolServer.reply("1", "回访不存在");
            }
            if ("0".equals(type) ? req.get("contactRDes") == null || req.get("contactRDes").isEmpty() : file == null) {
                return SchoolServer.reply("1", "回复内容为空");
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
            return SchoolServer.ok();
        });
    }

    static List<JsonObject> of(JsonArray all, String field, String value) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : all) {
            if (e.getAsJsonObject().get(field).getAsString().equals(value)) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    static JsonArray page(List<JsonObject> items, int pageNo, int size) {
        JsonArray out = new JsonArray();
        for (int i = (pageNo - 1) * size; i >= 0 && i < Math.min(items.size(), pageNo * size); i++) {
            out.add(items.get(i));
        }
        return out;
    }
}
