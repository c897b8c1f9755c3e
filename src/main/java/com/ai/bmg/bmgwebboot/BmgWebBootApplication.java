/*
 * Starts the Spring Boot application, with components, JPA entities and repositories all looked up
 * under the com.ai.bmg package tree and scheduled tasks turned on. It also publishes one boolean
 * bean read from the property bmg.redis.sync.
 */
package com.ai.bmg.bmgwebboot;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.Bean;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication(scanBasePackages = "com.ai.bmg")
@EntityScan("com.ai.bmg")
@EnableJpaRepositories("com.ai.bmg")
@EnableScheduling
public class BmgWebBootApplication {

    public static void main(String[] args) {
        SpringApplication.run(BmgWebBootApplication.class, args);
    }

    /** 是否开启redis缓存加速机制 */
    @Bean
    public boolean isSyncToRedis(@Value("${bmg.redis.sync:true}") boolean isSyncToRedis) {
        return isSyncToRedis;
    }
}
