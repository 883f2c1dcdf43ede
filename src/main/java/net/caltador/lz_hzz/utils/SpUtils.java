/*
 * Keeps app settings in one private SharedPreferences file named "waterenv", with every value
 * stored as AES-encrypted text. put turns any object into its toString text, encrypts it and
 * commits it synchronously. Each typed getter reads a string, decrypts it unless it equals the
 * default's text, and parses it into the requested type. For example, put("n", 5) followed by
 * getInt("n", 0) returns 5.
 */
package net.caltador.lz_hzz.utils;

import android.content.Context;
import android.content.SharedPreferences;

import net.caltador.lz_hzz.utils.encrypt.AES;

public class SpUtils {

    private SharedPreferences sp;
    private static SpUtils sputil;

    public SpUtils(Context context) {
        sp = context.getSharedPreferences("waterenv", Context.MODE_PRIVATE);
    }

    /**
     * Caches the first instance it creates, so the context passed on later calls is ignored. The
     * constructor is public, so other instances over the same file can also exist.
     */
    public static final SpUtils getInstance(Context context) {
        if (sputil == null) {
            sputil = new SpUtils(context);
        }
        return sputil;
    }

    public boolean put(String key, Object object) {
        SharedPreferences.Editor edit = sp.edit();
        String jiami = null;
        if (object != null)
            try {

                jiami = AES.encrypt(object.toString());


            } catch (Exception e) {
                e.printStackTrace();
            }
        // When object is null or encryption throws, jiami stays null and null is written for the
        // key.
        edit.putString(key, jiami);
        return edit.commit();
    }

    public String getString(String key, String defaultValue) {
        String shuju = sp.getString(key, defaultValue);
        // Decryption is skipped when the stored text equals the default, which is how a missing
        // key returns the default unchanged. A null default becomes "null" in the comparison and
        // is covered by the null check.
        if (shuju != null && !shuju.equals("" + defaultValue))
            try {
                shuju = AES.decrypt(shuju);
            } catch (Exception e) {
                e.printStackTrace();
            }
        return shuju;
    }

    public int getInt(String key, int defaultValue) {
        String shuju = sp.getString(key, defaultValue + "");
        // With no entry, the default comes back as text, e.g. "0" for getInt(k, 0), which skips
        // decryption and parses back to 0. If decryption fails, the hex text stays and the parse
        // throws NumberFormatException.
        if (!shuju.equals("" + defaultValue))
            try {
                shuju = AES.decrypt(shuju);
            } catch (Exception e) {
                e.printStackTrace();
            }
        return Integer.parseInt(shuju);
    }

    public long getLong(String key, long defaultValue) {
        String shuju = sp.getString(key, defaultValue + "");
        if (!shuju.equals("" + defaultValue))
            try {
                shuju = AES.decrypt(shuju);
            } catch (Exception e) {
                e.printStackTrace();
            }
        return Long.parseLong(shuju);
    }

    public float getFloat(String key, float defaultValue) {
        String shuju = sp.getString(key, defaultValue + "");
        if (!shuju.equals("" + defaultValue))
            try {
                shuju = AES.decrypt(shuju);
            } catch (Exception e) {
                e.printStackTrace();
            }
        return Float.parseFloat(shuju);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String shuju = sp.getString(key, defaultValue + "");
        if (!shuju.equals("" + defaultValue))
            try {
                shuju = AES.decrypt(shuju);
            } catch (Exception e) {
                e.printStackTrace();
            }
        return Boolean.parseBoolean(shuju);
    }

    public boolean contains(String key) {
        if (key == null) {
            return false;
        }
        return sp.contains(key);
    }

    public boolean clear() {
        return sp.edit().clear().commit();
    }

    public boolean remove(String key) {
        if (key == null || key.isEmpty()) {
            return false;
        }
        return sp.edit().remove(key).commit();
    }

}
