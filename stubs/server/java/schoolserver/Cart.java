/* Stand-in server: each user's consignee addresses, shopping cart and the orders placed from them (into orders). */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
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
        s.on("/aOnline/sureOrderShopping.do", req -> sure(s, SchoolServer.ok(), req.get("createUser"),
                total(lines(s, req.get("createUser"), req.get("ids")), new JsonArray())));
        s.on("/aOnline/addOrderShopping.do", req -> order(s, req, lines(s, req.get("createUser"), req.get("ids"))));
        s.on("/aOnline/addOrder.do", req -> {
            JsonObject c = s.find("courses", "id", req.get("onlineCourse"));
            JsonArray goods = new JsonArray();
            if (c != null) {
                goods.add(c.deepCopy());
                goods.get(0).getAsJsonObject().addProperty("buyNum", req.getInt("buyNum", 1));
            }
            return order(s, req, goods);
        });
    }

    /** Fills r with the price, the best coupon and the user's default (else first) address for an order to confirm. */
    static JsonObject sure(SchoolServer s, JsonObject r, String user, double price) {
        JsonObject coupon = coupon(s, user, price, null);
        r.addProperty("price", price);
        r.addProperty("couponsInfoId", coupon == null ? 0 : coupon.get("id").getAsInt());
        r.addProperty("money", price - (coupon == null ? 0 : coupon.get("money").getAsDouble()));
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
    }

    static JsonArray mine(SchoolServer s, String key, String userId) {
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

    /** The goods' total; their order lines go into items. */
    private static double total(JsonArray goods, JsonArray items) {
        double price = 0;
        for (JsonElement e : goods) {
            JsonObject g = e.getAsJsonObject(), item = new JsonObject();
            item.add("name", g.get("title"));
            item.addProperty("price", g.get("price").getAsDouble() * g.get("buyNum").getAsInt());
            items.add(item);
            price += item.get("price").getAsDouble();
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

    /** The user's usable grabbed coupon of the given id (any id: the biggest) that the price reaches. */
    private static JsonObject coupon(SchoolServer s, String userId, double price, String id) {
        JsonObject best = null;
        for (JsonElement e : mine(s, "couponUsers", userId)) {
            JsonObject t = e.getAsJsonObject();
            if (Coupons.usable(s, t) && Coupons.coupon(s, t).get("limitMoney").getAsDouble() <= price
                    && (id == null || t.get("id").getAsString().equals(id))
                    && (best == null || t.get("money").getAsInt() > best.get("money").getAsInt())) {
                best = t;
            }
        }
        return best;
    }

    private static JsonObject order(SchoolServer s, SchoolServer.Request req, JsonArray goods) {
        String user = req.get("createUser");
        JsonObject addr = s.find("addresses", "id", req.get("addrId"));
        if (addr == null || !addr.get("userId").getAsString().equals(user)) {
            return SchoolServer.reply("1", "请选择收货地址");
        }
        if (goods.size() == 0) {
            return SchoolServer.reply("1", "没有要购买的商品");
        }
        JsonArray items = new JsonArray();
        double price = total(goods, items);
        JsonObject coupon = coupon(s, user, price, req.get("couponsInfoId"));
        String id = String.valueOf(9001 + s.list("orders").size());
        JsonObject o = new JsonObject();
        o.addProperty("orderId", id);
        o.addProperty("userId", user);
        o.addProperty("orderNo", "DD" + id);
        o.addProperty("statusName", "待支付");
        o.addProperty("totalMoney", price - (coupon == null ? 0 : coupon.get("money").getAsDouble()));
        o.addProperty("createTime", LocalDateTime.now().format(Coupons.TIME));
        o.add("items", items);
        o.addProperty("addrId", addr.get("id").getAsLong());
        if (coupon != null) {
            coupon.addProperty("status", "1");
        }
        s.list("orders").add(o);
        for (JsonElement g : goods) {
            s.list("cart").remove(g);
        }
        return SchoolServer.reply("0", "下单成功");
    }
}
