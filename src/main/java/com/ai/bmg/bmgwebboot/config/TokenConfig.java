/*
 * Loads credentials once, when the class is initialised, from the classpath file token.xml. The
 * root element's name and pwd become this process's own token, and each auth child's name and pwd
 * becomes an accepted token. Callers get the shared instance, then read getMyToken or check
 * incoming tokens with testToken.
 */
package com.ai.bmg.bmgwebboot.config;

import com.ai.bmg.bmgwebboot.utils.TokenUtil;
import com.ai.bmg.bmgwebboot.utils.XmlUtil;

import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Attribute;
import org.dom4j.Element;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * <p Description: 中台静态文件缓存</p >
 */
public class TokenConfig  {

    private final static Log log = LogFactory.getLog(TokenConfig.class);
    private final static String _file ="token.xml";
    /**
     * Already set by the static block, so the creation branch in getInstance is only a fallback.
     */
    private static TokenConfig _instance = null;
    private static String myToken = null;
    /**
     * Filled only during static initialisation; repeated auth entries that give the same token
     * collapse into one entry.
     */
    private static Set<String> tokenSet = new HashSet<String>();
    static {
        // Tokens load before the instance exists, so any holder of the instance sees the loaded
        // state, or whatever a failed load left.
        initConfig();
        _instance = new TokenConfig();
    }

    private  TokenConfig() {
    }


    private static void initConfig(){
        // A missing file gives null here, so the parse fails and the catch below logs it, leaving
        // myToken null and tokenSet empty.
        InputStream in =TokenConfig.class.getClassLoader().getResourceAsStream(_file);
        try {
            Element root = XmlUtil.parseXml(in);
            Attribute attr = root.attribute("name");
            String myName = attr.getValue();
            attr = root.attribute("pwd");
            String myPwd = attr.getValue();
            // An empty pwd falls back to the name, e.g. name="a" pwd="" gives getToken("a","a").
            if(StringUtils.isEmpty(myPwd)){
                myPwd = myName;
            }

            myToken = TokenUtil.getToken(myName,myPwd);

            List<Element> authList = root.elements("auth");
            // With no auth elements myToken is still set, but no token will pass testToken.
            if(CollectionUtils.isEmpty(authList)){
                return;
            }
            for(Element ele : authList){
                attr = ele.attribute("name");
                String name = attr.getValue();
                attr = ele.attribute("pwd");
                String pwd = attr.getValue();
                if(StringUtils.isEmpty(pwd)){
                    pwd = name;
                }
                String token = TokenUtil.getToken(name,pwd);
                tokenSet.add(token);
            }
        } catch (Exception e) {
            // Any failure, such as a missing name or pwd attribute, stops loading; tokens added
            // before it stay in the set.
            log.error("中台缓存文件token.xml初始化出现异常>>" + e);
        }
    }

    public static TokenConfig getInstance(){
        if(_instance == null){
            // 线程同步, 首次创建使用
            synchronized(TokenConfig.class){
                if(_instance == null){
                    _instance = new TokenConfig();
                }
            }
        }
        return _instance;
    }

    public String getMyToken(){
        return myToken;
    }

    public boolean testToken(String token){
        return tokenSet.contains(token);
    }
}
