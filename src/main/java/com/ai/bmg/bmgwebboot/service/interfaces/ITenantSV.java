package com.ai.bmg.bmgwebboot.service.interfaces;

import com.ai.bmg.biz_identifier.model.BizIdentifier;
import com.ai.bmg.common.bean.RetBean;
import com.ai.bmg.extension.scanner.bean.ExtensionImplBean;
import com.ai.bmg.tenant.model.Tenant;
import com.ai.bmg.tenant.model.TenantAbility;
import com.ai.bmg.tenant.model.TenantCustImplPkg;

import java.util.List;
import java.util.Map;

public interface ITenantSV {

	/**
	 * 通过 租户代码 租户名称 状态 获得租户信息
	 * @param tenantCode
	 * @param tenantName
	 * @param status
	 * @return
	 * @throws Exception
	 */
	List<Tenant> getTenantInfos(String tenantCode , String tenantName , String status ) throws Exception;


	
	/**
	 * 流程编排页左侧 跟据场景获取租户可见能力
	 * @param tenantId
	 * @param abilityType
	 * @param abilityCode
	 * @return
	 * @throws Exception
	 */
	List<Map> getRelTenantAbiInfosByTenantId(Long tenantId,String abilityType,String abilityCode) throws Exception;
	
	

	/**
	 * 通过 能力代码 能力名称 能力类型 能力业务域 能力工具标签获得 租户关系能力信息
	 * @param abilityCode
	 * @param abilityName
	 * @param abilityType
	 * @param abilityTag
	 * @return
	 * @throws Exception
	 */
	List<Map> getAbilityInfosByTenantId( String abilityCode , String abilityName , String abilityType , String abilityTag) throws Exception;
	

	/**
	 * 根据租户自定义能力id,起始日期,结束日期获取租户自定义能力使用情况
	 * @param tenantId
	 * @param tenantAbilityId
	 * @param startTime
	 * @param endTime
	 * @return
	 * @throws Exception
	 */
	List<Map> getTenantActInfos(Long tenantId,Long tenantAbilityId,String startTime,String endTime) throws Exception;
	
	
	
	/**
	 * 保存租户自定义设置账户域
	 * @param operCode 操作类型  C 新增   U 修改 D 删除
	 * @param tenantCode 租户代码
	 * @param tenantId 租户id
	 * @param contact 联系人
	 * @param updatePerson 更新人工号-where条件
	 * @param remark 备注
	 * @param list 
	 * 			list 指定的字段的值 
	 * 						profileField   账户属性
	 * 						profileName   账户属性名称
	 * 						fieldDataType  字段数据类型
	 * 						fieldLength  字段长度
	 *                      dicOption 选项内容
	 * @return
	 * @throws Exception
	 */
	String saveTenantProfileInfos(String operCode,String tenantCode,Long tenantId,String contact,Long updatePerson,String remark,List<Map> list ) throws Exception;


	
	/**
	 * 通过租户编码查询租户信息
	 * @param tenantCode
	 * @return
	 * @throws Exception
	 */
	Tenant findByCode(String tenantCode) throws Exception;



	/**
	 * 保存租户属性规格  
	 * @param tenantCode 租户编码
	 * @param specCode 属性代码
	 * @param specName 属性名称
	 * @param specType 属性类型
	 * @param remark 备注
	 * @param perperson 工号
	 * @param list 属性列表
	 * @return
	 * @throws Exception
	 */
	Map saveTenantCharSpec(String tenantCode,String specCode,String specName,String specType,String remark,Long perperson,List<Map> list) throws Exception;
	
	
	/**
	 * @param tenantCode
	 * @param specCode
	 * @param specName
	 * @param start
	 * @param pageSize
	 * @return
	 * @throws Exception
	 */
	RetBean getTenantCharSpecWithValue(String tenantCode, String specCode, String specName, int start, int pageSize) throws Exception;
	
	
	/**
	 * 根据sepcId删除 租户的属性定义 级联删除 属性值
	 * @param perid
	 * @return
	 * @throws Exception
	 */
	String delTenantCharSpecById(Long perid) throws Exception;
	
	
	/**
	 * @param perid
	 * @param perValueId
	 * @return
	 * @throws Exception
	 */
	String  delTenantCharSpecValueById(Long perid,Long perValueId) throws Exception;
	
	
	
	
	String modTenantCharSpec(Long id,String perCode,String perName,String perDesc) throws Exception;
	
	
	
	String modTenantCharSpecValue(Long sid,Long id,String pervCode,String pervName ) throws Exception;
	
	
	
	
	
	String  operateTenantInfos(String operCode,String companyName,
			  String tenantCode,Long tenantId,String country,
			  String servicesArea,Long userId,String approvalStatus, List list) throws Exception;
	
	
	

	/**
	 * 查询租户的所有自定义能力
	 * @param tenantId
	 * @return
	 * @throws Exception
	 */
	List<Map> getTenantAbilityList(Long tenantId, String approvalStatus) throws Exception;




	List<TenantCustImplPkg> getTenantCustPackageList(String tenantCode) throws Exception;




	List<Map> getTenantCustPackageLog(Long id) throws Exception;




	void deleteTenantCustPackage(Long id) throws Exception;




	List<Map> getTenantEnvList(String tenantCode) throws Exception;
	
	
	Map operateTenantEnv(String operCode, String tenantCode, Long tenantId, Long tenantEnvId, String envCode, String name, String description, List<Map> list ) throws Exception;
	
	
	
	
	RetBean getTenantCharList(Long tenantId) throws Exception;
	
	

	
	Tenant saveTenantAbility(Long tenantId , String tenantCode,Long abilityId, List<Map> sheet1,String abilityAuth) throws Exception;
	String  saveTenantAbilityBmnTable(Long tenantId,Long abilityId,Long tenantCustBmnId,String actionType,List<Map> list) throws Exception;
	Map deleteTenantAbility(Long abilityId,Long tenantId) throws Exception;
	
	List<Map> getTenantAbilityUsedService(Long tenantId,Long abilityId,Long currentServiceId) throws Exception;
	
	String saveTenantAbilityBiz(Long tenantId,Long abilityId,String operType,
			String bizCode,Long tenantCustBmnId,String approvalStatus,List<Map> templates) throws Exception; 
	
	
	String validateTenantAbilityBizCodes(Long abilityId,List<String> bizCodes) throws Exception;
	
	

	
	
	TenantAbility findByTenantIdAndAbilityId(Long tenantId, Long abilityId ) throws Exception;
	
	
	List<Map> getTenantAbilityBizList(Long tenantId, String abilityId ) throws Exception;
	
	String updateBizIdentifier(Long bizId,String ability,String extension) throws Exception;
	
	Map getAutoBizCodeMax(Long abilityId) throws Exception;
	
	Map operateBizIdentifier(String operatorType,String bizCode,Long abilityId,Long implId,String strategy,String exceptionStrategy) throws Exception;
	
	RetBean getTenantUnusedAbilityList(Long tenantId,String tenantAbilityCode,int page,int perpage) throws Exception;
	
	BizIdentifier findSingleBizIdentifierInfo(Long bizId) throws Exception;

	
	Map getBizScaffoldMap(Long abilityId) throws Exception;
	
	BizIdentifier uploadTenantCustomJarJudge(Long tenantId,Long tenantAbilityId) throws Exception;
	
	String saveScanToExtensionImpl(Long abilityExtensionId,List<ExtensionImplBean> dto) throws Exception;
	
	List<Tenant> findTenantByTenantIds(List<Long> list) throws Exception;
	
	String releareTenantRelAbiInfo(Long tenantId)throws  Exception;
	
	List<String> sdkDownload(Long abilityId)  throws  Exception;
	
	List<Map> queryForTenant() throws Exception;

	Map applyForTenant(String tenantCode,String operate, String tenantName,
			String contact) throws Exception;
	
	Map applyForScenario(String tenantCode,String operate, String scenarioCode,
			String scenarioName) throws Exception;

	Map approveForBizObject(String scenario_code,String approve_type,Long proceeInstanceId,String approve_status,Map map)
			throws Exception;

	Map getCodeAndNameByIds(List<Long> list) throws Exception;
	
	Map getAllTenantInfos()throws Exception;
	
	Map applyForTenantSubscribeScenario(String tenantCode, Long revision,
			String operate, String scenarioCode, String scenarioName,
			String contact) throws Exception;
	
	
	Map operateAppSign(String operCode,Long tenantSignId,String appCode,String appName,String remark,String locale, String consumenRateConf)throws Exception;
	
	
	
	List<Map> findAppSignList(String tenantCode,String appCode) throws Exception;
	
	
	
	 Map addObjectToCollect(String operCode,String approvalStatus,Long id)throws Exception;
	
	Map cancelCollect(String operCode,Long collectionId)throws Exception;
	
	Map findCollectionsList(String userCode,String collectObject,String operatorType,int page,int perpage)  throws Exception;
	
	Map findCollectedSetOfGivenObjects(String userCode,String operType ,List<Long> bizObjectIds) throws  Exception;

	
}
