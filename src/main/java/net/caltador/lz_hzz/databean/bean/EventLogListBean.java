/*
 * Read-only event log line: a text string and its time.
 */
package net.caltador.lz_hzz.databean.bean;

/**
 * 事件日志
 */
public class EventLogListBean extends BaseBean {

    private String str;
    private String time;

    public String getStr() {
        return str;
    }

    public String getTime() {
        return time;
    }
}
