package com.ai.bmg.bmgwebboot.service.impl;

import com.ai.bmg.approval.model.Approval;
import com.ai.bmg.approval.model.TenantScenariosApply;
import com.ai.bmg.approval.service.ApprovalService;
import com.ai.bmg.approval.service.TenantScenariosApplyQueryService;
import com.ai.bmg.approval.service.TenantScenariosApplyService;
import com.ai.bmg.bmgwebboot.service.SaveAndRefreshRedis;
import com.ai.bmg.bmgwebboot.service.interfaces.ITenantSV;
import com.ai.bmg.bmgwebboot.utils.DateUtil;
import com.ai.bmg.bmgwebboot.utils.PageUtil;
import com.ai.bmg.domain.service.DomainServiceQueryService;
import com.ai.bmg.scenario.model.Scenario;
import com.ai.bmg.scenario.service.ScenarioQueryService;
import com.ai.bmg.tenant.model.AppSign;
import com.ai.bmg.tenant.model.ObjectKeep;
import com.ai.bmg.tenant.model.Tenant;
import com.ai.bmg.tenant.service.AppSignService;
import com.ai.bmg.tenant.service.ObjectKeepService;
import com.ai.bmg.tenant.service.TenantQueryService;
import com.ai.bmg.tenant.service.TenantScenariosQueryService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class TenantSVImpl implements ITenantSV {

    @Autowired
	private DomainServiceQueryService domainServiceQueryService;
    @Autowired
    private SaveAndRefreshRedis saveAndRefreshRedis;//数据库操作与redis操作的整合
    @Autowired
    TenantScenariosApplyQueryService tenantScenariosApplyQueryService;
    @Autowired
    TenantScenariosQueryService tenantScenariosQueryService;
    @Autowired
    private ObjectKeepService objectKeepService;
    @Autowired
    private TenantQueryService tenantQueryService;
    @Autowired
    private ScenarioQueryService scenarioQueryService;
    @Autowired
    private ApprovalService approvalService;
    @Autowired
    private TenantScenariosApplyService tenantScenariosApplyService;
    @Autowired
    private AppSignService appSignService;


    @Override
    public Map getCodeAndNameByIds(List<Long> tenantIds) throws Exception {
        List<Tenant> tenants = tenantQueryService.findByTenantIdIn(tenantIds);
        Map idAndNames = new HashMap();
        for(Tenant item:tenants){
            idAndNames.put(item.getTenantId().toString(),item.getCode()+"#"+item.getName());
        }
        return idAndNames;
    }
    @Override
    public Map getAllTenantInfos() throws Exception{
        List<Tenant> tenants = tenantQueryService.findByDataStatus("1");
        List<Map> tenantInfos =new ArrayList<>();
        Map retMap = new HashMap();
        retMap.put("RESULT_CODE",1);
        retMap.put("DATAS",tenantInfos);
        for(Tenant item:tenants){
            Map map = new HashMap();
            tenantInfos.add(map);
            map.put("TENANT_ID",item.getTenantId());
            map.put("CODE",item.getCode());
            map.put("NAME",item.getName());
        }
        return retMap;
    }

    //租户申请订阅业务场景，每个场景生成一条申请及审批记录
    @Override
    public Map applyForTenantSubscribeScenario(String applyOpId,Long tenantId,String scenarioIds,String approvalOpId,String statue,String applyDesc)throws Exception{
        Map retMap = new HashMap();
        Date nowDate = new Date();
        List<Long> scenarioIdsList = new ArrayList<>();//业务场景id
        if(StringUtils.isNotEmpty(scenarioIds)) {
            String[] scenarioIdArr = scenarioIds.split(",");
            scenarioIdsList = Arrays.stream(scenarioIdArr).map(s -> Long.parseLong(s.trim()))
                    .collect(Collectors.toList());
        }

        //判断租户Id是否存在
        Tenant tenant = tenantQueryService.findTenant(tenantId);
        if(tenant==null){
            retMap.put("RESULT_CODE","0");
            retMap.put("RESULT_MSG","该业务场景ID:<"+tenantId+">不存在！请确认！");
            return retMap;
        }
        if(null==scenarioIdsList||0==scenarioIdsList.size()){
            retMap.put("RESULT_CODE","0");
            retMap.put("RESULT_MSG","请选择租户需要订阅的场景！");
            return retMap;
        }else {
            //业务场景ID是否都存在
            List<Scenario> scenarios = scenarioQueryService.findByScenarioIdIn(scenarioIdsList);
            if(scenarios.size()<scenarioIdsList.size()){
                retMap.put("RESULT_CODE","0");
                retMap.put("RESULT_MSG","这些场景ID"+scenarioIds+"里有些业务场景不存在！请确认！");
                return retMap;
            }
            //场景ID是否有存在待审批的申请，是否已订阅关系
            List subedScenarioIds = tenantScenariosQueryService.findScenarioByTenantId(tenantId);
            List applyedScenarioIds = tenantScenariosApplyQueryService.findApplyScenarioByTenantId(tenantId,TenantScenariosApply.STATUS.UnApproved.getCode());
            for(int i = 0;i<scenarioIdsList.size();i++){
                Long scenarioId = scenarioIdsList.get(i);
                if(null!=subedScenarioIds&&subedScenarioIds.size()>0){
                    for(int j=0 ;j<subedScenarioIds.size();j++){
                        if(scenarioId.toString().equals(subedScenarioIds.get(j).toString())){
                            retMap.put("RESULT_CODE","0");
                            retMap.put("RESULT_MSG","该业务场景ID:<"+String.valueOf(scenarioId)+">已被租户ID::<"+String.valueOf(tenantId)+">订阅！请确认！");
                            return retMap;
                        }
                    }
                }
                if(null!=applyedScenarioIds&&applyedScenarioIds.size()>0){
                    for(int j=0 ;j<applyedScenarioIds.size();j++){
                        if(scenarioId.toString().equals(applyedScenarioIds.get(j).toString())){
                            retMap.put("RESULT_CODE","0");
                            retMap.put("RESULT_MSG","该业务场景ID:<"+String.valueOf(scenarioId)+">已被租户ID::<"+String.valueOf(tenantId)+">申请订阅！请确认！");
                            return retMap;
                        }
                    }
                }
                TenantScenariosApply tenantScenariosApply = new TenantScenariosApply();
                tenantScenariosApply.setTenantId(tenantId);
                tenantScenariosApply.setScenarioId(scenarioId);
                tenantScenariosApply.setStatus(TenantScenariosApply.STATUS.UnApproved);
                tenantScenariosApply.setApplyDesc(applyDesc);
                tenantScenariosApply.setCreateOpId(applyOpId);
                tenantScenariosApply.setCreateDate(nowDate);
                tenantScenariosApply.setDoneDate(nowDate);
                tenantScenariosApply.setOpId(applyOpId);
                TenantScenariosApply retTenantScenariosApply = tenantScenariosApplyService.saveTenantScenariosApply(tenantScenariosApply);
                Approval approval = new Approval();
                approval.setBizObjectType("tenantSubscribeScenarioApply");
                approval.setBizObjectId(String.valueOf(retTenantScenariosApply.getApplyId()));
                approval.setContent(applyDesc);
                approval.setApprovalOpId(approvalOpId);
                approval.setCreateOpId(applyOpId);
                approval.setCreateDate(nowDate);
                approval.setDoneDate(nowDate);
                approval.setOpId(applyOpId);
                approval.setDataStatus("1");
                approval.setState(Approval.STATE.UnApproved);
                approval.setIsReadResult(Approval.IS_READ_RESULT.UnRead);
                Approval retApproval =approvalService.saveApproval(approval);
                if(null==tenantScenariosApply||null == retApproval){
                    retMap.put("RESULT_CODE","1");
                    retMap.put("RESULT_MSG","租户使用场景申请未成功！请确认！");
                    return retMap;
                }
            }
            retMap.put("RESULT_CODE","1");
            retMap.put("RESULT_MSG","租户使用场景申请成功！");
            return retMap;
        }
    }
    @Override
    public Map operateAppSign(String tenantCode,Long id,String signType,String secretKey,String privateKey,String operateType,String appKey) throws Exception{
        Map retMap =new HashMap();
        AppSign appSign =null;
        if("DEL".equals(operateType)){
            appSign = appSignService.findById(id);
            if(null==appSign){
                retMap.put("RESULT_CODE","0");
                retMap.put("RESULT_MSG","要删除的鉴权认证信息不存在！");
                return retMap;
            }
            appSignService.deleteAppSign(appSign);
            saveAndRefreshRedis.deleteAppSignInfo(appSign.getTenantCode());
            retMap.put("RESULT_CODE","1");
            retMap.put("RESULT_MSG","鉴权认证信息删除成功！");
            return retMap;
        }else if ("ADD".equals(operateType)){
            List<AppSign> appSigns = appSignService.findByTenantCode(tenantCode);
            if(null!=appSigns&&appSigns.size()>0){
                retMap.put("RESULT_CODE","0");
                retMap.put("RESULT_MSG","租户编码已存在！");
                return retMap;
            }
            appSign = new AppSign();
            appSign.setCreateDate(DateUtil.getNowDate());
        }else  if ("MOD".equals(operateType)){
            List<AppSign> appSigns = appSignService.findByTenantCode(tenantCode);
            if(null!=appSigns&&appSigns.size()>0&&!appSigns.get(0).getAppId().equals(id)){
                retMap.put("RESULT_CODE","0");
                retMap.put("RESULT_MSG","租户编码已存在！");
                return retMap;
            }
            appSign = appSignService.findById(id);
        }
        appSign.setTenantCode(tenantCode);
        appSign.setSignType(signType);
        appSign.setAppKey(appKey);
        //对称密钥
        if("1".equals(signType)){
            appSign.setSecretKey(secretKey);
            appSign.setPrivateKey(null);
            //非对称密钥
        }else{
            appSign.setSecretKey(secretKey);
            appSign.setPrivateKey(privateKey);
        }
        appSign.setDoneDate(DateUtil.getNowDate());
        appSign.setDataStatus("1");
        appSignService.saveAppSign(appSign);
        //更新缓存
        Map appSignInfo = new HashMap();
        appSignInfo.put("tenantCode",appSign.getTenantCode());
        appSignInfo.put("signType",appSign.getSignType());
        appSignInfo.put("secretKey",appSign.getSecretKey());
        appSignInfo.put("privateKey",appSign.getPrivateKey());
        appSignInfo.put("appKey",appSign.getAppKey());
        saveAndRefreshRedis.saveAppSignInfo(appSign.getTenantCode(),appSignInfo);
        retMap.put("RESULT_CODE","1");
        retMap.put("RESULT_MSG","鉴权认证信息操作成功！");
        return retMap;
    }
    @Override
    public List<Map> findAppSignList(String tenantCode,String signType)throws Exception{
        List<AppSign> appSigns = appSignService.findByTenantCodeAndSignType("%"+tenantCode+"%",signType);
        List<Map> datas = new ArrayList<>();
        if(null!=appSigns&&appSigns.size()>0){
            Map data = null;
            for (AppSign appSign:appSigns){
                data = new HashMap();
                datas.add(data);
                data.put("ID",appSign.getAppId());
                data.put("TENANT_CODE",appSign.getTenantCode());
                data.put("SIGN_TYPE",appSign.getSignType());
                data.put("SECRET_KEY",appSign.getSecretKey());
                data.put("PRIVATE_KEY",appSign.getPrivateKey());
                data.put("CREATE_DATE",DateUtil.parseDate2String(appSign.getCreateDate(),"yyyy-MM-dd HH:mm:ss"));
                data.put("APP_KEY",appSign.getAppKey());

            }
        }
        return datas;

    }

    //添加收藏
    @Override
    public Map addObjectToCollect(String userId,String objectType,Long objectId)throws Exception{
        Map retMap = new HashMap();
        List<ObjectKeep> objectKeeps = objectKeepService.findByCreateOpIdAndObjectTypeAndObjectId(userId,objectType,objectId);
        if(null!=objectKeeps&&objectKeeps.size()>0){
            retMap.put("RESULT_CODE","0");
            retMap.put("RESULT_MSG","您已收藏过此对象，请确认！");
            return retMap;
        }
        String objectCode=null;
        if("1".equals(objectType)){
            //服务
            com.ai.bmg.domain.model.DomainService domainService =domainServiceQueryService.findDomainService(objectId);
            objectCode = domainService.getCode();
        }
        objectKeepService.addObjectCollect(userId,objectType, objectId, objectCode);
        retMap.put("RESULT_CODE","1");
        retMap.put("RESULT_MSG","添加收藏成功！");
        return retMap;
    }
    //删除收藏
    @Override
    public  Map cancelCollect(String userId,Long id)throws Exception{
        Map retMap = new HashMap();
        ObjectKeep objectKeep = objectKeepService.findById(id);
        if(!userId.equals(objectKeep.getCreateOpId())){
            retMap.put("RESULT_CODE","0");
            retMap.put("RESULT_MSG","当前收藏记录不是您的收藏，不允许删除！");
            return retMap;
        }
        objectKeepService.deleteObjectKeep(objectKeep);
        retMap.put("RESULT_CODE","1");
        retMap.put("RESULT_MSG","取消收藏成功！");
        return retMap;
    }

    //收藏列表查询
    @Override
    public Map findCollectionsList(String userId,String objectType,String objectCode,int startNum,int endNum)throws Exception{
        Map retMap = new HashMap();
        List<ObjectKeep> objectKeeps = objectKeepService.findCollectionsList(userId,objectType,objectCode);
        if(null!=objectKeeps&&objectKeeps.size()>=1){
            int totalCount = objectKeeps.size();
            List<ObjectKeep> retList = PageUtil.getPagedData(objectKeeps, startNum, endNum);
            List<Map> datas = new ArrayList<>();
            for (ObjectKeep objectKeep:retList){
                Map item= new HashMap();
                datas.add(item);
                item.put("createOpId",objectKeep.getCreateOpId());
                item.put("objectCode",objectKeep.getObjectCode());
                item.put("dataStatus",objectKeep.getDataStatus());
                item.put("objectType",objectKeep.getObjectType());
                item.put("id",objectKeep.getId());
                item.put("doneDate",DateUtil.parseDate2String(objectKeep.getDoneDate(),"yyyy-MM-dd HH:mm:ss"));
                item.put("objectId",objectKeep.getObjectId());
                item.put("createDate",DateUtil.parseDate2String(objectKeep.getCreateDate(),"yyyy-MM-dd HH:mm:ss"));
            }
            retMap.put("TOTAL",totalCount);
            retMap.put("DATAS",datas);
            retMap.put("RESULT_CODE","1");
            retMap.put("RESULT_MSG","查询成功！");
            return retMap;
        }else{
            retMap.put("TOTAL",0);
            retMap.put("DATAS",new ArrayList<>());
            retMap.put("RESULT_CODE","1");
            retMap.put("RESULT_MSG","查询成功！");
            return retMap;
        }
    }
    //批量查询给定对象是否在收藏集里
    @Override
    public Map findCollectedSetOfGivenObjects(String userId,String objectType,List<Long> objectIds)throws Exception{
   	 Map datas = null;
   	 List<ObjectKeep> objectKeeps = objectKeepService.findByCreateOpIdAndObjectTypeAndObjectIdIn(userId,objectType,objectIds);
   	 if(null != objectKeeps && objectKeeps.size() > 0) {
   		 datas = new HashMap<>();
   		 for(ObjectKeep objectKeep : objectKeeps) {
   			 datas.put(objectKeep.getObjectId()+"",objectKeep.getId()+"");
   		 }
   	 }
   	 return datas;
    }

}
