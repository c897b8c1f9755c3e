/*
 * Read-only queries on business identifiers, their extension implementations and
 * class-implementation methods, each call running in a read-only transaction. Simple lookups go to
 * the three Spring Data repositories, while queries joining bp_tenant_ability, bp_tenant or
 * catalog tables use native SQL through the EntityManager. Entity results come back through
 * nativeBizIdentifiers, with named parameters built by params; aggregate rows become maps with
 * upper-case keys and numbers normalised by toLong. A null or empty list argument returns an empty
 * list or zero without querying, except in findByTenantIdAndAbilityIdIn, where it only drops the
 * ability filter.
 */
package com.ai.bmg.biz_identifier.service;

import com.ai.bmg.biz_identifier.model.BizIdentifier;
import com.ai.bmg.biz_identifier.model.ClassImplMethod;
import com.ai.bmg.biz_identifier.model.ExtsionImpl;
import com.ai.bmg.biz_identifier.repository.BizIdentifierRepository;
import com.ai.bmg.biz_identifier.repository.ExtsionImplRepository;
import com.ai.bmg.biz_identifier.repository.ImplMethodRepository;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Queries on business identifiers and their extension implementations. An identifier belongs to a tenant
 * ability (bp_tenant_ability: tenant_id, ability_id), through which it is found by tenant and by ability.
 */
@Service
@Transactional(readOnly = true)
public class BizIdentifierQueryService {

    @Autowired
    private BizIdentifierRepository bizIdentifierRepository;

    @Autowired
    private ExtsionImplRepository extsionImplRepository;

    @Autowired
    private ImplMethodRepository implMethodRepository;

    @PersistenceContext
    private EntityManager entityManager;

    /**
     * A null id returns null here instead of reaching findById, which Spring Data rejects with an
     * IllegalArgumentException.
     */
    public BizIdentifier findBizIdentifier(Long bizIdentifierId) {
        if (bizIdentifierId == null) {
            return null;
        }
        return bizIdentifierRepository.findById(bizIdentifierId).orElse(null);
    }

    public List<BizIdentifier> findAll() {
        return bizIdentifierRepository.findAll();
    }

    public List<BizIdentifier> findByCode(String code) {
        return bizIdentifierRepository.findByCodeOrderByBizIdentifierId(code);
    }

    /**
     * The guard keeps an empty IN list out of the query; a null list also yields a new empty list,
     * not null.
     */
    public List<BizIdentifier> findByCodeIsIn(List<String> codes) {
        if (codes == null || codes.isEmpty()) {
            return new ArrayList<>();
        }
        return bizIdentifierRepository.findByCodeIn(codes);
    }

    public List<BizIdentifier> findByDataStatusOfBizIdentifier(String dataStatus) {
        return bizIdentifierRepository.findByDataStatus(dataStatus);
    }

    public List<BizIdentifier> findByDataStatusAndCreateDateBetween(String dataStatus, Date start, Date end) {
        return bizIdentifierRepository.findByDataStatusAndCreateDateBetween(dataStatus, start, end);
    }

    public List<BizIdentifier> findByTenantAbilityId(Long tenantAbilityId) {
        return bizIdentifierRepository.findByTenantAbilityIdOrderByBizIdentifierId(tenantAbilityId);
    }

    public List<BizIdentifier> findByTenantAbilityIdOrderByCode(Long tenantAbilityId) {
        return bizIdentifierRepository.findByTenantAbilityIdOrderByCode(tenantAbilityId);
    }

    /**
     * Several identifiers may share a tenant ability and code; the one with the lowest id wins,
     * and no match gives null.
     */
    public BizIdentifier findByTenantAbilityIdAndCode(Long tenantAbilityId, String code) {
        List<BizIdentifier> list = bizIdentifierRepository.findByTenantAbilityIdAndCodeOrderByBizIdentifierId(tenantAbilityId, code);
        return list.isEmpty() ? null : list.get(0);
    }

    public List<BizIdentifier> findByTenantAbilityIdIn(List<Long> tenantAbilityIds) {
        if (tenantAbilityIds == null || tenantAbilityIds.isEmpty()) {
            return new ArrayList<>();
        }
        return bizIdentifierRepository.findByTenantAbilityIdIn(tenantAbilityIds);
    }

    /** identifiers of the tenant ability whose name or code is like search (a pattern with its own %) */
    public List<BizIdentifier> findByNameLikeOrCodeLikeAndTenantAbilityId(String search, Long tenantAbilityId) {
        // The same search value is bound to both like tests, so the caller supplies any wildcards;
        // a null search matches nothing, since like against null is never true.
        return entityManager.createQuery("select b from BizIdentifier b where b.tenantAbilityId = :tenantAbilityId"
                + " and (b.name like :search or b.code like :search) order by b.bizIdentifierId", BizIdentifier.class)
                .setParameter("tenantAbilityId", tenantAbilityId)
                .setParameter("search", search)
                .getResultList();
    }

    /** identifiers of the tenant abilities made on the ability, with the given data status */
    public List<BizIdentifier> findByBizAbilityIdAndDataStatus(Long abilityId, String dataStatus) {
        // Native query mapped to BizIdentifier entities; only b.* is selected so the result
        // columns match the entity and the joined tenant-ability columns stay out.
        return nativeBizIdentifiers("select b.* from bp_biz_identifier b"
                + " join bp_tenant_ability ta on ta.tenant_ability_id = b.tenant_ability_id"
                + " where ta.ability_id = :abilityId and b.data_status = :dataStatus order by b.biz_identifier_id",
                params("abilityId", abilityId, "dataStatus", dataStatus));
    }

    /** identifiers of the tenant abilities made on any of the abilities */
    public List<BizIdentifier> findByBizAbilityIdIn(List<Long> abilityIds) {
        // Returning early keeps an empty in (:abilityIds) list out of the SQL.
        if (abilityIds == null || abilityIds.isEmpty()) {
            return new ArrayList<>();
        }
        return nativeBizIdentifiers("select b.* from bp_biz_identifier b"
                + " join bp_tenant_ability ta on ta.tenant_ability_id = b.tenant_ability_id"
                + " where ta.ability_id in (:abilityIds) order by b.biz_identifier_id",
                params("abilityIds", abilityIds));
    }

    /** identifiers of the tenant's abilities, limited to the given abilities when the list is not empty */
    public List<BizIdentifier> findByTenantIdAndAbilityIdIn(Long tenantId, List<Long> abilityIds) {
        // Example: tenantId 5 with abilityIds [2, 3] yields where ta.tenant_id = :tenantId and
        // ta.ability_id in (:abilityIds), while a null or empty list leaves only the tenant filter
        // and returns all of the tenant's identifiers; the abilityIds parameter is added only with
        // its clause, because binding an unused name fails.
        String sql = "select b.* from bp_biz_identifier b"
                + " join bp_tenant_ability ta on ta.tenant_ability_id = b.tenant_ability_id where ta.tenant_id = :tenantId";
        Map<String, Object> params = params("tenantId", tenantId);
        if (abilityIds != null && !abilityIds.isEmpty()) {
            sql += " and ta.ability_id in (:abilityIds)";
            params.put("abilityIds", abilityIds);
        }
        return nativeBizIdentifiers(sql + " order by b.biz_identifier_id", params);
    }

    /** identifiers of the tenant's abilities with the given data status */
    public List<BizIdentifier> findByTenantIdAndDataStatus(long tenantId, String dataStatus) {
        return nativeBizIdentifiers("select b.* from bp_biz_identifier b"
                + " join bp_tenant_ability ta on ta.tenant_ability_id = b.tenant_ability_id"
                + " where ta.tenant_id = :tenantId and b.data_status = :dataStatus order by b.biz_identifier_id",
                params("tenantId", tenantId, "dataStatus", dataStatus));
    }

    /** valid identifiers counted by tenant: TENANT_ID (Long), NAME (the tenant's name), COUNT (Long) */
    public List<Map> findCountAndNameGroupByTenantIdBySql() {
        // Only identifiers with data status '1' are counted, and tenants with none do not appear;
        // numeric cells may come back as BigInteger or another Number type, so each goes through
        // toLong.
        List<Object[]> rows = entityManager.createNativeQuery("select t.tenant_id, t.name, count(b.biz_identifier_id)"
                + " from bp_biz_identifier b join bp_tenant_ability ta on ta.tenant_ability_id = b.tenant_ability_id"
                + " join bp_tenant t on t.tenant_id = ta.tenant_id where b.data_status = '1'"
                + " group by t.tenant_id, t.name order by t.tenant_id").getResultList();
        List<Map> ret = new ArrayList<>();
        for (Object[] row : rows) {
            Map map = new HashMap();
            map.put("TENANT_ID", toLong(row[0]));
            // A null tenant name stays null in the map.
            map.put("NAME", row[1] == null ? null : row[1].toString());
            map.put("COUNT", toLong(row[2]));
            ret.add(map);
        }
        return ret;
    }

    /** the tenant's valid identifiers counted by the catalog of their ability: NAME (the catalog's name), COUNT (Long) */
    public List<Map> findCountAndNameByTenantIdGroupByAbilityCatalogIdBySql(Long tenantId) {
        // Only catalog links with data status '1' join; an ability listed in two catalogs counts
        // its identifiers under both, so the counts can add up to more than the tenant's
        // identifiers.
        List<Object[]> rows = entityManager.createNativeQuery("select c.ability_catalog_id, c.name, count(b.biz_identifier_id)"
                + " from bp_biz_identifier b join bp_tenant_ability ta on ta.tenant_ability_id = b.tenant_ability_id"
                + " join bp_catalog_abilities ca on ca.ability_id = ta.ability_id and ca.data_status = '1'"
                + " join bp_ability_catalog c on c.ability_catalog_id = ca.ability_catalog_id"
                + " where b.data_status = '1' and ta.tenant_id = ?1"
                + " group by c.ability_catalog_id, c.name order by c.ability_catalog_id")
                .setParameter(1, tenantId).getResultList();
        List<Map> ret = new ArrayList<>();
        for (Object[] row : rows) {
            Map map = new HashMap();
            map.put("CATALOG_ID", toLong(row[0]));
            // Unlike the tenant count, a null catalog name becomes an empty string here.
            map.put("NAME", row[1] == null ? "" : row[1].toString());
            map.put("COUNT", toLong(row[2]));
            ret.add(map);
        }
        return ret;
    }

    /**
     * valid identifiers created between the two times (yyyy-MM-dd HH:mm:ss), counted by hour:
     * TIME (the hour, "0".."23"), COUNT (Long)
     */
    public List<Map> findCountAndTimeGroupByHourBySql(String start, String end) {
        // hour() and str_to_date are MySQL functions; both strings are parsed with the yyyy-MM-dd
        // HH:mm:ss pattern and between includes both ends. Hours without identifiers are absent
        // from the result rather than given a zero count.
        List<Object[]> rows = entityManager.createNativeQuery("select hour(create_date) as h, count(*)"
                + " from bp_biz_identifier where data_status = '1' and create_date between"
                + " str_to_date(?1, '%Y-%m-%d %H:%i:%s') and str_to_date(?2, '%Y-%m-%d %H:%i:%s')"
                + " group by hour(create_date) order by h")
                .setParameter(1, start).setParameter(2, end).getResultList();
        List<Map> ret = new ArrayList<>();
        for (Object[] row : rows) {
            Map map = new HashMap();
            // Example: a row (9, 4) becomes TIME "9" and COUNT 4; the hour is not zero-padded, and
            // rows are ordered numerically by h.
            map.put("TIME", row[0] == null ? "" : String.valueOf(toLong(row[0])));
            map.put("COUNT", toLong(row[1]));
            ret.add(map);
        }
        return ret;
    }

    /** number of distinct extension points the tenants' identifiers implement */
    public Long findExtensionCountBytenantIdAndImpl(List<Long> tenantIds) {
        // No tenants means nothing to count, so zero is returned without a query.
        if (tenantIds == null || tenantIds.isEmpty()) {
            return 0L;
        }
        // Only valid implementations of valid identifiers count, and an extension point
        // implemented by several identifiers or tenants counts once.
        Object count = entityManager.createNativeQuery("select count(distinct e.extension_id) from bp_extsion_impl e"
                + " join bp_biz_identifier b on b.biz_identifier_id = e.biz_identifier_id"
                + " join bp_tenant_ability ta on ta.tenant_ability_id = b.tenant_ability_id"
                + " where ta.tenant_id in (:tenantIds) and e.data_status = '1' and b.data_status = '1'")
                .setParameter("tenantIds", tenantIds).getSingleResult();
        return toLong(count);
    }

    /** number of implementations of the extension point */
    public int countExtensionImplByExtensionId(Long extensionId) {
        // The long count is narrowed to int, so a count above Integer.MAX_VALUE would wrap.
        return (int) extsionImplRepository.countByExtensionId(extensionId);
    }

    public List<ExtsionImpl> findAllExtensionImpl() {
        return extsionImplRepository.findAll();
    }

    public List<ExtsionImpl> findByExtensionId(Long extensionId) {
        return extsionImplRepository.findByExtensionId(extensionId);
    }

    public List<ExtsionImpl> findExtensionImplByBizIdentifierIdIn(List<Long> bizIdentifierIds) {
        // The guard keeps an empty IN list out of the derived query.
        if (bizIdentifierIds == null || bizIdentifierIds.isEmpty()) {
            return new ArrayList<>();
        }
        return extsionImplRepository.findByBizIdentifierIdIn(bizIdentifierIds);
    }

    public List<ExtsionImpl> findExtensionImplByBizIdentifierIdAndExtensionId(Long bizIdentifierId, Long extensionId) {
        return extsionImplRepository.findByBizIdentifierIdAndExtensionId(bizIdentifierId, extensionId);
    }

    public List<ExtsionImpl> findByDataStatusAndCreateDateBetweenOfExtsionImpl(String dataStatus, Date start, Date end) {
        return extsionImplRepository.findByDataStatusAndCreateDateBetween(dataStatus, start, end);
    }

    /** the methods of a class implementation: IMPL_METHOD_ID, METHOD_IMPL_TYPE (Before, After, ...), NAME */
    public List<Map> findByClassExtImpl(Long extsionImplId) {
        // Methods arrive in id order from the repository; a method with no type gives a null
        // METHOD_IMPL_TYPE instead of failing on getCode.
        List<Map> ret = new ArrayList<>();
        for (ClassImplMethod method : implMethodRepository.findByClassExtImplIdOrderByImplMethodId(extsionImplId)) {
            Map map = new HashMap();
            map.put("IMPL_METHOD_ID", method.getImplMethodId());
            map.put("METHOD_IMPL_TYPE", method.getMethodImplType() == null ? null : method.getMethodImplType().getCode());
            map.put("NAME", method.getName());
            ret.add(map);
        }
        return ret;
    }

    /**
     * every valid implementation with its identifier and extension point: BIZ_IDENTIFIER_ID, BIZ_CODE,
     * EXTSION_IMPL_ID, EXTENSION_ID, EXTENSION_CODE, TYPE, CLASS_FULL_NAME
     */
    public List<Map> findAllBizIdentifyCodeExtensionToRedis() {
        // The inner join drops implementations whose identifier row is missing, while the left
        // join keeps implementations with no extension point row, giving a null EXTENSION_CODE.
        // Rows are sorted by identifier and then implementation, so one identifier's rows are
        // adjacent.
        List<Object[]> rows = entityManager.createNativeQuery("select b.biz_identifier_id, b.code, e.extsion_impl_id,"
                + " e.extension_id, x.code as extension_code, e.type, e.class_full_name from bp_extsion_impl e"
                + " join bp_biz_identifier b on b.biz_identifier_id = e.biz_identifier_id"
                + " left join bp_extension x on x.extension_id = e.extension_id"
                + " where b.data_status = '1' and e.data_status = '1' order by b.biz_identifier_id, e.extsion_impl_id")
                .getResultList();
        List<Map> ret = new ArrayList<>();
        for (Object[] row : rows) {
            Map map = new HashMap();
            map.put("BIZ_IDENTIFIER_ID", toLong(row[0]));
            map.put("BIZ_CODE", row[1] == null ? null : row[1].toString());
            map.put("EXTSION_IMPL_ID", toLong(row[2]));
            map.put("EXTENSION_ID", toLong(row[3]));
            map.put("EXTENSION_CODE", row[4] == null ? null : row[4].toString());
            map.put("TYPE", row[5] == null ? null : row[5].toString());
            map.put("CLASS_FULL_NAME", row[6] == null ? null : row[6].toString());
            ret.add(map);
        }
        return ret;
    }

    /**
     * Every key in the map must be a :name present in the SQL, since JPA rejects binding an
     * unknown parameter name.
     */
    private List<BizIdentifier> nativeBizIdentifiers(String sql, Map<String, Object> params) {
        Query query = entityManager.createNativeQuery(sql, BizIdentifier.class);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            query.setParameter(entry.getKey(), entry.getValue());
        }
        return query.getResultList();
    }

    /**
     * Arguments alternate key and value: params("a", 1, "b", 2) gives {a=1, b=2}. A trailing key
     * without a value is dropped because the loop needs i + 1 in range, and a non-String key
     * throws ClassCastException. The map is mutable, so callers can add entries later.
     */
    private static Map<String, Object> params(Object... keyValues) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put((String) keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    /**
     * Null passes through as null, and any Number, BigInteger included, becomes its long value, so
     * a BigDecimal 3.9 would become 3; a value that is not a Number throws ClassCastException.
     */
    private static Long toLong(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof BigInteger) {
            return ((BigInteger) value).longValue();
        }
        return ((Number) value).longValue();
    }
}
