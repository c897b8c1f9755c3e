/*
 * Groups the string and integer codes shared across the application into nested interfaces, one
 * per concept, so each status, type or map key is named in one place. Interface fields are
 * implicitly public, static and final, so every value here is a compile-time constant.
 */
package com.ai.bmg.bmgwebboot.constants;

public interface BmgBootConstants {

    /**
     * The same digit means different things across groups: "0" is UNAPPROVED here but INACTIVE in
     * SCENARIO_STATUS, so a code is only meaningful together with its group.
     */
    public interface NOTICE_STATUS{
        public String UNAPPROVED = "0";
        public String ACTIVE = "1";
        public String INACTIVE = "2";
        public String NOTACTIVE = "3";
        public String EXPIRE = "4";
    }
    public interface DATA_STATUS{
        public String VALID_STATUS = "1";
        public String EXPIRE_STATUS = "0";
    }
    public interface SCENARIO_STATUS{
        public String INACTIVE = "0";
        public String ACTIVE = "1";
        public String UNAPPROVED = "2";
    }
    public interface ABILITY_SOURCE{
        public String CREATE = "0";
        public String VOB = "1";
        public String SCAN = "2";
    }
    public interface ABILITY_STATUS{
        public String INACTIVE = "0";
        public String ACTIVE = "1";
        public String RELEASE = "2";
    }
    /**
     * Unlike the other groups these are Integer, so they must be compared with Integer values, not
     * with digit strings such as "0".
     */
    public interface ABILITY_FLOW_TYPE{
        public Integer WORKFLOW = 0;
        public Integer SERVICE_FLOW = 1;
        public Integer SINGLE_SERVICE = 2;
    }
    /**
     * These are lower-case words while OPER_TYPE below uses upper case, so the two sets never
     * match each other as strings.
     */
    public  interface OP_STATUS{
        public String INIT = "init";
        public String ADD = "add";
        public String DELETE = "delete";
        public String MOD = "mod";
    }
    public interface BIZ_IMPL_TYPE{
        public String ClassExtImpl = "ClassExtImpl";
        public String ScriptExtImpl = "ScriptExtImpl";
        public String EnumExtImpl = "EnumExtImpl";
        public String TextExtImpl = "TextExtImpl";
    }
    public interface EXT_CLASS_TYPE{
        public String ClassExension = "ClassExtension";
        public String EnumExtension = "EnumExtension";
        public String TextExtension = "TextExtension";
    }
    public interface AEWrapperKey{
        public String WRAPPER_IMPL_KEY = "WRAPPER_IMPL_KEY";
        public String ONE_DOMAIN = "ONE_DOMAIN";
        public String MANY_DOMAIN = "MANY_DOMAIN";
        public String MANY_BIZ = "MANY_BIZ";
    }
    /**
     * A field here shares the name RESULT_MSG with its enclosing interface, and another shares
     * RESULT_CODE with the next group, so references need the group prefix to pick the right one.
     */
    public interface RESULT_MSG{
        public String RESULT_CODE = "RESULT_CODE";
        public String RESULT_TYPE = "RESULT_TYPE";
        public String RESULT_MSG = "RESULT_MSG";
        public String DATAS = "DATAS";
        public String TOTAL ="TOTAL";
    }
    /**
     * "1" is the only success value; the failure codes are zero or negative.
     */
    public interface RESULT_CODE{
        public String SUCCESS = "1";
        public String ERROR = "0";
        public String EXPIRE = "-1";
        public String FILE_ERROR = "-2";
    }
    public interface SHOW_ABILITY_TOPO_TYPE{
        public String TENANT_TYPE = "1";
        public String DOMAIN_TYPE = "2";
    }
    public interface OPER_TYPE{
        public String ADD = "ADD";
        public String MOD = "MOD";
        public String DEL = "DEL";
        public String MOD_STATUS = "MOD_STATUS";
    }
    /**
     * The constant name and the key text can differ: P_CATALOG_ID maps to "parentCatalogId" and
     * SEC_CATALOG_ID to "secTenantId".
     */
    public interface CATALOG_KEY{
        public String CATALOG_ID = "catalogId";
        public String CATALOG_CODE = "catalogCode";
        public String CATALOG_TYPE = "catalogType";
        public String P_CATALOG_ID = "parentCatalogId";
        public String CATALOG_NAME = "catalogName";
        public String SEC_CATALOG_ID = "secTenantId";
        public String REMARK = "REMARK";
        public String TENANT_CODE = "tenantCode";
        public String CHILDREN = "children";
        public String DONE_DATE = "doneDate";
    }
    /**
     * TENANT_TYPE is "0" here but "1" in SHOW_ABILITY_TOPO_TYPE, so the two tenant codes are not
     * interchangeable.
     */
    public interface CATALOG_TYPE{
        public String TENANT_TYPE = "0";
        public String ABILITY_TYPE = "1";
        public String SCENARIO_TYPE = "2";
    }
}
