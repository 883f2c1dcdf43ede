/*
 * Read-only record of a copied event. It holds the event id and its log id, name, time, source,
 * handling state, colour and read flag. Every value stays a String, so isread and color carry
 * whatever text the parsed data held.
 */
package net.caltador.lz_hzz.databean.bean;

/**
 * 抄送事件
 */
public class EventsCsBean extends BaseBean {

    private String ID;
    private String eventLogID;
    private String name;
    private String time;
    private String source;
    private String handleState;
    private String color;
    private String isread;

    public String getID() {
        return ID;
    }

    public String getEventLogID() {
        return eventLogID;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public String getSource() {
        return source;
    }

    public String getHandleState() {
        return handleState;
    }

    public String getColor() {
        return color;
    }

    public String getIsread() {
        return isread;
    }
}
