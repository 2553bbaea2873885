/*
 * Robolectric tests of the app database helper's two stores. Key-value strings are replaced when a
 * key is saved again, and permissions come back from a query as a set, with a duplicate save
 * stored once. Each test starts from an emptied key-value table, and a second helper on the same
 * database name sees and clears the same data.
 */
package com.evdalor.app.db;

import android.content.Context;

import com.evdalor.app.HuaJieApplition;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private Context context;
    private DatabaseHelper helper;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        helper = new DatabaseHelper(context, HuaJieApplition.DB_NAME);
        // Cleared first so that each test starts with no keys.
        helper.kv_deleteAll();
    }

    @Test
    public void keyValuesAreSavedReplacedAndDeleted() {
        assertNull(helper.kv_find_by_key("userId"));
        helper.kv_save("userId", "1");
        // The second save replaces the first, so "2" is the only value left for userId.
        helper.kv_save("userId", "2");
        helper.kv_save("tel", "13000000000");
        assertEquals("2", helper.kv_find_by_key("userId"));
        helper.kv_delete("userId");
        assertNull(helper.kv_find_by_key("userId"));
        assertEquals("13000000000", helper.kv_find_by_key("tel"));
        helper.kv_deleteAll();
        assertNull(helper.kv_find_by_key("tel"));
    }

    @Test
    public void valuesAreSharedByEveryHelperOfTheProcess() {
        helper.kv_save("password", "abc");
        DatabaseHelper other = new DatabaseHelper(context, HuaJieApplition.DB_NAME);
        assertEquals("abc", other.kv_find_by_key("password"));
        other.kv_deleteAll();
        assertNull(helper.kv_find_by_key("password"));
    }

    @Test
    public void permissionsAreKeptAsASet() {
        // Permissions are cleared separately from the key-value reset done in setUp.
        helper.permission_clear();
        assertTrue(helper.permission_query().isEmpty());
        helper.permission_save("alarm_confirm");
        helper.permission_save("control_Camera");
        // Saving the same permission twice must still leave a single entry.
        helper.permission_save("alarm_confirm");
        assertEquals(new HashSet<>(Arrays.asList("alarm_confirm", "control_Camera")), helper.permission_query());
        helper.permission_clear();
        assertTrue(helper.permission_query().isEmpty());
    }
}
