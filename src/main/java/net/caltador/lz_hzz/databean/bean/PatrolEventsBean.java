/*
 * Carries one patrol event: description, river id and related name, handle state, flow time,
 * submit date, problem source, title, id, step and color. All of these are strings, and none is
 * checked.
 */
package net.caltador.lz_hzz.databean.bean;

/**
 *
 * @Description:巡河事件
 */
public class PatrolEventsBean extends BaseBean {

    private String description;
    private String riverID;
    private String relateName;
    /**
     * The only field here that starts with a capital letter, while its accessors are still named
     * getHandleState and setHandleState.
     */
    private String HandleState;
    private String flowTime;
    /**
     * submitDate and flowTime are unparsed strings, so comparing them needs parsing first.
     */
    private String submitDate;
    private String problemSource;
    private String title;
    private String ID;
    private String step;
    /**
     * Stored as text; its format is left to whoever sets it.
     */
    private String color;

    public String getRiverID() {
        return riverID;
    }

    public void setRiverID(String riverID) {
        this.riverID = riverID;
    }

    public String getRelateName() {
        return relateName;
    }

    public void setRelateName(String relateName) {
        this.relateName = relateName;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSubmitDate() {
        return submitDate;
    }

    public void setSubmitDate(String submitDate) {
        this.submitDate = submitDate;
    }

    public String getProblemSource() {
        return problemSource;
    }

    public void setProblemSource(String problemSource) {
        this.problemSource = problemSource;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHandleState() {
        return HandleState;
    }

    /**
     * The parameter handleState differs in case from the field HandleState, so the bare assignment
     * reaches the field; renaming the parameter to HandleState would make it assign to itself.
     */
    public void setHandleState(String handleState) {
        HandleState = handleState;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getFlowTime() {
        return flowTime;
    }

    public void setFlowTime(String flowTime) {
        this.flowTime = flowTime;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }
}
