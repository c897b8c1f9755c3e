package com.ai.bmg.bmgwebboot.service.impl;

import com.ai.bmg.biz_identifier.model.BizIdentifier;
import com.ai.bmg.biz_identifier.model.ClassExtImpl;
import com.ai.bmg.biz_identifier.model.ClassImplMethod;
import com.ai.bmg.biz_identifier.model.EnumExtImpl;
import com.ai.bmg.biz_identifier.model.ExtsionImpl;
import com.ai.bmg.biz_identifier.model.ImplMethod;
import com.ai.bmg.biz_identifier.model.TextExtImpl;
import com.ai.bmg.biz_identifier.service.BizIdentifierQueryService;
import com.ai.bmg.biz_identifier.service.BizIdentifierService;
import com.ai.bmg.bmgwebboot.service.interfaces.ITenantSV;
import com.ai.bmg.domain.model.Domain;
import com.ai.bmg.domain.model.EnumExtension;
import com.ai.bmg.domain.model.Extension;
import com.ai.bmg.domain.model.TextExtension;
import com.ai.bmg.domain.service.DomainQueryService;
import com.ai.bmg.domain.service.DomainService;
import com.ai.bmg.domain.service.DomainServiceQueryService;
import com.ai.bmg.domain.service.ExtensionQueryService;
import com.ai.bmg.extension.scanner.bean.ExtensionImplBean;
import com.ai.bmg.redis.service.LoadBmgMetaData;
import com.ai.bmg.tenant.model.TenantAbility;
import com.ai.bmg.tenant.model.TenantCustImplPkg;
import com.ai.bmg.tenant.model.TenantCustPkgImportLog;
import com.ai.bmg.tenant.service.TenantAbilityQueryService;
import com.ai.bmg.tenant.service.TenantAbilityService;
import com.ai.bmg.tenant.service.TenantCustPkgQueryService;
import com.ai.bmg.tenant.service.TenantCustPkgService;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class TenantSVImpl implements ITenantSV {

    @Autowired
    private BizIdentifierService bizIdentifierService;

    @Autowired
    private DomainQueryService domainQueryService;

    @Autowired
    private DomainServiceQueryService domainServiceQueryService;

    @Autowired
    private TenantAbilityQueryService tenantAbilityQueryService;

    @Autowired
    private TenantAbilityService tenantAbilityService;
    @Autowired
    private BizIdentifierQueryService bizIdentifierQueryService;

    @Autowired
    private ExtensionQueryService extensionQueryService;

    @Autowired
    private TenantCustPkgQueryService tenantCustPkgQueryService;

    @Autowired
    private TenantCustPkgService tenantCustPkgService;

    @Autowired
    private LoadBmgMetaData loadBmgMetaData;

    @Override
    public String saveScanToExtensionImpl(Long tenantId, List<ExtensionImplBean> extensionImplBeanList) throws Exception {

        List<String> bizCodeList = new ArrayList<>();
        Set<String> bizCodeSet = new HashSet<>();
        List<String> pkgCodeList = new ArrayList<>();
        Set<String> pkgCodeSet = new HashSet<>();
        Map<String, String> bizExtCodePkgMap = new HashMap<>();
        Map<String, String> pkgCodeExtMap = new HashMap<>();
        List<String> extensionCodeList = new ArrayList<>();
        for (ExtensionImplBean bean : extensionImplBeanList) {
            if (bizCodeSet.add(bean.getBusiIdeCode())) {
                bizCodeList.add(bean.getBusiIdeCode());
            }
            String pkgCode = bean.getPkgName().replace(".jar", "");
            bizExtCodePkgMap.put(bean.getBusiIdeCode() + "^" + bean.getExtensionCode(), pkgCode);
            if (!pkgCodeExtMap.containsKey(pkgCode)) {
                pkgCodeExtMap.put(pkgCode, bean.getExtensionCode());
            }

            extensionCodeList.add(bean.getExtensionCode());

            pkgCodeSet.add(pkgCode);
        }
        pkgCodeList.addAll(pkgCodeSet);

        List<Extension> extensionList = extensionQueryService.findByCodesIn(extensionCodeList);
        List<Long> domainServiceIdList = new ArrayList<>();
        Map<String, Long> extCodeDomainServiceIdMap = new HashMap<>();
        Map<String, Long> extCodeExtIdMap = new HashMap<>();
        Map<String, Extension> extCodeAndExt = new HashMap<>();
        for (Extension extension : extensionList) {
            domainServiceIdList.add(extension.getDomainServiceId());
            extCodeDomainServiceIdMap.put(extension.getCode(), extension.getDomainServiceId());
            extCodeExtIdMap.put(extension.getCode(), extension.getExtensionId());
            extCodeAndExt.put(extension.getCode(), extension);
        }

        List<com.ai.bmg.domain.model.DomainService> domainServiceList = domainServiceQueryService.findByDomainServiceIdIsIn(domainServiceIdList);
        List<Long> domainIdList = new ArrayList<>();
        Map<Long, Long> domainServiceDomainIdMap = new HashMap<>();
        for (com.ai.bmg.domain.model.DomainService domainService : domainServiceList) {
            domainIdList.add(domainService.getDomainId());
            domainServiceDomainIdMap.put(domainService.getDomainServiceId(), domainService.getDomainId());
        }

        List<Domain> domainList = domainQueryService.findByDomainIdIn(domainIdList);
        Map<Long, Map<String, String>> domainInfoMap = new HashMap<>();
        Map<String, String> inMap;
        for (Domain domain : domainList) {
            String artifactId = domain.getArtifactId();
            String groupId = domain.getGroupId();
            inMap = new HashMap<String, String>();
            inMap.put("artifactId", artifactId);
            inMap.put("groupId", groupId);
            domainInfoMap.put(domain.getDomainId(), inMap);
        }

        List<TenantCustImplPkg> tenantCustImplPkgList = tenantCustPkgQueryService.findPkgByCodesIn(pkgCodeList);
        TenantCustImplPkg tenantCustImplPkg;
        Date newDate = new Date();
        Map<String, Long> bizExtCodePkgIdMap = new HashMap<>();
        Set<String> bizExtCodeSet = bizExtCodePkgMap.keySet();
        if (CollectionUtils.isEmpty(tenantCustImplPkgList)) {
            List<TenantCustImplPkg> pkgDataList = new ArrayList<>();
            for (String _pkgCode : pkgCodeExtMap.keySet()) {
                String extensionCode = pkgCodeExtMap.get(_pkgCode);
                Long domainServiceId = extCodeDomainServiceIdMap.get(extensionCode);
                Long domainId = domainServiceDomainIdMap.get(domainServiceId);
                inMap = domainInfoMap.get(domainId);
                tenantCustImplPkg = new TenantCustImplPkg();
                tenantCustImplPkg.setTenantId(tenantId);
                tenantCustImplPkg.setCode(_pkgCode);
                tenantCustImplPkg.setName(_pkgCode);
                tenantCustImplPkg.setJarPackageName(_pkgCode + ".jar");
                tenantCustImplPkg.setVersion("0");
                tenantCustImplPkg.setGroupId(inMap.get("groupId"));
                tenantCustImplPkg.setArtifactId(inMap.get("artifactId"));
                tenantCustImplPkg.setCreateDate(newDate);
                tenantCustImplPkg.setDoneDate(newDate);
                tenantCustImplPkg.setDataStatus("1");
                pkgDataList.add(tenantCustImplPkg);
            }
            tenantCustPkgService.saveBatchTenantCustImplPkg(pkgDataList);
            tenantCustImplPkgList = tenantCustPkgQueryService.findPkgByCodesIn(pkgCodeList);

            List<TenantCustPkgImportLog> pkgImportLogs = new ArrayList<>();
            for (TenantCustImplPkg implPkg : tenantCustImplPkgList) {
                TenantCustPkgImportLog pkgImportLog = new TenantCustPkgImportLog();
                pkgImportLog.setTenantPackageId(implPkg.getTenantPackageId());
                pkgImportLog.setJarPackageName(implPkg.getJarPackageName());
                pkgImportLog.setState(TenantCustPkgImportLog.State.Active);
                pkgImportLog.setCreateDate(newDate);
                pkgImportLog.setDoneDate(newDate);
                pkgImportLog.setDataStatus("1");
                pkgImportLogs.add(pkgImportLog);

                for (String _bizExtCode : bizExtCodeSet) {
                    String pkgCode = bizExtCodePkgMap.get(_bizExtCode);
                    if (pkgCode.equals(implPkg.getCode())) {
                        bizExtCodePkgIdMap.put(_bizExtCode, implPkg.getTenantPackageId());
                    }
                }
            }
            tenantCustPkgService.saveBatchTenantCustImplPkgLog(pkgImportLogs);
        } else {
            List<TenantCustPkgImportLog> pkgImportLogs = new ArrayList<>();
            for (TenantCustImplPkg implPkg : tenantCustImplPkgList) {
                Long oldVersion = Long.valueOf(implPkg.getVersion());
                implPkg.setVersion((oldVersion + 1) + "");
                implPkg.setDoneDate(newDate);

                TenantCustPkgImportLog pkgImportLog = new TenantCustPkgImportLog();
                pkgImportLog.setTenantPackageId(implPkg.getTenantPackageId());
                pkgImportLog.setJarPackageName(implPkg.getJarPackageName());
                pkgImportLog.setState(TenantCustPkgImportLog.State.Active);
                pkgImportLog.setCreateDate(newDate);
                pkgImportLog.setDoneDate(newDate);
                pkgImportLog.setDataStatus("1");
                pkgImportLogs.add(pkgImportLog);

                for (String _bizExtCode : bizExtCodeSet) {
                    String pkgCode = bizExtCodePkgMap.get(_bizExtCode);
                    if (pkgCode.equals(implPkg.getCode())) {
                        bizExtCodePkgIdMap.put(_bizExtCode, implPkg.getTenantPackageId());
                    }
                }
            }
            tenantCustPkgService.saveBatchTenantCustImplPkg(tenantCustImplPkgList);

            List<TenantCustImplPkg> newPkgList = new ArrayList<>();
            Map<String, TenantCustImplPkg> oldPkgMap = new HashMap<>();
            for (TenantCustImplPkg implPkg : tenantCustImplPkgList) {
                String pkgCode = implPkg.getCode();
                oldPkgMap.put(pkgCode, implPkg);
            }

            List<String> newPkgCodeList = new ArrayList<>();
            for (String _pkgCode : pkgCodeSet) {
                if (!oldPkgMap.containsKey(_pkgCode)) {
                    newPkgCodeList.add(_pkgCode);
                    String extensionCode = pkgCodeExtMap.get(_pkgCode);
                    Long domainServiceId = extCodeDomainServiceIdMap.get(extensionCode);
                    Long domainId = domainServiceDomainIdMap.get(domainServiceId);
                    inMap = domainInfoMap.get(domainId);
                    tenantCustImplPkg = new TenantCustImplPkg();
                    tenantCustImplPkg.setTenantId(tenantId);
                    tenantCustImplPkg.setCode(_pkgCode);
                    tenantCustImplPkg.setName(_pkgCode);
                    tenantCustImplPkg.setJarPackageName(_pkgCode + ".jar");
                    tenantCustImplPkg.setVersion("0");
                    tenantCustImplPkg.setGroupId(inMap.get("groupId"));
                    tenantCustImplPkg.setArtifactId(inMap.get("artifactId"));
                    tenantCustImplPkg.setCreateDate(newDate);
                    tenantCustImplPkg.setDoneDate(newDate);
                    tenantCustImplPkg.setDataStatus("1");
                    newPkgList.add(tenantCustImplPkg);
                }
            }
            if (CollectionUtils.isNotEmpty(newPkgList)) {
                tenantCustPkgService.saveBatchTenantCustImplPkg(newPkgList);
                tenantCustImplPkgList = tenantCustPkgQueryService.findPkgByCodesIn(newPkgCodeList);

                for (TenantCustImplPkg implPkg : tenantCustImplPkgList) {
                    TenantCustPkgImportLog pkgImportLog = new TenantCustPkgImportLog();
                    pkgImportLog.setTenantPackageId(implPkg.getTenantPackageId());
                    pkgImportLog.setJarPackageName(implPkg.getJarPackageName());
                    pkgImportLog.setState(TenantCustPkgImportLog.State.Active);
                    pkgImportLog.setCreateDate(newDate);
                    pkgImportLog.setDoneDate(newDate);
                    pkgImportLog.setDataStatus("1");
                    pkgImportLogs.add(pkgImportLog);

                    for (String _bizExtCode : bizExtCodeSet) {
                        String pkgCode = bizExtCodePkgMap.get(_bizExtCode);
                        if (pkgCode.equals(implPkg.getCode())) {
                            bizExtCodePkgIdMap.put(_bizExtCode, implPkg.getTenantPackageId());
                        }
                    }
                }
            }

            tenantCustPkgService.saveBatchTenantCustImplPkgLog(pkgImportLogs);
        }

        List<BizIdentifier> bizIdentifierList = bizIdentifierQueryService.findByCodeIsIn(bizCodeList);
        Map<String, BizIdentifier> bizMap = new HashMap<>();
        StringBuilder bizIdBuilder = new StringBuilder();
        for (BizIdentifier bizIdentifier : bizIdentifierList) {
            bizMap.put(bizIdentifier.getCode(), bizIdentifier);
            bizIdBuilder.append(",").append(bizIdentifier.getBizIdentifierId());
        }

        Map<String, List<ExtsionImpl>> extsionImplMap = new HashMap<>();

        List<ExtsionImpl> extsionList = null;

        for (ExtensionImplBean implBean : extensionImplBeanList) {
            String bizCode = implBean.getBusiIdeCode();
            String extCode = implBean.getExtensionCode();
            String _bizExtCode = bizCode + "^" + extCode;
            Long pkgId = bizExtCodePkgIdMap.get(_bizExtCode);
            Long extId = extCodeExtIdMap.get(extCode);
            if (extsionImplMap.containsKey(bizCode)) {
                extsionList = extsionImplMap.get(bizCode);
            } else {
                extsionList = new ArrayList<>();
                extsionImplMap.put(bizCode, extsionList);
            }

            Extension _extensionBean = extCodeAndExt.get(extCode);
            int type = 1;
            if (_extensionBean instanceof EnumExtension) {
                type = 2;
            } else if (_extensionBean instanceof TextExtension) {
                type = 3;
            }

            Long bizId = bizMap.get(bizCode).getBizIdentifierId();

            if (1 == type) {
                ClassExtImpl extImpl = new ClassExtImpl();
                extImpl.setExtensionId(extId);
                extImpl.setStatus(ExtsionImpl.Status.Developed);
                extImpl.setClassFullName(implBean.getClassName());
                extImpl.setTenantPackgeId(pkgId);
                extImpl.setCreateDate(newDate);
                extImpl.setDoneDate(newDate);
                extImpl.setDataStatus("1");
                extImpl.setBizIdentifierId(bizId);

                List<ClassImplMethod> classImplMethodList = new ArrayList<>();
                if (StringUtils.isNotEmpty(implBean.getBeforeMethodName())) {
                    ClassImplMethod classImplMethod = new ClassImplMethod();
                    classImplMethod.setMethodImplType(ImplMethod.MethodImplType.Before);
                    classImplMethod.setName(implBean.getBeforeMethodName());
                    classImplMethod.setCreateDate(newDate);
                    classImplMethod.setDoneDate(newDate);
                    classImplMethod.setDataStatus("1");
                    classImplMethodList.add(classImplMethod);
                }
                if (StringUtils.isNotEmpty(implBean.getAfterMethodName())) {
                    ClassImplMethod classImplMethod = new ClassImplMethod();
                    classImplMethod.setMethodImplType(ImplMethod.MethodImplType.After);
                    classImplMethod.setName(implBean.getAfterMethodName());
                    classImplMethod.setCreateDate(newDate);
                    classImplMethod.setDoneDate(newDate);
                    classImplMethod.setDataStatus("1");
                    classImplMethodList.add(classImplMethod);
                }
                if (StringUtils.isNotEmpty(implBean.getReplaceMethodName())) {
                    ClassImplMethod classImplMethod = new ClassImplMethod();
                    classImplMethod.setMethodImplType(ImplMethod.MethodImplType.Replace);
                    classImplMethod.setName(implBean.getReplaceMethodName());
                    classImplMethod.setCreateDate(newDate);
                    classImplMethod.setDoneDate(newDate);
                    classImplMethod.setDataStatus("1");
                    classImplMethodList.add(classImplMethod);
                }
                if (StringUtils.isNotEmpty(implBean.getExceptionMethodName())) {
                    ClassImplMethod classImplMethod = new ClassImplMethod();
                    classImplMethod.setMethodImplType(ImplMethod.MethodImplType.Exception);
                    classImplMethod.setName(implBean.getExceptionMethodName());
                    classImplMethod.setCreateDate(newDate);
                    classImplMethod.setDoneDate(newDate);
                    classImplMethod.setDataStatus("1");
                    classImplMethodList.add(classImplMethod);
                }
                if (CollectionUtils.isNotEmpty(classImplMethodList)) {
                    extImpl.setImplMethodList(classImplMethodList);
                }
                extsionList.add(extImpl);
            } else if (2 == type) {
                EnumExtImpl extImpl = new EnumExtImpl();
                extImpl.setExtensionId(extId);
                extImpl.setStatus(ExtsionImpl.Status.Developed);
                extImpl.setClassFullName(implBean.getClassName());
                extImpl.setTenantPackgeId(pkgId);
                extImpl.setCreateDate(newDate);
                extImpl.setDoneDate(newDate);
                extImpl.setDataStatus("1");
                extImpl.setBizIdentifierId(bizId);
                extImpl.setEnumCode(implBean.getEnumValue());
                extsionList.add(extImpl);
            } else if (3 == type) {
                TextExtImpl extImpl = new TextExtImpl();
                extImpl.setExtensionId(extId);
                extImpl.setStatus(ExtsionImpl.Status.Developed);
                extImpl.setClassFullName(implBean.getClassName());
                extImpl.setTenantPackgeId(pkgId);
                extImpl.setCreateDate(newDate);
                extImpl.setDoneDate(newDate);
                extImpl.setDataStatus("1");
                extImpl.setBizIdentifierId(bizId);
                extImpl.setTextContent(implBean.getTextValue());
                extsionList.add(extImpl);
            }
        }

        List<BizIdentifier> saveBizList = new ArrayList<>();
        for (String bizCode : bizCodeSet) {
            BizIdentifier bizIdentifier = bizMap.get(bizCode);
            List<ExtsionImpl> implList = extsionImplMap.get(bizCode);
            if (null != bizIdentifier && CollectionUtils.isNotEmpty(implList)) {
                List<ExtsionImpl> extsionList1 = bizIdentifier.getExtsionImplList();
                for (ExtsionImpl extension : extsionList1) {
                    extension.setBizIdentifier(null);
                }
                bizIdentifier.getExtsionImplList().clear();
                bizIdentifier.getExtsionImplList().addAll(implList);
                saveBizList.add(bizIdentifier);
            }
        }

        if (CollectionUtils.isNotEmpty(saveBizList)) {
            Long tenantAbilityId = saveBizList.get(0).getTenantAbilityId();
            TenantAbility tenantAbility = tenantAbilityQueryService.findByTenantAbilityId(tenantAbilityId);
            tenantAbility.setStatus(TenantAbility.Status.Active);
            tenantAbilityService.saveTenantAbility(tenantAbility);
            bizIdentifierService.saveBatchBizIdentifier(saveBizList);
            for (BizIdentifier bizIdentifier : saveBizList) {
            	loadBmgMetaData.loadByBizIdentifierId(bizIdentifier.getBizIdentifierId());
            }
            return  bizIdBuilder.substring(1);
        }
        return  "-1";
    }

}
