/* Stand-in server: the school's contacts, the user centre, logging out. */
package schoolserver;

import com.google.gson.JsonObject;

class Discover {

    static void register(SchoolServer s) {
        s.on("/acontact/loadData.do", req -> {
            JsonObject r = SchoolServer.ok();
            r.add("data", s.list("contacts"));
            return r;
        });
    }
}
