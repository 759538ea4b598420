/*
 * Integration tests against a MariaDB test database on the local machine, which also need the
 * Redis used by @InsertRedisLock. They check that CommonMapper's inherited statements insert,
 * read, update, delete and batch-insert rows. They also check that selectByPrimaryKeyForUpdate
 * holds a row lock until its transaction commits, and that the annotated service method inserts
 * once per key value. Spring Boot builds the context from the nested App, which imports
 * ItemService.
 */
package com.gitee.alnelia.develop.mysql.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.gitee.alnelia.develop.mysql.annotation.InsertRedisLock;
import com.gitee.alnelia.develop.mysql.config.CommonMapper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.UUID;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.sql.DataSource;

import org.apache.ibatis.annotations.Mapper;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Spring Boot runs SQL init scripts by default only for embedded databases, so mode=always is what
 * makes them run against this server.
 */
@SpringBootTest(properties = {"spring.datasource.url=jdbc:mariadb://127.0.0.1:3306/test",
        "spring.datasource.username=root", "spring.sql.init.mode=always"})
class MysqlTest {

    @Autowired
    ItemMapper mapper;
    @Autowired
    ItemService service;
    @Autowired
    TransactionTemplate transaction;
    @Autowired
    DataSource dataSource;

    @Test
    void commonMapperReadsAndWritesRows() {
        Item item = item("a");
        assertEquals(1, mapper.insert(item));
        assertEquals("a", mapper.selectByPrimaryKey(item.id).name);
        item.name = "b";
        assertEquals(1, mapper.updateByPrimaryKey(item));
        assertEquals("b", mapper.selectByPrimaryKey(item.id).name);
        assertEquals(1, mapper.deleteByPrimaryKey(item.id));
        assertNull(mapper.selectByPrimaryKey(item.id));

        // A random name keeps rows from earlier runs out of the count checked below.
        String batch = UUID.randomUUID().toString();
        assertEquals(2, mapper.insertList(Arrays.asList(item(batch), item(batch))));
        // select uses the example's non-null properties as conditions, here only name, so it finds
        // just the two batch rows.
        assertEquals(2, mapper.select(item(batch)).size());
    }

    @Test
    void selectForUpdateLocksRowUntilCommit() throws SQLException {
        Item item = item("locked");
        mapper.insert(item);
        try (Connection other = dataSource.getConnection()) {
            other.setAutoCommit(false);
            // NOWAIT makes this second connection fail at once with an SQLException while another
            // transaction holds the row, instead of blocking.
            PreparedStatement lock = other.prepareStatement("SELECT id FROM mysql_item WHERE id = ? FOR UPDATE NOWAIT");
            lock.setLong(1, item.id);
            // The row lock lasts only as long as this transaction; under autocommit it would be
            // released right after the select.
            transaction.executeWithoutResult(status -> {
                assertEquals("locked", mapper.selectByPrimaryKeyForUpdate(item.id).name);
                assertThrows(SQLException.class, lock::executeQuery);
            });
            // After the template commits, the same statement succeeds, so the lock was held only
            // until commit.
            lock.executeQuery();
            // Releases the lock this connection has just taken.
            other.rollback();
        }
    }

    @Test
    void insertRedisLockRunsOncePerKey() {
        // A fresh name per run, so no key left in Redis by an earlier run turns the first call
        // into a repeat.
        String name = UUID.randomUUID().toString();
        Item first = item(name);
        assertEquals(1, service.add(first));
        assertNotNull(first.id);
        Item repeat = item(name);
        // Same name under the same prefix: the method returns 0 without inserting, so no id is
        // generated.
        assertEquals(0, service.add(repeat));
        assertNull(repeat.id);
        // A different name is a different key and inserts normally.
        assertEquals(1, service.add(item(UUID.randomUUID().toString())));

        Item noKey = item(null);
        // A null key property also gives 0 and no insert.
        assertEquals(0, service.add(noKey));
        assertNull(noKey.id);
        Item noField = item(UUID.randomUUID().toString());
        // A keyProperty that names no field of the argument gives 0 as well.
        assertEquals(0, service.addByMissingField(noField));
        assertNull(noField.id);
    }

    static Item item(String name) {
        Item item = new Item();
        item.name = name;
        return item;
    }

    // Boot root for this test; ItemService carries no stereotype annotation, so it is registered
    // through the import.
    @SpringBootApplication
    @Import(ItemService.class)
    static class App {
    }

    @Table(name = "mysql_item")
    public static class Item {
        /**
         * generator "JDBC" has tk.mybatis fill id from JDBC generated keys on insert; the lock
         * test checks id stays null when no insert ran.
         */
        @Id
        @GeneratedValue(generator = "JDBC")
        public Long id;
        public String name;
    }

    public static class ItemService {
        @Autowired
        ItemMapper mapper;

        @InsertRedisLock(keyPrefix = "mysql-test:", keyProperty = "name")
        public int add(Item item) {
            return mapper.insert(item);
        }

        @InsertRedisLock(keyPrefix = "mysql-test:", keyProperty = "missing")
        public int addByMissingField(Item item) {
            return mapper.insert(item);
        }

        // A plain overload with as many arguments, listed by reflection before the annotated one.
        public int add(String name) {
            return mapper.insert(item(name));
        }
    }
}

// Top level: tk.mybatis matches a mapper's statements by its canonical name.
@Mapper
interface ItemMapper extends CommonMapper<MysqlTest.Item> {
}
