package payserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in backend (stubs/server): the cashier's marketing (J1: the account's speaker notices; no buy place,
 * footer, pay type offers or retention popup) and the result page's marketing (job J21), which only a paid order
 * (status OK) gets: its rights (what the order saved through vouchers and coins), the paster when the account is offered it,
 * and one reward voucher asset,
 * worth a tenth of the amount paid (at least 1 fen, at most 500), that the account can take once.
 */
public class MarketingEndpoints implements PayServer.Area {

    /** Style id of a voucher slot (MarketingBitType.VOU). */
    static final String STYLE_VOUCHER = "T0002";

    /** Reward assets offered, by asset token; a granted one is removed. */
    private final Map<String, ServerState.Order> offered = new ConcurrentHashMap<>();
    /** Process tokens of orders whose reward was already granted. */
    private final Map<String, String> granted = new ConcurrentHashMap<>();

    @Override
    public void register(PayServer server) {
        server.handle("/api/marketing/v2/cashier-marketing", this::cashier, "moduleSwitch", "tradeOrderInfo");
        server.handle("/api/marketing/v2/pay-result/general", this::payResult);
        server.handle("/api/pay-result-marketing/v400/get-asset", this::getAsset);
        server.handle("/api/pay-result-marketing/v400/grant-asset", this::grantAsset);
    }

    /** CashierMarketingResponse: speakerInfo lists the account's notices, when it has any. */
    private Object cashier(ApiCall c) {
        List<Object> speakers = new ArrayList<>();
        c.account().speakers.forEach((page, content) -> speakers.add(Map.of("page", page, "content", content)));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("speakerInfo", speakers.isEmpty() ? null : Map.of("speakerList", speakers));
        return answer;
    }

    /** MarketingPayResult: one item per requested resource site that a paid order fills. */
    private Object payResult(ApiCall c) {
        ServerState.Order order = c.state.orderByPayReqId(c.str("payReqId"));
        if (order == null) {
            order = c.state.orderByPrePayToken(c.str("prePayToken"));
        }
        List<Object> items = new ArrayList<>();
        if (order != null && "OK".equals(order.status)) {
            for (String site : c.str("resourceSites", "").split(",")) {
                if (site.trim().equals("PAYRESULT_RIGHT")) {
                    items.add(rights(order));
                } else if (site.trim().equals("PAYRESULT_POPUPBOX") && order.account.pasterOffered) {
                    Map<String, Object> paster = new LinkedHashMap<>();
                    paster.put("popoverType", "1025");
                    paster.put("popoverShowType", "1025");
                    paster.put("trackId", "P-" + order.partnerOrder);
                    items.add(Map.of("resourceSite", "PAYRESULT_POPUPBOX", "styleCode", "1025", "content", PayServer.GSON.toJson(paster)));
                }
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("marketingList", items);
        return answer;
    }

    private static Map<String, Object> rights(ServerState.Order order) {
        long saved = order.voucherDeduct + order.coinDeduct;
        List<Object> rights = new ArrayList<>();
        if (saved > 0) {
            Map<String, Object> right = new LinkedHashMap<>();
            right.put("lightDetail", "Saved " + yuan(saved));
            right.put("darkDetail", "Paid " + yuan(order.payAmount()));
            rights.add(right);
        }
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("resourceSite", "PAYRESULT_RIGHT");
        item.put("styleCode", "RIGHT");
        item.put("rightList", rights);
        item.put("trackId", "R-" + order.partnerOrder);
        return item;
    }

    /** List of MarketingBitResponse: the reward voucher of a paid order not yet taken. */
    private Object getAsset(ApiCall c) {
        ServerState.Order order = c.order();
        if (!order.partnerOrder.equals(c.str("partnerOrder", order.partnerOrder))) {
            throw new ApiError(ApiError.ORDER_NOT_FOUND, "partnerOrder of another order");
        }
        List<Object> bits = new ArrayList<>();
        if ("OK".equals(order.status) && !granted.containsKey(order.processToken)) {
            String assetToken = "AT-" + order.payReqId;
            offered.put(assetToken, order);
            Map<String, Object> voucher = new LinkedHashMap<>();
            voucher.put("assetId", "RV-" + order.payReqId);
            voucher.put("assetType", "VOUCHER");
            voucher.put("toast", "Voucher added");
            voucher.put("title", yuan(reward(order)) + " off");
            voucher.put("subTitle", "For your next order");
            voucher.put("assetToken", assetToken);
            Map<String, Object> bit = new LinkedHashMap<>();
            bit.put("styleId", STYLE_VOUCHER);
            bit.put("messageId", "M-" + order.payReqId);
            bit.put("messageContent", PayServer.GSON.toJson(voucher));
            bits.add(bit);
        }
        return bits;
    }

    /** Gives the offered voucher to the order's account, once; answers the voucher id. */
    private Object grantAsset(ApiCall c) {
        ServerState.Order order = c.order();
        ServerState.Order offeredFor = offered.get(c.need("assetToken"));
        if (offeredFor != order) {
            throw new ApiError(ApiError.NOT_FOUND, "no such asset for this order");
        }
        if (granted.putIfAbsent(order.processToken, c.str("assetToken")) != null) {
            throw new ApiError(ApiError.BAD_REQUEST, "asset already granted");
        }
        offered.remove(c.str("assetToken"));
        long discount = reward(order);
        Account.Voucher voucher = new Account.Voucher("RV-" + order.payReqId, discount, discount * 5);
        order.account.vouchers.add(voucher);
        return voucher.id;
    }

    static long reward(ServerState.Order order) {
        return Math.max(1, Math.min(500, order.payAmount() / 10));
    }

    private static String yuan(long fen) {
        return String.format("%d.%02d", fen / 100, fen % 100);
    }
}
