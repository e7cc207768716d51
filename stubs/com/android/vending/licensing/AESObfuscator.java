/*
 * Stand-in for the licensing library's AESObfuscator: AES with a key made from the salt, the
 * package name and the device id, so a value reads back only where it was written. A value it did
 * not make throws ValidationException.
 */
package com.android.vending.licensing;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESObfuscator {
    private final byte[] key;
    private final String header;

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
        header = applicationId + "|";
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt);
            key = digest.digest((applicationId + deviceId).getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // This stub uses the two halves of one SHA-256 digest as the AES key and the IV. The
        // licensing library instead derives its key with PBKDF2 and uses a fixed IV, so values
        // written by one cannot be read by the other.
        c.init(mode, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(Arrays.copyOfRange(key, 16, 32)));
        return c;
    }

    public String obfuscate(String original) {
        try {
            byte[] plain = (header + original).getBytes(StandardCharsets.UTF_8);
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public String unobfuscate(String obfuscated) throws ValidationException {
        String plain;
        try {
            byte[] data = Base64.getDecoder().decode(obfuscated);
            plain = new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            throw new ValidationException(e.getMessage());
        }
        if (!plain.startsWith(header)) {
            throw new ValidationException("not made by this obfuscator");
        }
        return plain.substring(header.length());
    }
}
