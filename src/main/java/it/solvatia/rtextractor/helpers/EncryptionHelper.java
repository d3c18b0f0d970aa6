/*
 * Encrypts a UTF-8 string with an RSA public key, given as Base64 X.509 text, and returns the
 * ciphertext as Base64.
 */
package it.solvatia.rtextractor.helpers;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class EncryptionHelper {

    /**
     * RSA with a Base64 X.509 public key; the result is Base64.
     */
    public static String rsaEncryptString(String text, String publicKey) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS#1 padding caps the input at the key length minus 11 bytes, for example 245 bytes
        // for a 2048-bit key. The DEFAULT flag wraps the Base64 output at 76 characters and ends
        // it with a newline.
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
    }

    /**
     * The project holds no key for the printer activation code, so it cannot be read here.
     */
    public static String decryptPrinterActivationCode(String activationCode) throws Exception {
        throw new Exception("printer activation code key not available");
    }
}
