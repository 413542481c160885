/*
 * The server stand-in's shipping addresses (by userid, as the app's address calls send it) and
 * the province/city/area tree of the address picker.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps every user's shipping addresses in one shared store array and serves the area tree as
 * stored. Create and change both pass the request through fill, which copies the fields sent and
 * rejects an address with any field empty. ofUser hands back the stored objects themselves, so
 * changeDefault can reset a user's flags in place.
 */
class AddressApi {

    /**
     * fill checks the fields in this order and reports only the first empty one.
     */
    private static final String[] FIELDS = {"revicever", "phone", "province", "city", "area", "address"};

    static void register() {
        Server.on("address/address", call -> Server.ok("", Server.db.getJSONArray("areas")));
        Server.on("address/index", call -> Server.ok("", ofUser(call.p.optString("userid"))));
        Server.on("address/create", call -> {
            String userid = call.p.optString("userid");
            JSONArray addresses = Server.db.getJSONArray("addresses");
            JSONObject address = new JSONObject().put("id", Server.nextId(addresses)).put("userid", userid)
                    .put("isdefault", ofUser(userid).length() == 0 ? 1 : 0);
            // On failure the new object is dropped before it reaches the store.
            String missing = fill(address, call.p);
            if (missing != null) {
                return Server.fail(missing);
            }
            addresses.put(address);
            return Server.ok("添加成功", address);
        });
        Server.on("address/change", call -> {
            JSONObject address = Server.byId(Server.db.getJSONArray("addresses"), call.p.optInt("addressid"));
            if (address == null) {
                return Server.fail("地址不存在");
            }
            // Validates on a copy first, so a rejected change leaves the stored address as it was;
            // only then is the real one filled.
            JSONObject changed = new JSONObject(address.toString());
            String missing = fill(changed, call.p);
            if (missing != null) {
                return Server.fail(missing);
            }
            fill(address, call.p);
            return Server.ok("修改成功", address);
        });
        Server.on("address/changeDefault", call -> {
            JSONObject address = Server.byId(Server.db.getJSONArray("addresses"), call.p.optInt("addressid"));
            if (address == null) {
                return Server.fail("地址不存在");
            }
            // Clears the flag on all of the owner's addresses, this one included, then sets it
            // here, so the owner ends with one default.
            JSONArray mine = ofUser(address.optString("userid"));
            for (int i = 0; i < mine.length(); i++) {
                mine.getJSONObject(i).put("isdefault", 0);
            }
            address.put("isdefault", 1);
            return Server.ok("设置成功", null);
        });
        Server.on("address/deleteAddress", call -> {
            JSONArray addresses = Server.db.getJSONArray("addresses");
            // Removes the first entry with the given id and stops.
            for (int i = 0; i < addresses.length(); i++) {
                if (addresses.getJSONObject(i).optInt("id") == call.p.optInt("addressid")) {
                    addresses.remove(i);
                    return Server.ok("删除成功", null);
                }
            }
            return Server.fail("地址不存在");
        });
    }

    /** The user's addresses, the very objects of the store. */
    static JSONArray ofUser(String userid) throws Exception {
        JSONArray addresses = Server.db.getJSONArray("addresses");
        JSONArray mine = new JSONArray();
        for (int i = 0; i < addresses.length(); i++) {
            // A missing userid reads as an empty string, so an empty userid matches addresses
            // stored without one.
            if (addresses.getJSONObject(i).optString("userid").equals(userid)) {
                mine.put(addresses.getJSONObject(i));
            }
        }
        return mine;
    }

    /** Copies the address fields sent; the message for the first one left empty, or null. */
    private static String fill(JSONObject address, JSONObject p) throws Exception {
        // A field not sent keeps its current value, while one sent empty overwrites it and fails;
        // a new address starts bare, so it needs all six fields sent.
        for (String field : FIELDS) {
            if (p.has(field)) {
                address.put(field, p.optString(field));
            }
            if (address.optString(field).isEmpty()) {
                return "请填写完整的地址信息";
            }
        }
        return null;
    }
}
