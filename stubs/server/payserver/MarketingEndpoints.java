package payserver;

import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in backend (stubs/server): the cashier's marketing (the account's speaker notices; no buy place,
 * footer, pay type offers or retention popup) and the result page's marketing, which only a paid order
 * (status OK) gets: its rights (what the order saved through vouchers and coins), the paster when the account is offered it,
 * and one reward voucher asset,
 * worth a tenth of the amount paid (at least 1 fen, at most 500), that the account can take once; its marketing resources
 * (the vouchers the account is offered, each granted once by marketing/action). Also the coin recharge's popup before the
 * pay and the recharge page's banner (when the account is offered them), and the cashier's receivable vouchers
 * (grant-voucher turns one into a usable voucher, once).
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
        server.handle("/api/marketing/resource/get", this::resource);
        server.handle("/api/marketing/action", this::action);
        server.handle("/api/marketing/v2/recharge-popup", this::rechargePopup);
        server.handle("/api/marketing/v2/recharge-page/general", this::coinBanner);
        server.handle("/api/rta/v340/grant-voucher", this::grantVoucher);
    }

    /** The action of a resource voucher's button (its template's grantBtnAction). */
    static final String GRANT = "GRANT_VOUCHER";
    /** The recharge banner's art: a small PNG. */
    static final String BANNER_ART = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAgAAAACCAIAAADq9gq6AAAAEUlEQVR4nGP4ul0LK2LAJQEA62AdYZ5wo0gAAAAASUVORK5CYII=";

    /** MarketingResource: for a paid order, a voucher template (T0002) for each voucher its account is offered. */
    private Object resource(ApiCall c) {
        ServerState.Order order = c.order();
        List<Object> templates = new ArrayList<>();
        if ("OK".equals(order.status)) {
            for (Account.Voucher v : order.account.resultVoucherOffers) {
                Map<String, Object> voucher = new LinkedHashMap<>();
                voucher.put("grantBtnAction", GRANT);
                voucher.put("title", yuan(v.discount) + " off");
                voucher.put("subTitle", "On orders from " + yuan(v.minConsume));
                voucher.put("successToast", "Voucher received");
                Map<String, Object> content = new LinkedHashMap<>();
                content.put("templateContent", PayServer.GSON.toJson(voucher));
                content.put("contentId", PayServer.GSON.toJson(Map.of("voucherId", v.id)));
                content.put("trackId", "MR-" + v.id);
                templates.add(Map.of("marketingId", "MK-" + v.id, "templateCode", STYLE_VOUCHER, "contentList", List.of(content)));
            }
        }
        return Map.of("marketingResourceList", templates);
    }

    /** Gives the paid order's account the offered voucher that contentId names, once; a second grant is refused (42005). */
    private Object action(ApiCall c) {
        ServerState.Order order = c.order();
        String id = JsonParser.parseString(c.need("contentId")).getAsJsonObject().get("voucherId").getAsString();
        Account account = order.account;
        Account.Voucher offer = account.resultVoucherOffers.stream().filter(v -> v.id.equals(id)).findFirst().orElse(null);
        if (!"OK".equals(order.status) || !GRANT.equals(c.str("actionType")) || offer == null) {
            throw new ApiError(ApiError.NOT_FOUND, "no such offer for this order");
        }
        synchronized (account) {
            if (account.voucher(id) != null) {
                throw new ApiError("42005", "Voucher already received");
            }
            account.vouchers.add(new Account.Voucher(id, offer.discount, offer.minConsume));
        }
        return Map.of("bizParams", PayServer.GSON.toJson(Map.of("voucherId", id)));
    }

    /** RechargePopupInfoResponse: a coin recharge order's popup before its pay, when its account is offered it; else empty. */
    private Object rechargePopup(ApiCall c) {
        ServerState.Order order = c.order();
        Map<String, Object> answer = new LinkedHashMap<>();
        if (order.rechargeCoins > 0 && order.account.rechargePopupOffered) {
            Map<String, Object> popup = new LinkedHashMap<>();
            popup.put("title", "Recharge K-coins");
            popup.put("detail", "You pay " + yuan(order.amount) + " " + order.currencyCode
                    + " for K-coins, which can't be refunded. See the Recharge agreement.");
            popup.put("linkName", "Recharge agreement");
            popup.put("cancelButton", "Cancel");
            popup.put("continuePayButton", "Continue");
            answer.put("styleCode", "RECHARGE_POPUP");
            answer.put("rechargePopupContent", popup);
            answer.put("trackId", "RP-" + order.partnerOrder);
        }
        return answer;
    }

    /** CoinBannerResponse: the recharge page's banner, linking at the account's coins page, when the account is offered it. */
    private Object coinBanner(ApiCall c) {
        Account account = c.account();
        Map<String, Object> answer = new LinkedHashMap<>();
        if (account.rechargeBannerOffered) {
            String link = "http://" + c.header("Host") + "/pay-centre/coins.html";
            Map<String, Object> banner = new LinkedHashMap<>();
            banner.put("styleCode", c.str("resourceSites"));
            banner.put("bannerUrl", BANNER_ART);
            banner.put("linkInfo", Map.of("linkType", "H5", "linkDetail", List.of(Map.of("linkType", "H5", "linkUrl", link))));
            banner.put("trackId", "RB-" + account.userId);
            answer.put("banner", banner);
        }
        return answer;
    }

    /** RecivedVoucher: turns the order's account's receivable voucher (vipConfigId) into a usable one, once. */
    private Object grantVoucher(ApiCall c) {
        ServerState.Order order = c.order();
        Account account = order.account;
        Account.Voucher voucher;
        synchronized (account) {
            voucher = account.receivableVouchers.stream().filter(v -> v.id.equals(c.str("vipConfigId"))).findFirst().orElse(null);
            if (voucher == null) {
                throw new ApiError(ApiError.NOT_FOUND, "Voucher already received or not on offer");
            }
            account.receivableVouchers.remove(voucher);
            account.vouchers.add(voucher);
        }
        return Map.of("grantVoucherList", List.of(CashierEndpoints.voucher(voucher, order)));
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
