/* Stand-in server: the user's account, nickname and bound school accounts. */
package schoolserver;

import com.google.gson.JsonObject;

class Account {

    static void register(SchoolServer s) {
        s.on("/auser/updateAppName.do", req -> {
            JsonObject user = s.find("users", "userId", req.get("stuId"));
            if (user == null) {
                return SchoolServer.reply("0", "用户不存在");
            }
            user.addProperty("nickName", req.get("name"));
            return SchoolServer.reply("1", "修改成功");
        });
        s.on("/iuser/bindingAccount_2.do", req -> {
            JsonObject account = s.find("schoolAccounts", "userName", req.get("userName"));
            if (account == null || !account.get("userPass").getAsString().equals(req.get("userPass"))) {
                return SchoolServer.reply("-1", "账号或密码错误");
            }
            String accountId = account.get("accountId").getAsString();
            for (com.google.gson.JsonElement b : s.list("bindings")) {
                JsonObject o = b.getAsJsonObject();
                if (o.get("userId").getAsString().equals(req.get("userId")) && o.get("accountId").getAsString().equals(accountId)) {
                    return SchoolServer.reply("-1", "该账号已绑定");
                }
            }
            JsonObject binding = new JsonObject();
            binding.addProperty("userId", req.get("userId"));
            binding.addProperty("accountId", accountId);
            binding.addProperty("isMain", "0");
            s.list("bindings").add(binding);
            return SchoolServer.ok();
        });
        s.on("/iuser/servicesAgreement.do", req ->
                "<html><body><h3>服务条款</h3><p>本应用为学校与家长、学生之间的沟通服务。</p></body></html>");
    }
}
