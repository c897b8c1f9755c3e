/*
 * Turns the executeInner body of a generated process class into a brace-wrapped code block, stores
 * it under a versioned class name in the database and in Redis, then signals ability op server
 * nodes to reload it by registering sub-nodes through ZkCommands. hotLoading and
 * loadNodeAllClassLoad send the same signals ("all" or one class name) without storing new code.
 * The other methods read and write per-node hashes kept by SaveAndRefreshRedis, where the key
 * "online" marks a live node and is skipped when statuses are listed. getAllHotLoadClassCode
 * serves cached code and refills Redis from the database when the cache is empty.
 */
package com.ai.bmg.bmgwebboot.service.impl;

import com.ai.aif.log4x.util.StringUtils;
import com.ai.bmg.ability.model.AbilityHotLoad;
import com.ai.bmg.ability.service.AbilityHotLoadService;
import com.ai.bmg.bmgwebboot.service.SaveAndRefreshRedis;
import com.ai.bmg.bmgwebboot.service.interfaces.IHotLoadSV;
import com.ai.bmg.zk.api.ZkCommands;
import com.ai.bmg.zk.core.BmgZKFactory;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class HotLoadSVImpl implements IHotLoadSV {

    private static final Logger log = LoggerFactory.getLogger(HotLoadSVImpl.class);


    @Autowired
    private AbilityHotLoadService abilityHotLoadService;

    @Autowired
    private SaveAndRefreshRedis saveAndRefreshRedis;

    /**
     * Returns "1" when the code block was parsed, saved to the database and Redis, and every known
     * node was signalled. Returns "0" if any step inside the try throws.
     */
    @Override
    public String hotLoad(Map param) {
        /*
        参数：
        FILE_NAME
        JAVA_CODE
        abilityCode
        version
         */
        String abilityCode=(String) param.get("abilityCode");
        String fileName=(String) param.get("FILE_NAME");
        String javaCode=(String) param.get("JAVA_CODE");
        String version= (String) param.get("version");

        // Example: fileName "OrderDeal_AIProcess" with version "2" gives "OrderDeal_V2_AIProcess".
        // A name without "_AIProcess" such as "OrderDeal" becomes "OrderDeal_AIProcess", because
        // the replace has nothing to match.
        String versionName="_V"+version;

        // This runs before the try block, so a null FILE_NAME throws out of the method instead of
        // returning "0".
        String newFileName=fileName.replace("_AIProcess",versionName)+"_AIProcess";
        BufferedReader reader = null;
        try
        {
            reader=new BufferedReader(new StringReader(javaCode));
            // The stored text opens with "{" here and is closed at the end, so the copied
            // statements form one block without the method signature.
            StringBuffer  sbf=new StringBuffer("{");
            // start turns on at the executeInner signature line, which is not copied itself.
            // preLogger is set while lines of a logger block are being skipped.
            boolean start=false;
            boolean preLogger=false;
            String tempStr;
            while((tempStr=reader.readLine())!=null)
            {
                // indexOf > 0 requires the token to come after at least one character, so a line
                // that begins with "executeInner" does not start copying.
                if(tempStr.indexOf("executeInner")>0)
                {
                    start=true;
                }
                else if(start==false)
                {
                }
                else if(tempStr.indexOf("logger")>0)
                {
                    preLogger=true;
                }
                else if(preLogger==true) {
                    // Any line containing "}" ends the skip, and that line is dropped as well.
                    if(tempStr.indexOf("}")>=0)
                        preLogger=false;
                }
                else
                {
                    // Every fully qualified Map is first reduced to plain Map, so the next three
                    // lines qualify each use exactly once and never yield java.util.java.util.Map.
                    // replaceAll takes a regex, so the dots here match any character.
                    tempStr=tempStr.replaceAll("java.util.Map","Map");
                    tempStr=tempStr.replaceAll(" Map"," java.util.Map");
                    tempStr=tempStr.replaceAll("\tMap","\tjava.util.Map");
                    tempStr=tempStr.replaceAll("\\(Map\\)","(java.util.Map)");
                    // The code block is stored without import statements, so these framework types
                    // are rewritten to fully qualified names.
                    tempStr=tempStr.replaceAll("CsfTreeNode","com.ai.comframe.csf.container.CsfTreeNode");
                    tempStr=tempStr.replaceAll("IVmServiceInvoke","com.ai.comframe.vm.service.IVmServiceInvoke");
                    tempStr=tempStr.replaceAll("VmServiceInvokeFactory","com.ai.comframe.vm.service.VmServiceInvokeFactory");
                    // In the replacement string the backslash makes "$" literal, so $sysParams,
                    // $busiParams and $bpmContext become the plain tokens $1, $2 and $3, in the
                    // order of the executeInner parameters.
                    tempStr=tempStr.replaceAll("\\$sysParams","\\$1");
                    tempStr=tempStr.replaceAll("\\$busiParams","\\$2");
                    tempStr=tempStr.replaceAll("\\$bpmContext","\\$3");
                    // This is a plain replace, not a regex, so the parentheses are matched
                    // literally.
                    tempStr=tempStr.replace("getVmServiceInvoke((","getVmServiceInvoke(");
                    sbf.append(tempStr);
                    sbf.append(System.lineSeparator());

                    if(tempStr.indexOf("return $returnv;")>0)
                    {
                        break;
                    }
                }
            }
            sbf.append("}");
            reader.close();

            // The record is looked up by the versioned class name. An existing record keeps its
            // abilityCode, createDate and dataStatus, and only its version, run code and doneDate
            // change.
            AbilityHotLoad abilityHotLoad=abilityHotLoadService.findByAbilityClassName(newFileName);

            if(null==abilityHotLoad){
                abilityHotLoad=new AbilityHotLoad();
                abilityHotLoad.setAbilityCode(abilityCode);
                abilityHotLoad.setVersion(version);
                abilityHotLoad.setAbilityClassName(newFileName);
                abilityHotLoad.setRunCode(sbf.toString());
                abilityHotLoad.setCreateDate(new Date());
                abilityHotLoad.setDoneDate(new Date());
                abilityHotLoad.setDataStatus("1");
            }else{
                abilityHotLoad.setVersion(version);
                abilityHotLoad.setRunCode(sbf.toString());
                abilityHotLoad.setDoneDate(new Date());
            }
            // The generated block is also printed to standard output between marker lines.
            System.out.println("##################java代码块#######################");
            System.out.println(sbf.toString());
            System.out.println("####################java代码块#####################");

            // Both stores are written before any node is signalled. If one of them throws, the
            // catch returns "0", and writes already made are not undone here.
            abilityHotLoadService.saveAbilityHotLoad(abilityHotLoad);
            saveAndRefreshRedis.saveHotLoadClassCode(newFileName,sbf.toString());

            Set<String> abilityOpServerNodes= saveAndRefreshRedis.getAllAbilityOpServerList();
            // With no registered nodes, the code is stored but no reload signal is sent.
            if(CollectionUtils.isNotEmpty(abilityOpServerNodes))
            {
                ZkCommands zkCommands= BmgZKFactory.getInstance();
                for(String node:abilityOpServerNodes)
                    zkCommands.registerSubNode(node, newFileName);

            }

            return "1";
        }catch(Exception e)
        {
            // The single exception is passed as the last argument, so SLF4J logs it with its stack
            // trace rather than using it to fill the {} placeholder.
            log.error("HotLoadSVImpl.hotLoad--{}服务流热集群热加载出现异常",e);
            return "0";
        }


    }

    /**
     * Builds one single-entry map per node, from the node name to a list of {"status": value}
     * maps, with one entry per load key other than "online". The key name is not included, so each
     * status is identified only by its position in the list.
     */
    @Override
    public List<Map> getAllAbilityOpServerList() {
        Set<String> set= saveAndRefreshRedis.getAllAbilityOpServerList();
        List<Map> retList=new ArrayList<>();
        if(CollectionUtils.isNotEmpty(set)) {
            for(String node:set) {
                Set<String> loadCacheKeySet= saveAndRefreshRedis.getAbilityOpServerLoadKey(node);
                // A node whose key set is null or empty is left out of the result.
                if(null!=loadCacheKeySet&&loadCacheKeySet.size()>0) {
                    Map retMap=new HashMap();
                    List<Map> mapList=new ArrayList<>();
                    String status=null;
                    Map addMap=null;
                    for(String key:loadCacheKeySet) {
                        if("online".equals(key))
                            continue;
                        status= saveAndRefreshRedis.getAbilityOpServerStatus(node,key);
                        addMap=new HashMap();
                        addMap.put("status", status);
                        mapList.add(addMap);
                    }
                    retMap.put(node, mapList);
                    retList.add(retMap);
                }
            }
        }
        return retList;
    }


    /**
     * Registers the "all" sub-node for a single node and returns "1". A ZkCommands failure is
     * logged and returns "-1".
     */
    @Override
    public String loadNodeAllClassLoad(String node){

        ZkCommands zkCommands= BmgZKFactory.getInstance();
        try {
            zkCommands.registerSubNode(node, "all");
        } catch (Exception e) {
            log.error("HotLoadSVImpl.loadNodeAllClassLoad--{}服务流热集群热加载全量数据出现异常",e);
            return "-1";
        }
        return "1";
    }

    @Override
    public Map<String,String> getAllHotLoadClassCode(){
        Map<String,String> HotLoadClassCodeMap= saveAndRefreshRedis.getAllHotLoadClassCode();
        if(null==HotLoadClassCodeMap||HotLoadClassCodeMap.isEmpty()){
            try {
                List<AbilityHotLoad> list =abilityHotLoadService.findAllAbilityHotLoad();
                // If the database also has no rows, the original null or empty Redis result is
                // returned unchanged.
                if(CollectionUtils.isNotEmpty(list)) {
                    HotLoadClassCodeMap = new HashMap<String, String>();
                    for(AbilityHotLoad abilityHotLoad:list) {
                        HotLoadClassCodeMap.put(abilityHotLoad.getAbilityClassName(), abilityHotLoad.getRunCode());
                    }
                    saveAndRefreshRedis.saveBatchHotLoadClassCode(HotLoadClassCodeMap);
                }
            }catch(Exception e) {
                log.error("HotLoadSVImpl.getAllHotLoadClassCode--{}数据库读取等待热加载的代码块出现异常",e);
                // A database or Redis write failure during the refill returns null rather than a
                // partial map.
                return null;
            }
        }

        return HotLoadClassCodeMap;
    }

    @Override
    public String getHotLoadClassCode(String key) {
        return saveAndRefreshRedis.getHotLoadClassCode(key);
    }


    @Override
    public String deleteAllAbilityOpServerHotLoadInfo(String node) {
        saveAndRefreshRedis.deleteAllAbilityOpServerHotLoadInfo(node);
        return "1";
    }

    @Override
    public String addAbilityOpServerHotLoadInfo(String node,String inKey,String value) {
        // An "online" key also adds the node through addAbilityOpServerNode. The same key is
        // stored as ordinary hot-load info and skipped by the status readers.
        if("online".equals(inKey))
            saveAndRefreshRedis.addAbilityOpServerNode(node);
        saveAndRefreshRedis.addAbilityOpServerHotLoadInfo(node, inKey, value);
        return "1";

    }

    @Override
    public String addAbilityOpServerHotLoadInfoMap(String node,Map<String,String> infoMap) {
        // The "node" entry is removed from the caller's own map before storage, so the caller sees
        // that change.
        infoMap.remove("node");
        saveAndRefreshRedis.addAbilityOpServerHotLoadInfoMap(node, infoMap);
        return "1";
    }

    @Override
    public List<Map> getAbilityOpServerInfo(String instanceName) throws Exception {
        List<Map> retList=new ArrayList<>();
        Set<String> abilityOpServerLoadKey = saveAndRefreshRedis.getAbilityOpServerLoadKey(instanceName);
        for(String processName:abilityOpServerLoadKey){
            if("online".equals(processName))
                continue;
            else{
                Map map=new HashMap();
                String status = saveAndRefreshRedis.getAbilityOpServerStatus(instanceName, processName);
                map.put("processName",processName);
                map.put("status",status);
                retList.add(map);
            }
        }
        return retList;
    }

    @Override
    public Map hotLoading(String type,String instanceName,String processName) throws Exception {
        Map retMap=new HashMap();
        ZkCommands zkCommands= BmgZKFactory.getInstance();
        if("all".equals(type)) {
            Set<String> set = saveAndRefreshRedis.getAllAbilityOpServerList();
            if(null!=set&&set.size()>0)
            {
                for(String node:set)
                    zkCommands.registerSubNode(node, "all");
            }
        }else if("instance".equals(type)&&StringUtils.isNotEmpty(instanceName)) {
            zkCommands.registerSubNode(instanceName, "all");
        }else if("node".equals(type)&&StringUtils.isNotEmpty(instanceName)&&StringUtils.isNotEmpty(processName)) {
            zkCommands.registerSubNode(instanceName, processName);
        }
        retMap.put("RESULT_CODE", "1");
        retMap.put("RESULT_MSG", "执行完成");
        return retMap;
    }


    /**
     * Runs the same line parsing on a fixed executeInner sample and prints the resulting block.
     * The logger check comes before the start check, and every "Map" is qualified, not only those
     * after a space, a tab or in a cast.
     */
    public static void main(String[] args) {

        String str="protected java.util.Map executeInner(java.util.Map $sysParams, java.util.Map $busiParams, java.util.Map $bpmContext) throws Exception {\n" +
                        "        String _TASK_JUGE_RESULT = \"\";\n" +
                        "        java.util.Map $returnv = null;\n" +
                        "        CsfTreeNode $inTreeNode = new CsfTreeNode();\n" +
                        "        CsfTreeNode $processReturnTreeNode = new CsfTreeNode();\n" +
                        "        $inTreeNode.clear();\n" +
                        "        if ($busiParams != null && $inTreeNode != null) {\n" +
                        "            CsfTreeNode sourceTree = new CsfTreeNode($busiParams);\n" +
                        "            $inTreeNode.put(\"BUSI_INFO/busiCode\", sourceTree.get(\"busiCode\"));\n" +
                        "            $inTreeNode.put(\"BUSI_INFO/operCode\", sourceTree.get(\"operCode\"));\n" +
                        "            $inTreeNode.put(\"BUSI_INFO/ACCESS_NUM\", sourceTree.get(\"ACCESS_NUM\"));\n" +
                        "            $inTreeNode.put(\"BUSI_INFO/MKT_ID\", sourceTree.get(\"MKT_ID\"));\n" +
                        "            $inTreeNode.put(\"BUSI_INFO/DISTRICT_ID\", sourceTree.get(\"DISTRICT_ID\"));\n" +
                        "            $inTreeNode.put(\"BUSI_INFO/ORDER_LIST\", sourceTree.get(\"ORDER_LIST\"));\n" +
                        "            $inTreeNode.put(\"BUSI_INFO/ORDER_DATA\", sourceTree.get(\"ORDER_DATA\"));\n" +
                        "        }\n" +
                        "        Map request3 = (Map) $inTreeNode.toBaseStructure();\n" +
                        "        if (logger.isDebugEnabled()) {\n" +
                        "            logger.debug(\"sequence:3,request is :\" + request3);\n" +
                        "        }\n" +
                        "        IVmServiceInvoke proxy3 = VmServiceInvokeFactory.getVmServiceInvoke(\"custom\");\n" +
                        "        Object rtn3 = proxy3.invokeService(\"oua_IBusiDealBeforeOrderCSV_deal\", request3, $sysParams);\n" +
                        "        if (logger.isDebugEnabled()) {\n" +
                        "            logger.debug(\"sequence:3,reponse is :\" + rtn3);\n" +
                        "        }\n" +
                        "        $bpmContext.put(\"task_3\", rtn3);\n" +
                        "        if (rtn3 != null && $processReturnTreeNode != null) {\n" +
                        "            CsfTreeNode sourceTree = new CsfTreeNode(rtn3);\n" +
                        "            $processReturnTreeNode.put(\"/ORDER_ID\", sourceTree.get(\"/\"));\n" +
                        "        }\n" +
                        "\n" +
                        "        $returnv = (java.util.Map) $processReturnTreeNode.toBaseStructure();\n" +
                        "        return $returnv;\n" +
                        "    }";

        BufferedReader reader = null;
        try
        {
            reader=new BufferedReader(new StringReader(str));
            StringBuffer  sbf=new StringBuffer("{");
            boolean start=false;
            boolean preLogger=false;
            String tempStr=null;
            while((tempStr=reader.readLine())!=null)
            {
                if(tempStr.indexOf("executeInner")>0)
                {
                    start=true;
                }else if(tempStr.indexOf("logger")>0)
                {
                    preLogger=true;
                }else if(preLogger==true) {
                    if(tempStr.indexOf("}")>=0)
                        preLogger=false;
                }else if(start==false)
                {
                }
                else
                {
                    tempStr=tempStr.replaceAll("java.util.Map","Map");

                    tempStr=tempStr.replaceAll("Map","java.util.Map");
                    tempStr=tempStr.replaceAll("\tMap","\tjava.util.Map");
                    tempStr=tempStr.replaceAll("\\(Map\\)","(java.util.Map)");
                    tempStr=tempStr.replaceAll("CsfTreeNode","com.ai.comframe.csf.container.CsfTreeNode");
                    tempStr=tempStr.replaceAll("IVmServiceInvoke","com.ai.comframe.vm.service.IVmServiceInvoke");
                    tempStr=tempStr.replaceAll("VmServiceInvokeFactory","com.ai.comframe.vm.service.VmServiceInvokeFactory");
                    tempStr=tempStr.replaceAll("\\$sysParams","\\$1");
                    tempStr=tempStr.replaceAll("\\$busiParams","\\$2");
                    tempStr=tempStr.replaceAll("\\$bpmContext","\\$3");
                    sbf.append(tempStr);
                    sbf.append(System.lineSeparator());

                    if(tempStr.indexOf("return $returnv;")>0)
                    {
                        break;
                    }
                }
            }
            sbf.append("}");
            System.out.println(sbf);
            reader.close();

        }catch (Exception e){}
    }

}
