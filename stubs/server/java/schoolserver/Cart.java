/* Stand-in server: each user's consignee addresses, shopping cart and the orders placed from them (into orders). */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;

import static schoolserver.SchoolServer.*;

class Cart {

    static void register(SchoolServer s) {
        s.on("/useraddr/allList.do", req -> data(where(s.list("addresses"), "userId", req.get("userId"))));
        s.on("/useraddr/save.do", req -> {
            JsonObject a = new JsonObject();
            a.addProperty("id", s.nextId("addresses", 6001));
            a.addProperty("userId", req.get("userId"));
            s.list("addresses").add(a);
            return save(s, a, req);
        });
        s.on("/useraddr/update.do", req -> {
            JsonObject a = s.find("addresses", "id", req.get("id"));
            if (a == null || !is(a, "userId", req.get("userId"))) {
                return reply("1", "地址不存在");
            }
            return save(s, a, req);
        });
        s.on("/useraddr/delete.do", req -> {
            s.list("addresses").remove(s.find("addresses", "id", req.get("id")));
            return ok();
        });
        s.on("/aOnline/queryShoppingList.do", req -> {
            JsonObject r = ok();
            JsonArray data = where(s.list("cart"), "userId", req.get("userId"));
            r.addProperty("num", data.size());
            return with(r, "data", data);
        });
        s.on("/aOnline/delShopping.do", req -> {
            s.list("cart").remove(s.find("cart", "id", req.get("id")));
            return ok();
        });
        s.on("/aOnline/sureOrderShopping.do", req -> sure(s, ok(), req.get("createUser"),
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
        for (JsonElement e : where(s.list("addresses"), "userId", user)) {
            if (chosen == null || e.getAsJsonObject().get("status").getAsInt() == 1) {
                chosen = e.getAsJsonObject();
            }
        }
        if (chosen != null) {
            r.addProperty("addrId", chosen.get("id").getAsLong());
            copy(r, chosen, "userName", "phone", "addr");
        }
        return r;
    }

    private static JsonArray lines(SchoolServer s, String userId, String ids) {
        List<String> wanted = Arrays.asList(String.valueOf(ids).split(","));
        return where(where(s.list("cart"), "userId", userId), e -> wanted.contains(e.get("id").getAsString()));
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

    private static Object save(SchoolServer s, JsonObject a, Request req) {
        if (req.getInt("status", 0) == 1) {
            for (JsonElement e : where(s.list("addresses"), "userId", req.get("userId"))) {
                e.getAsJsonObject().addProperty("status", 0);
            }
        }
        for (String f : new String[]{"userName", "phone", "addr"}) {
            a.addProperty(f, req.get(f));
        }
        a.addProperty("status", req.getInt("status", 0));
        return ok();
    }

    /** The user's usable grabbed coupon of the given id (any id: the biggest) that the price reaches. */
    private static JsonObject coupon(SchoolServer s, String userId, double price, String id) {
        JsonObject best = null;
        for (JsonElement e : where(s.list("couponUsers"), "userId", userId)) {
            JsonObject t = e.getAsJsonObject();
            if (Coupons.usable(s, t) && Coupons.coupon(s, t).get("limitMoney").getAsDouble() <= price
                    && (id == null || is(t, "id", id))
                    && (best == null || t.get("money").getAsInt() > best.get("money").getAsInt())) {
                best = t;
            }
        }
        return best;
    }

    private static JsonObject order(SchoolServer s, Request req, JsonArray goods) {
        String user = req.get("createUser");
        JsonObject addr = s.find("addresses", "id", req.get("addrId"));
        if (addr == null || !is(addr, "userId", user)) {
            return reply("1", "请选择收货地址");
        }
        if (goods.size() == 0) {
            return reply("1", "没有要购买的商品");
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
        o.addProperty("couponsInfoId", coupon == null ? -1 : coupon.get("id").getAsInt());
        if (coupon != null) {
            coupon.addProperty("status", "1");
        }
        s.list("orders").add(o);
        for (JsonElement g : goods) {
            s.list("cart").remove(g);
        }
        return reply("0", "下单成功");
    }
}
