/*
 * Registers the InsertRedisLockAop aspect as a Spring bean and passes it the application's
 * StringRedisTemplate. The nested RedisConfig only applies when both AspectJ and Spring Data Redis
 * are on the classpath. It is ordered after Redis auto-configuration so the template bean already
 * exists when the aspect is built.
 */
package com.gitee.alnelia.develop.mysql;

import com.gitee.alnelia.develop.mysql.aop.InsertRedisLockAop;

import org.aspectj.lang.annotation.Aspect;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.core.StringRedisTemplate;

@Configuration
public class MysqlAutoConfiguration {

    @ConditionalOnClass({Aspect.class, StringRedisTemplate.class})
    @AutoConfigureAfter(RedisAutoConfiguration.class)
    static class RedisConfig {

        // ConditionalOnMissingBean lets an application supply its own InsertRedisLockAop. The
        // StringRedisTemplate fits the constructor because it extends RedisTemplate<String,
        // String>.
        @Bean
        @ConditionalOnMissingBean
        public InsertRedisLockAop insertRedisLockAop(StringRedisTemplate stringRedisTemplate) {
            return new InsertRedisLockAop(stringRedisTemplate);
        }

    }

}
