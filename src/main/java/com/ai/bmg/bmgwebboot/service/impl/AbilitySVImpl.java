/*
 * Manages business abilities and the records around them: catalog membership, used domain
 * services, sub-ability links, templates, tags, tenant operation configs and run controls. Write
 * paths load the ability through the query service, check preconditions, save through the command
 * services, and many of them append a DataOpLog row keyed by the ability id with the operator id.
 * Release, deletion and run-control edits also push a per-code payload to SaveAndRefreshRedis so
 * that it follows the database. Read paths flatten entities into string-keyed maps, and
 * findAbilityInfoToPo builds an id/topic/children tree whose ids are made distinct by the shared
 * TOPO_SEQ counter. Some methods report failure as RESULT_CODE "0" with a RESULT_MSG, while others
 * report coded errors through AIExtensionExceptionUtils.
 */
package com.ai.bmg.bmgwebboot.service.impl;

import com.ai.bmg.ability.model.Ability;
import com.ai.bmg.ability.model.AbilityRunControl;
import com.ai.bmg.ability.model.AbilityTemplate;
import com.ai.bmg.ability.model.AbilityUsedService;
import com.ai.bmg.ability.model.SubAbility;
import com.ai.bmg.ability.model.TenantOpsCfg;
import com.ai.bmg.ability.service.AbilityQueryService;
import com.ai.bmg.ability.service.AbilityRunControlService;
import com.ai.bmg.ability.service.AbilityService;
import com.ai.bmg.ability.service.AbilityTemplateQueryService;
import com.ai.bmg.ability.service.AbilityTemplateService;
import com.ai.bmg.ability.service.AbilityUsedServiceService;
import com.ai.bmg.ability.service.SubAbilityService;
import com.ai.bmg.ability.service.TenantOpsCfgService;
import com.ai.bmg.ability_catalog.model.AbilityCatalog;
import com.ai.bmg.ability_catalog.model.CatalogAbilities;
import com.ai.bmg.ability_catalog.service.AbilityCatalogQueryService;
import com.ai.bmg.ability_catalog.service.AbilityCatalogService;
import com.ai.bmg.approval.model.Approval;
import com.ai.bmg.approval.service.ApprovalService;
import com.ai.bmg.biz_identifier.model.BizIdentifier;
import com.ai.bmg.biz_identifier.model.ClassExtImpl;
import com.ai.bmg.biz_identifier.model.EnumExtImpl;
import com.ai.bmg.biz_identifier.model.ExtsionImpl;
import com.ai.bmg.biz_identifier.model.TextExtImpl;
import com.ai.bmg.biz_identifier.service.BizIdentifierQueryService;
import com.ai.bmg.biz_identifier.service.BizIdentifierService;
import com.ai.bmg.bmgwebboot.constants.BmgBootConstants;
import com.ai.bmg.bmgwebboot.exception.BmgWebBootException;
import com.ai.bmg.bmgwebboot.service.SaveAndRefreshRedis;
import com.ai.bmg.bmgwebboot.service.interfaces.IAbilitySV;
import com.ai.bmg.bmgwebboot.service.interfaces.IDomainSV;
import com.ai.bmg.bmgwebboot.utils.DateUtil;
import com.ai.bmg.bmgwebboot.utils.MapUtil;
import com.ai.bmg.bmgwebboot.utils.ObjectUtils;
import com.ai.bmg.common.exception.AIExtensionExceptionUtils;
import com.ai.bmg.domain.model.ClassInterface;
import com.ai.bmg.domain.model.Domain;
import com.ai.bmg.domain.model.DomainService;
import com.ai.bmg.domain.model.Extension;
import com.ai.bmg.domain.service.ClassInterfaceQueryService;
import com.ai.bmg.domain.service.ClassInterfaceService;
import com.ai.bmg.domain.service.DomainClassService;
import com.ai.bmg.domain.service.DomainQueryService;
import com.ai.bmg.domain.service.DomainServiceQueryService;
import com.ai.bmg.domain.service.DomainServiceService;
import com.ai.bmg.domain.service.ExtensionQueryService;
import com.ai.bmg.log_record.model.DataOpLog;
import com.ai.bmg.log_record.service.DataOpLogService;
import com.ai.bmg.scenario.model.Scenario;
import com.ai.bmg.scenario.service.ScenarioQueryService;
import com.ai.bmg.tenant.model.TenantAbility;
import com.ai.bmg.tenant.service.TenantAbilityQueryService;
import com.ai.bmg.tenant.service.TenantService;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.util.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
@Transactional
public class AbilitySVImpl implements IAbilitySV {
    private static final Logger log = LoggerFactory.getLogger(AbilitySVImpl.class);
    /**
     * Palette indexed by tree depth in findAbilityInfoToPo and its helpers. Index 0 is the first
     * level under the ability and higher indexes are deeper levels. Index 1 is also used for
     * extensions when the tree has no tenant level.
     */
    private String[] TOPO_COLORS = new String[] {"#FFC13F","#8562F3","#79CE53","#5799FF","#FCC12F"};
    /**
     * Counter appended to every node id by addSeqToTree. It lives on the service instance rather
     * than in a local variable, so findAbilityInfoToPo resets it to 0 before numbering each tree,
     * and the ids it produces depend on that reset coming first.
     */
    private int TOPO_SEQ = 0;

    @Autowired
    private AbilityQueryService abilityQueryService;

    @Autowired
    private AbilityService abilityService;

    @Autowired
    private AbilityTemplateService abilityTemplateService;

    @Autowired
    private AbilityTemplateQueryService abilityTemplateQueryService;

    @Autowired
    private AbilityCatalogQueryService abilityCatalogQueryService;

    @Autowired
    private AbilityCatalogService abilityCatalogService;

    @Autowired
    private BizIdentifierQueryService bizIdentifierQueryService;

    @Autowired
    private BizIdentifierService bizIdentifierService;

    @Autowired
    private DomainServiceQueryService domainServiceQueryService;

    @Autowired
    private AbilityUsedServiceService abilityUsedServiceService;

    @Autowired
    private TenantAbilityQueryService tenantAbilityQueryService;

    @Autowired
    private DomainQueryService domainQueryService;

    @Autowired
    private IDomainSV domainSV;

    @Autowired
    private SubAbilityService subAbilityService;

    @Autowired
    private TenantService tenantService;

    @Autowired
    private ExtensionQueryService extensionQueryService;

    @Autowired
    private ScenarioQueryService scenarioQueryService;

    @Autowired
    private TenantOpsCfgService tenantOpsCfgService;

    /**
     * Receives the payload built by abilityReleaseByAbilityId, the code removals from
     * deleteAbility and the run-control states from saveAbiRunControlRedis.
     */
    @Autowired
    private SaveAndRefreshRedis saveAndRefreshRedis;

    @Autowired
    private ClassInterfaceQueryService classInterfaceQueryService;

    @Autowired
    private AbilityRunControlService abilityRunControlService;

    @Autowired
    private ApprovalService approvalService;

    @Autowired
    private DomainServiceService domainServiceService;

    @Autowired
    private DomainClassService domainClassService;

    @Autowired
    private ClassInterfaceService classInterfaceService;

    @Autowired
    private DataOpLogService dataOpLogService;

    /**
     * Recursive node type holding a type string and a list of nested nodes of the same class, so a
     * chain of activities can be held as a tree.
     */
    private class RecActivity {
        private String type;
        private List<RecActivity> subActivities;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public List<RecActivity> getSubActivities() {
            return subActivities;
        }

        public void setSubActivities(List<RecActivity> subActivities) {
            this.subActivities = subActivities;
        }
    }

    /**
     * Draws a number in 0..999 and left-pads it with zeros to four characters by switching on its
     * digit count. For example, 7 becomes "0007", 42 becomes "0042" and 815 becomes "0815".
     */
    private String getRandom4NO(Random random) {
        int i = random.nextInt(1000);
        int length = String.valueOf(i).length();
        switch(length){
            case 1:
                return "000"+i;
            case 2:
                return "00"+i;
            case 3:
                return "0"+i;
            default:
                return ""+i;
        }
    }

    /**
     * Creates an Inactive ability at version "0" and links it to the given catalog. The ability is
     * saved first because its generated id is needed for the CatalogAbilities row. A type of "0"
     * maps to the Create source and "1" maps to Scan; any other value, including null, maps to
     * Vob.
     */
    private Long addAbility(String code, String name, String desc, Long catalogId, String basicInfo, String type) throws Exception{
        Ability ability = abilityQueryService.findAbilityByCode(code);
        // An existing ability with this code is reported as 600004 with the code before anything
        // is saved.
        if(null != ability){
            Map param = new HashMap();
            param.put("CODE", code);
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_600004, param);
        }
        Date nowTime = new Date();
        Ability addAbility = new Ability();
        addAbility.setCode(code);
        addAbility.setName(name);
        addAbility.setDescription(desc);
        addAbility.setDataStatus("1");
        addAbility.setStatus(Ability.Status.Inactive);
        addAbility.setCreateDate(nowTime);
        addAbility.setDoneDate(nowTime);
        addAbility.setVersion("0");
        if("0".equals(type)){
            addAbility.setSource(Ability.Source.Create);
        }else if("1".equals(type)){
            addAbility.setSource(Ability.Source.Scan);
        }else{
            addAbility.setSource(Ability.Source.Vob);
        }
        Ability saveAbility = abilityService.saveAbility(addAbility);
        Long addAbilityId = saveAbility.getAbilityId();
        CatalogAbilities addCatalogAbilities = new CatalogAbilities();
        addCatalogAbilities.setAbilityCatalogId(catalogId);
        addCatalogAbilities.setAbilityId(addAbilityId);
        addCatalogAbilities.setDataStatus("1");
        addCatalogAbilities.setStatus(CatalogAbilities.Status.Active);
        addCatalogAbilities.setCreateDate(nowTime);
        addCatalogAbilities.setDoneDate(nowTime);
        abilityCatalogService.saveCatalogAbilities(addCatalogAbilities);
        return addAbilityId;
    }

    /**
     * Removes an ability and its active catalog link after two checks. The ability must exist
     * (600005), and no active biz identifier may reference it (600007). The catalog link is
     * deleted before the ability itself, and an ability with no link is still deleted.
     */
    private Long delAbility(Long abilityId) throws Exception{
        Ability ability = abilityQueryService.findAbility(abilityId);
        if(null == ability){
            Map param = new HashMap();
            param.put("ID", abilityId);
            param.put("OP_TYPE", "删除");
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_600005, param);
        }

        List<BizIdentifier> bizIdentifiers = bizIdentifierQueryService.findByBizAbilityIdAndDataStatus(abilityId,"1");
        if(CollectionUtils.isNotEmpty(bizIdentifiers)){
            Map param = new HashMap();
            param.put("ID", abilityId);
            param.put("OP_TYPE", "删除");
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_600007, param);
        }

        CatalogAbilities delCatalogAbilities = abilityCatalogQueryService.findByAbilityIdAndDataStatus(abilityId,"1");
        if(null != delCatalogAbilities){
            abilityCatalogService.deleteCatalogAbilities(delCatalogAbilities.getAbilityCatalogId(), delCatalogAbilities.getCatalogAbilitiesId());
        }
        abilityService.deleteAbility(abilityId);
        return abilityId;
    }

    /**
     * Moves an ability between Active, Inactive and Release by comparing status with each enum
     * code rendered as a string, so "1" matches Active only if Active.getCode() is 1. status must
     * be non-null because equals is called on it. Going Inactive is refused while active biz
     * identifiers reference the ability. A status matching none of the three re-saves the ability
     * unchanged and still returns its id.
     */
    private Long updateAbilityStatus(Long abilityId,String status) throws Exception{
        Ability ability = abilityQueryService.findAbility(abilityId);
        if(null == ability){
            Map param = new HashMap();
            param.put("ID", abilityId);
            param.put("OP_TYPE", "修改状态");
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_600005, param);
        }
        if(status.equals(String.valueOf(Ability.Status.Active.getCode()))){
            //上线状态
            ability.setStatus(Ability.Status.Active);
            ability.setDoneDate(new Date());
        }else if(status.equals(String.valueOf(Ability.Status.Inactive.getCode()))){
            //下线状态
            List<BizIdentifier> bizIdentifiers = bizIdentifierQueryService.findByBizAbilityIdAndDataStatus(abilityId,"1");
            // The same 600007 error is used for deletion and going offline; OP_TYPE in the
            // parameter map tells them apart.
            if(CollectionUtils.isNotEmpty(bizIdentifiers)){
                Map param = new HashMap();
                param.put("ID", abilityId);
                param.put("OP_TYPE", "下线");
                AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_600007, param);
            }
            Set<Long> ids = new HashSet<>();

            List<Long> idList = new ArrayList<>(ids);
            List<BizIdentifier> parentApps = bizIdentifierQueryService.findByBizAbilityIdIn(idList);
            if(CollectionUtils.isNotEmpty(parentApps)){
                Map param = new HashMap();
                param.put("ID", abilityId);
                param.put("OP_TYPE", "下线");
                AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_600007, param);
            }

            ability.setStatus(Ability.Status.Inactive);
            ability.setDoneDate(new Date());
        }else if(status.equals(String.valueOf(Ability.Status.Release.getCode()))){
            //发布状态
            ability.setStatus(Ability.Status.Release);
            ability.setDoneDate(new Date());
        }
        abilityService.saveAbility(ability);
        return abilityId;
    }

    /**
     * Dispatches on operType. "ADD" returns the new ability id, while "DEL" and "MOD_STATUS"
     * return the given abilityId. Other values leave the initial -1.
     */
    @Override
    public Long operateAbility(String operType, Long abilityId, String code, String name,String desc, Long catalogId, String basicInfo, String type, String status) throws Exception {
        Long ret = -1L;
        if("ADD".equals(operType)){
            ret = addAbility(code,name,desc,catalogId,basicInfo,type);
        }else if("MOD".equals(operType)){

        }else if("DEL".equals(operType)){
            ret = delAbility(abilityId);
        }else if("MOD_STATUS".equals(operType)){
            ret = updateAbilityStatus(abilityId,status);
        }
        return ret;
    }

    /**
     * Delegates straight to updateAbilityStatus, so it follows the same status-string matching and
     * the same offline checks.
     */
    @Override
    public Long releaseAbilityInfo(Long abilityId, String status) throws Exception {
        return updateAbilityStatus(abilityId, status);
    }

    /**
     * Resolves a domain service code to the id of the first matching service, or to 0 when the
     * code matches nothing. When several services share the code, the order returned by findByCode
     * decides which id is used.
     */
    private Long addDomainExtToActExt(String serviceCode) throws Exception{
        List<DomainService> domainServices = domainServiceQueryService.findByCode(serviceCode);
        if(CollectionUtils.isNotEmpty(domainServices)){
            return domainServices.get(0).getDomainServiceId();
        }
        return 0L;
    }

    /**
     * Existence is checked first, so an unknown id reports 602003 with the id as a string instead
     * of reaching the delete. The returned string is the string form of the entity loaded before
     * deletion.
     */
    @Override
    public String deleteBizIdentifier(Long bizIdentifierId) throws Exception {
        BizIdentifier bizIdentifier = bizIdentifierQueryService.findBizIdentifier(bizIdentifierId);
        if(bizIdentifier == null){
            Map map = new HashMap();
            map.put("BIZ_IDENTIFY_ID", String.valueOf(bizIdentifierId));
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_602003, map);
        }
        bizIdentifierService.deleteBizIdentifier(bizIdentifierId);
        return String.valueOf(bizIdentifier);
    }

    /**
     * abilityId wins when both are given. The code is used only when the id is null and the code
     * is not blank; otherwise null is returned.
     */
    @Override
    public Ability getSingleAbilityInfo(Long abilityId, String abilityCode) throws Exception {
        if(abilityId != null){
            return abilityService.getAbilityByAbilityId(abilityId);
        }else if(Strings.isNotBlank(abilityCode)){
            return abilityService.getAbilityByAbilityCode(abilityCode);
        }else{
            return null;
        }
    }

    @Override
    public AbilityTemplate saveAbilityTemplate(AbilityTemplate abilityTemplate) throws Exception {
        return abilityTemplateService.saveAbilityTemplate(abilityTemplate);
    }

    /**
     * Creates a template from an existing ability. A missing ability reports 600011, and an
     * existing template with the ability's code reports 600018, so this path refuses a second
     * template for the same code.
     */
    @Override
    public AbilityTemplate saveAbilityTemplate(Long abilityId) throws Exception {
        Ability ability = abilityQueryService.findAbility(abilityId);
        if(ability == null){
            log.error("商业能力<" + abilityId + ">不存在！");
            Map param = new HashMap();
            param.put("ID", abilityId);
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_600011, param);
        }

        AbilityTemplate abilityTemplateByCode = findAbilityTemplateByCode(ability.getCode());
        if(abilityTemplateByCode != null){
            Long id = abilityTemplateByCode.getAbilityTemplateId();
            String code = abilityTemplateByCode.getCode();
            log.error("商业能力模板" + id + "下活动编码" + code + "已经存在!");

            Map param = new HashMap();
            param.put("ID", abilityId);
            param.put("CODE", code);
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_600018, param);
        }

        return abilityTemplateService.saveAbilityTemplate(ability);
    }

    @Override
    public void deleteAbilityTemplate(Long abilityTemplateId) throws Exception {
        abilityTemplateService.deleteAbilityTemplate(abilityTemplateId);
    }

    @Override
    public AbilityTemplate findAbilityTemplateByCode(String code) throws Exception {
        return abilityTemplateQueryService.findAbilityTemplateByCode(code);
    }

    /**
     * The template is assembled field by field and saved through the query service's
     * addAbilityTemplate, the same call editAbilityTemplateInfo uses.
     */
    @Override
    public AbilityTemplate addAbilityTemplateInfo(String code, String name, String description,String processXml, Integer flowType, String icon,Date createTime) throws Exception {
        AbilityTemplate abilityTemplate = new AbilityTemplate();
        abilityTemplate.setName(name);
        abilityTemplate.setCode(code);
        abilityTemplate.setDescription(description);
        abilityTemplate.setProcessXml(processXml);
        abilityTemplate.setFlowType(flowType);
        abilityTemplate.setIcon(icon);
        return abilityTemplateQueryService.addAbilityTemplate(abilityTemplate);
    }

    @Override
    public void delAbilityTemplateInfo(Long abilityTemplateId) throws Exception {
        abilityTemplateQueryService.delAbilityTemplateInfo(abilityTemplateId);
    }

    /**
     * Only doneDate is stamped here; every other field is saved as the caller sent it.
     */
    @Override
    public AbilityTemplate editAbilityTemplateInfo(AbilityTemplate abilityTemplate) throws Exception {
        abilityTemplate.setDoneDate(new Date());
        return abilityTemplateQueryService.addAbilityTemplate(abilityTemplate);
    }

    @Override
    public List<AbilityTemplate> findAbilityTemplateByNameLike(String name) throws Exception {
        return abilityTemplateQueryService.findByAbilityTemplateNameLike(name);
    }

    /**
     * name takes precedence over code. code is consulted only when name is null or empty, and null
     * is returned when both are empty.
     */
    @Override
    public AbilityTemplate findAbilityTemplateByNameOrCodeInfo(String name, String code) throws Exception {
        if(Strings.isNotEmpty(name)){
            return abilityTemplateQueryService.findAbilityTemplateByName(name);
        }else if(Strings.isNotEmpty(code)){
            return abilityTemplateQueryService.findAbilityTemplateByCode(code);
        }
        return null;
    }

    @Override
    public AbilityTemplate findAbilityTemplateById(Long abilityTemplateId) throws Exception {
        return abilityTemplateQueryService.findAbilityTemplateById(abilityTemplateId);
    }

    /**
     * Returns ABILITY plus CATALOG_ID and CATALOG_NAME. Both catalog keys start as empty strings
     * and are replaced only when an active catalog link exists and its catalog row is found, so
     * callers see the keys even for an ability without a catalog.
     */
    @Override
    public Map findAbilityInfo(Long abilityId) throws Exception {

        Map retMap = new HashMap();

        Ability ability = abilityQueryService.findAbility(abilityId);
        if(null == ability){
            Map param = new HashMap();
            param.put("ID", abilityId);
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_600011, param);
        }
        retMap.put("ABILITY", ability);

        CatalogAbilities catalogAbilities = abilityCatalogQueryService.findByAbilityIdAndDataStatus(abilityId, "1");
        retMap.put("CATALOG_ID", "");
        retMap.put("CATALOG_NAME", "");

        if(null != catalogAbilities){
            Long catalogId = catalogAbilities.getAbilityCatalogId();
            AbilityCatalog abilityCatalog = abilityCatalogQueryService.findAbilityCatalog(catalogId);
            if(null != abilityCatalog){
                retMap.put("CATALOG_ID", abilityCatalog.getAbilityCatalogId());
                retMap.put("CATALOG_NAME", abilityCatalog.getName());
            }
        }

        return retMap;
    }

    /**
     * 递归收集目录及其子目录下的目录-能力关系
     */
    private void getAllCatalogAbilities(List<CatalogAbilities> catalogAbilities, List<AbilityCatalog> abilityCatalogs) {
        // Walks the catalogs depth-first, adding each catalog's own links before recursing into
        // its children, so the list fills in pre-order. A null or empty child list ends that
        // branch.
        if (null == abilityCatalogs || abilityCatalogs.isEmpty()) {
            return;
        }
        for (AbilityCatalog catalog : abilityCatalogs) {
            catalogAbilities.addAll(catalog.getCatalogAbilitiesList());
            List<AbilityCatalog> subAbiCatalogs = catalog.getChildren();
            getAllCatalogAbilities(catalogAbilities, subAbiCatalogs);
        }
    }

    /**
     * Filters abilities by search text, status list, catalog subtree, queue, flow type, display
     * flag and tags, then flattens each one into a map with its catalog and, for flow type 2, its
     * domain service code. status must be a comma list of integers, so "0,1" gives [0,1]. flowType
     * must parse as an integer, and a non-numeric value in either argument fails before the
     * ability query.
     */
    @Override
    public List<Map> findAbilityList(Long catalogId, String search,String status,String isDisplay,String flowType,String queueId,String tags) throws Exception {

        List<Ability> abilityList = null;

        String[] split = status.split(",");
        List<Integer> statuses = new ArrayList<>();

        for (int i = 0; i < split.length; i++) {
            statuses.add(Integer.parseInt(split[i]));
        }


        //获得所有的系统能力
        List<DomainService> domainServiceList = domainServiceQueryService.findAll();

        //获得所有的单一商业能力关系
        List<AbilityUsedService> abilityUsedServices = abilityUsedServiceService.findAll();
        List<CatalogAbilities> catalogAbilitiesList = null;
        List<Long> catalogIds = null;
        List<Long> abilityIds = null;
        // A null catalogId or -1 means no catalog filter, and abilityIds stays null. Otherwise the
        // catalog and all its descendants are searched; for example, catalog 3 with children 7 and
        // 9 yields the id list [7, 9, 3].
        if( null != catalogId && -1L != catalogId){
            catalogIds = abilityCatalogQueryService.getAllChildrenCatalog(catalogId);
            if(catalogIds == null){
                catalogIds = new ArrayList<>();
            }
            catalogIds.add(catalogId);
            abilityIds = abilityCatalogQueryService.getAbilityIdsByCatalogIdIn(catalogIds);
        }
        Integer ft = Integer.valueOf(flowType);
        // isDisplay "1" passes null as the last argument, and any other value passes "0".
        abilityList = abilityQueryService.findByNameLikeOrCodeLikeAndStatusInAndAbilityIdInAndQueueIdIsAndFlowTypeIs(search,statuses,abilityIds,queueId,ft,"1".equals(isDisplay)?null:"0");
        // Tags are matched by substring on the stored comma string, and one matching query tag is
        // enough to keep an ability. For example, the query "pay,vip" keeps an ability tagged
        // "prepay" because "pay" occurs inside it.
        if(StringUtils.isNotEmpty(tags)){
            String[] queryTags = tags.split(",");
            abilityList = abilityList.stream().filter(candidate -> {
                String originTags = candidate.getTags();
                if(StringUtils.isNotEmpty(originTags)){
                    for (String queryTag : queryTags) {
                        if(originTags.contains(queryTag)){
                            return true;
                        }
                    }
                }
                return false;
            }).collect(Collectors.toList());
        }

        if(CollectionUtils.isEmpty(abilityList)){
            return new ArrayList<>();
        }

        //查询商业能力对应的目录信息
        List<Long> abilitiesId = new ArrayList<>();
        for (Ability ability : abilityList) {
            abilitiesId.add(ability.getAbilityId());
        }
        // One query fetches catalog info for all result ids. The two maps then give ability to
        // catalog and catalog to name, and an ability without a row gets null for both CATALOG_ID
        // and CATALOG_NAME.
        List<Map> catalogInfos = abilityCatalogQueryService.getCatalogInfoByAbilityIds(abilitiesId);
        Map<Long, String> cataogIdAndName = new HashMap<>();
        Map<Long, Long> abilityIdAndCatalogId = new HashMap<>();
        for (Map item : catalogInfos) {
            abilityIdAndCatalogId.put(ObjectUtils.getLongByObj(item.get("ABILITY_ID")),ObjectUtils.getLongByObj(item.get("CATALOG_ID")));
            cataogIdAndName.put(ObjectUtils.getLongByObj(item.get("CATALOG_ID")),ObjectUtils.getStringByObj(item.get("NAME")));
        }
        List mapList = new ArrayList();
        for (Ability abilityItem : abilityList) {
            Map map = new HashMap();
            map.put("ABILITY_ID", abilityItem.getAbilityId());
            Long id = abilityIdAndCatalogId.get(abilityItem.getAbilityId());
            map.put("CATALOG_ID", id);
            map.put("CATALOG_NAME", cataogIdAndName.get(id));
            map.put("ABILITY_CODE", abilityItem.getCode() == null ? "" : abilityItem.getCode());
            map.put("ABILITY_NAME", abilityItem.getName() == null ? "" : abilityItem.getName());
            map.put("STATUS", abilityItem.getStatus().getCode());
            map.put("VERSION", abilityItem.getVersion());
            map.put("DONE_DATE", DateUtil.parseDate2String(abilityItem.getDoneDate(), null));
            map.put("ABILITY_DESCRIPTION", abilityItem.getDescription() == null ? "" : abilityItem.getDescription());
            map.put("ENGINE_TYPE", abilityItem.getEngineType());
            map.put("FLOW_TYPE", abilityItem.getFlowType());
            map.put("IS_SUB_PROCESS", abilityItem.getIsSubProcess());
            map.put("QUEUE_ID", abilityItem.getQueueId());
            map.put("PROCESS_XML", abilityItem.getProcessXml() == null ? "" : abilityItem.getProcessXml());
            map.put("TAGS",abilityItem.getTags());
            Long timeout = abilityItem.getTimeout();
            // A stored timeout of -1 is shown as an empty string; null and every other value pass
            // through unchanged.
            if(timeout != null && timeout.equals(-1L)){
                map.put("TIMEOUT","");
            }else{
                map.put("TIMEOUT", timeout);
            }
            // Source is mapped to ABILITY_TYPE: Create gives "0", Vob gives "1", and Scan or any
            // other source gives "2".
            if (Ability.Source.Create.equals(abilityItem.getSource())) {
                map.put("ABILITY_TYPE", "0");
            } else if (Ability.Source.Vob.equals(abilityItem.getSource())) {
                map.put("ABILITY_TYPE", "1");
            } else {
                map.put("ABILITY_TYPE", "2");
            }
            //如果是单一商业能力,则通过ability_used_service表确定对应的服务
            if(abilityItem.getFlowType().intValue() == 2){
                // Reached only when the flow type equals 2; intValue requires the flow type to be
                // non-null. Every used-service row of this ability is matched against the domain
                // services loaded once before the loop. If several match, the last one written
                // wins DOMAIN_SERVICE_CODE.
                for (AbilityUsedService abilityUsedService : abilityUsedServices) {
                    //如果used_service中能获取到数据
                    if(abilityUsedService.getAbilityId().equals(abilityItem.getAbilityId())){
                        for (DomainService domainService : domainServiceList) {
                            if(domainService.getDomainServiceId().equals(abilityUsedService.getDomainServiceId())){
                                map.put("DOMAIN_SERVICE_CODE", domainService.getCode());
                            }
                        }
                    }
                }
            }
            mapList.add(map);
        }
        return mapList;
    }

    @Override
    public Ability findAbilityByCode(String code) throws Exception {
        return abilityQueryService.findAbilityByCode(code);
    }

    /**
     * Creates an ability together with its relations. It returns RESULT_CODE "1" on success, and
     * "0" with a message for an empty code, an existing code, a missing catalog, an unknown flow
     * type, or, for a single-service ability, a null, unknown or unavailable domain service. Flow
     * types are compared with BmgBootConstants.ABILITY_FLOW_TYPE, so ability.getFlowType() must be
     * non-null.
     */
    @Override
    public Map saveAbility(Ability ability,Long catalogId, List<String> subAbilityCodes, List<String> domainServiceCodes,Long domainServiceId,Long timeout,String opId) throws Exception {
        Map retMap = new HashMap();
        retMap.put("RESULT_CODE","0");
        if(StringUtils.isEmpty(ability.getCode())){
            retMap.put("RESULT_MSG","商业能力编码不允许为空，不允许新增！！");
            return retMap;
        }
        //判断商业能力是否已经存在
        Ability abilityByCode = abilityQueryService.findAbilityByCode(ability.getCode());
        if(abilityByCode != null){
            retMap.put("RESULT_MSG","商业能力编码<" + abilityByCode.getCode() + ">已存在，不允许新增！！");
            return retMap;
        }
        //判断商业能力目录是否存在
        AbilityCatalog abilityCatalog = abilityCatalogQueryService.findAbilityCatalog(catalogId);
        if(abilityCatalog == null){
            retMap.put("RESULT_MSG","商业能力目录<" + catalogId + ">不存在");
            return retMap;
        }
        //如果是单一商业能力
        if(ability.getFlowType().equals(BmgBootConstants.ABILITY_FLOW_TYPE.SINGLE_SERVICE)){
            // Single-service branch: exactly one domain service is linked by domainServiceId,
            // processXml is blanked and the timeout argument is stored.
            if(domainServiceId == null){
                retMap.put("RESULT_MSG","系统能力编码<" + domainServiceId + ">不可为空");
                return retMap;
            }
            DomainService domainService = domainServiceQueryService.findDomainService(domainServiceId);
            //系统能力是否存在
            if(domainService == null){
                retMap.put("RESULT_MSG","系统能力<" + domainServiceId + ">不存在，不允许新增！！");
                return retMap;
            }
            // The chosen service's code must appear among the services listUnRelatedDomainService
            // returns for an empty filter; if it is absent, the request is refused with the
            // "already converted" message. When that list is empty, the check is skipped and the
            // save goes ahead.
            List<Map> maps = domainServiceQueryService.listUnRelatedDomainService("");
            //系统能力是否已经快速化
            if(CollectionUtils.isNotEmpty(maps)){
                boolean flag = true;
                for (Map map : maps) {
                    if(ObjectUtils.getStringByObj(map.get("DOMAIN_SERVICE_CODE")).equals(domainService.getCode())){
                        flag = false;
                        break;
                    }
                }
                if(flag){
                    retMap.put("RESULT_MSG","系统能力<" + domainServiceId + ">已经快速化，不允许新增！！");
                    return retMap;
                }
            }

            //保存单一商业能力
            ability.setProcessXml("");
            ability.setTimeout(timeout);
            // The ability is saved before the log row and the relation rows because they need its
            // id.
            Ability abili = abilityService.saveAbility(ability);

            DataOpLog dataOpLog=new DataOpLog();
            dataOpLog.setOpDataType("1004");
            dataOpLog.setOpType("101");//操作类型
            dataOpLog.setDataPkId(abili.getAbilityId());
            dataOpLog.setCreateDate(new Date());
            dataOpLog.setCreateOpId(opId);
            dataOpLog.setDataStatus("1");
            dataOpLogService.saveDataOpLog(dataOpLog);
            Long addAbilityId = ability.getAbilityId();
            //2、维护单一商业能力与系统能力的关系
            AbilityUsedService abilityUsedService = new AbilityUsedService();
            abilityUsedService.setAbilityId(addAbilityId);
            abilityUsedService.setDomainServiceId(domainServiceId);
            abilityUsedService.setActivityCode(ability.getCode());
            abilityUsedServiceService.saveAbilityUsedService(abilityUsedService);
            //3、维护商业能力目录与商业能力关系
            CatalogAbilities catalogAbilities = new CatalogAbilities();
            catalogAbilities.setAbilityId(addAbilityId);
            catalogAbilities.setAbilityCatalogId(catalogId);
            catalogAbilities.setDataStatus("1");
            catalogAbilities.setStatus(CatalogAbilities.Status.Active);
            catalogAbilities.setCreateDate(new Date());
            catalogAbilities.setDoneDate(new Date());
            abilityCatalogService.saveCatalogAbilities(catalogAbilities);
            retMap.put("RESULT_CODE","1");
            retMap.put("RESULT_MSG","新增成功");
            return retMap;
            //如果是工作流或者流程工作流商业能力
        }else if(ability.getFlowType().equals(BmgBootConstants.ABILITY_FLOW_TYPE.WORKFLOW) || ability.getFlowType().equals(BmgBootConstants.ABILITY_FLOW_TYPE.SERVICE_FLOW)){
            //保存商业能力信息
            if(ability.getFlowType().equals(BmgBootConstants.ABILITY_FLOW_TYPE.SERVICE_FLOW)){
                ability.setTimeout(timeout);
            }
            // Workflow and service-flow branch; the timeout argument was stored above only for
            // service flow. Domain services and sub-abilities are resolved from the given code
            // lists, and codes that resolve to nothing simply produce no relation row.
            abilityService.saveAbility(ability);
            Long addAbilityId = ability.getAbilityId();

            DataOpLog dataOpLog=new DataOpLog();
            dataOpLog.setOpDataType("1004");
            dataOpLog.setOpType("101");//操作类型
            dataOpLog.setDataPkId(addAbilityId);
            dataOpLog.setCreateDate(new Date());
            dataOpLog.setCreateOpId(opId);
            dataOpLog.setDataStatus("1");
            dataOpLogService.saveDataOpLog(dataOpLog);
            //保存商业能力-系统能力的关系
            List<DomainService> domainServices = domainServiceQueryService.findByDomainServiceCodeIsIn(domainServiceCodes);
            if(CollectionUtils.isNotEmpty(domainServices)){
                //批量保存
                List<AbilityUsedService> abilityUsedServices = new ArrayList<>();
                for (DomainService domainService : domainServices) {
                    AbilityUsedService abilityUsedService = new AbilityUsedService();
                    abilityUsedService.setAbilityId(addAbilityId);
                    abilityUsedService.setDomainServiceId(domainService.getDomainServiceId());
                    abilityUsedService.setActivityCode(ability.getCode());
                    abilityUsedServices.add(abilityUsedService);
                }
                if(CollectionUtils.isNotEmpty(abilityUsedServices)){
                    abilityUsedServiceService.saveBatchAbilityUsedService(abilityUsedServices);
                }
            }
            //保存商业能力与子商业能力的关系
            List<Ability> subAbilities = abilityQueryService.findByCodeIn(subAbilityCodes);
            // Each referenced sub-ability is flagged isSubProcess "1" and saved before the
            // SubAbility rows are built. deleteAbility reads that flag to refuse deleting an
            // ability still in use as a sub-process.
            if(CollectionUtils.isNotEmpty(subAbilities)){
                for (Ability subAbility : subAbilities) {
                    subAbility.setIsSubProcess("1");
                }
                abilityService.saveBatchAbility(subAbilities);
                List<SubAbility> addSubAbilities = new ArrayList<>();
                for (Ability subAbility : subAbilities) {
                    SubAbility sub = new SubAbility();
                    sub.setAbilityId(addAbilityId);
                    sub.setSubAbilityId(subAbility.getAbilityId());
                    addSubAbilities.add(sub);
                }
                if(CollectionUtils.isNotEmpty(addSubAbilities)){
                    subAbilityService.saveBatchSubAbility(addSubAbilities);
                }
            }
            //保存商业能力与目录的关系
            CatalogAbilities catalogAbilities = new CatalogAbilities();
            catalogAbilities.setAbilityId(addAbilityId);
            catalogAbilities.setAbilityCatalogId(catalogId);
            catalogAbilities.setDataStatus("1");
            catalogAbilities.setStatus(CatalogAbilities.Status.Active);
            catalogAbilities.setCreateDate(new Date());
            catalogAbilities.setDoneDate(new Date());
            abilityCatalogService.saveCatalogAbilities(catalogAbilities);
            retMap.put("RESULT_CODE","1");
            retMap.put("RESULT_MSG","新增成功");
            return retMap;
        }else{
            retMap.put("RESULT_MSG","流程类型不存在，不允许新增！！");
            return retMap;
        }
    }

    /**
     * Deletes an ability only when it is not flagged as a sub-process, not released, not
     * referenced by any tenant and, for service flow, given a void domain service code. Each
     * refusal returns RESULT_CODE "0" with a message. Sub-ability, used-service and catalog links
     * are removed before the ability row, then a log row is written and the cached entry for the
     * code is removed.
     */
    @Override
    public Map deleteAbility(Long abilityId, String voidDomainServiceCode,String opId) throws Exception {
        //获取商业能力信息
        Ability ability = abilityQueryService.findAbility(abilityId);
        Map retMap = new HashMap();
        retMap.put("RESULT_CODE","0");
        if(ability == null){
            retMap.put("RESULT_MSG","商业能力不存在！");
            return retMap;
        }
        String abilityCode = ability.getCode();

        //判断商业能力是否被其它商业能力复合引用
        if(ability.getIsSubProcess().equals("1")){
            // Reached when the flag is "1", which saveAbility, updateAbilityXml and collectAbility
            // set on abilities referenced as sub-processes. getIsSubProcess() must be non-null for
            // the check above.
            retMap.put("RESULT_MSG","商业能力已经被其他商业能力引用！");
            return retMap;
        }

        //判断商业能力是否已经发布
        if(Ability.Status.Release.equals(ability.getStatus())){
            retMap.put("RESULT_MSG","商业能力已经发布！");
            return retMap;
        }
        //判断商业能力是否被其它租户引用
        List<TenantAbility> tenantAbility = tenantAbilityQueryService.findByAbilityId(abilityId);
        if(CollectionUtils.isNotEmpty(tenantAbility)){
            retMap.put("RESULT_MSG","商业能力被其他租户引用！");
            return retMap;
        }
        if (ability.getFlowType().equals(BmgBootConstants.ABILITY_FLOW_TYPE.SERVICE_FLOW) && StringUtils.isEmpty(voidDomainServiceCode)){
            retMap.put("RESULT_MSG","服务流类型的商业能力删除，其对应的虚服务编码传值不为空！请确认！");
            return retMap;
        }
        //1、删除商业能力与子商业能力的关系
        List<SubAbility> subAbilities = subAbilityService.findByAbilityId(abilityId);
        if(CollectionUtils.isNotEmpty(subAbilities)){
            subAbilityService.deleteAll(subAbilities);
        }
        //2、删除商业能力与系统能力的关系
        List<AbilityUsedService> abilityUsedServices = abilityUsedServiceService.findByAbilityId(abilityId);
        if(CollectionUtils.isNotEmpty(abilityUsedServices)){
            abilityUsedServiceService.deleteAll(abilityUsedServices);
        }
        //3、删除商业能力与目录的关系
        CatalogAbilities delCatalogAbilities = abilityCatalogQueryService.findByAbilityIdAndDataStatus(abilityId,"1");
        if(null != delCatalogAbilities){
            abilityCatalogService.deleteCatalogAbilities(delCatalogAbilities.getAbilityCatalogId(), delCatalogAbilities.getCatalogAbilitiesId());
        }
        //4、删除商业能力
        abilityService.deleteAbility(abilityId);

        DataOpLog dataOpLog=new DataOpLog();
        dataOpLog.setOpDataType("1004");
        dataOpLog.setOpType("103");//操作类型
        dataOpLog.setDataPkId(abilityId);
        dataOpLog.setCreateDate(new Date());
        dataOpLog.setCreateOpId(opId);
        dataOpLog.setDataStatus("1");
        dataOpLogService.saveDataOpLog(dataOpLog);

        // The code was read before the delete, so it is still available here to remove the cached
        // entry.
        saveAndRefreshRedis.deleteAbilityInfo(abilityCode);

        //删除系统能力
        if (ability.getFlowType().equals(BmgBootConstants.ABILITY_FLOW_TYPE.SERVICE_FLOW)){
            // For service flow, the void domain service found by code is removed together with its
            // class interface and domain class. The returned map is expected to hold
            // domainServiceId, domainClassInterfaceId and domainClassId as Long values.
            Map domainService = domainServiceQueryService.findVoidDomainServiceByCode(voidDomainServiceCode);
            Long domainServiceId = (Long)domainService.get("domainServiceId");
            Long domainClassInterfaceId = (Long)domainService.get("domainClassInterfaceId");
            Long domainClassId = (Long)domainService.get("domainClassId");
            domainServiceService.deleteById(domainServiceId);
            classInterfaceService.deleteById(domainClassInterfaceId);
            domainClassService.deleteById(domainClassId);
        }
        retMap.put("RESULT_CODE","1");
        retMap.put("RESULT_MSG","删除成功！");
        return retMap;
    }

    /**
     * Saves an edit to an ability. Renaming is refused while any tenant references the ability.
     * Code, flow type, status, source, version, process XML, data status, engine type, sub-process
     * flag and both relation lists are copied from the stored record. The caller's entity
     * therefore contributes only the remaining fields, such as name and description, plus the
     * timeout for single-service and service-flow abilities.
     */
    @Override
    public Map updateAbility(Ability ability, Long newCatalogId, Long timeout, String opId) throws Exception {
        Map retMap = new HashMap();
        retMap.put("RESULT_CODE","0");
        Ability find = abilityQueryService.findAbility(ability.getAbilityId());
        if(null == find){
            retMap.put("RESULT_MSG","商业能力ID<" + ability.getAbilityId() + ">不存在！");
            return retMap;
        }
        // ability.getName() must be non-null. The inner loop re-checks the ability id on rows
        // already fetched by that id, so any returned row blocks the rename.
        if(!ability.getName().equals(find.getName())){
            List<TenantAbility> tenantAbility = tenantAbilityQueryService.findByAbilityId(find.getAbilityId());
            if(CollectionUtils.isNotEmpty(tenantAbility)){
                for (TenantAbility tenantAbilityItem : tenantAbility) {
                    if(tenantAbilityItem.getAbilityId().equals(find.getAbilityId())){
                        retMap.put("RESULT_MSG","商业能力被其他租户引用！");
                        return retMap;
                    }
                }
            }
        }
        Date nowTime = new Date();
        ability.setDoneDate(nowTime);
        ability.setDataStatus(find.getDataStatus());
        ability.setAbilityUsedServiceList(find.getAbilityUsedServiceList());
        ability.setUsedSubAbilityList(find.getUsedSubAbilityList());
        ability.setProcessXml(find.getProcessXml());
        ability.setStatus(find.getStatus());
        ability.setSource(find.getSource());
        ability.setIsSubProcess(find.getIsSubProcess());
        ability.setFlowType(find.getFlowType());
        ability.setCode(find.getCode());
        ability.setEngineType(find.getEngineType());
        ability.setVersion(find.getVersion());
        // For these two flow types the timeout argument replaces the stored value, including with
        // null. For other flow types the timeout carried by the incoming entity is saved.
        if(ability.getFlowType().equals(BmgBootConstants.ABILITY_FLOW_TYPE.SINGLE_SERVICE) || ability.getFlowType().equals(BmgBootConstants.ABILITY_FLOW_TYPE.SERVICE_FLOW)) {
            ability.setTimeout(timeout);
        }
        Ability abili = abilityService.saveAbility(ability);

        DataOpLog dataOpLog=new DataOpLog();
        dataOpLog.setOpDataType("1004");
        dataOpLog.setOpType("102");//操作类型
        dataOpLog.setDataPkId(abili.getAbilityId());
        dataOpLog.setCreateDate(new Date());
        dataOpLog.setCreateOpId(opId);
        dataOpLog.setDataStatus("1");
        dataOpLogService.saveDataOpLog(dataOpLog);

        // A catalog move only rewrites an existing active link; if the ability has no active link,
        // newCatalogId has no effect.
        if(null != newCatalogId){
            CatalogAbilities updateCatalogAbilities = abilityCatalogQueryService.findByAbilityIdAndDataStatus(ability.getAbilityId(),"1");
            if(null != updateCatalogAbilities){
                updateCatalogAbilities.setDoneDate(nowTime);
                updateCatalogAbilities.setAbilityCatalogId(newCatalogId);
                abilityCatalogService.saveCatalogAbilities(updateCatalogAbilities);
            }
        }
        retMap.put("RESULT_CODE","1");
        retMap.put("RESULT_MSG","修改成功！");
        return retMap;
    }

    /**
     * Stores new process XML, increments the version and rebuilds the sub-ability and
     * domain-service relations from the given codes. The stored version must be a numeric string,
     * so "3" becomes "4"; a non-numeric version fails before anything is saved.
     */
    @Override
    public Map updateAbilityXml(Long abilityId, String processXml, List<String> subAbilityCodes, List<String> domainServicesCodes, String opId) throws Exception {
        Map retMap = new HashMap();
        retMap.put("RESULT_CODE","0");
        Ability find = abilityQueryService.findAbility(abilityId);
        if(null == find){
            retMap.put("RESULT_MSG","商业能力ID<" + abilityId + ">不存在！");
            return retMap;
        }
        String version = find.getVersion();
        Integer  versionInt = Integer.valueOf(version)+1;
        //更新版本
        find.setVersion(String.valueOf(versionInt));
        find.setProcessXml(processXml);
        find.setDoneDate(new Date());
        Ability ability = abilityService.saveAbility(find);

        DataOpLog dataOpLog=new DataOpLog();
        dataOpLog.setOpDataType("1004");
        dataOpLog.setOpType("102");//操作类型
        dataOpLog.setDataPkId(ability.getAbilityId());
        dataOpLog.setCreateDate(new Date());
        dataOpLog.setCreateOpId(opId);
        dataOpLog.setDataStatus("1");
        dataOpLogService.saveDataOpLog(dataOpLog);
        //查询原有当前用到的子商业能力
        List<SubAbility> subAbilities = subAbilityService.findByAbilityId(find.getAbilityId());
        //判断查询出来的子商业能力是否只被当前商业能力使用，
        // 如果当前用到的子能力在使用子能力的表中不是仅存一条则不能修改被使用的状态
        List<Ability> abilities = new ArrayList<>();
        // Each old sub-ability's users are counted before the old links are deleted, so a count of
        // 1 means this ability is its only user. For example, sub X used only here is reset to
        // "0", while sub Y also used by another ability keeps "1".
        for (SubAbility subAbility : subAbilities) {
            List<SubAbility> bySubAbilityId = subAbilityService.findBySubAbilityId(subAbility.getSubAbilityId());
            if(bySubAbilityId.size() == 1){
                // Each linked sub id is expected to resolve to an ability record here.
                Ability subAbilityRecord = abilityQueryService.findAbility(subAbility.getSubAbilityId());
                subAbilityRecord.setIsSubProcess("0");
                abilities.add(subAbilityRecord);
            }
        }
        //批量修改各个子能力的被使用状态
        abilityService.saveBatchAbility(abilities);
        //删除当前原有的子商业能力使用关系
        subAbilityService.deleteAll(subAbilities);
        //查询最新的子商业能力列表
        List<Ability> newSubs = abilityQueryService.findByCodeIn(subAbilityCodes);
        //批量更新商业能力使用状态
        if(CollectionUtils.isNotEmpty(newSubs)){
            // Abilities in the new list are set to "1" again even if they were reset just above,
            // because this batch is saved after the reset batch.
            for (Ability subAbility : newSubs) {
                subAbility.setIsSubProcess("1");
            }
            //批量修改子能力的被使用状态
            abilityService.saveBatchAbility(newSubs);
            //重建子能力的使用关系列表
            List<SubAbility>  addSubAbilities = new ArrayList<>();
            for (Ability newSub : newSubs) {
                SubAbility sub = new SubAbility();
                sub.setAbilityId(find.getAbilityId());
                sub.setSubAbilityId(newSub.getAbilityId());
                sub.setCreateDate(new Date());
                addSubAbilities.add(sub);
            }
            //批量插入子能力的新的被使用关系表（SUB_ABILITY）
            if(CollectionUtils.isNotEmpty(addSubAbilities)){
                subAbilityService.saveBatchSubAbility(addSubAbilities);
            }
        }
        //构建商业能力使用系统能力关系
        //删除当前商业能力原来使用的系统能力
        abilityUsedServiceService.deleteByAbilityId(find.getAbilityId());
        //根据提交的系统能力编码，重新构建商业能力使用系统能力表的数据记录
        List<DomainService> domainServices = domainServiceQueryService.findByDomainServiceCodeIsIn(domainServicesCodes);
        // The old domain-service links were deleted just above whatever the input, so an empty or
        // unmatched code list leaves the ability with no used services.
        if(CollectionUtils.isNotEmpty(domainServices)){
            List<AbilityUsedService> abilityUsedServices = new ArrayList<>();
            for (DomainService domainService : domainServices) {
                AbilityUsedService abilityUsedService = new AbilityUsedService();
                abilityUsedService.setAbilityId(find.getAbilityId());
                abilityUsedService.setDomainServiceId(domainService.getDomainServiceId());
                abilityUsedService.setActivityCode(find.getCode());
                abilityUsedService.setCreateDate(new Date());
                abilityUsedService.setDataStatus("1");
                abilityUsedServices.add(abilityUsedService);
            }
            //新增商业能力服务与之有关的数据
            if(CollectionUtils.isNotEmpty(abilityUsedServices)){
                abilityUsedServiceService.saveBatchAbilityUsedService(abilityUsedServices);
            }
        }
        retMap.put("RESULT_CODE","1");
        retMap.put("RESULT_MSG","修改成功");
        return retMap;
    }

    /**
     * 获取商业能力对应的关系图（场景或租户、领域、扩展点）
     * @param abilityId
     * @param showType 2：场景 1：租户
     * @return
     * @throws Exception
     */
    @Override
    public Map findAbilityInfoToPo( Long abilityId ,String showType) throws Exception {
        // Builds a tree rooted at the ability with the id "ability_<id>". showType "2" hangs the
        // scenarios using the ability under the root. showType "1" hangs tenants, each with
        // domains and their extensions, or the domains directly when no tenant is linked. Any
        // other showType yields a root without a children key.
        Map resultMap = new HashMap();

        Ability ability = abilityQueryService.findAbility(abilityId);
        if(null == ability){
            log.error("商业能力<"+ability+">不存在！");
            Map param = new HashMap();
            param.put("ID", abilityId);
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_600011, param);
        }else {
            resultMap.put("id","ability_"+abilityId);
            resultMap.put("topic", ability.getName());
            List<Long> domainServiceIds = new ArrayList<>();

            List tenList = new ArrayList();
            List domList = new ArrayList();
            //获取能力下所有租户
            List<Map> tenantList = tenantService.findTenantsByAbilityId(abilityId);
            //获取能力下所有领域
            List<Map> domainServiceList = domainQueryService.findDomainsByabilityId(abilityId);
            if (CollectionUtils.isNotEmpty(domainServiceList)) {
                for (Map map : domainServiceList) {
                    domainServiceIds.add((Long) map.get("DOMAIN_SERVICE_ID"));
                }
            }

            //2：场景 1租户
            if("2".equals(showType)) {
                //获取被场景引用
                List<Scenario> scenarioUsedList = scenarioQueryService.findScenarioUsedByAbilityId(abilityId);
                // Each scenario becomes a first-level node in colour index 0, with no children of
                // its own.
                for (Scenario scenario : scenarioUsedList) {
                    Map tenantMap = new HashMap();
                    tenantMap.put("id", "scenario_" +scenario.getScenarioId());
                    tenantMap.put("topic", scenario.getName());
                    tenantMap.put("background-color",TOPO_COLORS[0]);
                    tenList.add(tenantMap);
                }
                resultMap.put("children",tenList);

            } else if("1".equals(showType)) {
                // With tenants, every tenant node receives the full domain list as children, so
                // the same domain appears once under each tenant.
                if (CollectionUtils.isNotEmpty(tenantList)) {
                    for (Map map : tenantList) {
                        Map tenantMap = new HashMap();
                        Long tenantId = (Long) map.get("TENANT_ID");
                        //设置租户topic，下级为领域及扩展点
                        tenantMap.put("id","tenant_"+tenantId);
                        tenantMap.put("topic", map.get("NAME"));
                        tenantMap.put("background-color",TOPO_COLORS[0]);
                        List domainAndExtPointAndExtPointImplList = dealDomainAndBizIdentifierAndExtPointAndExtPointImpl(domainServiceList, tenantId, abilityId);
                        tenantMap.put("children",domainAndExtPointAndExtPointImplList);
                        tenList.add(tenantMap);
                    }

                    resultMap.put("children",tenList);
                }else {
                    // Without tenants, domains sit at the first level and their extension children
                    // come from dealExtPoint.
                    for (Map map : domainServiceList) {
                        Map domainMap = new HashMap();
                        Long domainServiceId = (Long) map.get("DOMAIN_SERVICE_ID");
                        domainMap.put("id","domain_"+domainServiceId);
                        domainMap.put("topic", map.get("NAME"));
                        domainMap.put("background-color",TOPO_COLORS[0]);
                        List extPointImplList = dealExtPoint(domainServiceId);
                        domainMap.put("children",extPointImplList);
                        domList.add(domainMap);
                    }
                    resultMap.put("children",domList);
                }
            }
            // Numbering runs after the whole tree is built. For example, a root "ability_5" with
            // child "tenant_3", which has child "domain_8", ends up with the ids "ability_50",
            // "tenant_31" and "domain_82".
            TOPO_SEQ = 0;
            addSeqToTree(resultMap);
        }

        return resultMap;
    }

    /**
     * 组装领域节点及其下的扩展点
     * @param domainServiceList
     * @param tenantId
     * @param abilityId
     * @return
     * @throws Exception
     */
    private List dealDomainAndBizIdentifierAndExtPointAndExtPointImpl(List<Map> domainServiceList, Long tenantId,Long abilityId)throws Exception {
        // Turns each domain row into a node coloured TOPO_COLORS[1], whose children are that
        // domain service's extensions.
        List domianList = new ArrayList();
        for (Map map : domainServiceList) {
            Map domainMap = new HashMap();
            Long domainServiceId = (Long) map.get("DOMAIN_SERVICE_ID");
            domainMap.put("id","domain_"+domainServiceId);
            domainMap.put("topic", map.get("NAME"));
            domainMap.put("background-color",TOPO_COLORS[1]);
            List extPointAndExtPointImplList = dealExtPointAndBizIdentifierAndExtPointImpl(domainServiceId, tenantId,abilityId);
            domainMap.put("children",extPointAndExtPointImplList);
            domianList.add(domainMap);
        }
        return domianList;
    }

    /**
     * Lists the extensions of one domain service as leaf nodes coloured TOPO_COLORS[2]; the lookup
     * is driven by domainServiceId alone.
     */
    private List dealExtPointAndBizIdentifierAndExtPointImpl(Long domainServiceId, Long tenantId,Long abilityId) throws Exception {
        List<Extension> extensionList = extensionQueryService.findByDomainServiceId(domainServiceId);
        List extList = new ArrayList();
        for (Extension extension : extensionList) {
            Map extensionMap = new HashMap();
            Long extensionId = extension.getExtensionId();
            extensionMap.put("id","extension_"+extensionId);
            extensionMap.put("topic", extension.getName());
            extensionMap.put("background-color",TOPO_COLORS[2]);
            extList.add(extensionMap);
        }
        return extList;
    }

    /**
     * Builds the biz identifier nodes of a tenant ability in colour index 3. Each node carries, as
     * children, the implementations of the given extension under that identifier.
     */
    private List dealBizIdentifierAndExtPointImpl(Long tenantAbilityId, Long extensionId) throws Exception {
        List<BizIdentifier> bizIdentifierList = bizIdentifierQueryService.findByTenantAbilityId(tenantAbilityId);
        List bizList = new ArrayList();
        for (BizIdentifier bizIdentifier : bizIdentifierList) {
            Map bizIdentifierMap = new HashMap();
            bizIdentifierMap.put("id","bizIdentifier_"+bizIdentifier.getBizIdentifierId());
            bizIdentifierMap.put("topic", bizIdentifier.getName());
            bizIdentifierMap.put("background-color",TOPO_COLORS[3]);
            List extPointImplList = dealExtPointImpl(bizIdentifier,extensionId);
            bizIdentifierMap.put("children",extPointImplList);
            bizList.add(bizIdentifierMap);
        }
        return bizList;
    }

    /**
     * For each implementation that is a ClassExtImpl, EnumExtImpl or TextExtImpl, builds one leaf
     * whose topic joins the findByClassExtImpl rows as "METHOD_IMPL_TYPE:NAME", separated by
     * commas; for example, two rows give "A:foo,B:bar". Implementations of any other type add no
     * node. All three branches produce the same map shape.
     */
    private List dealExtPointImpl(BizIdentifier bizIdentifier, Long extensionId) throws Exception {
        List<ExtsionImpl> extensionImplList = bizIdentifierQueryService.findExtensionImplByBizIdentifierIdAndExtensionId(bizIdentifier.getBizIdentifierId(),extensionId);
        List extsionImplList = new ArrayList();
        for (ExtsionImpl extsionImpl : extensionImplList) {
            List extImplList = new ArrayList();
            if(extsionImpl instanceof ClassExtImpl){
                Map implMap = new HashMap();
                Long extsionImplId = extsionImpl.getExtsionImplId();
                implMap.put("id","extsionImpl_"+ extsionImplId);
                implMap.put("background-color",TOPO_COLORS[4]);
                List<Map> byClassExtImpl = bizIdentifierQueryService.findByClassExtImpl(extsionImplId);
                StringBuffer sb = new StringBuffer();
                if(CollectionUtils.isNotEmpty(byClassExtImpl)){
                    for (int i = 0; i < byClassExtImpl.size(); i++) {
                        sb.append(byClassExtImpl.get(i).get("METHOD_IMPL_TYPE"));
                        sb.append(":");
                        sb.append(byClassExtImpl.get(i).get("NAME"));
                        if(i < byClassExtImpl.size()-1){
                            sb.append(",");
                        }
                    }
                }

                // topic holds the StringBuffer object rather than a String, and it is empty when
                // no rows were found.
                implMap.put("topic", sb);
                extImplList.add(implMap);
            }else if(extsionImpl instanceof EnumExtImpl){
                Long extsionImplId = extsionImpl.getExtsionImplId();
                Map implMap = new HashMap();
                implMap.put("id","extsionImpl_"+extsionImplId);
                List<Map> byClassExtImpl = bizIdentifierQueryService.findByClassExtImpl(extsionImplId);
                StringBuffer sb = new StringBuffer();
                if(CollectionUtils.isNotEmpty(byClassExtImpl)){
                    for (int i = 0; i < byClassExtImpl.size(); i++) {
                        sb.append(byClassExtImpl.get(i).get("METHOD_IMPL_TYPE"));
                        sb.append(":");
                        sb.append(byClassExtImpl.get(i).get("NAME"));
                        if(i < byClassExtImpl.size()-1){
                            sb.append(",");
                        }
                    }
                }
                implMap.put("background-color",TOPO_COLORS[4]);
                implMap.put("topic", sb);
                extImplList.add(implMap);
            }else if(extsionImpl instanceof TextExtImpl){
                Map implMap = new HashMap();
                Long extsionImplId = extsionImpl.getExtsionImplId();
                implMap.put("id","extsionImpl_"+extsionImplId);
                implMap.put("background-color",TOPO_COLORS[4]);
                List<Map> byClassExtImpl = bizIdentifierQueryService.findByClassExtImpl(extsionImplId);
                StringBuffer sb = new StringBuffer();
                if(CollectionUtils.isNotEmpty(byClassExtImpl)){
                    for (int i = 0; i < byClassExtImpl.size(); i++) {
                        sb.append(byClassExtImpl.get(i).get("METHOD_IMPL_TYPE"));
                        sb.append(":");
                        sb.append(byClassExtImpl.get(i).get("NAME"));
                        if(i < byClassExtImpl.size()-1){
                            sb.append(",");
                        }
                    }
                }
                implMap.put("topic", sb);
                extImplList.add(implMap);
            }
            extsionImplList.addAll(extImplList);
        }
        return extsionImplList;
    }
    /**
     * 获取扩展点
     * @param domainServiceId
     * @return
     * @throws Exception
     */
    private List dealExtPoint(Long domainServiceId) throws Exception {

        // In the no-tenant layout, extension leaves use TOPO_COLORS[1], the colour the tenant
        // layout gives to domains.
        List<Extension> extensionList = extensionQueryService.findByDomainServiceId(domainServiceId);
        List extList = new ArrayList();
        for (Extension extension : extensionList) {
            Map extensionMap = new HashMap();
            extensionMap.put("id","extension_"+extension.getExtensionId());
            extensionMap.put("topic", extension.getName());
            extensionMap.put("background-color",TOPO_COLORS[1]);
            extList.add(extensionMap);
        }

        return extList;
    }

    /**
     *
     * @param abilityId 商业能力ID
     * @return
     * @throws Exception
     */
    @Override
    public List<String> sdkDownload(Long abilityId) throws Exception {
        // The ability must exist, because its used-service list is read directly. Service ids go
        // into a set so repeats collapse, and an empty set reports 600113 before any directory
        // lookup. The result is null when none of the ids resolves to a domain service.
        Set<Long> domainServiceIds = new HashSet<>();
        for (AbilityUsedService abilityUsedService : abilityQueryService.findAbility(abilityId).getAbilityUsedServiceList()) {
            domainServiceIds.add(abilityUsedService.getDomainServiceId());
        }

        if(domainServiceIds.isEmpty()){
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_600113);
        }

        List<String> fileNameList = getAllDomainFiles(new ArrayList<>(domainServiceIds));

        return fileNameList;
    }

    /**
     * 根据已选择的domainServiceId查询系统能力，获取对应的目录名(DIR_NAME)
     * @param domainServiceIdList
     * @return
     * @throws Exception
     */
    private List<String> getAllDomainFiles(List<Long> domainServiceIdList) throws Exception {
        // Directory names come from each service's custom properties under DIR_NAME. Empty names
        // are skipped and the set removes repeats, so the order of the returned list carries no
        // meaning.
        List<DomainService> domainServices = domainQueryService.findDomainServicesByServiceIdsIn(domainServiceIdList);
        if(domainServices == null || domainServices.isEmpty()) return null;

        Set<String> fileNamesSet = new HashSet<>();
        for (DomainService domainService : domainServices) {
            String fileName = (String)domainService.getCustomProperties().get("DIR_NAME");
            if(StringUtils.isNotEmpty(fileName)) fileNamesSet.add(fileName);
        }
        return new ArrayList<>(fileNamesSet);
    }

    /**
     * Walks the tree in pre-order, so a node's id takes the next counter value before any of its
     * children do. A children value must be a List<Map>, and a node without a children key is a
     * leaf.
     */
    private void addSeqToTree(Map curNode) {
        curNode.put("id",MapUtil.getString(curNode,"id","")+(TOPO_SEQ++));
        if(curNode.containsKey("children")) {
            List<Map> children = (List<Map>)curNode.get("children");

            for (Map child:children) {
                addSeqToTree(child);
            }
        }
    }

    /**
     * 获取商业能力使用的系统能力
     * @param abilityId
     * @return
     * @throws Exception
     */
    @Override
    public List<DomainService> getAbilityUsedService(Long abilityId) throws Exception {
        //获取商业能力信息
        Ability ability = abilityQueryService.findAbility(abilityId);
        if(null == ability){
            log.error("商业能力<"+abilityId+">不存在！");
            Map param = new HashMap();
            param.put("ID", abilityId);
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_600011, param);
        }
        //找出商业能力对应的系统能力
        List<AbilityUsedService> abilityUsedServiceList = ability.getAbilityUsedServiceList();
        // Returns null, not an empty list, when the ability uses no domain services.
        if(CollectionUtils.isEmpty(abilityUsedServiceList)){
            log.error("商业能力<"+ability+">下系统能力数据为空");
            return null;
        }
        List<Long> ids =new ArrayList<>();
        for (AbilityUsedService abilityUsedService :abilityUsedServiceList) {
            ids.add(abilityUsedService.getDomainServiceId());
        }
        // The ids keep the relation order and may repeat; domainSV.getManyServiceExtensionList
        // resolves them to services with their extensions.
        List<DomainService> domainServiceList = domainSV.getManyServiceExtensionList(ids);
        return domainServiceList;
    }

    @Override
    public List<AbilityUsedService> queryAbilityUsedService(Long domainServiceId) throws Exception {
        return abilityUsedServiceService.findByDomainServiceId(domainServiceId);
    }

    @Override
    public void abilityOnlineByAbilityId(Long abilityId, String approvalOpId, String opId, String needApproval) throws Exception {
        // The ability is loaded by id and must exist. Either branch below sets a status, then the
        // ability is saved and a log row is written. No cache payload is published here.
        Ability ability = abilityService.getAbilityByAbilityId(abilityId);
        // Approval applies only when needApproval is "1" and an approver id is non-blank. The
        // ability then goes to Unapprovaled, and an unread, unapproved Approval of type
        // "abilityOnlineApply" pointing at the ability id is saved. Otherwise the ability becomes
        // Active at once.
        if("1".equals(needApproval) && !StringUtils.isBlank(approvalOpId)){
            ability.setStatus(Ability.Status.Unapprovaled);
            Approval approval = new Approval();
            approval.setState(Approval.STATE.UnApproved);
            approval.setIsReadResult(Approval.IS_READ_RESULT.UnRead);
            approval.setApprovalOpId(approvalOpId);
            approval.setOpId(opId);
            approval.setCreateOpId(opId);
            approval.setBizObjectId(String.valueOf(abilityId));
            approval.setContent("申请商业能力上线");
            approval.setCreateDate(new Date());
            approval.setDoneDate(new Date());
            approval.setBizObjectType("abilityOnlineApply");
            approvalService.saveApproval(approval);
        }else{
            ability.setStatus(Ability.Status.Active);
        }
        Ability abili = abilityService.saveAbility(ability);

        DataOpLog dataOpLog=new DataOpLog();
        dataOpLog.setOpDataType("1004");
        dataOpLog.setOpType("10301");//操作类型
        dataOpLog.setDataPkId(abili.getAbilityId());
        dataOpLog.setCreateDate(new Date());
        dataOpLog.setCreateOpId(opId);
        dataOpLog.setDataStatus("1");
        dataOpLogService.saveDataOpLog(dataOpLog);
    }

    @Override
    public void abilityOfflineByAbilityId(Long abilityId, String opId) throws Exception {
        // Sets Inactive directly, without the biz-identifier checks that updateAbilityStatus
        // applies, then logs the change.
        Ability ability = abilityService.getAbilityByAbilityId(abilityId);
        ability.setStatus(Ability.Status.Inactive);
        Ability abili = abilityService.saveAbility(ability);

        DataOpLog dataOpLog=new DataOpLog();
        dataOpLog.setOpDataType("1004");
        dataOpLog.setOpType("10302");//操作类型
        dataOpLog.setDataPkId(abili.getAbilityId());
        dataOpLog.setCreateDate(new Date());
        dataOpLog.setCreateOpId(opId);
        dataOpLog.setDataStatus("1");
        dataOpLogService.saveDataOpLog(dataOpLog);
    }

    @Override
    public void abilityReleaseByAbilityId(Long abilityId, String opId) throws Exception {
        // Marks the ability Release, logs it, then publishes a payload under the ability code.
        // flowType 0, 1 and 2 map to "workflow", "process" and "singleService"; any other value
        // reports 600118.
        Ability ability = abilityService.getAbilityByAbilityId(abilityId);
        ability.setStatus(Ability.Status.Release);
        Ability abili = abilityService.saveAbility(ability);

        DataOpLog dataOpLog=new DataOpLog();
        dataOpLog.setOpDataType("1004");
        dataOpLog.setOpType("10303");//操作类型
        dataOpLog.setDataPkId(abili.getAbilityId());
        dataOpLog.setCreateDate(new Date());
        dataOpLog.setCreateOpId(opId);
        dataOpLog.setDataStatus("1");
        dataOpLogService.saveDataOpLog(dataOpLog);

        String abilityCode = ability.getCode();
        Integer flowType = ability.getFlowType();
        String flowTypeStr = null;
        // The comparison unboxes flowType, so the flow type must be non-null to reach the mapping.
        if(0 == flowType){
            flowTypeStr = "workflow";
        }else if(1 == flowType){
            flowTypeStr = "process";
        }else if(2 == flowType){
            flowTypeStr = "singleService";
        }
        if(StringUtils.isEmpty(flowTypeStr)){
            log.error("AbilitySVImpl.abilityReleaseByAbilityId--{}商业能力流程类型！");
            Map param = new HashMap();
            param.put("ID", abilityId);
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_600118, param);
        }
        Map abilityInfo = new HashMap();
        abilityInfo.put("flowType",flowTypeStr);
        abilityInfo.put("version",ability.getVersion());
        // A service-flow ability adds only its timeout to the payload. A single-service ability
        // adds its timeout plus the first used domain service's interface type, code and custom
        // class name. For interfaceType 1 it also adds the host and port, REST type and request
        // path taken from the service's class interface.
        if(flowType.equals(BmgBootConstants.ABILITY_FLOW_TYPE.SERVICE_FLOW)){
            abilityInfo.put("timeout",ability.getTimeout());
        }else if(flowType.equals(BmgBootConstants.ABILITY_FLOW_TYPE.SINGLE_SERVICE)){
            abilityInfo.put("timeout",ability.getTimeout());
            List<AbilityUsedService> usedServices = ability.getAbilityUsedServiceList();
            if(null != usedServices && usedServices.size() >0){
                AbilityUsedService abilityUsedService = usedServices.get(0);
                Long serviceId = abilityUsedService.getDomainServiceId();
                DomainService domainService = domainServiceQueryService.findDomainService(serviceId);
                if(null != domainService){
                    Long domainId = domainService.getDomainId();
                    Domain domain = domainQueryService.findDomain(domainId);
                    // The linked service's domain and that domain's interface type must both exist
                    // for this call.
                    int interfaceType = domain.getInterFaceType().getCode();
                    abilityInfo.put("interfaceType",interfaceType);
                    abilityInfo.put("domainServiceCode",domainService.getCode());
                    abilityInfo.put("customServClassName",domain.getCustomServClassName());
                    if(1 == interfaceType){
                        abilityInfo.put("httpIpPort",domain.getHttpIpPort());
                        Long httpCallClassInterfaceId = domainService.getDomainClassInterfaceId();
                        ClassInterface classInterface = classInterfaceQueryService.findById(httpCallClassInterfaceId);
                        String restType = classInterface.getRestType();
                        abilityInfo.put("restType",restType);
                        abilityInfo.put("reqPath",classInterface.getCode());
                    }
                }
            }
        }

        // The payload is stored under the ability code through
        // SaveAndRefreshRedis.saveAbilityInfo.
        saveAndRefreshRedis.saveAbilityInfo(abilityCode,abilityInfo);
    }

    /**
     * 根据abilityId查询对应的商业能力信息
     * @param abilityId
     * @return
     * @throws Exception
     */
    @Override
    public Ability getAbilityInfo(Long abilityId) throws Exception {
        return abilityQueryService.findAbility(abilityId);
    }

    /**
     * 根据条件查询商业能力
     * @param queueId
     * @param code
     * @param flowType
     * @return
     * @throws Exception
     */
    @Override
    public List<Ability> getAbilitiesInfo(String queueId, String code, String flowType) throws Exception {
        // A queueId of "all", in any case, is replaced by null. flowType "workflow" gives 0 and
        // "process" gives 1, while anything else, including "singleService", passes null. The code
        // is wrapped in % wildcards for a LIKE match.
        Integer flowTypeVlaue =null;
        if("all".equalsIgnoreCase(queueId)){
            queueId =null;
        }
        //0、工作流、1、流程服务流、2、单一商业能力
        if("workflow".equals(flowType)){
            flowTypeVlaue = 0;
        } else if("process".equals(flowType)){
            flowTypeVlaue = 1;
        }else{
            flowTypeVlaue=null;
        }


        List<Ability> abilityList = abilityQueryService.findByQueueIdAndCodeLikeAndFlowType
                (queueId,"%" + code + "%",flowTypeVlaue);
        return  abilityList;

    }

    @Override
    public List<ExtsionImpl> checkDomainClass(Long extensionId) throws Exception {
        //根据extension_id查询扩展点实现
        List<ExtsionImpl> extensionImplList = bizIdentifierQueryService.findByExtensionId(extensionId);
        return extensionImplList;
    }

    @Override
    public List<TenantAbility> getTenantAbilities(Long abilityId) throws Exception {
        return tenantAbilityQueryService.findByAbilityId(abilityId);
    }

    @Override
    public List<SubAbility> getSubAbilities(Long abilityId) throws Exception {
        return subAbilityService.findByAbilityId(abilityId);
    }

    @Override
    public List<String> findSubAbilitiesCodeByAbilityId(Long abilityId) throws Exception {
        // The sub-ability codes are resolved in one batch query by id, so their order follows that
        // query rather than the link rows.
        List<SubAbility> subAbilities = subAbilityService.findByAbilityId(abilityId);
        List<Long> ids = new ArrayList<>();
        for (SubAbility subAbility :subAbilities) {
            ids.add(subAbility.getSubAbilityId());
        }
        List<Ability> abilities = abilityQueryService.findByAbilityIdIn(ids);
        List<String> codes = new ArrayList<>();
        for (Ability ability : abilities) {
            codes.add(ability.getCode());
        }
        return codes;
    }

    @Override
    public List<Map> getAbilityTypeData(String search) throws Exception {

        // Groups the matching non-inactive abilities by catalog. A catalog is included only if at
        // least one of its links points at a matching ability, and each entry carries catalogId,
        // catalogName and abilityList. The match is a nested loop over links and abilities, so the
        // cost grows with their product.
        List retList = new ArrayList();
        List<AbilityCatalog> abilityCatalogs = abilityCatalogQueryService.findAbilityCatalogs();
        List<Ability> abilityList = abilityQueryService.findByNameLikeOrCodeLikeAndStatusNotInactive(search,Ability.Status.Inactive);
        if(CollectionUtils.isNotEmpty(abilityList)){
            for (AbilityCatalog abilityCatalog : abilityCatalogs) {
                Map map = new HashMap();
                List<CatalogAbilities> catalogAbilitiesList = abilityCatalog.getCatalogAbilitiesList();
                if(CollectionUtils.isNotEmpty(catalogAbilitiesList)){
                    List retAbilityList = new ArrayList();
                    for (CatalogAbilities catalogAbilities : catalogAbilitiesList) {
                        Long abilityId = catalogAbilities.getAbilityId();
                        for (Ability ability : abilityList) {
                            if(abilityId.equals(ability.getAbilityId())){
                                Map<String,Object> bean = new HashMap<>();
                                bean.put("abilityId",ability.getAbilityId());
                                bean.put("abilityCode",ability.getCode());
                                bean.put("abilityName",ability.getName());
                                bean.put("abilityStatus",ability.getStatus().getCode());
                                retAbilityList.add(bean);
                            }
                        }
                    }
                    if(CollectionUtils.isNotEmpty(retAbilityList)){
                        map.put("catalogId",abilityCatalog.getAbilityCatalogId());
                        map.put("catalogName",abilityCatalog.getName());
                        map.put("abilityList",retAbilityList);
                        retList.add(map);
                    }
                }
            }
        }

        return retList;
    }

    @Override
    public List<Map> getTemplateList(String search, String flowType) throws Exception {
        List retList = new ArrayList();
        // Each template becomes a flat map; doneDate is formatted through
        // DateUtil.parseDate2String with a null pattern.
        List<AbilityTemplate> abbilityTemplateList = abilityTemplateQueryService.findAbilityTemplateBySearchAndFlowType(search,flowType);
        if(CollectionUtils.isNotEmpty(abbilityTemplateList)){
            for (AbilityTemplate abilityTemplate : abbilityTemplateList) {
                Map map = new HashMap();
                map.put("templateId",abilityTemplate.getAbilityTemplateId());
                map.put("templateName",abilityTemplate.getName());
                map.put("templateCode",abilityTemplate.getCode());
                map.put("templateDesc",abilityTemplate.getDescription());
                map.put("processXml",abilityTemplate.getProcessXml());
                map.put("flowType",abilityTemplate.getFlowType());
                map.put("doneDate", DateUtil.parseDate2String(abilityTemplate.getDoneDate(), null));
                retList.add(map);
            }
        }
        return retList;
    }

    @Override
    public Map getTemplateCodeIsExist(String templateCode) throws Exception {
        // RESULT_CODE is "1" whether or not the code exists, and DATAS and TOTAL carry the answer:
        // the code and "1" when it is taken, "0" and "0" when it is free. Only a blank code gives
        // RESULT_CODE "0".
        Map retMap = new HashMap();
        if(StringUtils.isEmpty(templateCode)){
            retMap.put("RESULT_CODE","0");
            retMap.put("RESULT_MSG","模板编码不允许为空！请确认！");
            return retMap;
        }
        AbilityTemplate abilityTemplate = abilityTemplateQueryService.findAbilityTemplateByCode(templateCode);
        if (abilityTemplate != null) {
            retMap.put("DATAS",templateCode);
            retMap.put("TOTAL","1");
            retMap.put("RESULT_CODE","1");
            retMap.put("RESULT_MSG","该模板编码已存在！");
        }else{
            retMap.put("DATAS","0");
            retMap.put("TOTAL","0");
            retMap.put("RESULT_CODE","1");
            retMap.put("RESULT_MSG","执行成功！");
        }
        return retMap;
    }

    @Override
    public Map operateTemplate(String opId, String operType, Long abilityId, Long templateId, String templateInfo) throws Exception {

        // The result starts as a failure. Any exception, such as a missing key in templateInfo or
        // an unparsable number, is caught, and its message is returned with RESULT_CODE "0".
        Map retMap = new HashMap();
        Date nowDate = new Date();
        retMap.put("RESULT_CODE","0");
        retMap.put("RESULT_MSG","执行失败！");
        try {
            if("ADD".equals(operType)){
                //判断该能力是否存在，如果abilityId什么都查不到则不给创建
                Ability ability = abilityQueryService.findAbility(abilityId);
                if(ability == null){
                    retMap.put("RESULT_MSG"," 该模板对应的能力：<"+abilityId+ ">不存在，请确认！");
                    return retMap;
                }
                //按照ability中的code查询AbilityTemplate中code，如果没有则新建，若存在则修改，二者都添加ability中最新的code
                AbilityTemplate abilityTemplate = abilityTemplateQueryService.findAbilityTemplateByCode(ability.getCode());
                // ADD works as an upsert keyed on the ability's code. An existing template with
                // that code is overwritten with the ability's current name, description, XML and
                // flow type; otherwise a new template is created with a create date.
                if(abilityTemplate == null){
                    abilityTemplate = new AbilityTemplate();
                    abilityTemplate.setCreateDate(nowDate);
                }
                abilityTemplate.setCode(ability.getCode());
                abilityTemplate.setName(ability.getName());
                abilityTemplate.setDescription(ability.getDescription());
                abilityTemplate.setProcessXml(ability.getProcessXml());
                abilityTemplate.setFlowType(ability.getFlowType());
                abilityTemplate.setDoneDate(nowDate);
                abilityTemplate.setDataStatus("1");
                abilityTemplate.setOpId(opId);
                abilityTemplateService.saveAbilityTemplate(abilityTemplate);
                retMap.put("RESULT_CODE","1");
                retMap.put("RESULT_MSG"," 新增模板成功！");
                return retMap;

            }else if("MOD".equals(operType)){
                // MOD reads every field from the JSON, and each key must be present because
                // toString is called on its value. An empty templateId becomes 0 and an empty
                // flowType becomes -1, so {"templateId":"","flowType":""} looks up template 0. The
                // templateId argument is replaced by the JSON value.
                Map templateInfoMap = (Map)JSON.parse(templateInfo);
                //以templateInfo中的templateId为准
                String templateIdStr = templateInfoMap.get("templateId").toString();
                templateId = StringUtils.isNotEmpty(templateIdStr) ? Long.valueOf(templateIdStr) : 0L;
                String templateCode = templateInfoMap.get("templateCode").toString();
                String templateName = templateInfoMap.get("templateName").toString();
                String templateDesc = templateInfoMap.get("templateDesc").toString();
                String processXml = templateInfoMap.get("processXml").toString();
                String flowTypeStr = templateInfoMap.get("flowType").toString();
                Integer flowType = StringUtils.isNotEmpty(flowTypeStr)? Integer.valueOf(flowTypeStr):-1;
                AbilityTemplate abilityTemplate = abilityTemplateQueryService.findAbilityTemplateById(templateId);
                if(abilityTemplate == null){
                    retMap.put("RESULT_MSG"," 该模板ID：<"+templateId+ ">不存在，不予修改！请确认！");
                    return retMap;
                }
                //判断要修改的、传过来的模板编码是否有相同的
                AbilityTemplate abilityTemplateSame = abilityTemplateQueryService.findAbilityTemplateByCode(templateCode);
                // A code conflicts only when it belongs to a different template, so saving a
                // template under its own code passes.
                if(abilityTemplateSame != null && !abilityTemplateSame.getAbilityTemplateId().equals(templateId)){
                    retMap.put("RESULT_MSG","该模板编码:<"+templateCode+ ">已存在，不予修改！请确认！");
                    return retMap;
                }
                abilityTemplate.setCode(templateCode);
                abilityTemplate.setName(templateName);
                abilityTemplate.setDescription(templateDesc);
                abilityTemplate.setProcessXml(processXml);
                abilityTemplate.setFlowType(flowType);
                abilityTemplate.setOpId(opId);
                abilityTemplate.setDoneDate(nowDate);
                abilityTemplateService.saveAbilityTemplate(abilityTemplate);
                retMap.put("RESULT_CODE","1");
                retMap.put("RESULT_MSG"," 编辑模板成功！");
                return retMap;
            }else if("DEL".equals(operType)){
                //如果删除的话就用传的templateId
                AbilityTemplate abilityTemplate = abilityTemplateQueryService.findAbilityTemplateById(templateId);
                if(abilityTemplate == null){
                    retMap.put("RESULT_MSG"," 该模板ID：<"+templateId+ ">不存在，不予删除！请确认！");
                    return retMap;
                }
                abilityTemplateService.deleteAbilityTemplate(templateId);
                retMap.put("RESULT_CODE","1");
                retMap.put("RESULT_MSG"," 删除模板成功! ");
                return retMap;
            }else{
                retMap.put("RESULT_MSG"," 操作类型不能为空，请检查操作类型字段！");
                return retMap;
            }
        }catch (Exception e){
            retMap.put("RESULT_MSG",e.getMessage());
            return retMap;
        }

    }

    @Override
    public Map collectAbility(String opId, String code, String name, String description, String source,String queueId,String engineType,
                              Integer flowType, String processXml, Long catalogId, List<String> subAbilityCodes, List<String> domainServiceCodes) throws Exception {
        // Upserts a scanned ability by code and rebuilds its relations. An existing ability keeps
        // its status and gets version+1, so "4" becomes "5" and a blank version becomes "0". A new
        // ability starts Inactive at version "0" with isSubProcess "0". Either way the source is
        // set to Scan.
        Map retMap = new HashMap();
        Date nowDate = new Date();
        retMap.put("RESULT_CODE","0");
        retMap.put("RESULT_MSG","执行失败！");
        try {
            if(StringUtils.isEmpty(code)){
                retMap.put("RESULT_MSG","商业能力编码不允许为空，请确认！");
                return retMap;
            }
            //先根据scan的code在ability找，看能不能找到，如果有的话，就修改原有的version值在原有基础上+1，
            Ability ability = abilityQueryService.findAbilityByCode(code);
            if(ability != null){
                //如果能找到则查出原有的最新版本然后+1生成新的版本
                int newVersion = 0;
                String version = ability.getVersion();
                if (null != version && !version.trim().isEmpty()) {
                    newVersion =  Integer.parseInt(version)+1;
                }
                ability.setVersion(newVersion+"");
            }else {
                ability = new Ability();
                //如果不能找到则生成新的版本，
                ability.setVersion("0");
                //刚新建的商业能力为下线
                ability.setStatus(Ability.Status.Inactive);
                ability.setCreateDate(nowDate);
                ability.setIsSubProcess("0");
            }
            ability.setCode(code);
            ability.setName(name);
            ability.setDescription(description);
            ability.setEngineType(engineType);
            ability.setQueueId(queueId);
            ability.setFlowType(flowType);
            ability.setProcessXml(processXml);
            ability.setDoneDate(nowDate);
            ability.setDataStatus("1");
            ability.setOpId(opId);
            ability.setSource(Ability.Source.Scan);

            //保存商业能力-系统能力的关系
            //1、先把原先的关系清空，添加的关系只根据domainServiceCodes来查询是否存在
            List<AbilityUsedService> abilityUsedServices = ability.getAbilityUsedServiceList();
            // The entity's own relation lists are cleared in place and refilled with the relations
            // built below. The AbilityUsedService objects built below carry only the domain
            // service id and the activity code.
            if(abilityUsedServices == null){
                abilityUsedServices = new ArrayList<>();
            }else {
                abilityUsedServices.clear();
            }
            //2、清空原有的子能力关系
            List<SubAbility> usedSubAbilities = ability.getUsedSubAbilityList();
            if(usedSubAbilities == null){
                usedSubAbilities = new ArrayList<>();
            }else {
                usedSubAbilities.clear();
            }
            //根据系统能力编码查询系统能力
            List<DomainService> domainServiceList = domainServiceQueryService.findByDomainServiceCodeIsIn(domainServiceCodes);
            // At least one domain service code must resolve; otherwise the call returns before the
            // ability or any sub-ability is saved.
            if(CollectionUtils.isEmpty(domainServiceList)){
                retMap.put("RESULT_MSG","系统能力编码不存在，请确认！");
                return retMap;
            }
            for(DomainService domainService : domainServiceList){
                AbilityUsedService abilityUsedService = new AbilityUsedService();
                abilityUsedService.setDomainServiceId(domainService.getDomainServiceId());
                abilityUsedService.setActivityCode(code);
                abilityUsedServices.add(abilityUsedService);
            }
            if(CollectionUtils.isNotEmpty(abilityUsedServices)){
                ability.setAbilityUsedServiceList(abilityUsedServices);
            }

            // Sub-abilities are flagged "1" and saved before the parent ability, and their ids
            // fill the SubAbility entries attached to the parent.
            List<Ability> subAbilitiyList = abilityQueryService.findByCodeIn(subAbilityCodes);
            if(CollectionUtils.isNotEmpty(subAbilitiyList)){
                for (Ability subAbility : subAbilitiyList) {
                    subAbility.setIsSubProcess("1");
                }
                abilityService.saveBatchAbility(subAbilitiyList);
                for (Ability subAbility : subAbilitiyList) {
                    SubAbility sub = new SubAbility();
                    sub.setSubAbilityId(subAbility.getAbilityId());
                    usedSubAbilities.add(sub);
                }
                if(CollectionUtils.isNotEmpty(usedSubAbilities)){
                    ability.setUsedSubAbilityList(usedSubAbilities);
                }
            }
            //保存商业能力信息
            Ability retAbility = abilityService.saveAbility(ability);
            //保存商业能力与目录的关系
            CatalogAbilities catalogAbilities = abilityCatalogQueryService.findByAbilityIdAndDataStatus(retAbility.getAbilityId(),"1");
            //如果不存在catalogAbilities
            if(catalogAbilities == null){
                // A missing active link is created for catalogId. A link to a different catalog is
                // deleted and then recreated, and a link to the same catalog is left alone.
                // catalogId must be non-null when a link exists, because equals is called on it.
                catalogAbilities = new CatalogAbilities();
                catalogAbilities.setAbilityId(retAbility.getAbilityId());
                catalogAbilities.setAbilityCatalogId(catalogId);
                catalogAbilities.setDataStatus("1");
                catalogAbilities.setCreateDate(nowDate);
                catalogAbilities.setDoneDate(nowDate);
                catalogAbilities.setStatus(CatalogAbilities.Status.Active);
                abilityCatalogService.saveCatalogAbilities(catalogAbilities);
            }else if(catalogAbilities != null && !catalogId.equals(catalogAbilities.getAbilityCatalogId())){
                //如果存在且目录不同，先删除原有的，再保存新的
                abilityCatalogService.deleteCatalogAbilities(catalogAbilities.getAbilityCatalogId(),catalogAbilities.getCatalogAbilitiesId());
                catalogAbilities = new CatalogAbilities();
                catalogAbilities.setAbilityId(retAbility.getAbilityId());
                catalogAbilities.setAbilityCatalogId(catalogId);
                catalogAbilities.setDataStatus("1");
                catalogAbilities.setCreateDate(nowDate);
                catalogAbilities.setDoneDate(nowDate);
                catalogAbilities.setStatus(CatalogAbilities.Status.Active);
                abilityCatalogService.saveCatalogAbilities(catalogAbilities);
            }

            retMap.put("RESULT_CODE","1");
            retMap.put("RESULT_MSG","采集成功");
            return retMap;
        }catch (Exception e){
            // The exception is caught so that its message can be returned. The transaction is
            // therefore marked rollback-only explicitly, so saves made earlier in this call do not
            // commit.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            retMap.put("RESULT_MSG",e.getMessage());
            return retMap;
        }

    }

    /**
     * Checks only the scenario and the channel; tenantCode takes no part. The channel passes when
     * its code occurs anywhere in the scenario's authChannelList string, by substring; for
     * example, "C2" is accepted against "C1,C2".
     */
    @Override
    public Map verifyAbility(String scenarioCode, String tenantCode, String channelCode) throws Exception {
        Map retMap = new HashMap();
        Scenario scenario = scenarioQueryService.findScenarioByCode(scenarioCode);
        if(scenario == null){
            retMap.put("RESULT_CODE","0");
            retMap.put("RESULT_MSG","业务场景编码<"+scenarioCode+">对应场景不存在");
            return retMap;
        }
        String authChannelList = scenario.getAuthChannelList();
        if(authChannelList == null || !authChannelList.contains(channelCode)){
            retMap.put("RESULT_CODE","0");
            retMap.put("RESULT_MSG","该渠道未关联业务场景");
            return retMap;
        }
        retMap.put("RESULT_CODE","1");
        retMap.put("RESULT_MSG","成功");
        return retMap;
    }

    @Override
    public Map saveTenantOpsCfg(String code, String version, int apiType, Long tenantId, Long abilityId, Long scenarioId, Long id,String tenantCode,String abilityCode,String scenarioCode) throws Exception {
        Map retMap = new HashMap();

        // cfgs holds the ids of configs with exactly this tenant, ability and scenario. A create,
        // where id is null, is refused if any such config exists.
        Set<Long> cfgs = tenantOpsCfgService.getTenantOpsCfgByConditionExact(tenantId, abilityId, scenarioId);

        if(null == id){
            if(cfgs.size() >0){
                retMap.put("RESULT_CODE","0");
                retMap.put("RESULT_MSG","当前组合的配置已存在，请勿重复添加！");
                return retMap;
            }
            tenantOpsCfgService.createTenantOpsCfg(apiType, code, version, tenantId, abilityId, scenarioId,tenantCode,abilityCode,scenarioCode);
        }else{
            // An update is refused only when matches exist and id is not among them, because
            // Set.add returns true only for a new element. With cfgs {5}, id 5 proceeds and id 7
            // is rejected.
            if(cfgs.size() >0 && cfgs.add(id)){
                retMap.put("RESULT_CODE","0");
                retMap.put("RESULT_MSG","当前组合的配置已存在，请勿重复添加！");
                return retMap;
            }

            // The config with this id must exist, and every field is overwritten from the
            // arguments.
            TenantOpsCfg tenantOpsCfg = tenantOpsCfgService.getTenantOpsCfgById(id);
            tenantOpsCfg.setTenantId(tenantId);
            tenantOpsCfg.setTenantCode(tenantCode);
            tenantOpsCfg.setScenarioId(scenarioId);
            tenantOpsCfg.setScenarioCode(scenarioCode);
            tenantOpsCfg.setAbilityId(abilityId);
            tenantOpsCfg.setAbilityCode(abilityCode);
            tenantOpsCfg.setOpsAbiVersion(version);
            tenantOpsCfg.setApiType(apiType);
            tenantOpsCfg.setOpsAbiCode(code);
            tenantOpsCfg.setDoneDate(new Date());
            tenantOpsCfgService.saveTenantOpscfg(tenantOpsCfg);
        }

        retMap.put("RESULT_CODE","1");
        retMap.put("RESULT_MSG","成功");

        return retMap;
    }


    @Override
    public List<Map> getTenantOpsCfgList(String code, String version, int apiType, Long tenantId, Long abilityId, Long scenarioId) throws Exception {
        List<Map> cfgs = tenantOpsCfgService.getTenantOpsCfgByCondition(apiType,code, version, tenantId, abilityId, scenarioId);
        return cfgs;
    }

    @Override
    public Map getCodeAndNameByIds(List<Long> abilityIds) throws Exception {
        List<Ability> abilities = abilityQueryService.findByAbilityIdIn(abilityIds);
        Map idAndNames = new HashMap();
        for (Ability item : abilities) {
            // Keys are ability ids as strings and values are "code#name"; for example, id 12 with
            // code PAY and name Payment gives "12" mapped to "PAY#Payment". Ids with no ability
            // are absent from the map.
            idAndNames.put(item.getAbilityId().toString(), item.getCode() + "#" + item.getName());
        }
        return idAndNames;
    }

    @Override
    public String delTenantOpsCfg(Long id) throws Exception {
        // An unknown id returns a message naming it, and a successful delete returns "ok".
        TenantOpsCfg cfg = tenantOpsCfgService.getTenantOpsCfgById(id);
        if(null == cfg){
            return "要删除的id为【"+id+"】的配置数据不存在，请检查！";
        }
        tenantOpsCfgService.delTenantOpsCfg(id);
        return "ok";
    }

    /**
     * Resolves a single-service ability (flow type 2) to the call details of its domain service:
     * interface type, service code and custom class name. When interfaceType is 1 it also returns
     * the host and port, REST type and request path. Each missing step from ability to used
     * service, domain service, domain and class interface reports its own error code.
     */
    @Override
    public Map getSingleAbilityService(String abilityCode) throws Exception {
        //根据商业能力编码查询对应的商业能力
        Ability ability = abilityQueryService.findAbilityByCode(abilityCode);
        if(null == ability){
            log.error("AbilitySVImpl.getSingleAbilityService--{}根据商业能力编码"+abilityCode+"查询商业能力为空!");
            Map param = new HashMap();
            param.put("code", abilityCode);
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_600119, param);
        }
        //判断商业能力的流程类型
        Integer flowType = ability.getFlowType();
        if(2 != flowType){
            log.error("AbilitySVImpl.getSingleAbilityService--{}根据商业能力编码"+abilityCode+"查询到的商业能力不是单一商业能力!");
            Map param = new HashMap();
            param.put("code", abilityCode);
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_600120, param);
        }
        //查询与对应商业能力同一个编码的系统能力编码
        List<AbilityUsedService> abilityUsedServiceList = ability.getAbilityUsedServiceList();
        if(CollectionUtils.isEmpty(abilityUsedServiceList)){
            log.error("AbilitySVImpl.getSingleAbilityService--{}根据商业能力编码"+abilityCode+"查询到的商业能力下系统能力为空!");
            Map param = new HashMap();
            param.put("code", abilityCode);
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_600121, param);
        }
        AbilityUsedService abilityUsedService = abilityUsedServiceList.get(0);
        // The domain service code is taken from the activityCode of the first relation, not from
        // its domainServiceId. saveAbility stores the ability's own code there, so this lookup
        // finds a domain service that shares the ability's code.
        String domainServiceCode = abilityUsedService.getActivityCode();
        //根据系统能力编码查询对应的系统能力
        List<DomainService> domainServiceList = domainServiceQueryService.findByCode(domainServiceCode);
        if(CollectionUtils.isEmpty(domainServiceList)){
            log.error("AbilitySVImpl.getSingleAbilityService--{}根据系统能力编码"+domainServiceCode+"查询结果为空!");
            Map param = new HashMap();
            param.put("code", domainServiceCode);
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_600122, param);
        }
        DomainService domainService = domainServiceList.get(0);
        //根据系统能力获取领域id
        Long domainId = domainService.getDomainId();
        //根据领域id获取领域信息
        Domain domain = domainQueryService.findDomain(domainId);
        if(null == domain){
            log.error("AbilitySVImpl.getSingleAbilityService--{}根据领域ID"+domainId+"查询结果为空!");
            Map param = new HashMap();
            param.put("ID", domainId);
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_600017, param);
        }

        Map retMap = new HashMap();
        //领域接口类型（1为http）
        int interfaceType = domain.getInterFaceType().getCode();
        retMap.put("interfaceType",interfaceType);
        retMap.put("domainServiceCode",domainServiceCode);
        retMap.put("customServClassName",domain.getCustomServClassName());
        // Interface type 1 (marked as http in the comment above) adds the host and port, REST type
        // and request path; other types return only the three common keys.
        if(1 == interfaceType){
            retMap.put("httpIpPort",domain.getHttpIpPort());
            Long httpCallClassInterfaceId = domainService.getDomainClassInterfaceId();
            ClassInterface classInterface = classInterfaceQueryService.findById(httpCallClassInterfaceId);
            if(null == classInterface){
                log.error("AbilitySVImpl.getSingleAbilityService--{}当前单一商业能力"+abilityCode+"对应的领域类接口信息为空!");
                Map param = new HashMap();
                param.put("code", domainServiceCode);
                AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_600123, param);
            }
            String restType = classInterface.getRestType();
            retMap.put("restType",restType);
            retMap.put("reqPath",classInterface.getCode());
        }
        return retMap;
    }

    @Override
    public List<Map> getAbilityListByScenarioId(Long scenarioId) throws Exception {

        List<Map> abilityInfos = null;
        // Without a scenario, every ability with data status "1" is returned as an
        // ABILITY_ID/CODE/NAME map. With a scenario, the query service supplies the maps.
        if(null == scenarioId){
            abilityInfos = new ArrayList<>();
            List<Ability> list = abilityQueryService.findByDataStatus("1");
            if(null != list && list.size() >0){
                for (Ability ability : list) {
                    Map item = new HashMap();
                    abilityInfos.add(item);
                    item.put("ABILITY_ID",ability.getAbilityId());
                    item.put("CODE",ability.getCode());
                    item.put("NAME",ability.getName());
                }
            }
        }else{
            abilityInfos = abilityQueryService.findabilityInfoByScenario(scenarioId);
        }
        return abilityInfos;
    }

    @Override
    public List<Map> getOpsCfgsByCondition(Long tenantId, Long abilityId, Long scenarioId) throws Exception {
        return abilityQueryService.getOpsCfgsByCondition(tenantId, abilityId, scenarioId);
    }

    /**
     * 根据ID列表查询商业能力信息
     * @param abilityIds
     * @return
     * @throws Exception
     */
    @Override
    public List<Ability> getAbilityList(List<Long> abilityIds) throws Exception {
        return abilityQueryService.findByAbilityIdIn(abilityIds);
    }

    @Override
    public List<Map> getAbiRunControlsByCondition(String code, String name, String status) throws Exception {
        return abilityRunControlService.getAbiRunControlsByCondition(code, name, status);
    }

    /**
     * Pushes each run control's status to the cache, keyed by its scenario, tenant and channel
     * codes. A null or empty list does nothing.
     */
    public void saveAbiRunControlRedis(List<AbilityRunControl> abiRunControls) throws Exception{
        if(CollectionUtils.isNotEmpty(abiRunControls)){
            for (AbilityRunControl abiRunControl : abiRunControls) {
                saveAndRefreshRedis.saveAbiRunControlInfo(abiRunControl.getScenarioCode(), abiRunControl.getTenantCode(),abiRunControl.getChannelCode(),abiRunControl.getStatus());
            }
        }
    }

    @Override
    public Map modAbiRunControlStatus(String ids, String status, String description) throws Exception {
        // ids is a comma list of longs, so "3,8" gives [3, 8]; a non-numeric or empty element
        // fails before any update. Ids that match no row produce no update. The batch is saved to
        // the database before the cache push.
        String[] idStrs = ids.split(",");
        List<Long> idLongs = new ArrayList<>();
        for (String id : idStrs) {
            idLongs.add(Long.parseLong(id));
        }
        List<AbilityRunControl> abilityRunControls = abilityRunControlService.findByIdsIn(idLongs);
        for (AbilityRunControl control : abilityRunControls) {
            control.setStatus(status);
            control.setDescription(description);
            control.setDoneDate(new Date());
        }
        abilityRunControlService.saveBatch(abilityRunControls);
        saveAbiRunControlRedis(abilityRunControls);
        Map retMap = new HashMap();
        retMap.put("RESULT_CODE", "1");
        retMap.put("RESULT_MSG", "成功");
        return retMap;
    }

    /**
     * 新增商业能力标签
     * @param map
     * @return
     * @throws Exception
     */
    @Override
    public String addAbilityTag(Map map) throws Exception {
        // The ability must exist. Duplicates are checked by exact element of the comma list, not
        // by substring: tags "a,b" plus "c" become "a,b,c", while adding "a" is refused. A refusal
        // returns a message instead of "ok" and writes no log row.
        Long abilityId = ObjectUtils.getLongByObj(map.get("abilityId"));
        String tag = ObjectUtils.getStringByObj(map.get("tags"));
        String opId = ObjectUtils.getStringByObj(map.get("opId"));
        Ability ability = abilityQueryService.findAbility(abilityId);
        String tags = ability.getTags();
        if(StringUtils.isNotEmpty(tags)){
            String[] split = tags.split(",");
            List<String> list = Arrays.asList(split);
            if(list.indexOf(tag) != -1){
                return "标签"+tag+"已存在，不允许新增";
            }
            ability.setTags(tags+","+tag);
        }else {
            ability.setTags(tag);
        }
        Ability abili = abilityService.saveAbility(ability);
        DataOpLog dataOpLog=new DataOpLog();
        dataOpLog.setOpDataType("1004");
        dataOpLog.setOpType("101");//操作类型
        dataOpLog.setDataPkId(abili.getAbilityId());
        dataOpLog.setCreateDate(new Date());
        dataOpLog.setCreateOpId(opId);
        dataOpLog.setDataStatus("1");
        dataOpLogService.saveDataOpLog(dataOpLog);
        return "ok";
    }

    /**
     * 通过商业能力Id删除商业能力标签
     * @param abilityId
     * @param tag
     * @param opId
     * @return
     * @throws Exception
     */
    @Override
    public String deleteAbilityTag(Long abilityId, String tag,String opId) throws Exception {
        // Removes every element equal to tag, so "a,b,a" minus "a" leaves "b", and an absent tag
        // returns a message. Arrays.asList gives a fixed-size list, so it is copied into an
        // ArrayList before the iterator removes elements.
        Ability ability = abilityQueryService.findAbility(abilityId);
        String[] tags = null;
        if(StringUtils.isEmpty(ability.getTags())){
            tags = new String[0];
        }else{
            tags = ability.getTags().split(",");
        }
        List<String> list = Arrays.asList(tags);
        if(!list.contains(tag)){
            Map params = new HashMap();
            params.put("tag",tag);
            return "该商业能力不包含标签"+tag+"，不允许删除";
        }
        List<String> arrList = new ArrayList<>(list);
        Iterator<String> it = arrList.iterator();
        while (it.hasNext()) {
            String str = it.next();
            if (tag.equals(str)) {
                it.remove(); // 使用迭代器的remove()方法删除元素
            }
        }
        ability.setTags(StringUtils.join(arrList,","));
        Ability abili = abilityService.saveAbility(ability);

        DataOpLog dataOpLog=new DataOpLog();
        dataOpLog.setOpDataType("1004");
        dataOpLog.setOpType("103");//操作类型
        dataOpLog.setDataPkId(abili.getAbilityId());
        dataOpLog.setCreateDate(new Date());
        dataOpLog.setCreateOpId(opId);
        dataOpLog.setDataStatus("1");
        dataOpLogService.saveDataOpLog(dataOpLog);

        return "ok";
    }

    /**
     * 修改商业能力标签
     * @param abilityId
     * @param tag
     * @param opId
     * @throws Exception
     */
    @Override
    public void modifyAbilityTag(Long abilityId, String tag,String opId) throws Exception {
        // Replaces the whole tag string with tag, without splitting it or checking for duplicates.
        Ability ability = abilityQueryService.findAbility(abilityId);
        ability.setTags(tag);
        Ability abili = abilityService.saveAbility(ability);

        DataOpLog dataOpLog=new DataOpLog();
        dataOpLog.setOpDataType("1004");
        dataOpLog.setOpType("103");//操作类型
        dataOpLog.setDataPkId(abili.getAbilityId());
        dataOpLog.setCreateDate(new Date());
        dataOpLog.setCreateOpId(opId);
        dataOpLog.setDataStatus("1");
        dataOpLogService.saveDataOpLog(dataOpLog);

    }

    /**
     * 验证标签是否可以添加
     * @param abilityId
     * @param tag
     * @return
     * @throws Exception
     */
    @Override
    public Map checkTags(Long abilityId, String tag) throws Exception {
        // Applies the same exact-element test as addAbilityTag without saving anything.
        // RESULT_CODE is "0" only when the tag is already present.
        Map retMap = new HashMap();
        Ability ability = abilityQueryService.findAbility(abilityId);
        String originTags = ability.getTags();
        if(StringUtils.isNotEmpty(originTags)){
            String[] tags = ability.getTags().split(",");
            List<String> list = Arrays.asList(tags);
            if(list.contains(tag)){
                retMap.put("RESULT_CODE","0");
                retMap.put("RESULT_MSG","该标签已存在，不能添加");
                return retMap;
            }else {
                retMap.put("RESULT_CODE","1");
                retMap.put("RESULT_MSG","可以添加该标签！");
                return retMap;
            }
        }else {
            retMap.put("RESULT_CODE","1");
            retMap.put("RESULT_MSG","可以添加该标签！");
            return retMap;
        }
    }

    @Override
    public List<Map> getBmgAbility() throws Exception {
        List<Map> retList = new ArrayList<>();
        // Builds one single-entry map per ability, keyed by its code, with the payload shape
        // abilityReleaseByAbilityId publishes. A flow type outside 0 to 2 reports 600118 and stops
        // the whole list.
        List<Ability> abilityList = abilityQueryService.findByDataStatusAndStatus();
        if(null != abilityList && abilityList.size() >0){
            for (Ability ability : abilityList) {
                Long abilityId = ability.getAbilityId();
                String abilityCode = ability.getCode();
                Integer flowType = ability.getFlowType();
                String flowTypeStr = null;
                if(0 == flowType){
                    flowTypeStr = "workflow";
                }else if(1 == flowType){
                    flowTypeStr = "process";
                }else if(2 == flowType){
                    flowTypeStr = "singleService";
                }
                if(StringUtils.isEmpty(flowTypeStr)){
                    log.error("AbilitySVImpl.abilityReleaseByAbilityId--{}商业能力流程类型！");
                    Map param = new HashMap();
                    param.put("ID", abilityId);
                    AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_600118, param);
                }
                Map abilityInfo = new HashMap();
                abilityInfo.put("flowType",flowTypeStr);
                abilityInfo.put("version",ability.getVersion());
                if("process".equals( flowTypeStr)){
                    abilityInfo.put("timeout",ability.getTimeout());
                }else if("singleService".equals( flowTypeStr)){
                    abilityInfo.put("timeout",ability.getTimeout());
                    List<AbilityUsedService> usedServices = ability.getAbilityUsedServiceList();
                    if(null != usedServices && usedServices.size() >0){
                        AbilityUsedService abilityUsedService = usedServices.get(0);
                        Long domainServiceId = abilityUsedService.getDomainServiceId();
                        // The service info comes back as rows, and the first row's columns are
                        // read by position: 0 service code, 1 interface type, 2 host and port, 3
                        // custom class name, 4 request path, 5 REST type. Null columns become
                        // empty strings, except the interface type.
                        Object[] domainService = domainServiceQueryService.findOneDomainServiceInfoToRedis(domainServiceId);
                        if(domainService != null && domainService.length >0){
                            Object[] arr=(Object []) domainService[0];
                            int interfaceType = arr[1]==null? null:Integer.valueOf( String.valueOf(arr[1].toString()));
                            abilityInfo.put("domainServiceCode",arr[0]==null?"":arr[0].toString());
                            abilityInfo.put("interfaceType",interfaceType);
                            abilityInfo.put("customServClassName",arr[3]==null?"":arr[3].toString());
                            if(1 == interfaceType){
                                abilityInfo.put("httpIpPort",arr[2]==null?"":arr[2].toString());
                                abilityInfo.put("reqPath",arr[4]==null?"":arr[4].toString());
                                abilityInfo.put("restType",arr[5]==null?"":arr[5].toString());
                            }
                        }
                    }
                }
                Map map = new HashMap();
                map.put(abilityCode,abilityInfo);
                retList.add(map);
            }
        }

        return retList;
    }

    @Override
    public List<AbilityRunControl> getBmgAbilityRunControl() throws Exception {
        // Only run-control rows with data status "1" are returned; getBmgTenantAbility below
        // applies the same filter to tenant abilities.
        return abilityRunControlService.findByDataStatus("1");
    }

    @Override
    public List<TenantAbility> getBmgTenantAbility() throws Exception {
        return tenantAbilityQueryService.findByDataStatus("1");
    }
}
