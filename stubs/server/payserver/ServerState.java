package payserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in backend (stubs/server): all state of the server: accounts by token, the orders it created
 * (by process token, pre-pay token and pay request id).
 */
public final class ServerState {

    /** An order that cashier init created; a pay request (payReqId) is made on it per pay attempt. */
    public static final class Order {
        public final String processToken;
        public final String prePayToken;
        public final Account account;
        public final String partnerOrder;
        public final String productName;
        public final String countryCode;
        public final String currencyCode;
        /** Order amount, in fen. */
        public final long amount;
        public String payReqId;
        public String paymentCode;
        public String channelRouteId;
        /** A password-free sign-and-pay's pay type (unsigned at the pay), signed once the channel reports the pay done. */
        public String freePwdSign;
        /** The pay SMS code last sent for the pay request (bank card). */
        public String smsCode;
        /** Fen taken by a voucher and by coins in the last calculation or pay. */
        public long voucherDeduct;
        public long coinDeduct;
        public String voucherId;
        /** Coins (in fen) that a paid coin recharge order adds to the account. */
        public long rechargeCoins;
        /** Merchant and trade type of an order the server made itself (a coin recharge), for a cashier init by its prePayToken. */
        public String merchantNo, tradeType;
        /** As the result query gives it: INIT (not paid), OK (a channel stand-in reported paid) or FAIL. */
        public String status = "INIT";
        public long successTime;
        /** When the order was made (the time its bill shows). */
        public long createTime = System.currentTimeMillis();
        /** The renew product the cashier init named (tradeOrderInfo.renewProductCode), null for a one-off order. */
        public String renewProductCode;
        /** The contract a sign-and-pay request carries; it stands in the account's subscriptions once the pay is done. */
        public Account.Subscription contract;

        Order(String processToken, String prePayToken, Account account, String partnerOrder, String productName,
              String countryCode, String currencyCode, long amount) {
            this.processToken = processToken;
            this.prePayToken = prePayToken;
            this.account = account;
            this.partnerOrder = partnerOrder;
            this.productName = productName;
            this.countryCode = countryCode;
            this.currencyCode = currencyCode;
            this.amount = amount;
        }

        public long payAmount() {
            return Math.max(0, amount - voucherDeduct - coinDeduct);
        }
    }

    /** Pay centre process tokens (get-process-token) to their account; the cashier's orders are not involved. */
    public final Map<String, Account> sessions = new ConcurrentHashMap<>();
    /** User tokens the server no longer accepts (expired); a test adds and removes them. */
    public final java.util.Set<String> refusedTokens = ConcurrentHashMap.newKeySet();
    private final AtomicLong ids = new AtomicLong(1000);
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Order> byProcessToken = new ConcurrentHashMap<>();
    private final Map<String, Order> byPrePayToken = new ConcurrentHashMap<>();
    private final Map<String, Order> byPayReqId = new ConcurrentHashMap<>();

    public String newId(String prefix) {
        return prefix + ids.incrementAndGet();
    }

    /** The account of a user token, made on first use. */
    public Account account(String token) {
        return accounts.computeIfAbsent(token, t -> new Account(t, String.valueOf(ids.incrementAndGet())));
    }

    public Order newOrder(Account account, String partnerOrder, String productName, String countryCode,
                          String currencyCode, long amount) {
        Order order = new Order(newId("PT"), newId("PP"), account, partnerOrder, productName, countryCode,
                currencyCode, amount);
        byProcessToken.put(order.processToken, order);
        byPrePayToken.put(order.prePayToken, order);
        return order;
    }

    public void newPayRequest(Order order) {
        order.payReqId = newId("PR");
        byPayReqId.put(order.payReqId, order);
    }

    /** The orders of an account (its bills). */
    public java.util.List<Order> orders(Account account) {
        java.util.List<Order> list = new java.util.ArrayList<>();
        for (Order o : byProcessToken.values()) {
            if (o.account == account) {
                list.add(o);
            }
        }
        return list;
    }

    public Order orderByProcessToken(String token) {
        return byProcessToken.get(token);
    }

    public Order orderByPrePayToken(String token) {
        return byPrePayToken.get(token);
    }

    public Order orderByPayReqId(String id) {
        return id == null ? null : byPayReqId.get(id);
    }

    /**
     * What a channel stand-in calls when its channel reports the pay done: the order turns OK, the
     * voucher and coins it used are spent and the contract it carries is signed. A pay stays unpaid until this is called.
     */
    public synchronized void channelPaid(String payReqId) {
        Order order = orderByPayReqId(payReqId);
        if (order == null || "OK".equals(order.status)) {
            return;
        }
        Account.Voucher v = order.voucherId == null ? null : order.account.voucher(order.voucherId);
        if (v != null) {
            v.used = true;
        }
        order.account.coinBalance += order.rechargeCoins - order.coinDeduct;
        order.status = "OK";
        order.successTime = System.currentTimeMillis();
        if (order.contract != null) {
            order.account.subscriptions.putIfAbsent(order.contract.contractCode, order.contract);
        }
        if (order.freePwdSign != null && !order.account.quickPaySigned.contains(order.freePwdSign)) {
            order.account.quickPaySigned.add(order.freePwdSign);
        }
    }
}
