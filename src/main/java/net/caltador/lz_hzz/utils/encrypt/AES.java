/*
 * Encrypts strings and files with AES in CBC mode with PKCS5 padding, using a built-in key string
 * padded by toMakekey and a fixed IV of one cipher block. The string methods turn UTF-8 text into
 * cipher bytes and pass them through HexUtil so the result is storable text; decrypt runs the same
 * steps backwards. The file methods get a cipher from initAESCipher and copy through
 * CipherInputStream or CipherOutputStream in 1024-byte chunks. Every path builds its key and IV
 * the same way, so each decrypt path can read what the matching encrypt path wrote.
 */
package net.caltador.lz_hzz.utils.encrypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.caltador.lz_hzz.utils.HexUtil;

public class AES {


    /**
     * 密钥字符串
     */
    private static final String key = "YOUR_AES_KEY";
    /**
     * 密钥补位字符
     */
    private static final String defaultV = "0";
    /**
     * 密钥长度
     */
    private static final int keyLenght = 16;

    /**
     * 加密，结果为十六进制字符串
     */
    public static String encrypt(String content) throws Exception {
        // Content is encoded as UTF-8, which decrypt mirrors when building its String. The key
        // bytes instead come from getBytes() with the platform default charset.
        byte[] byteContent = content.getBytes("utf-8");
        // 加密密码
        byte[] enCodeFormat = toMakekey(key, keyLenght, defaultV).getBytes();

        // PKCS5 padding rounds the output up to the next 16-byte multiple and adds a full block
        // when the input is already aligned: 5 bytes give 16 and 16 bytes give 32.
        byte[] encrypt_result = encrypt(enCodeFormat, byteContent);
        return HexUtil.toHex(encrypt_result);
    }

    /**
     * 解密十六进制字符串
     */
    public static String decrypt(String encrypt) throws Exception {
        byte[] enCodeFormat = toMakekey(key, keyLenght, defaultV).getBytes();
        // Expects text produced by HexUtil.toHex in encrypt. A wrong key or altered text makes
        // doFinal fail its padding check and throw to the caller.
        byte[] encode_encrypted = HexUtil.toByte(encrypt);
        byte[] decrypt_result = decrypt(enCodeFormat, encode_encrypted);
        return new String(decrypt_result, "utf-8");

    }

    /**
     * 获得指定长度的字符串，不足时在末尾重复追加补位字符
     */
    private static String toMakekey(String strKey, int minLength, String padding) {

        // Appends padding until strKey has at least minLength characters, e.g. "abc" becomes
        // "abc0000000000000". Longer keys are left unchanged, not truncated.
        if (strKey.length() < minLength) {
            // The result becomes the key bytes, and AES accepts only 16, 24 or 32 of them. A
            // longer key of any other length passes through unchanged and makes cipher.init throw
            // InvalidKeyException.
            while (strKey.length() < minLength) {
                StringBuffer strObj = new StringBuffer();
                strObj.append(strKey).append(padding);
                strKey = strObj.toString();
            }
        }
        return strKey;

    }

    /**
     * 加密
     */
    private static byte[] encrypt(byte[] byteKey, byte[] byteContent)
            throws Exception {

        // 加密密码
        SecretKeySpec skeySpec = new SecretKeySpec(byteKey, "AES");
        // 使用CBC模式，向量为全零
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Encrypt and decrypt must build the same IV, because in CBC a different IV changes the
        // first decrypted block.
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(
                new byte[cipher.getBlockSize()]));

        return cipher.doFinal(byteContent);
    }

    /**
     * 解密
     */
    private static byte[] decrypt(byte[] byteKey, byte[] byteContent)
            throws Exception {

        // 加密密码
        SecretKeySpec skeySpec = new SecretKeySpec(byteKey, "AES");
        // 使用CBC模式，向量为全零
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(
                new byte[cipher.getBlockSize()]));
        return cipher.doFinal(byteContent);

    }

    // 生成Cipher对象
    public static Cipher initAESCipher(String keyStr, int decryptMode) {

        // Any of the four caught setup exceptions is printed and leaves cipher null, so callers
        // receive null instead of an exception.
        Cipher cipher = null;
        try {
            byte[] byteKey = toMakekey(keyStr, keyLenght, defaultV).getBytes();
            // 加密密码
            SecretKeySpec skeySpec = new SecretKeySpec(byteKey, "AES");
            // 使用CBC模式，向量为全零
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(decryptMode, skeySpec, new IvParameterSpec(
                    new byte[cipher.getBlockSize()]));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        return cipher;
    }

    // 文件加密
    public static File encryptFile(File srcFile, String fileName, String path) {

        InputStream in = null;
        OutputStream out = null;
        File afile = null;
        try {
            in = new FileInputStream(srcFile);
            // 获取加密后的文件
            afile = new File(path + fileName);
            // path and fileName are joined by plain concatenation, so path must end with a
            // separator. The output file is created or truncated before any encryption happens.
            out = new FileOutputStream(afile);
            Cipher cipher = initAESCipher(key, Cipher.ENCRYPT_MODE);
            CipherInputStream cin = new CipherInputStream(in, cipher);
            int len = 0;
            byte[] buf = new byte[1024];
            // CipherInputStream encrypts as it is read, and it produces the final padded block
            // when the source reaches end of stream.
            while ((len = cin.read(buf)) != -1) {
                out.write(buf, 0, len);
                out.flush();
            }
            cin.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // On failure, any partly written output stays on disk; the null return is the caller's
            // only signal.
            afile = null;
        } catch (IOException e) {
            e.printStackTrace();
            afile = null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return afile;
    }

    // 文件解密
    public static File decryptFile(File srcFile, String fileName, String path) {

        InputStream in = null;
        OutputStream out = null;
        File afile = null;
        try {
            // 获取解密后的文件
            afile = new File(path + fileName);
            Cipher cipher = initAESCipher(key, Cipher.DECRYPT_MODE);
            in = new FileInputStream(srcFile);
            out = new FileOutputStream(afile);
            // 用cipher创建一个CipherOutputStream对象
            CipherOutputStream cout = new CipherOutputStream(out, cipher);
            int len = 0;
            byte[] buf = new byte[1024];
            while ((len = in.read(buf)) >= 0) {
                cout.write(buf, 0, len);
            }
            // Closing cout runs the cipher's final step, which writes the last block and strips
            // the padding. Without it the tail of the plaintext would be missing.
            cout.close();
        } catch (IOException e) {
            e.printStackTrace();
            afile = null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return afile;
    }

}
