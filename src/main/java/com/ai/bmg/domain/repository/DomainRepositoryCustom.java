/*
 * Hand-written queries kept beside the derived repositories. Two finders load domain services and
 * copy fields of each service's owning domain into the service's custom properties map, so a
 * caller gets service and domain data in one object; both finders go through fillDomainProperties.
 * parametersXmlformat turns a stored XML parameter tree into nested JSON groups, recursing through
 * buildChildren. The injected EntityManager is also exposed so other services can run their own
 * JPQL.
 */
package com.ai.bmg.domain.repository;

import com.ai.bmg.domain.model.Domain;
import com.ai.bmg.domain.model.DomainService;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.springframework.stereotype.Repository;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Repository
public class DomainRepositoryCustom {

    @PersistenceContext
    private EntityManager entityManager;

    /**
     * Valid domain services whose code is like serviceCode and whose domain's name is like dirName (blank means any),
     * each carrying DOMAIN_ID, DOMAIN_NAME, DOMAIN_CODE, DOMAIN_VERSION and DIR_NAME in its custom properties.
     */
    public List<DomainService> findDomainServicesByDomainNameLikeAndNameLike(String serviceCode, String dirName) {
        // The join and the dataStatus '1' filter are fixed, and the optional filters are appended
        // after them. The same two flags later decide which parameters to bind, because JPA
        // rejects binding a name that the query does not contain.
        StringBuilder jpql = new StringBuilder("select s, d from DomainService s, Domain d where s.domainId = d.domainId and s.dataStatus = '1'");
        boolean hasCode = serviceCode != null && !serviceCode.trim().isEmpty();
        boolean hasDir = dirName != null && !dirName.trim().isEmpty();
        if (hasCode) {
            jpql.append(" and s.code like :serviceCode");
        }
        if (hasDir) {
            jpql.append(" and d.name like :dirName");
        }
        jpql.append(" order by s.domainServiceId");
        TypedQuery<Object[]> query = entityManager.createQuery(jpql.toString(), Object[].class);
        if (hasCode) {
            // Trimmed input is wrapped in % for a contains match, so ' ord ' becomes '%ord%'.
            query.setParameter("serviceCode", "%" + serviceCode.trim() + "%");
        }
        if (hasDir) {
            query.setParameter("dirName", "%" + dirName.trim() + "%");
        }
        List<DomainService> ret = new ArrayList<>();
        // Each row is [DomainService, Domain] in select order. The inner join means the domain
        // here is never null.
        for (Object[] row : query.getResultList()) {
            DomainService domainService = (DomainService) row[0];
            fillDomainProperties(domainService, (Domain) row[1]);
            ret.add(domainService);
        }
        return ret;
    }

    /** Domain services of the given ids, each carrying its domain's properties (see findDomainServicesByDomainNameLikeAndNameLike). */
    public List<DomainService> findDomainServicesByServiceIdsIn(List<Long> domainServiceIds) {
        List<DomainService> ret = new ArrayList<>();
        // Null or empty ids return an empty list without running a query with an empty in list.
        // Unlike the name search, this finder applies no dataStatus filter.
        if (domainServiceIds == null || domainServiceIds.isEmpty()) {
            return ret;
        }
        List<DomainService> services = entityManager.createQuery(
                "select s from DomainService s where s.domainServiceId in :ids order by s.domainServiceId", DomainService.class)
                .setParameter("ids", domainServiceIds).getResultList();
        // Caches domains by id so services that share a domain cost one find. A domain that is
        // missing is cached as null, and because containsKey tests the key, it is still looked up
        // only once.
        Map<Long, Domain> domains = new HashMap<>();
        for (DomainService domainService : services) {
            Long domainId = domainService.getDomainId();
            // A service with no domainId, or whose domain no longer exists, is returned with its
            // properties untouched.
            Domain domain = null;
            if (domainId != null) {
                if (!domains.containsKey(domainId)) {
                    domains.put(domainId, entityManager.find(Domain.class, domainId));
                }
                domain = domains.get(domainId);
            }
            fillDomainProperties(domainService, domain);
            ret.add(domainService);
        }
        return ret;
    }

    private void fillDomainProperties(DomainService domainService, Domain domain) {
        Map<String, Object> props = domainService.getCustomProperties();
        // A null domain leaves the map unchanged.
        if (domain == null) {
            return;
        }
        // Writes into the service's own map, so calling this again overwrites the same keys. A
        // value is null wherever the matching domain field is null.
        props.put("DOMAIN_ID", domain.getDomainId());
        props.put("DOMAIN_NAME", domain.getName());
        props.put("DOMAIN_CODE", domain.getCode());
        props.put("DOMAIN_VERSION", domain.getVersion());
        // DIR_NAME falls back to the domain name only when jarPackageName is null; an empty
        // jarPackageName is kept as it is.
        props.put("DIR_NAME", domain.getJarPackageName() != null ? domain.getJarPackageName() : domain.getName());
        props.put("GROUP_ID", domain.getGroupId());
        props.put("ARTIFACT_ID", domain.getArtifactId());
    }

    /**
     * Turns a class interface's INOUT_MAP_KEY xml (root/children[isRoot]/children[id=return|inparam]/children...)
     * back into the JSON the UI sends: [{paramKey:"return"|"inparam", children:[{paramKey, paramName, paramType, children}]}].
     */
    public JSONArray parametersXmlformat(String xml) throws Exception {
        JSONArray ret = new JSONArray();
        if (xml == null || xml.trim().isEmpty()) {
            return ret;
        }
        // Null or blank xml has already returned an empty array; malformed xml makes parseText
        // throw a DocumentException to the caller.
        Document document = DocumentHelper.parseText(xml);
        Element root = document.getRootElement();
        List<Element> serviceNodes = root.elements("children");
        // Flattens two fixed levels: every parameter group under every service node becomes one
        // top-level entry, appended in document order.
        for (Element serviceNode : serviceNodes) {
            for (Element paramGroup : serviceNode.elements("children")) {
                // new JSONObject(true) keeps keys in insertion order, so paramKey comes before
                // children in the output.
                JSONObject group = new JSONObject(true);
                group.put("paramKey", paramGroup.attributeValue("id"));
                group.put("children", buildChildren(paramGroup));
                ret.add(group);
            }
        }
        return ret;
    }

    /**
     * Depth-first recursion over child elements named children. A leaf gets no children key, while
     * a parameter group always gets one, even when it is empty. A missing attribute is stored as
     * null. For example, a node with id user, name User and type Object that holds an age node
     * yields {paramKey:user, paramName:User, paramType:Object, children:[{paramKey:age, …}]}.
     */
    private JSONArray buildChildren(Element parent) {
        JSONArray children = new JSONArray();
        for (Element node : parent.elements("children")) {
            JSONObject child = new JSONObject(true);
            child.put("paramKey", node.attributeValue("id"));
            child.put("paramName", node.attributeValue("name"));
            child.put("paramType", node.attributeValue("type"));
            JSONArray sub = buildChildren(node);
            if (!sub.isEmpty()) {
                child.put("children", sub);
            }
            children.add(child);
        }
        return children;
    }

    /**
     * Lets query services run their own JPQL within the same persistence context.
     */
    public EntityManager getEntityManager() {
        return entityManager;
    }
}
