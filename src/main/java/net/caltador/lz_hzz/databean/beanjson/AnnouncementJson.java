/*
 * Response carrying the notice list under data, next to the ret status and msg from BaseJson.
 */
package net.caltador.lz_hzz.databean.beanjson;

import java.util.List;

import net.caltador.lz_hzz.databean.bean.AnnouncementBean;

/**
 * 通知公告列表
 */
public class AnnouncementJson extends BaseJson {

    private List<AnnouncementBean> data;

    public List<AnnouncementBean> getData() {
        return data;
    }
}
