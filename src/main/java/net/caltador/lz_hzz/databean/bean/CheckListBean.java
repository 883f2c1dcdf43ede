/*
 * Carries one patrol record as plain strings: ids, related name, start and end times, submitter,
 * event count, length, and a valid text with its color.
 */
package net.caltador.lz_hzz.databean.bean;

/**
 *
 * @Description:巡河记录
 */
public class CheckListBean extends BaseBean {

	private String ID;
	private String riverID;
	private String relateName;
	/**
	 * startTM and endTM are unparsed strings, so ordering or durations need parsing first;
	 * comparing them as text only works if their format sorts correctly.
	 */
	private String startTM;
	private String endTM;
	private String submitter;
	/**
	 * The count is kept as text; callers must parse it before doing arithmetic, and it is null
	 * until set.
	 */
	private String eventNum;
	private String length;
	private String validStr;
	/**
	 * Paired with validStr; the color format is not constrained here.
	 */
	private String validColor;

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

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

	public String getStartTM() {
		return startTM;
	}

	public void setStartTM(String startTM) {
		this.startTM = startTM;
	}

	public String getEndTM() {
		return endTM;
	}

	public void setEndTM(String endTM) {
		this.endTM = endTM;
	}

	public String getSubmitter() {
		return submitter;
	}

	public void setSubmitter(String submitter) {
		this.submitter = submitter;
	}

	public String getEventNum() {
		return eventNum;
	}

	public void setEventNum(String eventNum) {
		this.eventNum = eventNum;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getValidStr() {
		return validStr;
	}

	public void setValidStr(String validStr) {
		this.validStr = validStr;
	}

	public String getValidColor() {
		return validColor;
	}

	public void setValidColor(String validColor) {
		this.validColor = validColor;
	}


}
