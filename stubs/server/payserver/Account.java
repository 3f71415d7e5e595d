package payserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in backend (stubs/server): what the server keeps per account (one per user token). A new account
 * gets the pay types of its region, a coin balance and one voucher; tests change them directly.
 */
public final class Account {

    /** A pay type the server offers: payment code (channel), type and name. */
    public static final class PayType {
        public final String paymentCode;
        public final String paymentType;
        public final String name;
        public final String channelCode;

        public PayType(String paymentCode, String paymentType, String name, String channelCode) {
            this.paymentCode = paymentCode;
            this.paymentType = paymentType;
            this.name = name;
            this.channelCode = channelCode;
        }
    }

    /** A voucher: takes {@code discount} fen off an order of at least {@code minConsume} fen. */
    public static final class Voucher {
        public final String id;
        public final long discount;
        public final long minConsume;
        public boolean used;

        public Voucher(String id, long discount, long minConsume) {
            this.id = id;
            this.discount = discount;
            this.minConsume = minConsume;
        }
    }

    /** A bound bank card, bound when made. */
    public static final class Card {
        public final String bindId;
        public final String cardNo;
        public final String bankName;
        public final String cardType;
        /** The phone given at bind, where the card's pay SMS goes. */
        public String phoneNo;
        public final long bindTime = System.currentTimeMillis();

        public Card(String bindId, String cardNo, String bankName, String cardType) {
            this.bindId = bindId;
            this.cardNo = cardNo;
            this.bankName = bankName;
            this.cardType = cardType;
        }
    }

    /** A signed auto-renew contract, signed when made. */
    public static final class Subscription {
        public final String contractCode;
        public final String productCode;
        public final String paymentCode;
        public final long signTime = System.currentTimeMillis();
        public String status = "SIGNED";

        public Subscription(String contractCode, String productCode, String paymentCode) {
            this.contractCode = contractCode;
            this.productCode = productCode;
            this.paymentCode = paymentCode;
        }
    }

    public final String token;
    public final String userId;
    public String userName;
    /** Coin balance, in fen. */
    public long coinBalance = 1000;
    public final List<PayType> payTypes = new ArrayList<>();
    public final List<Voucher> vouchers = new ArrayList<>();
    public final List<Card> cards = new ArrayList<>();
    /** Digest of the payment password, null when none is set. */
    public String passwordDigest;
    /** Id of the registered fingerprint (FIDO2) credential, null when none. */
    public String fingerprintCredential;
    /** The server's risk check asks this account for its payment password instead of the fingerprint; off unless a test sets it. */
    public boolean passwordAsked;
    public final Map<String, Subscription> subscriptions = new LinkedHashMap<>();
    /** Payment codes signed for password-free (quick) pay (read by tests while the server thread reorders it). */
    public final List<String> quickPaySigned = new CopyOnWriteArrayList<>();
    /** The last fast-pay default status (INIT/OPEN/CLOSE/REFUSE) set per pay type (update-default-pay-type). */
    public final Map<String, String> defaultPayTypeStatus = new LinkedHashMap<>();
    /** ID number of the real name the account completed (post-realname), null before. */
    public String idNumber;
    /** The cashier's speaker notices, page (speaker_buy, speaker_center, ...) to HTML text; none unless a test adds one. */
    public final Map<String, String> speakers = new LinkedHashMap<>();
    /** The result page's paster (style 1025, a dynamic-UI module) is offered on the account's paid orders; off unless a test sets it. */
    public boolean pasterOffered;
    /** Vouchers the result page of the account's paid orders offers (marketing resource, style T0002); marketing/action grants each once. None unless a test adds one. */
    public final List<Voucher> resultVoucherOffers = new ArrayList<>();
    /** The coin recharge cashier's popup before its pay (recharge-popup) and the recharge page's banner; off unless a test sets them. */
    public boolean rechargePopupOffered, rechargeBannerOffered;
    /** Vouchers the cashier lists as receivable (showType 4); grant-voucher turns each into a usable one, once. None unless a test adds one. */
    public final List<Voucher> receivableVouchers = new ArrayList<>();

    Account(String token, String userId) {
        this.token = token;
        this.userId = userId;
        this.userName = "user" + userId;
        payTypes.add(new PayType("alipay", "NORMAL_PAY", "Alipay", "alipay"));
        payTypes.add(new PayType("wxpay", "NORMAL_PAY", "WeChat Pay", "wxpay"));
        payTypes.add(new PayType("bankplatform", "NORMAL_PAY", "Bank card", "lianlianpay"));
        vouchers.add(new Voucher("V" + userId + "-1", 100, 600));
    }

    public PayType payType(String paymentCode) {
        for (PayType p : payTypes) {
            if (p.paymentCode.equals(paymentCode)) {
                return p;
            }
        }
        return null;
    }

    public Voucher voucher(String id) {
        for (Voucher v : vouchers) {
            if (v.id.equals(id)) {
                return v;
            }
        }
        return null;
    }
}
