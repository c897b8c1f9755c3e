package com.ai.bmg.bmgwebboot.service.impl;

import com.ai.bmg.ability.model.Ability;
import com.ai.bmg.ability.service.AbilityQueryService;
import com.ai.bmg.biz_identifier.model.BizIdentifier;
import com.ai.bmg.biz_identifier.model.ClassExtImpl;
import com.ai.bmg.biz_identifier.model.ClassImplMethod;
import com.ai.bmg.biz_identifier.model.EnumExtImpl;
import com.ai.bmg.biz_identifier.model.ExtsionImpl;
import com.ai.bmg.biz_identifier.model.TextExtImpl;
import com.ai.bmg.biz_identifier.service.BizIdentifierQueryService;
import com.ai.bmg.bmgwebboot.exception.BmgWebBootException;
import com.ai.bmg.bmgwebboot.service.interfaces.ITenantSV;
import com.ai.bmg.common.exception.AIExtensionExceptionUtils;
import com.ai.bmg.domain.model.ClassInterface;
import com.ai.bmg.domain.model.Domain;
import com.ai.bmg.domain.model.Extension;
import com.ai.bmg.domain.service.ClassInterfaceQueryService;
import com.ai.bmg.domain.service.DomainQueryService;
import com.ai.bmg.domain.service.DomainService;
import com.ai.bmg.domain.service.DomainServiceQueryService;
import com.ai.bmg.domain.service.ExtensionQueryService;
import com.ai.bmg.tenant.model.Tenant;
import com.ai.bmg.tenant.model.TenantAbility;
import com.ai.bmg.tenant.service.TenantAbilityQueryService;
import com.ai.bmg.tenant.service.TenantQueryService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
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
	private DomainQueryService domainQueryService;
	
	@Autowired
	private DomainServiceQueryService domainServiceQueryService;
	
	@Autowired
	private TenantQueryService tenantQueryService;
	
	@Autowired
	private AbilityQueryService abilityQueryService;
	
	@Autowired
	private ClassInterfaceQueryService classInterfaceQueryService;
	
	@Autowired
	private TenantAbilityQueryService tenantAbilityQueryService;
	
	@Autowired
	private BizIdentifierQueryService bizIdentifierQueryService;
	
	@Autowired
	private ExtensionQueryService extensionQueryService;
	
	@Override
	public Map getBizScaffoldMap(Long bizId) throws Exception {
		Map retMap = new HashMap();
		BizIdentifier bizIdentifier = bizIdentifierQueryService.findBizIdentifier(bizId);
		if (null != bizIdentifier) {
			Long tenantAbilityId = bizIdentifier.getTenantAbilityId();
			TenantAbility tenantAbility = tenantAbilityQueryService.findByTenantAbilityId(tenantAbilityId);
			if (null != tenantAbility) {
				Long abilityId = tenantAbility.getAbilityId();
				Long tenantId = tenantAbility.getTenantId();
				Ability ability = abilityQueryService.findAbility(abilityId);
				if (null != ability) {
					String abilityCode = ability.getCode();
					Tenant tenant = tenantQueryService.findTenant(tenantId);
					if (null != tenant) {
						String tenantCode = tenant.getCode();
						List<ExtsionImpl> extsionList = bizIdentifier.getExtsionImplList();
						if (CollectionUtils.isNotEmpty(extsionList)) {
							String bizCode = bizIdentifier.getCode();
							List<Long> extensionIdList = new ArrayList();
							for (ExtsionImpl extsionImpl : extsionList) {
								Long extensionId = extsionImpl.getExtensionId();
								extensionIdList.add(extensionId);
							}
							List<Extension> extensionList = extensionQueryService.findByExtensionIdIn(extensionIdList);
							if (CollectionUtils.isEmpty(extensionList)) {
								log.error("脚手架依赖数据生成失败：定制点数据为空！");
								AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_603006);
							}
							Set<Long> extensionIdSet = new HashSet();
							for (Extension extension : extensionList) {
								extensionIdSet.add(extension.getExtensionId());
							}
							for (Long id : extensionIdList) {
								if (!extensionIdSet.contains(id)) {
									log.error("脚手架依赖数据生成失败：定制点ID-" + id + "数据不存在！");
									Map tmpMap = new HashMap();
									tmpMap.put("EXTENSION_ID", id);
									AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_603007, tmpMap);
								}
							}
							List<Long> domainServiceIdList = new ArrayList();
							List<Long> classInterfaceIdList = new ArrayList();
							Map<Long, Map> idMap = new HashMap();
							for (Extension extension : extensionList) {
								Map inMap = new HashMap();
								inMap.put("DOMAIN_SERVICE_ID", extension.getDomainServiceId());
								inMap.put("CLASS_INTERFACE_ID", extension.getDomainClassInterfaceId());
								inMap.put("EXT_CODE", extension.getCode());
								inMap.put("METHOD_NAME", extension.getName());
								idMap.put(extension.getExtensionId(), inMap);
								domainServiceIdList.add(extension.getDomainServiceId());
								classInterfaceIdList.add(extension.getDomainClassInterfaceId());
							}
							List<ClassInterface> classInterfaceList = classInterfaceQueryService.findByIdList(classInterfaceIdList);
							Map<Long, Map> classInterfaceMap = new HashMap();
							for (ClassInterface classInterface : classInterfaceList) {
								Map inMap = new HashMap();
								inMap.put("PARAMETERS", classInterface.getParameters());
								inMap.put("OUTPUT_TYPE", classInterface.getOutputType());
								classInterfaceMap.put(classInterface.getDomainClassInterfaceId(), inMap);
							}
							List<com.ai.bmg.domain.model.DomainService> domainServiceList = domainServiceQueryService.findByDomainServiceIdIsIn(domainServiceIdList);
							List<Long> domainIdList = new ArrayList();
							Map domainServiceMap = new HashMap();
							Map<Long, Long> domainServiceIdMap = new HashMap();
							for (com.ai.bmg.domain.model.DomainService domainService : domainServiceList) {
								domainIdList.add(domainService.getDomainId());
								domainServiceMap.put(domainService.getDomainServiceId(), domainService.getCode());
								domainServiceIdMap.put(domainService.getDomainServiceId(), domainService.getDomainId());
							}
							List<Domain> domainList = domainQueryService.findByDomainIdIn(domainIdList);
							Map<Long, Map> domainMap = new HashMap();
							for (Domain domain : domainList) {
								Map inMap = new HashMap();
								inMap.put("GROUP_ID", domain.getGroupId());
								inMap.put("ARTIFACT_ID", domain.getArtifactId());
								inMap.put("DOMAIN_CODE", domain.getCode());
								domainMap.put(domain.getDomainId(), inMap);
							}
							Map<Long, Map> extensionDetailMap = new HashMap();
							Map<String, Map> domainServiceCodeMap = new HashMap(); // key:ds-code,value:map[List<ExtsionId>,group:..,artifact:..,code:...]
							for (Long id : extensionIdList) {
								Map inMap = idMap.get(id);
								Long domainServiceId = (Long)inMap.get("DOMAIN_SERVICE_ID");
								Long classInterfaceId = (Long)inMap.get("CLASS_INTERFACE_ID");
								String extCode = (String)inMap.get("EXT_CODE");
								String methodName = (String)inMap.get("METHOD_NAME");
								Long domainId = domainServiceIdMap.get(domainServiceId);
								inMap = classInterfaceMap.get(classInterfaceId);
								String parameters = (String)inMap.get("PARAMETERS");
								String outputType = (String)inMap.get("OUTPUT_TYPE");
								
								String domainServiceCode = (String)domainServiceMap.get(domainServiceId);
								inMap = domainMap.get(domainId);
								String groupId = (String)inMap.get("GROUP_ID");
								String artifactId = (String)inMap.get("ARTIFACT_ID");
								String domainCode = (String)inMap.get("DOMAIN_CODE");
								Map dataMap = new HashMap();
								dataMap.put("EXT_CODE", extCode);
								dataMap.put("METHOD_NAME", methodName);
								dataMap.put("PARAMETERS", parameters);
								dataMap.put("OUTPUT_TYPE", outputType);
								dataMap.put("DOMAIN_SERVICE_CODE", domainServiceCode);
								dataMap.put("GROUP_ID", groupId);
								dataMap.put("ARTIFACT_ID", artifactId);
								dataMap.put("DOMAIN_CODE", domainCode);
								extensionDetailMap.put(id, dataMap);
								Map _domainServiceCodeMap = null;
								if (domainServiceCodeMap.containsKey(domainServiceCode)) {
									_domainServiceCodeMap = domainServiceCodeMap.get(domainServiceCode);
									List<Long> extIdList = (List)_domainServiceCodeMap.get("EXT_ID_LIST");
									extIdList.add(id);
								} else {
									_domainServiceCodeMap = new HashMap();
									domainServiceCodeMap.put(domainServiceCode, _domainServiceCodeMap);
									_domainServiceCodeMap.put("GROUP_ID", groupId);
									_domainServiceCodeMap.put("ARTIFACT_ID", artifactId);
									_domainServiceCodeMap.put("DOMAIN_CODE", domainCode);
									_domainServiceCodeMap.put("ABILITY_CODE", abilityCode);
									_domainServiceCodeMap.put("TENANT_CODE", tenantCode);
									List<Long> extIdList = new ArrayList();
									extIdList.add(id);
									_domainServiceCodeMap.put("EXT_ID_LIST", extIdList);
								}
							}
							Map<Long, List<Map>> extsionImplMap = new HashMap();
							for (ExtsionImpl extsionImpl : extsionList) {
								String type = extsionImpl.getType();
								Long extensionId = extsionImpl.getExtensionId();
								List<Map> _list = null;
								if (extsionImplMap.containsKey(extensionId)) {
									_list = extsionImplMap.get(extensionId);
								} else {
									_list = new ArrayList();
									extsionImplMap.put(extensionId, _list);
								}
								Map dataMap = extensionDetailMap.get(extensionId);
								if ("ClassExtImpl".equals(type)) {
									ClassExtImpl classExtImpl = (ClassExtImpl)extsionImpl;
									List<ClassImplMethod> classImplMethodList = classExtImpl.getImplMethodList();
									if (CollectionUtils.isNotEmpty(classImplMethodList)) {
										for (ClassImplMethod classImplMethod : classImplMethodList) {
											String methodImplType = classImplMethod.getMethodImplType().getCode();
											Map classMap = new HashMap();
											_list.add(classMap);
											classMap.put("D_TYPE", "CLASS");
											classMap.put("EXT_CODE", dataMap.get("EXT_CODE"));
											classMap.put("BUSI_CODE", bizCode);
											classMap.put("RET", dataMap.get("OUTPUT_TYPE") == null ? "void" : dataMap.get("OUTPUT_TYPE"));
											classMap.put("METHOD_NAME", classImplMethod.getName());
											classMap.put("CLASS_FULL_NAME", classExtImpl.getClassFullName());
											if ("After".equals(methodImplType)) {
												classMap.put("annotation", "@AIExtensionAfterImpl");
											} else if ("Before".equals(methodImplType)) {
												classMap.put("annotation", "@AIExtensionBeforeImpl");
											} else if ("Replace".equals(methodImplType)) {
												classMap.put("annotation", "@AIExtensionReplaceImpl");
											} else if ("Exception".equals(methodImplType)) {
												classMap.put("annotation", "@AIExtensionExceptionImpl");
											} else if ("Reflect".equals(methodImplType)) {
												classMap.put("annotation", "@AIExtensionReflectImpl");
											}
											String parameters = (String)dataMap.get("PARAMETERS");
											if (StringUtils.isEmpty(parameters)) {
												classMap.put("params", null);
											} else {
												String[] paramArr = parameters.split(",");
												List<Map> params = new ArrayList();
												for (String paramStr : paramArr) {
													String[] spString = paramStr.split("\\s+");
													Map _param = new HashMap();
													_param.put("type", spString[0]);
													_param.put("name", spString[1]);
													params.add(_param);
												}
												classMap.put("params", params);
											}
										}
									}
								} else if ("EnumExtImpl".equals(type)) {
									EnumExtImpl enumExtImpl = (EnumExtImpl)extsionImpl;
									Map enumMap = new HashMap();
									_list.add(enumMap);
									enumMap.put("D_TYPE", "ENUM");
									enumMap.put("annotation", "@AIExtensionEnumImpl");
									enumMap.put("EXT_CODE", dataMap.get("EXT_CODE"));
									enumMap.put("BUSI_CODE", bizCode);
									enumMap.put("TYPE", "String");
									enumMap.put("NAME", dataMap.get("METHOD_NAME"));
									enumMap.put("VALUE", enumExtImpl.getEnumCode());
									enumMap.put("CLASS_FULL_NAME", enumExtImpl.getClassFullName());
								} else if ("TextExtImpl".equals(type)) {
									TextExtImpl textExtImpl = (TextExtImpl)extsionImpl;
									Map enumMap = new HashMap();
									_list.add(enumMap);
									enumMap.put("D_TYPE", "TEXT");
									enumMap.put("annotation", "@AIExtensionTextImpl");
									enumMap.put("EXT_CODE", dataMap.get("EXT_CODE"));
									enumMap.put("BUSI_CODE", bizCode);
									enumMap.put("TYPE", "String");
									enumMap.put("NAME", dataMap.get("METHOD_NAME"));
									enumMap.put("VALUE", textExtImpl.getTextContent());
									enumMap.put("CLASS_FULL_NAME", textExtImpl.getClassFullName());
								}
							}
							List<Map> implMapList = null;
							for (String domainServiceCode : domainServiceCodeMap.keySet()) {
								Map inMap = domainServiceCodeMap.get(domainServiceCode);
								if (inMap.containsKey("IMPL_LIST")) {
									implMapList = (List)inMap.get("IMPL_LIST");
								} else {
									implMapList = new ArrayList();
									inMap.put("IMPL_LIST", implMapList);
								}
								List<Long> extIdList = (List)inMap.get("EXT_ID_LIST");
								for (Long extId : extIdList) {
									List<Map> _list = extsionImplMap.get(extId);
									implMapList.addAll(_list);
								}
							}
							retMap = domainServiceCodeMap;
						}
					}
				}
			}
		}
		return retMap;
	}
	
	@Override
	public BizIdentifier uploadTenantCustomJarJudge(Long abilityId, Long bizIdentifierId) throws Exception {
		BizIdentifier bizIdentifier =  bizIdentifierQueryService.findBizIdentifier(bizIdentifierId);
		if (bizIdentifier == null) {
			Map<String, String> exMap = new HashMap<>();
			exMap.put("BIZ_IDENTIFY_ID", String.valueOf(bizIdentifierId));
			AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_600116, exMap);
		}
		Ability ability = abilityQueryService.findAbility(abilityId);
		if (ability == null) {
			AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_600117);
		}
		return bizIdentifier;
	}

	private static BizIdentifier findBizIdentifierByCodeInList(List<BizIdentifier> bizIdentifierList, String code) {
		for (BizIdentifier bizIdentifier : bizIdentifierList) {
			if (bizIdentifier.getCode().equalsIgnoreCase(code)) {
				return bizIdentifier;
			}
		}
		return null;
	}
	
}
