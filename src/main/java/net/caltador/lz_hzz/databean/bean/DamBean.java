/*
 * Read-only drinking-water source record with name, ngsl, szLevel and a description, all held as
 * strings.
 */
package net.caltador.lz_hzz.databean.bean;

/**
 * 饮用水水源地
 */
public class DamBean extends BaseBean {

    private String name;
    private String ngsl;
    private String szLevel;
    private String des;

    public String getName() {
        return name;
    }

    public String getNgsl() {
        return ngsl;
    }

    public String getSzLevel() {
        return szLevel;
    }

    public String getDes() {
        return des;
    }
}
