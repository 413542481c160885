/*
 * The server stand-in's "my orders" calls: a user's orders by state (paged, with the count of each
 * state), a review of one received goods (which then shows in that goods' reviews), the invoice of
 * a received order (title saved by editInvoice, read by applyInvoice) and the refund requests that
 * OrderApi keeps on the orders. Paying, confirming and deleting are ShopApi's.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class MyOrderApi {

    private static final int PAGE = 5;

    static void register() {
        Server.on("order/lists", call -> {
            int status = call.p.optInt("status");
            int[] counts = new int[4];
            JSONArray all = new JSONArray();
            for (JSONObject order : ordersOf(call.p.optInt("uid"))) {
                int s = order.optInt("status");
                if (s >= 0 && s <= 3 && (s < 3 || !reviewed(order))) {
                    counts[s]++;
                }
                if (status == 100 || s == status) {
                    all.put(listed(order));
                }
            }
            JSONArray page = new JSONArray();
            for (int i = call.p.optInt("page") * PAGE; i < all.length() && page.length() < PAGE; i++) {
                page.put(all.get(i));
            }
            JSONObject num = new JSONObject().put("paymentnum", counts[0]).put("deliverynum", counts[1])
                    .put("receivenum", counts[2]).put("evaluatenum", counts[3]);
            return Server.ok("", new JSONObject().put("ordernum", num).put("list", page));
        });
        Server.on("order/comment", MyOrderApi::comment);
        Server.on("order/editInvoice", MyOrderApi::editInvoice);
        Server.on("order/applyInvoice", call -> {
            JSONObject order = order(call.p);
            if (order == null || order.optInt("status") != 3) {
                return Server.fail("收货后才能申请发票");
            }
            JSONObject invoice = invoice(order.optInt("id"));
            JSONObject data = invoice == null ? new JSONObject().put("invoice_status", 0) : new JSONObject(invoice.toString());
            return Server.ok("", data.put("orderid", order.optInt("id")).put("ordersn", order.optString("ordersn"))
                    .put("realprice", price(order)));
        });
        Server.on("order/reflist", call -> {
            JSONArray all = new JSONArray();
            for (JSONObject order : ordersOf(call.p.optInt("uid"))) {
                if (order.has("refundstatus")) {
                    all.put(listed(order));
                }
            }
            JSONArray page = new JSONArray();
            for (int i = call.p.optInt("page") * PAGE; i < all.length() && page.length() < PAGE; i++) {
                page.put(all.get(i));
            }
            return Server.ok("", page);
        });
        Server.on("order/refdetail", call -> {
            JSONObject order = order(call.p);
            if (order == null || !order.has("refundstatus")) {
                return Server.fail("没有退款申请");
            }
            int type = order.optInt("refundstatus");
            return Server.ok("", listed(order).put("type", type)
                    .put("typeName", type == -1 ? "退款审核中" : type == 1 ? "退款成功" : "退款被拒绝"));
        });
    }

    /** A review of one goods of a received order: stars, text and photos, added first to the goods' reviews. */
    private static Object comment(Server.Call call) throws Exception {
        JSONObject order = order(call.p);
        JSONObject user = UserApi.user(call.p);
        JSONObject item = null;
        for (int i = 0; order != null && i < order.getJSONArray("goods").length(); i++) {
            if (order.getJSONArray("goods").getJSONObject(i).optInt("optionid") == call.p.optInt("optionid")) {
                item = order.getJSONArray("goods").getJSONObject(i);
            }
        }
        if (user == null || item == null || order.optInt("uid") != user.optInt("id") || order.optInt("status") != 3) {
            return Server.fail("该商品不能评价");
        }
        if (item.optInt("iscomment") == 1) {
            return Server.fail("该商品已评价");
        }
        if (call.p.optString("comment").trim().isEmpty() || call.p.optInt("star") < 1 || call.p.optInt("star") > 5) {
            return Server.fail("请填写评价");
        }
        JSONArray images = new JSONArray();
        for (int i = 0; i < call.p.optInt("imgnum"); i++) {
            if (call.files.containsKey("file" + i)) {
                images.put(call.files.get("file" + i));
            }
        }
        JSONObject goods = Server.byId(Server.db.getJSONArray("goods"), item.optInt("goodsid"));
        JSONArray comments = new JSONArray().put(new JSONObject()
                .put("username", user.optString("username", user.optString("mobile"))).put("avatar", user.optString("avatar"))
                .put("createtime", new SimpleDateFormat("yyyy-MM-dd").format(new Date()))
                .put("content", call.p.optString("comment")).put("star", call.p.optInt("star")).put("image", images));
        for (int i = 0; i < goods.getJSONArray("comments").length(); i++) {
            comments.put(goods.getJSONArray("comments").get(i));
        }
        goods.put("comments", comments);
        item.put("iscomment", 1);
        return Server.ok("评价成功", null);
    }

    /** Saves the invoice title of a received order; it is then being applied for (invoice_status 1). */
    private static Object editInvoice(Server.Call call) throws Exception {
        JSONObject order = order(call.p);
        if (order == null || order.optInt("status") != 3 || order.optInt("uid") != call.p.optInt("uid")) {
            return Server.fail("收货后才能申请发票");
        }
        JSONObject invoice = invoice(order.optInt("id"));
        if (invoice != null && invoice.optInt("invoice_status") != 1) {
            return Server.fail("发票已开具,不能修改");
        }
        int type = call.p.optInt("type");
        if (call.p.optString("company").isEmpty() || (type == 1 && call.p.optString("tax_number").length() < 15) || (type != 1 && type != 2)) {
            return Server.fail("请填写发票抬头");
        }
        if (!call.p.optString("email").contains("@")) {
            return Server.fail("请输入正确的邮箱");
        }
        if (invoice == null) {
            JSONArray invoices = Server.db.getJSONArray("invoices");
            invoice = new JSONObject().put("id", Server.nextId(invoices)).put("orderid", order.optInt("id"));
            invoices.put(invoice);
        }
        for (String name : new String[]{"company", "tax_number", "bank", "account", "address", "tel", "email"}) {
            invoice.put(name, call.p.optString(name));
        }
        invoice.put("type", type).put("invoice_status", 1).put("createtime", String.valueOf(System.currentTimeMillis() / 1000));
        return Server.ok("发票信息已保存", null);
    }

    /** An order as the lists read it: orderid, count, price, and each goods with the order's state. */
    private static JSONObject listed(JSONObject order) throws Exception {
        JSONObject o = new JSONObject(order.toString());
        JSONArray goods = o.optJSONArray("goods") == null ? new JSONArray() : o.getJSONArray("goods");
        for (int i = 0; i < goods.length(); i++) {
            goods.getJSONObject(i).put("orderid", order.optInt("id")).put("status", order.optInt("status"));
        }
        return o.put("orderid", order.optInt("id")).put("goodscount", goods.length()).put("realprice", price(order));
    }

    private static boolean reviewed(JSONObject order) {
        JSONArray goods = order.optJSONArray("goods");
        for (int i = 0; goods != null && i < goods.length(); i++) {
            if (goods.optJSONObject(i).optInt("iscomment") != 1) {
                return false;
            }
        }
        return true;
    }

    private static String price(JSONObject order) {
        return order.optString("allprice", order.optString("realprice"));
    }

    private static java.util.List<JSONObject> ordersOf(int uid) throws Exception {
        java.util.List<JSONObject> mine = new java.util.ArrayList<>();
        JSONArray orders = Server.db.getJSONArray("orders");
        for (int i = orders.length() - 1; i >= 0; i--) {
            if (orders.getJSONObject(i).optInt("uid") == uid) {
                mine.add(orders.getJSONObject(i));
            }
        }
        return mine;
    }

    private static JSONObject invoice(int orderid) throws Exception {
        JSONArray invoices = Server.db.getJSONArray("invoices");
        for (int i = 0; i < invoices.length(); i++) {
            if (invoices.getJSONObject(i).optInt("orderid") == orderid) {
                return invoices.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject order(JSONObject p) throws Exception {
        return Server.byId(Server.db.getJSONArray("orders"), p.optInt("orderid"));
    }
}
