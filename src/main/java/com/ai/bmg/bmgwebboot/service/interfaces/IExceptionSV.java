/*
 * Declares four calls on exception entries, keyed by a String code or a Long id. modifyException
 * returns a primitive long, while operateException returns a boxed Long that may be null.
 */
package com.ai.bmg.bmgwebboot.service.interfaces;

import java.util.List;
import java.util.Map;

public interface IExceptionSV {
    List<Map> queryException(String code) throws Exception;

    Long operateException(String operType, String code) throws Exception;

    long modifyException(Long id, String code, String remark) throws Exception;

    void deleteException(Long id) throws Exception;
}
