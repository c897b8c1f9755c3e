package com.ai.bmg.bmgwebboot.service.impl;

import com.ai.bmg.biz_identifier.service.BizIdentifierService;
import com.ai.bmg.bmgwebboot.service.SaveAndRefreshRedis;
import com.ai.bmg.bmgwebboot.service.interfaces.IDomainSV;
import com.ai.bmg.bmgwebboot.utils.ObjectUtils;
import com.ai.bmg.domain.model.ClassExtension;
import com.ai.bmg.domain.model.ClassInterface;
import com.ai.bmg.domain.model.Domain;
import com.ai.bmg.domain.model.DomainClass;
import com.ai.bmg.domain.model.EnumExtension;
import com.ai.bmg.domain.model.EnumValue;
import com.ai.bmg.domain.model.Extension;
import com.ai.bmg.domain.model.TextExtension;
import com.ai.bmg.domain.service.ClassInterfaceQueryService;
import com.ai.bmg.domain.service.ClassInterfaceService;
import com.ai.bmg.domain.service.DomainClassQueryService;
import com.ai.bmg.domain.service.DomainClassService;
import com.ai.bmg.domain.service.DomainQueryService;
import com.ai.bmg.domain.service.DomainService;
import com.ai.bmg.domain.service.DomainServiceQueryService;
import com.ai.bmg.domain.service.DomainServiceService;
import com.ai.bmg.domain.service.ExtensionService;
import com.ai.bmg.log_record.model.DataOpLog;
import com.ai.bmg.log_record.service.DataOpLogService;
import com.ai.bmg.service_catalog.service.ServiceCatalogQueryService;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class DomainSVImpl implements IDomainSV {
	@Autowired
	private ServiceCatalogQueryService serviceCatalogQueryService;
	
	@Autowired
	private DomainServiceQueryService domainServiceQueryService;
	
	@Autowired
	private DomainServiceService domainServiceService;
	
	@Autowired
	private ExtensionService extensionService;
	
	@Autowired
	private SaveAndRefreshRedis saveAndRefreshRedis;
	
	@Autowired
	private ClassInterfaceQueryService classInterfaceQueryService;
	
	@Autowired
	private DomainClassQueryService domainClassQueryService;
	
	@Autowired
	private ClassInterfaceService classInterfaceService;
	
	@Autowired
	private DomainClassService domainClassService;
	
	@Autowired
	private DataOpLogService dataOpLogService;
	
	@Autowired
	private DomainService domainService;
	
	@Autowired
	private DomainQueryService domainQueryService;
	
	@Autowired
	private BizIdentifierService bizIdentifierService;
	
    @Override
    public List<Map> queryServiceCatalog(String dataStatus) throws Exception {
        return serviceCatalogQueryService.findServiceCatalogOrderByCount(dataStatus);
    }
    

    
    /***
     * 保存服务信息到Redis内存
     * @param domainServiceCode 系统能力编码
     * @throws Exception
     */
    public void saveDomainServiceRedis(Long domainId,Long domainClassInterfaceId,String domainServiceCode)throws Exception{
    	//查询域
        Domain domain = domainQueryService.findDomain(domainId);
        //查询类接口
        ClassInterface classInterface=classInterfaceQueryService.findById(domainClassInterfaceId);
        //查询类
        DomainClass domainClass=domainClassQueryService.findById(classInterface.getDomainClassId());
        Map domainServiceInfo = new HashMap<>();
        //默认接口类型时保存ESB服务信息
        if(Domain.InterFaceType.Default.equals(domain.getInterFaceType())) {
        	List<Map> esbCodes = domainServiceQueryService.findEsbCodeByDomainServiceCode(domainServiceCode);
        	if(CollectionUtils.isNotEmpty(esbCodes)) {
        		Map esbServiceInfo;
        		for(Map esbCodeMap : esbCodes) {
        			esbServiceInfo = new HashMap<>();
        			esbServiceInfo.put("customServClassName", domain.getCustomServClassName() == null ? "" : domain.getCustomServClassName());
        			saveAndRefreshRedis.saveEsbServiceInfo(esbCodeMap.get("esbCode").toString(), esbServiceInfo);
        		}
        	}
        }
        
        domainServiceInfo.put("restType", classInterface.getRestType() == null ? "" : classInterface.getRestType());
        //接口类型
        domainServiceInfo.put("interfaceType", domain.getInterFaceType() == null ? "" : domain.getInterFaceType());
        //接口实现类
        domainServiceInfo.put("customServClassName", domain.getCustomServClassName() == null ? "" : domain.getCustomServClassName());
        //ip port
        domainServiceInfo.put("httpIpPort", domain.getHttpIpPort() == null ? "" : domain.getHttpIpPort());
        //serviceCode
        domainServiceInfo.put("controllerMapPath", domainClass.getCode() == null ? "" : domainClass.getCode());
        //interfaceCode
        domainServiceInfo.put("methodMapPath", classInterface.getCode() == null ? "" : classInterface.getCode());
        //参数
        domainServiceInfo.put("methodParameters", classInterface.getParameters() == null ? "" : classInterface.getParameters());
        saveAndRefreshRedis.saveDomainServiceInfo(domainServiceCode, domainServiceInfo);
    }
    
    public void delDomainServiceRedis(String domainServiceCode)throws Exception{
    	List<Map> esbCodes = domainServiceQueryService.findEsbCodeByDomainServiceCode(domainServiceCode);
    	if(CollectionUtils.isNotEmpty(esbCodes)) {
    		for(Map esbCodeMap : esbCodes) {
    			saveAndRefreshRedis.delEsbServiceInfo(esbCodeMap.get("esbCode").toString());
    		}
    	}
    	saveAndRefreshRedis.delDomainServiceInfo(domainServiceCode);
    }

	@Override
	public void operateService(Map map) throws Exception {
		Long domainId = ObjectUtils.getLongByObj(map.get("domainId"));
		Map mapService = JSONObject.parseObject(ObjectUtils.getStringByObj(map.get("service")), Map.class);
		String operateType = ObjectUtils.getStringByObj(mapService.get("operateType"));
		String opId = ObjectUtils.getStringByObj(map.get("opId"));
		List<Map> maps = JSONObject.parseArray(ObjectUtils.getStringByObj(mapService.get("extensionList")), Map.class);//扩展点

		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(2099, 11, 31, 23, 59, 59);
		Date endTime = calendar.getTime();
		Date nowTime = new Date();
		
		com.ai.bmg.domain.model.DomainService domainService=new com.ai.bmg.domain.model.DomainService();
		
		String isNeedApproval="";//新增系统能力需要审核
		
		if(operateType.equals("mod")) {
	    	domainService.setDomainServiceId(ObjectUtils.getLongByObj(mapService.get("domainServiceId")));
		}else {
			isNeedApproval = ObjectUtils.getStringByObj(mapService.get("isNeedApproval"));
			if("Y".equals(isNeedApproval)) {
				domainService.setStatus(com.ai.bmg.domain.model.DomainService.STATUS.InActive);
			}else {
				domainService.setStatus(com.ai.bmg.domain.model.DomainService.STATUS.Active);
			}
		}
		Long domainClassInterfaceId = ObjectUtils.getLongByObj(mapService.get("domainClassInterfaceId"));//标准接口ID
		Long httpCallClassInterfaceId = null;//http调用标准接口ID
		String httpCallClassInterfaceIdStr = ObjectUtils.getStringByObj(mapService.get("httpCallClassInterfaceId"));
		if(StringUtils.isNotEmpty(httpCallClassInterfaceIdStr)) {
			httpCallClassInterfaceId = Long.parseLong(httpCallClassInterfaceIdStr);
		}
		domainService.setDomainId(domainId);
		domainService.setDomainClassInterfaceId(domainClassInterfaceId);//classInterfaceId
		domainService.setHttpCallClassInterfaceId(httpCallClassInterfaceId);
        domainService.setCode(ObjectUtils.getStringByObj(mapService.get("code")));
        domainService.setDescription(ObjectUtils.getStringByObj(mapService.get("description")));
        domainService.setName(ObjectUtils.getStringByObj(mapService.get("name")));
        domainService.setSource(Long.valueOf(0));
        domainService.setCreateDate(nowTime);
        domainService.setValidDate(nowTime);
        domainService.setDoneDate(nowTime);
        domainService.setExpireDate(endTime);
        domainService.setDataStatus(String.valueOf(1));
        domainService.setTags(ObjectUtils.getStringByObj(mapService.get("tags")));
        List<Extension> extensionList = new ArrayList<Extension>();
        if (null != maps && maps.size() > 0) {
        	for (Map extensionMap : maps) {
        		Extension aExtension = null;
                if (!ObjectUtils.getStringByObj(extensionMap.get("operateType")).equals("delete")) {
                	if ("ClassExtension".equals(ObjectUtils.getStringByObj(extensionMap.get("type")))) {
                    	aExtension = new ClassExtension();
                    	if(ObjectUtils.getStringByObj(extensionMap.get("operateType")).equals("mod")) {
                    		aExtension.setExtensionId(ObjectUtils.getLongByObj(extensionMap.get("extensionId")));
                    		aExtension.setDomainServiceId(ObjectUtils.getLongByObj(mapService.get("domainServiceId")));
                    	}
                        ((ClassExtension) aExtension).setDefaultImplClass(ObjectUtils.getStringByObj(extensionMap.get("defaultImplClass")));
                        ((ClassExtension) aExtension).setDefaultImplMethodName(ObjectUtils.getStringByObj(extensionMap.get("defaultImplMethodName")));
                    }
                    if ("EnumExtension".equals(ObjectUtils.getStringByObj(extensionMap.get("type")))) {
                    	aExtension = new EnumExtension();
                    	if(ObjectUtils.getStringByObj(extensionMap.get("operateType")).equals("mod")) {
                    		aExtension.setExtensionId(ObjectUtils.getLongByObj(extensionMap.get("extensionId")));
                    		aExtension.setDomainServiceId(ObjectUtils.getLongByObj(mapService.get("domainServiceId")));
                    	}
                        List<Map> enumList = JSONObject.parseArray(ObjectUtils.getStringByObj(extensionMap.get("extensionEnumList")), Map.class);//枚举
                        if (null != enumList && !enumList.isEmpty()) {
                        	List<EnumValue> _enumValues = new ArrayList<EnumValue>();
                        	for (Map eNumValueMap : enumList) {
                        		String eNumCode=ObjectUtils.getStringByObj(eNumValueMap.get("code"));
                        		String eNumName=ObjectUtils.getStringByObj(eNumValueMap.get("name"));
                        		Integer defaultFlag=ObjectUtils.getIntegerByObj(eNumValueMap.get("isDefault"));
                        		EnumValue enumValue=new EnumValue();
                        		if(!(ObjectUtils.getStringByObj(eNumValueMap.get("operateType")).equals("delete"))) {
                        			if(ObjectUtils.getStringByObj(eNumValueMap.get("operateType")).equals("mod")) {
                            			enumValue.setEnumValueId(ObjectUtils.getLongByObj(eNumValueMap.get("enumValueId")));
                            			enumValue.setExtensionId(ObjectUtils.getLongByObj(extensionMap.get("extensionId")));
                            		}
                        			enumValue.setName(eNumName);
                            		enumValue.setCode(eNumCode);
                            		enumValue.setCreateDate(nowTime);
                            		enumValue.setValidDate(nowTime);
                            		enumValue.setDoneDate(nowTime);
                            		enumValue.setExpireDate(endTime);
                            		enumValue.setDataStatus(String.valueOf(1));
                            		enumValue.setIsDefault(defaultFlag);
                            		_enumValues.add(enumValue);
                            		((EnumExtension)aExtension).getEnumValueList().clear();
                            		((EnumExtension)aExtension).getEnumValueList().addAll(_enumValues);
                        		}else {
                        			extensionService.deleteByEnumValueId(ObjectUtils.getLongByObj(eNumValueMap.get("enumValueId")));
                        		}
                        	}
                            
                        }
                    }
                    if ("TextExtension".equals(ObjectUtils.getStringByObj(extensionMap.get("type")))) {
                    	aExtension = new TextExtension();
                    	if(ObjectUtils.getStringByObj(extensionMap.get("operateType")).equals("mod")) {
                    		aExtension.setExtensionId(ObjectUtils.getLongByObj(extensionMap.get("extensionId")));
                    		aExtension.setDomainServiceId(ObjectUtils.getLongByObj(mapService.get("domainServiceId")));
                    	}
                        ((TextExtension) aExtension).setDefaultText(ObjectUtils.getStringByObj(extensionMap.get("defaultText")));
                    }
                    if(httpCallClassInterfaceId!=null) {
                    	aExtension.setDomainClassInterfaceId(httpCallClassInterfaceId);
                    }
                    else {
                    	aExtension.setDomainClassInterfaceId(domainClassInterfaceId);
                    }
                    aExtension.setCode(ObjectUtils.getStringByObj(extensionMap.get("code")));
                    aExtension.setName(ObjectUtils.getStringByObj(extensionMap.get("name")));
                    aExtension.setDescription("正向创建");
                    aExtension.setCreateDate(nowTime);
                    aExtension.setValidDate(nowTime);
                    aExtension.setDoneDate(nowTime);
                    aExtension.setExpireDate(endTime);
                    aExtension.setDataStatus("1");
                    extensionList.add(aExtension);
                } else {
                	String extImplIds = ObjectUtils.getStringByObj(extensionMap.get("extImplIds"));
                	if(StringUtils.isNotEmpty(extImplIds)) {
                    	List<Long> ids = new ArrayList<Long>();
                    	if(StringUtils.isNotEmpty(extImplIds)) {
                    		String [] split = extImplIds.split(",");
                        	Long [] convert = (Long[]) ConvertUtils.convert(split, Long.class);
                        	ids.addAll(Arrays.asList(convert));
                    	}
                    	bizIdentifierService.deleteBatchExtsionImpl(ids);
                	}
                	extensionService.deleteByExtensionId(ObjectUtils.getLongByObj(extensionMap.get("extensionId")));
                	extensionService.deleteById(ObjectUtils.getLongByObj(extensionMap.get("extensionId")));
                }
        	}
        	domainService.setExtensionList(extensionList);
        }
        //保存域服务
        com.ai.bmg.domain.model.DomainService domainServices = domainServiceService.saveDomainService(domainService);
        //记录操作日志
        DataOpLog dataOpLog = new DataOpLog();
        dataOpLog.setOpDataType("1005");
        dataOpLog.setOpType("101");
        dataOpLog.setDataPkId(domainServices.getDomainServiceId());
        dataOpLog.setCreateDate(new Date());
        dataOpLog.setCreateOpId(opId);
        dataOpLog.setDataStatus("1");
        dataOpLogService.saveDataOpLog(dataOpLog);
        
        //保存服务信息到内存
        List<com.ai.bmg.domain.model.DomainService> domainServiceList = new ArrayList<com.ai.bmg.domain.model.DomainService>();
        domainServiceList.add(domainServices);
        saveAndRefreshRedis.saveDomainAndRefresh(domainServiceList);
        saveDomainServiceRedis(domainId,domainClassInterfaceId,ObjectUtils.getStringByObj(mapService.get("code")));
	}


	@Override
	public Map addDomainService(Map map) throws Exception {
		    Calendar calendar = Calendar.getInstance();
	        calendar.clear();
	        calendar.set(2099, 11, 31, 23, 59, 59);
	        Date endTime = calendar.getTime();
	        Date nowTime = new Date();
	        
	        Map retMap=new HashMap();
	        String code=ObjectUtils.getStringByObj(map.get("code")).replace(" ", "");
	        String groupId=ObjectUtils.getStringByObj(map.get("groupId")).trim();
	        String artifactId=ObjectUtils.getStringByObj(map.get("artifactId")).trim();
	        String version=ObjectUtils.getStringByObj(map.get("version")).trim();
	        String classCode=ObjectUtils.getStringByObj(map.get("classCode")).trim();
	        String interfaceCode=ObjectUtils.getStringByObj(map.get("interfaceCode")).trim();
	        String parameters=ObjectUtils.getStringByObj(map.get("parameters")).trim();
	        String outputType=ObjectUtils.getStringByObj(map.get("outputType")).trim();
	        String opId=ObjectUtils.getStringByObj(map.get("opId")).trim();
	        
	        //域编码取系统能力编码中第一个"_"之前的部分
	        Long domainId=null;
	        String  str = code.substring(0,code.indexOf("_"));
	        Domain domainList = domainQueryService.findByCode(str);
	        if(null==domainList) {
	        	//创建域
	        	Domain domain = new Domain();
	        	domain.setArtifactId(artifactId);
	        	domain.setGroupId(groupId);
        		domain.setCode(str);
        		domain.setVersion(version);
        		domain.setSource(Long.valueOf(0));
        		domain.setState(Domain.State.Active);
        		domain.setDataStatus(String.valueOf(1));
        		domain.setInterFaceType(Domain.InterFaceType.Default);
        		domain.setCreateDate(nowTime);
        		domain.setValidDate(nowTime);
        		domain.setDoneDate(nowTime);
        		domain.setExpireDate(endTime);
        		domainId=this.domainService.saveDomain(domain).getDomainId();
	        }else {
	        	domainId=domainList.getDomainId();
	        }
	        DataOpLog dataOpLog = new DataOpLog();
		    dataOpLog.setOpDataType("1001");
		    dataOpLog.setOpType("101");
		    dataOpLog.setDataPkId(domainId);
		    dataOpLog.setCreateDate(new Date());
		    dataOpLog.setCreateOpId(opId);
		    dataOpLog.setDataStatus("1");
		    dataOpLogService.saveDataOpLog(dataOpLog);
			
		   Long domainClassId=null; DomainClass domainClassList = domainClassQueryService.findByCode(classCode);
		   if (null==domainClassList) {
			   //创建类
			   DomainClass domainClass=new DomainClass();
			   domainClass.setDomainId(domainId);
			   domainClass.setCode(classCode);
			   domainClass.setName(classCode);
			   domainClass.setCreateDate(nowTime);
			   domainClass.setValidDate(nowTime);
			   domainClass.setDoneDate(nowTime);
			   domainClass.setExpireDate(endTime);
			   domainClass.setDataStatus(String.valueOf(1));
			   domainClassId = domainClassService.saveDomainClass(domainClass);
		   }else {
			   domainClassId = domainClassList.getDomainClassId();
		   }
		   
		   List<ClassInterface> classInterfaceList = classInterfaceQueryService.findByCode(interfaceCode);
		   
	       Long classInterfaceId=null;
		   if (null==classInterfaceList || classInterfaceList.isEmpty()) {
			   //创建类接口
	           ClassInterface classInterface=new ClassInterface();
	           classInterface.setDomainClassId(domainClassId);
	           classInterface.setCode(interfaceCode);
	           classInterface.setName(interfaceCode);
	           classInterface.setParameters(parameters);
	           classInterface.setOutputType(outputType);
	           classInterface.setCreateDate(nowTime);
	           classInterface.setValidDate(nowTime);
	           classInterface.setDoneDate(nowTime);
	           classInterface.setExpireDate(endTime);
	           classInterface.setDataStatus(String.valueOf(1));
	           classInterfaceId = classInterfaceService.saveClassInterface(classInterface);
		   }else {
			   classInterfaceId = classInterfaceList.get(0).getDomainClassInterfaceId();
		   }

           
           com.ai.bmg.domain.model.DomainService domainService = new com.ai.bmg.domain.model.DomainService();
		   List<com.ai.bmg.domain.model.DomainService> domainServiceList = domainServiceQueryService.findByCode(code);
		   if(null!=domainServiceList&&domainServiceList.size()>0) {
			   retMap.put("RESULT_CODE", "0");
			   retMap.put("RESULT_MSG", "系统能力编码["+code+"]已存在");
		   }else {
			   //创建系统能力
	           domainService.setDomainClassInterfaceId(classInterfaceId);
	           domainService.setDomainId(domainId);
	           domainService.setCode(code);
	           domainService.setName(code);
	           domainService.setSource(Long.valueOf(0));
	           domainService.setCreateDate(nowTime);
	           domainService.setValidDate(nowTime);
	           domainService.setDoneDate(nowTime);
	           domainService.setExpireDate(endTime);
	           domainService.setDataStatus(String.valueOf(1));
		       domainServiceService.saveDomainService(domainService);
		       
		       retMap.put("RESULT_CODE", "1");
			   retMap.put("RESULT_MSG", "操作成功");
		   }
		return retMap;
	}

}
