/*
 * Keeps a list of EventLogListBean items in the data field; getData returns null until setData has
 * been called.
 */
package net.caltador.lz_hzz.databean.beanjson;

import java.util.List;

import net.caltador.lz_hzz.databean.bean.EventLogListBean;

public class EventLogListJson extends BaseJson {

    private List<EventLogListBean> data;

    public List<EventLogListBean> getData() {
        return data;
    }

    public void setData(List<EventLogListBean> data) {
        this.data = data;
    }
}
