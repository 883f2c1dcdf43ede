/*
 * Enumerates API kinds, each holding a json name and a desc string; parse turns any name that
 * matches no constant, null included, into Unkown instead of throwing.
 */
package net.caltador.lz_hzz.core;

public enum ApiType {
    SzRiverListJson("SzRiverListJson", "0,1000"),
    Unkown("unkown", "");

    public final String json;
    public final String desc;

    ApiType(String json, String desc) {
        this.json = json;
        this.desc = desc;
    }

    public static ApiType parse(String name) {
        try {
            return valueOf(name);
        } catch (Exception e) {
            return valueOf("Unkown");
        }
    }

    public String getDesc() {
        return desc;
    }

    public String getJson() {
        return json;
    }

}
