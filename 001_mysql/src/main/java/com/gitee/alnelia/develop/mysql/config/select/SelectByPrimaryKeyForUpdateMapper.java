/*
 * Declares a select by primary key whose SQL is generated at runtime by SelectCustomProvider's
 * dynamicSQL method. RegisterMapper lets the tk.mybatis mapper framework discover it when it
 * appears in a mapper's hierarchy.
 */
package com.gitee.alnelia.develop.mysql.config.select;

import com.gitee.alnelia.develop.mysql.config.provider.SelectCustomProvider;

import org.apache.ibatis.annotations.SelectProvider;

import tk.mybatis.mapper.annotation.RegisterMapper;

@RegisterMapper
public interface SelectByPrimaryKeyForUpdateMapper<T> {

    /**
     * 配合事务，查询数据并加悲观锁。
     */
    @SelectProvider(type = SelectCustomProvider.class, method = "dynamicSQL")
    T selectByPrimaryKeyForUpdate(Object key);
}
