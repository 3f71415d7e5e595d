/*
 * Contract for transforming a byte array under a cipher, failing with GeneralSecurityException.
 */
package crypto;

import com.google.errorprone.annotations.Immutable;

import java.security.GeneralSecurityException;

@Immutable
public interface BytesCipher {

  byte[] transform(byte[] input, int size) throws GeneralSecurityException;

}
