package com.ai.bmg.bmgwebboot.service.impl;

import com.ai.bmg.bmgwebboot.service.interfaces.IHomePageSV;
import com.ai.bmg.bmgwebboot.utils.DateUtils;
import com.ai.bmg.bmgwebboot.utils.MapUtil;
import com.ai.bmg.log_record.service.WorkflowRunLogQueryService;
import com.ai.bmg.scenario.model.Scenario;
import com.ai.bmg.scenario.model.ScenarioCatalog;
import com.ai.bmg.scenario.service.ScenarioCatalogQueryService;
import com.ai.bmg.scenario.service.ScenarioQueryService;
import com.ai.bmg.tenant.model.Tenant;
import com.ai.bmg.tenant.service.TenantQueryService;
import com.ai.bmg.tenant.service.TenantService;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class HomePageSVImpl implements IHomePageSV {

    @Autowired
    private TenantQueryService tenantQueryService;

    @Autowired
    private TenantService tenantService;

    @Autowired
    private ScenarioQueryService scenarioQueryService;

    @Autowired
    private ScenarioCatalogQueryService scenarioCatalogQueryService;

    @Autowired
    private WorkflowRunLogQueryService workflowRunLogQueryService;

    @Override
    public List<Map> getBusinessSceneUsedTopNew(String dateType,String userId,String userType) throws Exception{
        Map returnMap = new HashMap();
        List<Tenant> allTenant = getAllTenantList(userId,userType);
        if (CollectionUtils.isEmpty(allTenant)) {
            return null;
        }

        Map<String,Integer> scenarioRunMap = getScenarioRunMap(allTenant, dateType);
        List<Map> scenarioRunRetList = new ArrayList<Map>();
        if (MapUtil.isNotEmpty(scenarioRunMap)) {
            List scenarioCodeList = new ArrayList();
            List<Map> scenarioRunList = new ArrayList<Map>();
            for (String scenarioCode : scenarioRunMap.keySet()) {
                Map map = new HashMap();
                map.put("scenarioCode", scenarioCode);
                map.put("runCount", scenarioRunMap.get(scenarioCode));

                scenarioRunList.add(map);
                scenarioCodeList.add(scenarioCode);
            }

            Collections.sort(scenarioRunList, new Comparator<Map>() {
                @Override
                public int compare(Map p1, Map p2) {
                    Integer runCount1 = (Integer) p1.get("runCount");
                    Integer runCount2 = (Integer) p2.get("runCount");
                    if (runCount1 < runCount2) {
                        return 1;
                    }
                    if (runCount1.intValue() == runCount2.intValue()) {
                        return 0;
                    }
                    return -1;
                }
            });

            if (scenarioRunList.size() > 5) {
                scenarioRunList = scenarioRunList.subList(0, 5);
            }

            List<Scenario> scenarioList = scenarioQueryService.findScenarioByCodeIn(scenarioCodeList);
            Map<String,String> scenarioCodeAndNameMap = new HashMap();
            for (Scenario scenario : scenarioList) {
                scenarioCodeAndNameMap.put(scenario.getCode(), scenario.getName());
            }

            for(Map map1 : scenarioRunList){
                Map map = new HashMap();
                String scenarioCode = (String)map1.get("scenarioCode");
                if (scenarioCodeAndNameMap.containsKey(scenarioCode)) {
                    map.put("SCENARIO_CODE", scenarioCode);
                    map.put("SCENARIO_NAME", scenarioCodeAndNameMap.get(scenarioCode));
                    map.put("RUN_COUNT", (Integer)map1.get("runCount"));

                    scenarioRunRetList.add(map);
                }
            }
        }
        return scenarioRunRetList;
    }

    @SuppressWarnings("rawtypes")
	@Override
    public Map getTenantUsedNum(String type ,String userId,String userType) throws Exception {
    	List<Map> returnList = new ArrayList<Map>();
    	Map returnMap = new HashMap<>();
    	
        List<Map> tenantList = new ArrayList<Map>();
        Map tenantMap = new HashMap<>();
        List<Tenant> newAllTenant = new ArrayList<Tenant>();
        List<ScenarioCatalog> scenarioCatalogParentList = scenarioCatalogQueryService.findByParentScenarioCatalogIsNull();
        List<String> scenarioCatalogNameList = new ArrayList<String>();
        List<Long> scenarioCatalogIdList = new ArrayList<Long>();
        for(ScenarioCatalog scenarioCatalog : scenarioCatalogParentList){
            scenarioCatalogNameList.add(scenarioCatalog.getName());
            scenarioCatalogIdList.add(scenarioCatalog.getScenarioCatalogId());
        }

        List<Tenant> allTenant = new ArrayList<Tenant>();
        if ("admin".equals(userType)) {
            allTenant = tenantQueryService.findAllTenant();
        }else if ("tenant".equals(userType)) {
            List<Map> tenantMapList = tenantService.findTenantBySecTenantId(userId);
            List<Long> tenantIdList = new ArrayList<Long>();
            if(tenantMapList.size()  > 0){
                for(Map tenangMap: tenantMapList){
                    tenantIdList.add(Long.valueOf(String.valueOf(tenangMap.get("tenantId"))));
                }
            }
            List<Tenant> tenants = tenantQueryService.findByTenantIdIsIn(tenantIdList);
            allTenant.addAll(tenants);
        }else if ("bpTenant".equals(userType)) {
        	 List<Map> tenantInfoMapList = tenantService.findTenantInfoBySecTenantId(userId);
     		 String tenantId = tenantInfoMapList.get(0).get("tenantId").toString();
     		 Tenant tenantSingle = tenantQueryService.findByTenantId(Long.valueOf(tenantId));
     		 allTenant.add(tenantSingle);
        }
        //only the first five tenants are counted
        if(allTenant.size() > 5){
            newAllTenant = allTenant.subList(0,5);
        }else{
            newAllTenant = allTenant;
        }

        if("month".equals(type)){
	        for(Tenant tenant : newAllTenant){
	        	String currentMonth = DateUtils.getCurrentMonth();
				//get scenario id and count on month and tenant code
	        	List<Map> allList = workflowRunLogQueryService.findAllWorkflowRunLogOnMonthAndTenantCode(tenant.getCode(),currentMonth);
				//get scenario id and count,unique
				List<Map> countList = new ArrayList<Map>();
				for(int i = 0; i < allList.size(); i++ ){
					String tenantIdStr = String.valueOf(allList.get(i).get("scenarioId"));
					int count = Integer.parseInt(String.valueOf(allList.get(i).get("count")));
					int flag = 0;
					for(int j = 0; j < countList.size(); j++){
						String tenantId_ = String.valueOf(countList.get(j).get("scenarioId"));
						int count_ = Integer.parseInt(String.valueOf(countList.get(j).get("count")));
						if(tenantIdStr.equals(tenantId_)){
							int sum = count + count_;
							countList.get(j).put("count",sum);
							flag = 1;
						}
					}
					if(flag == 0){
						countList.add(allList.get(i));
					}
				}
				//get scenario used in one scenario catalog
				List tenantUsedScenData = new ArrayList<>();
	            for(Long scenarioCatalogId : scenarioCatalogIdList){
					int sum = 0;
					List tenantUsedList = new ArrayList<>();
					if(countList.size()>0) {
						List<Map> scenarioCatalogIdMapList = scenarioCatalogQueryService.findScenarioCatalogIdAndParentCatalogIdByScenarioCatalogId(scenarioCatalogId);
						for (Map map : scenarioCatalogIdMapList) {
							tenantUsedList.add(map.get("scenarioId").toString());
						}
					}
					for(Map map: countList){
						//if tenant used list contains current map,add
					 	if(tenantUsedList.contains(map.get("scenarioId").toString())){
						  int countNum = 0;
						  countNum = Integer.parseInt(String.valueOf(map.get("count")));
						  sum += countNum;
					  }
				  }
				  tenantUsedScenData.add(sum);
			  }
			  Map tenantUsedScenMap = new HashMap<>();
			  tenantUsedScenMap.put("total",tenantUsedScenData);
			  tenantUsedScenMap.put("tenantName",tenant == null ? null : tenant.getName());
			tenantUsedScenMap.put("tenantCode",tenant == null ? null : tenant.getCode());
			tenantList.add(tenantUsedScenMap);
	        }
	        tenantMap.put("tenants",tenantList);
	        tenantMap.put("sceCatalog",scenarioCatalogNameList);
	
	
	        returnList.add(tenantMap);
	        returnMap.put("resultMap", tenantMap);
        } else if ("week".equals(type)) {
        	for(Tenant tenant : newAllTenant){
        		//get scenario id and count on week and tenant code
        		String[] spl = ((String) DateUtils.getWeekBetween(1).get(0)).split(",");
	        	String startWeekDate = spl[0];
	        	String endWeekDate = spl[spl.length - 1];
	        	//判断开始、结束时间是否是同一个月份，若开始和结束时间是同一个月份只需要检索一次数据,不是同一个月份则两个月都需要检索
	        	//produce aprtition date,like 201904,using spilt
	        	String[] startWeek = startWeekDate.split("-");
	        	String sWeek = startWeek[0]+ startWeek[1];
	        	String[] endWeek = endWeekDate.split("-");
	        	String eDate = endWeek[0] + endWeek[1];
	        	//as conditional judgement
	        	List<Map> workflowRunLogList = new ArrayList<Map>();
	        	List<Map> workflowRunLogListInfo = new ArrayList<Map>();
	        	if(sWeek.equals(eDate)){
	        		workflowRunLogList = workflowRunLogQueryService.findAllWorkflowRunLogOnWeekAndTenantCode(startWeekDate,endWeekDate,tenant.getCode(),sWeek);
	        	}else {
	        		workflowRunLogList = workflowRunLogQueryService.findAllWorkflowRunLogOnWeekAndTenantCode(startWeekDate,endWeekDate,tenant.getCode(),sWeek);
	        		workflowRunLogListInfo = workflowRunLogQueryService.findAllWorkflowRunLogOnWeekAndTenantCode(startWeekDate,endWeekDate,tenant.getCode(),eDate);
	        	}
	        	List<Map> allList = new ArrayList<>();
	        	allList.addAll(workflowRunLogList);
	        	allList.addAll(workflowRunLogListInfo);
	        	//get scenario id and count,unique
				List<Map> countList = new ArrayList<Map>();
				for(int i = 0; i < allList.size(); i++ ){
					String scenarioId = String.valueOf(allList.get(i).get("scenarioId"));
					int count = Integer.parseInt(String.valueOf(allList.get(i).get("count")));
					int flag = 0;
					for(int j = 0; j < countList.size(); j++){
						String scenarioId_ = String.valueOf(countList.get(j).get("scenarioId"));
						int count_ = Integer.parseInt(String.valueOf(countList.get(j).get("count")));
						if(scenarioId.equals(scenarioId_)){
							int sum = count + count_;
							countList.get(j).put("count",sum);
							flag = 1;
						}
					}
					if(flag == 0){
						countList.add(allList.get(i));
					}
				}
				//get scenario used in one scenario catalog
				List tenantUsedScenData = new ArrayList<>();
               	for(Long scenarioCatalogId : scenarioCatalogIdList){
	                int sum = 0;
	                List tenantUsedList = new ArrayList<>();
	                if(countList.size()>0) {
	                    List<Map> scenarioCatalogIdMapList = scenarioCatalogQueryService.findScenarioCatalogIdAndParentCatalogIdByScenarioCatalogId(scenarioCatalogId);
	                    for (Map map : scenarioCatalogIdMapList) {
	                        tenantUsedList.add(map.get("scenarioId").toString());
	                    }
	                }
	                for(Map map: countList){
	                    //if tenant used list contains current map,add
	                    if(tenantUsedList.contains(map.get("scenarioId").toString())){
	                        int countNum = 0;
	                        countNum = Integer.parseInt(String.valueOf(map.get("count")));
	                        sum += countNum;
	                    }
	                }
	                tenantUsedScenData.add(sum);
	            }
	            Map tenantUsedScenMap = new HashMap<>();
	            tenantUsedScenMap.put("total",tenantUsedScenData);
	            tenantUsedScenMap.put("tenantName",tenant == null ? null : tenant.getName());
	            tenantUsedScenMap.put("tenantCode",tenant == null ? null : tenant.getCode());
	            tenantList.add(tenantUsedScenMap);
        	}
        	 tenantMap.put("tenants",tenantList);
             tenantMap.put("sceCatalog",scenarioCatalogNameList);
             returnList.add(tenantMap);
             returnMap.put("resultMap", tenantMap);
        } else if ("day".equals(type)) {
	        for(Tenant tenant : newAllTenant){
	        	Date date = new Date();
	        	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	        	String strDay = dateFormat.format(date);
	        	//produce aprtition date,like 201904,using spilt
	        	String[] startDay = strDay.split("-");
	        	String sDay = startDay[0]+ startDay[1];
	        	String tenantCode = tenant.getCode();
	        	List<Map> allList = workflowRunLogQueryService.findAllTenantWorkflowRunLogOnDay(strDay,tenantCode,sDay);
	        	//get scenario id and count,unique
				List<Map> countList = new ArrayList<Map>();
				for(int i = 0; i < allList.size(); i++ ){
					String scenarioIdStr = String.valueOf(allList.get(i).get("scenarioId"));
					int count = Integer.parseInt(String.valueOf(allList.get(i).get("count")));
					int flag = 0;
					for(int j = 0; j < countList.size(); j++){
						String scenarioIdStr_ = String.valueOf(countList.get(j).get("scenarioId"));
						int count_ = Integer.parseInt(String.valueOf(countList.get(j).get("count")));
						if(scenarioIdStr.equals(scenarioIdStr_)){
							int sum = count + count_;
							countList.get(j).put("count",sum);
							flag = 1;
						}
					}
					if(flag == 0){
						countList.add(allList.get(i));
					}
				}
				//get scenario used in one scenario catalog
				List tenantUsedScenData = new ArrayList<>();
               for(Long scenarioCatalogId : scenarioCatalogIdList){
					int sum = 0;
					List tenantUsedList = new ArrayList<>();
					if(countList.size()>0) {
						List<Map> scenarioCatalogIdMapList = scenarioCatalogQueryService.findScenarioCatalogIdAndParentCatalogIdByScenarioCatalogId(scenarioCatalogId);
						for (Map map : scenarioCatalogIdMapList) {
							tenantUsedList.add(map.get("scenarioId").toString());
						}
					}
					for(Map map: countList){
						//if tenant used list contains current map,add
					 	if(tenantUsedList.contains(map.get("scenarioId").toString())){
						  int countNum = 0;
						  countNum = Integer.parseInt(String.valueOf(map.get("count")));
						  sum += countNum;
					  }
				  }
				  tenantUsedScenData.add(sum);
			  }
			  Map tenantUsedScenMap = new HashMap<>();
			  tenantUsedScenMap.put("total",tenantUsedScenData);
			  tenantUsedScenMap.put("tenantName",tenant == null ? null : tenant.getName());
			tenantUsedScenMap.put("tenantCode",tenant == null ? null : tenant.getCode());
			tenantList.add(tenantUsedScenMap);
	        }
	        tenantMap.put("tenants",tenantList);
	        tenantMap.put("sceCatalog",scenarioCatalogNameList);
	
	
	        returnList.add(tenantMap);
	        returnMap.put("resultMap", tenantMap);
        }

        return returnMap;
    }

    private class ScenarioTenantObj {
        private Long scenarioId;

        private String scenarioCode;

        private String scenarioName;

        private Integer scenarioStatus;

        private Long scenarioCataId;

        private Long scenarioPCataId;

        private String scenarioCataName;

        private Long rootScenarioCataId;

        private String rootScenarioCataName;

        public Long getScenarioId() {
            return scenarioId;
        }

        public void setScenarioId(Long scenarioId) {
            this.scenarioId = scenarioId;
        }

        public String getScenarioCode() {
            return scenarioCode;
        }

        public void setScenarioCode(String scenarioCode) {
            this.scenarioCode = scenarioCode;
        }

        public String getScenarioName() {
            return scenarioName;
        }

        public void setScenarioName(String scenarioName) {
            this.scenarioName = scenarioName;
        }

        public Integer getScenarioStatus() {
            return scenarioStatus;
        }

        public void setScenarioStatus(Integer scenarioStatus) {
            this.scenarioStatus = scenarioStatus;
        }

        public Long getScenarioCataId() {
            return scenarioCataId;
        }

        public void setScenarioCataId(Long scenarioCataId) {
            this.scenarioCataId = scenarioCataId;
        }

        public Long getScenarioPCataId() {
            return scenarioPCataId;
        }

        public void setScenarioPCataId(Long scenarioPCataId) {
            this.scenarioPCataId = scenarioPCataId;
        }

        public String getScenarioCataName() {
            return scenarioCataName;
        }

        public void setScenarioCataName(String scenarioCataName) {
            this.scenarioCataName = scenarioCataName;
        }

        public Long getRootScenarioCataId() {
            return rootScenarioCataId;
        }

        public void setRootScenarioCataId(Long rootScenarioCataId) {
            this.rootScenarioCataId = rootScenarioCataId;
        }

        public String getRootScenarioCataName() {
            return rootScenarioCataName;
        }

        public void setRootScenarioCataName(String rootScenarioCataName) {
            this.rootScenarioCataName = rootScenarioCataName;
        }
    }

    //builds scenario objects keyed by scenario code, each resolved to its root catalog
    private Map<String,ScenarioTenantObj> recScenarioList(List<Map> dataList){
        Map<Long,String> rootScenarioMap = new HashMap<>();
        Map<Long,Long> scenarioCataIdMap = new HashMap<>();
        Map<String,Long> scenarioCodeCataIdMap = new HashMap<>();
        Map<String,ScenarioTenantObj> scenarioObjMap = new HashMap<>();

        Long scenarioId = null;
        String scenarioCode = null;
        String scenarioName = null;
        Integer scenarioStatus = null;
        Long scenarioCataId = null;
        Long scenarioPCataId = null;
        String scenarioCataName = null;
        ScenarioTenantObj scenarioTenantObj = null;

        for(Map data : dataList){
             scenarioId = (Long)data.get("SCENARIO_ID");
             scenarioCode = (String)data.get("SCENARIO_CODE");
             scenarioName = (String)data.get("SCENARIO_NAME");
             scenarioStatus = (Integer)data.get("SCENARIO_STATUS");
             scenarioCataId = (Long)data.get("SCENARIO_CATAID");
             scenarioPCataId = (Long)data.get("SCENARIO_P_CATAID");
             scenarioCataName = (String)data.get("SCENARIO_CATA_NAME");
            if(null == scenarioPCataId){
                rootScenarioMap.put(scenarioCataId,scenarioCataName);
            }
            scenarioCataIdMap.put(scenarioCataId,scenarioPCataId);
            scenarioCodeCataIdMap.put(scenarioCode,scenarioCataId);

            scenarioTenantObj = new ScenarioTenantObj();
            scenarioTenantObj.setScenarioId(scenarioId);
            scenarioTenantObj.setScenarioCode(scenarioCode);
            scenarioTenantObj.setScenarioName(scenarioName);
            scenarioTenantObj.setScenarioStatus(scenarioStatus);
            scenarioTenantObj.setScenarioCataId(scenarioCataId);
            scenarioTenantObj.setScenarioPCataId(scenarioPCataId);
            scenarioTenantObj.setScenarioCataName(scenarioCataName);
            scenarioObjMap.put(scenarioCode,scenarioTenantObj);
        }

        Set<Long> scenarioCataIdSet = scenarioCataIdMap.keySet();
        Map<Long,Long> scenarioRecCataIdMap = new HashMap<>();
        Long _midTempId = null;
        Long _tempId = null;
        for(Long cataId: scenarioCataIdSet){
            _midTempId = cataId;

            //skip catalog ids whose root has already been resolved
            if(scenarioRecCataIdMap.containsKey(_midTempId)){
                continue;
            }

            //walk up the parent chain until a catalog without parent is reached
            while(null == _midTempId || scenarioCataIdMap.containsKey(_midTempId)){
                _tempId = scenarioCataIdMap.get(_midTempId);
                if(null == _tempId){
                    scenarioRecCataIdMap.put(cataId,_midTempId);
                    break;
                }
                _midTempId = _tempId;
            }
        }

        Set<String> scenarioCodeSet = scenarioCodeCataIdMap.keySet();
        Long rootScenarioCataId = null;
        String rootScenarioCataName = null;
        for(String codeId: scenarioCodeSet){
            scenarioCataId = scenarioCodeCataIdMap.get(codeId);
            rootScenarioCataId = scenarioRecCataIdMap.get(scenarioCataId);
            rootScenarioCataName = rootScenarioMap.get(rootScenarioCataId);
            scenarioTenantObj = scenarioObjMap.get(codeId);
            scenarioTenantObj.setRootScenarioCataId(rootScenarioCataId);
            scenarioTenantObj.setRootScenarioCataName(rootScenarioCataName);
        }

        return scenarioObjMap;
    }


}
