/*
 * Contact record with read-only id, name, reach and district. It also has a selected flag, the
 * only field with a setter.
 */
package net.caltador.lz_hzz.databean.bean;

/**
 * 联系人
 */
public class ContactsBean extends BaseBean {

    private String UserID;
    private String name;
    private String reachName;
    private String district;
    /**
     * This flag starts as false. FilterArrayAdapter can match it with the condition
     * "selected=true".
     */
    private boolean selected;

    public String getUserID() {
        return UserID;
    }

    public String getName() {
        return name;
    }

    public String getReachName() {
        return reachName;
    }

    public String getDistrict() {
        return district;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
