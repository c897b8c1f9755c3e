/*
 * Read-only lookups over extension points, their enum values and the business identifiers that
 * implement them, each run in a read-only transaction. Most methods pass straight to the
 * repositories, adding null or empty guards so callers get null or an empty list rather than a
 * query with a missing argument. Two methods flatten results into ordered maps. The
 * business-identifier query builds rows keyed by upper-case column names. The cache dump joins
 * each extension with its domain service code through the static extensionToMap, which callers can
 * use without this bean.
 */
package com.ai.bmg.domain.service;

import com.ai.bmg.domain.model.ClassExtension;
import com.ai.bmg.domain.model.DomainService;
import com.ai.bmg.domain.model.EnumExtension;
import com.ai.bmg.domain.model.EnumValue;
import com.ai.bmg.domain.model.Extension;
import com.ai.bmg.domain.model.TextExtension;
import com.ai.bmg.domain.repository.DomainRepositoryCustom;
import com.ai.bmg.domain.repository.DomainServiceRepository;
import com.ai.bmg.domain.repository.EnumValueRepository;
import com.ai.bmg.domain.repository.ExtensionRepository;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Service
@Transactional(readOnly = true)
public class ExtensionQueryService {

    @Autowired
    private ExtensionRepository extensionRepository;
    @Autowired
    private EnumValueRepository enumValueRepository;
    @Autowired
    private DomainServiceRepository domainServiceRepository;
    @Autowired
    private DomainRepositoryCustom domainRepositoryCustom;

    public Extension findExtension(Long extensionId) {
        // A null id returns null before reaching Spring Data's findById, which rejects null.
        if (extensionId == null) {
            return null;
        }
        return extensionRepository.findById(extensionId).orElse(null);
    }

    public List<Extension> findByDataStatus(String dataStatus) {
        return extensionRepository.findByDataStatus(dataStatus);
    }

    public List<Extension> findByDomainClassInterfaceId(Long domainClassInterfaceId) {
        return extensionRepository.findByDomainClassInterfaceId(domainClassInterfaceId);
    }

    public List<Extension> findByDomainServiceId(Long domainServiceId) {
        return extensionRepository.findByDomainServiceId(domainServiceId);
    }

    public List<Extension> findByCodesIn(List<String> codes) {
        // An empty IN list is never sent to the repository; the list returned in its place is a
        // new, mutable one.
        if (codes == null || codes.isEmpty()) {
            return new ArrayList<>();
        }
        return extensionRepository.findByCodeIn(codes);
    }

    public List<Extension> findByExtensionIdIn(List<Long> extensionIds) {
        if (extensionIds == null || extensionIds.isEmpty()) {
            return new ArrayList<>();
        }
        return extensionRepository.findByExtensionIdIn(extensionIds);
    }

    public Extension findByCodeAndDomainServiceId(String code, Long domainServiceId) {
        // Several rows can match; the first in the repository's order wins, and none gives null.
        List<Extension> list = extensionRepository.findByCodeAndDomainServiceId(code, domainServiceId);
        return list.isEmpty() ? null : list.get(0);
    }

    public EnumValue findByEnumId(Long enumValueId) {
        if (enumValueId == null) {
            return null;
        }
        return enumValueRepository.findById(enumValueId).orElse(null);
    }

    public List<EnumValue> findByEnumCode(String code) {
        return enumValueRepository.findByCode(code);
    }

    /**
     * The business identifiers implementing the extension point: BIZ_IDENTIFIER_ID, BIZ_IDENTIFIER_CODE,
     * BIZ_IDENTIFIER_NAME, EXT_IMPL_ID, IMPL_DESC.
     */
    public List<Map> findBizExtImplByExtensionId(Long extensionId) {
        // One row per pair of identifier and implementation of this extension, so an identifier
        // with two implementations appears twice. Rows are sorted by identifier id.
        List<Object[]> rows = domainRepositoryCustom.getEntityManager().createQuery(
                "select b.bizIdentifierId, b.code, b.name, i.extsionImplId, i.implDesc from BizIdentifier b"
                        + " join b.extsionImplList i where i.extensionId = :extensionId order by b.bizIdentifierId", Object[].class)
                .setParameter("extensionId", extensionId).getResultList();
        List<Map> ret = new ArrayList<>();
        for (Object[] row : rows) {
            // A LinkedHashMap keeps insertion order, so each serialized row lists its columns in
            // the select's order.
            Map map = new LinkedHashMap();
            map.put("BIZ_IDENTIFIER_ID", row[0]);
            map.put("BIZ_IDENTIFIER_CODE", row[1]);
            map.put("BIZ_IDENTIFIER_NAME", row[2]);
            map.put("EXT_IMPL_ID", row[3]);
            map.put("IMPL_DESC", row[4]);
            ret.add(map);
        }
        return ret;
    }

    /** Every valid extension point with its domain service code and defaults, for the metadata cache. */
    public List<Map> findAllExtensionInfoToRedis() {
        // Codes are loaded once up front, so the loop below does a map lookup per extension
        // instead of a query each.
        Map<Long, String> serviceCodes = new HashMap<>();
        for (DomainService domainService : domainServiceRepository.findAll()) {
            serviceCodes.put(domainService.getDomainServiceId(), domainService.getCode());
        }
        List<Map> ret = new ArrayList<>();
        // Only extensions whose dataStatus is "1" are included.
        for (Extension extension : extensionRepository.findByDataStatus("1")) {
            Map map = extensionToMap(extension);
            // An extension whose domainServiceId is null, or names no loaded service, gets a null
            // domainServiceCode.
            map.put("domainServiceCode", serviceCodes.get(extension.getDomainServiceId()));
            ret.add(map);
        }
        return ret;
    }

    /**
     * An extension point as the UI reads and sends it back: extensionId, code, name, type, description,
     * domainServiceId, domainClassInterfaceId, defaultImplClass, defaultImplMethodName, defaultText, extensionEnumList.
     */
    public static Map extensionToMap(Extension extension) {
        // Shared fields come first; fields specific to one type are added by the first branch
        // whose instanceof check matches.
        Map map = new LinkedHashMap();
        map.put("extensionId", extension.getExtensionId());
        map.put("code", extension.getCode());
        map.put("name", extension.getName());
        map.put("type", extension.getType());
        map.put("description", extension.getDescription());
        map.put("domainServiceId", extension.getDomainServiceId());
        map.put("domainClassInterfaceId", extension.getDomainClassInterfaceId());
        map.put("dataStatus", extension.getDataStatus());
        if (extension instanceof ClassExtension) {
            map.put("defaultImplClass", ((ClassExtension) extension).getDefaultImplClass());
            map.put("defaultImplMethodName", ((ClassExtension) extension).getDefaultImplMethodName());
        } else if (extension instanceof TextExtension) {
            map.put("defaultText", ((TextExtension) extension).getDefaultText());
        } else if (extension instanceof EnumExtension) {
            List<Map> enums = new ArrayList<>();
            // Each enum entry repeats the parent's extensionId, so an entry can still be traced
            // when read apart from its parent map.
            for (EnumValue enumValue : ((EnumExtension) extension).getEnumValueList()) {
                Map e = new LinkedHashMap();
                e.put("enumValueId", enumValue.getEnumValueId());
                e.put("extensionId", extension.getExtensionId());
                e.put("code", enumValue.getCode());
                e.put("name", enumValue.getName());
                e.put("isDefault", enumValue.getIsDefault());
                enums.add(e);
            }
            map.put("extensionEnumList", enums);
        }
        return map;
    }
}
