package com.ai.bmg.bmgwebboot.service.impl;
import com.ai.bmg.bmgwebboot.service.interfaces.ITenantSV;
import com.ai.bmg.bmgwebboot.utils.ObjectUtils;
import com.ai.bmg.bmgwebboot.utils.PageUtil;
import com.ai.bmg.common.bean.RetBean;
import com.ai.bmg.common.bean.RetBeanUtils;
import com.ai.bmg.tenant.model.TenantChar;
import com.ai.bmg.tenant.model.TenantCharValue;
import com.ai.bmg.tenant.service.TenantQueryService;
import com.ai.bmg.tenantCharSpec.model.TenantCharSpec;
import com.ai.bmg.tenantCharSpec.model.TenantCharValueSpec;
import com.ai.bmg.tenantCharSpec.service.TenantCharSpecQueryService;
import com.ai.bmg.tenantCharSpec.service.TenantCharSpecService;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class TenantSVImpl implements ITenantSV {
    @Autowired
    private TenantCharSpecService tenantCharSpecService;

    @Autowired
    private TenantQueryService tenantQueryService;

    @Autowired
    private TenantCharSpecQueryService tenantCharSpecQueryService;

    @Override
    public Map saveTenantCharSpec(String tenantCharSpecCode,String name,String opId,String type,String operation, Long id, List<Map> valueList)throws Exception{
        Map rtn = new HashMap();
        if("ADD".equals(operation)) {
            TenantCharSpec existBean = tenantCharSpecQueryService.getTenantCharSpecByCode(tenantCharSpecCode);
            if(null != existBean) {
                rtn.put("result", "1");
                rtn.put("msg", "租户编码" + tenantCharSpecCode + "已存在，请重新输入！");
                return rtn;
            }
            TenantCharSpec tenantCharSpec = new TenantCharSpec();
            tenantCharSpec.setCode(tenantCharSpecCode);
            tenantCharSpec.setName(name);
            tenantCharSpec.setCreateOpId(opId);
            //新增，默认数据状态赋值为 1
            tenantCharSpec.setDataStatus("1");
            tenantCharSpec.setType(type);

            //封装规格值
            if (CollectionUtils.isNotEmpty(valueList)){
                List<TenantCharValueSpec> valueSpecs = new ArrayList<>();
                tenantCharSpec.setTenantCharValueSpecs(valueSpecs);
                for (Map value : valueList){
                    TenantCharValueSpec bean = new TenantCharValueSpec();
                    valueSpecs.add(bean);
                    bean.setCode(ObjectUtils.getStringByObj(value.get("code")));
                    bean.setName(ObjectUtils.getStringByObj(value.get("name")));
                    bean.setDataStatus("1");
                }
            }

            //保存
            tenantCharSpecService.saveTenantCharSpec(tenantCharSpec);
        }else if("MOD".equals(operation)){
            TenantCharSpec tenantCharSpec = tenantCharSpecQueryService.getTenantCharSpecListById(id);

            if (StringUtils.isNotEmpty(tenantCharSpecCode)){
                TenantCharSpec tenantCharSpecByCode = tenantCharSpecQueryService.getTenantCharSpecByCode(tenantCharSpecCode);
                if(tenantCharSpecByCode!=null && !tenantCharSpecCode.equals(tenantCharSpec.getCode())){
                    rtn.put("result", "1");
                    rtn.put("msg", "TENANT_CHAR_SPEC_CODE为"+tenantCharSpecCode+"的租户特征规格已存在，不允许修改！");
                    return rtn;
                }

                tenantCharSpec.setCode(tenantCharSpecCode);
            }
            if (StringUtils.isNotEmpty(name)){
                tenantCharSpec.setName(name);
            }
            if (StringUtils.isNotEmpty(type)){
                //修改规格类型
                if ("1".equals(type) && "2".equals(tenantCharSpec.getType())){
                    //类型由2改为1时，需要删除规格值
                    List<TenantCharValueSpec> charValueSpecs = tenantCharSpec.getTenantCharValueSpecs();
                    if(charValueSpecs!=null && charValueSpecs.size()>0){
                        charValueSpecs.clear();
                        tenantCharSpec.setTenantCharValueSpecs(charValueSpecs);
                    }
                }else if("2".equals(type)){
                    //类型为2时，按传入的值重建规格值
                    List<TenantCharValueSpec> valueSpecs = null;
                    if (tenantCharSpec.getTenantCharValueSpecs()!=null){
                        //已经存在规格值，清空
                        valueSpecs = tenantCharSpec.getTenantCharValueSpecs();
                        valueSpecs.clear();
                    }else{
                        valueSpecs = new ArrayList<>();
                        tenantCharSpec.setTenantCharValueSpecs(valueSpecs);
                    }

                    if (valueList!=null){
                        for (Map value : valueList){
                            TenantCharValueSpec bean = new TenantCharValueSpec();
                            valueSpecs.add(bean);
                            bean.setCode(ObjectUtils.getStringByObj(value.get("code")));
                            bean.setName(ObjectUtils.getStringByObj(value.get("name")));
                            bean.setDataStatus("1");
                        }
                    }
                }

                tenantCharSpec.setType(type);
            }


            tenantCharSpecService.saveTenantCharSpec(tenantCharSpec);
        }
        rtn.put("result","0");



        return rtn;
    }
    @Override
    public RetBean getTenantCharSpecWithValue(String codeOrName,String type,String codeOrNameOfValue,int start,int end)throws Exception{
        RetBean retBean = null;

        codeOrName= URLDecoder.decode(codeOrName,"utf-8");
        codeOrNameOfValue= URLDecoder.decode(codeOrNameOfValue,"utf-8");

        List<TenantCharSpec> tenantCharSpecList = tenantCharSpecQueryService.getTenantCharSpecListByCodeAndNameAndType(codeOrName,codeOrName,type);


        if (StringUtils.isNotEmpty(codeOrNameOfValue)){
            //如果参与查询的参数中有规格值查询条件

            Iterator<TenantCharSpec> it = tenantCharSpecList.iterator();
            boolean isMatch = false;
            while (it.hasNext()){
                isMatch=false;
                TenantCharSpec item = it.next();
                List<TenantCharValueSpec> charValueSpecs = item.getTenantCharValueSpecs();
                for(TenantCharValueSpec valueSpec:charValueSpecs){
                    if (valueSpec.getName().indexOf(codeOrNameOfValue)!=-1 || valueSpec.getCode().indexOf(codeOrNameOfValue)!=-1){
                        isMatch=true;
                    }
                }

                if (!isMatch){
                    it.remove();
                }
            }
        }

        int totalCount = tenantCharSpecList.size();
        List<TenantCharSpec> retList = PageUtil.getPagedData(tenantCharSpecList,start, end);
        retBean = RetBeanUtils.getRetBean(retList,totalCount);


        return retBean;
    }

    @Override
    public String delTenantCharSpecById(Long tenantCharSpecId) throws Exception{
        TenantCharSpec tenantCharSpec = tenantCharSpecQueryService.getTenantCharSpecListById(tenantCharSpecId);
        if(tenantCharSpec==null){
            return "tenantCharSpecId为"+tenantCharSpecId+"的租户特征规格不存在！";
        }


        List<TenantChar> tenantChars = tenantQueryService.findTenantCharByCharSpecId(tenantCharSpecId);

        if (CollectionUtils.isNotEmpty(tenantChars)){
            return "此租户特征规格已被租户使用不允许删除！";
        }

        tenantCharSpecService.delTenantCharSpecById(tenantCharSpecId);


        return "ok";
    }

    @Override
    public String delTenantCharSpecValueById(Long tenantCharSpecId,Long tenantCharSpecValueId) throws Exception{
        TenantCharSpec tenantCharSpec = tenantCharSpecQueryService.getTenantCharSpecListById(tenantCharSpecId);
        if(tenantCharSpec==null){
            return "tenantCharSpecId为"+tenantCharSpecId+"的租户特征规格不存在！";
        }

        List<TenantCharValue> tenantCharValues = tenantQueryService.findTenantCharValueByCharValueSpecId(tenantCharSpecValueId);
        if(CollectionUtils.isNotEmpty(tenantCharValues)){
            return "此租户特征值规格已被租户使用不允许删除！";
        }

        List<TenantCharValueSpec> tenantCharValueSpecs = tenantCharSpec.getTenantCharValueSpecs();
        boolean isExist = false;
        Iterator<TenantCharValueSpec> it = tenantCharValueSpecs.iterator();
        while (it.hasNext()){
            TenantCharValueSpec valueSpec = it.next();
            if(valueSpec.getTenantCharValueSpecId().equals(tenantCharSpecValueId)){
                it.remove();
                isExist=true;
                break;
            }
        }

        if (!isExist){
            return "tenantCharSpecValueId为"+tenantCharSpecValueId+"的租户特征值规格不存在！";
        }

        tenantCharSpecService.saveTenantCharSpec(tenantCharSpec);

        return "ok";
    }

    @Override
    public String modTenantCharSpec(Long tenantCharSpecId,String code,String name,String type)throws Exception{
        TenantCharSpec tenantCharSpec = tenantCharSpecQueryService.getTenantCharSpecListById(tenantCharSpecId);

        if (StringUtils.isNotEmpty(code)){
            TenantCharSpec tenantCharSpecByCode = tenantCharSpecQueryService.getTenantCharSpecByCode(code);
            if(tenantCharSpecByCode!=null && !code.equals(tenantCharSpec.getCode())){
                return "TENANT_CHAR_SPEC_CODE为"+code+"的租户特征规格已存在，不允许修改！";
            }
            tenantCharSpec.setCode(code);
        }
        if (StringUtils.isNotEmpty(name)){
            tenantCharSpec.setName(name);
        }
        if (StringUtils.isNotEmpty(type)){
            //修改规格类型
            if ("1".equals(type) && "2".equals(tenantCharSpec.getType())){
                //类型由2改为1时，需要删除规格值
                List<TenantCharValueSpec> charValueSpecs = tenantCharSpec.getTenantCharValueSpecs();
                if(charValueSpecs!=null && charValueSpecs.size()>0){
                    charValueSpecs.clear();
                    tenantCharSpec.setTenantCharValueSpecs(charValueSpecs);
                }
            }

            tenantCharSpec.setType(type);
        }


        tenantCharSpecService.saveTenantCharSpec(tenantCharSpec);


        return "ok";
    }

    @Override
    public String modTenantCharSpecValue(Long tenantCharSpecId,Long tenantCharValueSpecId,String code,String name)throws Exception{

        TenantCharSpec tenantCharSpec = tenantCharSpecQueryService.getTenantCharSpecListById(tenantCharSpecId);
        if (null == tenantCharSpec){
            return "要修改的ID为"+tenantCharSpecId+"的租户特征规格不存在！";
        }
        List<TenantCharValueSpec> charValueSpecs = tenantCharSpec.getTenantCharValueSpecs();


        if (StringUtils.isNotEmpty(code)){
            TenantCharValueSpec charValueSpec = tenantCharSpecQueryService.getTenantCharValueSpecByCode(code);
            if(charValueSpec != null  && !charValueSpec.getTenantCharValueSpecId().equals(tenantCharValueSpecId)){
                //如果传入的编码已被其它规格值使用，则提示不允许修改
                return "要修改的编码"+code+"已存在，不允许修改！";
            }
        }


        if (CollectionUtils.isEmpty(charValueSpecs)){
            //规格下没有规格值，要修改的规格值不存在
            return "要修改的租户特征值编号"+tenantCharValueSpecId+"不存在，请确认！";
        }else{

            boolean isExist = false;
            for (TenantCharValueSpec bean : charValueSpecs){
                if (bean.getTenantCharValueSpecId().equals(tenantCharValueSpecId)){
                    isExist=true;
                    if (StringUtils.isNotEmpty(name)){
                        bean.setName(name);
                    }
                    if (StringUtils.isNotEmpty(code)){
                        bean.setCode(code);
                    }
                    break;
                }
            }


            if(!isExist){
                //规格值ID在此规格下不存在
                return "要修改的编码"+code+"已存在，不允许修改！";
            }

            tenantCharSpecService.saveTenantCharSpec(tenantCharSpec);
        }


        return "ok";
    }


}
