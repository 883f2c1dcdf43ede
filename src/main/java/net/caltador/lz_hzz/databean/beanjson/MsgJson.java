/*
 * Response carrying inbox or outbox messages in list, with ret and msg.
 */
package net.caltador.lz_hzz.databean.beanjson;

import java.util.List;

import net.caltador.lz_hzz.databean.bean.MsgBean;

/**
 * 收件箱/发件箱消息列表
 */
public class MsgJson extends BaseJson {

    private List<MsgBean> list;

    public List<MsgBean> getList() {
        return list;
    }
}
