package payserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in backend (stubs/server): the cashier's endpoints: cashier init, pay types, amount
 * calculation, channel route, pay, confirm, result query. Amounts are in fen, the order's price
 * (tradeOrderInfo.price) too, as the app's order builders send it.
 */
public class CashierEndpoints implements PayServer.Area {

    @Override
    public void register(PayServer server) {
        server.handle("/api/app/pay-flow/v2/cashier-pay-init", this::cashierInit);
        server.handle("/api/app/pay-flow/v2/list-pay-types-aggregate", c -> payTypes(c.account(), c.order()));
        server.handle("/api/app/pay-flow/v2/calculate-trade-amount-pro", this::calculateAmount, "virtualAssets");
        server.handle("/api/app/pay-flow/v2/init-channel-route", this::channelRoute);
        server.handle("/api/app/pay-flow/v2/pay", this::pay,
                "validationInfo", "virtualAssets", "bankCardInfo", "userRealNameInfo", "rechargeCard");
        server.handle("/api/app/pay-flow/v2/periodic/sign", c -> { // sign only: the app sends tradeType "", the server makes it a sign
            c.body.addProperty("tradeType", "SIGN");
            return pay(c);
        }, "validationInfo", "virtualAssets", "bankCardInfo", "userRealNameInfo", "rechargeCard");
        server.handle("/api/app/pay-flow/v2/confirm-pay", this::confirmPay);
        server.handle("/api/app/pay-flow/v2/query-trade-result", this::queryTradeResult);
        server.handle("/api/pay-flow/v290/pay", this::payV290,
                "bankCard", "combineOrder", "rechargeCard", "virtualAssets", "authInfo");
        server.handle("/api/pay-flow/v290/query-pay-result", this::queryPayResult);
        server.handle("/api/app/pay-flow/v2/batch-query-trade-channel-result", this::batchQuery, "queryReqItems");
        server.handle("/api/app/pay-flow/v2/get-config", this::config);
        server.handle("/api/pay-type/v410/fast-pay-recommendation-texts", this::fastPayRecommendation);
    }

    /** Rates to CNY of the currencies the server knows; the ones without minor units. */
    private static final Map<String, String> RATES_TO_CNY = Map.of("USD", "7.10", "EUR", "7.70", "HKD", "0.91", "JPY", "0.048");
    private static final List<String> NON_DECIMAL = List.of("JPY", "KRW", "VND", "IDR");
    /** A bound card's pay limit a day and a month, in fen. */
    private static final long CARD_LIMIT = 5_000_000;

    /** This app's ids at the account system's risk check (the account verification before a password reset). */
    private static final Map<String, String> RISK_IDS = Map.of("appId", "pay", "businessId", "pay-risk", "realCheckId", "pay-real-check",
            "realAddId", "pay-real-add", "bizk", "pay-bizk", "bizs", "pay-bizs");

    /** Cashier config: exchange rates of the request's currency, the currencies without decimals, this server as the one allowed web domain, the risk-check ids, the channel apps' packages. */
    private Object config(ApiCall c) {
        String currency = c.str("currencyCode", "CNY");
        List<Object> rates = new ArrayList<>();
        for (Map.Entry<String, String> e : RATES_TO_CNY.entrySet()) {
            if (currency.equals("CNY") || currency.equals(e.getKey())) {
                rates.add(Map.of("srcCurrency", e.getKey(), "dstCurrency", "CNY", "srcToDstRate", e.getValue()));
            }
        }
        String host = c.header("Host");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("webOfflineDownloadSwitch", "N");
        answer.put("exchangeRateList", rates);
        answer.put("nonDecimalCurrencyList", NON_DECIMAL);
        answer.put("domainNameWhitelist", host == null ? List.of() : List.of(host.replaceFirst(":\\d+$", "")));
        answer.put("softwareStoreUpdateSwitch", "N");
        answer.put("needUploadNow", false);
        answer.put("isDealBackPush", false);
        answer.put("riskAccountAuthBusinessInfo", RISK_IDS);
        answer.put("channelConfigInfo", Map.of("channelAppPackageList", List.of(Map.of("payTypeName", "alipay", "packageNames", List.of("com.eg.android.AlipayGphone")))));
        return answer;
    }

    /** After a pay, offers password-free pay for its pay type unless the account signed it already. */
    private Object fastPayRecommendation(ApiCall c) {
        Account account = c.order().account;
        String payType = c.need("payType");
        if (account.quickPaySigned.contains(payType) || account.payType(payType) == null) {
            return new LinkedHashMap<String, Object>();
        }
        Map<String, Object> popup = new LinkedHashMap<>();
        popup.put("title", "Password-free payment");
        popup.put("content", "Pay with " + account.payType(payType).name + " without a password next time.");
        popup.put("confirmButton", "Enable");
        popup.put("cancelButton", "Not now");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("popupWindow", popup);
        answer.put("bottomText", "Enable password-free payment");
        answer.put("type", "OPEN");
        return answer;
    }

    private Object cashierInit(ApiCall c) {
        Account account = c.account();
        String prePayToken = c.str("prePayToken");
        ServerState.Order order = prePayToken == null ? null : c.state.orderByPrePayToken(prePayToken);
        if (order == null) {
            JsonObject trade = c.obj("tradeOrderInfo");
            if (trade == null) {
                throw new ApiError(ApiError.BAD_REQUEST, "tradeOrderInfo is required");
            }
            long amount = fen(text(trade, "price"));
            if (amount <= 0) {
                throw new ApiError(ApiError.BAD_REQUEST, "price must be above 0");
            }
            String country = text(trade, "countryCode");
            order = c.state.newOrder(account, text(trade, "partnerOrder"), text(trade, "productName"),
                    country == null || country.isEmpty() ? c.countryCode() : country,
                    text(trade, "currencyCode"), amount);
        } else if (order.account != account) {
            throw new ApiError(ApiError.ORDER_NOT_FOUND, "prePayToken of another account");
        }
        Map<String, Object> prePayInfo = new LinkedHashMap<>();
        prePayInfo.put("prePayToken", order.prePayToken);
        prePayInfo.put("countryCode", order.countryCode);
        // The order as the server holds it; the app copies it over the caller's parameters.
        JsonObject trade = c.obj("tradeOrderInfo");
        String tradeType = trade == null ? order.tradeType : text(trade, "tradeType");
        prePayInfo.put("partnerOrder", order.partnerOrder);
        prePayInfo.put("productName", order.productName);
        prePayInfo.put("price", order.amount);
        prePayInfo.put("currencyCode", order.currencyCode);
        prePayInfo.put("tradeType", tradeType == null ? "PAYMENT" : tradeType);
        prePayInfo.put("mType", "RECHARGE".equals(tradeType) ? 0 : 1);
        prePayInfo.put("merchantNo", trade == null ? order.merchantNo : text(trade, "merchantNo"));
        if (trade != null) {
            prePayInfo.put("productDesc", text(trade, "productDesc"));
            prePayInfo.put("notifyUrl", text(trade, "notifyUrl"));
            order.renewProductCode = text(trade, "renewProductCode");
            for (String renewal : new String[]{"renewProductCode", "signPartnerOrder", "thirdPartId"}) {
                prePayInfo.put(renewal, text(trade, renewal));
            }
        }
        Map<String, Object> merchant = new LinkedHashMap<>();
        merchant.put("screenInfo", "HALF");
        merchant.put("acrossScreen", "N");
        merchant.put("cocoinEnableCountryList", List.of(order.countryCode));
        merchant.put("voucherEnableCountryList", List.of(order.countryCode));
        merchant.put("needLogin", "Y");
        Map<String, Object> init = new LinkedHashMap<>();
        init.put("processToken", order.processToken);
        init.put("expireTime", System.currentTimeMillis() + 30 * 60 * 1000L);
        init.put("merchantInfo", merchant);
        init.put("prePayToken", order.prePayToken);
        init.put("prePayInfo", prePayInfo);
        init.put("userName", account.userName);
        init.put("tradeTraceUserId", account.userId);
        init.put("cashierInitConfig", Map.of("riskAccountAuthBusinessInfo", RISK_IDS));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("cashierInit", init);
        answer.put("payTypeList", payTypes(account, order));
        answer.put("virtualAssets", assets(account, order));
        answer.put("calculateAmount", calculate(order, null, account.payTypes.isEmpty() ? null : account.payTypes.get(0)));
        return answer;
    }

    private static Object payTypes(Account account, ServerState.Order order) {
        mine(account, order);
        List<Object> channels = new ArrayList<>(), aggregates = new ArrayList<>();
        for (Account.PayType p : account.payTypes) {
            Map<String, Object> ch = new LinkedHashMap<>();
            ch.put("paymentCode", p.paymentCode);
            ch.put("paymentName", p.name);
            ch.put("paymentType", p.paymentType);
            ch.put("lastUsed", p.paymentCode.equals(order.paymentCode));
            ch.put("trackId", order.processToken + ":" + p.paymentCode);
            ch.put("defaultPayment", channels.isEmpty());
            ch.put("disable", false);
            ch.put("foldChannelChildType", false);
            ch.put("paymentScene", "APP_PAY");
            if ("FREEPWD_PAY".equals(p.paymentType)) { // unsigned (NO): the app signs it with the pay
                ch.put("freePwdInfo", Map.of("isSigned", account.quickPaySigned.contains(p.paymentCode) ? "YES" : "NO"));
            }
            channels.add(ch);
            for (Account.Card card : "bankplatform".equals(p.paymentCode) ? account.cards : List.<Account.Card>of()) {
                Map<String, Object> bound = new LinkedHashMap<>(ch);
                bound.put("defaultPayment", aggregates.isEmpty()); // the first bound card is the default
                bound.put("paymentCategory", "BANK_CARD");
                bound.put("bankCardInfo", Map.of("cardNo", card.cardNo.substring(card.cardNo.length() - 4), "cardType", card.cardType, "bankName", card.bankName,
                        "limitToday", CARD_LIMIT, "limitMonth", CARD_LIMIT, "bindChannelList", List.of(Map.of("bindId", card.bindId, "channelCode", p.channelCode))));
                aggregates.add(Map.of("aggregateName", card.bankName, "aggregateCode", card.bindId, "payTypeList", List.of(bound)));
            }
        }
        Map<String, Object> aggregate = new LinkedHashMap<>();
        aggregate.put("aggregateName", "Pay types");
        aggregate.put("aggregateCode", "DEFAULT");
        aggregate.put("payTypeList", channels);
        // Each bound card is an aggregate of its own, first; an account without pay types gets no aggregate at all.
        if (!channels.isEmpty()) {
            aggregates.add(aggregate);
        }
        return Map.of("paymentAggregateList", aggregates);
    }

    static Object assets(Account account, ServerState.Order order) {
        List<Object> vouchers = new ArrayList<>();
        for (Account.Voucher v : account.receivableVouchers) { // first, each with its receive button, usable once received
            Map<String, Object> m = voucher(v, order);
            m.put("usable", "0");
            m.put("showType", 4);
            m.put("vipConfigId", v.id);
            vouchers.add(m);
        }
        for (Account.Voucher v : account.vouchers) {
            if (v.used) {
                continue;
            }
            vouchers.add(voucher(v, order));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("voucherInfoList", vouchers);
        answer.put("cocoinInfo", Map.of("balance", account.coinBalance));
        answer.put("creditInfo", Map.of("creditEnabled", "N", "creditCount", 0));
        return answer;
    }

    /** A voucher as the cashier's list gives it (Voucher), for the order's amount. */
    static Map<String, Object> voucher(Account.Voucher v, ServerState.Order order) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", v.id);
        m.put("type", "1");
        m.put("minConsume", String.valueOf(v.minConsume));
        m.put("maxConsume", String.valueOf(order.amount));
        m.put("vouCount", String.valueOf(v.discount));
        m.put("discount", String.valueOf(v.discount));
        m.put("usableAmt", String.valueOf(Math.min(v.discount, order.amount)));
        m.put("usable", order.amount >= v.minConsume ? "1" : "0");
        m.put("isOverStriking", "0");
        m.put("tips", "");
        return m;
    }

    private Object calculateAmount(ApiCall c) {
        ServerState.Order order = mine(c.account(), c.order());
        return calculate(order, c.obj("virtualAssets"), payType(c, order, false));
    }

    /** Applies the chosen voucher and coins to the order and answers the amounts (CalculateResponseV2). */
    private static Object calculate(ServerState.Order order, JsonObject assets, Account.PayType payType) {
        Account account = order.account;
        String voucherId = assets == null ? null : text(assets, "voucherId");
        long voucherDeduct = 0;
        if (voucherId != null && !voucherId.isEmpty()) {
            Account.Voucher v = account.voucher(voucherId);
            if (v == null || v.used || order.amount < v.minConsume) {
                throw new ApiError(ApiError.BAD_REQUEST, "voucher not usable: " + voucherId);
            }
            voucherDeduct = Math.min(v.discount, order.amount);
        }
        String coins = assets == null ? null : text(assets, "cocoinAmount");
        long coinDeduct = coins == null || coins.isEmpty() ? 0 : Long.parseLong(coins);
        if (coinDeduct > account.coinBalance) {
            throw new ApiError(ApiError.BALANCE_NOT_ENOUGH, "coin balance not enough");
        }
        coinDeduct = Math.min(coinDeduct, order.amount - voucherDeduct);
        order.voucherId = voucherDeduct > 0 ? voucherId : null;
        order.voucherDeduct = voucherDeduct;
        order.coinDeduct = coinDeduct;
        Map<String, Object> amt = new LinkedHashMap<>();
        amt.put("actualAmount", String.valueOf(order.payAmount()));
        amt.put("voucherDeductAmount", voucherDeduct);
        amt.put("cocoinDeductAmount", coinDeduct);
        amt.put("cocoinPayAmount", String.valueOf(coinDeduct));
        amt.put("creditDeductAmount", 0);
        amt.put("actualCreditCount", 0);
        amt.put("combineDiscountAmount", 0);
        amt.put("additionFeeAmount", 0);
        amt.put("promotionDiscountAmount", 0);
        if (payType != null) {
            amt.put("paymentCode", payType.paymentCode);
            amt.put("paymentType", payType.paymentType);
            amt.put("channelCode", payType.channelCode);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("tradeAmt", amt);
        answer.put("promotionAmt", List.of());
        return answer;
    }

    private Object channelRoute(ApiCall c) { // the request names no account: the order is the processToken's
        ServerState.Order order = c.order();
        Account.PayType p = payType(c, order, true);
        order.paymentCode = p.paymentCode;
        order.channelRouteId = c.state.newId("CR");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("channelRouteId", order.channelRouteId);
        answer.put("channelCode", p.channelCode);
        answer.put("channelPaymentScene", "APP_PAY");
        return answer;
    }

    /**
     * Makes a pay request on the order. It stays unpaid (INIT) until a channel reports paid, unless vouchers and coins cover it all
     * or it is a password-free pay of a signed pay type.
     * A sign-and-pay (tradeType SIGN...) of an order with a renew product carries a contract, signed with the pay; the answer hands
     * it to the channel as a sign (tradeType SIGN, the channel data its sign link, on whose page a sign-and-pay pays too).
     */
    private Object pay(ApiCall c) {
        ServerState.Order order = mine(c.account(), c.order());
        if ("OK".equals(order.status)) {
            throw new ApiError(ApiError.BAD_REQUEST, "order already paid");
        }
        Account.PayType p = payType(c, order, true);
        calculate(order, c.obj("virtualAssets"), p);
        order.paymentCode = p.paymentCode;
        Account.Card card = bindCard(order.account, c.obj("bankCardInfo"), c.str("bindId"));
        order.contract = order.renewProductCode != null && !order.renewProductCode.isEmpty() && c.str("tradeType", "").startsWith("SIGN")
                ? new Account.Subscription(c.state.newId("CT"), order.renewProductCode, p.paymentCode) : null;
        c.state.newPayRequest(order);
        // A password-free pay: the app's channel stands on its payment code and type alone (/alipay/FREEPWD_PAY/provider), so the
        // answer names no channel code or scene. Signed: no channel app opens, the server charges the signed agreement at once; not
        // signed yet: the app's sign-and-pay, whose channel signs the agreement with the pay (a pay like any other).
        boolean freePwd = "FREEPWD_PAY".equals(c.str("paymentType"));
        boolean signed = order.account.quickPaySigned.contains(p.paymentCode);
        order.freePwdSign = freePwd && !signed ? p.paymentCode : null;
        if (order.payAmount() == 0 || freePwd && signed) {
            c.state.channelPaid(order.payReqId);
        }
        Map<String, Object> channelData = new LinkedHashMap<>();
        channelData.put("payReqId", order.payReqId);
        channelData.put("amount", order.payAmount());
        channelData.put("paymentCode", p.paymentCode);
        if ("bankplatform".equals(p.paymentCode)) { // the bank's trade token and the phone the pay SMS goes to
            channelData.put("channelTradeToken", c.state.newId("CTT"));
            channelData.put("phoneNo", card == null || card.phoneNo == null ? "" : card.phoneNo);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("payReqId", order.payReqId);
        answer.put("tradeType", order.contract == null ? c.str("tradeType") : "SIGN");
        answer.put("contractCode", order.contract == null ? null : order.contract.contractCode);
        answer.put("paymentCode", p.paymentCode);
        answer.put("channelCode", freePwd ? null : p.channelCode);
        answer.put("channelData", order.contract != null
                ? p.paymentCode + "://sign?sign_params=" + URLEncoder.encode("biz_content=" + URLEncoder.encode("{\"external_agreement_no\":\"" + order.contract.contractCode + "\"}", UTF_8), UTF_8)
                : PayServer.GSON.toJson(channelData));
        answer.put("channelPaymentScene", freePwd ? null : "APP_PAY");
        answer.put("payOrderExpireTime", String.valueOf(System.currentTimeMillis() + 15 * 60 * 1000L));
        return answer;
    }

    /** The older pay call: the pay type comes as payType and the answer names the request payRequestId. */
    private Object payV290(ApiCall c) {
        if (c.str("paymentCode") == null) {
            c.body.addProperty("paymentCode", c.need("payType"));
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> v2 = (Map<String, Object>) pay(c);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("payRequestId", v2.get("payReqId"));
        answer.put("channelData", v2.get("channelData"));
        answer.put("transType", c.str("goodsType"));
        return answer;
    }

    private Object queryPayResult(ApiCall c) {
        ServerState.Order order = c.state.orderByPayReqId(c.need("payRequestId"));
        if (order == null) {
            throw new ApiError(ApiError.ORDER_NOT_FOUND, "unknown payRequestId");
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("orderStatus", order.status);
        answer.put("originAmount", order.amount);
        answer.put("amount", order.payAmount());
        answer.put("kbAmount", order.coinDeduct);
        answer.put("voucherDeductAmount", order.voucherDeduct);
        answer.put("creditCount", 0);
        answer.put("payType", order.paymentCode);
        answer.put("productsName", order.productName);
        answer.put("attachGoodsAmount", "");
        answer.put("attachGoodsName", "");
        answer.put("addtionalFeeAmount", 0);
        answer.put("totalDeductAmount", order.voucherDeduct + order.coinDeduct);
        return answer;
    }

    /** Channel status of several orders (by prePayToken, and payReqId when given): paid or not. */
    private Object batchQuery(ApiCall c) {
        List<Object> items = new ArrayList<>();
        JsonElement reqs = c.body.get("queryReqItems");
        if (reqs != null && reqs.isJsonArray()) {
            for (JsonElement e : reqs.getAsJsonArray()) {
                JsonObject q = e.getAsJsonObject();
                ServerState.Order order = c.state.orderByPrePayToken(text(q, "prePayToken"));
                String payReqId = text(q, "payReqId");
                if (order == null || (payReqId != null && !payReqId.equals(order.payReqId))) {
                    continue;
                }
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("partnerOrder", order.partnerOrder);
                item.put("payReqId", order.payReqId);
                item.put("contractCode", text(q, "contractCode"));
                item.put("channelStatus", "OK".equals(order.status));
                item.put("paymentCode", order.paymentCode);
                items.add(item);
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("queryRespItems", items);
        answer.put("isShowDialog", false);
        return answer;
    }

    /** The card of a bank card pay: the bound one it names (bindId), or a new card, which the pay binds to the account (found again by its number). */
    private static Account.Card bindCard(Account account, JsonObject card, String bindId) {
        String cardNo = card == null ? null : text(card, "cardNo");
        for (Account.Card bound : account.cards) {
            if (bound.bindId.equals(bindId) || bound.cardNo.equals(cardNo)) {
                return bound;
            }
        }
        if (cardNo == null || !cardNo.matches("\\d{12,19}")) {
            return null;
        }
        String bankName = text(card, "bankName");
        String cardType = text(card, "cardType");
        Account.Card bound = new Account.Card("B" + account.userId + "-" + cardNo.substring(cardNo.length() - 4), cardNo,
                bankName == null ? "" : bankName, cardType == null ? "0" : cardType);
        bound.phoneNo = text(card, "phoneNo");
        account.cards.add(bound);
        return bound;
    }

    /** Confirms a bank card pay request of the order with the SMS code last sent for it (authInfo): the order is paid. */
    private Object confirmPay(ApiCall c) {
        ServerState.Order order = c.order();
        if (order.payReqId == null || !order.payReqId.equals(c.str("payReqId"))) {
            throw new ApiError(ApiError.ORDER_NOT_FOUND, "unknown payReqId");
        }
        if (order.smsCode == null || !order.smsCode.equals(c.str("authInfo"))) {
            throw new ApiError(ApiError.BAD_REQUEST, "wrong SMS code");
        }
        c.state.channelPaid(order.payReqId); // the bank's confirmation is the pay
        return Map.of("payReqId", order.payReqId);
    }

    private Object queryTradeResult(ApiCall c) {
        ServerState.Order order = c.state.orderByPrePayToken(c.need("prePayToken"));
        String payReqId = c.str("payReqId");
        if (order == null || (payReqId != null && !payReqId.equals(order.payReqId))) {
            throw new ApiError(ApiError.ORDER_NOT_FOUND, "unknown order");
        }
        Account.PayType p = order.paymentCode == null ? null : order.account.payType(order.paymentCode);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", order.status);
        answer.put("notifyStatus", order.status);
        answer.put("partnerOrder", order.partnerOrder);
        answer.put("merchantName", "");
        answer.put("appName", order.productName);
        answer.put("country", order.countryCode);
        answer.put("currency", order.currencyCode);
        answer.put("originalAmount", order.amount);
        answer.put("goodsDetail", Map.of("goodsName", order.productName == null ? "" : order.productName, "goodsPrice", order.amount)); // the price in fen, as originalAmount
        answer.put("payAmount", order.payAmount());
        answer.put("voucherAmount", order.voucherDeduct);
        answer.put("totalDeductAmount", order.voucherDeduct + order.coinDeduct);
        answer.put("paymentCode", order.paymentCode);
        answer.put("paymentName", p == null ? null : p.name);
        answer.put("channelCode", p == null ? null : p.channelCode);
        answer.put("successTime", order.successTime == 0 ? "" : String.valueOf(order.successTime));
        answer.put("requestTime", String.valueOf(System.currentTimeMillis()));
        return answer;
    }

    private static ServerState.Order mine(Account account, ServerState.Order order) {
        if (order.account != account) {
            throw new ApiError(ApiError.ORDER_NOT_FOUND, "order of another account");
        }
        return order;
    }

    /** The request's paymentCode, which the account must be offered; absent: null, or refused when required. */
    private static Account.PayType payType(ApiCall c, ServerState.Order order, boolean required) {
        String code = c.str("paymentCode");
        if (code == null || code.isEmpty()) {
            code = order.paymentCode;
        }
        if (code == null || code.isEmpty()) {
            if (required) {
                throw new ApiError(ApiError.BAD_REQUEST, "paymentCode is required");
            }
            return null;
        }
        Account.PayType p = order.account.payType(code);
        if (p == null) {
            throw new ApiError(ApiError.PAY_TYPE_UNSUPPORTED, "pay type not offered: " + code);
        }
        return p;
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long fen(String price) {
        try {
            return price == null ? 0 : new BigDecimal(price).longValue();
        } catch (NumberFormatException e) {
            throw new ApiError(ApiError.BAD_REQUEST, "price is not a number");
        }
    }
}
