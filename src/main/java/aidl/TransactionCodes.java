/*
 * Uses reflection on the nested `$Stub` class of the type named by the descriptor. It records each
 * static `TRANSACTION_` int field in a map from its code to the field name without the prefix. The
 * lookup runs once, from the constructor.
 */
package aidl;

import java.lang.reflect.Field;
import java.util.HashMap;

// Maps the TRANSACTION_ codes declared on an AIDL stub to their method names.
public class TransactionCodes {
    private HashMap<Integer, String> transactions = new HashMap<>();
    private String descriptor;
    TransactionCodes(String descriptor) {
        this.descriptor = descriptor;
        loadTransactions();
    }

    private void loadTransactions() {
        try {
            Class c = Class.forName(descriptor + "$Stub");
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().startsWith("TRANSACTION_")) {
                    f.setAccessible(true);
                    // The field is static, so the object argument to `getInt` is ignored.
                    int transactionId = f.getInt(c);
                    String transactionName = f.getName().replaceFirst("TRANSACTION_", "");
                    transactions.put(transactionId, transactionName);
                }
            }
        } catch (ClassNotFoundException | IllegalAccessException e) {
            // A missing class or unreadable field is only printed, so the map may stay partly or
            // wholly empty.
            e.printStackTrace();
        }
    }
}
