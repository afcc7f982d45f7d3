package a.a.a.a;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import data.sqlite.orm.core.BaseDao;

/**
 * Small working replacement for the outside SQLite ORM (not served by any registry), under the
 * obfuscated name the app calls it by: the table creator. new d(context).a(classes) creates, if
 * missing, the current table of each entity class (the name its getTableName() gives now, so the
 * current user's table) in the app's database, with the columns its @HttpHelper fields declare.
 * The work is done by data.sqlite.orm.core.BaseDao.
 */
public class d {
	private final Context context;

	public d(Context context) {
		this.context = context;
	}

	public void a(Class<?>... classes) {
		SQLiteDatabase db = BaseDao.database(context);
		for (Class<?> entityClass : classes) {
			BaseDao.createTable(db, entityClass);
		}
	}
}
