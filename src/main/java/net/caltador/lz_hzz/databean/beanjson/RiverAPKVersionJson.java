/*
 * Version response: an apkfile string and an int version that can be compared with
 * CommonUtil.getVersionCode.
 */
package net.caltador.lz_hzz.databean.beanjson;

/**
 * 应用市场的版本信息
 */
public class RiverAPKVersionJson extends BaseJson {

    private String apkfile;
    private int version;

    public String getApkfile() {
        return apkfile;
    }

    public int getVersion() {
        return version;
    }
}
