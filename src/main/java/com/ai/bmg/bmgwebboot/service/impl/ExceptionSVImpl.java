/*
 * Service that reads and maintains exception definitions, each an exception code with a
 * description, through ExceptionDefRepository. Queries turn each entity into a map that holds
 * every value under two keys and dates as formatted text. Adding reuses a valid row with the same
 * code instead of inserting a second one. Modifying refuses a code that another valid row holds,
 * and deleting removes the row. The class-level @Transactional makes each public method run in a
 * Spring transaction.
 */
package com.ai.bmg.bmgwebboot.service.impl;

import com.ai.bmg.bmgwebboot.service.interfaces.IExceptionSV;
import com.ai.bmg.bmgwebboot.utils.DateUtil;
import com.ai.bmg.exception.model.ExceptionDef;
import com.ai.bmg.exception.repository.ExceptionDefRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 异常定义：异常编码及其描述
 */
@Service
@Transactional
public class ExceptionSVImpl implements IExceptionSV {

    private static final Logger log = LoggerFactory.getLogger(ExceptionSVImpl.class);

    /**
     * Data status of a valid definition; new rows are given it, and both duplicate-code checks
     * only look at rows that have it.
     */
    private static final String VALID = "1";

    @Autowired
    private ExceptionDefRepository exceptionDefRepository;

    /**
     * 编码或描述包含 code（空则全部）的异常定义：Id、exceCode、description（id、code、remark 同），及 createDate、doneDate
     */
    @Override
    public List<Map> queryException(String code) throws Exception {
        List<Map> retList = new ArrayList<>();
        // A null code is passed on as null and is not trimmed; any other code has surrounding
        // spaces removed before the lookup.
        for (ExceptionDef def : exceptionDefRepository.findByCodeLike(null == code ? null : code.trim())) {
            Map map = new HashMap();
            // Each value goes in twice (Id/id, exceCode/code, description/remark), so readers of
            // either key name find it.
            map.put("Id", def.getId());
            map.put("id", def.getId());
            map.put("exceCode", def.getCode());
            map.put("code", def.getCode());
            map.put("description", def.getDescription());
            map.put("remark", def.getDescription());
            // A null date becomes an empty string; the null format selects
            // DateUtil.DEFAULT_FORMAT.
            map.put("createDate", DateUtil.parseDate2String(def.getCreateDate(), null));
            map.put("doneDate", DateUtil.parseDate2String(def.getDoneDate(), null));
            retList.add(map);
        }
        return retList;
    }

    /**
     * 新增异常定义（编码已存在时更新其描述），返回其ID；ExceptionController 传入编码与描述
     */
    @Override
    public Long operateException(String code, String description) throws Exception {
        Date now = new Date();
        // Only valid rows with exactly this code count; if several match, the first returned is
        // updated and the others stay as they are.
        List<ExceptionDef> sameList = exceptionDefRepository.findByCodeAndDataStatus(code, VALID);
        ExceptionDef def;
        if (sameList.isEmpty()) {
            // The code, createDate and data status are set only for a new row, so an update keeps
            // the original creation time.
            def = new ExceptionDef();
            def.setCode(code);
            def.setCreateDate(now);
            def.setDataStatus(VALID);
        } else {
            def = sameList.get(0);
        }
        def.setDescription(description);
        // Both branches stamp doneDate; for a new row it holds the same instant as createDate.
        def.setDoneDate(now);
        // The id is read from the entity that save returns, so a new row reports the id it has
        // after saving.
        return exceptionDefRepository.save(def).getId();
    }

    /**
     * A null or unknown id throws. A null or blank code leaves the code unchanged, and a null
     * remark leaves the description unchanged, while an empty remark clears it. The code is
     * checked and stored untrimmed. A valid row with this code and the same id passes, so
     * re-saving a row's own code works; any other id throws. doneDate is refreshed on every
     * successful call.
     */
    @Override
    public long modifyException(Long id, String code, String remark) throws Exception {
        ExceptionDef def = null == id ? null : exceptionDefRepository.findById(id).orElse(null);
        if (null == def) {
            throw new Exception("异常定义ID<" + id + ">不存在！");
        }
        if (null != code && !code.trim().isEmpty()) {
            for (ExceptionDef same : exceptionDefRepository.findByCodeAndDataStatus(code, VALID)) {
                if (!same.getId().equals(id)) {
                    throw new Exception("异常编码<" + code + ">已存在！");
                }
            }
            def.setCode(code);
        }
        if (null != remark) {
            def.setDescription(remark);
        }
        def.setDoneDate(new Date());
        return exceptionDefRepository.save(def).getId();
    }

    /**
     * Removes the row itself rather than changing its data status; a null or unknown id throws the
     * same message as modifyException.
     */
    @Override
    public void deleteException(Long id) throws Exception {
        ExceptionDef def = null == id ? null : exceptionDefRepository.findById(id).orElse(null);
        if (null == def) {
            throw new Exception("异常定义ID<" + id + ">不存在！");
        }
        exceptionDefRepository.delete(def);
    }
}
