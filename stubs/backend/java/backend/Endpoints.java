/*
 * Fills the given map with handlers keyed by "METHOD /path", each reading request parameters
 * through Call (get, or need with an error message) and then reading or changing the JSON arrays
 * held in the server's state object, throwing Fail with a user-facing message when a rule is
 * broken. Every new record id, of any kind, comes from one shared "seq" counter that starts after
 * 10000. A transport's status moves from waitStarted through transporting to signed, while its
 * cargo goes from pushed to locked, transporting and signed. Signing credits the freight fee to
 * the driver's account, and withdrawals and membership payments debit it, each logged as a
 * transaction of type "0", "1" or "2". A verification code stored by /captcha must exist before
 * /register or PUT /password will accept one.
 */
package backend;

import backend.BackendServer.Call;
import backend.BackendServer.Endpoint;
import backend.BackendServer.Fail;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

/**
 * The stand-in backend's endpoints (paths as in the app's Constants) and their rules, all worked
 * on the server's state tree. Records are appended in creation order, so lists are served newest
 * first. Paging is zero-based, like the app's first page (0).
 */
final class Endpoints {
    private static final String[] USER = {"userName", "mobilePhone", "certificateType", "certificateNo", "contact"};
    private static final String[] VEHICLE = {"licensePlateNo", "carType", "bodyLength", "loadWeight",
            "oilConsumption", "insPayDate", "charteredPrice", "perTonPrice", "perCubicPrice", "perKmPrice"};
    private static final String[] CARGO = {"cargoId", "cargoCd", "cargoName", "weight", "volume",
            "loadPlace", "destinationPlace", "earliestDate", "latestDate", "otherReq", "cargoStatus"};
    private static final String[] CONSIGNEE = {"consigneeName", "consigneeMobilePhone", "createUserId"};

    private final BackendServer server;
    private final Random random = new Random();

    Endpoints(BackendServer server) { this.server = server; }

    void register(Map<String, Endpoint> r) {
        // ---- users ----
        r.put("POST /login", c -> {
            JSONObject u = find("users", "mobilePhone", c.get("mobilePhone"));
            if (u == null || !u.optString("password").equals(c.get("password"))) throw new Fail("手机号或密码错误");
            return pick(u, "userId", "userType");
        });
        r.put("GET /owner", c -> {
            JSONObject u = user(c.get("userId")), v = find("vehicles", "vehicleId", u.optString("vehicleId"));
            JSONObject out = pick(u, "userId", "userName", "mobilePhone", "status", "certificateNo", "contact", "vehicleId")
                    .put("isCorp", u.optBoolean("isCorp"));
            for (String f : VEHICLE) out.put(f, v == null ? "" : v.optString(f));
            return out;
        });
        r.put("POST /captcha", c -> {
            String phone = c.need("mobilePhone", "请输入手机号"), code = String.format("%06d", random.nextInt(1000000));
            state().optJSONObject("captchas").put(phone, code);
            System.out.println("[SMS] " + phone + " 验证码 " + code);
            return null;
        });
        r.put("POST /register", c -> {
            String phone = c.need("mobilePhone", "请输入手机号");
            checkCaptcha(phone, c.get("verificationCode"));
            String password = c.need("password", "请输入密码");
            if (find("users", "mobilePhone", phone) != null) throw new Fail("该手机号已注册");
            String userId = nextId(), vehicleId = nextId();
            JSONObject u = new JSONObject().put("userId", userId).put("userType", "driver").put("password", password)
                    .put("isCorp", false).put("status", "invalid").put("contact", c.get("userName")).put("vehicleId", vehicleId);
            arr("users").put(copy(c, u, USER));
            arr("vehicles").put(copy(c, new JSONObject().put("vehicleId", vehicleId).put("userId", userId), VEHICLE));
            LocalDate today = LocalDate.now();
            arr("userMembers").put(new JSONObject().put("userMemberId", nextId()).put("userId", userId).put("memberId", "1")
                    .put("effectiveDate", today.toString()).put("expiryDate", today.plusYears(1).toString()));
            account(userId);
            return new JSONObject().put("userId", userId).put("vehicleId", vehicleId);
        });
        r.put("PUT /password", c -> {
            JSONObject u = need("users", "mobilePhone", c.need("mobilePhone", "请输入手机号"), "该手机号未注册");
            checkCaptcha(u.getString("mobilePhone"), c.get("verificationCode"));
            u.put("password", c.need("password", "请输入新密码"));
            return null;
        });
        r.put("PUT /owner", c -> {
            JSONObject u = user(c.get("userId")), other = find("users", "mobilePhone", c.get("mobilePhone"));
            if (other != null && other != u) throw new Fail("该手机号已被其他用户使用");
            copy(c, u, USER);
            JSONObject v = find("vehicles", "vehicleId", u.optString("vehicleId"));
            if (v != null) copy(c, v, VEHICLE);
            if (u.optString("status").equals("invalid")) u.put("status", "auditing"); // awaiting review
            return null;
        });
        // ---- system ----
        r.put("GET /sysDics", c -> arr("sysDics"));
        r.put("GET /sysParams", c -> arr("sysParams"));
        r.put("GET /notices", c -> arr("notices"));
        r.put("GET /regions", c -> new JSONArray(list("regions", o -> o.optString("regionType").equals(c.get("regionType"))
                && o.optString("parentCode").equals(c.get("parentCode")))));
        // ---- cargo and transports ----
        r.put("GET /cargos", c -> {
            String from = place(c.get("startPlace")), to = place(c.get("endPlace"));
            JSONArray data = new JSONArray();
            for (JSONObject o : page(newest(list("cargos", o -> o.optString("cargoStatus").equals("pushed")
                    && o.optString("loadPlace").startsWith(from) && o.optString("destinationPlace").startsWith(to))), c))
                data.put(pick(o, CARGO));
            return new JSONObject().put("data", data);
        });
        r.put("POST /cargos/apply", c -> {
            JSONObject u = user(c.get("userId")), cargo = need("cargos", "cargoId", c.get("cargoId"), "货源不存在");
            if (!u.optString("userType").equals("driver")) throw new Fail("只有司机可以抢单");
            if (!cargo.optString("cargoStatus").equals("pushed")) throw new Fail("该货源已被抢");
            cargo.put("cargoStatus", "locked");
            String id = nextId();
            arr("transports").put(new JSONObject().put("transportId", id).put("transportCd", "YD" + id)
                    .put("cargoId", cargo.getString("cargoId")).put("userId", u.getString("userId"))
                    .put("status", "waitStarted").put("startDate", "").put("signDate", ""));
            return new JSONObject().put("transportId", id);
        });
        r.put("POST /cargos/deliver", c -> {
            String id = nextId();
            JSONObject cargo = new JSONObject().put("cargoId", id).put("cargoCd", "HY" + id)
                    .put("cargoName", c.need("cargoName", "请输入货物名称"))
                    .put("loadPlace", c.need("loadPlace", "请输入装货地"))
                    .put("destinationPlace", c.need("destinationPlace", "请输入卸货地"))
                    .put("cargoStatus", "pushed").put("freightFee", number(c.get("freightFee"), 0));
            arr("cargos").put(copy(c, cargo, "weight", "volume", "carType", "bodyLength", "earliestDate", "latestDate",
                    "otherReq", "deliverUserName", "deliverPhone", "createUserId", "createUser"));
            return new JSONObject().put("cargoId", id);
        });
        r.put("GET /transports/current", c -> {
            String userId = user(c.get("userId")).getString("userId");
            List<JSONObject> open = newest(list("transports", t -> t.optString("userId").equals(userId)
                    && t.optString("status").matches("waitStarted|transporting")));
            if (open.isEmpty()) throw new Fail("当前没有进行中的业务");
            JSONObject t = open.get(0), cargo = cargoOf(t);
            return pick(cargo, CARGO).put("cargoStatus", t.getString("status"))
                    .put("freightFeeStr", money(cargo.optDouble("freightFee", 0)) + "元")
                    .put("transportId", t.getString("transportId")).put("transportCd", t.getString("transportCd"))
                    .put("deliverUserName", cargo.optString("deliverUserName")).put("deliverPhone", cargo.optString("deliverPhone"));
        });
        r.put("PUT /transports/confirm", c -> {
            JSONObject t = need("transports", "transportId", c.get("transportId"), "运单不存在");
            if (!t.optString("status").equals("waitStarted")) throw new Fail("该运单不是待发车状态，不能确认发车");
            t.put("status", "transporting").put("startDate", now());
            cargoOf(t).put("cargoStatus", "transporting");
            return null;
        });
        r.put("PUT /transports/sign", c -> {
            JSONObject t = need("transports", "transportId", c.get("transportId"), "运单不存在");
            if (!t.optString("status").equals("transporting")) throw new Fail("该运单不是运输中状态，不能签收");
            t.put("status", "signed").put("signDate", now());
            double fee = cargoOf(t).put("cargoStatus", "signed").optDouble("freightFee", 0);
            copy(c, consignee(t.getString("transportId")), CONSIGNEE);
            if (fee > 0) {
                JSONObject a = account(t.getString("userId"));
                a.put("availableFunds", round(a.optDouble("availableFunds", 0) + fee));
                record(t.getString("userId"), "运费收入 " + t.getString("transportCd"), fee, "0");
            }
            return null;
        });
        r.put("GET /transports/history", c -> {
            String userId = user(c.get("userId")).getString("userId");
            JSONArray out = new JSONArray();
            for (JSONObject t : page(newest(list("transports", o -> o.optString("userId").equals(userId))), c))
                out.put(pick(cargoOf(t), "cargoId", "cargoCd", "cargoName", "weight", "volume", "loadPlace", "destinationPlace",
                        "otherReq").put("cargoStatus", t.getString("status")).put("transportId", t.getString("transportId"))
                        .put("transportCd", t.getString("transportCd")).put("startDate", t.optString("startDate"))
                        .put("signDate", t.optString("signDate")));
            return out;
        });
        r.put("GET /receipts", c -> need("consignees", "transportId", c.get("transportId"), "该运单没有收货人信息"));
        r.put("PUT /receipts/update", c -> {
            copy(c, need("consignees", "consigneeId", c.get("consigneeId"), "收货人信息不存在"), CONSIGNEE);
            return null;
        });
        r.put("POST /receipts/upload", c -> { // named by UploadReceiptRequest, which nothing calls
            JSONObject t = need("transports", "transportId", c.get("transportId"), "运单不存在");
            return pick(copy(c, consignee(t.getString("transportId")), CONSIGNEE), "consigneeId");
        });
        // ---- routes ----
        r.put("GET /routes", c -> {
            JSONArray out = new JSONArray();
            for (JSONObject o : list("routes", o -> o.optString("userId").equals(c.get("userId"))
                    && (c.get("vehicleId").isEmpty() || o.optString("vehicleId").equals(c.get("vehicleId")))))
                out.put(pick(o, "vehicleRouteId", "startPlace", "destinationPlace"));
            return out;
        });
        r.put("POST /routes/add", c -> {
            JSONObject u = user(c.get("userId"));
            String id = nextId();
            arr("routes").put(new JSONObject().put("vehicleRouteId", id).put("userId", u.getString("userId"))
                    .put("vehicleId", c.get("vehicleId").isEmpty() ? u.optString("vehicleId") : c.get("vehicleId"))
                    .put("startPlace", c.need("startPlace", "请输入出发地"))
                    .put("destinationPlace", c.need("destinationPlace", "请输入目的地")));
            return id;
        });
        r.put("DELETE /routes/delete", c -> {
            String id = c.get("vehicleRouteId").isEmpty() ? c.get("id") : c.get("vehicleRouteId");
            if (!remove("routes", o -> o.optString("vehicleRouteId").equals(id))) throw new Fail("路线不存在");
            return null;
        });
        // ---- images: bytes kept by id, served at /files/<id> ----
        r.put("POST /images/upload", c -> {
            if (c.fileBytes == null || c.fileBytes.length == 0) throw new Fail("没有收到图片文件");
            String type = c.get("fileBusinessType").isEmpty() ? "vehicleImage" : c.get("fileBusinessType");
            String businessId = c.need("businessId", "缺少业务编号"), fileType = c.need("fileType", "缺少文件类型");
            remove("images", o -> {
                boolean same = o.optString("fileBusinessType").equals(type) && o.optString("businessId").equals(businessId)
                        && o.optString("fileType").equals(fileType);
                if (same) server.files.remove(o.optString("imageId"));
                return same;
            });
            String id = nextId();
            arr("images").put(new JSONObject().put("imageId", id).put("fileBusinessType", type).put("businessId", businessId)
                    .put("fileType", fileType).put("fileName", c.fileName).put("contentType", c.fileContentType)
                    .put("size", c.fileBytes.length));
            server.files.put(id, c.fileBytes);
            return image(c, id, fileType);
        });
        r.put("GET /images", c -> {
            JSONObject out = new JSONObject();
            for (JSONObject o : list("images", o -> o.optString("businessId").equals(c.get("businessId"))
                    && (c.get("businessType").isEmpty() || o.optString("fileBusinessType").equals(c.get("businessType")))))
                out.put(o.optString("fileType"), image(c, o.getString("imageId"), o.optString("fileType")));
            return out;
        });
        // ---- membership ----
        r.put("GET /userMember", c -> {
            String userId = user(c.get("userId").isEmpty() ? c.get("createUserId") : c.get("userId")).getString("userId");
            JSONObject um = need("userMembers", "userId", userId, "会员信息不存在");
            return pick(um, "userMemberId", "memberId", "effectiveDate", "expiryDate")
                    .put("feeRate", member(um.getString("memberId")).optString("feeRate"));
        });
        r.put("GET /members", c -> pick(member(c.get("memberId")), "memberName", "level", "fee"));
        r.put("GET /members/upgradeList", c -> {
            JSONArray out = new JSONArray();
            for (JSONObject m : list("members", m -> m.optInt("level") > 1)) out.put(pick(m, "level", "fee"));
            return out;
        });
        r.put("GET /members/upgradeFee", c -> quote(userMember(c), upgradeTarget(userMember(c), c.get("higherMemberId"))));
        r.put("GET /members/extendFee", c -> quote(userMember(c), extendTarget(userMember(c))));
        r.put("POST /members/upgrade", c -> {
            JSONObject um = userMember(c), target = upgradeTarget(um, c.get("higherMemberId"));
            pay(um, target, "会员升级：" + target.optString("memberName"));
            LocalDate today = LocalDate.now();
            um.put("memberId", target.getString("memberId")).put("effectiveDate", today.toString())
                    .put("expiryDate", today.plusYears(1).toString());
            return null;
        });
        r.put("POST /members/extend", c -> {
            JSONObject um = userMember(c), target = extendTarget(um);
            pay(um, target, "会员续期：" + target.optString("memberName"));
            LocalDate expiry = LocalDate.parse(um.optString("expiryDate")), today = LocalDate.now();
            um.put("expiryDate", (expiry.isBefore(today) ? today : expiry).plusYears(1).toString());
            return null;
        });
        // ---- money ----
        r.put("GET /account", c -> {
            JSONObject a = account(user(c.get("userId")).getString("userId"));
            return new JSONObject().put("availableFunds", money(a.optDouble("availableFunds", 0)))
                    .put("frozenFunds", money(a.optDouble("frozenFunds", 0)));
        });
        r.put("GET /transactions", c -> {
            String userId = c.get("userId").isEmpty() ? c.get("createUserId") : c.get("userId");
            String type = c.get("type").isEmpty() ? "99" : c.get("type");
            JSONArray out = new JSONArray();
            for (JSONObject o : page(newest(list("transactions", o -> o.optString("userId").equals(userId)
                    && (type.equals("99") || o.optString("transactionType").equals(type)))), c))
                out.put(pick(o, "id", "createDate", "remark", "transactionType").put("amount", money(o.optDouble("amount", 0))));
            return out;
        });
        r.put("POST /withdraw", c -> {
            String userId = user(c.get("userId")).getString("userId");
            double amount = number(c.get("amount"), Double.NaN);
            if (!(amount > 0)) throw new Fail("请输入正确的提现金额");
            JSONObject a = account(userId);
            double available = a.optDouble("availableFunds", 0);
            if (amount > available + 1e-9) throw new Fail("提现金额超过可用余额");
            a.put("availableFunds", round(available - amount)).put("frozenFunds", round(a.optDouble("frozenFunds", 0) + amount));
            record(userId, "提现", -amount, "1");
            return null;
        });
        // ---- device ----
        r.put("POST /pushId", c -> {
            state().optJSONObject("pushIds").put(user(c.get("userId")).getString("userId"), c.need("channelId", "缺少推送编号"));
            return null;
        });
        r.put("POST /location", c -> {
            double lng = number(c.get("longitude"), Double.NaN), lat = number(c.get("latitude"), Double.NaN);
            if (Double.isNaN(lng) || Double.isNaN(lat)) throw new Fail("位置信息无效");
            state().optJSONObject("locations").put(user(c.get("userId")).getString("userId"),
                    new JSONObject().put("longitude", lng).put("latitude", lat).put("time", now()));
            return null;
        });
    }

    // ---- rules shared by several endpoints ----

    private void checkCaptcha(String phone, String code) {
        String sent = state().optJSONObject("captchas").optString(phone, "");
        if (sent.isEmpty() || !sent.equals(code)) throw new Fail("验证码错误");
    }

    private JSONObject consignee(String transportId) throws Exception {
        JSONObject k = find("consignees", "transportId", transportId);
        if (k == null) arr("consignees").put(k = new JSONObject().put("consigneeId", nextId()).put("transportId", transportId));
        return k;
    }

    private static JSONObject image(Call c, String imageId, String fileType) throws Exception {
        return new JSONObject().put("fileType", fileType.matches("\\d{1,9}") ? (Object) Integer.valueOf(fileType) : fileType)
                .put("httpPath", c.baseUrl + "/files/" + imageId);
    }

    private JSONObject userMember(Call c) {
        return need("userMembers", "userMemberId", c.get("userMemberId").isEmpty() ? c.get("id") : c.get("userMemberId"), "会员信息不存在");
    }

    private JSONObject upgradeTarget(JSONObject um, String higherMemberId) {
        JSONObject target = member(higherMemberId);
        if (target.optInt("level") <= member(um.optString("memberId")).optInt("level")) throw new Fail("只能升级到更高的会员等级");
        return target;
    }

    private JSONObject extendTarget(JSONObject um) {
        JSONObject m = member(um.optString("memberId"));
        if (number(m.optString("fee"), 0) <= 0) throw new Fail("当前会员等级无需续费");
        return m;
    }

    private JSONObject quote(JSONObject um, JSONObject target) throws Exception {
        double available = account(um.getString("userId")).optDouble("availableFunds", 0), pay = number(target.optString("fee"), 0);
        return new JSONObject().put("availableFunds", money(available)).put("payAmount", money(pay))
                .put("extraAmount", money(Math.max(0, pay - available)));
    }

    private void pay(JSONObject um, JSONObject target, String remark) throws Exception {
        double pay = number(target.optString("fee"), 0);
        JSONObject a = account(um.getString("userId"));
        double available = a.optDouble("availableFunds", 0);
        if (pay > available + 1e-9) throw new Fail("余额不足，请先充值");
        a.put("availableFunds", round(available - pay));
        record(um.getString("userId"), remark, -pay, "2");
    }

    private void record(String userId, String remark, double amount, String type) throws Exception {
        arr("transactions").put(new JSONObject().put("id", nextId()).put("userId", userId).put("createDate", now())
                .put("remark", remark).put("amount", round(amount)).put("transactionType", type));
    }

    private JSONObject account(String userId) throws Exception {
        JSONObject a = find("accounts", "userId", userId);
        if (a == null) arr("accounts").put(a = new JSONObject().put("userId", userId).put("availableFunds", 0).put("frozenFunds", 0));
        return a;
    }

    private JSONObject user(String userId) { return need("users", "userId", userId, "用户不存在"); }

    private JSONObject member(String memberId) { return need("members", "memberId", memberId, "会员等级不存在"); }

    private JSONObject cargoOf(JSONObject t) { return need("cargos", "cargoId", t.optString("cargoId"), "货源不存在"); }

    // ---- small helpers ----

    private JSONObject state() { return server.state(); }

    private JSONArray arr(String name) { return state().optJSONArray(name); }

    private String nextId() {
        long n = state().optLong("seq", 10000) + 1;
        try {
            state().put("seq", n);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return String.valueOf(n);
    }

    private JSONObject find(String name, String key, String value) { return find(arr(name), key, value); }

    static JSONObject find(JSONArray a, String key, String value) {
        for (int i = 0; a != null && value != null && !value.isEmpty() && i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null && o.optString(key).equals(value)) return o;
        }
        return null;
    }

    /** The record whose key has that value; none fails with the message. */
    private JSONObject need(String name, String key, String value, String message) {
        JSONObject o = find(name, key, value);
        if (o == null) throw new Fail(message);
        return o;
    }

    /** Matching records, in creation order. */
    private List<JSONObject> list(String name, Predicate<JSONObject> keep) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = arr(name);
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null && keep.test(o)) out.add(o);
        }
        return out;
    }

    private static List<JSONObject> newest(List<JSONObject> l) {
        Collections.reverse(l);
        return l;
    }

    private boolean remove(String name, Predicate<JSONObject> match) {
        boolean any = false;
        JSONArray a = arr(name);
        for (int i = a.length() - 1; i >= 0; i--)
            if (match.test(a.optJSONObject(i))) {
                a.remove(i);
                any = true;
            }
        return any;
    }

    /** Zero-based page "page" of "pagesize" (default 10) items. */
    private static List<JSONObject> page(List<JSONObject> l, Call c) {
        int size = (int) number(c.get("pagesize"), 10), page = (int) number(c.get("page"), 0);
        long from = (long) Math.max(page, 0) * (size <= 0 ? size = 10 : size);
        return from >= l.size() ? new ArrayList<>() : l.subList((int) from, (int) Math.min(l.size(), from + size));
    }

    /** The named fields, as strings, in a new object. */
    private static JSONObject pick(JSONObject src, String... keys) throws Exception {
        JSONObject o = new JSONObject();
        for (String k : keys) o.put(k, src.optString(k));
        return o;
    }

    /** Copies the named params that the request carries into the record. */
    private static JSONObject copy(Call c, JSONObject into, String... keys) throws Exception {
        for (String k : keys) if (c.p.containsKey(k)) into.put(k, c.get(k));
        return into;
    }

    /** A "province.city" filter: "" (or the app's "全国.…" label) means any place. */
    private static String place(String v) {
        if (v.contains("%")) v = BackendServer.decode(v);
        if (v.equals("null") || v.startsWith("全国")) return "";
        return v.endsWith(".") ? v.substring(0, v.length() - 1) : v;
    }

    private static double number(String s, double fallback) {
        try {
            return s == null || s.trim().isEmpty() ? fallback : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static double round(double d) { return Math.round(d * 100) / 100.0; }

    private static String money(double d) { return String.format(Locale.ROOT, "%.2f", d); }

    private static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")); }
}
