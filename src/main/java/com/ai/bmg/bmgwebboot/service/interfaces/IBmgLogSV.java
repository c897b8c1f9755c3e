/*
 * Declares logging calls: two saves take lists of raw Maps, saveProcessBmgLog also has an overload
 * that takes no input, and the query filters by a raw Map of conditions.
 */
package com.ai.bmg.bmgwebboot.service.interfaces;

import com.ai.bmg.log_record.model.ProcessRunLog;

import java.util.List;
import java.util.Map;

public interface IBmgLogSV {
    
    void saveWfBmgLog(List<Map> bmgLogList) throws Exception;

    void saveProcessBmgLog(List<Map> abiLogList) throws Exception;
    
    void saveProcessBmgLog() throws Exception;
    
    String saveAbiRunCount() throws Exception;
    
    List<ProcessRunLog> findAllProcessRunLogByCondition(Map condition)  throws Exception;
    
}
