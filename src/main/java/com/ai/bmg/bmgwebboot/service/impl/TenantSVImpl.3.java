package com.ai.bmg.bmgwebboot.service.impl;

import com.ai.bmg.ability.model.Ability;
import com.ai.bmg.ability.service.AbilityQueryService;
import com.ai.bmg.bmgwebboot.exception.BmgWebBootException;
import com.ai.bmg.bmgwebboot.service.interfaces.ITenantSV;
import com.ai.bmg.bmgwebboot.utils.DateUtil;
import com.ai.bmg.bmgwebboot.utils.DateUtils;
import com.ai.bmg.bmgwebboot.utils.ObjectUtils;
import com.ai.bmg.common.exception.AIExtensionExceptionUtils;
import com.ai.bmg.log_record.model.DataOpLog;
import com.ai.bmg.log_record.service.DataOpLogService;
import com.ai.bmg.tenant.model.Tenant;
import com.ai.bmg.tenant.model.TenantAbility;
import com.ai.bmg.tenant.model.TenantChar;
import com.ai.bmg.tenant.model.TenantCharValue;
import com.ai.bmg.tenant.model.TenantCustImplPkg;
import com.ai.bmg.tenant.model.TenantCustPkgImportLog;
import com.ai.bmg.tenant.model.TenantEnv;
import com.ai.bmg.tenant.service.TenantAbilityQueryService;
import com.ai.bmg.tenant.service.TenantQueryService;
import com.ai.bmg.tenant.service.TenantService;
import com.ai.bmg.tenantCharSpec.model.TenantCharSpec;
import com.ai.bmg.tenantCharSpec.service.TenantCharSpecQueryService;
import com.ai.bmg.tenant_catalog.model.CatalogTenants;
import com.ai.bmg.tenant_catalog.service.TenantCatalogQueryService;
import com.ai.bmg.tenant_catalog.service.TenantCatalogService;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class TenantSVImpl implements ITenantSV {

    @Autowired
    private TenantService tenantService;

    @Autowired
    private TenantCatalogService tenantCatalogService;

    @Autowired
    private TenantCatalogQueryService tenantCatalogQueryService;

    @Autowired
    private DataOpLogService dataOpLogService;

    @Autowired
    private TenantQueryService tenantQueryService; 

    @Autowired
    private AbilityQueryService abilityQueryService;

    @Autowired
	private TenantCharSpecQueryService tenantCharSpecQueryService;

    @Autowired
    private TenantAbilityQueryService tenantAbilityQueryService;
    
    @Override
    public String operateTenantInfos(String opId, String tenantCode, String orgId,
            Long tenantId, String operType,
            String tenantName,
            Long catalogId,
            String tenantDescription,
            List charList) throws Exception {
        Long retId = 0L;
        if (StringUtils.isEmpty(tenantCode) || StringUtils.isEmpty(tenantName)) {
            Map map = new HashMap();
            map.put("TENANT_NAME", tenantName);
            map.put("TENANT_CODE", tenantCode);
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_602006, map);
        } else if ("ADD".equals(operType)) {
            Map<String, Object> param = new HashMap<>();
            //验证租户编码是否存在
            param.put("code", tenantCode);
            List<Tenant> tenantSameList = tenantQueryService.findByCode(tenantCode);
            if (tenantSameList != null && tenantSameList.size() > 0) {
                return tenantCode + "已存在，不允许新增！";
            }

            //参数整理
            Tenant addTenant = new Tenant();
            addTenant.setCode(tenantCode);
            addTenant.setName(tenantName);
            addTenant.setDescription(tenantDescription);
            addTenant.setCreateDate(DateUtils.getDefaultSysDate());
            addTenant.setDoneDate(DateUtils.getDefaultSysDate());
            addTenant.setOpId(opId);
            addTenant.setOrgId(orgId);
            addTenant.setDataStatus("1");
            addTenant.setStatus(Tenant.Status.Active);

            //租户特征参数
            String msg = addCharListToTenant(charList, addTenant);
            if (!"ok".equals(msg)) {
                return msg;
            }

            //新增租户
            retId = tenantService.saveTenant(addTenant).getTenantId();
            if (retId > 0L) {
                DataOpLog dataOpLog = new DataOpLog();
                dataOpLog.setOpDataType("1001");
                dataOpLog.setOpType("101");
                dataOpLog.setDataPkId(retId);
                dataOpLog.setCreateDate(new Date());
                dataOpLog.setCreateOpId(opId);
                dataOpLog.setDataStatus("1");
                dataOpLogService.saveDataOpLog(dataOpLog);
            }

            if (retId > 0L) {
                CatalogTenants catalogTenants = new CatalogTenants();
                catalogTenants.setTenantId(retId);
                catalogTenants.setTenantCatalogId(catalogId);
                catalogTenants.setCreateDate(DateUtils.getDefaultSysDate());
                catalogTenants.setDoneDate(DateUtils.getDefaultSysDate());
                catalogTenants.setOpId(opId);
                catalogTenants.setOrgId(orgId);
                catalogTenants.setDataStatus("1");
                catalogTenants.setStatus(CatalogTenants.Status.Active);
                tenantCatalogService.saveCatalogTenants(catalogTenants).getTenantId();
            }
        } else if ("MOD".equals(operType)) {
            //修改方法
            Tenant tenant = tenantQueryService.findTenant(tenantId);
            if (tenant == null) {
                return "租户编号为"+tenantId+"的租户不存在，请确认！";
            }
            //验证租户编码不能重复
            List<Tenant> tenantSameList = tenantQueryService.findByCode(tenantCode);
            if (tenantSameList != null && tenantSameList.size() > 0) {
                if (!tenantSameList.get(0).getTenantId().equals(tenantId)) {
                    return "租户编码"+tenantCode+"已存在不允许修改！";
                }
            }
            tenant.setCode(tenantCode);
            tenant.setName(tenantName);
            tenant.setDescription(tenantDescription);
            tenant.setOpId(opId);
            tenant.setOrgId(orgId);
            tenant.setDoneDate(DateUtils.getDefaultSysDate());

            //删除原来租户特征，再重新添加
            if (CollectionUtils.isEmpty(charList)) {
                tenant.getTenantCharList().clear();
            } else {
                String msg = addCharListToTenant(charList, tenant);
                if (!"ok".equals(msg)) {
                    return msg;
                }
            }
            retId = tenantService.saveTenant(tenant).getTenantId();

            if (retId > 0L) {
                DataOpLog dataOpLog = new DataOpLog();
                dataOpLog.setOpDataType("1001");
                dataOpLog.setOpType("102");
                dataOpLog.setDataPkId(retId);
                dataOpLog.setCreateDate(new Date());
                dataOpLog.setCreateOpId(opId);
                dataOpLog.setDataStatus("1");
                dataOpLogService.saveDataOpLog(dataOpLog);
            }
        } else if ("DEL".equals(operType)) {
            Tenant delTenant = tenantQueryService.findTenant(tenantId);
            if (delTenant == null) {
                return "待删除的租户数据不存在，请确认！";
            }
            //删除记录日志。
            DataOpLog dataOpLog = new DataOpLog();
            dataOpLog.setOpDataType("1001");
            dataOpLog.setOpType("103");
            dataOpLog.setDataPkId(delTenant.getTenantId());
            dataOpLog.setCreateDate(new Date());
            dataOpLog.setCreateOpId(opId);
            dataOpLog.setDataStatus("1");
            dataOpLogService.saveDataOpLog(dataOpLog);

            //判断是否租户与商业能力还有关联，如果有就不能被删除
            List<TenantAbility> bizIdentifierList = tenantAbilityQueryService.findByTenantIdAndDataStatus(tenantId, "1");
            if (bizIdentifierList != null && bizIdentifierList.size() > 0) {
                return "租户已关联商业能力不允许删除！";
            }
            //删除租户与租户目录关联关系
            CatalogTenants delCatalogTenants = tenantCatalogQueryService.findByTenantIdAndDataStatus(tenantId, "1");
            tenantCatalogService.deleteCatalogTenants(delCatalogTenants.getTenantCatalogId(), delCatalogTenants.getCatalogTenantsId());
            //删除租户
            tenantService.deleteTenant(tenantId);
        } else {
            return "操作类型不允许为空，请检查！";
        }
        return "ok";
    }

    private String addCharListToTenant(List<Map> charList, Tenant tenant) throws Exception {
        String msg = "ok";
        if (CollectionUtils.isNotEmpty(charList)) {
            List<TenantChar> tenantChars;
            if (tenant.getTenantCharList() == null) {
                tenantChars = new ArrayList<>();
                tenant.setTenantCharList(tenantChars);
            } else {
                tenantChars = tenant.getTenantCharList();
                tenantChars.clear();
            }

            Set<Long> charSpecId = new HashSet<>();
            for (Map charSpec : charList) {
                boolean isRepeat = charSpecId.add(ObjectUtils.getLongByObj(charSpec.get("tenantCharSpecId")));
                if (!isRepeat) {
                    return "租户特征" + ObjectUtils.getStringByObj(charSpec.get("tenantCharSpecName")) + "重复，不允许操作！";
                }
            }
            List<TenantCharSpec> tenantCharSpecList = tenantCharSpecQueryService.getTenantCharSpecListByIds(new ArrayList<>(charSpecId));
            
            if(tenantCharSpecList.size()<charSpecId.size()){
				for(TenantCharSpec spec:tenantCharSpecList){
					charSpecId.remove(spec.getTenantCharSpecId());
				}
				StringBuilder stringBuilder = new StringBuilder();
				for(Long id:charSpecId){
					stringBuilder.append(id).append(",");
				}
				
				return "租户特征编号为"+stringBuilder.toString()+"的租户特征规格不存在，请确认";
            }

            for (Map charItem : charList) {
                TenantChar tenantChar = new TenantChar();
                tenantChars.add(tenantChar);
                //设置属性值
                if(charItem.containsKey("charTextValue")){
                	tenantChar.setCharTextValue(ObjectUtils.getStringByObj(charItem.get("charTextValue")));
                }
                
                tenantChar.setTenantCharSpecId(ObjectUtils.getLongByObj(charItem.get("tenantCharSpecId")));
                tenantChar.setTenantCharSpecName(ObjectUtils.getStringByObj(charItem.get("tenantCharSpecName")));
                tenantChar.setDataStatus("1");
                if (charItem.containsKey("children")) {
                    String json = ObjectUtils.getStringByObj(charItem.get("children"));
                    JSONArray valueArray = JSONArray.fromObject(json);
					List<Map> valueList = (List) JSONArray.toCollection(valueArray,  Map.class);

                    List<TenantCharValue> tenantCharValues = new ArrayList<>();
                    tenantChar.setTenantCharValueList(tenantCharValues);
                    for (Map value : valueList) {
                        TenantCharValue charValue = new TenantCharValue();
                        tenantCharValues.add(charValue);

                        charValue.setTenantCharValueSpecName(ObjectUtils.getStringByObj(value.get("tenantCharValueSpecName")));
                        charValue.setSort(ObjectUtils.getIntegerByObj(value.get("sort")));
                        if(value.containsKey("tenantCharValueSpecId")){
							charValue.setTenantCharValueSpecId(ObjectUtils.getLongByObj(value.get("tenantCharValueSpecId")));
                        }
                        charValue.setDataStatus("1");
                    }
                }
            }

        }
        return msg;
    }

    @Override
    public List<Map> getTenantAbilityList(Long tenantId, String search) throws Exception {
        List retList = new ArrayList();
        Tenant tenant = tenantQueryService.findTenant(tenantId);
        List<TenantAbility> tenantAbilityList = tenant.getTenantAbilityList();
        if (CollectionUtils.isNotEmpty(tenantAbilityList)) {
            List<Long> abilityIdList = new ArrayList<>();
            //商业能力id与租户能力id
            Map<Long, Long> idMap = new HashMap<>();
            //tenantAbilityId与状态
            Map<Long , Integer> idAndStatus = new HashMap<>();
            for (TenantAbility tenantAbility : tenantAbilityList) {
                abilityIdList.add(tenantAbility.getAbilityId());
                idMap.put(tenantAbility.getAbilityId(), tenantAbility.getTenantAbilityId());
                idAndStatus.put(tenantAbility.getTenantAbilityId(),tenantAbility.getStatus().getCode());
            }

            Ability param = new Ability();
            List<Ability> abilities = abilityQueryService.findByNameLikeOrCodeLikeAndStatusAndAbilityIdsIn("%" + search + "%", param, abilityIdList);
            if (CollectionUtils.isNotEmpty(abilities)) {
                for (Ability ability : abilities) {
                    Map map = new HashMap();
                    map.put("ABILITY_ID", ability.getAbilityId());
                    map.put("CODE", ability.getCode());
                    map.put("NAME", ability.getName());
                    map.put("STATUS", idAndStatus.get(idMap.get(ability.getAbilityId())));
                    map.put("TENANT_ABILITY_ID", idMap.get(ability.getAbilityId()));
                    map.put("TENANT_ID", tenant.getTenantId());
                    map.put("TENANT_NAME", tenant.getName());
                    map.put("TENANT_CODE", tenant.getCode());
                    retList.add(map);
                }
            }
        }
        return retList;
    }

    @Override
    public List<TenantCustImplPkg> getTenantCustPackageList(String search) throws Exception {
        List<TenantCustImplPkg> dataList = new ArrayList<>();
        dataList = tenantQueryService.findTenantPkgBySearch(search);
        return dataList;
    }

    @Override
    public List<Map> getTenantCustPackageLog(Long tenantPackageId) throws Exception {
        List<Map> retList = new ArrayList<>();
        List<TenantCustPkgImportLog> tenantPkgLogList = tenantQueryService.findTenantPkgLogByTenantPackageId(tenantPackageId);
        if (CollectionUtils.isNotEmpty(tenantPkgLogList)) {
            for (TenantCustPkgImportLog tenantPkgLog : tenantPkgLogList) {
                Map map = new HashMap();
                map.put("PKG_IMPORT_LOG_ID", tenantPkgLog.getServiceImportLogId());
                map.put("TENANT_PACKAGE_ID", tenantPkgLog.getTenantPackageId());
                map.put("JAR_PACKAGE_NAME", tenantPkgLog.getJarPackageName());
                map.put("ERROR_MESSAGE", tenantPkgLog.getErrorMessage() == null ? "" : tenantPkgLog.getErrorMessage());
                map.put("STATE", tenantPkgLog.getState().getCode());
                map.put("DONE_DATE", DateUtil.parseDate2String(tenantPkgLog.getDoneDate(), null));
                map.put("CREATE_DATE", DateUtil.parseDate2String(tenantPkgLog.getCreateDate(), null));
                map.put("OP_ID", tenantPkgLog.getOpId());
                map.put("ORD_ID", tenantPkgLog.getOrgId());
                retList.add(map);

            }
        }
        return retList;
    }

    @Override
    public void deleteTenantCustPackage(Long tenantPackageId) throws Exception {
        TenantCustImplPkg tenantCustImplPkg = tenantQueryService.findTenantPkgByTenantPackageId(tenantPackageId);
        if (tenantCustImplPkg == null) {
            Map map = new HashMap();
            map.put("TENANT_PACKAGE_ID", String.valueOf(tenantPackageId));
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_603000, map);
        }
        tenantService.deleteTenantCustPackage(tenantPackageId);
    }

    @Override
    public List<Map> getTenantEnvList(String search) throws Exception {
        List retList = new ArrayList();

        List<TenantEnv> tenantEnvList = tenantQueryService.findTenantEnvBySearch(search);
        if (CollectionUtils.isNotEmpty(tenantEnvList)) {
            for (TenantEnv tenantEnv : tenantEnvList) {
                Map map = new HashMap();
                map.put("CODE", tenantEnv.getCode());
                map.put("NAME", tenantEnv.getName());
                map.put("DESCRIPTION", tenantEnv.getDescription());
                map.put("ENV_ITEM_LIST", tenantEnv.getTenantEnvItemList());
                map.put("DONE_DATE", DateUtil.parseDate2String(tenantEnv.getDoneDate(), null));
                map.put("CREATE_DATE", DateUtil.parseDate2String(tenantEnv.getCreateDate(), null));
                map.put("OP_ID", tenantEnv.getOpId());
                map.put("ORD_ID", tenantEnv.getOrgId());
                retList.add(map);
            }
        }
        return retList;
    }
}
