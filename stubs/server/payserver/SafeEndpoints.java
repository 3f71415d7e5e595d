package payserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in backend (stubs/server): the payment password (its creation, update and reset, and its check in the cashier's quick pay) and
 * the password and fingerprint status, as safe.FingerprintPassApi calls them.
 *
 * <p>The protocol as the app sends it: a setting or auth start hands out a ticket and this server's
 * RSA public key (X.509, Base64). A create, update or reset finish sends the key derived from the
 * password, RSA-encrypted with that public key; the server keeps it as the account's
 * {@code passwordDigest} (the password itself never reaches it). An auth start adds a challenge; the
 * auth finish sends HMAC-SHA256(derived key, challenge), RSA-encrypted, which the server checks
 * against the kept key. Wrong answers count down the attempts; at none left the password is frozen.
 * A fingerprint registration start (account with a password) hands out WebAuthn creation options and
 * a fgpTicket; its finish needs that ticket, the ticket of a passed password auth and the new
 * credential, whose id the account keeps (fingerprint status VALID) and whose public key (COSE, in the
 * attestation's authenticator data) this server keeps. A fingerprint auth start hands out WebAuthn
 * request options (a challenge, the account's credential allowed) and a fgpTicket; its finish takes
 * that ticket and passes only an assertion of the account's credential for that challenge and rp,
 * signed with the kept key (ES256); any other is refused ({@value #FGP_AUTH_FAILED}). An account the
 * risk check asks for the password ({@code passwordAsked}) is refused the auth start ({@value #PASS_ASKED}). A delete or
 * auto-delete (which takes the fgpTicket of an auth start) removes the account's credential.
 */
public class SafeEndpoints implements PayServer.Area {

    static final int MAX_ATTEMPTS = 5;
    static final int FROZEN_MINUTES = 30;
    static final String PASS_LOCKED = "40106";
    static final String PASS_NOT_SET = "40105";
    static final String TICKET_INVALID = "40103";
    /** This stand-in's own codes (the app tests for neither): no fingerprint open, an assertion refused. */
    static final String FGP_NOT_SET = "40112";
    static final String FGP_AUTH_FAILED = "40107";
    /** A fingerprint auth refused for the password (one of the codes SafeCenterProvider.isPaymentPassSet switches to it). */
    static final String PASS_ASKED = "40110";
    static final String RP_ID = "pay.localhost";

    /** A ticket handed out by a start call: whose, for what, and the challenge an auth start set. */
    private static final class Ticket {
        final Account account;
        final String action;
        final String challenge;

        Ticket(Account account, String action, String challenge) {
            this.account = account;
            this.action = action;
            this.challenge = challenge;
        }
    }

    private final KeyPair keys;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Ticket> tickets = new ConcurrentHashMap<>();
    /** Attempts left per account token; absent means all of them. */
    private final Map<String, Integer> attempts = new ConcurrentHashMap<>();
    /** Time (ms) until which an account's password is frozen. */
    private final Map<String, Long> frozenUntil = new ConcurrentHashMap<>();
    /** Public key of each registered fingerprint credential, by credential id. */
    private final Map<String, PublicKey> credentialKeys = new ConcurrentHashMap<>();

    public SafeEndpoints() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keys = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void register(PayServer server) {
        server.handle("/api/password/v1/setting-start", this::settingStart, "realnameParam", "deviceInfo");
        server.handle("/api/password/v1/create-finish", this::createFinish, "deviceInfo");
        server.handle("/api/password/v1/update-finish", this::updateFinish, "authInfo", "deviceInfo");
        server.handle("/api/password/v1/reset-finish", this::resetFinish, "deviceInfo");
        server.handle("/api/password/v1/auth-start", this::authStart, "realnameParam", "deviceInfo");
        server.handle("/api/password/v1/auth-finish", this::authFinish, "deviceInfo");
        server.handle("/api/quickpay/v1/status", this::status, "deviceInfo");
        server.handle("/api/fingerprint/v1/reg-start", this::regStart, "deviceInfo");
        server.handle("/api/fingerprint/v1/reg-finish", this::regFinish, "authInfo", "deviceInfo");
        server.handle("/api/fingerprint/v1/auth-start", this::fingerAuthStart, "deviceInfo");
        server.handle("/api/fingerprint/v1/auth-finish", this::fingerAuthFinish, "deviceInfo");
        server.handle("/api/fingerprint/v1/delete", this::deleteFinger, "deviceInfo");
        server.handle("/api/fingerprint/v1/auto-delete", this::autoDeleteFinger, "deviceInfo");
    }

    private String publicKey() {
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    private String newTicket(Account account, String action, String challenge) {
        String id = "PT" + Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tickets.put(id, new Ticket(account, action, challenge));
        return id;
    }

    /** Takes the ticket (each is good for one finish) and checks that it is this account's, for this action. */
    private Ticket take(String id, Account account, String action) {
        Ticket ticket = id == null ? null : tickets.remove(id);
        if (ticket == null || ticket.account != account || !ticket.action.equals(action)) {
            throw new ApiError(TICKET_INVALID, "invalid pwdTicket");
        }
        return ticket;
    }

    private byte[] decrypt(String base64) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            return cipher.doFinal(Base64.getMimeDecoder().decode(base64));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new ApiError(ApiError.BAD_REQUEST, "ciphertext unreadable");
        }
    }

    private void keepPassword(Account account, String ciphertext) {
        byte[] derived = decrypt(ciphertext);
        if (derived.length != 32) {
            throw new ApiError(ApiError.BAD_REQUEST, "ciphertext is no derived key");
        }
        account.passwordDigest = Base64.getEncoder().encodeToString(derived);
        attempts.remove(account.token);
        frozenUntil.remove(account.token);
    }

    private long frozenMinutes(Account account) {
        Long until = frozenUntil.get(account.token);
        long left = until == null ? 0 : until - System.currentTimeMillis();
        return left <= 0 ? 0 : (left + 59_999) / 60_000;
    }

    private Map<String, Object> startAnswer(ApiCall c, Account account, String ticket, String challenge) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("challenge", challenge);
        m.put("keyId", "K" + account.userId);
        m.put("pwdTicket", ticket);
        m.put("publicKey", publicKey());
        m.put("token", c.str("token"));
        m.put("countryCode", c.countryCode());
        return m;
    }

    /** CREATE needs an account without a password; UPDATE and RESET one with a password, RESET the account verification's ticket. */
    private Object settingStart(ApiCall c) {
        Account account = c.account();
        String action = c.str("action", "CREATE");
        if (!action.equals("CREATE") && !action.equals("UPDATE") && !action.equals("RESET")) {
            throw new ApiError(ApiError.BAD_REQUEST, "unknown action " + action);
        }
        if (action.equals("CREATE") && account.passwordDigest != null) {
            throw new ApiError(ApiError.BAD_REQUEST, "payment password already set");
        }
        if (!action.equals("CREATE") && account.passwordDigest == null) {
            throw new ApiError(PASS_NOT_SET, "no payment password set");
        }
        if (action.equals("RESET") && c.obj("realnameParam") == null) {
            throw new ApiError(ApiError.BAD_REQUEST, "a reset needs the account verification ticket");
        }
        return startAnswer(c, account, newTicket(account, action, null), null);
    }

    private Object finish(ApiCall c, String action) {
        Account account = c.account();
        take(c.need("pwdTicket"), account, action);
        keepPassword(account, c.need("ciphertext"));
        return Map.of("expireSecond", "0");
    }

    private Object createFinish(ApiCall c) {
        return finish(c, "CREATE");
    }

    private Object resetFinish(ApiCall c) {
        return finish(c, "RESET");
    }

    /** An update also needs the ticket of a passed auth of the old password (authInfo.pwdTicket). */
    private Object updateFinish(ApiCall c) {
        Account account = c.account();
        JsonObject authInfo = c.obj("authInfo");
        String authTicket = authInfo == null || !authInfo.has("pwdTicket") || authInfo.get("pwdTicket").isJsonNull()
                ? null : authInfo.get("pwdTicket").getAsString();
        take(authTicket, account, "AUTHED");
        return finish(c, "UPDATE");
    }

    private Object authStart(ApiCall c) {
        Account account = c.account();
        if (account.passwordDigest == null) {
            throw new ApiError(PASS_NOT_SET, "no payment password set");
        }
        if (frozenMinutes(account) > 0) {
            throw new ApiError(PASS_LOCKED, "payment password frozen");
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String challenge = Base64.getEncoder().encodeToString(bytes);
        return startAnswer(c, account, newTicket(account, "AUTH", challenge), challenge);
    }

    private Object authFinish(ApiCall c) {
        Account account = c.account();
        Ticket ticket = take(c.need("pwdTicket"), account, "AUTH");
        if (frozenMinutes(account) > 0) {
            throw new ApiError(PASS_LOCKED, "payment password frozen");
        }
        byte[] answer = decrypt(c.need("signature"));
        byte[] expected;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(Base64.getDecoder().decode(account.passwordDigest), "HmacSHA256"));
            expected = mac.doFinal(ticket.challenge.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        if (MessageDigest.isEqual(expected, answer)) {
            attempts.remove(account.token);
            m.put("passed", true);
            m.put("availableAttempts", MAX_ATTEMPTS);
            m.put("nextFrozeMinutes", 0);
            tickets.put(c.need("pwdTicket"), new Ticket(account, "AUTHED", null)); // the app hands on its auth ticket
            m.put("pwdTicket", c.need("pwdTicket"));
            return m;
        }
        int left = attempts.getOrDefault(account.token, MAX_ATTEMPTS) - 1;
        attempts.put(account.token, Math.max(left, 0));
        if (left <= 0) {
            frozenUntil.put(account.token, System.currentTimeMillis() + FROZEN_MINUTES * 60_000L);
        } else {
            tickets.put(c.need("pwdTicket"), ticket); // the open panel may try again on the same ticket
        }
        m.put("passed", false);
        m.put("availableAttempts", Math.max(left, 0));
        m.put("nextFrozeMinutes", left <= 0 ? FROZEN_MINUTES : 0);
        return m;
    }

    private Object regStart(ApiCall c) {
        Account account = c.account();
        if (account.passwordDigest == null) {
            throw new ApiError(PASS_NOT_SET, "no payment password set");
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String challenge = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        JsonObject options = new JsonObject();
        JsonObject rp = new JsonObject();
        rp.addProperty("id", RP_ID);
        rp.addProperty("name", "pay");
        options.add("rp", rp);
        JsonObject user = new JsonObject();
        user.addProperty("id", Base64.getUrlEncoder().withoutPadding().encodeToString(account.userId.getBytes(StandardCharsets.UTF_8)));
        user.addProperty("name", account.userName);
        user.addProperty("displayName", account.userName);
        options.add("user", user);
        options.addProperty("challenge", challenge);
        options.add("pubKeyCredParams", JsonParser.parseString("[{\"alg\":-7,\"type\":\"public-key\"}]"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("webAuthnRequest", options.toString());
        m.put("fgpTicket", newTicket(account, "FGP_REG", challenge));
        return m;
    }

    private Object regFinish(ApiCall c) {
        Account account = c.account();
        take(c.need("fgpTicket"), account, "FGP_REG");
        JsonObject authInfo = c.obj("authInfo");
        take(authInfo == null || !authInfo.has("pwdTicket") ? null : authInfo.get("pwdTicket").getAsString(), account, "AUTHED");
        JsonObject credential;
        try {
            credential = JsonParser.parseString(c.need("credentials")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError(ApiError.BAD_REQUEST, "credentials unreadable");
        }
        JsonObject response = credential.getAsJsonObject("response");
        if (!credential.has("id") || response == null || !response.has("attestationObject")) {
            throw new ApiError(ApiError.BAD_REQUEST, "no credential");
        }
        PublicKey key = credentialKey(bytes(response, "attestationObject"));
        account.fingerprintCredential = credential.get("id").getAsString();
        credentialKeys.put(account.fingerprintCredential, key);
        return Map.of("expireSecond", "0");
    }

    private Object fingerAuthStart(ApiCall c) {
        Account account = c.account();
        if (account.fingerprintCredential == null) {
            throw new ApiError(FGP_NOT_SET, "fingerprint pay not open");
        }
        if (account.passwordAsked) {
            throw new ApiError(PASS_ASKED, "the payment password is asked for");
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String challenge = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        JsonObject options = new JsonObject();
        options.addProperty("challenge", challenge);
        options.addProperty("rpId", RP_ID);
        JsonObject allowed = new JsonObject();
        allowed.addProperty("type", "public-key");
        allowed.addProperty("id", account.fingerprintCredential);
        JsonArray allow = new JsonArray();
        allow.add(allowed);
        options.add("allowCredentials", allow);
        options.addProperty("userVerification", "required");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("webAuthnRequest", options.toString());
        m.put("fgpTicket", newTicket(account, "FGP_AUTH", challenge));
        return m;
    }

    /** Passes an assertion of the account's credential: the ticket's challenge, this rp, user verified, signed with the kept key. */
    private Object fingerAuthFinish(ApiCall c) {
        Account account = c.account();
        Ticket ticket = take(c.need("fgpTicket"), account, "FGP_AUTH");
        boolean passed;
        try {
            JsonObject credential = JsonParser.parseString(c.need("credentials")).getAsJsonObject();
            JsonObject response = credential.getAsJsonObject("response");
            byte[] data = bytes(response, "authenticatorData");
            byte[] clientData = bytes(response, "clientDataJSON");
            JsonObject client = JsonParser.parseString(new String(clientData, StandardCharsets.UTF_8)).getAsJsonObject();
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            PublicKey key = account.fingerprintCredential == null ? null : credentialKeys.get(account.fingerprintCredential);
            Signature signature = Signature.getInstance("SHA256withECDSA");
            passed = key != null && credential.get("id").getAsString().equals(account.fingerprintCredential)
                    && "webauthn.get".equals(client.get("type").getAsString())
                    && ticket.challenge.equals(client.get("challenge").getAsString())
                    && Arrays.equals(Arrays.copyOf(data, 32), sha.digest(RP_ID.getBytes(StandardCharsets.UTF_8)))
                    && (data[32] & 0x05) == 0x05;
            if (passed) {
                signature.initVerify(key);
                signature.update(data);
                signature.update(sha.digest(clientData));
                passed = signature.verify(bytes(response, "signature"));
            }
        } catch (GeneralSecurityException | RuntimeException e) {
            passed = false;
        }
        if (!passed) {
            throw new ApiError(FGP_AUTH_FAILED, "fingerprint assertion refused");
        }
        return Map.of("expireSecond", "0");
    }

    /** Removes the account's fingerprint credential; effectively tells whether there was one. */
    private boolean removeFinger(Account account) {
        String id = account.fingerprintCredential;
        account.fingerprintCredential = null;
        if (id != null) {
            credentialKeys.remove(id);
        }
        return id != null;
    }

    private Object deleteFinger(ApiCall c) {
        return Map.of("effectively", removeFinger(c.account()));
    }

    /** After a failed fingerprint auth: needs the fgpTicket of its auth start. */
    private Object autoDeleteFinger(ApiCall c) {
        Account account = c.account();
        take(c.str("fgpTicket"), account, "FGP_AUTH");
        return Map.of("effectively", String.valueOf(removeFinger(account)));
    }

    private static byte[] bytes(JsonObject response, String name) {
        return Base64.getUrlDecoder().decode(response.get(name).getAsString());
    }

    /** The credential's public key from a WebAuthn attestation object: authData's COSE EC2 P-256 key. */
    private static PublicKey credentialKey(byte[] attestation) {
        try {
            byte[] data = (byte[]) ((Map<?, ?>) new Cbor(attestation, 0).next()).get("authData");
            int idLength = ((data[53] & 0xFF) << 8) | (data[54] & 0xFF);
            Map<?, ?> cose = (Map<?, ?>) new Cbor(data, 55 + idLength).next();
            ECPoint point = new ECPoint(new BigInteger(1, (byte[]) cose.get(-2L)), new BigInteger(1, (byte[]) cose.get(-3L)));
            AlgorithmParameters curve = AlgorithmParameters.getInstance("EC");
            curve.init(new ECGenParameterSpec("secp256r1"));
            return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(point, curve.getParameterSpec(ECParameterSpec.class)));
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new ApiError(ApiError.BAD_REQUEST, "no credential public key");
        }
    }

    /** Reads CBOR items as WebAuthn writes them: integers, byte and text strings, arrays, maps. */
    private static final class Cbor {
        private final byte[] in;
        private int at;

        Cbor(byte[] in, int at) {
            this.in = in;
            this.at = at;
        }

        Object next() {
            int head = in[at++] & 0xFF;
            int info = head & 31;
            long n = info < 24 ? info : uint(info == 24 ? 1 : info == 25 ? 2 : info == 26 ? 4 : 8);
            switch (head >> 5) {
                case 0: return n;
                case 1: return -1 - n;
                case 2: at += (int) n; return Arrays.copyOfRange(in, at - (int) n, at);
                case 3: at += (int) n; return new String(in, at - (int) n, (int) n, StandardCharsets.UTF_8);
                case 4: {
                    List<Object> list = new ArrayList<>();
                    for (long i = 0; i < n; i++) list.add(next());
                    return list;
                }
                case 5: {
                    Map<Object, Object> map = new LinkedHashMap<>();
                    for (long i = 0; i < n; i++) map.put(next(), next());
                    return map;
                }
                default: throw new IllegalArgumentException("CBOR major type " + (head >> 5));
            }
        }

        private long uint(int size) {
            long v = 0;
            for (int i = 0; i < size; i++) v = (v << 8) | (in[at++] & 0xFF);
            return v;
        }
    }

    /** Password and fingerprint status from the account; fingerprint pay is offered ("Y"). */
    private Object status(ApiCall c) {
        Account account = c.account();
        long frozen = frozenMinutes(account);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("supportFingerprint", "Y");
        m.put("fingerprintStatus", account.fingerprintCredential == null ? "NONE" : "VALID");
        m.put("pwdStatus", account.passwordDigest == null ? "NONE" : frozen > 0 ? "FROZEN" : "VALID");
        m.put("quickpayStatus", account.quickPaySigned.isEmpty() ? "NONE" : "VALID");
        m.put("pwdFrozenMinutes", frozen);
        m.put("supportQuickPay", "true");
        return m;
    }
}
