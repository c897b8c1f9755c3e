/*
 * Stores, reads and deletes e-mail verification codes as Redis strings keyed by KEY_PREFIX plus
 * the mail address, with an expiry in seconds given per call.
 */
package com.ai.bmg.metadata.redis.repository;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Repository;

/**
 * 邮箱验证码，存于 Redis，到期自动失效
 */
@Repository
public class UserVerifyCodeServiceRepository {

    public static final String KEY_PREFIX = "bmg:verifyCode:";

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    public void setVerifyCode(String mailAddress, String verifyCode, long expireSeconds) {
        // Setting a code again for the same address replaces the old one and restarts its expiry.
        stringRedisTemplate.opsForValue().set(KEY_PREFIX + mailAddress, verifyCode, expireSeconds, TimeUnit.SECONDS);
    }

    /** 未发送或已过期时为 null */
    public String getVerifyCode(String mailAddress) {
        return stringRedisTemplate.opsForValue().get(KEY_PREFIX + mailAddress);
    }

    public void deleteVerifyCode(String mailAddress) {
        stringRedisTemplate.delete(KEY_PREFIX + mailAddress);
    }
}
