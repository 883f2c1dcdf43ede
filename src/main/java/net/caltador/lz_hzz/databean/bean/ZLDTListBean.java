/*
 * Holds one ZLDT entry: an info text and its tm time string, both null until set.
 */
package net.caltador.lz_hzz.databean.bean;

/**
 * ZLDT信息
 */
public class ZLDTListBean extends BaseBean {


	private String info; //	信息
	private String tm; 	//时间

	public String getTm() {
		return tm;
	}

	public void setTm(String tm) {
		this.tm = tm;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
