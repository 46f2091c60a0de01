/* Stand-in server: online courses and their subjects, each user's collected courses, and adding to the cart
 * ("cart": {id, userId, onlineCourse, title, cover, price, buyNum}, shared with Cart). */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static schoolserver.SchoolServer.*;

class Courses {

    static final int PAGE = 5;

    static void register(SchoolServer s) {
        s.on("/aOnline/querySubject.do", req -> data(where(s.list("subjects"), "schoolId", req.get("schoolId"))));
        s.on("/aOnline/queryOnlineList.do", req -> {
            String title = req.get("title");
            int pageNo = req.getInt("currNo", 1);
            JsonArray open = where(s.list("courses"), "schoolId", req.get("schoolId"));
            if (open.isEmpty()) {
                return reply("1002", "学校未开通课程");
            }
            JsonObject o = data(page(where(open, c -> title == null || is(c, "subject", title) || c.get("title").getAsString().contains(title)), pageNo, PAGE));
            o.addProperty("nowDate", System.currentTimeMillis());
            return o;
        });
        s.on("/aOnline/queryOnlineInfo.do", req -> {
            JsonObject c = s.find("courses", "id", req.get("id"));
            if (c == null) {
                return reply("0", "课程不存在");
            }
            JsonObject data = c.deepCopy();
            data.addProperty("statusStr", status(c));
            data.addProperty("isColl", collection(s, req.get("userId"), req.get("id")) == null ? 0 : 1);
            JsonObject o = data(data);
            o.addProperty("num", where(s.list("cart"), "userId", req.get("userId")).size());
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
                return reply("0", "课程不存在");
            }
            if (collection(s, req.get("userId"), req.get("tableId")) != null) {
                return reply("0", "已收藏");
            }
            JsonObject col = new JsonObject();
            col.addProperty("userId", req.get("userId"));
            col.addProperty("tableId", req.get("tableId"));
            s.list("courseCollections").add(col);
            return reply("1", "收藏成功");
        });
        s.on("/aOnline/delCollOnline.do", req -> {
            JsonObject col = collection(s, req.get("userId"), req.get("tableId"));
            if (col == null) {
                return reply("0", "未收藏");
            }
            s.list("courseCollections").remove(col);
            return reply("1", "取消收藏成功");
        });
        s.on("/aOnline/addShopping.do", req -> {
            JsonObject c = s.find("courses", "id", req.get("onlineCourse"));
            int buyNum = req.getInt("buyNum", 0);
            if (c == null || buyNum < 1 || !"抢购中".equals(status(c))) {
                return reply("0", "该课程不能购买");
            }
            JsonObject g = first(where(where(s.list("cart"), "userId", req.get("createUser")), "onlineCourse", req.get("onlineCourse")));
            if (g != null) {
                g.addProperty("buyNum", g.get("buyNum").getAsInt() + buyNum);
                return reply("1", "加入成功");
            }
            g = new JsonObject();
            g.addProperty("id", s.nextId("cart", 1));
            g.addProperty("userId", req.get("createUser"));
            g.addProperty("onlineCourse", c.get("id").getAsInt());
            copy(g, c, "title", "cover", "price");
            g.addProperty("buyNum", buyNum);
            s.list("cart").add(g);
            return reply("1", "加入成功");
        });
        s.on("/aOnline/sureOrder.do", req -> {
            JsonObject c = s.find("courses", "id", req.get("onlineCourse"));
            int buyNum = req.getInt("buyNum", 0);
            if (c == null || buyNum < 1 || !"抢购中".equals(status(c))) {
                return reply("0", "该课程不能购买");
            }
            return Cart.sure(s, reply("1", "成功"), req.get("createUser"), c.get("price").getAsDouble() * buyNum);
        });
    }

    /** 未开售 before beginTime, 已结束 after endTime, 已抢光 when sold out, else 抢购中. */
    static String status(JsonObject c) {
        long now = System.currentTimeMillis();
        return now < c.get("beginTime").getAsLong() ? "未开售" : now > c.get("endTime").getAsLong() ? "已结束"
                : c.get("isLootAll").getAsInt() == 1 ? "已抢光" : "抢购中";
    }

    static JsonObject collection(SchoolServer s, String userId, String tableId) {
        return first(where(where(s.list("courseCollections"), "userId", userId), "tableId", tableId));
    }
}
