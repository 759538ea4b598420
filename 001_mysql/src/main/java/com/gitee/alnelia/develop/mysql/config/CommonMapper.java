/*
 * Combines base CRUD, batch insert and the custom row-locking select into one generic mapper for
 * entity types.
 */
package com.gitee.alnelia.develop.mysql.config;

import tk.mybatis.mapper.annotation.RegisterMapper;
import tk.mybatis.mapper.common.BaseMapper;
import tk.mybatis.mapper.common.special.InsertListMapper;

@RegisterMapper
public interface CommonMapper<T> extends BaseMapper<T>, InsertListMapper<T>, CustomMapper<T> {
}
