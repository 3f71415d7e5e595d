package payserver;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in backend (stubs/server): the pay centre (jobs of app.subscription.SubscribeApi): a pay
 * centre process token for the signed-in account, the menu built from the account's state (its web items link
 * pages this server serves), the identity check after the account check, its
 * subscriptions and their unsign, its vouchers, its quick-pay types, closing quick pay, and the coin records: coin recharges
 * (the account's paid coin recharge orders, as the cashier's coin recharge makes them; a test may make one with
 * {@link #recharge}), their refunds and the coin ledger; the bills of the account's cashier orders; its points
 * (credits, earned by a test's call to {@link #credit}).
 */
public class SubscriptionEndpoints implements PayServer.Area {

    /** A coin recharge of an account (a paid recharge order: its coins, partner order, pay type and pay time) and what of it was refunded. */
    public static final class Recharge {
        public final String payReqId;
        public final String partnerOrder;
        public final String payType;
        public final long amount;
        public final long time;
        public long refunded;
        public final List<Refund> refunds = new ArrayList<>();

        Recharge(String payReqId, String partnerOrder, String payType, long amount, long time) {
            this.payReqId = payReqId;
            this.partnerOrder = partnerOrder;
            this.payType = payType;
            this.amount = amount;
            this.time = time;
        }
    }

    public static final class Refund {
        public final String refundId;
        public final long amount;
        public final long time;
        public final String reason;

        Refund(String refundId, long amount, long time, String reason) {
            this.refundId = refundId;
            this.amount = amount;
            this.time = time;
            this.reason = reason;
        }
    }

    /** Coin recharges per account, newest first (an account belongs to one server). */
    private static final Map<Account, List<Recharge>> RECHARGES = Collections.synchronizedMap(new WeakHashMap<>());

    /** The default quick pay payment code per account, absent while closed. */
    private static final Map<Account, String> DEFAULT_CODES = Collections.synchronizedMap(new WeakHashMap<>());

    public static String defaultPaymentCode(Account account) {
        return DEFAULT_CODES.get(account);
    }

    /** The account's recharges: each of its recharge orders once paid (the coins it added are in the balance), newest first. */
    private static List<Recharge> recharges(ServerState state, Account account) {
        List<Recharge> list = RECHARGES.computeIfAbsent(account, a -> Collections.synchronizedList(new ArrayList<>()));
        synchronized (list) {
            for (ServerState.Order o : state.orders(account)) {
                if (o.rechargeCoins > 0 && "OK".equals(o.status) && list.stream().noneMatch(r -> r.payReqId.equals(o.payReqId))) {
                    Account.PayType p = account.payType(o.paymentCode);
                    list.add(new Recharge(o.payReqId, o.partnerOrder, p == null ? o.paymentCode : p.name, o.rechargeCoins, o.successTime));
                }
            }
            list.sort((a, b) -> Long.compare(b.time, a.time));
        }
        return list;
    }

    /** A points move of an account: amount earned (+) or spent (-) at time. */
    public static final class Credit {
        public final long amount;
        public final long time;
        public final String description;

        Credit(long amount, long time, String description) {
            this.amount = amount;
            this.time = time;
            this.description = description;
        }
    }

    private static final Map<Account, List<Credit>> CREDITS = Collections.synchronizedMap(new WeakHashMap<>());

    private static List<Credit> credits(Account account) {
        return CREDITS.computeIfAbsent(account, a -> Collections.synchronizedList(new ArrayList<>()));
    }

    /** Points earned (amount > 0) or spent (amount < 0) at time. A test's own call. */
    public static Credit credit(Account account, long amount, long time, String description) {
        Credit c = new Credit(amount, time, description);
        credits(account).add(c);
        return c;
    }

    /**
     * A coin recharge of {@code amount} coins ordered as the cashier's recharge orders it and paid with paymentCode (its
     * channel reported it paid): the balance grows by it. A test's own call.
     */
    public static Recharge recharge(ServerState state, Account account, String paymentCode, long amount) {
        ServerState.Order o = state.newOrder(account, state.newId("RC"), "Coins", "CN", "CNY", amount);
        o.rechargeCoins = amount;
        o.paymentCode = paymentCode;
        state.newPayRequest(o);
        state.channelPaid(o.payReqId);
        return recharges(state, account).stream().filter(r -> r.payReqId.equals(o.payReqId)).findFirst().orElseThrow();
    }

    @Override
    public void register(PayServer server) {
        server.handle("/api/app/free-pwd/v2/get-process-token", this::processToken);
        server.handle("/api/app/pay-subscribe/v2/get-menu-list", this::menuList);
        server.handle("/api/user-account-oauth/v2/identity-verify", this::identityVerify);
        for (String page : List.of("orders", "subscriptions", "coins", "invoices")) {
            server.page(PAGES + page + ".html", "<!DOCTYPE html><html><head><title>" + page + "</title></head><body><h1>" + page + "</h1></body></html>");
        }
        server.handle("/api/app/pay-subscribe/v2/get-subscribe-list", this::subscribeList);
        server.handle("/api/app/pay-subscribe/v2/auto-renew-unsign", this::autoRenewUnsign);
        server.handle("/api/pay-subscribe/v540/get-voucher-list", this::voucherList);
        server.handle("/api/quickpay/v1/close", this::closeQuickPay, "authInfo", "deviceInfo");
        server.handle("/api/pay-subscribe/v540/get-cocoin-detail", this::coinDetail);
        server.handle("/api/pay-subscribe/v640/get-cocoin-recharge-order-list", this::rechargeOrderList);
        server.handle("/api/pay-subscribe/v640/get-cocoin-recharge-order-detail", this::rechargeOrderDetail);
        server.handle("/api/app/pay-subscribe/v2/cocoin-recharge-refund", this::rechargeRefund);
        server.handle("/api/pay-subscribe/v620/get-cocoin-order-detail", this::coinOrderDetail);
        server.handle("/api/pay-subscribe/v640/get-refund-process", this::refundProcess);
        server.handle("/api/app/pay-subscribe/v2/get-order-list", this::billList);
        server.handle("/api/pay-subscribe/v540/get-credits-list", this::creditsList);
        server.handle("/api/app/pay-subscribe/v2/get-order-detail", this::billDetail);
        server.handle("/api/marketing/v2/subscribe/menu-tips", this::menuTips);
        server.handle("/api/marketing/v2/subscribe/pay-type", this::payTypeMarketing);
        server.handle("/api/app/pay-subscribe/v2/query-default-payment-code", this::queryDefaultPaymentCode);
        server.handle("/api/app/pay-subscribe/v2/update-default-payment-code", this::updateDefaultPaymentCode);
        server.handle("/api/app/free-pwd/v2/list-pay-types", this::listPayTypes);
        server.handle("/api/app/free-pwd/v2/un-sign", this::unsignFreePwd, "payAuthInfo");
        server.handle("/api/app/free-pwd/v2/sort-sign-info", this::sortSignInfo, "sortSignInfoList");
        server.handle("/api/app/free-pwd/v2/single-payment-limit-update", this::updateLimit, "authInfo");
    }

    private Account session(ApiCall c) {
        Account account = c.state.sessions.get(c.need("processToken"));
        if (account == null) {
            throw new ApiError(ApiError.AUTH, "unknown processToken");
        }
        return account;
    }

    /** One marketing line per pay type the account can still sign for quick pay (the recommend page's texts). */
    private Object payTypeMarketing(ApiCall c) {
        Account account = session(c);
        List<Object> texts = new ArrayList<>();
        for (Account.PayType p : account.payTypes) {
            if (!account.quickPaySigned.contains(p.paymentCode)) {
                texts.add(Map.of("paymentCode", p.paymentCode, "marketText", "Pay without password by " + p.name, "trackId", "T-" + p.paymentCode));
            }
        }
        return Map.of("freePwdTexts", texts);
    }

    /** No marketing runs on the pay centre menu here: an empty tips answer for a known session. */
    private Object menuTips(ApiCall c) {
        session(c);
        return Map.of();
    }

    /** The server's identity check after the account check: passed for a pay centre session that brings the account check's ticket. */
    private Object identityVerify(ApiCall c) {
        session(c);
        return Map.of("identityVerifyResult", !c.str("identityVerifyTicket", "").isEmpty());
    }

    private Object processToken(ApiCall c) {
        Account account = c.account();
        String token = c.state.newId("SPT");
        c.state.sessions.put(token, account);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("processToken", token);
        m.put("countryCode", c.countryCode());
        m.put("currencyCode", "CN".equals(c.countryCode()) ? "CNY" : "USD");
        return m;
    }

    /** Subscriptions entry counts the signed ones; the quick pay entries show only when one is signed; points show the balance. */
    private Object menuList(ApiCall c) {
        Account account = session(c);
        long signed = account.subscriptions.values().stream().filter(s -> "SIGNED".equals(s.status)).count();
        List<Object> order = new ArrayList<>();
        order.add(page(c, item("ORDER_BILL_FUNCTION", "Bills", null), "orders"));
        order.add(page(c, item("SUBSCRIBE_INFO_FUNCTION", "Subscriptions", String.valueOf(signed)), "subscriptions"));
        List<Object> payment = new ArrayList<>();
        if (!account.quickPaySigned.isEmpty()) {
            payment.add(item("QUICK_PAYMENT_FUNCTION", "Quick pay", String.valueOf(account.quickPaySigned.size())));
            Map<String, Object> manage = item("MANAGER_QUICK_PAYMENT", "Manage quick pay", String.valueOf(account.quickPaySigned.size()));
            manage.put("children", List.of(item("CUSTOMER_CONSULT", "Consult", null), item("REMOVE_QUICK_PAYMENT", "Remove", null),
                    item("QUICK_PAYMENT_SPECIFICATION", "About quick pay", null), item("QUICK_PAYMENT_SETUP", "Quick pay settings", null)));
            payment.add(manage);
        }
        payment.add(item("OPEN_QUICK_PAYMENT", "Open quick pay", null));
        List<Object> assets = new ArrayList<>();
        assets.add(page(c, item("COCOIN_FUNCTION", "Coins", AssetsEndpoints.coins(account.coinBalance)), "coins"));
        assets.add(item("COCOIN_VOUCHERS_FUNCTION", "Vouchers",
                String.valueOf(account.vouchers.stream().filter(v -> !v.used).count())));
        assets.add(item("CREDITS_FUNCTION", "Points", String.valueOf(credits(account).stream().mapToLong(k -> k.amount).sum())));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("subscribeAndOrder", Map.of("subscribeAndOrderMenuList", order));
        m.put("paymentMethodAndManager", Map.of("paymentMethodAndManagerMenuList", payment));
        m.put("virtualAsset", Map.of("virtualAssetMenuList", assets));
        m.put("paymentSettings", Map.of("paymentSettingsMenuList", List.of(item("MORE_FUNCTIONS", "Payment settings", null))));
        m.put("invoiceCenter", Map.of("invoiceCenterMenuList", List.of(page(c, item("INVOICE_CENTER_FUNCTION", "Invoices", null), "invoices"))));
        return m;
    }

    /** Where this server serves the pay centre's web pages (its own content, not the app's). */
    private static final String PAGES = "/pay-centre/";

    /** A menu item that opens one of those pages, at this server's address as the app reached it. */
    private static Map<String, Object> page(ApiCall c, Map<String, Object> item, String page) {
        item.put("linkUrl", "http://" + c.header("Host") + PAGES + page + ".html");
        return item;
    }

    private static Map<String, Object> item(String code, String title, String num) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("menuCode", code);
        m.put("title", title);
        if (num != null) {
            m.put("num", num);
        }
        return m;
    }

    private Object subscribeList(ApiCall c) {
        Account account = session(c);
        List<Object> signed = new ArrayList<>();
        List<Object> unsigned = new ArrayList<>();
        for (Account.Subscription s : account.subscriptions.values()) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ssoid", account.userId);
            boolean on = "SIGNED".equals(s.status);
            m.put("status", on ? "SIGN" : "UNSIGN");
            m.put("signStatusDesc", on ? "Auto-renewing" : "Cancelled");
            m.put("statusDesc", m.get("signStatusDesc"));
            m.put("paymentCode", s.paymentCode);
            m.put("paymentName", s.paymentCode);
            m.put("renewProductName", s.productCode);
            m.put("merchantNo", "M" + s.productCode);
            m.put("contractCode", s.contractCode);
            m.put("renewProductCode", s.productCode);
            m.put("successTime", format("yyyy-MM-dd HH:mm", s.signTime));
            ("SIGNED".equals(s.status) ? signed : unsigned).add(m);
        }
        return Map.of("signedGoodsList", signed, "unsignedGoodsList", unsigned);
    }

    private Object autoRenewUnsign(ApiCall c) {
        Account account = session(c);
        Account.Subscription s = account.subscriptions.get(c.need("contractCode"));
        if (s == null || !"SIGNED".equals(s.status)) {
            throw new ApiError(ApiError.BAD_REQUEST, "no signed contract " + c.str("contractCode"));
        }
        s.status = "UNSIGNED";
        return Map.of();
    }

    /**
     * status NORMAL (or "1") lists the usable vouchers, USED the used ones, EXPIRED none (vouchers here
     * don't expire); pages of pageSize from pageNum 1.
     */
    private Object voucherList(ApiCall c) {
        Account account = session(c);
        String status = c.str("status", "NORMAL");
        boolean usable = "1".equals(status) || "NORMAL".equals(status);
        int size = Integer.parseInt(c.str("pageSize", "20"));
        int from = (Integer.parseInt(c.str("pageNum", "1")) - 1) * size;
        List<Object> list = new ArrayList<>();
        List<Account.Voucher> matching = new ArrayList<>();
        for (Account.Voucher v : account.vouchers) {
            if (!"EXPIRED".equals(status) && v.used != usable) {
                matching.add(v);
            }
        }
        for (int i = from; i < Math.min(matching.size(), from + size); i++) {
            Account.Voucher v = matching.get(i);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", v.id);
            m.put("usable", usable ? "1" : "0");
            m.put("type", "1");
            m.put("vouAmt", String.valueOf(v.discount));
            m.put("vouCount", String.valueOf(v.discount));
            m.put("minConsume", String.valueOf(v.minConsume));
            list.add(m);
        }
        return Map.of("voucherList", list);
    }

    /** The payment codes signed for quick pay, the default one flagged Y. */
    private Object queryDefaultPaymentCode(ApiCall c) {
        Account account = session(c);
        List<Object> list = new ArrayList<>();
        for (String code : account.quickPaySigned) {
            Account.PayType p = account.payType(code);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("paymentCode", code);
            m.put("paymentName", p == null ? code : p.name);
            m.put("defaultIcon", "");
            m.put("defaultPayType", code.equals(DEFAULT_CODES.get(account)) ? "Y" : "N");
            list.add(m);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("supportPaymentList", list);
        m.put("childAccount", false);
        return m;
    }

    /** The quick-pay types signed (bound) for the account and its other pay types it may sign. */
    private Object listPayTypes(ApiCall c) {
        Account account = session(c);
        List<Object> bound = new ArrayList<>();
        List<Object> support = new ArrayList<>();
        List<Object> limitLevels = new ArrayList<>();
        List<Account.PayType> types = new ArrayList<>(account.payTypes);
        types.sort(Comparator.comparingInt(p -> account.quickPaySigned.indexOf(p.paymentCode)));
        for (Account.PayType p : types) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("paymentCode", p.paymentCode);
            m.put("paymentName", p.name);
            if (account.quickPaySigned.contains(p.paymentCode)) {
                m.put("bindId", "B-" + p.paymentCode);
                m.put("userLoginId", account.userName);
                String limit = LIMITS.computeIfAbsent(account, k -> new LinkedHashMap<>()).getOrDefault(p.paymentCode, LIMIT_LEVELS[0]);
                m.put("singlePaymentLimit", limit);
                m.put("singlePaymentLimitName", limitName(limit));
                List<Object> levels = new ArrayList<>();
                for (String l : LIMIT_LEVELS) {
                    levels.add(Map.of("levelName", limitName(l), "levelAmount", l));
                }
                limitLevels.add(Map.of("paymentCode", p.paymentCode, "levels", levels));
                bound.add(m);
            } else {
                support.add(m);
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userBindPayments", bound);
        m.put("supportPayments", support);
        m.put("singlePaymentLimitLevel", limitLevels);
        return m;
    }

    /** Per account and signed payment code, the single-payment limit in fen (the first level until changed). */
    private static final Map<Account, Map<String, String>> LIMITS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final String[] LIMIT_LEVELS = {"20000", "50000", "100000"};

    private static String limitName(String fen) {
        return "\u00a5" + Long.parseLong(fen) / 100;
    }

    /** Sets the limit of the signed type behind the bind id to one of the offered levels. */
    private Object updateLimit(ApiCall c) {
        Account account = c.account();
        String bindId = c.need("bindId");
        String code = bindId.startsWith("B-") ? bindId.substring(2) : "";
        String limit = c.need("singlePaymentLimit");
        if (!account.quickPaySigned.contains(code) || !Arrays.asList(LIMIT_LEVELS).contains(limit)) {
            throw new ApiError(ApiError.BAD_REQUEST, "no such signing or level: " + bindId + " " + limit);
        }
        LIMITS.computeIfAbsent(account, k -> new LinkedHashMap<>()).put(code, limit);
        return Map.of();
    }

    /** Puts the account's signed types in the order of the bind ids given (the list of list-pay-types). */
    private Object sortSignInfo(ApiCall c) {
        Account account = session(c);
        List<String> order = new ArrayList<>();
        for (com.google.gson.JsonElement e : c.body.getAsJsonArray("sortSignInfoList")) {
            order.add(e.getAsJsonObject().get("bindId").getAsString().substring(2));
        }
        if (!new HashSet<>(order).equals(new HashSet<>(account.quickPaySigned))) {
            throw new ApiError(ApiError.BAD_REQUEST, "not the signed types: " + order);
        }
        account.quickPaySigned.clear();
        account.quickPaySigned.addAll(order);
        return Map.of();
    }

    /** Ends one quick-pay signing: the payment code must be signed under the bind id the list gave. */
    private Object unsignFreePwd(ApiCall c) {
        Account account = session(c);
        String code = c.need("paymentCode");
        if (!account.quickPaySigned.contains(code) || !("B-" + code).equals(c.need("bindId"))) {
            throw new ApiError(ApiError.BAD_REQUEST, "not signed for quick pay: " + code);
        }
        account.quickPaySigned.remove(code);
        DEFAULT_CODES.remove(account, code);
        return Map.of("contractCode", "B-" + code);
    }

    /** OPEN makes a signed payment code the default; CLOSE clears the default. */
    private Object updateDefaultPaymentCode(ApiCall c) {
        Account account = session(c);
        String code = c.str("defaultPaymentCode");
        if ("CLOSE".equals(c.need("status"))) {
            DEFAULT_CODES.remove(account);
        } else if (code != null && account.quickPaySigned.contains(code)) {
            DEFAULT_CODES.put(account, code);
        } else {
            throw new ApiError(ApiError.BAD_REQUEST, "not signed for quick pay: " + code);
        }
        return Map.of("status", c.need("status"));
    }

    /** Closes quick pay of the account named by token; closing when none is open is refused. */
    private Object closeQuickPay(ApiCall c) {
        Account account = c.account();
        if (account.quickPaySigned.isEmpty()) {
            throw new ApiError(ApiError.BAD_REQUEST, "quick pay not open");
        }
        account.quickPaySigned.clear();
        return Map.of("quickpayStatus", "CLOSED");
    }

    private static final String MONTH = "yyyy-MM";

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    private Recharge recharge(ApiCall c, Account account) {
        String payReqId = c.need("payReqId");
        for (Recharge r : recharges(c.state, account)) {
            if (r.payReqId.equals(payReqId)) {
                return r;
            }
        }
        throw new ApiError(ApiError.ORDER_NOT_FOUND, "no recharge " + payReqId);
    }

    /** The refund state of a recharge: INIT while nothing is refunded, OK once anything is. */
    private static String refundStatus(Recharge r) {
        return r.refunds.isEmpty() ? "INIT" : "OK";
    }

    /** Balance and the ledger in coins, newest first: "+n" per recharge, "-n" per refund, with the balance after each. */
    private Object coinDetail(ApiCall c) {
        Account account = session(c);
        List<long[]> moves = new ArrayList<>();
        List<String> serials = new ArrayList<>();
        for (Recharge r : recharges(c.state, account)) {
            moves.add(new long[]{r.time, r.amount});
            serials.add(r.payReqId);
            for (Refund f : r.refunds) {
                moves.add(new long[]{f.time, -f.amount});
                serials.add(f.refundId);
            }
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < moves.size(); i++) {
            order.add(i);
        }
        order.sort((a, b) -> moves.get(a)[0] == moves.get(b)[0] ? Integer.compare(b, a)
                : Long.compare(moves.get(b)[0], moves.get(a)[0]));
        long balance = account.coinBalance;
        List<Object> list = new ArrayList<>();
        for (int i : order) {
            long[] m = moves.get(i);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("productsName", m[1] > 0 ? "Recharge" : "Refund");
            item.put("recordTimestamp", m[0]);
            item.put("transactionTime", format("yyyy-MM-dd HH:mm", m[0]));
            item.put("amount", (m[1] > 0 ? "+" : "") + AssetsEndpoints.coins(m[1]));
            item.put("balanceTo", AssetsEndpoints.coins(balance));
            item.put("serialNo", serials.get(i));
            item.put("operateType", m[1] > 0 ? "RECHARGE" : "RECHARGE_REFUND");
            list.add(item);
            balance -= m[1];
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("balance", AssetsEndpoints.coins(account.coinBalance));
        m.put("detailList", list);
        return m;
    }

    /** Recharges grouped by month, newest first. */
    private Object rechargeOrderList(ApiCall c) {
        Account account = session(c);
        Map<String, List<Object>> months = new LinkedHashMap<>();
        for (Recharge r : recharges(c.state, account)) {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("month", format(MONTH, r.time));
            d.put("ssoid", account.userId);
            d.put("productsName", "Coins");
            d.put("amount", AssetsEndpoints.coins(r.amount));
            d.put("createTime", format("yyyy-MM-dd HH:mm", r.time));
            d.put("recordTimeStamp", r.time);
            d.put("payReqId", r.payReqId);
            d.put("partnerOrder", r.partnerOrder);
            d.put("payType", r.payType);
            d.put("transactionTime", format("yyyy-MM-dd HH:mm", r.time));
            d.put("status", "OK");
            d.put("refundAmount", AssetsEndpoints.coins(r.refunded));
            d.put("refundStatus", refundStatus(r));
            months.computeIfAbsent(format(MONTH, r.time), k -> new ArrayList<>()).add(d);
        }
        List<Object> groups = new ArrayList<>();
        months.forEach((month, list) -> groups.add(Map.of("month", month, "detailList", list)));
        return Map.of("groups", groups);
    }

    private Object rechargeOrderDetail(ApiCall c) {
        Account account = session(c);
        Recharge r = recharge(c, account);
        List<Object> items = new ArrayList<>();
        for (Refund f : r.refunds) {
            items.add(Map.of("refundId", f.refundId, "refundStatus", "OK", "refundAmount", AssetsEndpoints.coins(f.amount),
                    "refundedTime", format("yyyy-MM-dd HH:mm", f.time)));
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ssoid", account.userId);
        m.put("refundableAmount", AssetsEndpoints.coins(refundable(account, r)));
        m.put("refundedAmount", AssetsEndpoints.coins(r.refunded));
        m.put("refundStatus", refundStatus(r));
        m.put("refundItems", items);
        return m;
    }

    /** What of a recharge may still go back: not yet refunded, and not yet spent from the balance. */
    private static long refundable(Account account, Recharge r) {
        return Math.max(0, Math.min(r.amount - r.refunded, account.coinBalance));
    }

    /** A ledger record's order (serialNo: a recharge's payReqId or a refund's id): OK for a recharge, REFUNDED for a refund. */
    private Object coinOrderDetail(ApiCall c) {
        Account account = session(c);
        String serialNo = c.need("serialNo");
        for (Recharge r : recharges(c.state, account)) {
            for (Refund f : r.refunds) {
                if (f.refundId.equals(serialNo)) {
                    return coinOrder(account, f.amount, "REFUNDED");
                }
            }
            if (r.payReqId.equals(serialNo)) {
                return coinOrder(account, r.amount, "OK");
            }
        }
        throw new ApiError(ApiError.ORDER_NOT_FOUND, "no coin record " + serialNo);
    }

    private static Map<String, Object> coinOrder(Account account, long amount, String status) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ssoid", account.userId);
        m.put("merchantName", "Coins");
        m.put("productsName", "Coins");
        m.put("originAmount", AssetsEndpoints.coins(amount));
        m.put("amount", AssetsEndpoints.coins(amount));
        m.put("status", status);
        m.put("payType", "cocoin");
        return m;
    }

    /** Refunds refundAmount coins (as the pages show them: whole or with decimals) of a recharge (all that is refundable when absent); more is refused. */
    private Object rechargeRefund(ApiCall c) {
        Account account = session(c);
        synchronized (account) {
            Recharge r = recharge(c, account);
            long max = refundable(account, r);
            String asked = c.str("refundAmount");
            long amount = asked == null ? max : new BigDecimal(asked).movePointRight(2).longValueExact();
            if (amount <= 0 || amount > max) {
                throw new ApiError(ApiError.BAD_REQUEST, "refundable amount is " + max);
            }
            Refund f = new Refund(c.state.newId("RF"), amount, System.currentTimeMillis(), c.str("refundReason"));
            r.refunds.add(f);
            r.refunded += amount;
            account.coinBalance -= amount;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("batchNo", f.refundId);
            m.put("refundId", f.refundId);
            m.put("payReqId", r.payReqId);
            return m;
        }
    }

    private Object refundProcess(ApiCall c) {
        Account account = session(c);
        Recharge r = recharge(c, account);
        String refundId = c.need("refundId");
        for (Refund f : r.refunds) {
            if (f.refundId.equals(refundId)) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("refundStatus", "OK");
                m.put("payType", "cocoin");
                m.put("refundAmount", AssetsEndpoints.coins(f.amount));
                m.put("refundRequestTime", format("yyyy-MM-dd HH:mm", f.time));
                return m;
            }
        }
        throw new ApiError(ApiError.NOT_FOUND, "no refund " + refundId);
    }

    /** A bill's state: PAYMENT_SUCCESS once paid, PAYMENT_FAILURE for a pay asked for and not paid. */
    private static String billStatus(ServerState.Order o) {
        return "OK".equals(o.status) ? "PAYMENT_SUCCESS" : "PAYMENT_FAILURE";
    }

    /**
     * The account's orders that a pay was asked for, newest first, in month groups: queryType (ALL or a
     * bill state) filters, billingMonth (yyyy-MM) keeps one month, cursorTimeStamp goes on with older
     * orders, pageSize orders a page.
     */
    private Object billList(ApiCall c) {
        Account account = session(c);
        String type = c.str("queryType", "ALL");
        String month = c.str("billingMonth");
        String cursor = c.str("cursorTimeStamp");
        List<ServerState.Order> orders = new ArrayList<>();
        for (ServerState.Order o : c.state.orders(account)) {
            if (o.payReqId != null && ("ALL".equals(type) || type.equals(billStatus(o)))
                    && (month == null || month.equals(format(MONTH, o.createTime)))
                    && (cursor == null || o.createTime < Long.parseLong(cursor))) {
                orders.add(o);
            }
        }
        orders.sort((a, b) -> Long.compare(b.createTime, a.createTime));
        Map<String, List<Object>> months = new LinkedHashMap<>();
        for (ServerState.Order o : orders.subList(0, Math.min(orders.size(), Integer.parseInt(c.str("pageSize", "20"))))) {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("merchantName", o.partnerOrder);
            d.put("payReqId", o.payReqId);
            d.put("amount", String.valueOf(o.payAmount()));
            d.put("originalAmount", String.valueOf(o.amount));
            d.put("paymentCode", o.paymentCode);
            d.put("transactionTime", format("yyyy-MM-dd HH:mm", o.createTime));
            d.put("transactionTimestamp", o.createTime);
            d.put("transactionStatus", billStatus(o));
            d.put("productsName", o.productName);
            d.put("orderAmount", String.valueOf(o.amount));
            d.put("kebiDeductAmount", String.valueOf(o.coinDeduct));
            d.put("voucherDeductAmount", String.valueOf(o.voucherDeduct));
            months.computeIfAbsent(format(MONTH, o.createTime), k -> new ArrayList<>()).add(d);
        }
        List<Object> groups = new ArrayList<>();
        months.forEach((m, list) -> groups.add(Map.of("month", m, "orderInfoList", list)));
        return Map.of("monthlyGroups", groups);
    }

    /** The detail of one bill of the account; another account's bill is not found. */
    private Object billDetail(ApiCall c) {
        Account account = session(c);
        ServerState.Order o = c.state.orderByPayReqId(c.need("payReqId"));
        if (o == null || o.account != account) {
            throw new ApiError(ApiError.ORDER_NOT_FOUND, "no bill " + c.str("payReqId"));
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("transactionStatusDesc", "OK".equals(o.status) ? "Paid" : "Not paid");
        if (!"OK".equals(o.status)) {
            m.put("errorMessage", "The payment was not completed");
        }
        m.put("linkInfoList", List.of());
        return m;
    }

    /**
     * The points balance and the moves older than lastRecordTime (all when absent), newest first,
     * loadSize of them, in month groups with what was earned and spent in each month.
     */
    private Object creditsList(ApiCall c) {
        Account account = session(c);
        String cursor = c.str("lastRecordTime");
        List<Credit> all = new ArrayList<>(credits(account));
        long balance = 0;
        for (Credit k : all) {
            balance += k.amount;
        }
        all.removeIf(k -> cursor != null && k.time >= Long.parseLong(cursor));
        all.sort((a, b) -> Long.compare(b.time, a.time));
        Map<String, List<Credit>> months = new LinkedHashMap<>();
        for (Credit k : all.subList(0, Math.min(all.size(), Integer.parseInt(c.str("loadSize", "20"))))) {
            months.computeIfAbsent(format(MONTH, k.time), x -> new ArrayList<>()).add(k);
        }
        List<Object> groups = new ArrayList<>();
        months.forEach((month, list) -> {
            long add = 0;
            long sub = 0;
            List<Object> items = new ArrayList<>();
            for (Credit k : list) {
                if (k.amount > 0) {
                    add += k.amount;
                } else {
                    sub -= k.amount;
                }
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("amount", Math.abs(k.amount));
                d.put("createTime", format("yyyy-MM-dd HH:mm", k.time));
                d.put("createTimeTimestamp", String.valueOf(k.time));
                d.put("recordType", k.amount > 0 ? "add" : "sub");
                d.put("description", k.description);
                d.put("country", c.countryCode());
                items.add(d);
            }
            groups.add(Map.of("month", month, "addTotAmount", add, "subTotAmount", sub, "creditsList", items));
        });
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("amount", balance);
        m.put("groups", groups);
        return m;
    }
}
