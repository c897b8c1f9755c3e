/*
 * Builds a RetBean from a list and a count, copying the list into a new ArrayList and turning null
 * into an empty list; the private constructor prevents instances.
 */
package com.ai.bmg.common.bean;

import java.util.ArrayList;
import java.util.List;

public class RetBeanUtils {

    private RetBeanUtils() {
    }

    public static RetBean getRetBean(List<?> dataList, int totalCount) {
        RetBean retBean = new RetBean();
        retBean.setDataList(dataList == null ? new ArrayList() : new ArrayList(dataList));
        retBean.setTotalCount(totalCount);
        return retBean;
    }
}
