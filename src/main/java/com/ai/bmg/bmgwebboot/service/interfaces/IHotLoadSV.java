/*
 * Declares hot-load operations on ability operation servers keyed by an opPath, plus registries of
 * hot-loaded class codes. Only getAbilityOpServerInfo and hotLoading declare throws Exception. The
 * rest return Strings, maps or a list of maps with no checked exceptions.
 */
package com.ai.bmg.bmgwebboot.service.interfaces;

import java.util.List;
import java.util.Map;

public interface IHotLoadSV {

    public String hotLoad(Map hotLoadInfo);

    public List<Map> getAllAbilityOpServerList();
    
    /**
     * 加载节点上所有最新的程序
     */
    public String loadNodeAllClassLoad(String opPath);
    
    /**
     * 获取系统所有已热加载的classcode
     */
    public Map<String,String> getAllHotLoadClassCode();
    
    public String getHotLoadClassCode(String keyStr);
    
    public String deleteAllAbilityOpServerHotLoadInfo(String opPath);
    
    
    public String addAbilityOpServerHotLoadInfo(String opPath,String classCode,String classFullName);
    
    public String addAbilityOpServerHotLoadInfoMap(String opPath,Map<String,String> serverMap);

    List<Map> getAbilityOpServerInfo(String opPath) throws Exception;

    Map hotLoading(String opPath,String className,String classCode) throws Exception;
}
