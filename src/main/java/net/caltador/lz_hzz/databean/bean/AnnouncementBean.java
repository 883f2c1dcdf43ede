/*
 * Read-only notice item with ids, title, time and a read flag. All values are strings with getters
 * only. A list of these arrives inside AnnouncementJson.
 */
package net.caltador.lz_hzz.databean.bean;

/**
 * 通知公告
 */
public class AnnouncementBean extends BaseBean {

    private String id;
    private String aid;
    private String title;
    private String time;
    private String isread;

    public String getId() {
        return id;
    }

    public String getAid() {
        return aid;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getIsread() {
        return isread;
    }
}
