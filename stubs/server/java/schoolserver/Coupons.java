/* Stand-in server: the school's coupons and who took them (acoupons/*). Takers are in couponUsers. */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Random;
import java.util.function.Predicate;

import static schoolserver.SchoolServer.*;

class Coupons {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Random RANDOM = new Random();

    static void register(SchoolServer s) {
        s.on("/acoupons/queryCouponsList.do", req -> {
            return with(reply("1200", "成功"), "data", map(page(s.list("coupons"), req.getInt("currNo", 1), 10), c -> item(s, c, req.get("userId"))));
        });
        s.on("/acoupons/queryCouponsById.do", req -> {
            JsonObject c = s.find("coupons", "id", req.get("id"));
            if (c == null) {
                return reply("1201", "代金券不存在");
            }
            return with(reply("1200", "成功"), "data", item(s, c, req.get("userId")));
        });
        s.on("/acoupons/addCouponsUser.do", req -> {
            JsonObject c = s.find("coupons", "id", req.get("id"));
            JsonObject user = s.find("users", "userId", req.get("userId"));
            if (c == null || user == null) {
                return reply("1201", "代金券不存在");
            }
            if (!"进行中".equals(status(c))) {
                return reply("1202", "不在领取时间内");
            }
            JsonArray takers = takers(s, c);
            int num = c.get("num").getAsInt(), left = c.get("money").getAsInt();
            for (JsonElement t : takers) {
                if (is(t, "userId", req.get("userId"))) {
                    return reply("1203", "已经领过了");
                }
                left -= t.getAsJsonObject().get("money").getAsInt();
            }
            if (takers.size() >= num) {
                return reply("1204", "已抢光");
            }
            int rest = num - takers.size();
            // 等额: each taker gets money; 随机: money is the pool, shared out at random, at least 1 each
            int money = c.get("showType").getAsInt() == 0 ? c.get("money").getAsInt()
                    : rest == 1 ? left : 1 + RANDOM.nextInt(Math.min(left - rest + 1, 2 * left / rest));
            JsonObject taker = new JsonObject();
            taker.addProperty("id", s.nextId("couponUsers", 1));
            taker.addProperty("couponId", c.get("id").getAsInt());
            taker.addProperty("userId", req.get("userId"));
            taker.addProperty("nickName", user.get("nickName").getAsString());
            taker.addProperty("icon", user.get("userHeadImage").getAsString());
            taker.addProperty("money", money);
            taker.addProperty("status", "0");
            taker.addProperty("createTime", LocalDateTime.now().format(TIME));
            s.list("couponUsers").add(taker);
            return reply("1200", "领取成功");
        });
        s.on("/acoupons/queryCouponsUsers.do", req -> {
            JsonObject c = s.find("coupons", "id", req.get("id"));
            if (c == null) {
                return reply("1201", "代金券不存在");
            }
            JsonArray takers = takers(s, c);
            JsonObject r = reply("1200", "成功");
            String myMoney = "0", maxId = "";
            int max = -1;
            for (JsonElement e : takers) {
                JsonObject t = e.getAsJsonObject();
                if (is(t, "userId", req.get("userId"))) {
                    myMoney = t.get("money").getAsString();
                }
                if (t.get("money").getAsInt() > max) {
                    max = t.get("money").getAsInt();
                    maxId = t.get("id").getAsString();
                }
            }
            r.add("title", c.get("title"));
            r.add("num", c.get("num"));
            r.add("showType", c.get("showType"));
            r.addProperty("myMoney", myMoney);
            r.addProperty("maxId", maxId);
            r.add("users", takers);
            return r;
        });
        s.on("/acoupons/queryCouponsUserList.do", req -> mine(s, req, t -> usable(s, t)));
        s.on("/acoupons/queryCouponsUserHistoryList.do", req -> mine(s, req, t -> "1".equals(t.get("status").getAsString())));
        s.on("/acoupons/queryCouponsUserInfo.do", req -> mine(s, req, t -> true));
    }

    static String status(JsonObject c) {
        String now = LocalDateTime.now().format(TIME);
        return now.compareTo(c.get("startTime").getAsString()) < 0 ? "未开始"
                : now.compareTo(c.get("endTime").getAsString()) > 0 ? "已结束" : "进行中";
    }

    static boolean usable(SchoolServer s, JsonObject taker) {
        return "0".equals(taker.get("status").getAsString()) && !"已结束".equals(status(coupon(s, taker)));
    }

    static JsonObject coupon(SchoolServer s, JsonObject taker) {
        return s.find("coupons", "id", taker.get("couponId").getAsString());
    }

    static JsonArray takers(SchoolServer s, JsonObject c) {
        return where(s.list("couponUsers"), "couponId", c.get("id").getAsString());
    }

    static JsonObject item(SchoolServer s, JsonObject c, String userId) {
        JsonArray takers = takers(s, c);
        JsonObject o = copy(new JsonObject(), c, "id", "title", "showType");
        o.addProperty("statusName", status(c));
        o.addProperty("isHave", takers.size() >= c.get("num").getAsInt() ? "0" : "1");
        o.addProperty("isGrab", where(takers, "userId", userId).isEmpty() ? "0" : "1");
        o.add("startTimeName", c.get("startTime"));
        o.add("endTimeName", c.get("endTime"));
        o.add("createTimeName", c.get("createTime"));
        return o;
    }

    /** The user's coupons that pass the filter, a page of 10 by currNo. */
    static JsonObject mine(SchoolServer s, Request req, Predicate<JsonObject> filter) {
        JsonArray page = map(page(where(where(s.list("couponUsers"), "userId", req.get("userId")), filter), req.getInt("currNo", 1), 10), t -> {
            JsonObject c = coupon(s, t), o = new JsonObject();
            o.add("id", t.get("id"));
            o.add("type", c.get("showType"));
            o.add("money", t.get("money"));
            o.add("limitMoney", c.get("limitMoney"));
            o.add("content", c.get("title"));
            o.add("startTimeName", c.get("startTime"));
            o.add("endTimeName", c.get("endTime"));
            return o;
        });
        return with(reply("1200", "成功"), "data", page);
    }
}
