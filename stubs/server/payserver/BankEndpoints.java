package payserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in backend (stubs/server): bank card management (app.bankcard.BankManagerApi): the
 * account's bound cards, card BIN lookup, unbind, and the pay SMS of a bank card pay request.
 */
public class BankEndpoints implements PayServer.Area {

    /** BIN prefix: bank code, bank name, card type ("1" credit, as the app reads it; "0" debit). */
    private static final String[][] BINS = {
            {"622202", "ICBC", "Industrial and Commercial Bank", "0"},
            {"621700", "CCB", "China Construction Bank", "0"},
            {"622588", "CMB", "China Merchants Bank", "0"},
            {"4", "VISA", "Visa", "1"},
            {"5", "MASTER", "Mastercard", "1"},
    };

    @Override
    public void register(PayServer server) {
        server.handle("/api/bank-card/v1/list-bind-cards", this::listCards);
        server.handle("/api/bank-card/v1/query-card-bin", this::cardBin);
        server.handle("/api/bank-card/v1/unbind-card", this::unbind);
        server.handle("/api/bank-card/v1/send-pay-validate-sms", this::sendSms);
        server.handle("/api/app/free-pwd/v2/sign", this::freePwdSign, "validationInfo", "userRealNameInfo", "bankCardInfo");
    }

    private Object listCards(ApiCall c) {
        Account account = c.order().account;
        List<Object> cards = new ArrayList<>();
        for (Account.Card card : account.cards) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("bindId", card.bindId);
            m.put("cardNo", "**** " + card.cardNo.substring(card.cardNo.length() - 4));
            m.put("cardType", card.cardType);
            m.put("bankCode", bin(card.cardNo)[0]);
            m.put("bankName", card.bankName);
            m.put("imgPathDefault", "");
            m.put("imgPathDark", "");
            m.put("channelCode", "lianlianpay");
            cards.add(m);
        }
        return Map.of("bankCardList", cards);
    }

    private Object cardBin(ApiCall c) {
        c.order();
        String[] bin = bin(c.need("cardNo"));
        return Map.of("cardType", bin[2], "bankCode", bin[0], "bankName", bin[1]);
    }

    private Object unbind(ApiCall c) {
        Account account = c.order().account;
        String bindId = c.need("bindId");
        if (!account.cards.removeIf(card -> card.bindId.equals(bindId))) {
            throw new ApiError(ApiError.BAD_REQUEST, "no bound card " + bindId);
        }
        return Map.of();
    }

    /**
     * The SMS goes to the card's phone (a test reads the code from the order); the pay request must be a bank card one.
     * The request carries only the pay request and its channel trade token (token), no account.
     */
    private Object sendSms(ApiCall c) {
        ServerState.Order order = c.state.orderByPayReqId(c.need("payRequestId"));
        c.need("token");
        if (order == null) {
            throw new ApiError(ApiError.ORDER_NOT_FOUND, "unknown payRequestId");
        }
        if (!"bankplatform".equals(order.paymentCode)) {
            throw new ApiError(ApiError.PAY_TYPE_UNSUPPORTED, "not a bank card pay");
        }
        order.smsCode = String.format("%06d", new java.security.SecureRandom().nextInt(1_000_000));
        return Map.of();
    }

    /**
     * A password-free contract for the account of the order or pay centre session (processToken); its pay type stands as
     * signed once the channel reports the contract done. A bank card's needs the holder's name, ID number and phone; the
     * answer is the contract code and the bank's contract page (channelUrl JSON with contractUrl).
     */
    private Object freePwdSign(ApiCall c) {
        Account account = c.processAccount();
        String paymentCode = c.need("paymentCode");
        String contractCode = c.state.newId("CT");
        ChannelEndpoints.freePwdStarted(contractCode, account, paymentCode);
        if (!"bankplatform".equals(paymentCode)) { // a channel app's contract: its sign link
            return Map.of("contractCode", contractCode, "channelCode", paymentCode, "channelUrl", paymentCode + "://sign?contractCode=" + contractCode);
        }
        com.google.gson.JsonObject who = c.obj("userRealNameInfo");
        for (String f : new String[]{"userName", "certNo", "phoneNo"}) {
            if (who == null || !who.has(f) || who.get(f).getAsString().isEmpty()) {
                throw new ApiError(ApiError.BAD_REQUEST, "real name info missing: " + f);
            }
        }
        String page = System.getProperty("pay.server.url") + "/bank/contract?contractCode=" + contractCode + "&token=" + c.need("processToken");
        return Map.of("contractCode", contractCode, "channelCode", "lianlianpay", "channelAppPackage", "",
                "channelUrl", PayServer.GSON.toJson(Map.of("contractUrl", page)));
    }

    /** Bank code, bank name and card type of a card number; a number that is not 12 to 19 digits is refused. */
    private static String[] bin(String cardNo) {
        if (!cardNo.matches("\\d{12,19}")) {
            throw new ApiError(ApiError.BAD_REQUEST, "card number invalid");
        }
        for (String[] b : BINS) {
            if (cardNo.startsWith(b[0])) {
                return new String[]{b[1], b[2], b[3]};
            }
        }
        throw new ApiError(ApiError.PAY_TYPE_UNSUPPORTED, "card not supported");
    }
}
