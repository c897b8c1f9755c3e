package com.ai.bmg.bmgwebboot.service.impl;

import com.ai.bmg.bmgwebboot.service.interfaces.IHomePageSV;
import com.ai.bmg.bmgwebboot.utils.DateUtils;
import com.ai.bmg.log_record.service.WorkflowRunLogQueryService;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Home page statistics: business usage success rates by month, week or day,
 * and the success and failure counts for a scene.
 */
@Service
@Transactional
public class HomePageSVImpl  implements IHomePageSV{

	@Autowired
	private WorkflowRunLogQueryService workflowRunLogQueryService;


	/**
     * Success rates of the five most used abilities over the recent months, weeks or days.
     * @param type "month", "week" or "day"
     * @return map holding "resultMap"; empty for any other type
     */
    @Override
    public Map getBusinessUsedSuccessRate(String type) throws Exception {
    	  Map returnMap=new HashMap();
	    	if ("month".equals(type)) {
    		//业务场景使用情况（包括使用次数）-按月
    		List<String> last7Months = DateUtils.getLast7Months();
    		List<Map> totalList=new ArrayList<Map>();
    		for (String strMonth : last7Months) {
    			List<Map> allUsedList =workflowRunLogQueryService.findAllWorkflowRunLogOfAbilityOnMonth(strMonth);
    			List<Map> countList=new ArrayList<Map>();
    			 for(int i=0;i<allUsedList.size();i++){
    				 String abilityId=String.valueOf(allUsedList.get(i).get("abilityId"));
    				 int count=Integer.parseInt(String.valueOf(allUsedList.get(i).get("count")));
    	    		 int flag=0;
    	    		 for(int j=0;j<countList.size();j++){
    	    			 String abilityId_=String.valueOf(countList.get(j).get("abilityId"));
    	    			 int count_=Integer.parseInt(String.valueOf(countList.get(j).get("count")));
    	    			 
    	    			 if(abilityId.equals(abilityId_)){
    	    				 int sum=count+count_;
    	    				 countList.get(j).put("count", sum);
    	    				 flag=1;
    	    			 }
    	    		 }
    	    		 if(flag==0){
    	    			 countList.add(allUsedList.get(i));
    	    		 }
    			 }
    			 totalList.addAll(countList);
    		}
    		List<Map> countArrayList=new ArrayList<Map>();
    		for(int i=0;i<totalList.size();i++){
    			 String scenarioId=String.valueOf(totalList.get(i).get("abilityId"));
   				 int count=Integer.parseInt(String.valueOf(totalList.get(i).get("count")));
   				 int flag=0;
    			 for(int j=0;j<countArrayList.size();j++){
    				 String scenarioId_=String.valueOf(countArrayList.get(j).get("abilityId"));
    				 int count_=Integer.parseInt(String.valueOf(countArrayList.get(j).get("count")));
    				 
    				 if(scenarioId.equals(scenarioId_)){
    					 int sum=count+count_;
    					 countArrayList.get(j).put("count", sum);
    					 flag=1;
    				 }
    			 }
    			 if(flag==0){
    				 countArrayList.add(totalList.get(i));
    			 }
    		}
    		//对countArrayList中的元素进行排序
    		Collections.sort(countArrayList, new Comparator<Map>(){
    			public int compare(Map o1, Map o2){    
    				Integer value1 = Integer.valueOf(o1.get("count").toString());    
    				Integer value2 = Integer.valueOf( o2.get("count").toString());    
    				return value2.compareTo(value1);    
    				}    
    		}); 
    		List<String> alist=new ArrayList<String>();
    		List abilityNameList=new ArrayList();
    		for(int i=0;i<countArrayList.size();i++){
    			if(i<5){
    				alist.add(countArrayList.get(i).get("abilityId").toString());
    				abilityNameList.add(countArrayList.get(i).get("abilityName"));
    			}
    		}
    		//所有成功率
    		List abilityUsedList=new ArrayList();
    		Map map;
    		Map mapFin=new HashMap();
    		Long sum;
    		
    		for (String abilityIdStr : alist) {
    			List<Long> rateStrList= new ArrayList<Long>();
    			for (String strMonth : last7Months) {
    				List<Map> countInfoList=new ArrayList<Map>();
    		       List<Map> allInfoList =workflowRunLogQueryService.findAllWorkflowRunLogOnMonthAndAbilityId(abilityIdStr, strMonth);
    		       //遍历合并能力id相同的logList
    		       for(int i=0;i<allInfoList.size();i++){
    					 String abilityId=String.valueOf(allInfoList.get(i).get("abilityId"));
    					 int successnum=Integer.parseInt(String.valueOf(allInfoList.get(i).get("successnum")));
    					 int failnum=Integer.parseInt(String.valueOf(allInfoList.get(i).get("failnum")));
    		    		 int flag=0;
    		    		 for(int j=0;j<countInfoList.size();j++){
    		    			 String abilityId_=String.valueOf(countInfoList.get(j).get("abilityId"));
    		    			 int successnum_=Integer.parseInt(String.valueOf(countInfoList.get(j).get("successnum")));
    		    			 int failnum_=Integer.parseInt(String.valueOf(countInfoList.get(j).get("failnum")));
    		    			 
    		    			 if(abilityId.equals(abilityId_)){
    		    				 int successnumsum=successnum+successnum_;
    		    				 int failnumsum=failnum+failnum_;
    		    				 countInfoList.get(j).put("successnum", successnumsum);
    		    				 countInfoList.get(j).put("failnum", failnumsum);
    		    				 flag=1;
    		    			 }
    		    		 }
    		    		 if(flag==0){
    		    			 countInfoList.add(allInfoList.get(i));
    		    		 }
    				 }
    		       //统计当前能力的成功率
    		       if(countInfoList.size()>0){
    		    	   Long successnum=Long.valueOf(String.valueOf(countInfoList.get(0).get("successnum")))*100;
    		    	   sum=Long.valueOf(String.valueOf(countInfoList.get(0).get("successnum")))+Long.valueOf(String.valueOf(countInfoList.get(0).get("failnum")));
    		    	   
    		    	   rateStrList.add(Long.valueOf(Math.round(successnum/sum)));
    		    	   
    		       }else{
    		    	   rateStrList.add(0l);
    		       }
    			}
	    		map=new HashMap();
	    		map.put("successRate", rateStrList);
	    		abilityUsedList.add(map);
    		}
    		mapFin.put("lists", abilityUsedList);
    		mapFin.put("abilityName", abilityNameList);
    		mapFin.put("dates", DateUtils.getLast7Months());
    		returnMap.put("resultMap", mapFin);
		}else if("week".equals(type))
		{
			List<String> weekBetween = DateUtils.getWeekBetween(7);
			
    		List<Map> totalList=new ArrayList<Map>();
    		for (String strWeek : weekBetween) {
    			String[] spl = strWeek.split(",");
    			String startWeekDate = spl[0];
    			String endWeekDate = spl[spl.length-1];
    			
    			String[] startWeek = startWeekDate.split("-");
    			String sWeek = startWeek[0]+startWeek[1];
    			
    			String[] endWeek = endWeekDate.split("-");
    			String eDate = endWeek[0]+endWeek[1];
    			
    			List<Map> workflowRunLogList = new ArrayList<Map>();
    			List<Map> workflowRunLogListInfo = new ArrayList<Map>();
    			if(sWeek.equals(eDate))
    			{
    				workflowRunLogList = workflowRunLogQueryService.findAllWorkflowRunLogOnWeekAndAbilityId(startWeekDate, endWeekDate, sWeek);
    			}else {
					workflowRunLogList = workflowRunLogQueryService.findAllWorkflowRunLogOnWeekAndAbilityId(startWeekDate, endWeekDate, sWeek);
					workflowRunLogListInfo = workflowRunLogQueryService.findAllWorkflowRunLogOnWeekAndAbilityId(startWeekDate, endWeekDate, eDate);
				}
    			//相同的场景合并
    			List<Map> allList =new ArrayList<>();
    			allList.addAll(workflowRunLogList);
    			allList.addAll(workflowRunLogListInfo);
    			List<Map> countList=new ArrayList<Map>();
    			 for(int i=0;i<allList.size();i++){
    				 String scenarioId=String.valueOf(allList.get(i).get("abilityId"));
    				 int count=Integer.parseInt(String.valueOf(allList.get(i).get("count")));
    	    		 int flag=0;
    	    		 for(int j=0;j<countList.size();j++){
    	    			 String scenarioId_=String.valueOf(countList.get(j).get("abilityId"));
    	    			 int count_=Integer.parseInt(String.valueOf(countList.get(j).get("count")));
    	    			 
    	    			 if(scenarioId.equals(scenarioId_)){
    	    				 int sum=count+count_;
    	    				 countList.get(j).put("count", sum);
    	    				 flag=1;
    	    			 }
    	    		 }
    	    		 if(flag==0){
    	    			 countList.add(allList.get(i));
    	    		 }
    			 }
    			 totalList.addAll(countList);
    		}
    		
    		//遍历totalList,求同一场景的count和
    		List<Map> countArrayList=new ArrayList<Map>();
    		for(int i=0;i<totalList.size();i++){
    			 String scenarioId=String.valueOf(totalList.get(i).get("abilityId"));
   				 int count=Integer.parseInt(String.valueOf(totalList.get(i).get("count")));
   				 int flag=0;
    			 for(int j=0;j<countArrayList.size();j++){
    				 String scenarioId_=String.valueOf(countArrayList.get(j).get("abilityId"));
    				 int count_=Integer.parseInt(String.valueOf(countArrayList.get(j).get("count")));
    				 
    				 if(scenarioId.equals(scenarioId_)){
    					 int sum=count+count_;
    					 countArrayList.get(j).put("count", sum);
    					 flag=1;
    				 }
    			 }
    			 if(flag==0){
    				 countArrayList.add(totalList.get(i));
    			 }
    		}
    		//对countArrayList中的元素进行排序
    		Collections.sort(countArrayList, new Comparator<Map>(){
    			public int compare(Map o1, Map o2){    
    				Integer value1 = Integer.valueOf(o1.get("count").toString());    
    				Integer value2 = Integer.valueOf( o2.get("count").toString());    
    				return value2.compareTo(value1);    
    				}    
    		}); 
    		List<String> alist=new ArrayList<String>();
    		List abilityNameList=new ArrayList();
    		for(int i=0;i<countArrayList.size();i++){
    			if(i<5){
    				alist.add(countArrayList.get(i).get("abilityId").toString());
    				abilityNameList.add(countArrayList.get(i).get("abilityName"));
    			}
    		}
    		//所有成功率
    		List abilityUsedList=new ArrayList();
    		Map map;
    		Map mapFin=new HashMap();
    		Long sum;
    		
    		for (String abilityIdStr : alist) {
    			List<Long> rateStrList= new ArrayList<Long>();
    			for (String strW : weekBetween) {
    				String[] splilt = strW.split(",");
        			String sWDate = splilt[0];
        			String eWDate = splilt[splilt.length-1];
        			
        			String[] sWeeks = sWDate.split("-");
        			String sW = sWeeks[0]+sWeeks[1];
        			
        			String[] endWeeks = eWDate.split("-");
        			String eD = endWeeks[0]+endWeeks[1];
        			
    				List<Map> workflowRunLogList = new ArrayList<Map>();
        			List<Map> workflowRunLogListInfo = new ArrayList<Map>();
        			if(sW.equals(eD))
        			{
        				workflowRunLogList = workflowRunLogQueryService.findAllWorkflowRunLogOnWeekAndAbilityId(sWDate, eWDate, abilityIdStr,sW);
        			}else {
    					workflowRunLogList = workflowRunLogQueryService.findAllWorkflowRunLogOnWeekAndAbilityId(sWDate, eWDate, abilityIdStr,sW);
    					workflowRunLogListInfo = workflowRunLogQueryService.findAllWorkflowRunLogOnWeekAndAbilityId(sWDate, eWDate, abilityIdStr,eD);
    				}
        			List<Map> countInfoList=new ArrayList<Map>();
        			
        			//相同的场景合并
        			List<Map> allInfoList =new ArrayList<>();
        			allInfoList.addAll(workflowRunLogList);
        			allInfoList.addAll(workflowRunLogListInfo);
        		       //遍历合并能力id相同的logList
        		       for(int i=0;i<allInfoList.size();i++){
        					 String abilityId=String.valueOf(allInfoList.get(i).get("abilityId"));
        					 int successnum=Integer.parseInt(String.valueOf(allInfoList.get(i).get("successnum")));
        					 int failnum=Integer.parseInt(String.valueOf(allInfoList.get(i).get("failnum")));
        		    		 int flag=0;
        		    		 for(int j=0;j<countInfoList.size();j++){
        		    			 String abilityId_=String.valueOf(countInfoList.get(j).get("abilityId"));
        		    			 int successnum_=Integer.parseInt(String.valueOf(countInfoList.get(j).get("successnum")));
        		    			 int failnum_=Integer.parseInt(String.valueOf(countInfoList.get(j).get("failnum")));
        		    			 
        		    			 if(abilityId.equals(abilityId_)){
        		    				 int successnumsum=successnum+successnum_;
        		    				 int failnumsum=failnum+failnum_;
        		    				 countInfoList.get(j).put("successnum", successnumsum);
        		    				 countInfoList.get(j).put("failnum", failnumsum);
        		    				 flag=1;
        		    			 }
        		    		 }
        		    		 if(flag==0){
        		    			 countInfoList.add(allInfoList.get(i));
        		    		 }
        				 }
        		       //统计当前能力的成功率
        		       if(countInfoList.size()>0){
        		    	   Long successnum=Long.valueOf(String.valueOf(countInfoList.get(0).get("successnum")))*100;
        		    	   sum=Long.valueOf(String.valueOf(countInfoList.get(0).get("successnum")))+Long.valueOf(String.valueOf(countInfoList.get(0).get("failnum")));
        		    	   
        		    	   rateStrList.add(Long.valueOf(Math.round(successnum/sum)));
        		    	   
        		       }else{
        		    	   rateStrList.add(0l);
        		       }
    			}
	    		map=new HashMap();
	    		map.put("successRate", rateStrList);
	    		abilityUsedList.add(map);
    		}
    		mapFin.put("lists", abilityUsedList);
    		mapFin.put("abilityName", abilityNameList);
    		mapFin.put("dates", DateUtils.getLast7Months());
    		returnMap.put("resultMap", mapFin);
		}else if("day".equals(type))
		{
		
    		List<String> dayBetween = DateUtils.getBeforeYearMonthDay(6);
    		List<Map> totalList=new ArrayList<Map>();
    		for (String strDay : dayBetween) {
    			String[] startDay = strDay.split("-");
    			String sDay = startDay[0]+startDay[1];
    			List<Map> allList =workflowRunLogQueryService.findAllWorkflowRunLogOnDayAndAbilityId(strDay,sDay);
    			List<Map> countList=new ArrayList<Map>();
    			 for(int i=0;i<allList.size();i++){
    				 String scenarioId=String.valueOf(allList.get(i).get("abilityId"));
    				 int count=Integer.parseInt(String.valueOf(allList.get(i).get("count")));
    	    		 int flag=0;
    	    		 for(int j=0;j<countList.size();j++){
    	    			 String scenarioId_=String.valueOf(countList.get(j).get("abilityId"));
    	    			 int count_=Integer.parseInt(String.valueOf(countList.get(j).get("count")));
    	    			 
    	    			 if(scenarioId.equals(scenarioId_)){
    	    				 int sum=count+count_;
    	    				 countList.get(j).put("count", sum);
    	    				 flag=1;
    	    			 }
    	    		 }
    	    		 if(flag==0){
    	    			 countList.add(allList.get(i));
    	    		 }
    			 }
    			 totalList.addAll(countList);
    		}
    		
    		//遍历totalList求同一场景的count和
    		List<Map> countArrayList=new ArrayList<Map>();
    		for(int i=0;i<totalList.size();i++){
    			 String scenarioId=String.valueOf(totalList.get(i).get("abilityId"));
   				 int count=Integer.parseInt(String.valueOf(totalList.get(i).get("count")));
   				 int flag=0;
    			 for(int j=0;j<countArrayList.size();j++){
    				 String scenarioId_=String.valueOf(countArrayList.get(j).get("abilityId"));
    				 int count_=Integer.parseInt(String.valueOf(countArrayList.get(j).get("count")));
    				 
    				 if(scenarioId.equals(scenarioId_)){
    					 int sum=count+count_;
    					 countArrayList.get(j).put("count", sum);
    					 flag=1;
    				 }
    			 }
    			 if(flag==0){
    				 countArrayList.add(totalList.get(i));
    			 }
    		}
    		//对countArrayList中的元素进行排序
    		Collections.sort(countArrayList, new Comparator<Map>(){
    			public int compare(Map o1, Map o2){    
    				Integer value1 = Integer.valueOf(o1.get("count").toString());    
    				Integer value2 = Integer.valueOf( o2.get("count").toString());    
    				return value2.compareTo(value1);    
    				}    
    		}); 
    		List<String> alist=new ArrayList<String>();
    		List abilityNameList=new ArrayList();
    		for(int i=0;i<countArrayList.size();i++){
    			if(i<5){
    				alist.add(countArrayList.get(i).get("abilityId").toString());
    				abilityNameList.add(countArrayList.get(i).get("abilityName"));
    			}
    		}
    		
    		List<String> dateList=new ArrayList<String>();
    		for(int i=0;i<dayBetween.size();i++)
    		{
    			String[] startDay = dayBetween.get(i).split("-");
    			
    			dateList.add(startDay[1]+"-"+startDay[startDay.length-1]);
    		}
    		//所有成功率
    		List abilityUsedList=new ArrayList();
    		Map map;
    		Map mapFin=new HashMap();
    		Long sum;
    		
    		for (String abilityIdStr : alist) {
    			List<Long> rateStrList= new ArrayList<Long>();
    			for (String strDay : dayBetween) {
    				List<Map> countInfoList=new ArrayList<Map>();
    				String[] startDay = strDay.split("-");
        			String sDay = startDay[0]+startDay[1];
    		       List<Map> allInfoList =workflowRunLogQueryService.findAllWorkflowRunLogOnDayAndAbilityId(strDay, abilityIdStr, sDay);
    		       //遍历合并能力id相同的logList
    		       for(int i=0;i<allInfoList.size();i++){
    					 String abilityId=String.valueOf(allInfoList.get(i).get("abilityId"));
    					 int successnum=Integer.parseInt(String.valueOf(allInfoList.get(i).get("successnum")));
    					 int failnum=Integer.parseInt(String.valueOf(allInfoList.get(i).get("failnum")));
    		    		 int flag=0;
    		    		 for(int j=0;j<countInfoList.size();j++){
    		    			 String abilityId_=String.valueOf(countInfoList.get(j).get("abilityId"));
    		    			 int successnum_=Integer.parseInt(String.valueOf(countInfoList.get(j).get("successnum")));
    		    			 int failnum_=Integer.parseInt(String.valueOf(countInfoList.get(j).get("failnum")));
    		    			 
    		    			 if(abilityId.equals(abilityId_)){
    		    				 int successnumsum=successnum+successnum_;
    		    				 int failnumsum=failnum+failnum_;
    		    				 countInfoList.get(j).put("successnum", successnumsum);
    		    				 countInfoList.get(j).put("failnum", failnumsum);
    		    				 flag=1;
    		    			 }
    		    		 }
    		    		 if(flag==0){
    		    			 countInfoList.add(allInfoList.get(i));
    		    		 }
    				 }
    		       //统计当前能力的成功率
    		       if(countInfoList.size()>0){
    		    	   Long successnum=Long.valueOf(String.valueOf(countInfoList.get(0).get("successnum")))*100;
    		    	   sum=Long.valueOf(String.valueOf(countInfoList.get(0).get("successnum")))+Long.valueOf(String.valueOf(countInfoList.get(0).get("failnum")));
    		    	   
    		    	   rateStrList.add(Long.valueOf(Math.round(successnum/sum)));
    		    	   
    		       }else{
    		    	   rateStrList.add(0l);
    		       }
    			}
	    		map=new HashMap();
	    		map.put("successRate", rateStrList);
	    		abilityUsedList.add(map);
    		}
    		mapFin.put("lists", abilityUsedList);
    		mapFin.put("abilityName", abilityNameList);
    		mapFin.put("dates", DateUtils.getBeforeMonthDay(6));
    		returnMap.put("resultMap", mapFin);
		}
		return returnMap;
	}


    /**
     * Success and failure counts of a scene in this month or last month.
     * @param scenarioName scene name
     * @param type "thisMonth" or "lastMonth"
     * @return map holding "successNum" and "failnum"
     * @throws Exception 
     */
    @Override
    public Map getSceneHealth(String scenarioName,String type) throws Exception {
				Map returnMap=new HashMap();
            	//本月及上月
        		List<String> lastMonthBetween = DateUtils.getLastMonthBetween(2);
        		if("thisMonth".equals(type))
        		{
        			 List<Map> allInfoList =workflowRunLogQueryService.findAllWorkflowRunLogOnMonthAndScenarioName(scenarioName, lastMonthBetween.get(0));
		    		       List<Map> countInfoList=new ArrayList<Map>();
		    		       //遍历合并场景id相同的logList
		    		       for(int i=0;i<allInfoList.size();i++){
		    					 String scenarioId=String.valueOf(allInfoList.get(i).get("scenarioId"));
		    					 int successnum=Integer.parseInt(String.valueOf(allInfoList.get(i).get("successnum")));
		    					 int failnum=Integer.parseInt(String.valueOf(allInfoList.get(i).get("failnum")));
		    		    		 int flag=0;
		    		    		 for(int j=0;j<countInfoList.size();j++){
		    		    			 String scenarioId_=String.valueOf(countInfoList.get(j).get("scenarioId"));
		    		    			 int successnum_=Integer.parseInt(String.valueOf(countInfoList.get(j).get("successnum")));
		    		    			 int failnum_=Integer.parseInt(String.valueOf(countInfoList.get(j).get("failnum")));
		    		    			 
		    		    			 if(scenarioId.equals(scenarioId_)){
		    		    				 int successnumsum=successnum+successnum_;
		    		    				 int failnumsum=failnum+failnum_;
		    		    				 countInfoList.get(j).put("successnum", successnumsum);
		    		    				 countInfoList.get(j).put("failnum", failnumsum);
		    		    				 flag=1;
		    		    			 }
		    		    		 }
		    		    		 if(flag==0){
		    		    			 countInfoList.add(allInfoList.get(i));
		    		    		 }
		    				 }
		    		       for(Map map:countInfoList)
		    		       {
		    		    	   returnMap.put("successNum", map.get("successnum"));
	    		        		returnMap.put("failnum", map.get("failnum"));
		    		       }
        		}else if("lastMonth".equals(type))
        		{
        			
        			 List<Map> allInfoList =workflowRunLogQueryService.findAllWorkflowRunLogOnMonthAndScenarioName(scenarioName, lastMonthBetween.get(1));
		    		       List<Map> countInfoList=new ArrayList<Map>();
		    		       //遍历合并场景id相同的logList
		    		       for(int i=0;i<allInfoList.size();i++){
		    					 String scenarioId=String.valueOf(allInfoList.get(i).get("scenarioId"));
		    					 int successnum=Integer.parseInt(String.valueOf(allInfoList.get(i).get("successnum")));
		    					 int failnum=Integer.parseInt(String.valueOf(allInfoList.get(i).get("failnum")));
		    		    		 int flag=0;
		    		    		 for(int j=0;j<countInfoList.size();j++){
		    		    			 String scenarioId_=String.valueOf(countInfoList.get(j).get("scenarioId"));
		    		    			 int successnum_=Integer.parseInt(String.valueOf(countInfoList.get(j).get("successnum")));
		    		    			 int failnum_=Integer.parseInt(String.valueOf(countInfoList.get(j).get("failnum")));
		    		    			 
		    		    			 if(scenarioId.equals(scenarioId_)){
		    		    				 int successnumsum=successnum+successnum_;
		    		    				 int failnumsum=failnum+failnum_;
		    		    				 countInfoList.get(j).put("successnum", successnumsum);
		    		    				 countInfoList.get(j).put("failnum", failnumsum);
		    		    				 flag=1;
		    		    			 }
		    		    		 }
		    		    		 if(flag==0){
		    		    			 countInfoList.add(allInfoList.get(i));
		    		    		 }
		    				 }
		    		       for(Map map:countInfoList)
		    		       {
		    		    	   returnMap.put("successNum", map.get("successnum"));
	    		        		returnMap.put("failnum", map.get("failnum"));
		    		       }
        		}
		return returnMap;
	}
}
