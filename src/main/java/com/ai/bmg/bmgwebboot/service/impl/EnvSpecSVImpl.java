/*
 * Keeps environment specifications, records that form a parent-child tree, and returns them as
 * saved entities, nested map trees or flat row maps. Reads go through the repository and keep only
 * records whose data status is "1". operateEnvSpec dispatches on an operation code and reports
 * success or failure in a RESULT_CODE/RESULT_MSG map instead of throwing. Its two private helpers
 * check that a parent id points at a live record, and that re-parenting would not put a spec under
 * itself or under one of its own descendants. Parent ids of null, zero or below all mean a
 * top-level spec.
 */
package com.ai.bmg.bmgwebboot.service.impl;

import com.ai.bmg.bmgwebboot.service.interfaces.IEnvSpecSV;
import com.ai.bmg.bmgwebboot.utils.DateUtil;
import com.ai.bmg.envspec.model.EnvSpec;
import com.ai.bmg.envspec.repository.EnvSpecRepository;
import com.ai.bmg.tenant.service.TenantQueryService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 环境规格：环境信息项的规格树（parentEnvSpecId 为空或 0 的是顶层）
 */
@Service
@Transactional
public class EnvSpecSVImpl implements IEnvSpecSV {

    private static final Logger log = LoggerFactory.getLogger(EnvSpecSVImpl.class);

    /**
     * Data status of a live spec: lookups filter on it and new specs get it. A spec with any other
     * status counts as missing.
     */
    private static final String VALID = "1";

    @Autowired
    private EnvSpecRepository envSpecRepository;

    /**
     * Used only before a delete, to refuse removing a spec that tenant environment items still
     * reference.
     */
    @Autowired
    private TenantQueryService tenantQueryService;

    /**
     * 按名称、编码（均为包含匹配，空则不限）查询环境规格；EnvController 先传名称后传编码
     */
    @Override
    public List<EnvSpec> findEnvListByNameAndCode(String name, String code) throws Exception {
        return envSpecRepository.findByNameAndCode(name, code);
    }

    @Override
    public EnvSpec saveEnvSpec(EnvSpec env) throws Exception {
        Date now = new Date();
        // A parent id of zero or less is stored as null, the same top-level marker that
        // operateEnvSpec uses.
        if (null != env.getParentEnvSpecId() && env.getParentEnvSpecId() <= 0L) {
            env.setParentEnvSpecId(null);
        }
        // An existing create date is kept, so saving an edited record does not reset it; the done
        // date below is refreshed on every save.
        if (null == env.getCreateDate()) {
            env.setCreateDate(now);
        }
        env.setDoneDate(now);
        if (null == env.getDataStatus()) {
            env.setDataStatus(VALID);
        }
        return envSpecRepository.save(env);
    }

    /**
     * 环境规格树：envSpecId、envSpecCode、envSpecName、parentEnvSpecId、remark，子节点在 envItemList（children 同）
     */
    @Override
    public List<Map> getAllEnvSpecInfo() throws Exception {
        // Only live specs take part, in id order, and the LinkedHashMap keeps that order for the
        // roots and for each child list.
        List<EnvSpec> envSpecs = envSpecRepository.findByDataStatusOrderByEnvSpecId(VALID);
        Map<Long, Map> nodes = new LinkedHashMap<>();
        for (EnvSpec envSpec : envSpecs) {
            Map node = new HashMap();
            node.put("envSpecId", envSpec.getEnvSpecId());
            node.put("envSpecCode", envSpec.getCode());
            node.put("envSpecName", envSpec.getName());
            node.put("parentEnvSpecId", null == envSpec.getParentEnvSpecId() ? 0L : envSpec.getParentEnvSpecId());
            node.put("remark", envSpec.getRemark());
            // The same list object is stored under both keys, so a child added through one key
            // also appears under the other.
            List<Map> children = new ArrayList<>();
            node.put("envItemList", children);
            node.put("children", children);
            nodes.put(envSpec.getEnvSpecId(), node);
        }
        List<Map> roots = new ArrayList<>();
        // This second pass runs after every node exists, so a child whose parent has a larger id
        // still finds it.
        for (EnvSpec envSpec : envSpecs) {
            Map node = nodes.get(envSpec.getEnvSpecId());
            Map parent = null == envSpec.getParentEnvSpecId() ? null : nodes.get(envSpec.getParentEnvSpecId());
            // A node becomes a root when it has no parent, when its parent is not among the live
            // specs, or when it names itself as parent. For example, a node whose parent 7 is
            // deleted or not live shows at top level.
            if (null == parent || parent == node) {
                roots.add(node);
            } else {
                ((List<Map>) parent.get("envItemList")).add(node);
            }
        }
        return roots;
    }

    /**
     * 环境规格列表（名称、编码或备注包含 search，空则全部）
     */
    @Override
    public List<Map> getEnvSpecList(String search) throws Exception {
        // The search text is trimmed before the repository query, and null is passed on as it is.
        List<EnvSpec> envSpecs = envSpecRepository.findBySearch(null == search ? null : search.trim());
        Map<Long, EnvSpec> all = new HashMap<>();
        // All live specs are loaded once into a map, so each row's parent code and name come from
        // memory instead of one query per row.
        for (EnvSpec envSpec : envSpecRepository.findByDataStatusOrderByEnvSpecId(VALID)) {
            all.put(envSpec.getEnvSpecId(), envSpec);
        }
        List<Map> retList = new ArrayList<>();
        for (EnvSpec envSpec : envSpecs) {
            EnvSpec parent = null == envSpec.getParentEnvSpecId() ? null : all.get(envSpec.getParentEnvSpecId());
            Map map = new HashMap();
            map.put("ENV_SPEC_ID", envSpec.getEnvSpecId());
            map.put("CODE", envSpec.getCode());
            map.put("NAME", envSpec.getName());
            map.put("PARENT_ENV_SPEC_ID", null == envSpec.getParentEnvSpecId() ? 0L : envSpec.getParentEnvSpecId());
            // A parent that is absent or not live gives an empty code and name, though
            // PARENT_ENV_SPEC_ID still shows the stored id.
            map.put("PARENT_CODE", null == parent ? "" : parent.getCode());
            map.put("PARENT_NAME", null == parent ? "" : parent.getName());
            map.put("REMARK", null == envSpec.getRemark() ? "" : envSpec.getRemark());
            map.put("DONE_DATE", DateUtil.parseDate2String(envSpec.getDoneDate(), null));
            map.put("CREATE_DATE", DateUtil.parseDate2String(envSpec.getCreateDate(), null));
            map.put("OP_ID", envSpec.getOpId());
            retList.add(map);
        }
        return retList;
    }

    /**
     * 环境规格的新增（ADD）、修改（MOD）、删除（DEL）；EnvController 依次传入操作员、操作类型、规格ID、父规格ID、编码、名称
     */
    @Override
    public Map operateEnvSpec(String opId, String operType, Long envSpecId, Long parentEnvSpecId, String code,
                              String name) throws Exception {
        // The reply starts as a failure with code "0". Only a branch that completes sets "1";
        // every early return leaves "0" with its own message.
        Map retMap = new HashMap();
        retMap.put("RESULT_CODE", "0");
        retMap.put("RESULT_MSG", "执行失败！");
        Date nowDate = new Date();
        // Non-positive parent ids become null before any branch. ADD then creates a top-level
        // spec, and MOD leaves the current parent unchanged.
        Long parentId = (null == parentEnvSpecId || parentEnvSpecId <= 0L) ? null : parentEnvSpecId;

        if ("ADD".equals(operType)) {
            if (StringUtils.isBlank(code) || StringUtils.isBlank(name)) {
                retMap.put("RESULT_MSG", " 环境规格编码和名称不能为空！");
                return retMap;
            }
            // Code uniqueness is checked only among live specs, so a code held by a record with
            // another status does not block the add.
            if (!envSpecRepository.findByCodeAndDataStatus(code, VALID).isEmpty()) {
                retMap.put("RESULT_MSG", " 该环境规格编码:<" + code + ">已存在，不予新增！");
                return retMap;
            }
            // The parent must exist and be live; with no parent id this check is skipped.
            if (null != parentId && !isValid(parentId)) {
                retMap.put("RESULT_MSG", " 父环境规格ID:<" + parentId + ">不存在，不予新增！");
                return retMap;
            }
            EnvSpec envSpec = new EnvSpec();
            envSpec.setCode(code);
            envSpec.setName(name);
            envSpec.setParentEnvSpecId(parentId);
            envSpec.setCreateDate(nowDate);
            envSpec.setDoneDate(nowDate);
            envSpec.setCreateOpId(opId);
            envSpec.setOpId(opId);
            envSpec.setDataStatus(VALID);
            envSpec = envSpecRepository.save(envSpec);
            retMap.put("RESULT_CODE", "1");
            retMap.put("RESULT_MSG", " 新增环境规格成功！");
            retMap.put("ENV_SPEC_ID", envSpec.getEnvSpecId());
        } else if ("MOD".equals(operType)) {
            // A null id, or a record that is not live, is treated as not found.
            EnvSpec envSpec = null == envSpecId ? null : envSpecRepository.findById(envSpecId).orElse(null);
            if (null == envSpec || !VALID.equals(envSpec.getDataStatus())) {
                retMap.put("RESULT_MSG", " 该环境规格ID:<" + envSpecId + ">不存在，不予修改！");
                return retMap;
            }
            // A blank code or name keeps the stored value. A matching code is a conflict only when
            // it belongs to a different spec, so resubmitting a spec's own code passes.
            if (StringUtils.isNotBlank(code)) {
                for (EnvSpec same : envSpecRepository.findByCodeAndDataStatus(code, VALID)) {
                    if (!same.getEnvSpecId().equals(envSpecId)) {
                        retMap.put("RESULT_MSG", " 该环境规格编码:<" + code + ">已存在，不予修改！");
                        return retMap;
                    }
                }
                envSpec.setCode(code);
            }
            if (StringUtils.isNotBlank(name)) {
                envSpec.setName(name);
            }
            if (null != parentId) {
                // isInSubtree is true when the new parent is this spec itself or one of its
                // descendants. For example, moving spec 3 under its child 8 would close the loop
                // 3, 8, 3, so it is refused.
                if (isInSubtree(envSpecId, parentId) || !isValid(parentId)) {
                    retMap.put("RESULT_MSG", " 父环境规格ID:<" + parentId + ">不可用，不予修改！");
                    return retMap;
                }
                envSpec.setParentEnvSpecId(parentId);
            }
            envSpec.setOpId(opId);
            envSpec.setDoneDate(nowDate);
            envSpecRepository.save(envSpec);
            retMap.put("RESULT_CODE", "1");
            retMap.put("RESULT_MSG", " 编辑环境规格成功！");
            retMap.put("ENV_SPEC_ID", envSpec.getEnvSpecId());
        } else if ("DEL".equals(operType)) {
            EnvSpec envSpec = null == envSpecId ? null : envSpecRepository.findById(envSpecId).orElse(null);
            if (null == envSpec || !VALID.equals(envSpec.getDataStatus())) {
                retMap.put("RESULT_MSG", " 该环境规格ID:<" + envSpecId + ">不存在，不予删除！");
                return retMap;
            }
            // Deletion is refused while any live child exists, so specs are removed leaf first.
            if (!envSpecRepository.findByParentEnvSpecIdAndDataStatus(envSpecId, VALID).isEmpty()) {
                retMap.put("RESULT_MSG", " 该环境规格:<" + envSpec.getName() + ">下存在子规格，不予删除！");
                return retMap;
            }
            if (!tenantQueryService.findTenantItemByEnvSpecId(envSpecId).isEmpty()) {
                retMap.put("RESULT_MSG", " 该环境规格:<" + envSpec.getName() + ">已被租户环境使用，不予删除！");
                return retMap;
            }
            // The row is removed through the repository outright, rather than having its data
            // status changed.
            envSpecRepository.delete(envSpec);
            retMap.put("RESULT_CODE", "1");
            retMap.put("RESULT_MSG", " 删除环境规格成功！");
        } else {
            // Any operation code other than ADD, MOD or DEL, including null, ends here with the
            // failure reply.
            retMap.put("RESULT_MSG", " 操作类型不能为空，请检查操作类型字段！");
        }
        return retMap;
    }

    /**
     * True only when a record with this id exists and carries the live status.
     */
    private boolean isValid(Long envSpecId) {
        EnvSpec envSpec = envSpecRepository.findById(envSpecId).orElse(null);
        return null != envSpec && VALID.equals(envSpec.getDataStatus());
    }

    /**
     * Walks up from candidateId through parent ids and returns true if envSpecId appears on the
     * way, the candidate included. The visited set stops the walk if stored parents already loop,
     * and a missing record or a null parent ends it with false.
     */
    private boolean isInSubtree(Long envSpecId, Long candidateId) {
        Set<Long> visited = new HashSet<>();
        Long current = candidateId;
        while (null != current && visited.add(current)) {
            if (current.equals(envSpecId)) {
                return true;
            }
            EnvSpec spec = envSpecRepository.findById(current).orElse(null);
            current = null == spec ? null : spec.getParentEnvSpecId();
        }
        return false;
    }
}
