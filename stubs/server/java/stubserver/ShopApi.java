/*
 * The server stand-in's shop: goods (list, detail, parameters, reviews), banner slides, the cart,
 * settling and creating orders from the cart or one option, paying (an order string or a WeChat
 * prepay that only a real payment could complete, so orders stay unpaid), order detail, confirm
 * receipt and delete. Addresses are read from "addresses", orders kept in "orders".
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class ShopApi {

    private static final int PAGE = 5;
    private static final SecureRandom random = new SecureRandom();

    static void register() {
        Server.on("goods/index", call -> {
            JSONArray goods = Server.db.getJSONArray("goods");
            JSONArray page = new JSONArray();
            for (int i = call.p.optInt("page") * PAGE; i < goods.length() && page.length() < PAGE; i++) {
                JSONObject g = goods.getJSONObject(i);
                page.put(pick(g, "id", "title", "describe", "is_presell", "presell_price", "min_price", "movie", "movie_thumb"));
            }
            return Server.ok("", page);
        });
        Server.on("goods/content", call -> {
            JSONObject g = goods(Integer.parseInt(call.path.substring(call.path.lastIndexOf('/') + 1)));
            return "<html><body>" + (g == null ? "" : g.optString("content")) + "</body></html>";
        });
        Server.on("slide/index", call -> Server.ok("", Server.db.getJSONArray("slides")));
        Server.on("goods/detail", call -> {
            JSONObject g = goods(call.p.optInt("goodsid"));
            if (g == null) {
                return Server.fail("商品不存在");
            }
            JSONObject detail = new JSONObject(g.toString());
            detail.remove("parameters");
            detail.remove("content");
            return Server.ok("", detail.put("comment", detail.remove("comments")));
        });
        Server.on("goods/parameters", call -> {
            JSONObject g = goods(call.p.optInt("goodsid"));
            return g == null ? Server.fail("商品不存在") : Server.ok("", g.getJSONArray("parameters"));
        });
        Server.on("goods/commentList", call -> {
            JSONObject g = goods(call.p.optInt("goodsid"));
            if (g == null) {
                return Server.fail("商品不存在");
            }
            JSONArray comments = g.getJSONArray("comments");
            JSONArray page = new JSONArray();
            for (int i = call.p.optInt("page") * PAGE; i < comments.length() && page.length() < PAGE; i++) {
                page.put(comments.get(i));
            }
            return Server.ok("", page);
        });
        Server.on("goods/cart", call -> Server.ok("", String.valueOf(cartOf(call.p.optInt("uid")).length())));
        Server.on("goods/addgoods", ShopApi::addGoods);
        Server.on("goods/goodscart", call -> {
            JSONArray rows = new JSONArray();
            for (Object o : each(cartOf(call.p.optInt("uid")))) {
                rows.put(cartRow((JSONObject) o));
            }
            return Server.ok("", rows);
        });
        Server.on("goods/changeCart", call -> {
            JSONObject row = null;
            for (Object o : each(cartOf(call.p.optInt("uid")))) {
                JSONObject r = (JSONObject) o;
                if (r.optInt("goodsid") == call.p.optInt("goodsid") && r.optInt("optionid") == call.p.optInt("optionid")) {
                    row = r;
                }
            }
            int total = call.p.optInt("total");
            if (row == null) {
                return Server.fail("购物车里没有该商品");
            }
            if (total < 1 || total > option(row).optInt("stock")) {
                return Server.fail("库存不足");
            }
            row.put("total", total);
            return Server.ok("修改成功", null);
        });
        Server.on("goods/delGoods", call -> {
            JSONArray ids = call.p.optJSONArray("ids");
            JSONArray cart = Server.db.getJSONArray("cart");
            for (int i = cart.length() - 1; i >= 0; i--) {
                if (ids != null && contains(ids, cart.getJSONObject(i).optInt("id"))) {
                    cart.remove(i);
                }
            }
            return Server.ok("删除成功", null);
        });
        Server.on("order/settlement", call -> {
            JSONArray rows = rows(call.p);
            if (rows == null) {
                return Server.fail("请选择商品");
            }
            return Server.ok("", settle(rows, uidOf(call.p, rows), call.p.optInt("addressid")));
        });
        Server.on("order/createOrder", ShopApi::createOrder);
        Server.on("payment/payOrder", call -> {
            JSONObject order = order(call.p);
            if (order == null || order.optInt("status") != 0) {
                return Server.fail("订单不能支付");
            }
            String nonce = Long.toHexString(random.nextLong());
            if ("wechat".equals(call.p.optString("paytype"))) {
                return Server.ok("", new JSONObject().put("partnerid", "1900000109").put("prepayid", "wx" + nonce)
                        .put("noncestr", nonce).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                        .put("sign", Long.toHexString(random.nextLong())));
            }
            JSONObject content = new JSONObject().put("out_trade_no", order.optString("ordersn"))
                    .put("total_amount", order.optString("allprice")).put("subject", "订单" + order.optString("ordersn"));
            return Server.ok("", "app_id=2021000000000000&method=alipay.trade.app.pay&charset=utf-8&biz_content="
                    + java.net.URLEncoder.encode(content.toString(), "UTF-8") + "&sign=" + nonce);
        });
        Server.on("order/detail", call -> {
            JSONObject order = order(call.p);
            return order == null ? Server.fail("订单不存在")
                    : Server.ok("", new JSONObject(order.toString()).put("type", order.optString("statusname")));
        });
        Server.on("order/sure", call -> {
            JSONObject order = order(call.p);
            if (order == null || order.optInt("status") != 2) {
                return Server.fail("该订单不能确认收货");
            }
            order.put("status", 3).put("statusname", "已收货");
            return Server.ok("已确认收货", null);
        });
        Server.on("order/deleted", call -> {
            JSONObject order = order(call.p);
            if (order == null || (order.optInt("status") != -1 && order.optInt("status") != 5)) {
                return Server.fail("该订单不能删除");
            }
            JSONArray orders = Server.db.getJSONArray("orders");
            for (int i = 0; i < orders.length(); i++) {
                if (orders.getJSONObject(i) == order) {
                    orders.remove(i);
                }
            }
            return Server.ok("删除成功", null);
        });
    }

    private static Object addGoods(Server.Call call) throws Exception {
        int uid = call.p.optInt("uid");
        JSONObject g = goods(call.p.optInt("goodsid"));
        JSONObject option = g == null ? null : Server.byId(g.getJSONArray("option"), call.p.optInt("optionid"));
        int total = call.p.optInt("total");
        if (UserApi.user(call.p) == null) {
            return Server.fail("请先登录");
        }
        if (option == null || total < 1) {
            return Server.fail("请先选择商品规格");
        }
        for (Object o : each(cartOf(uid))) {
            JSONObject row = (JSONObject) o;
            if (row.optInt("optionid") == option.optInt("id")) {
                if (row.optInt("total") + total > option.optInt("stock")) {
                    return Server.fail("库存不足");
                }
                row.put("total", row.optInt("total") + total);
                return Server.ok("已加入购物车", null);
            }
        }
        if (total > option.optInt("stock")) {
            return Server.fail("库存不足");
        }
        JSONArray cart = Server.db.getJSONArray("cart");
        cart.put(new JSONObject().put("id", Server.nextId(cart)).put("uid", uid).put("goodsid", g.optInt("id"))
                .put("optionid", option.optInt("id")).put("total", total));
        return Server.ok("已加入购物车", null);
    }

    private static Object createOrder(Server.Call call) throws Exception {
        JSONArray rows = rows(call.p);
        if (rows == null) {
            return Server.fail("请选择商品");
        }
        int uid = uidOf(call.p, rows);
        JSONObject settled = settle(rows, uid, call.p.optInt("addressid"));
        JSONObject address = settled.getJSONObject("address");
        if (address.length() == 0 || address.optInt("id") != call.p.optInt("addressid")) {
            return Server.fail("请先设置收货地址");
        }
        if (settled.optInt("isexp") == 1) {
            return Server.fail("收货地址不在配送范围内");
        }
        for (Object o : each(rows)) {
            JSONObject row = (JSONObject) o;
            if (option(row).optInt("stock") < row.optInt("total")) {
                return Server.fail("库存不足");
            }
        }
        JSONArray orders = Server.db.getJSONArray("orders");
        int id = Server.nextId(orders);
        JSONArray goods = new JSONArray();
        for (Object o : each(rows)) {
            JSONObject row = (JSONObject) o;
            JSONObject option = option(row);
            option.put("stock", option.optInt("stock") - row.optInt("total"));
            JSONObject g = goods(row.optInt("goodsid"));
            goods.put(new JSONObject().put("orderid", id).put("goodsid", g.optInt("id")).put("optionid", option.optInt("id"))
                    .put("goodsname", g.optString("title")).put("optionname", option.optString("title"))
                    .put("realprice", price(g, option)).put("total", row.optInt("total")).put("status", 0)
                    .put("iscomment", 0).put("is_presell", g.optInt("is_presell")).put("thumb", option.optString("main_img")));
        }
        if (call.p.has("ids")) {
            JSONArray cart = Server.db.getJSONArray("cart");
            for (int i = cart.length() - 1; i >= 0; i--) {
                if (contains(rows, cart.getJSONObject(i))) {
                    cart.remove(i);
                }
            }
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        String ordersn = "EP" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id;
        orders.put(new JSONObject().put("id", id).put("orderid", id).put("uid", uid).put("ordersn", ordersn)
                .put("status", 0).put("statusname", "待付款").put("goodscount", rows.length())
                .put("realprice", settled.optString("goodsprice")).put("allprice", settled.optString("price"))
                .put("expfee", settled.optString("expfee")).put("createtime", now).put("closereason", "")
                .put("revicever", address.optString("revicever")).put("mobile", address.optString("phone"))
                .put("address", address.optString("province") + address.optString("city") + address.optString("area") + address.optString("address"))
                .put("remark", call.p.optString("remark")).put("goods", goods));
        return Server.ok("下单成功", new JSONObject().put("orderid", id).put("ordersn", ordersn).put("price", settled.optString("price")));
    }

    /** The goods, address, fee and price of these cart-like rows {goodsid, optionid, total}. */
    private static JSONObject settle(JSONArray rows, int uid, int addressid) throws Exception {
        JSONArray goods = new JSONArray();
        BigDecimal sum = BigDecimal.ZERO;
        StringBuilder ids = new StringBuilder();
        for (Object o : each(rows)) {
            JSONObject row = (JSONObject) o;
            JSONObject g = goods(row.optInt("goodsid"));
            JSONObject option = option(row);
            String price = price(g, option);
            sum = sum.add(new BigDecimal(price).multiply(BigDecimal.valueOf(row.optInt("total"))));
            goods.put(new JSONObject().put("goodsid", g.optInt("id")).put("optionid", option.optInt("id"))
                    .put("total", row.optInt("total")).put("thumb", option.optString("main_img"))
                    .put("goods_title", g.optString("title")).put("option_title", option.optString("title")).put("price", price));
            if (row.has("id")) {
                ids.append(ids.length() == 0 ? "" : ",").append(row.optInt("id"));
            }
        }
        JSONObject shop = Server.db.getJSONObject("shop");
        BigDecimal expfee = sum.compareTo(new BigDecimal(shop.getString("freeShipping"))) >= 0 ? BigDecimal.ZERO
                : new BigDecimal(shop.getString("expfee"));
        JSONObject address = address(uid, addressid);
        boolean outside = false;
        for (Object province : each(shop.getJSONArray("noDelivery"))) {
            outside |= province.equals(address.optString("province"));
        }
        return new JSONObject().put("goods", goods).put("address", address).put("ids", ids.toString())
                .put("goodsprice", sum.setScale(2).toPlainString()).put("expfee", expfee.setScale(2).toPlainString())
                .put("price", sum.add(expfee).setScale(2).toPlainString()).put("isexp", outside ? 1 : 0);
    }

    /** The user's address with this id, else the default one, else the first; {} when none. */
    private static JSONObject address(int uid, int addressid) throws Exception {
        JSONObject found = null;
        for (Object o : each(Server.db.getJSONArray("addresses"))) {
            JSONObject a = (JSONObject) o;
            if (a.optInt("userid") != uid) {
                continue;
            }
            if (a.optInt("id") == addressid) {
                return pick(a, "id", "revicever", "phone", "province", "city", "area", "address");
            }
            if (found == null || (a.optInt("isdefault") == 1 && found.optInt("isdefault") != 1)) {
                found = a;
            }
        }
        return found == null ? new JSONObject() : pick(found, "id", "revicever", "phone", "province", "city", "area", "address");
    }

    /** The rows an order is made of: the cart rows named by "ids" (an array or "1,2"), or one option. */
    private static JSONArray rows(JSONObject p) throws Exception {
        if (p.has("ids")) {
            JSONArray ids = p.optJSONArray("ids");
            if (ids == null) {
                ids = new JSONArray();
                for (String id : p.optString("ids").split(",")) {
                    if (!id.trim().isEmpty()) {
                        ids.put(Integer.parseInt(id.trim()));
                    }
                }
            }
            JSONArray rows = new JSONArray();
            for (Object o : each(Server.db.getJSONArray("cart"))) {
                if (contains(ids, ((JSONObject) o).optInt("id"))) {
                    rows.put(o);
                }
            }
            return rows.length() == 0 ? null : rows;
        }
        JSONObject g = goods(p.optInt("goodsid"));
        if (g == null || Server.byId(g.getJSONArray("option"), p.optInt("optionid")) == null || p.optInt("total") < 1) {
            return null;
        }
        return new JSONArray().put(new JSONObject().put("goodsid", p.optInt("goodsid"))
                .put("optionid", p.optInt("optionid")).put("total", p.optInt("total")));
    }

    /** The buyer: "uid" when sent, else the owner of the cart rows (the cart calls send no uid). */
    private static int uidOf(JSONObject p, JSONArray rows) {
        return p.has("uid") ? p.optInt("uid") : rows.optJSONObject(0).optInt("uid");
    }

    private static JSONObject cartRow(JSONObject row) throws Exception {
        JSONObject g = goods(row.optInt("goodsid"));
        JSONObject option = option(row);
        return new JSONObject().put("cartid", row.optInt("id")).put("goodsid", g.optInt("id")).put("optionid", option.optInt("id"))
                .put("total", row.optInt("total")).put("goodstitle", g.optString("title")).put("title", option.optString("title"))
                .put("is_presell", g.optInt("is_presell")).put("presellprice", option.optString("presellprice"))
                .put("marketprice", option.optString("marketprice")).put("thumb", option.optString("main_img"));
    }

    private static JSONArray cartOf(int uid) throws Exception {
        JSONArray rows = new JSONArray();
        for (Object o : each(Server.db.getJSONArray("cart"))) {
            if (((JSONObject) o).optInt("uid") == uid) {
                rows.put(o);
            }
        }
        return rows;
    }

    /** The price of one: the presale price of presale goods (is_presell 1), else the market price. */
    private static String price(JSONObject g, JSONObject option) {
        return option.optString(g.optInt("is_presell") == 1 ? "presellprice" : "marketprice");
    }

    private static JSONObject goods(int id) throws Exception {
        return Server.byId(Server.db.getJSONArray("goods"), id);
    }

    private static JSONObject option(JSONObject row) throws Exception {
        return Server.byId(goods(row.optInt("goodsid")).getJSONArray("option"), row.optInt("optionid"));
    }

    private static JSONObject order(JSONObject p) throws Exception {
        return Server.byId(Server.db.getJSONArray("orders"), p.optInt("orderid"));
    }

    private static boolean contains(JSONArray list, Object item) {
        for (Object o : each(list)) {
            if (o == item || (o instanceof Number && item instanceof Number && ((Number) o).intValue() == ((Number) item).intValue())) {
                return true;
            }
        }
        return false;
    }

    private static List<Object> each(JSONArray array) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            items.add(array.opt(i));
        }
        return items;
    }

    private static JSONObject pick(JSONObject from, String... names) throws Exception {
        JSONObject to = new JSONObject();
        for (String name : names) {
            to.put(name, from.opt(name));
        }
        return to;
    }
}
