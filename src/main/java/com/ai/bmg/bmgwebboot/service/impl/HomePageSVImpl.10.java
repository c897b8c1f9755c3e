package com.ai.bmg.bmgwebboot.service.impl;
import com.ai.bmg.bmgwebboot.service.interfaces.IHomePageSV;
import com.ai.bmg.bmgwebboot.utils.DateUtils;
import com.ai.bmg.log_record.service.ProcessRunLogQueryService;
import com.ai.bmg.log_record.service.WorkflowRunLogQueryService;
import com.ai.bmg.scenario.service.ScenarioQueryService;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class HomePageSVImpl implements IHomePageSV {
    @Autowired
    private ScenarioQueryService scenarioQueryService;
    @Autowired
    private ProcessRunLogQueryService processRunLogQueryService;
    @Autowired
    private WorkflowRunLogQueryService workflowRunLogQueryService;

    /*
     场景丰富度：（上个月或本月）
     每个月创建10个及以上流程，分数为100分；
     每个月创建8-9个，分数为95分；
     每个月创建6-7个，分数为90分；
     每个月创建4-5个，分数为85分
     每个月创建1-3个，分数为82分
     未创建为0分
    */
    @Override
    public Map getSceneRichness(String scenarioName, String type) throws Exception {
        Map returnMap = new HashMap();
        //获取上个月、本月的月份列表。
        List<String> lastMonthBetween = DateUtils.getLastMonthBetween(2);
        if ("thisMonth".equals(type)) {
            Long sum = workflowRunLogQueryService.findSceneRichnessOnMonthAndScenarioName(scenarioName, lastMonthBetween.get(0));
            if (sum >= 10) {
                returnMap.put("score", 100);
            } else if (sum >= 8) {
                returnMap.put("score", 95);
            } else if (sum >= 6) {
                returnMap.put("score", 90);
            } else if (sum >= 4) {
                returnMap.put("score", 85);
            } else if (sum >= 1) {
                returnMap.put("score", 82);
            } else {
                returnMap.put("score", 0);
            }
        } else if ("lastMonth".equals(type)) {
            Long sum = workflowRunLogQueryService.findSceneRichnessOnMonthAndScenarioName(scenarioName, lastMonthBetween.get(1));
            if (sum >= 10) {
                returnMap.put("score", 100);
            } else if (sum >= 8) {
                returnMap.put("score", 95);
            } else if (sum >= 6) {
                returnMap.put("score", 90);
            } else if (sum >= 4) {
                returnMap.put("score", 85);
            } else if (sum >= 1) {
                returnMap.put("score", 82);
            } else {
                returnMap.put("score", 0);
            }
        }
        return returnMap;
    }

    /*
    场景热度：（上个月或本月）
    按场景调用数总和排名：第1名100分；第2名98分；第3名96分；第4名94分；第5名92分；
    第6-10名90分；第11-15名85分；第16-20名80分；第21-25名75分；其余70分。
    */
    @Override
    public Map getSceneHot(String scenarioName, String type) throws Exception {
        Map returnMap = new HashMap();
        //获取上个月、本月的月份列表
        List<String> lastMonthBetween = DateUtils.getLastMonthBetween(2);
        if ("thisMonth".equals(type)) {
            List<Map> allInfoList = workflowRunLogQueryService.findSceneHotOnMonthAndScenarioName(lastMonthBetween.get(0));
            //查找当前场景ID
           Long scenarioId = scenarioQueryService.findScenarioIdByScenarioName(scenarioName);
            //去重且合并场景调用数
            List<Map> countArrayList = new ArrayList<Map>();
            for(int i =0;i<allInfoList.size();i++){
                String abilityId = String.valueOf(allInfoList.get(i).get("scenarioId"));
                int count = Integer.parseInt(String.valueOf(allInfoList.get(i).get("count")));
                int flag = 0;
                for(int j =0;j<countArrayList.size();j++){
                    String abilityId_ = String.valueOf(countArrayList.get(j).get("scenarioId"));
                    int count_ = Integer.parseInt(String.valueOf(countArrayList.get(j).get("count")));
                    if(abilityId.equals(abilityId_)){
                        int countsum = count+count_;
                        countArrayList.get(j).put("count",countsum);
                        flag = 1;
                    }
                }
                if(flag==0) {
                    countArrayList.add(allInfoList.get(i));
                }
            }
            //按调用数降序排序
            Collections.sort(countArrayList, new Comparator<Map>() {
                @Override
                public int compare(Map o1, Map o2) {
                    Integer value1 = Integer.valueOf(o1.get("count").toString());
                    Integer value2 = Integer.valueOf(o2.get("count").toString());
                    return value2.compareTo(value1);
                }
            });
            //判断当前名次并对应打分
            if(countArrayList.size()>0&&scenarioId!=null){
                try {
                if(countArrayList.get(0).get("scenarioId").toString().equals(scenarioId.toString())){
                    returnMap.put("score",100);
                }else if(countArrayList.get(1).get("scenarioId").toString().equals(scenarioId.toString())){
                    returnMap.put("score",98);
                }else if(countArrayList.get(2).get("scenarioId").toString().equals(scenarioId.toString())){
                    returnMap.put("score",96);
                }else if(countArrayList.get(3).get("scenarioId").toString().equals(scenarioId.toString())){
                    returnMap.put("score",94);
                }else if(countArrayList.get(4).get("scenarioId").toString().equals(scenarioId.toString())){
                    returnMap.put("score",92);
                }else if(countArrayList.get(5).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(6).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(7).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(8).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(9).get("scenarioId").toString().equals(scenarioId.toString())){
                    returnMap.put("score",90);
                }else if(countArrayList.get(10).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(11).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(12).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(13).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(14).get("scenarioId").toString().equals(scenarioId.toString())){
                    returnMap.put("score",85);
                }else if(countArrayList.get(15).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(16).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(17).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(18).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(19).get("scenarioId").toString().equals(scenarioId.toString())){
                    returnMap.put("score",80);
                }else if(countArrayList.get(20).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(21).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(22).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(23).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(24).get("scenarioId").toString().equals(scenarioId.toString())){
                    returnMap.put("score",75);
                }else{
                    returnMap.put("score",70);
                }
                } catch (IndexOutOfBoundsException e) {
                    //排名列表较短且不含当前场景
                    returnMap.put("score",70);
                }
            }
        }else if("lastMonth".equals(type)){
            List<Map> allInfoList = workflowRunLogQueryService.findSceneHotOnMonthAndScenarioName(lastMonthBetween.get(1));
            //查找当前场景ID
            Long scenarioId = scenarioQueryService.findScenarioIdByScenarioName(scenarioName);
            //去重且合并场景调用数
            List<Map> countArrayList = new ArrayList<Map>();
            for(int i =0;i<allInfoList.size();i++){
                String abilityId = String.valueOf(allInfoList.get(i).get("scenarioId"));
                int count = Integer.parseInt(String.valueOf(allInfoList.get(i).get("count")));
                int flag = 0;
                for(int j =0;j<countArrayList.size();j++){
                    String abilityId_ = String.valueOf(countArrayList.get(j).get("scenarioId"));
                    int count_ = Integer.parseInt(String.valueOf(countArrayList.get(j).get("count")));
                    if(abilityId.equals(abilityId_)){
                        int countsum = count+count_;
                        countArrayList.get(j).put("count",countsum);
                        flag = 1;
                    }
                }
                if(flag==0) {
                    countArrayList.add(allInfoList.get(i));
                }
            }
            //按调用数降序排序
            Collections.sort(countArrayList, new Comparator<Map>() {
                @Override
                public int compare(Map o1, Map o2) {
                    Integer value1 = Integer.valueOf(o1.get("count").toString());
                    Integer value2 = Integer.valueOf(o2.get("count").toString());
                    return value2.compareTo(value1);
                }
            });
            //判断当前名次并对应打分
            if(countArrayList.size()>0&&scenarioId!=null){
                try {
                if(countArrayList.get(0).get("scenarioId").toString().equals(scenarioId.toString())){
                    returnMap.put("score",100);
                }else if(countArrayList.get(1).get("scenarioId").toString().equals(scenarioId.toString())){
                    returnMap.put("score",98);
                }else if(countArrayList.get(2).get("scenarioId").toString().equals(scenarioId.toString())){
                    returnMap.put("score",96);
                }else if(countArrayList.get(3).get("scenarioId").toString().equals(scenarioId.toString())){
                    returnMap.put("score",94);
                }else if(countArrayList.get(4).get("scenarioId").toString().equals(scenarioId.toString())){
                    returnMap.put("score",92);
                }else if(countArrayList.get(5).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(6).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(7).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(8).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(9).get("scenarioId").toString().equals(scenarioId.toString())){
                    returnMap.put("score",90);
                }else if(countArrayList.get(10).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(11).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(12).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(13).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(14).get("scenarioId").toString().equals(scenarioId.toString())){
                    returnMap.put("score",85);
                }else if(countArrayList.get(15).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(16).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(17).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(18).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(19).get("scenarioId").toString().equals(scenarioId.toString())){
                    returnMap.put("score",80);
                }else if(countArrayList.get(20).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(21).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(22).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(23).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(24).get("scenarioId").toString().equals(scenarioId.toString())){
                    returnMap.put("score",75);
                }else{
                    returnMap.put("score",70);
                }
                } catch (IndexOutOfBoundsException e) {
                    //排名列表较短且不含当前场景
                    returnMap.put("score",70);
                }
            }
        }
        return  returnMap;
    }

    /*
      场景定制化分数打分规则：（上个月或本月）
      流程数≥12，100分；≥10，98分；≥8，95分；≥6，91分；
      4-5，86分；3，80分；2，73分；其余65分
    */
    @Override
    public Map getSceneCustomization(String scenarioName, String type) throws Exception {
        Map returnMap = new HashMap();
        //获取上个月、本月的月份列表。
        List<String> monthBetween = DateUtils.getMonthBetween(2);
        if ("thisMonth".equals(type)) {
            String[] split = monthBetween.get(0).split(",");
            String startMonth = split[0];
            String endMonth = split[0];
            Long sum = processRunLogQueryService.findSceneCustomizationProcessOnMonthAndScenarioName(scenarioName, startMonth, endMonth);
            if (sum >= 12) {
                returnMap.put("score", 100);
            } else if (sum >= 10) {
                returnMap.put("score", 98);
            } else if (sum >= 8) {
                returnMap.put("score", 95);
            } else if (sum >= 6) {
                returnMap.put("score", 91);
            } else if (sum >= 4) {
                returnMap.put("score", 86);
            } else if (sum == 3) {
                returnMap.put("score", 80);
            } else if (sum == 2) {
                returnMap.put("score", 73);
            } else {
                returnMap.put("score", 65);
            }
        } else if ("lastMonth".equals(type)) {
            String[] split = monthBetween.get(1).split(",");
            String startMonth = split[0];
            String endMonth = split[0];
            Long sum = processRunLogQueryService.findSceneCustomizationProcessOnMonthAndScenarioName(scenarioName, startMonth, endMonth);
            if (sum >= 12) {
                returnMap.put("score", 100);
            } else if (sum >= 10) {
                returnMap.put("score", 98);
            } else if (sum >= 8) {
                returnMap.put("score", 95);
            } else if (sum >= 6) {
                returnMap.put("score", 91);
            } else if (sum >= 4) {
                returnMap.put("score", 86);
            } else if (sum == 3) {
                returnMap.put("score", 80);
            } else if (sum == 2) {
                returnMap.put("score", 73);
            } else {
                returnMap.put("score", 65);
            }
        }
        return returnMap;
    }

    /*
       场景复用分数打分规则：（上个月或本月）
       调用场景流程次数≥8，100分；7，98分；6，95分；5，91分；
       4，86分；3，80分；2，73分；其余65分
    */
    @Override
    public Map getSceneReuse(String scenarioName, String type) throws Exception {
        Map returnMap = new HashMap();
        //获取上个月、本月的月份列表。
        List<String> lastMonthBetween = DateUtils.getLastMonthBetween(2);
        if ("thisMonth".equals(type)) {
            Long sum = processRunLogQueryService.findSceneReuseProcessOnMonthAndScenarioName(scenarioName, lastMonthBetween.get(0));
            if (sum >= 8) {
                returnMap.put("score", 100);
            } else if (sum >= 7) {
                returnMap.put("score", 98);
            } else if (sum >= 6) {
                returnMap.put("score", 95);
            } else if (sum >= 5) {
                returnMap.put("score", 91);
            } else if (sum >= 4) {
                returnMap.put("score", 86);
            } else if (sum >= 3) {
                returnMap.put("score", 80);
            } else if (sum >= 2) {
                returnMap.put("score", 73);
            } else {
                returnMap.put("score", 65);
            }
        } else if ("lastMonth".equals(type)) {
            Long sum = processRunLogQueryService.findSceneReuseProcessOnMonthAndScenarioName(scenarioName, lastMonthBetween.get(1));
            if (sum >= 8) {
                returnMap.put("score", 100);
            } else if (sum >= 7) {
                returnMap.put("score", 98);
            } else if (sum >= 6) {
                returnMap.put("score", 95);
            } else if (sum >= 5) {
                returnMap.put("score", 91);
            } else if (sum >= 4) {
                returnMap.put("score", 86);
            } else if (sum >= 3) {
                returnMap.put("score", 80);
            } else if (sum >= 2) {
                returnMap.put("score", 73);
            } else {
                returnMap.put("score", 65);
            }
        }
        return returnMap;
    }

}
