/*
 * Caches BMG metadata in Redis through StringRedisTemplate, storing objects as fastjson strings
 * under the fixed keys declared below. Extension points come from domain services and are pruned
 * per domain service; extension implementations are rebuilt per business identity from JPA
 * entities read in a transaction. The remaining groups are save/get/delete operations over one
 * hash, list or set each. Run logs form a queue: the runtime appends, getBmgLoggerInfos reads the
 * whole list and remembers its length, and deletePreBmgLoggerData then trims that many entries
 * from the head, so the two calls are made in that order on the same instance.
 */
package com.ai.bmg.redis.service;

import com.ai.bmg.biz_identifier.model.BizIdentifier;
import com.ai.bmg.biz_identifier.model.ClassExtImpl;
import com.ai.bmg.biz_identifier.model.ClassImplMethod;
import com.ai.bmg.biz_identifier.model.EnumExtImpl;
import com.ai.bmg.biz_identifier.model.ExtsionImpl;
import com.ai.bmg.biz_identifier.model.ScriptExtImpl;
import com.ai.bmg.biz_identifier.model.TextExtImpl;
import com.ai.bmg.biz_identifier.service.BizIdentifierQueryService;
import com.ai.bmg.common.extension.bean.SimpleExtensionImplementBean;
import com.ai.bmg.common.extension.bean.SimpleExtensionPointBean;
import com.ai.bmg.domain.model.ClassExtension;
import com.ai.bmg.domain.model.DomainService;
import com.ai.bmg.domain.model.EnumExtension;
import com.ai.bmg.domain.model.EnumValue;
import com.ai.bmg.domain.model.Extension;
import com.ai.bmg.domain.model.TextExtension;
import com.ai.bmg.logger.api.BmgLoggerInfo;
import com.ai.bmg.tenant.model.TenantAbility;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * BMG 元数据在 Redis 中的缓存：扩展点及其实现、能力/域服务/ESB服务信息、热加载代码、
 * 能力运行态节点及其热加载信息、能力运行控制、应用签名、租户场景、运行日志。
 */
@Service
public class LoadBmgMetaData {

    private static final Logger log = LoggerFactory.getLogger(LoadBmgMetaData.class);

    public static final String PREFIX = "bmg:";
    /** hash：扩展点编码 -> 扩展点 */
    public static final String EXTENSION_KEY = PREFIX + "extension";
    /** hash(按业务身份编码)：扩展点编码 -> 扩展点实现 */
    public static final String EXTENSION_IMPL_KEY = PREFIX + "extensionImpl:";
    /** list(按域编码)：域类编码 */
    public static final String DOMAIN_CLASS_KEY = PREFIX + "domainClass:";
    /** hash：租户id:能力id -> 租户能力 */
    public static final String TENANT_ABILITY_KEY = PREFIX + "tenantAbility";
    /**
     * Hash of ability code to its info map as JSON.
     */
    public static final String ABILITY_INFO_KEY = PREFIX + "abilityInfo";
    /**
     * Hash of domain service code to its info map as JSON.
     */
    public static final String DOMAIN_SERVICE_INFO_KEY = PREFIX + "domainServiceInfo";
    /**
     * Hash of ESB code to its info map as JSON.
     */
    public static final String ESB_SERVICE_INFO_KEY = PREFIX + "esbServiceInfo";
    /** hash：热加载类名 -> 代码块 */
    public static final String HOT_LOAD_CLASS_CODE_KEY = PREFIX + "hotLoadClassCode";
    /** set：能力运行态节点 */
    public static final String ABILITY_OP_SERVER_NODES_KEY = PREFIX + "abilityOpServer:nodes";
    /** hash(按节点)：热加载信息(流程名 -> 状态，online -> 上线标志) */
    public static final String ABILITY_OP_SERVER_INFO_KEY = PREFIX + "abilityOpServer:info:";
    /** hash：场景编码|租户编码|渠道编码 -> 运行控制状态 */
    public static final String ABI_RUN_CONTROL_KEY = PREFIX + "abiRunControl";
    /**
     * Hash of tenant code to its app-sign info map as JSON.
     */
    public static final String APP_SIGN_KEY = PREFIX + "appSign";
    /** hash(按租户编码)：场景编码 -> 能力编码列表 */
    public static final String TENANT_SCENARIO_KEY = PREFIX + "tenantScenario:";
    /** list：运行态写入(右端追加)的运行日志 BmgLoggerInfo 的 JSON */
    public static final String BMG_LOGGER_KEY = PREFIX + "logger:data";

    /**
     * Every key in this class is read and written through this template, so all stored values are
     * strings.
     */
    @Autowired
    private StringRedisTemplate redis;

    /**
     * Used only by loadByBizIdentifierId to load business identities and extensions by id.
     */
    @PersistenceContext
    private EntityManager entityManager;

    /**
     * Used by loadTenantAbility to read the business identities of a tenant ability.
     */
    @Autowired
    private BizIdentifierQueryService bizIdentifierQueryService;

    /** 上次 getBmgLoggerInfos 读出的日志条数，deletePreBmgLoggerData 据此删除 */
    private long preBmgLoggerCount = 0L;

    // ---------------- 扩展点与扩展点实现 ----------------

    /** 缓存域服务下的全部扩展点 */
    public void loadExtensionByDomain(List<DomainService> domainServiceList) {
        // A null list returns without touching the cache; an empty list prunes nothing, because no
        // domain service id is collected.
        if (domainServiceList == null) {
            return;
        }
        // Keyed by extension code; a code that appears under two domain services keeps the later
        // one's bean.
        Map<String, String> values = new LinkedHashMap<>();
        // Only ids of the domain services in this call; cached points of other domain services are
        // never pruned here.
        Set<Long> domainServiceIds = new HashSet<>();
        for (DomainService domainService : domainServiceList) {
            if (domainService.getDomainServiceId() != null) {
                domainServiceIds.add(domainService.getDomainServiceId());
            }
            List<Extension> extensions = domainService.getExtensionList();
            if (extensions == null) {
                continue;
            }
            for (Extension extension : extensions) {
                if (extension == null || extension.getCode() == null) {
                    continue;
                }
                // An extension with dataStatus "0" is removed from the cache at once and not added
                // to values.
                if ("0".equals(extension.getDataStatus())) {
                    redis.opsForHash().delete(EXTENSION_KEY, extension.getCode());
                    continue;
                }
                values.put(extension.getCode(), JSON.toJSONString(toPointBean(extension, domainService)));
            }
        }
        // 这些域服务已不再有的扩展点从缓存中删除
        for (Map.Entry<Object, Object> entry : redis.opsForHash().entries(EXTENSION_KEY).entrySet()) {
            // Pruning runs before putAll and compares the cache with the freshly built values.
            // Example: the cache holds A and B of domain service 1 and C of domain service 2; a
            // call with domain service 1 listing only A deletes B, keeps C, then rewrites A.
            SimpleExtensionPointBean cached = JSON.parseObject(entry.getValue().toString(), SimpleExtensionPointBean.class);
            // Cached points whose domainServiceId is null never match and are kept.
            if (domainServiceIds.contains(cached.getDomainServiceId()) && !values.containsKey(entry.getKey().toString())) {
                redis.opsForHash().delete(EXTENSION_KEY, entry.getKey());
            }
        }
        if (!values.isEmpty()) {
            redis.opsForHash().putAll(EXTENSION_KEY, values);
        }
    }

    private SimpleExtensionPointBean toPointBean(Extension extension, DomainService domainService) {
        SimpleExtensionPointBean bean = new SimpleExtensionPointBean();
        bean.setExtensionId(extension.getExtensionId());
        bean.setCode(extension.getCode());
        bean.setName(extension.getName());
        bean.setType(extension.getType());
        bean.setDescription(extension.getDescription());
        // Falls back to the domain service's id when the extension has none, so the pruning step
        // can still match it.
        bean.setDomainServiceId(extension.getDomainServiceId() != null ? extension.getDomainServiceId()
                : domainService.getDomainServiceId());
        bean.setDomainServiceCode(domainService.getCode());
        // Only the concrete extension type's own fields are added; any other extension type
        // carries the common fields alone.
        if (extension instanceof ClassExtension) {
            bean.setDefaultImplClass(((ClassExtension) extension).getDefaultImplClass());
            bean.setDefaultImplMethodName(((ClassExtension) extension).getDefaultImplMethodName());
        } else if (extension instanceof TextExtension) {
            bean.setDefaultText(((TextExtension) extension).getDefaultText());
        } else if (extension instanceof EnumExtension) {
            List<String> enumValues = new ArrayList<>();
            List<EnumValue> enumValueList = ((EnumExtension) extension).getEnumValueList();
            if (enumValueList != null) {
                for (EnumValue enumValue : enumValueList) {
                    // Enum values with dataStatus "0" are left out; if several are marked default
                    // with isDefault 1, the last one in list order wins.
                    if ("0".equals(enumValue.getDataStatus())) {
                        continue;
                    }
                    enumValues.add(enumValue.getCode());
                    if (enumValue.getIsDefault() != null && enumValue.getIsDefault() == 1) {
                        bean.setDefaultEnumValue(enumValue.getCode());
                    }
                }
            }
            bean.setEnumValues(enumValues);
        }
        return bean;
    }

    /** 已缓存的全部扩展点编码 */
    public Set<String> findAllExtesionKey() {
        // Each hash field is converted with String.valueOf and kept in the order Redis returned
        // it.
        Set<String> ret = new LinkedHashSet<>();
        for (Object key : redis.opsForHash().keys(EXTENSION_KEY)) {
            ret.add(String.valueOf(key));
        }
        return ret;
    }

    public SimpleExtensionPointBean findByExtensionCode(String extensionCode) {
        Object json = redis.opsForHash().get(EXTENSION_KEY, extensionCode);
        // Returns null when the code is not cached.
        return json == null ? null : JSON.parseObject(json.toString(), SimpleExtensionPointBean.class);
    }

    public void deleteExtension(String extensionCode) {
        redis.opsForHash().delete(EXTENSION_KEY, extensionCode);
    }

    /** 缓存业务身份下的全部扩展点实现(按业务身份编码、扩展点编码) */
    @Transactional
    public void loadByBizIdentifierId(Long bizIdentifierId) {
        // A null id, or an identity that is missing or has no code, returns without changing the
        // cache.
        if (bizIdentifierId == null) {
            return;
        }
        BizIdentifier bizIdentifier = entityManager.find(BizIdentifier.class, bizIdentifierId);
        if (bizIdentifier == null || bizIdentifier.getCode() == null) {
            return;
        }
        // One hash per business identity code, with the extension code as field.
        String key = EXTENSION_IMPL_KEY + bizIdentifier.getCode();
        // The old hash is deleted before the status check, so an identity with dataStatus "0" or
        // no implementation list ends up with no cached implementations.
        redis.delete(key);
        if ("0".equals(bizIdentifier.getDataStatus()) || bizIdentifier.getExtsionImplList() == null) {
            return;
        }
        Map<String, String> values = new LinkedHashMap<>();
        for (ExtsionImpl impl : bizIdentifier.getExtsionImplList()) {
            // Implementations without an extension id or with dataStatus "0" are skipped.
            if (impl == null || impl.getExtensionId() == null || "0".equals(impl.getDataStatus())) {
                continue;
            }
            // Each implementation's extension is loaded by id to get its code; a missing extension
            // or one without a code is skipped.
            Extension extension = entityManager.find(Extension.class, impl.getExtensionId());
            if (extension == null || extension.getCode() == null) {
                continue;
            }
            // Two implementations of the same extension share a field, so the later one in the
            // list overwrites the earlier.
            values.put(extension.getCode(), JSON.toJSONString(toImplBean(bizIdentifier.getCode(), extension, impl)));
        }
        // Nothing is written when no implementation qualifies, leaving the key absent.
        if (!values.isEmpty()) {
            redis.opsForHash().putAll(key, values);
        }
    }

    private SimpleExtensionImplementBean toImplBean(String bizCode, Extension extension, ExtsionImpl impl) {
        SimpleExtensionImplementBean bean = new SimpleExtensionImplementBean();
        bean.setExtImplId(impl.getExtsionImplId());
        bean.setBizIdentifyCode(bizCode);
        bean.setExtensionCode(extension.getCode());
        bean.setType(impl.getType());
        // These common fields are set for every implementation type; the branches below add the
        // type-specific ones.
        bean.setImplClass(impl.getClassFullName());
        if (impl instanceof ClassExtImpl) {
            List<ClassImplMethod> methods = ((ClassExtImpl) impl).getImplMethodList();
            if (methods != null) {
                for (ClassImplMethod method : methods) {
                    if (method.getMethodImplType() == null) {
                        continue;
                    }
                    // Each method fills the slot for its implementation type, so a second method
                    // of the same type replaces the first name; methods with no type are ignored.
                    switch (method.getMethodImplType()) {
                        case Replace:
                            bean.setReplaceMethodName(method.getName());
                            break;
                        case Before:
                            bean.setBeforeMethodName(method.getName());
                            break;
                        case After:
                            bean.setAfterMethodName(method.getName());
                            break;
                        case Exception:
                            bean.setExceptionMethodName(method.getName());
                            break;
                        default:
                            break;
                    }
                }
            }
        } else if (impl instanceof EnumExtImpl) {
            bean.setEnumValue(((EnumExtImpl) impl).getEnumCode());
        } else if (impl instanceof TextExtImpl) {
            bean.setTextValue(((TextExtImpl) impl).getTextContent());
        } else if (impl instanceof ScriptExtImpl) {
            bean.setScriptContent(((ScriptExtImpl) impl).getScriptContent());
        }
        return bean;
    }

    public SimpleExtensionImplementBean findByBizIdentifyCodeExtensionCode(String bizIdentifyCode,
                                                                          String extensionCode) {
        // Reads from the hash written by loadByBizIdentifierId; null when the identity or the
        // extension code is not cached.
        Object json = redis.opsForHash().get(EXTENSION_IMPL_KEY + bizIdentifyCode, extensionCode);
        return json == null ? null : JSON.parseObject(json.toString(), SimpleExtensionImplementBean.class);
    }

    // ---------------- 域类、租户能力 ----------------

    public void saveDomainClassList(String domainCode, List<String> domainClassCodes) {
        String key = DOMAIN_CLASS_KEY + domainCode;
        // Replaces the whole list: it is deleted first, then refilled in the given order; a null
        // or empty list leaves the key absent.
        redis.delete(key);
        if (domainClassCodes != null && !domainClassCodes.isEmpty()) {
            redis.opsForList().rightPushAll(key, domainClassCodes);
        }
    }

    public List<String> getDomainClassList(String domainCode) {
        // Range 0 to -1 reads the whole list; an absent key gives an empty list.
        List<String> list = redis.opsForList().range(DOMAIN_CLASS_KEY + domainCode, 0, -1);
        return list == null ? new ArrayList<>() : list;
    }

    /** 缓存租户能力：状态及其下的业务身份编码 */
    public void loadTenantAbility(TenantAbility tenantAbility) {
        if (tenantAbility == null) {
            return;
        }
        // Ordered JSONObject, so the fields are written in the order they are put.
        JSONObject json = new JSONObject(true);
        json.put("tenantAbilityId", tenantAbility.getTenantAbilityId());
        json.put("tenantId", tenantAbility.getTenantId());
        json.put("abilityId", tenantAbility.getAbilityId());
        json.put("scenarioId", tenantAbility.getScenarioId());
        json.put("status", tenantAbility.getStatus() == null ? null : tenantAbility.getStatus().getCode());
        // 按库中已保存的业务身份取编码(同一事务中刚保存的业务身份不在已加载的 bizIdentifierList 中)
        List<String> bizCodes = new ArrayList<>();
        for (BizIdentifier bizIdentifier : bizIdentifierQueryService.findByTenantAbilityId(tenantAbility.getTenantAbilityId())) {
            bizCodes.add(bizIdentifier.getCode());
        }
        json.put("bizIdentifierCodes", bizCodes);
        // The field joins tenant id and ability id with a colon, e.g. tenant 3 and ability 7 give
        // "3:7", which getTenantAbility rebuilds the same way.
        redis.opsForHash().put(TENANT_ABILITY_KEY, tenantAbility.getTenantId() + ":" + tenantAbility.getAbilityId(),
                json.toJSONString());
    }

    public Map getTenantAbility(Long tenantId, Long abilityId) {
        // Returns the stored JSON as a fastjson map, or null when this pair was never loaded.
        return getJsonMap(TENANT_ABILITY_KEY, tenantId + ":" + abilityId);
    }

    // ---------------- 能力、域服务、ESB服务信息 ----------------

    public void saveAbilityInfo(String abilityCode, Map abilityInfo) {
        // A null info map is stored as an empty JSON object through putJson.
        putJson(ABILITY_INFO_KEY, abilityCode, abilityInfo);
    }

    public Map getAbilityInfo(String abilityCode) {
        return getJsonMap(ABILITY_INFO_KEY, abilityCode);
    }

    public void deleteAbilityInfo(String abilityCode) {
        redis.opsForHash().delete(ABILITY_INFO_KEY, abilityCode);
    }

    public void saveDomainServiceInfo(String domainServiceCode, Map domainServiceInfo) {
        putJson(DOMAIN_SERVICE_INFO_KEY, domainServiceCode, domainServiceInfo);
    }

    public Map getDomainServiceInfo(String domainServiceCode) {
        return getJsonMap(DOMAIN_SERVICE_INFO_KEY, domainServiceCode);
    }

    public void delDomainServiceInfo(String domainServiceCode) {
        redis.opsForHash().delete(DOMAIN_SERVICE_INFO_KEY, domainServiceCode);
    }

    public void saveEsbServiceInfo(String esbCode, Map esbServiceInfo) {
        putJson(ESB_SERVICE_INFO_KEY, esbCode, esbServiceInfo);
    }

    public Map getEsbServiceInfo(String esbCode) {
        return getJsonMap(ESB_SERVICE_INFO_KEY, esbCode);
    }

    public void delEsbServiceInfo(String esbCode) {
        redis.opsForHash().delete(ESB_SERVICE_INFO_KEY, esbCode);
    }

    // ---------------- 热加载代码 ----------------

    public void saveHotLoadClassCode(String key, String value) {
        redis.opsForHash().put(HOT_LOAD_CLASS_CODE_KEY, key, value);
    }

    public String getHotLoadClassCode(String key) {
        Object value = redis.opsForHash().get(HOT_LOAD_CLASS_CODE_KEY, key);
        return value == null ? null : value.toString();
    }

    public void saveBatchHotLoadClassCode(Map map) {
        if (map == null || map.isEmpty()) {
            return;
        }
        Map<String, String> values = new LinkedHashMap<>();
        for (Object e : map.entrySet()) {
            Map.Entry entry = (Map.Entry) e;
            // Keys are converted with String.valueOf and null values are stored as empty strings,
            // because the hash holds only strings.
            values.put(String.valueOf(entry.getKey()), entry.getValue() == null ? "" : entry.getValue().toString());
        }
        redis.opsForHash().putAll(HOT_LOAD_CLASS_CODE_KEY, values);
    }

    public Map<String, String> getAllHotLoadClassCode() {
        // Returns every stored class name with its code block; an absent hash gives an empty map.
        return toStringMap(redis.opsForHash().entries(HOT_LOAD_CLASS_CODE_KEY));
    }

    public void deleteHotLoadClassCode(String key) {
        redis.opsForHash().delete(HOT_LOAD_CLASS_CODE_KEY, key);
    }

    // ---------------- 能力运行态节点与热加载信息 ----------------

    public void addAbilityOpServerNode(String node) {
        redis.opsForSet().add(ABILITY_OP_SERVER_NODES_KEY, node);
    }

    public Set<String> getAllAbilityOpServerList() {
        Set<String> members = redis.opsForSet().members(ABILITY_OP_SERVER_NODES_KEY);
        // An absent set gives an empty set instead of null.
        return members == null ? new LinkedHashSet<>() : members;
    }

    public void removeAbilityOpServerNode(String node) {
        redis.opsForSet().remove(ABILITY_OP_SERVER_NODES_KEY, node);
    }

    public void addAbilityOpServerHotLoadInfo(String node, String inKey, String value) {
        // A null value is stored as an empty string, so getAbilityOpServerHotLoadInfo returns ""
        // for it rather than null.
        redis.opsForHash().put(ABILITY_OP_SERVER_INFO_KEY + node, inKey, value == null ? "" : value);
    }

    public void addAbilityOpServerHotLoadInfoMap(String node, Map<String, String> infoMap) {
        if (infoMap == null || infoMap.isEmpty()) {
            return;
        }
        Map<String, String> values = new LinkedHashMap<>();
        for (Map.Entry<String, ?> e : infoMap.entrySet()) {
            // Null values become empty strings, as in addAbilityOpServerHotLoadInfo.
            values.put(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
        }
        redis.opsForHash().putAll(ABILITY_OP_SERVER_INFO_KEY + node, values);
    }

    public String getAbilityOpServerHotLoadInfo(String node, String inKey) {
        Object value = redis.opsForHash().get(ABILITY_OP_SERVER_INFO_KEY + node, inKey);
        return value == null ? null : value.toString();
    }

    /** 节点上登记过的全部信息键(online 及各流程名) */
    public Set<String> getAbilityOpServerLoadKey(String node) {
        Set<String> ret = new LinkedHashSet<>();
        for (Object key : redis.opsForHash().keys(ABILITY_OP_SERVER_INFO_KEY + node)) {
            ret.add(String.valueOf(key));
        }
        return ret;
    }

    /** 节点上某流程的热加载状态 */
    public String getAbilityOpServerStatus(String node, String processName) {
        // Same field lookup as getAbilityOpServerHotLoadInfo, with the process name as the field.
        return getAbilityOpServerHotLoadInfo(node, processName);
    }

    /** 删除节点在 Redis 中登记的全部热加载信息 */
    public void deleteAllAbilityOpServerHotLoadInfo(String node) {
        // Removes both the node's info hash and its entry in the node set, so the node no longer
        // appears in getAllAbilityOpServerList.
        redis.delete(ABILITY_OP_SERVER_INFO_KEY + node);
        removeAbilityOpServerNode(node);
    }

    // ---------------- 能力运行控制 ----------------

    private static String runControlField(String scenarioCode, String tenantCode, String channelCode) {
        // Parts joined with "|", e.g. scenario S1, tenant T1 and channel C1 give "S1|T1|C1"; a
        // null part becomes the text "null" by string concatenation, and save, get and delete all
        // build the field the same way.
        return scenarioCode + "|" + tenantCode + "|" + channelCode;
    }

    public void saveAbiRunControlInfo(String scenarioCode, String tenantCode, String channelCode,
                                      String abiRunControlStatus) {
        redis.opsForHash().put(ABI_RUN_CONTROL_KEY, runControlField(scenarioCode, tenantCode, channelCode),
                abiRunControlStatus == null ? "" : abiRunControlStatus);
    }

    public String getAbiRunControlInfo(String scenarioCode, String tenantCode, String channelCode) {
        Object value = redis.opsForHash().get(ABI_RUN_CONTROL_KEY, runControlField(scenarioCode, tenantCode,
                channelCode));
        return value == null ? null : value.toString();
    }

    public void delAbiRunControlInfo(String scenarioCode, String tenantCode, String channelCode) {
        redis.opsForHash().delete(ABI_RUN_CONTROL_KEY, runControlField(scenarioCode, tenantCode, channelCode));
    }

    // ---------------- 应用签名 ----------------

    public void saveAppSignInfo(String tenantCode, Map appSignInfo) {
        putJson(APP_SIGN_KEY, tenantCode, appSignInfo);
    }

    public Map getAppSignInfo(String tenantCode) {
        return getJsonMap(APP_SIGN_KEY, tenantCode);
    }

    public void deleteAppSignInfo(String tenantCode) {
        redis.opsForHash().delete(APP_SIGN_KEY, tenantCode);
    }

    // ---------------- 租户场景 ----------------

    public void saveTenantScenarioInfo(String tenantCode, String scenarioCode, List<String> abilityCodeList) {
        // A null list is stored as an empty JSON array, so getTenantScenarioInfo returns an empty
        // list for it rather than null.
        redis.opsForHash().put(TENANT_SCENARIO_KEY + tenantCode, scenarioCode,
                JSON.toJSONString(abilityCodeList == null ? new ArrayList<String>() : abilityCodeList));
    }

    /** 租户某场景下的能力编码；未登记时为 null */
    public List<String> getTenantScenarioInfo(String tenantCode, String scenarioCode) {
        Object json = redis.opsForHash().get(TENANT_SCENARIO_KEY + tenantCode, scenarioCode);
        return json == null ? null : JSON.parseArray(json.toString(), String.class);
    }

    public void removeTenantScenarioInfo(String tenantCode, String scenarioCode) {
        redis.opsForHash().delete(TENANT_SCENARIO_KEY + tenantCode, scenarioCode);
    }

    // ---------------- 运行日志 ----------------

    /** 运行态写入一条运行日志(追加到列表尾) */
    public void saveBmgLoggerInfo(BmgLoggerInfo bmgLoggerInfo) {
        // rightPush keeps the list in write order with the oldest at the head, which the trim in
        // deletePreBmgLoggerData relies on.
        redis.opsForList().rightPush(BMG_LOGGER_KEY, JSON.toJSONString(bmgLoggerInfo));
    }

    /** 读出当前留在 Redis 中的全部运行日志，并记下条数供 deletePreBmgLoggerData 删除 */
    public synchronized List<BmgLoggerInfo> getBmgLoggerInfos() {
        List<String> list = redis.opsForList().range(BMG_LOGGER_KEY, 0, -1);
        List<BmgLoggerInfo> ret = new ArrayList<>();
        // The count is taken from the raw list before parsing, so entries that fail to parse are
        // counted and later trimmed as well.
        preBmgLoggerCount = list == null ? 0L : list.size();
        if (list == null) {
            return ret;
        }
        for (String json : list) {
            try {
                ret.add(JSON.parseObject(json, BmgLoggerInfo.class));
            } catch (RuntimeException e) {
                // An unparseable entry is logged and skipped; the rest of the batch is still
                // returned.
                log.error("LoadBmgMetaData.getBmgLoggerInfos--{}运行日志无法解析:" + json, e);
            }
        }
        return ret;
    }

    /** 删除上次读出的运行日志(列表头部那些条)，其后新写入的保留 */
    public synchronized void deletePreBmgLoggerData() {
        if (preBmgLoggerCount <= 0L) {
            return;
        }
        // Keeps the entries from index preBmgLoggerCount to the end. Example: 5 entries were read
        // and 2 more were appended since; trim(5, -1) drops the 5 read ones and keeps the 2 new
        // ones.
        redis.opsForList().trim(BMG_LOGGER_KEY, preBmgLoggerCount, -1);
        // Reset so a repeated call without a new read does not trim again.
        preBmgLoggerCount = 0L;
    }

    // ---------------- 内部 ----------------

    private void putJson(String key, String field, Map value) {
        // A null map becomes an empty JSON object, so the field is always written.
        redis.opsForHash().put(key, field, JSON.toJSONString(value == null ? new HashMap() : value));
    }

    private Map getJsonMap(String key, String field) {
        Object json = redis.opsForHash().get(key, field);
        // Parses back into a fastjson JSONObject, which is a Map; an absent field gives null.
        return json == null ? null : JSON.parseObject(json.toString());
    }

    private static Map<String, String> toStringMap(Map<Object, Object> entries) {
        Map<String, String> ret = new LinkedHashMap<>();
        if (entries != null) {
            for (Map.Entry<Object, Object> e : entries.entrySet()) {
                // Keys become strings with String.valueOf, while null values are kept as null
                // rather than turned into empty strings.
                ret.put(String.valueOf(e.getKey()), e.getValue() == null ? null : e.getValue().toString());
            }
        }
        return ret;
    }
}
