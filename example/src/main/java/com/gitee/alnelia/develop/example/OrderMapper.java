/*
 * Empty mapper whose CommonMapper statements run against example_order.
 */
package com.gitee.alnelia.develop.example;

import com.gitee.alnelia.develop.mysql.config.CommonMapper;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface OrderMapper extends CommonMapper<ExampleApplication.ExampleOrder> {
}
