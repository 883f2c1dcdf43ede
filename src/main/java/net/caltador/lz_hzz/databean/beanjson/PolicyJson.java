/*
 * Keeps two lists of the same PolicyBean type under the names hzbfw and zffw; they are stored
 * separately, so a bean placed in one does not appear in the other.
 */
package net.caltador.lz_hzz.databean.beanjson;

import java.util.List;

import net.caltador.lz_hzz.databean.bean.PolicyBean;

public class PolicyJson extends BaseJson {

    private List<PolicyBean> hzbfw;
    private List<PolicyBean> zffw;

    public List<PolicyBean> getHzbfw() {
        return hzbfw;
    }

    public void setHzbfw(List<PolicyBean> hzbfw) {
        this.hzbfw = hzbfw;
    }

    public List<PolicyBean> getZffw() {
        return zffw;
    }

    public void setZffw(List<PolicyBean> zffw) {
        this.zffw = zffw;
    }
}
