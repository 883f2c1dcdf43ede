/*
 * Holds two lists, event of PatrolEventBean and path of PatrolPathBean, each with its own getter
 * and setter; nothing keeps their sizes or contents in step.
 */
package net.caltador.lz_hzz.databean.beanjson;

import java.util.List;

import net.caltador.lz_hzz.databean.bean.PatrolEventBean;
import net.caltador.lz_hzz.databean.bean.PatrolPathBean;

/**
 * @描述 河道巡查时获取足迹的bean
 */

public class PatrolPathJson extends BaseJson {

    private List<PatrolEventBean> event;
    private List<PatrolPathBean> path;

    public List<PatrolEventBean> getEvent() {
        return event;
    }

    public void setEvent(List<PatrolEventBean> event) {
        this.event = event;
    }

    public List<PatrolPathBean> getPath() {
        return path;
    }

    public void setPath(List<PatrolPathBean> path) {
        this.path = path;
    }
}
