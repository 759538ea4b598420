/*
 * Groups the project's own mapper methods, here the row-locking primary-key select, so
 * CommonMapper inherits them.
 */
package com.gitee.alnelia.develop.mysql.config;

import com.gitee.alnelia.develop.mysql.config.select.SelectByPrimaryKeyForUpdateMapper;

import tk.mybatis.mapper.annotation.RegisterMapper;

@RegisterMapper
public interface CustomMapper<T> extends SelectByPrimaryKeyForUpdateMapper<T> {
}
