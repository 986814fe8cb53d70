/*
 * Stand-in for the old xUtils 2 (com.lidroid.xutils) DbUtils. Here it runs on xUtils 3
 * (org.xutils), which the app already uses: create(Context) opens xUtils 3's default database
 * ("xUtils.db", the same name xUtils 2 used by default), entities are mapped by their
 * org.xutils @Table/@Column annotations, and xUtils 3 errors come out as this package's
 * DbException. Call it after x.Ext.init (the application does that in onCreate).
 */
package com.lidroid.xutils;

import android.content.Context;

import com.lidroid.xutils.exception.DbException;

import org.xutils.DbManager;
import org.xutils.x;

import java.util.List;

public class DbUtils {

	private final DbManager db;

	private DbUtils(DbManager db) {
		this.db = db;
	}

	public static DbUtils create(Context context) {
		return new DbUtils(x.getDb(new DbManager.DaoConfig()));
	}

	/** Every row of the entity's table (null when the table does not exist yet). */
	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		try {
			return db.findAll(entityType);
		} catch (org.xutils.ex.DbException e) {
			throw new DbException(e);
		}
	}

	public void saveAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		try {
			db.save(entities);
		} catch (org.xutils.ex.DbException e) {
			throw new DbException(e);
		}
	}
}
