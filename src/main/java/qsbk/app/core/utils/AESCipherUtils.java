package qsbk.app.core.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCipherUtils {

    /**
     * AES/CBC/PKCS5Padding decryption of data with key and the bytes of iv.
     */
    public static byte[] decrypt(byte[] key, byte[] data, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv.getBytes()));
        return cipher.doFinal(data);
    }
}
