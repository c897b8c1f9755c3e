package com.ai.bmg.bmgwebboot.service.impl;

import com.ai.bmg.ability.model.AbilityUsedService;
import com.ai.bmg.biz_identifier.model.ExtsionImpl;
import com.ai.bmg.bmgwebboot.exception.BmgWebBootException;
import com.ai.bmg.bmgwebboot.service.interfaces.IAbilitySV;
import com.ai.bmg.bmgwebboot.service.interfaces.IDomainSV;
import com.ai.bmg.bmgwebboot.utils.ObjectUtils;
import com.ai.bmg.common.exception.AIExtensionExceptionUtils;
import com.ai.bmg.domain.model.ClassInterface;
import com.ai.bmg.domain.model.Domain;
import com.ai.bmg.domain.model.DomainClass;
import com.ai.bmg.domain.model.EnumValue;
import com.ai.bmg.domain.model.Extension;
import com.ai.bmg.domain.service.ClassInterfaceQueryService;
import com.ai.bmg.domain.service.ClassInterfaceService;
import com.ai.bmg.domain.service.DomainClassQueryService;
import com.ai.bmg.domain.service.DomainClassService;
import com.ai.bmg.domain.service.DomainQueryService;
import com.ai.bmg.domain.service.DomainService;
import com.ai.bmg.domain.service.DomainServiceQueryService;
import com.ai.bmg.domain.service.DomainServiceService;
import com.ai.bmg.domain.service.ExtensionQueryService;
import com.ai.bmg.domain.service.ExtensionService;
import com.ai.bmg.log_record.model.DataOpLog;
import com.ai.bmg.log_record.service.DataOpLogService;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class DomainSVImpl implements IDomainSV {

    @Autowired
    private IAbilitySV iAbilitySV;

    @Autowired
    private DomainServiceQueryService domainServiceQueryService;

    @Autowired
    private DomainServiceService domainServiceService;

    @Autowired
    private ExtensionQueryService extensionQueryService;

    @Autowired
    private ExtensionService extensionService;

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

    @Override
    public Map checkClassInterface(Long domainClassInterfaceId) throws Exception{
        Map retMap = new HashMap();

        List<com.ai.bmg.domain.model.DomainService> domainServiceList = domainServiceQueryService.findByDomainClassInterfaceId(domainClassInterfaceId);
        if (null != domainServiceList && domainServiceList.size() > 0){
            retMap.put("RESULT_CODE","0");
            retMap.put("RESULT_MSG","\u8be5\u9886\u57df\u7c7b\u5df2\u88ab\u7cfb\u7edf\u80fd\u529b\u4f7f\u7528\uff0c\u4e0d\u80fd\u5220\u9664");
            return retMap;
        }

        List<Extension> extensionList = extensionQueryService.findByDomainClassInterfaceId(domainClassInterfaceId);
        if (null != extensionList && extensionList.size() > 0){
            retMap.put("RESULT_CODE","0");
            retMap.put("RESULT_MSG","\u8be5\u9886\u57df\u7c7b\u5df2\u88ab\u6269\u5c55\u70b9\u4f7f\u7528\uff0c\u4e0d\u80fd\u5220\u9664");
            return retMap;
        }

        retMap.put("RESULT_CODE","1");
        retMap.put("RESULT_MSG","\u53ef\u4ee5\u5220\u9664\uff01");
        return retMap;
    }

    @Override
    public Map checkDomainServiceCode(Long domainServiceId, String code) throws Exception{
        Map retMap = new HashMap();

        List<com.ai.bmg.domain.model.DomainService> domainServiceList = domainServiceQueryService.findByCode(code);
        if (null != domainServiceId && domainServiceId != 0){
            if (null != domainServiceList && domainServiceList.size() > 0){
                if (domainServiceId.longValue() != domainServiceList.get(0).getDomainServiceId().longValue()){
                    retMap.put("RESULT_CODE","0");
                    retMap.put("RESULT_MSG","\u8be5\u7cfb\u7edf\u80fd\u529b\u7f16\u7801\u5df2\u5b58\u5728\uff0c\u4e0d\u80fd\u6dfb\u52a0");
                    return retMap;
                }
            }
        }else {
            if (null != domainServiceList && domainServiceList.size() > 0){
                retMap.put("RESULT_CODE","0");
                retMap.put("RESULT_MSG","\u8be5\u7cfb\u7edf\u80fd\u529b\u7f16\u7801\u5df2\u5b58\u5728\uff0c\u4e0d\u80fd\u6dfb\u52a0");
                return retMap;
            }
        }
        retMap.put("RESULT_CODE","1");
        retMap.put("RESULT_MSG","\u53ef\u4ee5\u6dfb\u52a0\u8be5\u7f16\u7801\uff01");
        return retMap;
    }

    @Override
    public Map checkDomainServiceByInterfaceId(Long domainClassInterfaceId) throws Exception{
        Map retMap = new HashMap();

        if (null == domainClassInterfaceId || domainClassInterfaceId == 0L){
            retMap.put("RESULT_CODE","0");
            retMap.put("RESULT_MSG","\u8be5\u63a5\u53e3\u4e0d\u5b58\u5728\uff0c\u4e0d\u80fd\u6dfb\u52a0");
            return retMap;
        }

        List<com.ai.bmg.domain.model.DomainService> domainServiceList = domainServiceQueryService.findByDomainClassInterfaceId(domainClassInterfaceId);
        if (null != domainServiceList && domainServiceList.size() > 0){
            retMap.put("RESULT_CODE","0");
            retMap.put("RESULT_MSG","\u8be5\u63a5\u53e3\u5df2\u5b58\u5728\uff0c\u4e0d\u80fd\u521b\u5efa");
            return retMap;
        }

        retMap.put("RESULT_CODE","1");
        retMap.put("RESULT_MSG","\u53ef\u4ee5\u521b\u5efa\uff01");
        return retMap;
    }

    @Override
    public Map checkExtensionCode(Long extensionId, Long domainClassInterfaceId, String code) throws Exception{
        Map retMap = new HashMap();

        List<com.ai.bmg.domain.model.DomainService> domainServiceList = domainServiceQueryService.findByDomainClassInterfaceId(domainClassInterfaceId);
        if (null != domainServiceList && domainServiceList.size() > 0){
            Extension extension = extensionQueryService.findByCodeAndDomainServiceId(code, domainServiceList.get(0).getDomainServiceId());
            if (null != extensionId && extensionId != 0){
                if (null != extension){
                    if (extensionId.longValue() != extension.getExtensionId().longValue()){
                        retMap.put("RESULT_CODE","0");
                        retMap.put("RESULT_MSG","\u8be5\u7cfb\u7edf\u80fd\u529b\u6269\u5c55\u70b9\u7f16\u7801\u5df2\u5b58\u5728\uff0c\u4e0d\u80fd\u6dfb\u52a0");
                        return retMap;
                    }
                }
            }else {
                if (null != extension){
                    retMap.put("RESULT_CODE","0");
                    retMap.put("RESULT_MSG","\u8be5\u7cfb\u7edf\u80fd\u529b\u6269\u5c55\u70b9\u7f16\u7801\u5df2\u5b58\u5728\uff0c\u4e0d\u80fd\u6dfb\u52a0");
                    return retMap;
                }
            }
        }
        retMap.put("RESULT_CODE","1");
        retMap.put("RESULT_MSG","\u53ef\u4ee5\u6dfb\u52a0\u8be5\u7f16\u7801\uff01");
        return retMap;
    }

    @Override
    public Map checkEnumCode(Long extensionId, Long domainClassInterfaceId, Long enumValueId, String code) throws Exception{
        Map retMap = new HashMap();

        List<com.ai.bmg.domain.model.DomainService> domainServiceList = domainServiceQueryService.findByDomainClassInterfaceId(domainClassInterfaceId);
        if (null != domainServiceList && domainServiceList.size() > 0){
            Extension extension = extensionQueryService.findExtension(extensionId);
            if (null != extension){
                if (null != enumValueId && enumValueId != 0){
                    EnumValue enumValue = extensionQueryService.findByEnumId(enumValueId);
                    if (enumValueId.longValue() != enumValue.getEnumValueId().longValue()){
                        retMap.put("RESULT_CODE","0");
                        retMap.put("RESULT_MSG","\u8be5\u7cfb\u7edf\u80fd\u529b\u6269\u5c55\u70b9\u7f16\u7801\u5df2\u5b58\u5728\uff0c\u4e0d\u80fd\u6dfb\u52a0");
                        return retMap;
                    }
                }else {
                    List<EnumValue> enumValueList = extensionQueryService.findByEnumCode(code);
                    if (null != enumValueList && enumValueList.size() > 0){
                        retMap.put("RESULT_CODE","0");
                        retMap.put("RESULT_MSG","\u8be5\u679a\u4e3e\u7f16\u7801\u5df2\u5b58\u5728\uff0c\u4e0d\u80fd\u6dfb\u52a0");
                        return retMap;
                    }
                }
            }
        }
        retMap.put("RESULT_CODE","1");
        retMap.put("RESULT_MSG","\u53ef\u4ee5\u6dfb\u52a0\u8be5\u7f16\u7801\uff01");
        return retMap;
    }

    @Override
    public Map checkTags(Long domainServiceId, String tag) throws Exception{
        Map retMap = new HashMap();

        com.ai.bmg.domain.model.DomainService domainService = domainServiceQueryService.findDomainService(domainServiceId);
        String[] tags = domainService.getTags().split(",");
        List<String> list = Arrays.asList(tags);
        if (list.contains(tag)){
            retMap.put("RESULT_CODE","0");
            retMap.put("RESULT_MSG","\u8be5\u6807\u7b7e\u5df2\u5b58\u5728\uff0c\u4e0d\u80fd\u6dfb\u52a0");
            return retMap;
        }
        retMap.put("RESULT_CODE","1");
        retMap.put("RESULT_MSG","\u53ef\u4ee5\u6dfb\u52a0\u8be5\u6807\u7b7e\uff01");
        return retMap;
    }

    @Override
    public void deleteDomain(Long domainId, String opId) throws Exception{
        //1.先查询此域下面所有的领域类及接口是否又被占用的
        Domain domain = domainQueryService.findDomain(domainId);
        if(domain == null){
            Map map = new HashMap();
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_603003, map);
        }

        List<DomainClass> domainClassList = domain.getDomainClassList();

        //如果该域下面的接口，已被系统能力，扩展点使用，则不准删除
        for(DomainClass domainClass: domainClassList){
            List<ClassInterface> classInterfaceList = domainClass.getClassInterface();
            for(ClassInterface classInterface : classInterfaceList){
                List<com.ai.bmg.domain.model.DomainService> domainServiceList = domainServiceQueryService.findByDomainClassInterfaceId(classInterface.getDomainClassInterfaceId());
                if(domainServiceList != null && domainServiceList.size() > 0){
                    Map map = new HashMap();
                    AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_603004, map);
                }

                List<Extension> extensionList = extensionQueryService.findByDomainClassInterfaceId(classInterface.getDomainClassInterfaceId());
                if(extensionList != null && extensionList.size() > 0){
                    Map map = new HashMap();
                    AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_603005, map);
                }
            }
        }

        //2.先删除接口，然后再删除领域类，再删除自由域
        for(DomainClass domainClass: domainClassList) {
            List<ClassInterface> classInterfaceList = domainClass.getClassInterface();
            for (ClassInterface classInterface : classInterfaceList) {
                classInterfaceService.deleteByDomainClassId(classInterface.getDomainClassId());
            }
        }
        domainClassService.deleteByDomainId(domainId);
        domainService.deleteByDomainId(domainId);

        //生成一条操作留痕
        DataOpLog dataOpLog = new DataOpLog();
        dataOpLog.setOpDataType("1006");
        dataOpLog.setOpType("103");
        dataOpLog.setDataPkId(domainId);
        dataOpLog.setCreateDate(new Date());
        dataOpLog.setCreateOpId(opId);
        dataOpLog.setDataStatus("1");
        this.dataOpLogService.saveDataOpLog(dataOpLog);
    }

    @Override
    public void deleteDomainService(Long domainServiceId, String opId) throws Exception{
        com.ai.bmg.domain.model.DomainService domainService = domainServiceQueryService.findDomainService(domainServiceId);
        List<Extension> extensionList = extensionQueryService.findByDomainServiceId(domainServiceId);

        //1.判断系统能力是否被生效能力占用，被占用不准还能删除
        List<AbilityUsedService>abilityUsedServiceList=  iAbilitySV.queryAbilityUsedService(domainServiceId);
        if(null != abilityUsedServiceList && abilityUsedServiceList.size()>0){
            Map map = new HashMap();
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_603009, map);
        }

        if(null != extensionList && extensionList.size() > 0){
            //2.判断扩展点是否被领域类使用，被占用不还能删除
            for(Extension extension:extensionList){
                Long extensionId = extension.getExtensionId();
                List<ExtsionImpl> extsionList = iAbilitySV.checkDomainClass(extensionId);
                if(null != extsionList && extsionList.size() > 0){
                    Map map = new HashMap();
                    AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_603008, map);
                }
            }

            for(Extension extension:extensionList){
                extensionService.deleteByExtensionId(extension.getExtensionId());
            }
            extensionService.deleteByDomainServiceId(domainServiceId);
        }
        domainServiceService.deleteById(domainServiceId);

        //生成一条操作留痕
        DataOpLog dataOpLog = new DataOpLog();
        dataOpLog.setOpDataType("1005");
        dataOpLog.setOpType("103");
        dataOpLog.setDataPkId(domainServiceId);
        dataOpLog.setCreateDate(new Date());
        dataOpLog.setCreateOpId(opId);
        dataOpLog.setDataStatus("1");
        this.dataOpLogService.saveDataOpLog(dataOpLog);

        //删除缓存
        delDomainServiceRedis(domainService.getCode());
    }

    @Override
    public void checkDeleteExtension(Long domainServiceId) throws Exception{
        List<Extension> extensionList = extensionQueryService.findByDomainServiceId(domainServiceId);

        //1.判断扩展点是否被领域类使用
        for(Extension extension:extensionList){
            Long extensionId = extension.getExtensionId();
            List<ExtsionImpl>extsionList = iAbilitySV.checkDomainClass(extensionId);
            if(null != extsionList && extsionList.size() > 0){
                Map map = new HashMap();
                AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_602009, map);
            }
        }
    }

    @Override
    public Map queryClassInterfaceOutInt(String code) throws Exception{
        Map retMap = new HashMap();

        List<com.ai.bmg.domain.model.DomainService> domainServiceList = domainServiceQueryService.findByCode(code);
        if (null == domainServiceList || domainServiceList.size() == 0){
            retMap.put("RESULT_CODE", "0");
            retMap.put("RESULT_MSG", "\u7cfb\u7edf\u80fd\u529b\u4e3a\u7a7a\uff01");
            return retMap;
        }
        code = code.substring(code.lastIndexOf("_") + 1);
        List<ClassInterface> classInterfaceList = classInterfaceQueryService.findByCode(code);
        if (null == classInterfaceList || classInterfaceList.size() == 0){
            retMap.put("RESULT_CODE", "0");
            retMap.put("RESULT_MSG", "\u9886\u57df\u7c7b\u63a5\u53e3\u4e3a\u7a7a\uff01");
            return retMap;
        }
        retMap.put("RESULT_CODE","1");
        retMap.put("parameters",classInterfaceList.get(0).getParameters());
        retMap.put("outputType",classInterfaceList.get(0).getOutputType());

        return retMap;
    }

    @Override
    public Map findDomainById(Long domainId, String dataStatus) throws Exception{

        List<Map> domainList = domainQueryService.findByDataStatusAndDomainId(domainId, dataStatus);
        Map domain = domainList.get(0);
        Long total = domainServiceQueryService.findByDomainCode(ObjectUtils.getStringByObj(domain.get("code")));
        if (total > 0L) {
            domain.put("isUsed", "Y");
        } else {
            domain.put("isUsed", "N");
        }
        return domain;
    }

    @Override
    public Map findDomainServiceById(Long domainServiceId, String dataStatus) throws Exception{
        Map map = new HashMap();

        Map domainService = domainServiceQueryService.findDomainServiceById(domainServiceId);
        if (domainService.isEmpty()) {
            map.put("RESULT_MSG", "\u8be5\u7cfb\u7edf\u80fd\u529b\u4e0d\u5b58\u5728\uff01\u8bf7\u786e\u8ba4\uff01");
            return map;
        }

        Long httpDomainClassId = null;
        String httpDomainClassCode = "";
        String httpCallClassInterfaceCode = "";
        String httpCallClassInterfaceId = domainService.get("httpCallClassInterfaceId").toString();
        if(!"".equals(httpCallClassInterfaceId)){
            Map httpDomainClass  = domainClassQueryService.findDomainClassByHttpCallClassInterfaceId(Long.parseLong(httpCallClassInterfaceId));
            httpDomainClassId = (Long) httpDomainClass.get("domainClassId");
            httpDomainClassCode = (String) httpDomainClass.get("httpDomainClassCode");
            httpCallClassInterfaceCode = (String) httpDomainClass.get("httpCallClassInterfaceCode");
        }

        List<Map> extensionList = domainServiceQueryService.findExtensionListByDomainServiceId(domainServiceId);
        map.put("httpDomainClassId", httpDomainClassId == null ? "" : httpDomainClassId);
        map.put("httpDomainClassCode", httpDomainClassCode);
        map.put("domainClassId", domainService.get("domainClassId"));
        map.put("interfaceType", domainService.get("interfaceType"));
        domainService.put("httpCallClassInterfaceCode", httpCallClassInterfaceCode);
        domainService.put("extensionList", extensionList);
        map.put("service", domainService);
        return map;
    }

    @Override
    public List<Map> findAllDomainByStatus(String dataStatus, String code) throws Exception {

        List<Map> domainBasic = this.domainQueryService.findDomainBasicInfos();

        List<Map<String, Object>> domainClassBasic = this.domainQueryService.findDomainClassBasicInfos();
        List<Map<String, Object>> domainClassInterfaceBasic = this.domainQueryService.findDomainClassInterfaceBasicInfos();
        //对domainClassInterfaceBasic根据domainClassId分组
        Map<Object, List<Map>> domainClassInterfaceGrouped = domainClassInterfaceBasic.stream().collect(Collectors.groupingBy(map -> map.get("domainClassId")));
        for(Map item : domainClassBasic){
            Object domainClassId = item.get("domainClassId");
            item.put("classInterface", domainClassInterfaceGrouped.get(domainClassId));

        }

        Map<Object, List<Map>> domainClassGrouped = domainClassBasic.stream().collect(Collectors.groupingBy(map -> map.get("domainId")));
        for(Map item : domainBasic){
            Object domainId = item.get("domainId");
            item.put("domainClassList", domainClassGrouped.get(domainId));
        }

        return domainBasic;
    }
}
