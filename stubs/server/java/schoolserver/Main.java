/* Stand-in server: the main screen's checks (black list, install statistics). */
package schoolserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Main {

    static void register(SchoolServer s) {
        s.on("/auser/isBlacklistV2.do", req -> {
            JsonObject user = s.find("users", "userId", req.get("userId"));
            if (user == null || user.has("blacklisted")) {
                return SchoolServer.reply("0", "0");
            }
            for (JsonElement b : s.list("bindings")) {
                JsonObject account = s.find("schoolAccounts", "accountId", b.getAsJsonObject().get("accountId").getAsString());
                if (b.getAsJsonObject().get("userId").getAsString().equals(req.get("userId"))
                        && account.get("stuId").getAsString().equals(req.get("stuId"))) {
                    return SchoolServer.reply("0", "1");
                }
            }
            return SchoolServer.reply("0", "-1");
        });
        s.on("/iappstatistics/saveInstallInfo.do", req -> {
            JsonObject install = new JsonObject();
            install.addProperty("deviceName", req.get("deviceName"));
            install.addProperty("deviceTel", req.get("deviceTel"));
            s.list("installs").add(install);
            return SchoolServer.ok();
        });
    }
}
