package payserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in backend (stubs/server): auto-renew and periodic contract signing. A sign request
 * makes a pay request on the order and a pending contract; the contract is signed once the channel
 * reports that request done (state().channelPaid(payReqId), a test's own call), and then stands in
 * the account's subscriptions. Old-fashioned contracts pay later without the channel (avoid-pay).
 */
public class ChannelEndpoints implements PayServer.Area {

    /** A contract waiting for its channel, by the pay request that carries it. */
    private static final class Pending {
        final String contractCode;
        final String productCode;
        final String paymentCode;

        Pending(String contractCode, String productCode, String paymentCode) {
            this.contractCode = contractCode;
            this.productCode = productCode;
            this.paymentCode = paymentCode;
        }
    }

    private final Map<String, Pending> pending = new LinkedHashMap<>();

    @Override
    public void register(PayServer server) {
        server.handle("/api/autorenew/v370/prepare-sign", this::prepareSign);
        server.handle("/api/autorenew/v290/sign-and-pay", c -> signAndPay(c, c.str("renewProductCode", "")), "virtualAssets");
        server.handle("/api/old-fashioned-autorenew/v290/sign-and-pay", c -> signAndPay(c, c.str("agreementNo", "")));
        server.handle("/api/old-fashioned-autorenew/v290/avoid-pay", this::avoidPay);
        server.handle("/api/autorenew/v290/query-result", this::queryResult);
        server.handle("/api/old-fashioned-autorenew/v290/query-sign-result/", this::queryOldFashionedSign);
        server.handle("/api/app/free-pwd/v2/query-sign-result", this::queryFreePwdSign);
    }

    /** Password-free contracts that their channel reported signed (a test's call, as the channel app would). */
    private static final java.util.Set<String> FREE_PWD_SIGNED = java.util.Collections.synchronizedSet(new java.util.HashSet<>());

    /** Password-free contracts that free-pwd/v2/sign started, by contract code: the account and the pay type they sign. */
    private static final Map<String, Map.Entry<Account, String>> FREE_PWD_STARTED = new java.util.concurrent.ConcurrentHashMap<>();

    static void freePwdStarted(String contractCode, Account account, String paymentCode) {
        FREE_PWD_STARTED.put(contractCode, Map.entry(account, paymentCode));
    }

    /** The channel reports the contract done: a started one's pay type stands in the account's quick-pay types. */
    public static void freePwdSigned(String contractCode) {
        FREE_PWD_SIGNED.add(contractCode);
        Map.Entry<Account, String> started = FREE_PWD_STARTED.remove(contractCode);
        if (started != null && !started.getKey().quickPaySigned.contains(started.getValue())) {
            started.getKey().quickPaySigned.add(started.getValue());
        }
    }

    /** By the process token (an order's or a pay centre session's) and the contract code: SUCC once the channel reported it signed. */
    private Object queryFreePwdSign(ApiCall c) {
        Account account = c.processAccount();
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("signResult", FREE_PWD_SIGNED.contains(c.need("contractCode")) ? "SUCC" : "INIT");
        answer.put("channelUserLoginId", account.userId);
        return answer;
    }

    /** Starts a contract on the order for the request's pay type: its code and the channel's sign link. */
    private synchronized Pending start(ApiCall c, ServerState.Order order, String productCode) {
        String paymentCode = c.need("payType");
        if (order.account.payType(paymentCode) == null) {
            throw new ApiError(ApiError.PAY_TYPE_UNSUPPORTED, "pay type not offered: " + paymentCode);
        }
        order.paymentCode = paymentCode;
        c.state.newPayRequest(order);
        Pending contract = new Pending(c.state.newId("CT"), productCode, paymentCode);
        pending.put(order.payReqId, contract);
        return contract;
    }

    private Object prepareSign(ApiCall c) {
        ServerState.Order order = c.order();
        Pending contract = start(c, order, "");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("contractCode", contract.contractCode);
        answer.put("channelUrl", contract.paymentCode + "://sign?contractCode=" + contract.contractCode
                + "&payReqId=" + order.payReqId);
        return answer;
    }

    private Object signAndPay(ApiCall c, String productCode) {
        ServerState.Order order = c.order();
        Pending contract = start(c, order, productCode);
        Map<String, Object> channelData = new LinkedHashMap<>();
        channelData.put("payReqId", order.payReqId);
        channelData.put("contractCode", contract.contractCode);
        channelData.put("amount", order.payAmount());
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("payRequestId", order.payReqId);
        answer.put("channelData", PayServer.GSON.toJson(channelData));
        answer.put("transType", c.str("transType"));
        return answer;
    }

    /** The contract of a pay request, signed once its channel reported the request done. */
    private synchronized Account.Subscription signed(ServerState.Order order, String payReqId) {
        Pending contract = pending.get(payReqId);
        if (contract == null || !"OK".equals(order.status)) {
            return null;
        }
        Account.Subscription s = order.account.subscriptions.get(contract.contractCode);
        if (s == null) {
            s = new Account.Subscription(contract.contractCode, contract.productCode, contract.paymentCode);
            order.account.subscriptions.put(s.contractCode, s);
        }
        return s;
    }

    private Object queryResult(ApiCall c) {
        String payReqId = c.need("payRequestId");
        ServerState.Order order = c.state.orderByPayReqId(payReqId);
        if (order == null) {
            throw new ApiError(ApiError.ORDER_NOT_FOUND, "unknown payRequestId");
        }
        Account.Subscription s = signed(order, payReqId);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("signStatus", s != null && "SIGNED".equals(s.status) ? "OK" : "INIT");
        answer.put("orderStatus", order.status);
        answer.put("amount", order.payAmount());
        answer.put("productsName", order.productName);
        answer.put("kbAmount", order.coinDeduct);
        answer.put("voucherDeductAmount", order.voucherDeduct);
        answer.put("creditCount", 0);
        answer.put("totalDeductAmount", order.voucherDeduct + order.coinDeduct);
        answer.put("channelUserLoginId", order.account.userId);
        return answer;
    }

    /** By the order's process token and pay type: "0000" with the contract id once signed. */
    private Object queryOldFashionedSign(ApiCall c) {
        ServerState.Order order = c.order();
        Account.Subscription s = order.payReqId == null ? null : signed(order, order.payReqId);
        Map<String, Object> answer = new LinkedHashMap<>();
        if (s == null || !s.paymentCode.equals(c.need("payType"))) {
            answer.put("code", "1001");
            answer.put("message", "not signed");
        } else {
            answer.put("code", "0000");
            answer.put("message", PayServer.GSON.toJson(Map.of("CONTRACT_ID", s.contractCode)));
        }
        return answer;
    }

    /** Pays the order with a signed contract of the account, without the channel. */
    private Object avoidPay(ApiCall c) {
        ServerState.Order order = c.order();
        Account.Subscription s = order.account.subscriptions.get(c.need("contractId"));
        if (s == null || !"SIGNED".equals(s.status) || !s.paymentCode.equals(c.need("payType"))) {
            throw new ApiError(ApiError.BAD_REQUEST, "no signed contract " + c.str("contractId"));
        }
        order.paymentCode = s.paymentCode;
        c.state.newPayRequest(order);
        c.state.channelPaid(order.payReqId);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("payRequestId", order.payReqId);
        answer.put("channelData", "");
        answer.put("transType", "PAYMENT");
        return answer;
    }
}
