package payserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in backend (stubs/server): the pay centre (jobs of app.subscription.SubscribeApi): a pay
 * centre process token for the signed-in account, the menu built from the account's state, its
 * subscriptions and their unsign, its vouchers, and closing quick pay.
 */
public class SubscriptionEndpoints implements PayServer.Area {

    /** Pay centre process token to its account (the cashier's orders are not involved). */
    private final Map<String, Account> sessions = new ConcurrentHashMap<>();

    @Override
    public void register(PayServer server) {
        server.handle("/api/app/free-pwd/v2/get-process-token", this::processToken);
        server.handle("/api/app/pay-subscribe/v2/get-menu-list", this::menuList);
        server.handle("/api/app/pay-subscribe/v2/get-subscribe-list", this::subscribeList);
        server.handle("/api/app/pay-subscribe/v2/auto-renew-unsign", this::autoRenewUnsign);
        server.handle("/api/pay-subscribe/v540/get-voucher-list", this::voucherList);
        server.handle("/api/quickpay/v1/close", this::closeQuickPay, "authInfo", "deviceInfo");
    }

    private Account session(ApiCall c) {
        Account account = sessions.get(c.need("processToken"));
        if (account == null) {
            throw new ApiError(ApiError.AUTH, "unknown processToken");
        }
        return account;
    }

    private Object processToken(ApiCall c) {
        Account account = c.account();
        String token = c.state.newId("SPT");
        sessions.put(token, account);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("processToken", token);
        m.put("countryCode", c.countryCode());
        m.put("currencyCode", "CN".equals(c.countryCode()) ? "CNY" : "USD");
        return m;
    }

    /** Subscriptions entry counts the signed ones; the quick pay entry shows only when one is signed. */
    private Object menuList(ApiCall c) {
        Account account = session(c);
        long signed = account.subscriptions.values().stream().filter(s -> "SIGNED".equals(s.status)).count();
        List<Object> order = new ArrayList<>();
        order.add(item("ORDER_BILL_FUNCTION", "Bills", null));
        order.add(item("SUBSCRIBE_INFO_FUNCTION", "Subscriptions", String.valueOf(signed)));
        List<Object> payment = new ArrayList<>();
        if (!account.quickPaySigned.isEmpty()) {
            payment.add(item("QUICK_PAYMENT_FUNCTION", "Quick pay", String.valueOf(account.quickPaySigned.size())));
        }
        payment.add(item("OPEN_QUICK_PAYMENT", "Open quick pay", null));
        List<Object> assets = new ArrayList<>();
        assets.add(item("COCOIN_FUNCTION", "Coins", String.valueOf(account.coinBalance)));
        assets.add(item("COCOIN_VOUCHERS_FUNCTION", "Vouchers",
                String.valueOf(account.vouchers.stream().filter(v -> !v.used).count())));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("subscribeAndOrder", Map.of("subscribeAndOrderMenuList", order));
        m.put("paymentMethodAndManager", Map.of("paymentMethodAndManagerMenuList", payment));
        m.put("virtualAsset", Map.of("virtualAssetMenuList", assets));
        return m;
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
            m.put("status", s.status);
            m.put("paymentCode", s.paymentCode);
            m.put("merchantNo", "M" + s.productCode);
            m.put("contractCode", s.contractCode);
            m.put("renewProductCode", s.productCode);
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

    /** status "1" lists the usable vouchers, any other the used ones; pages of pageSize from pageNum 1. */
    private Object voucherList(ApiCall c) {
        Account account = session(c);
        boolean usable = "1".equals(c.str("status", "1"));
        int size = Integer.parseInt(c.str("pageSize", "20"));
        int from = (Integer.parseInt(c.str("pageNum", "1")) - 1) * size;
        List<Object> list = new ArrayList<>();
        List<Account.Voucher> matching = new ArrayList<>();
        for (Account.Voucher v : account.vouchers) {
            if (v.used != usable) {
                matching.add(v);
            }
        }
        for (int i = from; i < Math.min(matching.size(), from + size); i++) {
            Account.Voucher v = matching.get(i);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", v.id);
            m.put("usable", usable ? "Y" : "N");
            m.put("vouAmt", String.valueOf(v.discount));
            m.put("minConsume", String.valueOf(v.minConsume));
            list.add(m);
        }
        return Map.of("voucherList", list);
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
}
