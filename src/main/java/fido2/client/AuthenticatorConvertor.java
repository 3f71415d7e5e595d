/*
 * Turns client message data into a list of authenticators. getAuthenticators parses the
 * authenticator data, takes its extensions and decodes a string-to-integer map from them. It
 * filters that map with removeNonSupported, picks a manufacturer platform from the keys, and
 * builds one DeviceAuthenticator per remaining key whose integer maps to an AuthenticatorMenu. A
 * missing or empty stage, or a CborException, only logs and leaves the parsed list null. The
 * returned list holds the parsed authenticators, then a "53" entry if any were parsed, and always
 * ends with a "50" entry.
 */
package fido2.client;

import android.text.TextUtils;
import android.util.Log;

import com.normelia.fido2sdk.Authenticator;
import com.normelia.fido2sdk.cbor.CborException;
import com.normelia.fido2sdk.common.AuthenticatorMenu;
import com.normelia.fido2sdk.osec.bean.ClientMessageData;
import fido2.client.logging.LogUtil2;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

public final class AuthenticatorConvertor {
    public static ArrayList getAuthenticators(ClientMessageData clientMessageData) {
        ArrayList<Authenticator> result = new ArrayList<>();
        ArrayList<Authenticator> parsedAuthenticators = null;
        Authenticator.Platform platform = Authenticator.Platform.NULL;
        try {
            if (clientMessageData == null || clientMessageData.authenticatorData == null) {
                // Log.w runs only when LogUtil2.intercept returns false; the same pattern guards
                // the other warnings.
                if (!LogUtil2.intercept(5, "Fido2S-Convertor", "getAuthenticators ClientMessageData is null")) {
                    Log.w("Fido2S-Convertor", "getAuthenticators ClientMessageData is null");
                }
            } else {
                byte[] authenticatorData = clientMessageData.authenticatorData;
                byte[] extensions = AuthenticatorDataParser.parse(authenticatorData).extensions;
                if (extensions == null || extensions.length == 0) {
                    Fido2Log.error("Convertor", "getAuthenticators Extensions is null");
                } else {
                    ExtensionsParser extensionsParser = ExtensionsParser.parse(extensions);
                    CborStringIntMap cborStringIntMap = CborStringIntMap.parse(extensionsParser.cborString);
                    HashMap<String, Integer> gmSupports = cborStringIntMap.map;
                    if (gmSupports == null || gmSupports.keySet().isEmpty()) {
                        Fido2Log.error("Convertor", "getAuthenticators GMSupports is null");
                    } else {
                        // removeNonSupported edits the map in place and returns it. As a result,
                        // supportedKeys, gmSupports and allSupports below are one object, and the
                        // manufacturer scan sees only the filtered keys.
                        HashMap<String, Integer> supportedKeys = removeNonSupported(cborStringIntMap.map, clientMessageData.nonSupportCert);
                        if (supportedKeys == null || supportedKeys.keySet().size() == 0) {
                            Fido2Log.error("Convertor", "getAuthenticators gmSupportsKeys is null");
                        } else {
                            HashMap<String, Integer> allSupports = cborStringIntMap.map;
                            Authenticator.Platform manufacture = Authenticator.Platform.NULL;
                            // A 16-character key starting with "004A" carries the manufacturer code at positions 4..8
                            if (allSupports != null) {
                                Iterator<String> keyIterator = allSupports.keySet().iterator();
                                // Stops at the first key whose code yields a platform other than
                                // null or NULL; if none does, manufacture ends as NULL. HashMap
                                // order is unspecified, so with several matching keys the choice
                                // is not fixed.
                                while (true) {
                                    if (!keyIterator.hasNext()) {
                                        manufacture = Authenticator.Platform.NULL;
                                        break;
                                    }
                                    String key = keyIterator.next();
                                    if (!TextUtils.isEmpty(key) && key.startsWith("004A") && key.length() == 16) {
                                        manufacture = Authenticator.Platform.getManufacture(key.substring(4, 8));
                                        if (manufacture != null && manufacture != Authenticator.Platform.NULL) {
                                            break;
                                        }
                                    }
                                }
                            }
                            String text = extensionsParser.getText();
                            ArrayList<Authenticator> found = new ArrayList<>();
                            Iterator<String> aaguidIterator = supportedKeys.keySet().iterator();
                            while (aaguidIterator.hasNext()) {
                                String aaguid = aaguidIterator.next();
                                // A key mapped to null is skipped silently.
                                Integer index = supportedKeys.get(aaguid);
                                Fido2Log.info("Convertor", "aaguid=" + aaguid + " index=" + index);
                                if (index != null) {
                                    AuthenticatorMenu menu = AuthenticatorMenu.fromIndex(index);
                                    // An index without a menu entry is skipped with a warning
                                    // rather than failing the whole list.
                                    if (menu == null) {
                                        if (!LogUtil2.intercept(5, "Fido2S-Convertor", "AuthenticatorMenu not contained")) {
                                            Log.w("Fido2S-Convertor", "AuthenticatorMenu not contained");
                                        }
                                    } else {
                                        String aaguidUuid = "";
                                        if (!TextUtils.isEmpty(aaguid)) {
                                            try {
                                                // The key's ASCII bytes are read as two big-endian
                                                // longs. A key shorter than 16 characters throws
                                                // BufferUnderflowException, which is caught below
                                                // and leaves the UUID string empty. Characters past
                                                // the sixteenth are ignored.
                                                ByteBuffer buffer = ByteBuffer.wrap(aaguid.getBytes(StandardCharsets.US_ASCII));
                                                UUID uuid = new UUID(buffer.getLong(), buffer.getLong());
                                                aaguidUuid = uuid.toString();
                                            } catch (Exception e) {
                                                LogUtil2.report(6, "Fido2S-Convertor", "aaguidToUUID error", e);
                                                Log.e("Fido2S-Convertor", "aaguidToUUID error", e);
                                            }
                                        }
                                        Authenticator deviceAuthenticator = new DeviceAuthenticator(menu.authType, aaguidUuid, menu.uvm, menu.securityLevel, manufacture);
                                        // Every authenticator gets the same version text taken
                                        // from the extensions.
                                        deviceAuthenticator.setTaVersion(text);
                                        found.add(deviceAuthenticator);
                                    }
                                }
                            }
                            parsedAuthenticators = found;
                        }
                    }
                }
            }
        } catch (CborException e) {
            LogUtil2.report(6, "Fido2S-Convertor", "getAuthenticators CborException", e);
            Log.e("Fido2S-Convertor", "getAuthenticators CborException", e);
        }
        if (parsedAuthenticators != null && parsedAuthenticators.size() > 0) {
            // The extra entries reuse the first parsed authenticator's platform; otherwise
            // platform stays NULL.
            platform = parsedAuthenticators.get(0).getPlatform();
            result.addAll(parsedAuthenticators);
            DeviceAuthenticator extraAuthenticator = new DeviceAuthenticator("53", "", Authenticator.UVM.NULL, Authenticator.SecurityLevel.NULL, platform);
            result.add(extraAuthenticator);
        }
        // Added on every path, including null input, so the result is never empty.
        DeviceAuthenticator defaultAuthenticator = new DeviceAuthenticator("50", "", Authenticator.UVM.NULL, Authenticator.SecurityLevel.NULL, platform);
        result.add(defaultAuthenticator);
        return result;
    }

    /**
     * Removes, in place, every key whose integer equals any byte of nonSupportCert, and returns
     * the same map; a null or empty nonSupportCert leaves it unchanged.
     */
    public static HashMap<String, Integer> removeNonSupported(HashMap<String, Integer> map, byte[] nonSupportCert) {
        if (nonSupportCert != null && nonSupportCert.length > 0) {
            ArrayList toRemove = new ArrayList();
            for (byte b : nonSupportCert) {
                for (String key : map.keySet()) {
                    Integer index = map.get(key);
                    // The byte is signed, so 0x85 matches only an index of -123, not 133.
                    if (index != null && index.intValue() == b) {
                        toRemove.add(key);
                    }
                }
            }
            // Keys are removed after both loops end because removing while iterating keySet would
            // throw ConcurrentModificationException; a key listed twice is simply removed once.
            Iterator iterator = toRemove.iterator();
            while (iterator.hasNext()) {
                map.remove((String) iterator.next());
            }
        }
        return map;
    }
}
