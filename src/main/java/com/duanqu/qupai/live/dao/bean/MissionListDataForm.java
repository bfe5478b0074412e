/*
 * Serializable list of mission data with a total, the qubi already received, an avatar string and
 * the MissionDataForm items. total is its own field and is not derived from data.size(), so, e.g.,
 * a list of 20 items can arrive with a total of 57.
 */
package com.duanqu.qupai.live.dao.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 列表任务信息
 */

public class MissionListDataForm implements Serializable {
    private long total;
    private long receivedQubi;
    private String avatar;
    private List<MissionDataForm> data;

	public void setTotal(long total) {
		this.total = total;
	}

	public long getTotal() {
		return this.total;
	}

	public void setReceivedQubi(long receivedQubi) {
		this.receivedQubi = receivedQubi;
	}

	public long getReceivedQubi() {
		return this.receivedQubi;
	}

	public void setData(List<MissionDataForm> data) {
		this.data = data;
	}

	public List<MissionDataForm> getData() {
		return this.data;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAvatar() {
		return this.avatar;
	}
}
