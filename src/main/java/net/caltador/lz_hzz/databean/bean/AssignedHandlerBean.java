/*
 * Holds one handler entry: user id, name, phone, admin division code, operate value, usertag and a
 * row number, with toString joining name and usertag.
 */
package net.caltador.lz_hzz.databean.bean;

import net.caltador.lz_hzz.utils.StringUtils;

public class AssignedHandlerBean extends BaseBean {
	private String operate;
	private String UserID;
	private String Name;
	private String Phone;
	private String adminDivCode;
	private String usertag;
	private int rowid;

	public String getUserID() {
		return UserID;
	}
	public void setUserID(String userID) {
		this.UserID = userID;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		this.Name = name;
	}
	public String getPhone() {
		return Phone;
	}
	public void setPhone(String phone) {
		this.Phone = phone;
	}

	public String getOperate() {
		return operate;
	}

	public void setOperate(String operate) {
		this.operate = operate;
	}

	public String getAdminDivCode() {
		return adminDivCode;
	}

	public void setAdminDivCode(String adminDivCode) {
		this.adminDivCode = adminDivCode;
	}

	public int getRowid() {
		return rowid;
	}

	public void setRowid(int rowid) {
		this.rowid = rowid;
	}

	public String getUsertag() {
		return usertag;
	}

	public void setUsertag(String usertag) {
		this.usertag = usertag;
	}

	/**
	 * Joins name and usertag with no separator, using an empty string for each part that
	 * StringUtils.isEmpty rejects; name X with usertag Y gives XY, and an empty usertag gives just
	 * X.
	 */
	@Override
	public String toString() {
		return (StringUtils.isEmpty(getName())?"":getName())+ (StringUtils.isEmpty(getUsertag())?"":getUsertag());
	}
}
