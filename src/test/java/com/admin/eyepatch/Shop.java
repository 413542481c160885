/*
 * Writes shop test data straight into Server.db, the stub server's JSON tables, so screens read it
 * through their normal calls; buyer also logs the new user in through the preferences.
 */
package com.admin.eyepatch;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Server;

/** Shop test data: a fresh buyer with a default address, cart rows and orders on the stand-in. */
public final class Shop {

    /** A new logged-in user with one default address; its uid. */
    public static int buyer() throws Exception {
        JSONArray users = Server.db.getJSONArray("users");
        int uid = Server.nextId(users);
        // The uid also makes the phone number: uid 7 gives 13700000007, which stays an 11-digit
        // mobile while uid is below 100000000.
        String mobile = String.valueOf(13700000000L + uid);
        users.put(new JSONObject().put("id", uid).put("mobile", mobile).put("passwd", "123456"));
        JSONArray addresses = Server.db.getJSONArray("addresses");
        // The address is marked default (isdefault 1), and its userid is the uid as a string,
        // unlike the numeric uid of cart and order rows.
        addresses.put(new JSONObject().put("id", Server.nextId(addresses)).put("userid", String.valueOf(uid))
                .put("revicever", "买家" + uid).put("phone", mobile).put("province", "广东省").put("city", "深圳市")
                .put("area", "南山区").put("address", "海岸城" + uid + "号").put("isdefault", 1));
        Net.loggedIn(String.valueOf(uid), mobile);
        return uid;
    }

    /**
     * Adds a cart row holding total units of goodsid in option optionid for the user, with a new
     * id from Server.nextId.
     */
    public static void cart(int uid, int goodsid, int optionid, int total) throws Exception {
        JSONArray cart = Server.db.getJSONArray("cart");
        cart.put(new JSONObject().put("id", Server.nextId(cart)).put("uid", uid).put("goodsid", goodsid)
                .put("optionid", optionid).put("total", total));
    }

    /** An order of one 29.90 item in this status; its id. */
    public static int order(int uid, int status) throws Exception {
        JSONArray orders = Server.db.getJSONArray("orders");
        int id = Server.nextId(orders);
        // allprice 39.90 is the one item's realprice of 29.90 plus the expfee of 10.00; the order
        // number is EP plus the id, so id 5 gives EP5.
        orders.put(new JSONObject().put("id", id).put("uid", uid).put("ordersn", "EP" + id).put("status", status)
                .put("statusname", "状态" + status).put("allprice", "39.90").put("expfee", "10.00").put("remark", "")
                .put("goods", new JSONArray().put(new JSONObject().put("goodsid", 3).put("goodsname", "护眼贴")
                        .put("optionname", "标准").put("realprice", "29.90").put("total", 1).put("is_presell", 2))));
        return id;
    }
}
