/* Stand-in server: each user's consignee addresses, shopping cart, order coupons and placed orders. */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

class Cart {

    static void register(SchoolServer s) {
        s.on("/useraddr/allList.do", req -> {
            JsonObject r = SchoolServer.ok();
            r.add("data", mine(s, "addresses", req.get("userId")));
            return r;
        });
        s.on("/useraddr/save.do", req -> {
            JsonObject a = new JsonObject();
            long id = 6001;
            for (JsonElement e : s.list("addresses")) {
                id = Math.max(id, e.getAsJsonObject().get("id").getAsLong() + 1);
            }
            a.addProperty("id", id);
            a.addProperty("userId", req.get("userId"));
            s.list("addresses").add(a);
            return save(s, a, req);
        });
        s.on("/useraddr/update.do", req -> {
            JsonObject a = s.find("addresses", "id", req.get("id"));
            if (a == null || !a.get("userId").getAsString().equals(req.get("userId"))) {
                return SchoolServer.reply("1", "地址不存在");
            }
            return save(s, a, req);
        });
        s.on("/useraddr/delete.do", req -> {
            s.list("addresses").remove(s.find("addresses", "id", req.get("id")));
            return SchoolServer.ok();
        });
        s.on("/aOnline/queryShoppingList.do", req -> {
            JsonObject r = SchoolServer.ok();
            JsonArray data = mine(s, "cart", req.get("userId"));
            r.addProperty("num", data.size());
            r.add("data", data);
            return r;
        });
        s.on("/aOnline/delShopping.do", req -> {
            s.list("cart").remove(s.find("cart", "id", req.get("id")));
            return SchoolServer.ok();
        });
        s.on("/aOnline/sureOrderShopping.do", req -> {
            String user = req.get("createUser");
            double price = total(lines(s, user, req.get("ids")));
            JsonObject r = SchoolServer.ok();
            JsonObject coupon = coupon(s, user, price, null);
            r.addProperty("price", price);
            r.addProperty("couponsInfoId", coupon == null ? 0 : coupon.get("id").getAsInt());
            r.addProperty("money", price - (coupon == null ? 0 : coupon.get("value").getAsDouble()));
            JsonObject chosen = null;
            for (JsonElement e : mine(s, "addresses", user)) {
                if (chosen == null || e.getAsJsonObject().get("status").getAsInt() == 1) {
                    chosen = e.getAsJsonObject();
                }
            }
            if (chosen != null) {
                r.addProperty("addrId", chosen.get("id").getAsLong());
                for (String f : new String[]{"userName", "phone", "addr"}) {
                    r.add(f, chosen.get(f));
                }
            }
            return r;
        });
        s.on("/aOnline/addOrderShopping.do", req -> {
            JsonArray goods = lines(s, req.get("createUser"), req.get("ids"));
            JsonObject r = order(s, req, total(goods), goods);
            if (r.get("errorCode").getAsString().equals("0")) {
                for (JsonElement g : goods) {
                    s.list("cart").remove(g);
                }
            }
            return r;
        });
        s.on("/aOnline/addOrder.do", req -> {
            JsonObject course = new JsonObject();
            course.addProperty("onlineCourse", req.get("onlineCourse"));
            course.addProperty("buyNum", req.getInt("buyNum", 1));
            JsonArray goods = new JsonArray();
            goods.add(course);
            return order(s, req, Double.parseDouble(req.get("price")), goods);
        });
    }

    private static JsonArray mine(SchoolServer s, String key, String userId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.list(key)) {
            if (e.getAsJsonObject().get("userId").getAsString().equals(userId)) {
                out.add(e);
            }
        }
        return out;
    }

    private static JsonArray lines(SchoolServer s, String userId, String ids) {
        List<String> wanted = Arrays.asList(String.valueOf(ids).split(","));
        JsonArray out = new JsonArray();
        for (JsonElement e : mine(s, "cart", userId)) {
            if (wanted.contains(e.getAsJsonObject().get("id").getAsString())) {
                out.add(e);
            }
        }
        return out;
    }

    private static double total(JsonArray goods) {
        double price = 0;
        for (JsonElement g : goods) {
            price += g.getAsJsonObject().get("price").getAsDouble() * g.getAsJsonObject().get("buyNum").getAsInt();
        }
        return price;
    }

    private static Object save(SchoolServer s, JsonObject a, SchoolServer.Request req) {
        if (req.getInt("status", 0) == 1) {
            for (JsonElement e : mine(s, "addresses", req.get("userId"))) {
                e.getAsJsonObject().addProperty("status", 0);
            }
        }
        for (String f : new String[]{"userName", "phone", "addr"}) {
            a.addProperty(f, req.get(f));
        }
        a.addProperty("status", req.getInt("status", 0));
        return SchoolServer.ok();
    }

    /** The user's unused coupon of the given id (any id: the biggest) that the price reaches. */
    private static JsonObject coupon(SchoolServer s, String userId, double price, String id) {
        JsonObject best = null;
        for (JsonElement e : mine(s, "orderCoupons", userId)) {
            JsonObject c = e.getAsJsonObject();
            if (!c.get("used").getAsBoolean() && c.get("minPrice").getAsDouble() <= price
                    && (id == null || c.get("id").getAsString().equals(id))
                    && (best == null || c.get("value").getAsDouble() > best.get("value").getAsDouble())) {
                best = c;
            }
        }
        return best;
    }

    private static JsonObject order(SchoolServer s, SchoolServer.Request req, double price, JsonArray goods) {
        String user = req.get("createUser");
        JsonObject addr = s.find("addresses", "id", req.get("addrId"));
        if (addr == null || !addr.get("userId").getAsString().equals(user)) {
            return SchoolServer.reply("1", "请选择收货地址");
        }
        if (goods.size() == 0) {
            return SchoolServer.reply("1", "没有要购买的商品");
        }
        JsonObject coupon = coupon(s, user, price, req.get("couponsInfoId"));
        JsonObject o = new JsonObject();
        o.addProperty("id", 10001 + s.list("placedOrders").size());
        o.addProperty("userId", user);
        o.addProperty("addrId", addr.get("id").getAsLong());
        o.add("goods", goods);
        o.addProperty("price", price);
        o.addProperty("couponsInfoId", coupon == null ? 0 : coupon.get("id").getAsInt());
        o.addProperty("money", price - (coupon == null ? 0 : coupon.get("value").getAsDouble()));
        o.addProperty("status", "0");
        if (coupon != null) {
            coupon.addProperty("used", true);
        }
        s.list("placedOrders").add(o);
        return SchoolServer.reply("0", "下单成功");
    }
}
