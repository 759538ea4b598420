/*
 * Intercepts methods marked with InsertRedisLock and runs each call only if it can first claim a
 * Redis key. The advice finds the annotated method, builds the key from the annotation's prefix
 * and a field of the first argument, then sets the key with setIfAbsent and a five-second expiry.
 * The key is never deleted here, so a repeat with the same value inside that window is skipped. A
 * call that cannot build a key is also skipped, and 0 is returned.
 */
package com.gitee.alnelia.develop.mysql.aop;

import com.gitee.alnelia.develop.mysql.annotation.InsertRedisLock;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.data.redis.core.RedisTemplate;

@Aspect
public class InsertRedisLockAop {

    private RedisTemplate<String, String> redisTemplate;

    public InsertRedisLockAop(RedisTemplate<String, String> redisTemplate) {
        this.redisTemplate = redisTemplate;
    }

    /**
     * Pointcut.
     */
    @Pointcut("@annotation(com.gitee.alnelia.develop.mysql.annotation.InsertRedisLock)")
    public void methodPointcut() {
    }

    /**
     * around.
     *
     * @param joinPoint intercepted call
     * @return execute result, or 0 if the lock was not acquired
     */
    @Around("methodPointcut()")
    public Object around(ProceedingJoinPoint joinPoint) throws Throwable {
        Object[] args = joinPoint.getArgs();
        Signature signature = joinPoint.getSignature();
        String methodName = signature.getName();
        // Only methods declared directly on the signature's declaring type are searched. Matching
        // on both name and exact parameter types tells overloads apart, and no match leaves
        // targetMethod null.
        Method[] methods = signature.getDeclaringType().getDeclaredMethods();
        Class<?>[] parameterTypes = ((MethodSignature) signature).getParameterTypes();
        final Method targetMethod = Stream.of(methods)
                // 按方法名匹配
                .filter(m -> m.getName().equals(methodName))
                // 按参数类型匹配
                .filter(m -> Arrays.equals(m.getParameterTypes(), parameterTypes))
                .findFirst().orElse(null);
        if (targetMethod != null) {
            final InsertRedisLock redisLock = targetMethod.getAnnotation(InsertRedisLock.class);
            if (redisLock != null) {
                String keyPrefix = redisLock.keyPrefix();
                String keyProperty = redisLock.keyProperty();
                String redisKey;
                try {
                    // The call needs a non-null first argument. getDeclaredField does not search
                    // superclasses, so an inherited field throws NoSuchFieldException and the call
                    // is skipped. For example, prefix "order:" with a field value of 42 gives the
                    // key "order:42".
                    Field field = args[0].getClass().getDeclaredField(keyProperty);
                    field.setAccessible(true);
                    Object value = field.get(args[0]);
                    redisKey = value != null ? keyPrefix + value : null;
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    // 捕获异常
                    redisKey = null;
                }
                if (redisKey != null) {
                    // setIfAbsent returns true only when the key was not already present, which
                    // makes this the acquire step.
                    Boolean acquired = redisTemplate.opsForValue().setIfAbsent(
                            redisKey,
                            "1",
                            // 过期时间5秒
                            5L, TimeUnit.SECONDS);
                    // A null result is treated as not acquired.
                    if (acquired != null && acquired) {
                        return joinPoint.proceed();
                    }
                }
            }
        }

        // Reached when no key could be built or the key was already held. In that case the wrapped
        // method is never run.
        return 0;
    }
}
