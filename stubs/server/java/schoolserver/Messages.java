/* Stand-in server: each user's messages (ausermessage/*), what a message opens, and order details. */
package schoolserver;

import com.google.gson.JsonObject;

import static schoolserver.SchoolServer.*;

class Messages {

    static void register(SchoolServer s) {
        s.on("/ausermessage/queryList.do", req -> data(page(where(s.list("messages"), "userId", req.get("userId")), req.getInt("pageNo", 1), 10)));
        s.on("/ausermessage/setIsRead.do", req -> {
            JsonObject m = message(s, req);
            if (m == null) {
                return reply("1", "消息不存在");
            }
            m.addProperty("status", "1");
            return ok();
        });
        s.on("/ausermessage/deleteMessage.do", req -> {
            // with an id one message goes, without one all the user's messages go
            return s.list("messages").asList().removeIf(e -> is(e, "userId", req.get("userId"))
                    && (req.get("id") == null || is(e, "id", req.get("id"))))
                    ? ok() : reply("1", "消息不存在");
        });
        s.on("/ausermessage/mesInfoAnd.do", req -> {
            JsonObject m = message(s, req);
            if (m == null) {
                return reply("1", "消息不存在");
            }
            m.addProperty("status", "1");
            JsonObject detail = "1".equals(req.get("type")) ? s.find("msgVisits", "contactId", req.get("tableId"))
                    : s.find("msgQuestions", "myQsId", req.get("tableId"));
            return detail != null ? detail : reply("1", "内容不存在");
        });
        s.on("/aOnline/queryOrderById.do", req -> {
            JsonObject o = s.find("orders", "orderId", req.get("orderId"));
            return o == null || !is(o, "userId", req.get("userId")) ? reply("1", "订单不存在") : data(o);
        });
    }

    static JsonObject message(SchoolServer s, Request req) {
        JsonObject m = s.find("messages", "id", req.get("id"));
        return m != null && is(m, "userId", req.get("userId")) ? m : null;
    }
}
