/*
 * Forwards each call to one domain query service and returns its list of maps unchanged, to supply
 * the data structures loaded into Redis. Because @Transactional is on the class, each public
 * method runs inside a Spring transaction. Exceptions from the delegates are not caught here.
 */
package com.ai.bmg.bmgwebboot.service.impl;

import com.ai.bmg.biz_identifier.service.BizIdentifierQueryService;
import com.ai.bmg.bmgwebboot.service.interfaces.IRedisSV;
import com.ai.bmg.domain.service.DomainClassQueryService;
import com.ai.bmg.domain.service.ExtensionQueryService;
import com.ai.bmg.tenant.service.TenantAbilityQueryService;
import com.ai.bmg.tenant.service.TenantQueryService;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 获取需要使用到的动态数据结构
 *
 */
@Service
@Transactional
public class RedisSV implements IRedisSV {


    private static final Logger log = LoggerFactory.getLogger(RedisSV.class);

    @Autowired
    private TenantAbilityQueryService tenantAbilityQueryService;

    @Autowired
    private ExtensionQueryService extensionQueryService;

    @Autowired
    private BizIdentifierQueryService bizIdentifierQueryService;

    @Autowired
    private DomainClassQueryService domainClassQueryService;

    @Autowired
    private TenantQueryService tenantQueryService;

    @Override
    public List<Map> getAllTenantAbilityInfoToRedis() throws Exception {
        return tenantAbilityQueryService.getAllTenantAbilityInfoToRedis();
    }

    @Override
    public List<Map> findAllExtensionInfoToRedis() throws Exception {
        return extensionQueryService.findAllExtensionInfoToRedis();
    }

    @Override
    public List<Map> findAllBizIdentifyCodeExtensionToRedis() throws Exception {
        return bizIdentifierQueryService.findAllBizIdentifyCodeExtensionToRedis();
    }

    @Override
    public List<Map> getAllDomainClassInfoToRedis() throws Exception {
        return domainClassQueryService.findAllDomainClassInfoToRedis();
    }

    @Override
    public List<Map> findTenantScenarioAbiList() throws Exception {
        // Passes null for both arguments of findTenantScenarioAbiList, so any selection by those
        // arguments is left to the query service.
        return tenantQueryService.findTenantScenarioAbiList(null, null);
    }

}
