/*
 * Keeps a small SQLite store with a key/value table t_kv and a permission-code table t_permission,
 * and puts a static in-memory map in front of t_kv. Reads of t_kv try the map first and fall back
 * to the database. Saves replace the stored row and refresh the map, and deletes drop rows and map
 * entries together. Every public operation opens a connection, runs one statement or query, and
 * closes the connection before returning.
 */
package com.evdalor.app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evdalor.app.util.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DatabaseHelper extends SQLiteOpenHelper {
    //上一个版本升级到当前版本 记得修改
    private static final int VERSION = 2;
    /**
     * Static, so every helper instance in the process shares this map, whatever database name it
     * was built with. Only kv_save fills it; a value that kv_find_by_key reads from the database
     * is not added here.
     */
    private static Map<String, String> DB_CACHE = new HashMap<>();


    /**
     * The two shorter constructors end here. When no version is given they pass a null cursor
     * factory and VERSION.
     */
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
    public DatabaseHelper(Context context, String name) {
        this(context, name, VERSION);
    }
    public DatabaseHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }


    /**
     * Runs only when the database file does not exist yet, so a fresh install gets both tables at
     * once and never goes through onUpgrade. Neither table has a key or unique constraint, so one
     * row per pkey depends on kv_save deleting before it inserts.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Logger.d("数据库初始化");
        //键值对表
        sqLiteDatabase.execSQL("create table t_kv(pkey varchar(50),pvalue varchar(100))");
        //权限表
        sqLiteDatabase.execSQL("create table t_permission(code varchar(255))");
    }

    /**
     * Only the step from version 1 to version 2 changes the schema; any other pair is just logged.
     * "if not exists" lets that step run even when the table is already there.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Logger.d("数据库升级,old=" + oldVersion + ",new=" + newVersion);
        //从版本1升到版本2，添加了权限表
        if(oldVersion == 1 && newVersion == 2){
            sqLiteDatabase.execSQL("create table if not exists t_permission(code varchar(255))");
        }
    }




    /* 权限相关操作 */

    public void permission_clear(){
        // Deletes every stored permission code; the key/value map is left as it is.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from t_permission", new Object[]{});
        db.close();
    }

    /**
     * Each call inserts one row with no duplicate check, so saving a code twice stores two rows.
     * permission_query folds them together because it returns a Set.
     */
    public void permission_save(String code){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("insert into t_permission(code) values (?)", new Object[]{code});
        db.close();
    }

    /**
     * Returns an empty set, not null, when the table has no rows.
     */
    public Set<String> permission_query(){
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select code from t_permission";
        Cursor cursor = db.rawQuery(sql, new String[]{});
        Set<String> codes = new HashSet<>();

        // moveToFirst returns false on an empty result, which skips the loop.
        if(cursor.moveToFirst()){
            do{
                codes.add(cursor.getString(0));
            }while(cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return codes;
    }



    /* 键值对表t_kv相关操作 */
    public void kv_save(String key, String value) {
        // 可能当前缓存值与输入值不同，移除缓存值
        String oldValue = DB_CACHE.get(key);
        // The map entry is dropped only when it differs from the new value, so the lookup below
        // goes to the table. Example: the map holds "a" and "b" is saved. The entry is removed,
        // the lookup finds the old row, that row is deleted, "b" is inserted, and the map ends up
        // holding "b".
        if(oldValue != null && !oldValue.equals(value)){
        	DB_CACHE.remove(key);
        }
        
        // 删除指定key的全部数据
        String db_value = kv_find_by_key(key);
        // The delete runs whenever a value is found in either the map or the table, so at most one
        // row per key remains. kv_delete also clears the map entry, which the put at the end
        // restores.
        if (db_value != null) kv_delete(key);
        
        // 新增
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("insert into t_kv(pkey,pvalue) values (?,?)",
                new Object[]{key, value});
        db.close();
        DB_CACHE.put(key, value);
    }

    /**
     * A map hit returns without touching the database. A miss queries t_kv and returns pvalue of
     * the first matching row, or null when no row matches.
     */
    public String kv_find_by_key(String key) {
    	// 命中内存缓存，返回
    	String value = DB_CACHE.get(key);
    	if(value != null) return value;
    	
    	// 获取数据库连接
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select pvalue from t_kv where pkey=?";
        Cursor cursor = db.rawQuery(sql, new String[]{key});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            String str = cursor.getString(0);
            cursor.close();
            db.close();
            return str;
        }
        cursor.close();
        db.close();

        return null;
    }

    public void kv_delete(String key) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from t_kv where pkey=?", new Object[]{key});
        db.close();
        // Deletes every row with this key, then removes the key from the shared map.
        DB_CACHE.remove(key);
    }

    /**
     * Empties the table and the whole shared map; logout on the mine page calls this.
     */
    public void kv_deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from t_kv", new Object[]{});
        db.close();
        DB_CACHE.clear();
    }

}
