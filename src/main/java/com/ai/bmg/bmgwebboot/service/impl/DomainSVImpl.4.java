package com.ai.bmg.bmgwebboot.service.impl;

import com.ai.bmg.bmgwebboot.service.SaveAndRefreshRedis;
import com.ai.bmg.bmgwebboot.service.interfaces.IDomainSV;
import com.ai.bmg.bmgwebboot.utils.ObjectUtils;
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
import com.ai.bmg.log_record.model.DataOpLog;
import com.ai.bmg.log_record.service.DataOpLogService;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class DomainSVImpl implements IDomainSV {

    @Autowired
    private DomainServiceQueryService domainServiceQueryService;

    @Autowired
    private DomainServiceService domainServiceService;

    @Autowired
    private ExtensionQueryService extensionQueryService;

	@Autowired
    private SaveAndRefreshRedis saveAndRefreshRedis;

	@Autowired
    private ClassInterfaceQueryService classInterfaceQueryService;

	@Autowired
	private DomainClassQueryService domainClassQueryService;

	@Autowired
    private ClassInterfaceService classInterfaceService;

    @Autowired
    private DataOpLogService dataOpLogService;

    @Autowired
    private DomainService domainService;

    @Autowired
    private DomainQueryService domainQueryService;

	@Override
	public void operateDomain(Map map) throws Exception {
    	Domain domain = new Domain();
		Long domainId = ObjectUtils.getLongByObj(map.get("domainId"));
		String domainCode = ObjectUtils.getStringByObj(map.get("code"));
		String opId = ObjectUtils.getStringByObj(map.get("opId"));
		String voidDomainServiceCode = ObjectUtils.getStringByObj(map.get("voidDomainServiceCode"));
		//设置结束时间
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(2099,11,31,23,59,59);
		Date endTime = calendar.getTime();
		Date nowTime = new Date();
		List<Map> list = JSONObject.parseArray(ObjectUtils.getStringByObj(map.get("domainClassList")),Map.class);
		List<DomainClass> domainClasses = new ArrayList<>();
		String voidClassInterfaceCode = null;
		String voidDomainClassCode = null;

		if (null!=domainId&&domainId>0){
			domain =  domainQueryService.findDomain(domainId);
			Integer version = Integer.valueOf(domain.getVersion())  + 1;
			domain.setVersion(String.valueOf(version));
			domainClasses = domain.getDomainClassList();
			domainClasses.clear();
		}else {
			domain.setVersion("0");
		}
		if (null != list && list.size() > 0) {
			for (Map domainClassmap : list) {
				DomainClass domainClass = new DomainClass();
				if (ObjectUtils.getStringByObj(domainClassmap.get("operateType")).equals("delete")) {
					Long domainClassId = ObjectUtils.getLongByObj(domainClassmap.get("domainClassId"));
					Iterator<DomainClass> iterator = domainClasses.iterator();
					while (iterator.hasNext()) {
						DomainClass it = iterator.next();
						if (it.getDomainClassId().equals(domainClassId)) {
							iterator.remove();
						}
					}
				} else {
					if (!ObjectUtils.getStringByObj(domainClassmap.get("operateType")).equals("add")) {
						domainClass.setDomainClassId(ObjectUtils.getLongByObj(domainClassmap.get("domainClassId")));
					}
					String domainClassCode = ObjectUtils.getStringByObj(domainClassmap.get("code"));
					String classCode = domainClassCode.substring(domainClassCode.lastIndexOf(".") + 1, domainClassCode.length());
					voidDomainClassCode = domainClassCode;
					domainClass.setDomainId(domainId);
					domainClass.setCode(ObjectUtils.getStringByObj(domainClassmap.get("code")));
					domainClass.setName(ObjectUtils.getStringByObj(domainClassmap.get("name")));
					domainClass.setIsInner(ObjectUtils.getIntegerByObj(domainClassmap.get("isInner")));
					domainClass.setCreateDate(nowTime);
					domainClass.setValidDate(nowTime);
					domainClass.setDoneDate(nowTime);
					domainClass.setExpireDate(endTime);
					domainClass.setDataStatus(String.valueOf(1));
					List<Map> classInterfaceList = JSONObject.parseArray(ObjectUtils.getStringByObj(domainClassmap.get("classInterface"))
							, Map.class);
					List<ClassInterface> classInterfaces = new ArrayList<>();
					if (null != classInterfaceList && classInterfaceList.size() > 0) {
						for (Map classInterfaceMap : classInterfaceList) {
							ClassInterface classInterface = new ClassInterface();
							if (ObjectUtils.getStringByObj(classInterfaceMap.get("operateType")).equals("delete")) {
								Long domainClassInterfaceId = ObjectUtils.getLongByObj(classInterfaceMap.get("domainClassInterfaceId"));
								classInterfaceService.deleteById(domainClassInterfaceId);
							} else {
								if (!ObjectUtils.getStringByObj(classInterfaceMap.get("operateType")).equals("add")) {
									classInterface.setDomainClassInterfaceId(ObjectUtils.getLongByObj(classInterfaceMap.get("domainClassInterfaceId")));
								}
								String interfaceCode = ObjectUtils.getStringByObj(classInterfaceMap.get("code"));
								voidClassInterfaceCode = interfaceCode;
								classInterface.setDomainClassId(ObjectUtils.getLongByObj(classInterfaceMap.get("domainClassId")));
								classInterface.setCode(interfaceCode);
								classInterface.setName(ObjectUtils.getStringByObj(classInterfaceMap.get("name")));
								classInterface.setRestType(ObjectUtils.getStringByObj(classInterfaceMap.get("restType")));
								List<Map> inoutParamList = JSONObject.parseArray(ObjectUtils.getStringByObj(classInterfaceMap.get("INOUT_MAP_KEY")),
										Map.class);

								if(CollectionUtils.isNotEmpty(inoutParamList)) {
									String domainServiceCode = domainCode + "_" + classCode + "_" + interfaceCode;
									if (StringUtils.isNotEmpty(voidDomainServiceCode)) {
										domainServiceCode = voidDomainServiceCode;
									}

									StringBuilder xml = new StringBuilder();
									xml.append("<root>");
									xml.append("<children id='" + domainServiceCode + "' isRoot='true'>");

									for (Map inoutParam : inoutParamList) {
										String paramKey = (String) inoutParam.get("paramKey");
										if ("return".equals(paramKey)) {
											xml.append("<children id='return'>");
											List<Map> childrens = JSONObject.parseArray(ObjectUtils.getStringByObj(inoutParam.get("children"))
													, Map.class);
											if(CollectionUtils.isNotEmpty(childrens)){
												buildParamXml(xml,childrens);
											}
											xml.append("</children>");
										} else if ("inparam".equals(paramKey)) {
											xml.append("<children id='inparam'>");
											List<Map> childrens = JSONObject.parseArray(ObjectUtils.getStringByObj(inoutParam.get("children"))
													, Map.class);
											if(CollectionUtils.isNotEmpty(childrens)){
												buildParamXml(xml,childrens);

												StringBuilder parameters = new StringBuilder();
												for (Map children : childrens) {
													String _paramType = (String) children.get("paramType");
													String _paramName = (String) children.get("paramName");
													String _paramKey = (String) children.get("paramKey");
													parameters.append(",").append(_paramType);
													parameters.append(" ").append(_paramKey);
												}
												classInterface.setParameters(parameters.substring(1));
											}
											xml.append("</children>");
										}
									}
									xml.append("</children></root>");
									classInterface.setInoutMapKey(xml.toString());
								}


								classInterface.setCreateDate(nowTime);
								classInterface.setValidDate(nowTime);
								classInterface.setDoneDate(nowTime);
								classInterface.setExpireDate(endTime);
								classInterface.setDataStatus(String.valueOf(1));
								classInterfaces.add(classInterface);
							}
						}
						domainClass.setClassInterface(classInterfaces);
					}
					domainClasses.add(domainClass);
				}
			}
		}

    	domain.setDomainClassList(domainClasses);
    	domain.setCustomServClassName(ObjectUtils.getStringByObj(map.get("customServClassName")));
    	domain.setDescription(ObjectUtils.getStringByObj(map.get("description")));
    	domain.setGroupId(ObjectUtils.getStringByObj(map.get("groupId")));
    	domain.setArtifactId(ObjectUtils.getStringByObj(map.get("artifactId")));
    	domain.setSource(ObjectUtils.getLongByObj(map.get("source")));
    	domain.setName(ObjectUtils.getStringByObj(map.get("name")));
    	domain.setCode(ObjectUtils.getStringByObj(map.get("code")));
    	domain.setServiceFactoryType("AIF");
    	domain.setState(Domain.State.Active);
    	if ("Default".equals(ObjectUtils.getStringByObj(map.get("interfaceType")))){
			domain.setInterFaceType(Domain.InterFaceType.Default);
		}
		if ("Rest".equals(ObjectUtils.getStringByObj(map.get("interfaceType")))){
			domain.setInterFaceType(Domain.InterFaceType.Rest);
		}
		if ("Other".equals(ObjectUtils.getStringByObj(map.get("interfaceType")))){
			domain.setInterFaceType(Domain.InterFaceType.Other);
		}
		if ("Esb".equals(ObjectUtils.getStringByObj(map.get("interfaceType")))){
			domain.setInterFaceType(Domain.InterFaceType.Esb);
		}
    	domain.setCreateDate(nowTime);
		domain.setValidDate(nowTime);
		domain.setDoneDate(nowTime);
		domain.setExpireDate(endTime);
		domain.setDataStatus(String.valueOf(1));	
		domain.setCustomServClassName(ObjectUtils.getStringByObj(map.get("customServClassName")));
		domain.setHttpIpPort(ObjectUtils.getStringByObj(map.get("httpIpPort")));
		Domain retDomain = domainService.saveDomain(domain);

    	//记日志
    	DataOpLog dataOpLog = new DataOpLog();
    	dataOpLog.setOpDataType("1006");
    	dataOpLog.setOpType("101");
    	dataOpLog.setDataPkId(retDomain.getDomainId());
    	dataOpLog.setCreateDate(new Date());
    	dataOpLog.setCreateOpId(opId);
    	dataOpLog.setDataStatus("1");
    	dataOpLogService.saveDataOpLog(dataOpLog);

		//放入缓存
		saveAndRefreshRedis.saveDomainClassesToRedis(domain);
		//保存domainService
		if (StringUtils.isNotEmpty(voidDomainServiceCode) && StringUtils.isNotEmpty(voidDomainClassCode)) {
			DomainClass domainClass = domainClassQueryService.findByCode(voidDomainClassCode);
			if (null != domainClass) {
				List<ClassInterface> classInterfaceList = domainClass.getClassInterface();
				if (CollectionUtils.isNotEmpty(classInterfaceList)) {
					ClassInterface classInterface = classInterfaceList.get(0);
					com.ai.bmg.domain.model.DomainService saveDomainService = new com.ai.bmg.domain.model.DomainService();
					saveDomainService.setCode(voidDomainServiceCode);
					saveDomainService.setName(voidDomainServiceCode);
					saveDomainService.setDomainId(domainId);
					saveDomainService.setDomainClassInterfaceId(classInterface.getDomainClassInterfaceId());
					saveDomainService.setSource(0L);
					saveDomainService.setDataStatus("1");
					saveDomainService.setCreateDate(new Date());
					saveDomainService.setDoneDate(new Date());
					domainServiceService.saveDomainService(saveDomainService);
				}
			}

		}
		//刷新能力域缓存
		if(retDomain != null && !"BAO".equals(retDomain.getCode())){
			List<com.ai.bmg.domain.model.DomainService> domainServiceList = domainServiceQueryService.findByDomainId(retDomain.getDomainId());
			if(CollectionUtils.isNotEmpty(domainServiceList)){
				for(com.ai.bmg.domain.model.DomainService domainService :domainServiceList){
					saveDomainServiceRedis(domainId,domainService.getDomainClassInterfaceId(),domainService.getCode());
				}
			}
		}
	}

	@Override
	public Map checkDomainClass(Long domainClassId) throws Exception {
		Map retMap = new HashMap();
		List<ClassInterface> classInterfaceList = classInterfaceQueryService.findByDomainClassId(domainClassId);
		if(null != classInterfaceList && classInterfaceList.size()>0){
			for(ClassInterface classInterface : classInterfaceList){
				List<com.ai.bmg.domain.model.DomainService> domainServiceList = domainServiceQueryService
						.findByDomainClassInterfaceId(classInterface.getDomainClassInterfaceId());
				if(null != domainServiceList && domainServiceList.size()>0){
					retMap.put("RESULT_CODE","0");
					retMap.put("RESULT_MSG","该领域类已被系统能力使用，不能删除");
					return retMap;
				}
				List<Extension> extensionList = extensionQueryService.findByDomainClassInterfaceId(classInterface.getDomainClassInterfaceId());
				if(null != extensionList && extensionList.size()>0){
					retMap.put("RESULT_CODE","0");
					retMap.put("RESULT_MSG","该领域类已被扩展点使用，不能删除");
					return retMap;
				}
			}
		}
		retMap.put("RESULT_CODE","1");
		retMap.put("RESULT_MSG","可以删除！");
		return retMap;
	}

	@Override
	public Map checkDomainClassCode(Long domainClassId, String code) throws Exception {
		Map retMap = new HashMap();
		DomainClass domainClassList = domainClassQueryService.findByCode(code);
		if(null != domainClassId && domainClassId!=0){
			if(null != domainClassList && domainClassId.longValue()!=domainClassList.getDomainClassId().longValue()){
				retMap.put("RESULT_CODE","0");
				retMap.put("RESULT_MSG","该领域类编码已存在，不能添加");
				return retMap;
			}
		}else{
			if(null != domainClassList){
				retMap.put("RESULT_CODE","0");
				retMap.put("RESULT_MSG","该领域类编码已存在，不能添加");
				return retMap;
			}
		}
		retMap.put("RESULT_CODE","1");
		retMap.put("RESULT_MSG","可以添加该编码！");
		return retMap;
	}

	@Override
	public Map checkDomainCode(Long domainId, String code) throws Exception {
		Map retMap = new HashMap();
		Domain domainList = domainQueryService.findByCode(code);
		if(null != domainId && domainId!=0){
			if(null != domainList && domainId.longValue()!=domainList.getDomainId().longValue()){
				retMap.put("RESULT_CODE","0");
				retMap.put("RESULT_MSG","该领域编码已存在，不能添加");
				return retMap;
			}
		}else{
			if(null != domainList){
				retMap.put("RESULT_CODE","0");
				retMap.put("RESULT_MSG","该领域编码已存在，不能添加");
				return retMap;
			}
		}
		retMap.put("RESULT_CODE","1");
		retMap.put("RESULT_MSG","可以添加该编码！");
		return retMap;
	}

	@Override
	public Map checkClassInterfaceCode(Long domainClassInterfaceId, String code) throws Exception {
		Map retMap = new HashMap();
		List<com.ai.bmg.domain.model.ClassInterface> classInterfaceList = classInterfaceQueryService.findByCode(code);
		if(null != domainClassInterfaceId && domainClassInterfaceId!=0){
			if(null != classInterfaceList && classInterfaceList.size()>0 &&
					domainClassInterfaceId.longValue()!=classInterfaceList.get(0).getDomainClassInterfaceId().longValue()){
				retMap.put("RESULT_CODE","0");
				retMap.put("RESULT_MSG","该领域类接口编码已存在，不能添加");
				return retMap;
			}
		}else{
			if(null != classInterfaceList && classInterfaceList.size()>0){
				retMap.put("RESULT_CODE","0");
				retMap.put("RESULT_MSG","该领域类接口编码已存在，不能添加");
				return retMap;
			}
		}
		retMap.put("RESULT_CODE","1");
		retMap.put("RESULT_MSG","可以添加该编码！");
		return retMap;
	}
}
