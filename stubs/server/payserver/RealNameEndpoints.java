package payserver;

import java.util.Map;

/**
 * Stand-in backend (stubs/server): the account's real name. The status is "Y" once the
 * account has posted a name and a well-formed resident ID number: 18 characters, a valid birth date
 * and the ISO 7064 MOD 11-2 check character; a bad name or number is refused and changes nothing.
 */
public class RealNameEndpoints implements PayServer.Area {
    static final String BAD_NAME = "2210202";
    static final String BAD_ID = "2210201";
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    @Override
    public void register(PayServer server) {
        server.handle("/api/user-account/v1/realname-status", c -> Map.of("haveRealname", c.account().idNumber == null ? "N" : "Y"));
        server.handle("/api/user-account/v1/post-realname", this::post);
    }

    private Object post(ApiCall c) {
        Account account = c.account();
        String name = c.need("realname").trim();
        if (name.length() < 2 || !name.codePoints().allMatch(ch -> Character.isLetter(ch) || ch == '·' || ch == ' ')) {
            throw new ApiError(BAD_NAME, "name not valid");
        }
        String id = c.need("idNumber").trim().toUpperCase();
        if (!validId(id)) {
            throw new ApiError(BAD_ID, "ID number not valid");
        }
        account.userName = name;
        account.idNumber = id;
        return "SUCCESS";
    }

    static boolean validId(String id) {
        if (!id.matches("\\d{17}[\\dX]")) {
            return false;
        }
        try {
            java.time.LocalDate.parse(id.substring(6, 14), java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
        } catch (java.time.DateTimeException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }
}
