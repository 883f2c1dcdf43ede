/*
 * Groups seven independent lists of different bean types in one BaseJson subclass, each behind its
 * own getter and setter, and each list stays null until its setter runs.
 */
package net.caltador.lz_hzz.databean.beanjson;

import java.util.List;

import net.caltador.lz_hzz.databean.bean.BzBean;
import net.caltador.lz_hzz.databean.bean.DamBean;
import net.caltador.lz_hzz.databean.bean.GateBean;
import net.caltador.lz_hzz.databean.bean.IntakeBean;
import net.caltador.lz_hzz.databean.bean.JcxxBean;
import net.caltador.lz_hzz.databean.bean.ReservoirBean;
import net.caltador.lz_hzz.databean.bean.SzBean;

public class BaseInfoJson extends BaseJson {


    /**
     * Each getter returns the stored list itself, not a copy, so a change a caller makes through
     * it is visible to every later reader of this object.
     */
    private List<SzBean> sz;
    private List<BzBean> bz;
    private List<JcxxBean> info;
    private List<ReservoirBean> sk;
    private List<IntakeBean> qsk;
    private List<DamBean> yyssyd;
    private List<GateBean> pwk;

    public List<SzBean> getSz() {
        return sz;
    }

    /**
     * Setters store the given reference as is, with no null check, so passing null clears the list
     * and later getters return null.
     */
    public void setSz(List<SzBean> sz) {
        this.sz = sz;
    }

    public List<BzBean> getBz() {
        return bz;
    }

    public void setBz(List<BzBean> bz) {
        this.bz = bz;
    }

    public List<JcxxBean> getInfo() {
        return info;
    }

    public void setInfo(List<JcxxBean> info) {
        this.info = info;
    }

    public List<ReservoirBean> getSk() {
        return sk;
    }

    public void setSk(List<ReservoirBean> sk) {
        this.sk = sk;
    }

    public List<IntakeBean> getQsk() {
        return qsk;
    }

    public void setQsk(List<IntakeBean> qsk) {
        this.qsk = qsk;
    }

    public List<DamBean> getYyssyd() {
        return yyssyd;
    }

    public void setYyssyd(List<DamBean> yyssyd) {
        this.yyssyd = yyssyd;
    }

    public List<GateBean> getPwk() {
        return pwk;
    }

    public void setPwk(List<GateBean> pwk) {
        this.pwk = pwk;
    }
}
