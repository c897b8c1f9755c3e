/*
 * Declares home page dashboard queries: counts and rankings, scenario usage, messages and notices.
 * Every method throws Exception. saveNotice and modifyNotice return a primitive long and
 * deleteNotice returns nothing; every other method returns a raw Map or List<Map>. Several queries
 * come in a plain and a New form with different signatures, so callers must pick the form whose
 * result shape they parse.
 */
package com.ai.bmg.bmgwebboot.service.interfaces;

import java.util.List;
import java.util.Map;

public interface IHomePageSV {

    /**
     * Takes one tenant id as a String, whereas abilityUserInfo takes a list of Long tenant ids.
     */
    Map getAbilitiyUserInfo(String tenantId) throws Exception;

    Map getAbilitiyOnlineInfo() throws Exception;

    Map getAnalysisCount() throws Exception;

    Map getExtentionApplyInfo() throws Exception;

    Map getAbilityTypeCount(String tenantId) throws Exception;

    Map getTenantAbilityCount() throws Exception;

    Map getTenantAnalysisCount() throws Exception;

    Map abilityUserInfo(List<Long> tenantId) throws Exception;

    List<Map> getWaitPublished(List<Long> list) throws Exception;

    List<Map> getAbilityRanking() throws Exception;

    List<Map> getNewAbility() throws Exception;

    List<Map> getScenarioCatalogByBranch(Long id) throws Exception;

    List<Map> getCallAbilitySuccessRateByBranch(Long id) throws Exception;

    Map getScenarioTop5ByBranch(Long id, String status) throws Exception;

    Map getSystemInfoByUserId(String userId, String queryStr) throws Exception;

    Map getSceneSort(String userId, String scenarioId) throws Exception;

    Map getSceneSortNew(String userId, String scenarioId, String scenarioCode) throws Exception;

    /**
     * Returns a Map, while getBusinessSceneUsedTopNew with the same parameters returns a
     * List<Map>.
     */
    Map getBusinessSceneUsedTop(String userId, String scene, String status) throws Exception;

    List<Map> getBusinessSceneUsedTopNew(String userId, String scene, String status) throws Exception;

    Map getTenantUsedNum(String userId, String sort, String code) throws Exception;

    Map getTenantUsedNumNew(String userId, String sort, String code) throws Exception;

    /**
     * Paging values arrive as Strings. The New form drops orderCol, orderType and pageNum, and
     * adds six, week and month.
     */
    List<Map> getTenantUsedScenarioDetails(String scenarioId, String orderCol, String orderType, String pageRec, String pageNum) throws Exception;

    List<Map> getTenantUsedScenarioDetailsNew(String scenarioId, String six, String week, String month, String pageRec) throws Exception;

    Map getMessageTop5(String userId, String catalog) throws Exception;

    List<Map> getMessageList(String messageId, String queryStr, String status, String pageRec, String pageNum, String msgWay, String code) throws Exception;

    Map setMessageRead(String messageReceiveId) throws Exception;

    Map getListAbilityMonitorInfoByScenarioCode(String scenario) throws Exception;

    Map getBusinessUsedSuccessRate(String scenarioCode) throws Exception;

    Map getSceneHealth(String code, String sortStatus) throws Exception;

    Map getSceneRichness(String param, String richnessYear) throws Exception;

    Map getSceneHot(String sceneCode, String sceneId) throws Exception;

    Map getSceneCustomization(String code, String sort) throws Exception;

    Map getSceneReuse(String code, String year) throws Exception;

    Map getScreenTenantUsedNum(String code) throws Exception;

    /**
     * typeId is a primitive long here but a String in saveNotice. modifyNotice takes a primitive
     * long noticeId, while deleteNotice takes a boxed Long.
     */
    List<Map> getNoticeInfos(long typeId, String status, String noticeContent) throws Exception;

    /**
     * Takes eight Strings and then a boxed Integer typeCode, so the compiler does not check
     * argument order.
     */
    long saveNotice(String noticeCode, String noticeName, String noticeContent, String typeId, String id,
                    String status, String userId, String remark, Integer typeCode) throws Exception;

    Map getNoticeAndMessageTop5(String userId, String catalog) throws Exception;

    long modifyNotice(long noticeId, String noticeName, String noticeCode, String typeId,
                      String remark, String userId) throws Exception;

    void deleteNotice(Long id) throws Exception;

    Map getDomainUsedNum1(String s) throws Exception;

    Map findAbilityCalledTimes(String s) throws Exception;
}
