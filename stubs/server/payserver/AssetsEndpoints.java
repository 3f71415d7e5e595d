package payserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in backend (stubs/server): the assets a cashier order can use (vouchers and coins of
 * the order's account) and the coin recharge. Amounts are in fen; one coin is 100 fen and
 * costs one unit of the region's currency ({@link #RATE} coins per unit).
 */
public class AssetsEndpoints implements PayServer.Area {

    /** Coins per currency unit, as the recharge page shows it. */
    static final String RATE = "1";
    /** Coin amounts the recharge page offers. */
    static final List<String> QUOTA = List.of("6", "30", "68", "128", "328", "648");

    @Override
    public void register(PayServer server) {
        server.handle("/api/app/pay-flow/v2/get-virtual-assets", this::virtualAssets);
        server.handle("/api/asset/v290/get-assets", this::assets);
        server.handle("/api/cocoin-recharge/get-config", this::rechargeConfig);
        server.handle("/api/cocoin-recharge/get-user-balance", this::balance);
        server.handle("/api/cocoin-recharge/trade", this::rechargeTrade);
    }

    /** The vouchers and coin balance of the order's account (V2Assets), for the order's amount. */
    private Object virtualAssets(ApiCall c) {
        ServerState.Order order = c.order();
        String token = c.str("userToken");
        if (token != null && !token.isEmpty() && c.account() != order.account) {
            throw new ApiError(ApiError.ORDER_NOT_FOUND, "order of another account");
        }
        return CashierEndpoints.assets(order.account, order);
    }

    /** The older asset call (Assets): vouchers usable on orderAmount (fen), the coin balance as text, in coins. */
    private Object assets(ApiCall c) {
        ServerState.Order order = c.order();
        long amount = Long.parseLong(c.str("orderAmount", String.valueOf(order.amount)));
        List<Object> vouchers = new ArrayList<>();
        for (Account.Voucher v : order.account.vouchers) {
            if (v.used) {
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", v.id);
            m.put("type", "1");
            m.put("minConsume", String.valueOf(v.minConsume));
            m.put("maxConsume", String.valueOf(amount));
            m.put("vouCount", String.valueOf(v.discount));
            m.put("discount", String.valueOf(v.discount));
            m.put("usableAmt", String.valueOf(Math.min(v.discount, amount)));
            m.put("usable", amount >= v.minConsume ? "1" : "0");
            m.put("isOverStriking", "0");
            vouchers.add(m);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("voucherList", vouchers);
        answer.put("balance", coins(order.account.coinBalance));
        answer.put("creditInfo", Map.of("creditEnabled", "N", "creditCount", 0));
        return answer;
    }

    private Object rechargeConfig(ApiCall c) {
        String country = c.str("countryCode", c.countryCode());
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("cocoinRechargeQuota", QUOTA);
        answer.put("cocoinExchangeRate", RATE);
        answer.put("cocoinDescriptionLinkUrl", List.of());
        answer.put("customerSupportLinkUrl", List.of());
        answer.put("userAgreementLinkUrl", List.of());
        answer.put("currencyCode", currency(country));
        return answer;
    }

    /** The account's coin balance, in coins (two decimals). */
    private Object balance(ApiCall c) {
        return Map.of("balance", coins(c.account().coinBalance));
    }

    /** Fen as the coins (two decimals) that every text field of the coin ledger carries; only the cashier's V2Assets balance is a number of fen. */
    static String coins(long fen) {
        return BigDecimal.valueOf(fen).movePointLeft(2).toPlainString();
    }

    /**
     * Makes a recharge order for cocoinRechargeAmount hundredths of a coin (the app sends the chosen coins
     * times 100), priced at the rate; the cashier pays it by its prePayToken, and the coins reach the
     * account when a channel reports it paid.
     */
    private Object rechargeTrade(ApiCall c) {
        Account account = c.account();
        long coins = Long.parseLong(c.need("cocoinRechargeAmount"));
        if (coins <= 0) {
            throw new ApiError(ApiError.BAD_REQUEST, "cocoinRechargeAmount must be above 0");
        }
        String country = c.str("countryCode", c.countryCode());
        long fen = BigDecimal.valueOf(coins).divide(new BigDecimal(RATE)).longValue();
        ServerState.Order order = c.state.newOrder(account, c.state.newId("RC"), c.str("productName", "Coins"),
                country, currency(country), fen);
        order.rechargeCoins = coins;
        order.merchantNo = "COCOIN";
        order.tradeType = "RECHARGE";
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("prePayToken", order.prePayToken);
        answer.put("merchantNo", order.merchantNo);
        answer.put("partnerOrder", order.partnerOrder);
        return answer;
    }

    private static String currency(String country) {
        switch (country == null ? "" : country) {
            case "CN": return "CNY";
            case "HK": return "HKD";
            case "JP": return "JPY";
            case "US": return "USD";
            default: return "CNY";
        }
    }
}
