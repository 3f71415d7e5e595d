package payserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in backend (stubs/server): the pay settings' bound payment methods
 * (app.paymentapi.PaymentInfoApi): the caller's bound methods by kind (its bank cards; no wallet or
 * operator account is bound in this stand-in; each with its bind time) and the unbinding of one; the fast-pay default status per pay type.
 */
public class SettingsEndpoints implements PayServer.Area {

    @Override
    public void register(PayServer server) {
        server.handle("/api/pay-info/v510/query-user-pay-info-list", this::payInfoList);
        server.handle("/api/pay-info/v1/unbind-user-pay-info", this::unbind);
        server.handle("/api/user-info/v410/update-default-pay-type", this::updateDefaultPayType);
    }

    /** The fast-pay default of the order's pay type: OPEN/CLOSE from the result page's switch. */
    private Object updateDefaultPayType(ApiCall c) {
        String status = c.need("status");
        if (!List.of("INIT", "OPEN", "CLOSE", "REFUSE").contains(status)) {
            throw new ApiError(ApiError.BAD_REQUEST, "bad status " + status);
        }
        c.order().account.defaultPayTypeStatus.put(c.need("defaultPayType"), status);
        return new LinkedHashMap<String, Object>();
    }

    private Object payInfoList(ApiCall c) {
        Account account = c.account();
        List<Object> cards = new ArrayList<>();
        for (Account.Card card : account.cards) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("bindId", card.bindId);
            m.put("payType", "bankplatform");
            m.put("frontName", card.bankName);
            m.put("cardNo", card.cardNo.substring(card.cardNo.length() - 4));
            m.put("bindTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(card.bindTime)));
            cards.add(m);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("bankCardInfos", cards);
        answer.put("walletInfos", List.of());
        answer.put("operatorPayInfos", List.of());
        return answer;
    }

    private Object unbind(ApiCall c) {
        Account account = c.account();
        String unbindId = c.need("unbindId");
        if (!"bankplatform".equals(c.need("payType"))) {
            throw new ApiError(ApiError.PAY_TYPE_UNSUPPORTED, "no such bound pay type");
        }
        if (!account.cards.removeIf(card -> card.bindId.equals(unbindId))) {
            throw new ApiError(ApiError.BAD_REQUEST, "no bound card " + unbindId);
        }
        return Map.of("unbindId", unbindId);
    }
}
