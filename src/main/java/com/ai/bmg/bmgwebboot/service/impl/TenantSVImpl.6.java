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
import com.ai.bmg.bmgwebboot.exception.BmgWebBootException;
import com.ai.bmg.bmgwebboot.service.SaveAndRefreshRedis;
import com.ai.bmg.bmgwebboot.service.interfaces.ITenantSV;
import com.ai.bmg.bmgwebboot.utils.ObjectUtils;
import com.ai.bmg.common.exception.AIExtensionExceptionUtils;
import com.ai.bmg.tenant.model.Tenant;
import com.ai.bmg.tenant.model.TenantAbility;
import com.ai.bmg.tenant.service.TenantAbilityQueryService;
import com.ai.bmg.tenant.service.TenantQueryService;
import com.ai.bmg.tenant.service.TenantService;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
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
public class TenantSVImpl implements ITenantSV {

	private static final Logger log = LoggerFactory.getLogger(TenantSVImpl.class);

	@Autowired
	private TenantService tenantService;

	@Autowired
	private BizIdentifierService bizIdentifierService;

	@Autowired
	private SaveAndRefreshRedis saveAndRefreshRedis;

	@Autowired
	private TenantQueryService tenantQueryService;

	@Autowired
	private TenantAbilityQueryService tenantAbilityQueryService;

	@Autowired
	private BizIdentifierQueryService bizIdentifierQueryService;

	/**
	 * 新增/修改 保存租户能力和业务身份
	 */
	@Override
	public String saveTenantAbilityBiz(Long tenantId, Long abilityId, String tenantCode, String abilityCode,
			Long bizId, String bizCode,List<Map> activeList) throws Exception {

		Date newDate = new Date();

		BizIdentifier bizIdentifier = null;

		if (bizId != null && bizId > 0) {// 修改
			bizIdentifier = bizIdentifierQueryService.findBizIdentifier(bizId);
			List<ExtsionImpl> extImplList = bizIdentifier.getExtsionImplList();


			List<ExtsionImpl> oriExtImplList = new ArrayList<>();

			if (CollectionUtils.isEmpty(extImplList)) {

				for (Map active : activeList) {

					String groupId = (String) active.get("GROUP_ID");

					String artifactId = (String) active.get("ARTIFACT_ID");

					String domainServiceCode = (String) active.get("DOMAIN_SERVICE_CODE");
					String[] domainServiceCodeArr = domainServiceCode.split("\\_");

					String domainCode = domainServiceCodeArr[0];

					String mainMethodName = domainServiceCodeArr[2];

					String classFullName = groupId + "." + domainServiceCode.toLowerCase() + "." + tenantCode.toLowerCase();

					String _domainServiceCode = mainMethodName.substring(0, 1).toUpperCase()
							+ mainMethodName.substring(1);

					String _tenantCode = tenantCode.substring(0, 1).toUpperCase() + tenantCode.substring(1);

					String _abilityCode = abilityCode.substring(0, 1).toUpperCase() + abilityCode.substring(1);

					String className = _domainServiceCode + _tenantCode + _abilityCode + "Impl";

					classFullName = classFullName + "." + className;

					List<Map> extList = ObjectUtils.getMapsByObj(active.get("EXT_LIST"));

					for (Map extMap : extList) {
						Long extensionId = ObjectUtils.getLongByObj(extMap.get("EXTENSION_ID"));
						String type = ObjectUtils.getStringByObj(extMap.get("TYPE"));
						String implDesc = ObjectUtils.getStringByObj(extMap.get("IMPL_DESC"));
						if ("ClassExtension".equals(type)) {
							List<Map> implMethodList = ObjectUtils.getMapsByObj(extMap.get("IMPL_METHOD_LIST"));
							if (CollectionUtils.isNotEmpty(implMethodList)) {
								ClassExtImpl impl = new ClassExtImpl();
								impl.setExtensionId(extensionId);
								impl.setImplDesc(implDesc);
								impl.setClassFullName(classFullName);
								impl.setStatus(ExtsionImpl.Status.Designed);
								impl.setDataStatus("1");
								impl.setCreateDate(newDate);
								impl.setDoneDate(newDate);

								List<ClassImplMethod> classImplMethodList = new ArrayList<>();


								for (Map implMethodMap : implMethodList) {
									ClassImplMethod implMethod = new ClassImplMethod();
									String methodType = ObjectUtils.getStringByObj(implMethodMap.get("METHOD_IMPL_TYPE"));
									if (methodType.equals(ImplMethod.MethodImplType.Before.getCode())) {
										implMethod.setMethodImplType(ImplMethod.MethodImplType.Before);
									} else if (methodType.equals(ImplMethod.MethodImplType.After.getCode())) {
										implMethod.setMethodImplType(ImplMethod.MethodImplType.After);
									} else if (methodType.equals(ImplMethod.MethodImplType.Replace.getCode())) {
										implMethod.setMethodImplType(ImplMethod.MethodImplType.Replace);
									} else if (methodType.equals(ImplMethod.MethodImplType.Exception.getCode())) {
										implMethod.setMethodImplType(ImplMethod.MethodImplType.Exception);
									} else if (methodType.equals(ImplMethod.MethodImplType.Reflect.getCode())) {
										implMethod.setMethodImplType(ImplMethod.MethodImplType.Reflect);
									}
									implMethod.setCreateDate(newDate);
									implMethod.setDoneDate(newDate);
									implMethod.setName(ObjectUtils.getStringByObj(implMethodMap.get("NAME")));
									classImplMethodList.add(implMethod);
								}
								impl.getImplMethodList().clear();
								impl.getImplMethodList().addAll(classImplMethodList);
								oriExtImplList.add(impl);
							}
						} else if ("EnumExtension".equals(type)) {
							String enumCode = ObjectUtils.getStringByObj(extMap.get("ENUM_CODE"));

							EnumExtImpl impl = new EnumExtImpl();
							impl.setExtensionId(extensionId);
							impl.setImplDesc(implDesc);
							impl.setEnumCode(enumCode);
							impl.setClassFullName(classFullName);
							impl.setStatus(ExtsionImpl.Status.Designed);
							impl.setDataStatus("1");
							impl.setCreateDate(newDate);
							impl.setDoneDate(newDate);
							oriExtImplList.add(impl);

						} else if ("TextExtension".equals(type)) {
							String textContent = ObjectUtils.getStringByObj(extMap.get("DEFAULT_TEXT"));

							TextExtImpl impl = new TextExtImpl();
							impl.setExtensionId(extensionId);
							impl.setImplDesc(implDesc);
							impl.setTextContent(textContent);
							impl.setClassFullName(classFullName);
							impl.setStatus(ExtsionImpl.Status.Designed);
							impl.setDataStatus("1");
							impl.setCreateDate(newDate);
							impl.setDoneDate(newDate);
							oriExtImplList.add(impl);
						}
					}
				}

				extImplList.clear();
				extImplList.addAll(oriExtImplList);
			} else {
				oriExtImplList.addAll(extImplList);

				for (Map active : activeList) {

					String groupId = (String) active.get("GROUP_ID");

					String artifactId = (String) active.get("ARTIFACT_ID");

					String domainServiceCode = (String) active.get("DOMAIN_SERVICE_CODE");
					String[] domainServiceCodeArr = domainServiceCode.split("\\_");

					String domainCode = domainServiceCodeArr[0];

					String mainMethodName = domainServiceCodeArr[2];

					String classFullName = groupId + "." + domainServiceCode.toLowerCase() + "." + tenantCode.toLowerCase();

					String _domainServiceCode = mainMethodName.substring(0, 1).toUpperCase()
							+ mainMethodName.substring(1);

					String _tenantCode = tenantCode.substring(0, 1).toUpperCase() + tenantCode.substring(1);

					String _abilityCode = abilityCode.substring(0, 1).toUpperCase() + abilityCode.substring(1);

					String className = _domainServiceCode + _tenantCode + _abilityCode + "Impl";

					classFullName = classFullName + "." + className;

					List<Map> extList = ObjectUtils.getMapsByObj(active.get("EXT_LIST"));

					for (Map extMap : extList) {
						Long extensionId = ObjectUtils.getLongByObj(extMap.get("EXTENSION_ID"));
						String type = ObjectUtils.getStringByObj(extMap.get("TYPE"));
						String implDesc = ObjectUtils.getStringByObj(extMap.get("IMPL_DESC"));

						String opStatus = ObjectUtils.getStringByObj(extMap.get("OP_STATUS"));

						if ("delete".equals(opStatus)) {// 删除


							Iterator<ExtsionImpl> it=oriExtImplList.iterator();
							while(it.hasNext()){
								ExtsionImpl impl=it.next();
								if (extensionId.longValue() == impl.getExtensionId().longValue()) {

									it.remove();

								}
							}

						} else if ("add".equals(opStatus)) {// 新增
							if ("ClassExtension".equals(type)) {
								List<Map> implMethodList = ObjectUtils.getMapsByObj(extMap.get("IMPL_METHOD_LIST"));
								if (CollectionUtils.isNotEmpty(implMethodList)) {
									ClassExtImpl impl = new ClassExtImpl();
									impl.setExtensionId(extensionId);
									impl.setImplDesc(implDesc);
									impl.setType("ClassExtImpl");
									impl.setClassFullName(classFullName);
									impl.setStatus(ExtsionImpl.Status.Designed);
									impl.setDataStatus("1");
									impl.setCreateDate(newDate);
									impl.setDoneDate(newDate);

									List<ClassImplMethod> classImplMethodList = new ArrayList<>();

									for (Map implMethodMap : implMethodList) {
										ClassImplMethod implMethod = new ClassImplMethod();
										String methodType = ObjectUtils
												.getStringByObj(implMethodMap.get("METHOD_IMPL_TYPE"));
										if (methodType.equals(ImplMethod.MethodImplType.Before.getCode())) {
											implMethod.setMethodImplType(ImplMethod.MethodImplType.Before);
										} else if (methodType.equals(ImplMethod.MethodImplType.After.getCode())) {
											implMethod.setMethodImplType(ImplMethod.MethodImplType.After);
										} else if (methodType.equals(ImplMethod.MethodImplType.Replace.getCode())) {
											implMethod.setMethodImplType(ImplMethod.MethodImplType.Replace);
										} else if (methodType.equals(ImplMethod.MethodImplType.Exception.getCode())) {
											implMethod.setMethodImplType(ImplMethod.MethodImplType.Exception);
										} else if (methodType.equals(ImplMethod.MethodImplType.Reflect.getCode())) {
											implMethod.setMethodImplType(ImplMethod.MethodImplType.Reflect);
										}

										implMethod.setDataStatus("1");
										implMethod.setCreateDate(newDate);
										implMethod.setDoneDate(newDate);
										implMethod.setClassExtImpl(impl);
										implMethod.setName(ObjectUtils.getStringByObj(implMethodMap.get("NAME")));
										classImplMethodList.add(implMethod);
									}
									impl.getImplMethodList().clear();
									impl.getImplMethodList().addAll(classImplMethodList);
									oriExtImplList.add(impl);
								}
							} else if ("EnumExtension".equals(type)) {
								String enumCode = ObjectUtils.getStringByObj(extMap.get("ENUM_CODE"));

								EnumExtImpl impl = new EnumExtImpl();
								impl.setExtensionId(extensionId);
								impl.setImplDesc(implDesc);
								impl.setEnumCode(enumCode);
								impl.setType("EnumExtImpl");
								impl.setClassFullName(classFullName);
								impl.setStatus(ExtsionImpl.Status.Designed);
								impl.setDataStatus("1");
								impl.setCreateDate(newDate);
								impl.setDoneDate(newDate);
								oriExtImplList.add(impl);

							} else if ("TextExtension".equals(type)) {

								String textContent = ObjectUtils.getStringByObj(extMap.get("DEFAULT_TEXT"));

								TextExtImpl impl = new TextExtImpl();
								impl.setExtensionId(extensionId);
								impl.setImplDesc(implDesc);
								impl.setTextContent(textContent);
								impl.setType("TextExtImpl");
								impl.setClassFullName(classFullName);
								impl.setStatus(ExtsionImpl.Status.Designed);
								impl.setDataStatus("1");
								impl.setCreateDate(newDate);
								impl.setDoneDate(newDate);
								oriExtImplList.add(impl);
							}

						} else if ("mod".equals(opStatus)) {// 修改

							if ("ClassExtension".equals(type)) {

								int size=oriExtImplList.size();

								for(int i=0;i<size;i++){

								 	ExtsionImpl _impl=oriExtImplList.get(i);

									if (extensionId.longValue() == _impl.getExtensionId().longValue()) {
										ClassExtImpl impl = (ClassExtImpl) oriExtImplList.get(i);

										impl.setImplDesc(implDesc);
										impl.setClassFullName(classFullName);
										impl.setStatus(ExtsionImpl.Status.Designed);
										impl.setDoneDate(newDate);

										List<ClassImplMethod> oriClassImplMethodList = impl.getImplMethodList();


										List<Map> implMethodList = ObjectUtils
												.getMapsByObj(extMap.get("IMPL_METHOD_LIST"));

										//如果实现方法列表不存在，则将原有保存的方式清空
										if(CollectionUtils.isEmpty(implMethodList)){
											oriClassImplMethodList.clear();
											oriExtImplList.remove(i);// 从集合里删除掉这个接口扩展的设计
											i--;
											size--;
										}else if (CollectionUtils.isNotEmpty(implMethodList)) {

											// 先删除以前存在但现在不存在的
											HashSet<Long> newIds=new HashSet<>();
											if(CollectionUtils.isNotEmpty(implMethodList)){
												for(Map newplMethod:implMethodList){
													newIds.add(ObjectUtils.getLongByObj(newplMethod.get("IMPL_METHOD_ID")));
												}
											}
											if(CollectionUtils.isNotEmpty(oriClassImplMethodList)){
												Iterator<ClassImplMethod> itr=oriClassImplMethodList.iterator();
												while(itr.hasNext()){
													ClassImplMethod classImplMethod=itr.next();

													if(!newIds.contains(classImplMethod.getImplMethodId())){
														itr.remove();
													}

												}
											}

											HashSet<Long> oldIds=new HashSet<>();
											if(CollectionUtils.isNotEmpty(oriClassImplMethodList)){
												for(ClassImplMethod oldImplMethod:oriClassImplMethodList){
													oldIds.add(oldImplMethod.getImplMethodId());
												}
											}
											if (CollectionUtils.isEmpty(oriClassImplMethodList)) {

												for (Map implMethodMap : implMethodList) {
													ClassImplMethod implMethod = new ClassImplMethod();
													String methodType = ObjectUtils
															.getStringByObj(implMethodMap.get("METHOD_IMPL_TYPE"));
													if (methodType.equals(ImplMethod.MethodImplType.Before.getCode())) {
														implMethod.setMethodImplType(ImplMethod.MethodImplType.Before);
													} else if (methodType.equals(ImplMethod.MethodImplType.After.getCode())) {
														implMethod.setMethodImplType(ImplMethod.MethodImplType.After);
													} else if (methodType.equals(ImplMethod.MethodImplType.Replace.getCode())) {
														implMethod.setMethodImplType(ImplMethod.MethodImplType.Replace);
													} else if (methodType.equals(ImplMethod.MethodImplType.Exception.getCode())) {
														implMethod.setMethodImplType(ImplMethod.MethodImplType.Exception);
													} else if (methodType.equals(ImplMethod.MethodImplType.Reflect.getCode())) {
														implMethod.setMethodImplType(ImplMethod.MethodImplType.Reflect);
													}

													implMethod.setDataStatus("1");
													implMethod.setCreateDate(newDate);
													implMethod.setDoneDate(newDate);
													implMethod.setClassExtImpl(impl);
													implMethod.setName(ObjectUtils.getStringByObj(implMethodMap.get("NAME")));
													oriClassImplMethodList.add(implMethod);
												}
											} else {

												for (Map implMethodMap : implMethodList) {

													Long implMethodId = ObjectUtils
															.getLongByObj(implMethodMap.get("IMPL_METHOD_ID"));

													if (implMethodId != null&&oldIds.contains(implMethodId)) {// 老的实现方式
														Iterator<ClassImplMethod> it=oriClassImplMethodList.iterator();
														while(it.hasNext()){
															ClassImplMethod classImplMethod=it.next();

															if (implMethodId.longValue() == classImplMethod
																	.getImplMethodId().longValue()) {
																// 修改:修改时仅支持修改方法的名称，方法的实现方式不能修改
																classImplMethod.setName(ObjectUtils
																		.getStringByObj(implMethodMap.get("NAME")));
																classImplMethod.setDoneDate(newDate);
																break;
															}
														}
													} else if (implMethodId==null) {// 新的实现方式

														ClassImplMethod implMethod = new ClassImplMethod();
														String methodType = ObjectUtils
																.getStringByObj(implMethodMap.get("METHOD_IMPL_TYPE"));
														if (methodType.equals(ImplMethod.MethodImplType.Before.getCode())) {
															implMethod.setMethodImplType(ImplMethod.MethodImplType.Before);
														} else if (methodType.equals(ImplMethod.MethodImplType.After.getCode())) {
															implMethod.setMethodImplType(ImplMethod.MethodImplType.After);
														} else if (methodType.equals(ImplMethod.MethodImplType.Replace.getCode())) {
															implMethod.setMethodImplType(ImplMethod.MethodImplType.Replace);
														} else if (methodType.equals(ImplMethod.MethodImplType.Exception.getCode())) {
															implMethod.setMethodImplType(ImplMethod.MethodImplType.Exception);
														} else if (methodType.equals(ImplMethod.MethodImplType.Reflect.getCode())) {
															implMethod.setMethodImplType(ImplMethod.MethodImplType.Reflect);
														}

														implMethod.setDataStatus("1");
														implMethod.setCreateDate(newDate);
														implMethod.setDoneDate(newDate);
														implMethod.setClassExtImpl(impl);
														implMethod.setName(ObjectUtils.getStringByObj(implMethodMap.get("NAME")));
														oriClassImplMethodList.add(implMethod);
													}
												}
											}

										}

									}
								}
							} else if ("EnumExtension".equals(type)) {

								String enumCode = ObjectUtils.getStringByObj(extMap.get("ENUM_CODE"));

								Long extsionImplId = ObjectUtils.getLongByObj(extMap.get("EXTSION_IMPL_ID"));

								Iterator<ExtsionImpl> it=oriExtImplList.iterator();

								while(it.hasNext()){
									ExtsionImpl impl=it.next();

									if (extsionImplId.longValue() == impl.getExtsionImplId().longValue()) {
										EnumExtImpl _impl=(EnumExtImpl)impl;

										_impl.setEnumCode(enumCode);
										_impl.setDoneDate(newDate);

										break;

									}

								}

							} else if ("TextExtension".equals(type)) {
								String textContent = ObjectUtils.getStringByObj(extMap.get("DEFAULT_TEXT"));

								Long extsionImplId = ObjectUtils.getLongByObj(extMap.get("EXTSION_IMPL_ID"));

								Iterator<ExtsionImpl> it=oriExtImplList.iterator();

								while(it.hasNext()){
									ExtsionImpl impl=it.next();
									if (extsionImplId.longValue() == impl.getExtsionImplId().longValue()) {

										TextExtImpl _impl=(TextExtImpl)impl;

										_impl.setTextContent(textContent);
										_impl.setDoneDate(newDate);
										break;
									}
								}
							}
						}
					}
				}
			}


			extImplList.clear();
			extImplList.addAll(oriExtImplList);
			bizIdentifier.setExtsionImplList(extImplList);
		} else {// 新增


			Tenant tenant = tenantQueryService.findTenant(tenantId);
			if(null == tenant){
				log.error("租户< " + tenantId + ">不存在！");
				Map map = new HashMap();
				map.put("TENANT_ID",tenantId);
				AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_602005, map);
			}
			List<TenantAbility> tenantAbilityList = tenant.getTenantAbilityList();

			List<TenantAbility> addTenantAbilityList = new ArrayList<>();

			addTenantAbilityList.addAll(tenantAbilityList);

			tenantAbilityList.clear();

			TenantAbility tenantAbility = new TenantAbility();
			tenantAbility.setAbilityId(abilityId);
			tenantAbility.setTenantId(tenantId);
			tenantAbility.setStatus(TenantAbility.Status.Inactive);
			tenantAbility.setCreateDate(newDate);
			tenantAbility.setDoneDate(newDate);
			tenantAbility.setDataStatus("1");

			addTenantAbilityList.add(tenantAbility);

			tenantAbilityList.addAll(addTenantAbilityList);

			Tenant retTenant = tenantService.saveTenant(tenant);

			tenantAbilityList = retTenant.getTenantAbilityList();

			Iterator<TenantAbility> it = tenantAbilityList.iterator();

			Long tenantAbilityId = 0L;

			while(it.hasNext()){
				TenantAbility _obj=it.next();
				if (_obj.getAbilityId().longValue() == abilityId.longValue()) {
					tenantAbilityId = _obj.getTenantAbilityId();
				}
			}

			bizCode = tenantCode + "_" + abilityCode + "_default";

			bizIdentifier = new BizIdentifier();
			bizIdentifier.setTenantAbilityId(tenantAbilityId);
			bizIdentifier.setCode(bizCode);
			bizIdentifier.setName(bizCode);
			bizIdentifier.setDescription("默认业务身份");
			bizIdentifier.setVersion("0");
			bizIdentifier.setDataStatus("1");
			bizIdentifier.setCreateDate(newDate);
			bizIdentifier.setDoneDate(newDate);

			if(CollectionUtils.isEmpty(activeList)){
				bizIdentifierService.saveBizIdentifier(bizIdentifier);
				return "1";
			}

			List<ExtsionImpl> oriExtsionList = new ArrayList<>();

			for (Map active : activeList) {

				String groupId = (String) active.get("GROUP_ID");

				String artifactId = (String) active.get("ARTIFACT_ID");

				String domainServiceCode = (String) active.get("DOMAIN_SERVICE_CODE");
				String[] domainServiceCodeArr = domainServiceCode.split("\\_");

				String domainCode = domainServiceCodeArr[0];

				String mainMethodName = domainServiceCodeArr[2];

				String classFullName = groupId + "." + domainServiceCode.toLowerCase() + "." + tenantCode.toLowerCase();

				String _domainServiceCode = mainMethodName.substring(0, 1).toUpperCase() + mainMethodName.substring(1);

				String _tenantCode = tenantCode.substring(0, 1).toUpperCase() + tenantCode.substring(1);

				String _abilityCode = abilityCode.substring(0, 1).toUpperCase() + abilityCode.substring(1);

				String className = _domainServiceCode + _tenantCode + _abilityCode + "Impl";

				classFullName = classFullName + "." + className;

				List<Map> extList = ObjectUtils.getMapsByObj(active.get("EXT_LIST"));

				for (Map extMap : extList) {
					Long extensionId = ObjectUtils.getLongByObj(extMap.get("EXTENSION_ID"));
					String type = ObjectUtils.getStringByObj(extMap.get("TYPE"));
					String implDesc = ObjectUtils.getStringByObj(extMap.get("IMPL_DESC"));

					if ("ClassExtension".equals(type)) {
						List<Map> implMethodList = ObjectUtils.getMapsByObj(extMap.get("IMPL_METHOD_LIST"));
						if (CollectionUtils.isNotEmpty(implMethodList)) {
							ClassExtImpl impl = new ClassExtImpl();
							impl.setExtensionId(extensionId);
							impl.setImplDesc(implDesc);
							impl.setClassFullName(classFullName);
							impl.setStatus(ExtsionImpl.Status.Designed);
							impl.setDataStatus("1");
							impl.setCreateDate(newDate);
							impl.setDoneDate(newDate);

							List<ClassImplMethod> classImplMethodList = new ArrayList<>();

							for (Map implMethodMap : implMethodList) {
								ClassImplMethod implMethod = new ClassImplMethod();
								String methodType = ObjectUtils.getStringByObj(implMethodMap.get("METHOD_IMPL_TYPE"));
								if (methodType.equals(ImplMethod.MethodImplType.Before.getCode())) {
									implMethod.setMethodImplType(ImplMethod.MethodImplType.Before);
								} else if (methodType.equals(ImplMethod.MethodImplType.After.getCode())) {
									implMethod.setMethodImplType(ImplMethod.MethodImplType.After);
								} else if (methodType.equals(ImplMethod.MethodImplType.Replace.getCode())) {
									implMethod.setMethodImplType(ImplMethod.MethodImplType.Replace);
								} else if (methodType.equals(ImplMethod.MethodImplType.Exception.getCode())) {
									implMethod.setMethodImplType(ImplMethod.MethodImplType.Exception);
								} else if (methodType.equals(ImplMethod.MethodImplType.Reflect.getCode())) {
									implMethod.setMethodImplType(ImplMethod.MethodImplType.Reflect);
								}

								implMethod.setName(ObjectUtils.getStringByObj(implMethodMap.get("NAME")));

								implMethod.setDataStatus("1");
								implMethod.setCreateDate(newDate);
								implMethod.setDoneDate(newDate);

								classImplMethodList.add(implMethod);
							}
							impl.getImplMethodList().clear();
							impl.getImplMethodList().addAll(classImplMethodList);

							oriExtsionList.add(impl);
						}
					} else if ("EnumExtension".equals(type)) {
						String enumCode = ObjectUtils.getStringByObj(extMap.get("ENUM_CODE"));

						EnumExtImpl impl = new EnumExtImpl();
						impl.setExtensionId(extensionId);
						impl.setImplDesc(implDesc);
						impl.setEnumCode(enumCode);
						impl.setClassFullName(classFullName);
						impl.setStatus(ExtsionImpl.Status.Designed);
						impl.setDataStatus("1");
						impl.setCreateDate(newDate);
						impl.setDoneDate(newDate);
						oriExtsionList.add(impl);
					} else if ("TextExtension".equals(type)) {
						String textContent = ObjectUtils.getStringByObj(extMap.get("DEFAULT_TEXT"));

						TextExtImpl impl = new TextExtImpl();
						impl.setExtensionId(extensionId);
						impl.setImplDesc(implDesc);
						impl.setTextContent(textContent);
						impl.setClassFullName(classFullName);
						impl.setStatus(ExtsionImpl.Status.Designed);
						impl.setDataStatus("1");
						impl.setCreateDate(newDate);
						impl.setDoneDate(newDate);
						oriExtsionList.add(impl);
					}
				}
			}
			bizIdentifier.getExtsionImplList().clear();
			bizIdentifier.getExtsionImplList().addAll(oriExtsionList);

		}

		bizIdentifierService.saveBizIdentifier(bizIdentifier);

		// 获取租户能力信息，并刷新至redis缓存
		TenantAbility tenantAbility = tenantAbilityQueryService
				.findByTenantAbilityId(bizIdentifier.getTenantAbilityId());

		saveAndRefreshRedis.saveTenantAbilityAndRefresh(tenantAbility);


	   return "1";
	}



}
