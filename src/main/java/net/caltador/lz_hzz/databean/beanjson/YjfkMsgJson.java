/*
 * Holds a list of YjfkMsgBean items in a field named list; getList returns null until setList is
 * called.
 */
package net.caltador.lz_hzz.databean.beanjson;

import java.util.List;

import net.caltador.lz_hzz.databean.bean.YjfkMsgBean;

public class YjfkMsgJson extends BaseJson{

    private List<YjfkMsgBean> list;

    public List<YjfkMsgBean> getList() {
        return list;
    }

    public void setList(List<YjfkMsgBean> list) {
        this.list = list;
    }
}
