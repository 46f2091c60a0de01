/* Stand-in server: each user's messages (ausermessage/*), what a message opens, and order details. */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;

class Messages {

    static void register(SchoolServer s) {
        s.on("/ausermessage/queryList.do", req -> {
            JsonArray page = new JsonArray();
            int skip = (req.getInt("pageNo", 1) - 1) * 10;
            for (JsonElement e : s.list("messages")) {
                if (mine(e, req) && skip-- <= 0 && page.size() < 10) {
                    page.add(e);
                }
            }
            JsonObject r = SchoolServer.ok();
            r.add("data", page);
            return r;
        });
        s.on("/ausermessage/setIsRead.do", req -> {
            JsonObject m = message(s, req);
            if (m == null) {
                return SchoolServer.reply("1", "消息不存在");
            }
            m.addProperty("status", "1");
            return SchoolServer.ok();
        });
        s.on("/ausermessage/deleteMessage.do", req -> {
            // with an id one message goes, without one all the user's messages go
            int n = 0;
            for (Iterator<JsonElement> it = s.list("messages").iterator(); it.hasNext(); ) {
                JsonElement e = it.next();
                if (mine(e, req) && (req.get("id") == null || req.get("id").equals(e.getAsJsonObject().get("id").getAsString()))) {
                    it.remove();
                    n++;
                }
            }
            return n > 0 ? SchoolServer.ok() : SchoolServer.reply("1", "消息不存在");
        });
        s.on("/ausermessage/mesInfoAnd.do", req -> {
            JsonObject m = message(s, req);
            if (m == null) {
                return SchoolServer.reply("1", "消息不存在");
            }
            m.addProperty("status", "1");
            JsonObject detail = "1".equals(req.get("type")) ? s.find("msgVisits", "contactId", req.get("tableId"))
                    : s.find("msgQuestions", "myQsId", req.get("tableId"));
            return detail != null ? detail : SchoolServer.reply("1", "内容不存在");
        });
        s.on("/aOnline/queryOrderById.do", req -> {
            JsonObject o = s.find("orders", "orderId", req.get("orderId"));
            if (o == null || !o.get("userId").getAsString().equals(req.get("userId"))) {
                return SchoolServer.reply("1", "订单不存在");
            }
            JsonObject r = SchoolServer.ok();
            r.add("data", o);
            return r;
        });
    }

    static boolean mine(JsonElement e, SchoolServer.Request req) {
        return e.getAsJsonObject().get("userId").getAsString().equals(req.get("userId"));
    }

    static JsonObject message(SchoolServer s, SchoolServer.Request req) {
        JsonObject m = s.find("messages", "id", req.get("id"));
        return m != null && mine(m, req) ? m : null;
    }
}
