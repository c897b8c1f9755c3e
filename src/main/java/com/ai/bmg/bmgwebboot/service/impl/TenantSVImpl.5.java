package com.ai.bmg.bmgwebboot.service.impl;

import com.ai.bmg.ability.model.Ability;
import com.ai.bmg.ability.model.AbilityUsedService;
import com.ai.bmg.ability.service.AbilityQueryService;
import com.ai.bmg.biz_identifier.model.BizIdentifier;
import com.ai.bmg.biz_identifier.model.ClassExtImpl;
import com.ai.bmg.biz_identifier.model.ClassImplMethod;
import com.ai.bmg.biz_identifier.model.EnumExtImpl;
import com.ai.bmg.biz_identifier.model.ExtsionImpl;
import com.ai.bmg.biz_identifier.model.ScriptExtImpl;
import com.ai.bmg.biz_identifier.model.TextExtImpl;
import com.ai.bmg.biz_identifier.service.BizIdentifierQueryService;
import com.ai.bmg.biz_identifier.service.BizIdentifierService;
import com.ai.bmg.bmgwebboot.exception.BmgWebBootException;
import com.ai.bmg.bmgwebboot.service.interfaces.ITenantSV;
import com.ai.bmg.bmgwebboot.utils.ObjectUtils;
import com.ai.bmg.common.bean.RetBean;
import com.ai.bmg.common.exception.AIExtensionExceptionUtils;
import com.ai.bmg.domain.model.ClassExtension;
import com.ai.bmg.domain.model.ClassInterface;
import com.ai.bmg.domain.model.Domain;
import com.ai.bmg.domain.model.DomainClass;
import com.ai.bmg.domain.model.EnumExtension;
import com.ai.bmg.domain.model.EnumValue;
import com.ai.bmg.domain.model.Extension;
import com.ai.bmg.domain.model.TextExtension;
import com.ai.bmg.domain.service.ClassInterfaceQueryService;
import com.ai.bmg.domain.service.DomainClassQueryService;
import com.ai.bmg.domain.service.DomainQueryService;
import com.ai.bmg.tenant.model.Tenant;
import com.ai.bmg.tenant.model.TenantAbility;
import com.ai.bmg.tenant.service.TenantAbilityQueryService;
import com.ai.bmg.tenant.service.TenantAbilityService;
import com.ai.bmg.tenant.service.TenantQueryService;
import com.ai.bmg.tenant.service.TenantService;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class TenantSVImpl implements ITenantSV {
    private static final Logger log = LoggerFactory.getLogger(TenantSVImpl.class);

    @Autowired
    private TenantService tenantService;

    @Autowired
    private BizIdentifierService bizIdentifierService;

    @Autowired
    private DomainQueryService domainQueryService;

    @Autowired
    private TenantQueryService tenantQueryService;

    @Autowired
    private AbilityQueryService abilityQueryService;

    @Autowired
    private ClassInterfaceQueryService classInterfaceQueryService;

    @Autowired
    private DomainClassQueryService domainClassQueryService;

    @Autowired
    private TenantAbilityQueryService tenantAbilityQueryService;

    @Autowired
    private TenantAbilityService tenantAbilityService;

    @Autowired
    private BizIdentifierQueryService bizIdentifierQueryService;
    
    /**
	 * 保存修改后的 商业能力中的 决策表 数据
	 */
	@Override
	public String saveTenantAbilityBmnTable(Long tenantId,Long abilityId,Long tenantAbilityId,String dmnXml,List<Map> bizList) throws Exception{
		Date newDate=new Date();
		TenantAbility tenantAbility = tenantAbilityQueryService.findByTenantAbilityId(tenantAbilityId);
		if(null==tenantAbility){
			log.error("当前租户<"+tenantId+">和商业能力<"+abilityId+">之间关系数据为空!");
			Map map =new HashMap();
			map.put("TENANT_ID", tenantId);
			map.put("ABILITY_ID", abilityId);
			AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_602011, map);
		}else{
			tenantAbility.setDecisionContent(dmnXml);
			tenantAbility.setDoneDate(newDate);
			tenantAbilityService.saveTenantAbility(tenantAbility);
		}

		return String.valueOf(tenantAbility.getTenantAbilityId());
	}

    /**
	 * 删除租户与商业能力关联关系
	 */

	@Override
	public Map deleteTenantAbility(Long tenantId, Long abilityId)
			throws Exception {
		Map retMap = new HashMap();
		retMap.put("RESULT_CODE", "0");
		retMap.put("RESULT_MSG", "执行失败！");
		TenantAbility tenantAbility = tenantQueryService.findTenantAbilityByTenantIdAndAbilityId(tenantId, abilityId);
		if(null == tenantAbility){
			retMap.put("RESULT_MSG", " 该租户< "+tenantId+">与商业能力<"+abilityId+">关联关系不存在，请确认！");
			return retMap;
		}
		TenantAbility.Status status=tenantAbility.getStatus();
		if (TenantAbility.Status.Release.equals(status)){
			retMap.put("RESULT_MSG", " 该租户< "+tenantId+">与商业能力<"+abilityId+">关联已发布，不予删除！");
			return retMap;
		}
		//删除 identifier 相关配置
		List<BizIdentifier> bizIdentifierList=bizIdentifierQueryService.findByTenantAbilityId(tenantAbility.getTenantAbilityId());
		if(CollectionUtils.isNotEmpty(bizIdentifierList)){
			bizIdentifierService.deleteBatchBizIdentifier(bizIdentifierList);
		}
		//删除 TenantAbility 表关联数据
		int ret=tenantService.deleteTenantAbilityByTenantAbilityId(tenantAbility.getTenantAbilityId());
		if(ret>0){
			retMap.put("RESULT_CODE", "1");
			retMap.put("RESULT_MSG", " 执行成功! ");
			return retMap;
		}
		return retMap;
	}

    private List<Map> getDomainServiceMapList(List<Long> domainServiceIds, String abilityCode, String tenantCode) throws Exception {
        List<com.ai.bmg.domain.model.DomainService> domainServiceList = domainQueryService.findDomainServicesByServiceIdsIn(domainServiceIds);
        Map<String,String> domainServiceAndGroupId = domainQueryService.findDomainInfoOfDomainServiceId(domainServiceIds,"groupId");
        if(CollectionUtils.isEmpty(domainServiceList)){
            log.debug("当前商业能力<"+abilityCode+">下无关联的系统能力列表");
            return null;
        }
        List<Long> domainIdList = new ArrayList<>();
        Map<Long,Map> groupArtifactMap = new HashMap<>();
        for(com.ai.bmg.domain.model.DomainService domainService : domainServiceList){
            domainIdList.add(domainService.getDomainId());
            Map inMap = new HashMap();
            inMap.put("DOMAIN_ID",domainService.getDomainId());
            groupArtifactMap.put(domainService.getDomainServiceId(),inMap);
        }
        List<Domain> domainList = domainQueryService.findByDomainIdIn(domainIdList);
        Map<Long,Domain> domainMap = new HashMap<>();
        for (Domain _domain : domainList){
            domainMap.put(_domain.getDomainId(),_domain);
        }
        for(Long _domainServiceId : groupArtifactMap.keySet()){
            Map inMap = groupArtifactMap.get(_domainServiceId);
            Long domainId = (Long) inMap.get("DOMAIN_ID");
            Domain _domain = domainMap.get(domainId);
            String groupId = _domain.getGroupId();
            String artifactId = _domain.getArtifactId();
            inMap.put("GROUP_ID",groupId);
            inMap.put("ARTIFACT_ID",artifactId);
            inMap.put("DOMAIN_CODE",_domain.getCode());
        }
        //获取 所有接口构造数据
        Set<Long> domainClasssInterfaceIdSet = new HashSet<>();
        List<Long> domainClassInterfaceIdList = new ArrayList<>();
        List<Map> domainServiceMapList = new ArrayList<>();
        Map domainServiceMap = null;
        Map<Long, Long> idMap = new HashMap<>();
        for(com.ai.bmg.domain.model.DomainService domainService : domainServiceList){
            idMap.put(domainService.getDomainServiceId(), domainService.getDomainClassInterfaceId());
            domainClassInterfaceIdList.add(domainService.getDomainClassInterfaceId());
            domainServiceMap = new HashMap();
            domainServiceMapList.add(domainServiceMap);
            Map inMap = groupArtifactMap.get(domainService.getDomainServiceId());
            domainServiceMap.put("DOMAIN_SERVICE_ID",domainService.getDomainServiceId());
            domainServiceMap.put("DOMAIN_SERVICE_CODE",domainService.getCode());
            domainServiceMap.put("NAME", domainService.getName());
            domainServiceMap.put("DOMAIN_CLASS_INTERFACE_ID",domainService.getDomainClassInterfaceId());
            domainServiceMap.put("SOURCE",domainService.getSource());
            domainServiceMap.put("DESCRIPTION",domainService.getDescription());
            domainServiceMap.put("PARAMETER_NAMES",domainService.getParameterNames());
            domainServiceMap.put("DOMAIN_ID",domainService.getDomainId());
            domainServiceMap.put("OP_STATUS","init");
            domainServiceMap.putAll(inMap);
            //获取能力下所有外部扩展
            List<Map> extMapList = new ArrayList();
            domainServiceMap.put("EXT_LIST",extMapList);
            List<Extension>extensionList = domainService.getExtensionList();
            if(CollectionUtils.isNotEmpty(extensionList)){
                Map extMap = null;
                for(Extension extension : extensionList){
                    if(domainClasssInterfaceIdSet.add(extension.getDomainClassInterfaceId())){
                        domainClassInterfaceIdList.add(extension.getDomainClassInterfaceId());
                    }
                    extMap = new HashMap();
                    extMap.put("EXTENSION_ID",extension.getExtensionId());
                    extMap.put("DOMAIN_CLASS_INTERFACE_ID",extension.getDomainClassInterfaceId());
                    extMap.put("CODE",extension.getCode());
                    extMap.put("NAME",extension.getName());
                    extMap.put("OP_STATUS","init");

                    String groupId = domainServiceAndGroupId.get(domainService.getDomainServiceId().toString());
                    String domainServiceCode = domainService.getCode();
                    String[] domainServiceCodeArr = domainServiceCode.split("\\_");
                    String mainMethodName =domainServiceCodeArr[2];
                    String _domainServiceCode = mainMethodName.substring(0,1).toUpperCase() + mainMethodName.substring(1);
                    String _tenantCode = tenantCode.substring(0,1).toUpperCase() + tenantCode.substring(1);
                    String _abilityCode = abilityCode.substring(0,1).toUpperCase() + abilityCode.substring(1);
                    String pkgPath=groupId+"."+domainServiceCode.toLowerCase()+"."+tenantCode.toLowerCase();
                    String className=_domainServiceCode+_tenantCode+_abilityCode+"Impl";
                    extMap.put("CLASS_FULL_NAME",pkgPath+"."+className );

                    extMapList.add(extMap);
                    if(extension instanceof ClassExtension){
                        ClassExtension _extension = (ClassExtension) extension ;
                        extMap.put("TYPE","ClassExtension");
                    }else if(extension instanceof EnumExtension){
                        EnumExtension _extension = (EnumExtension) extension ;
                        extMap.put("TYPE","EnumExtension");
                        List<EnumValue> enumValueList = _extension.getEnumValueList();
                        List<Map> enumValueMapList = new ArrayList<>();
                        Map enumValueMap = null;
                        extMap.put("ENUM_VALUE_LIST",enumValueList);
                        for(EnumValue enumValue : enumValueList){
                            enumValueMap = new HashMap();
                            enumValueMap.put("ENUM_VALUE_ID",enumValue.getEnumValueId());
                            enumValueMap.put("NAME",enumValue.getName());
                            enumValueMap.put("CODE",enumValue.getCode());
                            enumValueMap.put("IS_DEFAULT",enumValue.getIsDefault());
                            enumValueMap.put("OP_STATUS","init");
                            if(enumValue.getIsDefault().intValue() == 1){
                                extMap.put("ENUM_CODE",enumValue.getCode());
                            }
                            enumValueMapList.add(enumValueMap);
                        }
                    }else if(extension instanceof TextExtension){
                        TextExtension _extension = (TextExtension) extension ;
                        extMap.put("TYPE","TextExtension");
                        extMap.put("DEFAULT_TEXT",_extension.getDefaultText());
                    }
                }
            }
        }
        //获取所有接口数据
        List<ClassInterface> classInterfaceList = classInterfaceQueryService.findByIdList(domainClassInterfaceIdList);
        List<Long> domainClassIdList = new ArrayList<>();
        Set<Long> idSet = new HashSet<>();
        Map<Long, ClassInterface> idMap2 = new HashMap<>();
        for (ClassInterface classInterface : classInterfaceList){
            if(idSet.add(classInterface.getDomainClassId())){
                domainClassIdList.add(classInterface.getDomainClassId());
            }
            idMap2.put(classInterface.getDomainClassInterfaceId(),classInterface);
        }
        List<DomainClass> domainClassList = domainClassQueryService.findByIdList(domainClassIdList);
        Map<Long, String> domainClassMap = new HashMap<>();
        for(DomainClass domainClass : domainClassList){
            domainClassMap.put(domainClass.getDomainClassId(),domainClass.getCode());
        }
        for(Map map : domainServiceMapList){
            Long domainClassInterfaceId = ObjectUtils.getLongByObj(map.get("DOMAIN_CLASS_INTERFACE_ID"));
            ClassInterface classInterface = idMap2.get(domainClassInterfaceId);
            Long domainClassId = classInterface.getDomainClassId();
            String methodName = classInterface.getCode();
            String methodParameters = classInterface.getParameters();
            String restType = classInterface.getRestType();
            String classpath = domainClassMap.get(domainClassId);
            map.put("METHOD_NAME",methodName);
            map.put("METHOD_PARAMETERS",methodParameters);
            map.put("REST_TYPE",restType);
            map.put("CLASS_PATH",classpath);
            List<Map> extMapList = (List<Map>) map.get("EXT_LIST");
            if(CollectionUtils.isNotEmpty(extMapList)){
                for(Map _extMap : extMapList){
                    Long _domainClassInterfaceId = ObjectUtils.getLongByObj(_extMap.get("DOMAIN_CLASS_INTERFACE_ID"));
                    ClassInterface _classInterface = idMap2.get(_domainClassInterfaceId);
                    Long _domainClassId = _classInterface.getDomainClassId();
                    String _methodName = _classInterface.getCode();
                    String _methodParameters = _classInterface.getParameters();
                    String _restType = _classInterface.getRestType();
                    String _classpath = domainClassMap.get(_domainClassId);
                    _extMap.put("METHOD_NAME",_methodName);
                    _extMap.put("METHOD_PARAMETERS",_methodParameters);
                    _extMap.put("REST_TYPE",_restType);
                    _extMap.put("CLASS_PATH",_classpath);
                    _extMap.put("IS_MAIN","0");
                    if(domainClassInterfaceId.equals(_domainClassInterfaceId)){
                        _extMap.put("IS_MAIN","1");
                    }
                }
            }
        }
        return domainServiceMapList;
    }
    
    /**
     * 获取商业能力下所有可用外部扩展，包含能力接口对应的扩展，和其他扩展
     * @throws Exception
     */
    @Override
    public List<Map> getTenantAbilityUsedService(Long tenantId,Long abilityId,Long bizId)  throws Exception{
        RetBean retBean = new RetBean();
        retBean.setTotalCount(0);
        retBean.setDataList(null);
        Ability ability = abilityQueryService.findAbility(abilityId);
        Tenant tenant = tenantQueryService.findTenant(tenantId);
        List<AbilityUsedService> abilityUsedServiceList = ability.getAbilityUsedServiceList();
        if(CollectionUtils.isEmpty(abilityUsedServiceList)){
            log.debug("当前商业能力<"+abilityId+">下无关联的系统能力列表");
            return null;
        }
        List<Long> domainServiceIds = new ArrayList<>();
        for(AbilityUsedService abilityUsedService : abilityUsedServiceList){
            domainServiceIds.add(abilityUsedService.getDomainServiceId());
        }
        List<Map> domainServiceMapList = getDomainServiceMapList(domainServiceIds,ability.getCode(),tenant.getCode());
        //构造商业能力实现数据
        if(bizId > 0L){
            BizIdentifier bizIdentifier = bizIdentifierQueryService.findBizIdentifier(bizId);
            if(null == bizIdentifier){
                return domainServiceMapList;
            }
            List<ExtsionImpl> extsionImplList = bizIdentifier.getExtsionImplList();
            Map<Long,ExtsionImpl> extsionImplMap = new HashMap<>();
            for(ExtsionImpl extsionImpl : extsionImplList){
                extsionImplMap.put(extsionImpl.getExtensionId(), extsionImpl);
            }
            for(Map map : domainServiceMapList){
                List<Map> extMapList = (List<Map>) map.get("EXT_LIST");
                for(Map extMap : extMapList){
                    Long extensionId = ObjectUtils.getLongByObj(extMap.get("EXTENSION_ID"));
                    if(!extsionImplMap.containsKey(extensionId)){
                        continue;
                    }
                    ExtsionImpl extsionImpl = extsionImplMap.get(extensionId);
                    extMap.put("EXTSION_IMPL_ID",extsionImpl.getExtsionImplId());
                    extMap.put("BIZ_IDENTIFIER_ID",bizId);
                    extMap.put("IMPL_DESC",extsionImpl.getImplDesc());
                    extMap.put("CLASS_FULL_NAME",extsionImpl.getClassFullName());
                    extMap.put("OP_STATUS","init");
                    if(extsionImpl instanceof ClassExtImpl){
                        ClassExtImpl _ext = (ClassExtImpl) extsionImpl;
                        List<ClassImplMethod> implMethodList = _ext.getImplMethodList();
                        List<Map> implMethodMapList = new ArrayList<>();
                        Map implMethodMap = null;
                        for(ClassImplMethod implMethod : implMethodList){
                            implMethodMap = new HashMap();
                            implMethodMap.put("IMPL_METHOD_ID",implMethod.getImplMethodId());
                            implMethodMap.put("METHOD_IMPL_TYPE",implMethod.getMethodImplType().getCode());
                            implMethodMap.put("NAME",implMethod.getName());
                            implMethodMap.put("OP_STATUS","init");
                            implMethodMapList.add(implMethodMap);
                        }
                        extMap.put("IMPL_METHOD_LIST", implMethodMapList);
                    }else if(extsionImpl instanceof ScriptExtImpl){
                        ScriptExtImpl _ext = (ScriptExtImpl) extsionImpl;
                        extMap.put("SCRIPT_CONTENT", _ext.getScriptContent());
                    }else if(extsionImpl instanceof EnumExtImpl){
                        EnumExtImpl _ext = (EnumExtImpl) extsionImpl;
                        extMap.put("ENUM_CODE", _ext.getEnumCode());
                    }else if(extsionImpl instanceof TextExtImpl){
                        TextExtImpl _ext = (TextExtImpl) extsionImpl;
                        extMap.put("DEFAULT_TEXT", _ext.getTextContent());
                    }
                }
            }
        }
        return domainServiceMapList;
    }

}
