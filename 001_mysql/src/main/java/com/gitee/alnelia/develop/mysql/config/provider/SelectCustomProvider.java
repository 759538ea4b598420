/*
 * Generates the locking select for CommonMapper: tk.mybatis passes in the mapped statement and the
 * entity class is read from it. SqlHelper then supplies the column list, the table and the
 * primary-key condition, and FOR UPDATE is appended to their joined text.
 */
package com.gitee.alnelia.develop.mysql.config.provider;

import org.apache.ibatis.mapping.MappedStatement;

import tk.mybatis.mapper.mapperhelper.MapperHelper;
import tk.mybatis.mapper.mapperhelper.MapperTemplate;
import tk.mybatis.mapper.mapperhelper.SqlHelper;

/**
 * Builds the SQL of the project-specific select methods; tk.mybatis calls the method named like
 * the mapper method.
 */
public class SelectCustomProvider extends MapperTemplate {

    public SelectCustomProvider(Class<?> mapperClass, MapperHelper mapperHelper) {
        super(mapperClass, mapperHelper);
    }

    /**
     * 根据主键查询并加行锁，主键值作为参数传入
     */
    public String selectByPrimaryKeyForUpdate(MappedStatement ms) {
        final Class<?> entityClass = getEntityClass(ms);
        // The mapper method returns a generic type, so the statement needs the entity as its
        // result type to map the row.
        setResultType(ms, entityClass);
        return SqlHelper.selectAllColumns(entityClass)
                + SqlHelper.fromTable(entityClass, tableName(entityClass))
                + SqlHelper.wherePKColumns(entityClass)
                + " FOR UPDATE";
    }
}
