/*
 * Converts attested credential data between its binary form and separate fields. parse copies the
 * fixed AAGUID and reads the credential ID by its length prefix. It then CBOR-decodes the rest
 * and, if the first decoded item is a map, fills an RsaPublicKey or EccPublicKey from the map's
 * integer labels. encode concatenates the same four parts back together. equals compares the
 * AAGUID, credential ID and public key.
 */
package fido2.client;

import com.normelia.fido2sdk.cbor.CborException;
import com.normelia.fido2sdk.parameter.Algorithm;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

public final class AttestedCredentialData {
    public final byte[] aaguid = new byte[16];
    public byte[] credentialId = new byte[0];
    /**
     * Defaults to an EC key, but parse sets it to null when the trailing bytes yield no map.
     */
    public PublicKey2 publicKey = new EccPublicKey();

    // Layout: 16-byte AAGUID, 2-byte big-endian credential ID length, credential ID, CBOR COSE public key
    public static AttestedCredentialData parse(byte[] encoded) throws CborException {
        AttestedCredentialData aaData = new AttestedCredentialData();
        // Eighteen is the AAGUID plus the two length bytes; shorter input is rejected before
        // indexes 16 and 17 are read.
        if (encoded.length < 18) {
            throw new CborException("Invalid input");
        }
        System.arraycopy(encoded, 0, aaData.aaguid, 0, 16);
        // Big-endian length; masking with 255 undoes byte sign extension, so bytes 0x01 and 0x02
        // give 258.
        int credentialIdLength = (encoded[17] & 255) + ((encoded[16] & 255) << 8);
        // The ID must fit in what follows the header: a 20-byte input allows at most 2 ID bytes,
        // so a length of 3 fails.
        if (credentialIdLength > encoded.length - 18) {
            throw new CborException("Invalid input");
        }
        aaData.credentialId = new byte[credentialIdLength];
        System.arraycopy(encoded, 18, aaData.credentialId, 0, credentialIdLength);
        int offset = credentialIdLength + 18;
        byte[] cborPublicKey = new byte[encoded.length - offset];
        System.arraycopy(encoded, offset, cborPublicKey, 0, encoded.length - offset);
        CborDecoder decoder = new CborDecoder(new ByteArrayInputStream(cborPublicKey));
        LinkedList cborItems = new LinkedList();
        // Items are collected until readItem returns null; only the first is used and any later
        // ones are ignored.
        while (true) {
            CborItem cborItem = decoder.readItem();
            if (cborItem == null) {
                break;
            }
            cborItems.add(cborItem);
        }
        if (cborItems.size() >= 1 && (cborItems.get(0) instanceof MapItem)) {
            MapItem mapItem = (MapItem) cborItems.get(0);
            // Four map entries: RSA key; five: EC key
            if (mapItem.keys.size() == 4) {
                RsaPublicKey rsaKey = new RsaPublicKey();
                Iterator iterator = mapItem.keys.iterator();
                while (iterator.hasNext()) {
                    CborItem key = (CborItem) iterator.next();
                    // A label of another CBOR type leaves k at 0, which matches no case, so it is
                    // skipped like any unlisted label.
                    int k = 0;
                    if (key instanceof NegativeInteger) {
                        k = ((NegativeInteger) key).value.intValue();
                    } else if (key instanceof UnsignedInteger) {
                        k = ((UnsignedInteger) key).value.intValue();
                    }
                    switch (k) {
                        case -2:
                            // Each value is cast to the type its label expects; a value of another
                            // type raises ClassCastException, which parse does not catch.
                            rsaKey.exponent = ((CborByteString) mapItem.get(key)).getBytes();
                            break;
                        case -1:
                            rsaKey.modulus = ((CborByteString) mapItem.get(key)).getBytes();
                            break;
                        case 1:
                            rsaKey.keyType = ((UnsignedInteger) mapItem.get(key)).value.intValue();
                            break;
                        case 3:
                            // The algorithm must be a negative integer that Algorithm accepts as
                            // RSA; otherwise the unchecked InvalidParameterException escapes
                            // instead of a CborException.
                            rsaKey.algorithm = Algorithm.decode(((NegativeInteger) mapItem.get(key)).value.intValue());
                            if (!Algorithm.isRsaAlgorithm(rsaKey.algorithm)) {
                                throw new InvalidParameterException("Unsupported RSA algorithm");
                            }
                            break;
                    }
                }
                aaData.publicKey = rsaKey;
                return aaData;
            }
            // Any other entry count, such as 3 or 6, is rejected.
            if (mapItem.keys.size() != 5) {
                throw new InvalidParameterException("Unsupported COSE public key sent");
            }
            EccPublicKey eccKey = new EccPublicKey();
            Iterator iterator2 = mapItem.keys.iterator();
            while (iterator2.hasNext()) {
                CborItem key2 = (CborItem) iterator2.next();
                int k2 = 0;
                if (key2 instanceof NegativeInteger) {
                    k2 = ((NegativeInteger) key2).value.intValue();
                } else if (key2 instanceof UnsignedInteger) {
                    k2 = ((UnsignedInteger) key2).value.intValue();
                }
                switch (k2) {
                    case -3:
                        eccKey.y = ((CborByteString) mapItem.get(key2)).getBytes();
                        break;
                    case -2:
                        eccKey.x = ((CborByteString) mapItem.get(key2)).getBytes();
                        break;
                    case -1:
                        eccKey.curve = ((UnsignedInteger) mapItem.get(key2)).value.intValue();
                        break;
                    case 1:
                        eccKey.keyType = ((UnsignedInteger) mapItem.get(key2)).value.intValue();
                        break;
                    case 3:
                        // Same label handling as the RSA branch; this branch also reads the curve
                        // at -1 and the y coordinate at -3.
                        eccKey.algorithm = Algorithm.decode(((NegativeInteger) mapItem.get(key2)).value.intValue());
                        if (!Algorithm.isEccAlgorithm(eccKey.algorithm)) {
                            throw new InvalidParameterException("Unsupported ECC algorithm");
                        }
                        break;
                }
            }
            aaData.publicKey = eccKey;
            return aaData;
        }
        // Reached when nothing was decoded or the first item is not a map.
        aaData.publicKey = null;
        return aaData;
    }

    public final byte[] encode() throws CborException {
        // ByteBuffer writes big-endian by default, so the two length bytes match what parse reads
        // at offsets 16 and 17.
        byte[][] slices = {this.aaguid, ByteBuffer.allocate(2).putShort((short) this.credentialId.length).array(), this.credentialId, this.publicKey.encode()};
        int totalLength = 0;
        for (int i = 0; i < 4; i++) {
            totalLength += slices[i].length;
        }
        byte[] result = new byte[totalLength];
        int j = 0;
        for (int i2 = 0; i2 < 4; i2++) {
            byte[] slice = slices[i2];
            System.arraycopy(slice, 0, result, j, slice.length);
            j += slice.length;
        }
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        // When only this key is null, the NullPointerException from calling equals on it is caught
        // and gives false; a null obj fails instanceof first.
        try {
            if (!(obj instanceof AttestedCredentialData)) {
                return false;
            }
            AttestedCredentialData that = (AttestedCredentialData) obj;
            if (!Arrays.equals(that.aaguid, this.aaguid) || !Arrays.equals(this.credentialId, that.credentialId)) {
                return false;
            }
            if (this.publicKey == null && that.publicKey == null) {
                return true;
            }
            return this.publicKey.equals(that.publicKey);
        } catch (NullPointerException e) {
            return false;
        }
    }
}
