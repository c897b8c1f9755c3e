package com.ai.bmg.bmgwebboot.service.impl;

import com.ai.bmg.biz_identifier.model.BizIdentifier;
import com.ai.bmg.biz_identifier.model.ClassExtImpl;
import com.ai.bmg.biz_identifier.model.ClassImplMethod;
import com.ai.bmg.biz_identifier.model.EnumExtImpl;
import com.ai.bmg.biz_identifier.model.ExtsionImpl;
import com.ai.bmg.biz_identifier.model.ImplMethod;
import com.ai.bmg.biz_identifier.model.TextExtImpl;
import com.ai.bmg.bmgwebboot.service.interfaces.ITenantSV;
import com.ai.bmg.domain.model.ClassExtension;
import com.ai.bmg.domain.model.Domain;
import com.ai.bmg.domain.model.EnumExtension;
import com.ai.bmg.domain.model.Extension;
import com.ai.bmg.domain.model.TextExtension;
import com.ai.bmg.domain.service.DomainQueryService;
import com.ai.bmg.domain.service.DomainServiceQueryService;
import com.ai.bmg.extension.scanner.bean.ExtensionImplBean;
import com.ai.bmg.tenant.model.TenantAbility;
import com.ai.bmg.tenant.model.TenantCustImplPkg;
import com.ai.bmg.tenant.model.TenantCustPkgImportLog;
import com.ai.bmg.tenant.service.TenantAbilityQueryService;
import com.ai.bmg.tenant.service.TenantQueryService;
import com.ai.bmg.tenant.service.TenantService;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class TenantSVImpl implements ITenantSV {

	@Autowired
	private TenantService tenantService;
	@Autowired
	private DomainQueryService domainQueryService;
	@Autowired
	private DomainServiceQueryService domainServiceQueryService;
	@Autowired
	private TenantQueryService tenantQueryService;
	@Autowired
	private TenantAbilityQueryService tenantAbilityQueryService;

	/**
	 * 删除不存在的扩展点的实现
	 * 
	 * @param bizIdentifier
	 * @param extensionMap
	 * @param extensionImplMap
	 * @throws Exception
	 */
	private static void delNotExistImpl(BizIdentifier bizIdentifier,
			Map<Long, Extension> extensionMap, Map<Long, ExtensionImplBean> extensionImplMap) throws Exception {
		// 获取业务标识的扩展点实现列表
		List<ExtsionImpl> extsionImpls = bizIdentifier.getExtsionImplList();
		Map<String, ExtensionImplBean> classImplMap = new HashMap<String, ExtensionImplBean>();
		for (ExtensionImplBean extensionImplBean:extensionImplMap.values()) {
			String className = extensionImplBean.getClassName();
			if (null == className
					|| className.trim().isEmpty())
				continue;
			if (null == classImplMap.get(className)) {
				classImplMap.put(className, extensionImplBean);
			}
		}

		// 针对扩展点的实现一次遍历
		for (int i = extsionImpls.size() - 1; i >= 0; i--) {
			// 获取业务标识的扩展点实现
			ExtsionImpl extsionImpl = extsionImpls.get(i);
			Long extensionId = extsionImpl.getExtensionId();
			// 获取扩展点
			Extension extension = extensionMap.get(extensionId);
			// 获取扩展点实现的class
			String className = extsionImpl.getClassFullName();
			// 在扩展点实现端有该class的扩展点实现
			if (null == classImplMap.get(className)) continue;
			// 在扩展点中不存在该扩展点
			if (null == extension) {
				extsionImpls.remove(extsionImpl);
			} else {
				// 获取扩展点实现
				ExtensionImplBean extensionImplBean = extensionImplMap.get(extensionId);
				// 给扩展点实现赋值
				if (extension instanceof EnumExtension) {
					String enumCode = extensionImplBean.getEnumValue();
					if (null == enumCode || enumCode.trim().equalsIgnoreCase("")) {
						if (null != ((EnumExtImpl)extsionImpl).getEnumCode()) {
							((EnumExtImpl)extsionImpl).setEnumCode(null);
						}
					}
				} else if (extension instanceof TextExtension) {
					String text = extensionImplBean.getTextValue();
					if (null == text || text.trim().equalsIgnoreCase("")) {
						if (null != ((TextExtImpl)extsionImpl).getTextContent()) {
							((TextExtImpl)extsionImpl).setTextContent(null);
						}
					}
				} else if (extension instanceof ClassExtension) {
					String beforeMethodName = extensionImplBean.getBeforeMethodName();
					String afterMethodName = extensionImplBean.getAfterMethodName();
					String replaceMethodName = extensionImplBean.getReplaceMethodName();
					String exceptionMethodName = extensionImplBean.getExceptionMethodName();
					List<ClassImplMethod> classImplMethodList = ((ClassExtImpl)extsionImpl).getImplMethodList();
					for (int j = classImplMethodList.size() - 1; j >= 0; j--) {
						ClassImplMethod classImplMethod = classImplMethodList.get(j);
						if (classImplMethod.getMethodImplType().equals(ImplMethod.MethodImplType.Before)) {
							if (null == beforeMethodName || beforeMethodName.trim().equalsIgnoreCase("")) {
								classImplMethodList.remove(classImplMethod);
							}
						} else if (classImplMethod.getMethodImplType().equals(ImplMethod.MethodImplType.After)) {
							if (null == afterMethodName || afterMethodName.trim().equalsIgnoreCase("")) {
								classImplMethodList.remove(classImplMethod);
							}
						}
						if (classImplMethod.getMethodImplType().equals(ImplMethod.MethodImplType.Replace)) 
							if (null == replaceMethodName || replaceMethodName.trim().equalsIgnoreCase(""))
								classImplMethodList.remove(classImplMethod);
						if (classImplMethod.getMethodImplType().equals(ImplMethod.MethodImplType.Exception))
							if (null == exceptionMethodName || exceptionMethodName.trim().equalsIgnoreCase(""))
								classImplMethodList.remove(classImplMethod);
					}
				}
			}

		}
	}

	/**
	 * 处理扩展点实现
	 * 
	 * @param bizIdentifier    业务标识
	 * @param extensionImplBean   扩展点实现bean
	 * @param extension        扩展点
	 * @param opId             操作员
	 * @param orgId            操作组织
	 * @param updated 
	 * @throws Exception
	 */
	private static boolean dealExtensionImpl(BizIdentifier bizIdentifier, ExtensionImplBean extensionImplBean,
			Extension extension, boolean updated, String opId,
			String orgId, Long tenantCustImplPkgId) throws Exception {
		// 获取业务标识的扩展点实现列表
		List<ExtsionImpl> extsionImpls = bizIdentifier.getExtsionImplList();
		// 查找对应类型的扩展点实现
		ExtsionImpl extsionImpl = findExtsionImpl(extsionImpls, extension);
		// 获取扩展点实现的class
		String extImplClass = extensionImplBean.getClassName();
		// 给扩展点实现赋值
		if (extension instanceof EnumExtension) {
			String enumCode = extensionImplBean.getEnumValue();
			if (null == extsionImpl) {
				extsionImpl = new EnumExtImpl();
				extsionImpl.setDataStatus("1");
				bizIdentifier.getExtsionImplList().add(extsionImpl);
				extsionImpl.setStatus(ExtsionImpl.Status.Developed);
				if (tenantCustImplPkgId != null)
					extsionImpl.setTenantPackgeId(tenantCustImplPkgId);
			}
			((EnumExtImpl)extsionImpl).setEnumCode(enumCode);
			if (tenantCustImplPkgId != null)
				extsionImpl.setTenantPackgeId(tenantCustImplPkgId);
			if (null == extsionImpl.getImplDesc()
					|| extsionImpl.getImplDesc().trim().isEmpty())
				extsionImpl.setImplDesc(enumCode);
			updated = true;
		} else if (extension instanceof TextExtension) {
			String text = extensionImplBean.getTextValue();
			if (null == extsionImpl) {
				extsionImpl = new TextExtImpl();
				extsionImpl.setDataStatus("1");
				bizIdentifier.getExtsionImplList().add(extsionImpl);
				extsionImpl.setStatus(ExtsionImpl.Status.Developed);
				if (tenantCustImplPkgId != null)
					extsionImpl.setTenantPackgeId(tenantCustImplPkgId);
			}
			((TextExtImpl)extsionImpl).setTextContent(text);
			if (tenantCustImplPkgId != null)
				extsionImpl.setTenantPackgeId(tenantCustImplPkgId);
			if (null == extsionImpl.getImplDesc()
					|| extsionImpl.getImplDesc().trim().isEmpty())
				extsionImpl.setImplDesc(text);
			updated = true;
		} else if (extension instanceof ClassExtension) {
			String beforeMethodName = extensionImplBean.getBeforeMethodName();
			String afterMethodName = extensionImplBean.getAfterMethodName();
			String replaceMethodName = extensionImplBean.getReplaceMethodName();
			String exceptionMethodName = extensionImplBean.getExceptionMethodName();
			String implDesc = "";
			if (null != beforeMethodName) implDesc += beforeMethodName + ",";
			if (null != afterMethodName) implDesc += afterMethodName + ",";
			if (null != replaceMethodName) implDesc += replaceMethodName + ",";
			if (null != exceptionMethodName) implDesc += exceptionMethodName + ",";
			if (implDesc.endsWith(",")) implDesc = implDesc.substring(0, implDesc.length() - 1);
			if (null == extsionImpl) {
				extsionImpl = new ClassExtImpl();
				bizIdentifier.getExtsionImplList().add(extsionImpl);
				extsionImpl.setStatus(ExtsionImpl.Status.Developed);
				extsionImpl.setDataStatus("1");
				if (tenantCustImplPkgId != null)
					extsionImpl.setTenantPackgeId(tenantCustImplPkgId);
			}
			if (tenantCustImplPkgId != null)
				extsionImpl.setTenantPackgeId(tenantCustImplPkgId);
			if (null == extsionImpl.getImplDesc()
					|| extsionImpl.getImplDesc().trim().isEmpty())
				extsionImpl.setImplDesc(implDesc);
			updated = setImplMethod((ClassExtImpl)extsionImpl, ImplMethod.MethodImplType.Before, beforeMethodName, opId, orgId, updated);
			updated = setImplMethod((ClassExtImpl)extsionImpl, ImplMethod.MethodImplType.After, afterMethodName, opId, orgId, updated);
			updated = setImplMethod((ClassExtImpl)extsionImpl, ImplMethod.MethodImplType.Replace, replaceMethodName, opId, orgId, updated);
			updated = setImplMethod((ClassExtImpl)extsionImpl, ImplMethod.MethodImplType.Exception, exceptionMethodName, opId, orgId, updated);
		}
		
		if (null == extsionImpl.getExtensionId()) {
			extsionImpl.setExtensionId(extension.getExtensionId());
			updated = true;
		}

		if (!extImplClass.equals(extsionImpl.getClassFullName())) {
			extsionImpl.setClassFullName(extImplClass);
			updated = true;
		}
		return updated;
	}

	/**
	 * 查找对应类型的扩展点实现
	 * 
	 * @param extsionImpls
	 * @param extension
	 * @return
	 */
	private static ExtsionImpl findExtsionImpl(List<ExtsionImpl> extsionImpls, Extension extension) {
		for (ExtsionImpl extensionImpl:extsionImpls) {
			long implExtensionId = extensionImpl.getExtensionId();
			if (implExtensionId == extension.getExtensionId().longValue()) {
				if (extensionImpl instanceof EnumExtImpl && extension instanceof EnumExtension) {
					return extensionImpl;
				} else if (extensionImpl instanceof TextExtImpl && extension instanceof TextExtension) {
					return extensionImpl;
				} else if (extensionImpl instanceof ClassExtImpl && extension instanceof ClassExtension) {
					return extensionImpl;
				}
			}
		}
		return null;
	}

	/**
	 * 设置class扩展点实现
	 * 
	 * @param extsionImpl
	 * @param methodImplType
	 * @param methodName
	 * @param opId
	 * @param orgId
	 * @param updated 
	 * @throws Exception
	 */
	private static boolean setImplMethod(ClassExtImpl extsionImpl, ImplMethod.MethodImplType methodImplType, String methodName, String opId,
			String orgId, boolean updated) throws Exception {
		ClassImplMethod toBeChangedMethod = null;
		for (ClassImplMethod implMethod:extsionImpl.getImplMethodList()) {
			if (implMethod.getMethodImplType().equals(methodImplType)) {
				toBeChangedMethod = implMethod;
				break;
			}
		}
		if (null != methodName
				&& !methodName.trim().isEmpty()) {
			if (null == toBeChangedMethod) {
				toBeChangedMethod = new ClassImplMethod();
				extsionImpl.getImplMethodList().add(toBeChangedMethod);
				toBeChangedMethod.setMethodImplType(methodImplType);
				toBeChangedMethod.setCreateDate(new Timestamp(System.currentTimeMillis()));
				toBeChangedMethod.setCreateOpId(opId);
				toBeChangedMethod.setCreateOrgId(orgId);
				toBeChangedMethod.setClassExtImpl(extsionImpl);
			}
			toBeChangedMethod.setName(methodName);
			toBeChangedMethod.setOpId(opId);
			toBeChangedMethod.setOrgId(orgId);
			toBeChangedMethod.setDoneDate(new Timestamp(System.currentTimeMillis()));
			updated = true;
		} else {
			if (null != toBeChangedMethod) {
				extsionImpl.getImplMethodList().remove(toBeChangedMethod);
				updated = true;
			}
		}
		if (updated)
			extsionImpl.setDoneDate(new Timestamp(System.currentTimeMillis()));
		return updated;
	}

	/**
	 * 保存租户定制扩点实现暂存包
	 * 
	 * @param jarPackageName
	 * @param bizIdentifier
	 * @param extension
	 * @param opId
	 * @param orgId
	 * @return
	 * @throws Exception 
	 */
	private long saveTenantCustImplPkg(String jarPackageName, BizIdentifier bizIdentifier,
			Extension extension, String opId, String orgId) throws Exception {
		int newVersion = 0;
		Long tenantPackageId = null;
		try {
			TenantAbility tenantAbility = tenantAbilityQueryService.findByTenantAbilityId(bizIdentifier.getTenantAbilityId());
			com.ai.bmg.domain.model.DomainService domainService = domainServiceQueryService.findDomainService(extension.getDomainServiceId());
			Domain domain = domainQueryService.findDomain(domainService.getDomainId());
			String pkgCode = jarPackageName.replace(".jar", "");
			TenantCustImplPkg tenantCustImplPkg = tenantQueryService.findTenantPkgByCode(pkgCode);
			if (tenantCustImplPkg != null) {
				String version = tenantCustImplPkg.getVersion();
				if (null != version
						&& !version.trim().isEmpty())
					newVersion = Integer.parseInt(version) + 1;
				tenantCustImplPkg.setArtifactId(domain.getArtifactId());
				tenantCustImplPkg.setGroupId(domain.getGroupId());
				tenantCustImplPkg.setJarPackageName(jarPackageName);
				tenantCustImplPkg.setName(pkgCode);
				tenantCustImplPkg.setCode(pkgCode);
				tenantCustImplPkg.setTenantId(tenantAbility.getTenantId());
				tenantCustImplPkg.setCreateDate(new Timestamp(System.currentTimeMillis()));
				tenantCustImplPkg.setDoneDate(new Timestamp(System.currentTimeMillis()));
				tenantCustImplPkg.setVersion(newVersion + "");
				tenantCustImplPkg.setDataStatus("1");
				tenantCustImplPkg.setOpId(opId);
				tenantCustImplPkg.setOrgId(orgId);
			} else {
				tenantCustImplPkg = new TenantCustImplPkg();
				tenantCustImplPkg.setArtifactId(domain.getArtifactId());
				tenantCustImplPkg.setGroupId(domain.getGroupId());
				tenantCustImplPkg.setJarPackageName(jarPackageName);
				tenantCustImplPkg.setName(pkgCode);
				tenantCustImplPkg.setCode(pkgCode);
				tenantCustImplPkg.setTenantId(tenantAbility.getTenantId());
				tenantCustImplPkg.setCreateDate(new Timestamp(System.currentTimeMillis()));
				tenantCustImplPkg.setDoneDate(new Timestamp(System.currentTimeMillis()));
				tenantCustImplPkg.setVersion(newVersion + "");
				tenantCustImplPkg.setDataStatus("1");
				tenantCustImplPkg.setOpId(opId);
				tenantCustImplPkg.setOrgId(orgId);
			}

			TenantCustImplPkg retTenantCustImplPkg = tenantService.saveTenantCustPackage(tenantCustImplPkg);
			tenantPackageId = retTenantCustImplPkg.getTenantPackageId();
			TenantCustPkgImportLog pkgImportLog = new TenantCustPkgImportLog();
			pkgImportLog.setTenantPackageId(tenantPackageId);
			pkgImportLog.setJarPackageName(jarPackageName);
			pkgImportLog.setState(TenantCustPkgImportLog.State.Active);
			pkgImportLog.setCreateDate(new Timestamp(System.currentTimeMillis()));
			pkgImportLog.setDoneDate(new Timestamp(System.currentTimeMillis()));
			pkgImportLog.setDataStatus("1");
			pkgImportLog.setOpId(opId);
			pkgImportLog.setOrgId(orgId);
			tenantService.saveTenantCustPkgImportLog(pkgImportLog);
		} catch (Exception e) {
			TenantCustPkgImportLog pkgImportLog = new TenantCustPkgImportLog();
			pkgImportLog.setJarPackageName(jarPackageName);
			pkgImportLog.setErrorMessage(e.getMessage());
			pkgImportLog.setState(TenantCustPkgImportLog.State.Active);
			pkgImportLog.setCreateDate(new Timestamp(System.currentTimeMillis()));
			pkgImportLog.setDoneDate(new Timestamp(System.currentTimeMillis()));
			pkgImportLog.setDataStatus("1");
			pkgImportLog.setOpId(opId);
			pkgImportLog.setOrgId(orgId);
			tenantService.saveTenantCustPkgImportLog(pkgImportLog);
		}
		return tenantPackageId;
	}
}
