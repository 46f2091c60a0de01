/* Stand-in server: the main screen's checks (black list, install statistics). */
package schoolserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static schoolserver.SchoolServer.*;

class Main {

    static void register(SchoolServer s) {
        s.on("/auser/isBlacklistV2.do", req -> {
            JsonObject user = s.find("users", "userId", req.get("userId"));
            if (user == null || user.has("blacklisted")) {
                return reply("0", "0");
            }
            for (JsonElement b : s.list("bindings")) {
                JsonObject account = s.find("schoolAccounts", "accountId", b.getAsJsonObject().get("accountId").getAsString());
                if (is(b, "userId", req.get("userId")) && is(account, "stuId", req.get("stuId"))) {
                    return reply("0", "1");
                }
            }
            return reply("0", "-1");
        });
        s.on("/iappstatistics/saveInstallInfo.do", req -> {
            JsonObject install = new JsonObject();
            install.addProperty("deviceName", req.get("deviceName"));
            install.addProperty("deviceTel", req.get("deviceTel"));
            s.list("installs").add(install);
            return ok();
        });
    }
}
