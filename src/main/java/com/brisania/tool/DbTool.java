/*
 * Saves or updates one entity through the given DbManager; a DbException is only printed, so
 * callers never see a failure.
 */
package com.brisania.tool;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * 数据库操作工具类
 */
public class DbTool {

    /**
     * 保存或更新数据
     *
     * @param db
     * @param cls
     */
    public static void saveData(DbManager db, Object cls) {
        try {
            db.saveOrUpdate(cls);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

}
