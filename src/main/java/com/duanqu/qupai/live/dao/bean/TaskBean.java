/*
 * Serializable holder that pairs a set string with its list of SubTaskBean entries; both fields
 * stay null until their setters run.
 */
package com.duanqu.qupai.live.dao.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 套餐的内容
 */
public class TaskBean implements Serializable {
    private String set;
    /**
     * The setter keeps the caller's list reference, so later edits to that list show through
     * getTaskList.
     */
    private List<SubTaskBean> taskList;

    public void setSet(String set) {
        this.set = set;
    }

    public String getSet() {
        return set;
    }

    public void setTaskList(List<SubTaskBean> taskList) {
        this.taskList = taskList;
    }

    public List<SubTaskBean> getTaskList() {
        return taskList;
    }
}
