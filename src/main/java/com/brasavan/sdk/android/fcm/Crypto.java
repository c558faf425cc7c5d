/*
 * Wraps AES in ECB mode with PKCS5 padding. random() makes 16-character key strings, and encrypt
 * and decrypt turn a key string into a key and run the cipher over UTF-8 text, so decrypt reverses
 * encrypt only with the same key string.
 */
package com.brasavan.sdk.android.fcm;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidParameterSpecException;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {

    // 16 printable ASCII characters
    public static String random(){
        Random generator = new SecureRandom();
        StringBuilder randomStringBuilder = new StringBuilder();
        int randomLength = 16;
        char tempChar;
        for (int i = 0; i < randomLength; i++){
            // nextInt(96) gives 0 to 95, so each char falls in 32 to 127 and encodes as one byte;
            // sixteen of them make a 16-byte AES-128 key through generateKey.
            tempChar = (char) (generator.nextInt(96) + 32);
            randomStringBuilder.append(tempChar);
        }
        return randomStringBuilder.toString();
    }

    private static SecretKey generateKey(String keyString) {
        // Key bytes come from the platform default charset; AES needs 16, 24 or 32 bytes,
        // otherwise cipher init throws InvalidKeyException.
        return new SecretKeySpec(keyString.getBytes(), "AES");
    }

    public static byte[] encrypt(String message, String keyString) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        SecretKey secretKey = generateKey(keyString);
        Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, secretKey);
        return cipher.doFinal(message.getBytes("UTF-8"));
    }

    public static String decrypt(byte[] cipherText, String keyString) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidParameterSpecException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, UnsupportedEncodingException {
        SecretKey secretKey = generateKey(keyString);
        Cipher cipher = getCipher(Cipher.DECRYPT_MODE, secretKey);
        return new String(cipher.doFinal(cipherText),"UTF-8");
    }

    private static Cipher getCipher(int cipherMode, SecretKey secretKey) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
        // A fresh Cipher is built per call, so no cipher state is shared between callers; ECB
        // takes no IV, which is why init needs only the mode and key.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(cipherMode, secretKey);
        return cipher;
    }

}
