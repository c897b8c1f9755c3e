package com.ai.bmg.bmgwebboot.service.impl;

import com.ai.bmg.ability.model.Ability;
import com.ai.bmg.ability.service.AbilityQueryService;
import com.ai.bmg.approval.model.Approval;
import com.ai.bmg.approval.service.ApprovalService;
import com.ai.bmg.biz_identifier.model.BizIdentifier;
import com.ai.bmg.biz_identifier.service.BizIdentifierQueryService;
import com.ai.bmg.bmgwebboot.exception.BmgWebBootException;
import com.ai.bmg.bmgwebboot.service.interfaces.IDomainSV;
import com.ai.bmg.bmgwebboot.utils.ObjectUtils;
import com.ai.bmg.common.exception.AIExtensionExceptionUtils;
import com.ai.bmg.domain.model.ClassInterface;
import com.ai.bmg.domain.model.Domain;
import com.ai.bmg.domain.model.DomainClass;
import com.ai.bmg.domain.model.Extension;
import com.ai.bmg.domain.service.ClassInterfaceQueryService;
import com.ai.bmg.domain.service.ClassInterfaceService;
import com.ai.bmg.domain.service.DomainClassQueryService;
import com.ai.bmg.domain.service.DomainQueryService;
import com.ai.bmg.domain.service.DomainService;
import com.ai.bmg.domain.service.DomainServiceQueryService;
import com.ai.bmg.domain.service.DomainServiceService;
import com.ai.bmg.domain.service.ExtensionQueryService;
import com.ai.bmg.scenario.model.Scenario;
import com.ai.bmg.scenario.service.ScenarioQueryService;
import com.ai.bmg.tenant.model.Tenant;
import com.ai.bmg.tenant.service.TenantQueryService;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class DomainSVImpl implements IDomainSV{
    private static final Logger log = LoggerFactory.getLogger(com.ai.bmg.bmgwebboot.service.impl.DomainSVImpl.class);
    private static final String[] TOPO_COLORS = new String[]{"#FFC13F","#8562F3","#79CE53","#5799FF","#FCC12F"};
    private int TOPO_SEQ = 0;
    @Autowired
    private DomainServiceQueryService domainServiceQueryService;
    @Autowired
    private DomainServiceService domainServiceService;
    @Autowired
    private BizIdentifierQueryService bizIdentifierQueryService;
    @Autowired
    private AbilityQueryService abilityQueryService;
    @Autowired
    private ExtensionQueryService extensionQueryService;
    @Autowired
    private ClassInterfaceQueryService classInterfaceQueryService;
    @Autowired
    private DomainClassQueryService domainClassQueryService;
    @Autowired
    private ClassInterfaceService classInterfaceService;
    @Autowired
    private ScenarioQueryService scenarioQueryService;
    @Autowired
    private TenantQueryService tenantQueryService;
    @Autowired
    private ApprovalService approvalService;
    @Autowired
    private DomainService domainService;
    @Autowired
    private DomainQueryService domainQueryService;


    @Override
    public Map getDomainServiceToPo(Long domainServiceId) throws Exception {
        Map retMap = new HashMap();
        com.ai.bmg.domain.model.DomainService domainService = domainServiceQueryService.findDomainService(domainServiceId);
        if(null == domainService){
            retMap.put("RESULT_CODE","0");
            retMap.put("RESULT_MSG","该系统能力ID:<"+domainServiceId+">不存在！请确认！");
            return retMap;
        }
        retMap.put("id","domainService_"+domainService.getDomainServiceId());
        retMap.put("topic",domainService.getName());

        List<Ability> abilityList = abilityQueryService.findAbilityUsedByDomainServiceId(domainServiceId);
        if (CollectionUtils.isNotEmpty(abilityList)) {
            List<Map> abilities = new ArrayList();
            for (Ability ability : abilityList) {
                Map abilityMap = new HashMap();
                abilityMap.put("id","ability_"+ability.getAbilityId());
                abilityMap.put("topic",ability.getName());
                abilityMap.put("background-color",TOPO_COLORS[0]);
                List<Map> scenarios = new ArrayList();
                List<Scenario> scenarioList  = scenarioQueryService.findScenarioUsedByAbilityId(ability.getAbilityId());
                if(CollectionUtils.isNotEmpty(scenarioList)){
                    for (Scenario scenario : scenarioList) {
                        Map scenarioMap = new HashMap();
                        scenarioMap.put("id","scenario_"+scenario.getScenarioId());
                        scenarioMap.put("topic",scenario.getName());
                        scenarioMap.put("background-color",TOPO_COLORS[1]);
                        List<Map> tenants = new ArrayList();
                        List<Tenant> tenantList = tenantQueryService.findTenantUsedByScenarioId(scenario.getScenarioId());
                        if (CollectionUtils.isNotEmpty(tenantList)) {
                            for (Tenant tenant : tenantList) {
                                Map tenantMap = new HashMap();
                                tenantMap.put("id","tenant_"+tenant.getTenantId());
                                tenantMap.put("topic",tenant.getName());
                                tenantMap.put("background-color",TOPO_COLORS[2]);
                                tenants.add(tenantMap);
                            }

                        }
                        scenarioMap.put("children",tenants);
                        scenarios.add(scenarioMap);
                    }
                }
                abilityMap.put("children",scenarios);
                abilities.add(abilityMap);
            }
            retMap.put("children",abilities);
        }
        //重置序号后为树的各节点编号
        TOPO_SEQ = 0;
        addSeqToTree(retMap);
        return retMap;
    }


    @Override
    public List<com.ai.bmg.domain.model.DomainService> getDomainServiceList(List<Long> domainServiceIds) throws Exception {
        return domainServiceQueryService.findByDomainServiceIdIsIn(domainServiceIds);
    }

    @Override
    public Map getDomainServiceType(String domainServiceCode) throws Exception {
        List<com.ai.bmg.domain.model.DomainService> domainServiceList = domainServiceQueryService.findByCode(domainServiceCode);
        if(CollectionUtils.isEmpty(domainServiceList)){
            log.error("DomainSVImpl.getDomainServiceType--{}根据系统能力编码"+domainServiceCode+"查询结果为空!");
            Map param = new HashMap();
            param.put("code",domainServiceCode);
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_600122, param);
        }
        com.ai.bmg.domain.model.DomainService domainService = domainServiceList.get(0);
        Long domainId = domainService.getDomainId();
        Domain domain = domainQueryService.findDomain(domainId);
        if(null == domain){
            log.error("DomainSVImpl.getDomainServiceType--{}根据领域ID"+domainId+"查询结果为空!");
            Map param = new HashMap();
            param.put("ID",domainId);
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_600017, param);
        }
        Map retMap = new HashMap();
        int interfaceType = domain.getInterFaceType().getCode();
        retMap.put("interfaceType",interfaceType);
        retMap.put("domainServiceCode",domainServiceCode);
        //如果是http服务
        if(1==interfaceType){
            retMap.put("httpIpPort",domain.getHttpIpPort());
            Long httpCallClassInterfaceId = domainService.getHttpCallClassInterfaceId();
            ClassInterface classInterface = null;
            //优先用系统能力表的httpCallClassInterfaceId找类接口信息，若为空再用系统能力表的domainClassInterfaceId作为兜底
            if(httpCallClassInterfaceId!=null) {
                classInterface = classInterfaceQueryService.findById(httpCallClassInterfaceId);
            }else{
                classInterface = classInterfaceQueryService.findById(domainService.getDomainClassInterfaceId());
            }
            if(null == classInterface){
                log.error("DomainSVImpl.getDomainServiceType--{}当前系统能力"+domainServiceCode+"对应的领域类接口信息为空!");
                Map param = new HashMap();
                param.put("code",domainServiceCode);
                AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_600123, param);
            }
            DomainClass domainClass = domainClassQueryService.findById(classInterface.getDomainClassId());
            String restType = classInterface.getRestType();
            retMap.put("restType",restType);
            retMap.put("controllerMapPath",domainClass.getCode());
            retMap.put("methodMapPath",classInterface.getCode());
        }
        return retMap;
    }

    @Override
    public Map changeDomainServiceStatus(Map input) throws Exception {
        Long domainServiceId= ObjectUtils.getLongByObj(input.get("domainServiceId"));
        Map retMap = new HashMap();
        if(null == domainServiceId){
            retMap.put("RESULT_CODE","0");
            retMap.put("RESULT_MSG","该系统能力ID:<"+domainServiceId+">传入为空！请确认！");
            return retMap;
        }
        List<Long> domainServiceIds = new ArrayList<>();
        domainServiceIds.add(domainServiceId);
        List<com.ai.bmg.domain.model.DomainService> domainServices = domainServiceQueryService.findByDomainServiceIdIsIn(domainServiceIds);
        if(null==domainServices || domainServices.size()==0){
            retMap.put("RESULT_CODE","0");
            retMap.put("RESULT_MSG","该系统能力ID:<"+domainServiceId+">不存在！请确认！");
            return retMap;
        }
        Integer status = ObjectUtils.getIntegerByObj(input.get("status"));
        String userId = ObjectUtils.getStringByObj(input.get("userId"));
        String approvalOpId = ObjectUtils.getStringByObj(input.get("approvalOpId"));
        String desc = ObjectUtils.getStringByObj(input.get("desc"));
        //  0-未激活  1-激活  2-待审批
        com.ai.bmg.domain.model.DomainService.STATUS status1 = (0==status)?com.ai.bmg.domain.model.DomainService.STATUS.InActive:
                (1==status)?com.ai.bmg.domain.model.DomainService.STATUS.Active: com.ai.bmg.domain.model.DomainService.STATUS.UnApproved;
        domainServices.get(0).setStatus(status1);
        domainServices.get(0).setDoneDate(new Date());
        domainServices.get(0).setDoneDate(new Date());
        domainServices.get(0).setOpId(userId);
        domainServiceService.saveDomainService(domainServices.get(0));

        if(2==status) {
            Approval approval = new Approval();
            approval.setState(Approval.STATE.UnApproved);
            approval.setIsReadResult(Approval.IS_READ_RESULT.UnRead);
            approval.setApprovalOpId(approvalOpId);
            approval.setApprovalNotes(desc);
            approval.setOpId(userId);
            approval.setCreateOpId(userId);
            approval.setBizObjectId(String.valueOf(domainServiceId));
            approval.setContent("系统服务能力创建申请");
            approval.setCreateDate(new Date());
            approval.setDoneDate(new Date());
            approval.setDataStatus("1");
            approval.setBizObjectType("domainServiceOnlineApply");
            approvalService.saveApproval(approval);
        }
        retMap.put("RESULT_CODE","1");
        retMap.put("RESULT_MSG","操作成功");
        return retMap;
    }


    @Override
    public List<Map> getBmgDomainService() throws Exception {
        return domainServiceQueryService.findAllDomainServiceInfoToRedis();
    }

    @Override
    public List<Map> getBmgDomainServiceEsb() throws Exception {
        List<Map> retList = new ArrayList<>();
        List<Map> domainServices = domainServiceQueryService.findAllEsbServiceInfoToRedis();
        //筛选interfaceType为Default的数据
        List<String> serviceCodeList = new ArrayList<>();
        Map<String,String> serviceCodeMap = new HashMap<>();
        if(CollectionUtils.isNotEmpty(domainServices)){
            for(Map domainServiceMap:domainServices){
                if("Default".equals(domainServiceMap.get("interfaceType").toString())){
                    serviceCodeList.add(domainServiceMap.get("domainServiceCode").toString());
                    serviceCodeMap.put(domainServiceMap.get("domainServiceCode").toString(),domainServiceMap.get("customServClassName").toString());
                }
            }
            //查找ESB参数数据
            int size = serviceCodeList.size();
            int index = 0;
            if(size%1000==0){
                index = size / 1000;
            }else{
                index = size / 1000 + 1;
            }
            List<Map> allEsbCodes = new ArrayList<>();
            for(int i = 0;i < index;i++){
                List<String> serviceCodes = serviceCodeList.subList(i * 1000,(i + 1) * 1000 > size ? size : (i + 1) * 1000);
                List<Map> esbCodes = domainServiceQueryService.findEsbCodeByDomainServiceCodeIn(serviceCodes);
                allEsbCodes.addAll(esbCodes);
            }

            if(CollectionUtils.isNotEmpty(allEsbCodes)){
                for(Map esbCodeMap:allEsbCodes){
                    Map<String,Map> retMap = new HashMap<>();
                    Map esbServiceInfo = new HashMap();
                    esbServiceInfo.put("customServClassName",serviceCodeMap.get(esbCodeMap.get("domainServiceCode").toString()).toString());
                    retMap.put(esbCodeMap.get("esbCode").toString(),esbServiceInfo);
                    retList.add(retMap);
                }
            }
        }
        return retList;
    }

    @Override
    public List<Extension> getBmgExtension() throws Exception {
        return extensionQueryService.findByDataStatus("1");
    }

    @Override
    public List<BizIdentifier> getBmgBizIdentifyCodeExtension() throws Exception {
        return bizIdentifierQueryService.findByDataStatusOfBizIdentifier("1");
    }

    @Override
    public Map operateVoidDomainService(Map map) throws Exception {
        Map retMap = new HashMap();
        Long domainId = ObjectUtils.getLongByObj(map.get("domainId"));//  所属领域ID
        String voidDomainServiceCode = ObjectUtils.getStringByObj(map.get("voidDomainServiceCode"));//  虚服务能力编码
        //  失效时间为2099-12-31 23:59:59
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2099,11,31,23,59,59);
        Date endTime = calendar.getTime();
        Date nowTime = new Date();
        List<Map> domainClassList = JSONObject.parseArray(ObjectUtils.getStringByObj(map.get("domainClassList")),Map.class);
        Domain domain = domainQueryService.findDomain(domainId);
        com.ai.bmg.domain.model.DomainService voidDomainService = null;
        List<com.ai.bmg.domain.model.DomainService> sameVoidServiceCode = domainServiceQueryService.findByCode(voidDomainServiceCode);
        //  首次构建虚服务时
        if(!CollectionUtils.isNotEmpty(sameVoidServiceCode)){
            DomainClass domainClass = null;
            String voidDomainClassCode = null;
            if(CollectionUtils.isNotEmpty(domainClassList)){
                Map domainClassMap = domainClassList.get(0);
                voidDomainClassCode = ObjectUtils.getStringByObj(domainClassMap.get("code"));// 虚服务类编码
                String voidDomainClassName = ObjectUtils.getStringByObj(domainClassMap.get("name"));// 虚服务类名
                List<Map> classInterfaceList = JSONObject.parseArray(ObjectUtils.getStringByObj(domainClassMap.get("classInterface")),Map.class);
                List<ClassInterface> classInterfaces = new ArrayList<>();
                if(CollectionUtils.isNotEmpty(classInterfaceList)) {
                    Map classInterfaceMap = classInterfaceList.get(0);
                    String voidClassInterfaceCode = ObjectUtils.getStringByObj(classInterfaceMap.get("code"));// 虚服务接口编码
                    String voidClassInterfaceName = ObjectUtils.getStringByObj(classInterfaceMap.get("name"));// 虚服务接口名
                    ClassInterface classInterface = new ClassInterface();
                    classInterface = inoutMapKeyXmlformat(classInterface,ObjectUtils.getStringByObj(classInterfaceMap.get("INOUT_MAP_KEY")), voidDomainServiceCode);
                    classInterface.setCode(voidClassInterfaceCode);
                    classInterface.setName(voidClassInterfaceName);
                    classInterface.setDataStatus("1");
                    classInterface.setCreateDate(nowTime);
                    classInterface.setValidDate(nowTime);
                    classInterface.setDoneDate(nowTime);
                    classInterface.setExpireDate(endTime);
                    classInterfaces.add(classInterface);
                }
                domainClass = new DomainClass();
                domainClass.setCode(voidDomainClassCode);
                domainClass.setName(voidDomainClassName);
                domainClass.setDataStatus("1");
                domainClass.setCreateDate(nowTime);
                domainClass.setValidDate(nowTime);
                domainClass.setDoneDate(nowTime);
                domainClass.setExpireDate(endTime);
                domainClass.setClassInterface(classInterfaces);
            }
            List<DomainClass> domainClasses = domain.getDomainClassList();
            domainClasses.add(domainClass);
            domain.setDomainClassList(domainClasses);
            domainService.saveDomain(domain);
            voidDomainService = new com.ai.bmg.domain.model.DomainService();
            voidDomainService.setDomainId(domainId);
            voidDomainService.setCode(voidDomainServiceCode);
            voidDomainService.setName(voidDomainServiceCode);
            voidDomainService.setDataStatus("1");
            voidDomainService.setDescription("服务流的目标服务");
            voidDomainService.setCreateDate(nowTime);
            voidDomainService.setValidDate(nowTime);
            voidDomainService.setDoneDate(nowTime);
            voidDomainService.setExpireDate(endTime);
            List<DomainClass> retDomainClassList = domain.getDomainClassList();
            for(DomainClass domainClass1 : retDomainClassList){
                if(voidDomainClassCode.equals(domainClass1.getCode())){
                    List<ClassInterface> classInterfaces = domainClass1.getClassInterface();
                    ClassInterface classInterface = classInterfaces.get(0);
                    voidDomainService.setDomainClassInterfaceId(classInterface.getDomainClassInterfaceId());
                    break;
                }
            }
            domainServiceService.saveDomainService(voidDomainService);
        }
        //  当虚服务已经存在
        else{
            ClassInterface retClassInterface = classInterfaceQueryService.findById(sameVoidServiceCode.get(0).getDomainClassInterfaceId());
            if(CollectionUtils.isNotEmpty(domainClassList)){
                Map domainClassMap = domainClassList.get(0);
                List<Map> classInterfaceList = JSONObject.parseArray(ObjectUtils.getStringByObj(domainClassMap.get("classInterface")),Map.class);
                if(CollectionUtils.isNotEmpty(classInterfaceList)) {
                    Map classInterfaceMap = classInterfaceList.get(0);
                    retClassInterface = inoutMapKeyXmlformat(retClassInterface,ObjectUtils.getStringByObj(classInterfaceMap.get("INOUT_MAP_KEY")), voidDomainServiceCode);
                    classInterfaceService.saveClassInterface(retClassInterface);
                }
            }
        }
        retMap.put("RESULT_CODE","1");
        retMap.put("RESULT_MSG"," 新增虚服务成功! ");
        return retMap;
    }
}
