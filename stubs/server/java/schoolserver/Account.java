/* Stand-in server: the user's account (login, registration, password), nickname, bound school accounts, points,
   invites, novice tasks, class hours and the app's update check. */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

import static schoolserver.SchoolServer.*;

class Account {

    static void register(SchoolServer s) {
        s.on("/auser/updateAppName.do", req -> {
            JsonObject user = s.find("users", "userId", req.get("stuId"));
            if (user == null) {
                return reply("0", "用户不存在");
            }
            user.addProperty("nickName", req.get("name"));
            return reply("1", "修改成功");
        });
        s.on("/iuser/bindingAccount_2.do", req -> {
            JsonObject account = s.find("schoolAccounts", "userName", req.get("userName"));
            if (account == null || !is(account, "userPass", req.get("userPass"))) {
                return reply("-1", "账号或密码错误");
            }
            String accountId = account.get("accountId").getAsString();
            if (!where(bindings(s, req.get("userId")), "accountId", accountId).isEmpty()) {
                return reply("-1", "该账号已绑定");
            }
            JsonObject binding = new JsonObject();
            binding.addProperty("userId", req.get("userId"));
            binding.addProperty("accountId", accountId);
            binding.addProperty("isMain", "0");
            s.list("bindings").add(binding);
            return ok();
        });
        s.on("/iuser/servicesAgreement.do", req ->
                "<html><body><h3>服务条款</h3><p>本应用为学校与家长、学生之间的沟通服务。</p></body></html>");
        s.on("/auser/login_2.do", req -> {
            JsonObject user = s.find("users", "userName", req.get("userName"));
            if (user == null || !is(user, "userPass", req.get("userPass"))) {
                return reply("1", "用户名或密码错误");
            }
            JsonObject r = user.deepCopy();
            r.remove("userPass");
            r.addProperty("isBinding", bindings(s, user.get("userId").getAsString()).isEmpty() ? "0" : "1");
            r.addProperty("errorCode", "0");
            r.addProperty("msg", "登录成功");
            return r;
        });
        s.on("/auser/checkUserRegister.do", req -> {
            JsonObject school = s.find("schools", "schoolId", req.get("schoolId"));
            return reply("0", school == null ? "0" : school.get("openRegister").getAsString());
        });
        s.on("/auser/registerAccount.do", req -> {
            JsonObject school = s.find("schools", "schoolId", req.get("schoolId"));
            if (school == null || !is(school, "openRegister", "1")) {
                return reply("1", "暂时无法注册，请联系校方!");
            }
            if (s.find("users", "userName", req.get("userName")) != null) {
                return reply("1", "该手机号已注册");
            }
            JsonObject user = new JsonObject();
            user.addProperty("userId", String.valueOf(1001 + s.list("users").size()));
            user.addProperty("userName", req.get("userName"));
            user.addProperty("userPass", req.get("userPass"));
            user.addProperty("type", req.get("type"));
            user.addProperty("phone", req.get("userName"));
            user.addProperty("nickName", "");
            user.addProperty("userHeadImage", "");
            user.addProperty("integral", "0");
            user.addProperty("consume", "0");
            s.list("users").add(user);
            return reply("0", "注册成功");
        });
        s.on("/auser/validationOldPwd.do", req -> {
            JsonObject user = s.find("users", "userId", req.get("userId"));
            boolean right = user != null && is(user, "userPass", req.get("oldPass"));
            return reply(right ? "1" : "0", right ? "密码正确" : "旧密码错误");
        });
        s.on("/auser/setNewPwd.do", req -> {
            JsonObject user = req.get("userId") != null ? s.find("users", "userId", req.get("userId"))
                    : s.find("users", "userName", req.get("userName"));
            if (user == null) {
                return reply("0", "用户不存在");
            }
            user.addProperty("userPass", req.get("newPass"));
            return reply("1", "修改成功");
        });
        s.on("/auser/queryBindingAccount.do", req -> {
            JsonArray list = map(bindings(s, req.get("userId")), b ->
                    copy(copy(new JsonObject(), s.find("schoolAccounts", "accountId", b.get("accountId").getAsString()), "stuId", "stuName"), b, "isMain"));
            JsonObject r = ok();
            r.addProperty("accountNum", String.valueOf(list.size()));
            return with(r, "Accountlist", list);
        });
        s.on("/iuser/changeMainAccount_2.do", req -> {
            JsonObject main = binding(s, req.get("userId"), req.get("stuId"));
            if (main == null) {
                return reply("-1", "未绑定该账号");
            }
            for (JsonElement b : bindings(s, req.get("userId"))) {
                b.getAsJsonObject().addProperty("isMain", b == main ? "1" : "0");
            }
            s.find("users", "userId", req.get("userId")).addProperty("stuId", req.get("stuId"));
            return ok();
        });
        s.on("/iuser/removeBinding_2.do", req -> {
            JsonObject b = binding(s, req.get("userId"), req.get("stuId"));
            if (b == null) {
                return reply("-1", "未绑定该账号");
            }
            s.list("bindings").remove(b);
            if (is(b, "isMain", "1")) {
                s.find("users", "userId", req.get("userId")).remove("stuId");
            }
            return ok();
        });
        s.on("/auser/checkUpdate.do", req -> {
            JsonObject r = s.db.getAsJsonObject("appVersion").deepCopy();
            r.addProperty("msg", String.valueOf(newer(r.get("version").getAsString(), req.get("version"))));
            return r;
        });
        s.on("/auser/integralInfo.do", req -> {
            JsonObject user = s.find("users", "userId", req.get("userId"));
            JsonObject rules = s.db.getAsJsonObject("integralRules");
            int task = 0;
            for (JsonElement t : s.list("noviceTasks")) {
                task += t.getAsJsonObject().get("integral").getAsInt();
            }
            JsonObject r = rules.deepCopy();
            r.add("integral", user.get("integral"));
            r.add("consume", user.get("consume"));
            r.addProperty("taskIntegral", String.valueOf(task));
            r.addProperty("isShare", today(user, "shareDay") ? "1" : "0");
            return r;
        });
        s.on("/auser/signIn.do", req -> {
            JsonObject item = new JsonObject();
            item.addProperty("msg", earn(s, req.get("userId"), "signDay", "signIn") ? "1" : "0");
            JsonArray data = new JsonArray();
            data.add(item);
            return with(new JsonObject(), "data", data);
        });
        s.on("/iuser/shareApp.do", req -> reply("0", earn(s, req.get("userId"), "shareDay", "shareApp") ? "1" : "0"));
        s.on("/auser/userTaskInfo.do", req -> {
            JsonObject user = s.find("users", "userId", req.get("userId"));
            return with(new JsonObject(), "data", map(s.list("noviceTasks"), t -> {
                t = t.deepCopy();
                t.addProperty("state", user.has(t.get("doneBy").getAsString()) ? "1" : "0");
                return t;
            }));
        });
        s.on("/iuser/inviteRecord.do", req -> {
            JsonArray data = new JsonArray();
            int registered = 0;
            for (JsonElement e : where(s.list("invites"), "userId", req.get("userId"))) {
                JsonObject item = new JsonObject();
                String phone = e.getAsJsonObject().get("phone").getAsString();
                boolean joined = s.find("users", "userName", phone) != null;
                registered += joined ? 1 : 0;
                item.addProperty("phone", phone);
                item.addProperty("statu", joined ? "2" : "1");
                data.add(item);
            }
            JsonObject r = new JsonObject();
            r.addProperty("integral", String.valueOf(registered * s.db.getAsJsonObject("integralRules").get("shareFriend").getAsInt()));
            return with(r, "data", data);
        });
        s.on("/astudent/queryCourseData.do", req -> {
            JsonArray data = map(where(s.list("classHours"), "stuId", req.get("stuId")), c -> {
                int total = c.get("total").getAsInt(), done = c.get("done").getAsInt();
                int[] byType = { total, done, total - done };
                JsonObject item = copy(new JsonObject(), c, "NAME");
                item.addProperty("courseNum", String.valueOf(byType[req.getInt("type", 0)]));
                return item;
            });
            return with(new JsonObject(), "data", data);
        });
    }

    static JsonArray bindings(SchoolServer s, String userId) {
        return where(s.list("bindings"), "userId", userId);
    }

    /** The user's binding of the school account that belongs to stuId. */
    static JsonObject binding(SchoolServer s, String userId, String stuId) {
        JsonObject account = s.find("schoolAccounts", "stuId", stuId);
        return account == null ? null : first(where(bindings(s, userId), "accountId", account.get("accountId").getAsString()));
    }

    static boolean today(JsonObject user, String dayField) {
        return user.has(dayField) && is(user, dayField, LocalDate.now().toString());
    }

    /** Once a day: marks dayField as today and adds the rule's points to the user's integral. */
    static boolean earn(SchoolServer s, String userId, String dayField, String rule) {
        JsonObject user = s.find("users", "userId", userId);
        if (user == null || today(user, dayField)) {
            return false;
        }
        user.addProperty(dayField, LocalDate.now().toString());
        int points = s.db.getAsJsonObject("integralRules").get(rule).getAsInt();
        user.addProperty("integral", String.valueOf(user.get("integral").getAsInt() + points));
        return true;
    }

    /** Whether dotted version a is newer than b (a missing b counts as older). */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }
}
