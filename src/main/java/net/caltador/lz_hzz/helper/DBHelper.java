/*
 * Lazily opens one shared xUtils DbManager for the app's local database and hands the same
 * instance to every caller. When the stored schema version differs from Config.DB_VERSION, the
 * upgrade listener drops the whole database rather than migrating it.
 */
package net.caltador.lz_hzz.helper;

import net.caltador.lz_hzz.core.Config;
import net.caltador.lz_hzz.utils.ToastUtil;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class DBHelper {

    private static DbManager db = null;


    /**
     * Synchronized so two threads cannot both see null and open the database twice; if x.getDb
     * fails, the error is toasted and null is returned, and the next call tries again.
     */
    public synchronized static DbManager getInstance() {
        if (db == null) {
            DbManager.DaoConfig config = new DbManager.DaoConfig()
                    .setDbName("lzhzz_Db_lzhzz")
                    .setDbVersion(Config.DB_VERSION)
                    .setAllowTransaction(true)
                    .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                        @Override
                        public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                            try {
                                db.dropDb();
                            } catch (DbException e) {
                                ToastUtil.show(e.getMessage());
                            }
                        }
                    });

            try {
                db = x.getDb(config);
            } catch (DbException e) {
                ToastUtil.show(e.getMessage());
            }
        }
        return db;
    }

}
