/*
 * Serializable holder that pairs a data list with a separate total count, which may differ from
 * the list size. The list starts empty, so the getter returns null only after setDataList(null).
 */
package com.ai.bmg.common.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RetBean implements Serializable {

    private List dataList = new ArrayList();

    private int totalCount;

    public List getDataList() {
        return dataList;
    }

    public void setDataList(List dataList) {
        this.dataList = dataList;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
