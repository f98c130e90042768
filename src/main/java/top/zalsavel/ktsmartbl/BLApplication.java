/*
 * Sets up app-wide state when the process starts: every context the application receives is passed
 * through UiLanguage.wrap, and onCreate opens the greenDAO database named "bl-db" and keeps one
 * DaoSession in static fields that any class reaches through getDaoSession.
 */
package top.zalsavel.ktsmartbl;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import top.zalsavel.ktsmartbl.gen.DaoMaster;
import top.zalsavel.ktsmartbl.gen.DaoSession;
import top.zalsavel.ktsmartbl.ui.UiLanguage;

public class BLApplication extends Application {

    private static DaoMaster.DevOpenHelper mHelper;
    private static SQLiteDatabase db;
    private static DaoMaster mDaoMaster;
    private static DaoSession mDaoSession;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(UiLanguage.wrap(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setDatabase();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }


    /**
     * 设置greenDao
     */
    private void setDatabase() {
        mHelper = new DaoMaster.DevOpenHelper(this, "bl-db", null);
        db = mHelper.getWritableDatabase();
        mDaoMaster = new DaoMaster(db);
        mDaoSession = mDaoMaster.newSession();
    }

    /**
     * Returns null until onCreate has run setDatabase.
     */
    public static DaoSession getDaoSession() {
        return mDaoSession;
    }
}
