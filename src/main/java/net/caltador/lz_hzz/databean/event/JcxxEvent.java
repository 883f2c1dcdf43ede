/*
 * Wraps a list of JcxxBean as one event object to post. The constructor and setter keep the exact
 * list reference they are given, without copying it.
 */
package net.caltador.lz_hzz.databean.event;

import java.util.List;

import net.caltador.lz_hzz.databean.bean.JcxxBean;

public class JcxxEvent {
    private List<JcxxBean> jcxxBeanList;

    public JcxxEvent(List<JcxxBean> jcxxBeanList) {
        this.jcxxBeanList = jcxxBeanList;
    }

    public List<JcxxBean> getJcxxBeanList() {
        return jcxxBeanList;
    }

    public void setJcxxBeanList(List<JcxxBean> jcxxBeanList) {
        this.jcxxBeanList = jcxxBeanList;
    }
}
