/*
 * Runs the example's order writes and reads through OrderMapper. The Redis lock and transaction
 * annotations take effect because callers go through the Spring bean.
 */
package com.gitee.alnelia.develop.example;

import com.gitee.alnelia.develop.example.ExampleApplication.ExampleOrder;
import com.gitee.alnelia.develop.mysql.annotation.InsertRedisLock;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OrderService {
    private final OrderMapper orderMapper;

    public OrderService(OrderMapper orderMapper) {
        this.orderMapper = orderMapper;
    }

    // A repeat with the same order number within 5 s returns 0 without inserting.
    @InsertRedisLock(keyPrefix = "example:order:", keyProperty = "orderNo")
    public int add(ExampleOrder order) {
        return orderMapper.insert(order);
    }

    /**
     * Without a transaction, autocommit would release the row lock as soon as the select returned.
     */
    @Transactional
    public ExampleOrder readLocked(Long id) {
        return orderMapper.selectByPrimaryKeyForUpdate(id);
    }
}
