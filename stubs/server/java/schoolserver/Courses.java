/* Stand-in server: online courses and their subjects, each user's collected courses, and adding to the cart
 * ("cart": {id, userId, onlineCourse, title, cover, price, buyNum}, shared with Cart). */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Courses {

    static final int PAGE = 5;

    static void register(SchoolServer s) {
        s.on("/aOnline/querySubject.do", req -> {
            JsonArray data = new JsonArray();
            for (JsonElement e : s.list("subjects")) {
                if (e.getAsJsonObject().get("schoolId").getAsString().equals(req.get("schoolId"))) {
                    data.add(e);
                }
            }
            return withData(data);
        });
        s.on("/aOnline/queryOnlineList.do", req -> {
            String title = req.get("title");
            int from = (req.getInt("currNo", 1) - 1) * PAGE, n = 0;
            boolean open = false;
            JsonArray data = new JsonArray();
            for (JsonElement e : s.list("courses")) {
                JsonObject c = e.getAsJsonObject();
                if (!c.get("schoolId").getAsString().equals(req.get("schoolId"))) {
                    continue;
                }
                open = true;
                if ((title == null || c.get("subject").getAsString().equals(title) || c.get("title").getAsString().contains(title))
                        && n++ >= from && data.size() < PAGE) {
                    data.add(c);
                }
            }
            if (!open) {
                return SchoolServer.reply("1002", "学校未开通课程");
            }
            JsonObject o = withData(data);
            o.addProperty("nowDate", System.currentTimeMillis());
            return o;
        });
        s.on("/aOnline/queryOnlineInfo.do", req -> {
            JsonObject c = s.find("courses", "id", req.get("id"));
            if (c == null) {
                return SchoolServer.reply("0", "课程不存在");
            }
            JsonObject data = c.deepCopy();
            data.addProperty("statusStr", status(c));
            data.addProperty("isColl", collection(s, req.get("userId"), req.get("id")) == null ? 0 : 1);
            JsonObject o = withData(data);
            o.addProperty("num", Cart.mine(s, "cart", req.get("userId")).size());
            o.addProperty("url", "/interface/aOnline/onlineDesc.do?id=" + req.get("id"));
            o.addProperty("urlShare", "/interface/aOnline/onlineDesc.do?id=" + req.get("id"));
            return o;
        });
        s.on("/aOnline/onlineDesc.do", req -> {
            JsonObject c = s.find("courses", "id", req.get("id"));
            return c == null ? "" : "<html><body><h3>" + c.get("title").getAsString() + "</h3><p>"
                    + c.get("descript").getAsString() + "</p></body></html>";
        });
        s.on("/aOnline/saveCollOnline.do", req -> {
            if (s.find("courses", "id", req.get("tableId")) == null) {
                return SchoolServer.reply("0", "课程不存在");
            }
            if (collection(s, req.get("userId"), req.get("tableId")) != null) {
                return SchoolServer.reply("0", "已收藏");
            }
            JsonObject col = new JsonObject();
            col.addProperty("userId", req.get("userId"));
            col.addProperty("tableId", req.get("tableId"));
            s.list("courseCollections").add(col);
            return SchoolServer.reply("1", "收藏成功");
        });
        s.on("/aOnline/delCollOnline.do", req -> {
            JsonObject col = collection(s, req.get("userId"), req.get("tableId"));
            if (col == null) {
                return SchoolServer.reply("0", "未收藏");
            }
            s.list("courseCollections").remove(col);
            return SchoolServer.reply("1", "取消收藏成功");
        });
        s.on("/aOnline/addShopping.do", req -> {
            JsonObject c = s.find("courses", "id", req.get("onlineCourse"));
            int buyNum = req.getInt("buyNum", 0);
            if (c == null || buyNum < 1 || !"抢购中".equals(status(c))) {
                return SchoolServer.reply("0", "该课程不能购买");
            }
            for (JsonElement e : Cart.mine(s, "cart", req.get("createUser"))) {
                JsonObject g = e.getAsJsonObject();
                if (g.get("onlineCourse").getAsString().equals(req.get("onlineCourse"))) {
                    g.addProperty("buyNum", g.get("buyNum").getAsInt() + buyNum);
                    return SchoolServer.reply("1", "加入成功");
                }
            }
            int id = 0;
            for (JsonElement e : s.list("cart")) {
                id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
            }
            JsonObject g = new JsonObject();
            g.addProperty("id", id + 1);
            g.addProperty("userId", req.get("createUser"));
            g.addProperty("onlineCourse", c.get("id").getAsInt());
            for (String f : new String[] {"title", "cover", "price"}) {
                g.add(f, c.get(f));
            }
            g.addProperty("buyNum", buyNum);
            s.list("cart").add(g);
            return SchoolServer.reply("1", "加入成功");
        });
        s.on("/aOnline/sureOrder.do", req -> {
            JsonObject c = s.find("courses", "id", req.get("onlineCourse"));
            int buyNum = req.getInt("buyNum", 0);
            if (c == null || buyNum < 1 || !"抢购中".equals(status(c))) {
                return SchoolServer.reply("0", "该课程不能购买");
            }
            return Cart.sure(s, SchoolServer.reply("1", "成功"), req.get("createUser"), c.get("price").getAsDouble() * buyNum);
        });
    }

    /** 未开售 before beginTime, 已结束 after endTime, 已抢光 when sold out, else 抢购中. */
    static String status(JsonObject c) {
        long now = System.currentTimeMillis();
        return now < c.get("beginTime").getAsLong() ? "未开售" : now > c.get("endTime").getAsLong() ? "已结束"
                : c.get("isLootAll").getAsInt() == 1 ? "已抢光" : "抢购中";
    }

    static JsonObject collection(SchoolServer s, String userId, String tableId) {
        for (JsonElement e : s.list("courseCollections")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("userId").getAsString().equals(userId) && o.get("tableId").getAsString().equals(tableId)) {
                return o;
            }
        }
        return null;
    }

    static JsonObject withData(JsonElement data) {
        JsonObject o = SchoolServer.ok();
        o.add("data", data);
        return o;
    }
}
