package com.ai.bmg.bmgwebboot.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName PageUtil
 */
public class PageUtil {
    public static <T> List<T> getPagedData(List all, int start, int end){
        if(null == all || all.size() == 0){
            // can not find all data by search
            return null;
        }

        if( start < 0 || end < 0){
            // if start and end val illegal, return all data
            return all;
        }

        int length = all.size();
        List<T> list = new ArrayList<T>();
        for (int i = 0; i < length; i++){
            if (i >= start -1 && i <= end -1 ){// page data start is 1
                list.add((T) all.get(i));
            }
        }
        return list;
    }
}
