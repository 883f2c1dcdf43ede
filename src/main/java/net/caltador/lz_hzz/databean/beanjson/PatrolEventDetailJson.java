/*
 * A flat holder for one record: eighteen String fields and two lists of RiverFileUploadBean, each
 * with a plain getter and setter and nothing tying them together. No value is validated or
 * converted, so date and time fields such as submitDate and handleTime stay exactly as the strings
 * that were set.
 */
package net.caltador.lz_hzz.databean.beanjson;

import java.util.List;

import net.caltador.lz_hzz.databean.bean.RiverFileUploadBean;

public class PatrolEventDetailJson extends BaseJson {

    /**
     * Every field starts null, and any getter called before its setter returns null, so callers
     * must allow for that on each field.
     */
    private String ID;
    private String reachName;
    private String title;
    private String submitter;
    private String submitDate;
    private String item;
    private String description;
    /**
     * LGTD and LATD keep their upper-case names in the accessors (getLGTD, getLATD) and are plain
     * strings, so numeric use needs parsing, which throws NumberFormatException on non-numeric
     * text.
     */
    private String LGTD;
    private String LATD;
    /**
     * uploadFiles and dealFiles share the element type RiverFileUploadBean but are separate lists,
     * and setting one never touches the other.
     */
    private List<RiverFileUploadBean> uploadFiles;
    private List<RiverFileUploadBean> dealFiles;
    private String status;
    private String handlerContact;
    /**
     * handlerAndContact is a separate field from handlerContact; neither is derived from the other
     * or from handlerOrg.
     */
    private String handlerAndContact;
    private String handlerOrg;
    private String handleTime;
    private String handlerDescription;
    private String link;
    private String riverID;
    private String place;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getReachName() {
        return reachName;
    }

    public void setReachName(String reachName) {
        this.reachName = reachName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubmitter() {
        return submitter;
    }

    public void setSubmitter(String submitter) {
        this.submitter = submitter;
    }

    public String getSubmitDate() {
        return submitDate;
    }

    public void setSubmitDate(String submitDate) {
        this.submitDate = submitDate;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLGTD() {
        return LGTD;
    }

    public void setLGTD(String LGTD) {
        this.LGTD = LGTD;
    }

    public String getLATD() {
        return LATD;
    }

    public void setLATD(String LATD) {
        this.LATD = LATD;
    }

    public List<RiverFileUploadBean> getUploadFiles() {
        return uploadFiles;
    }

    /**
     * The setter keeps the caller's list reference, so later changes the caller makes to that list
     * show through getUploadFiles.
     */
    public void setUploadFiles(List<RiverFileUploadBean> uploadFiles) {
        this.uploadFiles = uploadFiles;
    }

    public List<RiverFileUploadBean> getDealFiles() {
        return dealFiles;
    }

    public void setDealFiles(List<RiverFileUploadBean> dealFiles) {
        this.dealFiles = dealFiles;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getHandlerContact() {
        return handlerContact;
    }

    public void setHandlerContact(String handlerContact) {
        this.handlerContact = handlerContact;
    }

    public String getHandlerAndContact() {
        return handlerAndContact;
    }

    public void setHandlerAndContact(String handlerAndContact) {
        this.handlerAndContact = handlerAndContact;
    }

    public String getHandlerOrg() {
        return handlerOrg;
    }

    public void setHandlerOrg(String handlerOrg) {
        this.handlerOrg = handlerOrg;
    }

    public String getHandleTime() {
        return handleTime;
    }

    public void setHandleTime(String handleTime) {
        this.handleTime = handleTime;
    }

    public String getHandlerDescription() {
        return handlerDescription;
    }

    public void setHandlerDescription(String handlerDescription) {
        this.handlerDescription = handlerDescription;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getRiverID() {
        return riverID;
    }

    public void setRiverID(String riverID) {
        this.riverID = riverID;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }
}
