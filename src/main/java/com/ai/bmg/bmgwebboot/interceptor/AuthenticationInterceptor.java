/*
 * Gates each request mapped to a controller method: unless the method carries PassToken with
 * required() true, the "token" header must be present, decode through TokenUtil.decodeName and
 * pass TokenConfig's testToken check. Any failure is logged, reported through
 * HttpUtils.responseErr, and answered with false so the handler never runs.
 */
package com.ai.bmg.bmgwebboot.interceptor;

import com.ai.bmg.bmgwebboot.annotation.PassToken;
import com.ai.bmg.bmgwebboot.config.TokenConfig;
import com.ai.bmg.bmgwebboot.utils.HttpUtils;
import com.ai.bmg.bmgwebboot.utils.TokenUtil;
import com.auth0.jwt.exceptions.JWTDecodeException;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

public class AuthenticationInterceptor implements HandlerInterceptor {

    private static final Logger log = LoggerFactory.getLogger(AuthenticationInterceptor.class);

    @Override public boolean preHandle(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse,
            Object object) throws Exception {
        String token = httpServletRequest.getHeader("token");// 从 http 请求头中取出 token
        // 如果不是映射到方法直接通过
        if (!(object instanceof HandlerMethod)) {
            return true;
        }
        HandlerMethod handlerMethod = (HandlerMethod) object;
        Method method = handlerMethod.getMethod();

        // 检查是否有passtoken注释，有则跳过认证
        if (method.isAnnotationPresent(PassToken.class)) {
            PassToken passToken = method.getAnnotation(PassToken.class);
            // A PassToken whose required() is false skips nothing; the request falls through to
            // the full token checks below.
            if (passToken.required()) {
                return true;
            }
        }
        String msg = "";
        // Only a missing header is caught here; an empty header value goes on to decoding.
        if (null == token) {
            msg = "无token，当前访问为非法访问!";
            log.error(msg);
            HttpUtils.responseErr(httpServletResponse, msg);
            return false;
        }
        // 验证 token
        try {// 验证token合法性
            // Decoding serves to reject malformed tokens; the returned name feeds only the debug
            // log, so a decodable token must still pass testToken.
            String reqName = TokenUtil.decodeName(token);
            if (log.isDebugEnabled()) {
                log.debug("访问模块<" + reqName + ">的准备进行token认证...");
            }
        } catch (JWTDecodeException j) {
            msg = "Token解析出现异常!";
            log.error(msg);
            HttpUtils.responseErr(httpServletResponse, msg);
            return false;
        }
        //再验证携带的token是否是绑定成功的一个token
        if (!TokenConfig.getInstance().testToken(token)) {
            msg = "token认证失败，不允许访问本系统!";
            log.error(msg);
            HttpUtils.responseErr(httpServletResponse, msg);
            return false;
        }
        return true;
    }
}
