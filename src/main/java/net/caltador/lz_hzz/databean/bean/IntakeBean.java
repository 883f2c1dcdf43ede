/*
 * Read-only water intake record: name, xkqsl, nqsl, usage and description. All are strings with
 * getters only.
 */
package net.caltador.lz_hzz.databean.bean;

/**
 * 取水口
 */
public class IntakeBean extends BaseBean {

    private String name;
    private String xkqsl;
    private String nqsl;
    private String usage;
    private String des;

    public String getName() {
        return name;
    }

    public String getXkqsl() {
        return xkqsl;
    }

    public String getNqsl() {
        return nqsl;
    }

    public String getUsage() {
        return usage;
    }

    public String getDes() {
        return des;
    }
}
