/*
 * Opens one SQLite file, record.db under MyApplication.sFilesDir, and makes sure each table of the
 * cleaner exists in it. The constructor first builds every create statement from the owning helper
 * class's column map, then opens the file into the static mSQLiteDB, builds one helper object per
 * table and runs all create statements. IgnoreDatabase, SizeDatabase and VirusDatabase read that
 * static handle directly, so they need getInstance to have run, and after Uninit they hold a
 * closed handle until the next getInstance. The create strings stay in static fields so a helper
 * can rebuild its table later, as IgnoreDatabase.truncate does.
 */
package com.elmeza.max.cleaner.max.database.table;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elmeza.max.cleaner.MyApplication;

import java.util.Map;

public class RecordDatabase {

    private static volatile RecordDatabase sLocalDatabase;
    /**
     * Shared by the table helpers; replaced each time a new instance is constructed.
     */
    public static SQLiteDatabase mSQLiteDB;
    /**
     * Filled in by the constructor; null before the first getInstance.
     */
    public static String sCreateAppTableString = null;
    public static String sCreateApkTableString = null;
    public static String sCreateGameShowTableString = null;
    public static String sCreateIconTableString = null;
    public static String sCreateAntivirusTableString = null;
    public static String sCreateIgnoreTableString = null;
    public static String sCreateSizeTableString = null;
    public static String sCreateCbHistoryTableString = null;
    public static String sCreateCbAddTableString = null;
    public static String sCreateDfsTableString = null;

    /**
     * One helper per table, created once per instance; IgnoreDatabase, SizeDatabase and
     * VirusDatabase keep no handle of their own and reach the file through mSQLiteDB.
     */
    public AppDatabase appDataBase = null;
    public ApkDatabase apkDataBase = null;
    public GameDatabase gameDatabase = null;
    public IconDatabase iconDatabase = null;
    public VirusDatabase virusDatabase = null;
    public IgnoreDatabase ignoreDatabase = null;
    public SizeDatabase sizeDatabase=null;
    public CbHistoryDatabase cbHistoryDatabase = null;
    public CbAddDatabase cbAddDatabase = null;
    public DfsDatabase dfsDatabase = null;

    /**
     * Lazy creation under the class lock, so threads arriving together share one instance and the
     * file is opened once.
     */
    public static synchronized RecordDatabase getInstance() {
        if (sLocalDatabase == null) {
            sLocalDatabase = new RecordDatabase();
        }
        return sLocalDatabase;
    }

    private RecordDatabase() {
        boolean isNeedClean = isOldVersion();
        String dbFile = MyApplication.sFilesDir +"/record.db";
        // Built before the file is opened, so the create step below and later table rebuilds use
        // the same text.
        sCreateAppTableString = buildCreateSqlString(AppDatabase.AppTableMap, "apptable");
        sCreateApkTableString = buildCreateSqlString(ApkDatabase.ApkTableMap, "apktable");
        sCreateGameShowTableString = buildCreateSqlString(GameDatabase.GameTableMap, "gameshow");
        sCreateIconTableString = buildCreateSqlString(IconDatabase.IconTableMap, "icontable");
        sCreateAntivirusTableString = buildCreateSqlString(VirusDatabase.AntivirusTableMap, VirusDatabase.ANTIVIRUS_TABLE_NAME);
        sCreateIgnoreTableString = buildCreateSqlString(IgnoreDatabase.IgnoreTableMap, IgnoreDatabase.IGNORE_TABLE_NAME);
        sCreateSizeTableString=buildCreateSqlString(SizeDatabase.SizeTableMap,SizeDatabase.SIZE_TABLE_NAME);
        sCreateCbHistoryTableString = buildCreateSqlString(CbHistoryDatabase.CbHistoryTableMap, "cb_history");
        sCreateCbAddTableString = buildCreateSqlString(CbAddDatabase.CbAddTableMap, "cb_add");
        sCreateDfsTableString = buildCreateSqlString(DfsDatabase.DfsTableMap, "dfs_table");

        // Creates the file if absent; an existing file keeps its data, since every create
        // statement below uses "if not exists".
        mSQLiteDB = SQLiteDatabase.openOrCreateDatabase(dbFile, null);

        this.appDataBase = new AppDatabase();
        this.apkDataBase = new ApkDatabase();
        this.gameDatabase = new GameDatabase();
        this.iconDatabase = new IconDatabase();
        this.virusDatabase = new VirusDatabase();
        this.ignoreDatabase = new IgnoreDatabase();
        this.sizeDatabase=new SizeDatabase();
        this.cbHistoryDatabase = new CbHistoryDatabase();
        this.cbAddDatabase = new CbAddDatabase();
        this.dfsDatabase = new DfsDatabase();

        // Each table is dropped only after isTableExists confirms it, since a plain "drop table"
        // on a missing table throws and would abort construction.
        if (isNeedClean) {
            if (isTableExists("apptable")) {
                mSQLiteDB.execSQL("drop table " + "apptable");
            }

            if (isTableExists("apktable")) {
                mSQLiteDB.execSQL("drop table " + "apktable");
            }

            if (isTableExists("gameshow")) {
                mSQLiteDB.execSQL("drop table " + "gameshow");
            }

            if (isTableExists("icontable")) {
                mSQLiteDB.execSQL("drop table " + "icontable");
            }

            if (isTableExists(VirusDatabase.ANTIVIRUS_TABLE_NAME)) {
                mSQLiteDB.execSQL("drop table " + VirusDatabase.ANTIVIRUS_TABLE_NAME);
            }

            if (isTableExists(IgnoreDatabase.IGNORE_TABLE_NAME)) {
                mSQLiteDB.execSQL("drop table " + IgnoreDatabase.IGNORE_TABLE_NAME);
            }

            if (isTableExists(SizeDatabase.SIZE_TABLE_NAME)) {
                mSQLiteDB.execSQL("drop table " + SizeDatabase.SIZE_TABLE_NAME);
            }

            if (isTableExists("cb_history")) {
                mSQLiteDB.execSQL("drop table " + "cb_history");
            }

            if (isTableExists("cb_add")) {
                mSQLiteDB.execSQL("drop table " + "cb_add");
            }
            if (isTableExists("dfs_table")) {
                mSQLiteDB.execSQL("drop table " + "dfs_table");
            }
        }
        // Runs after any drops, so dropped tables come back empty with the current columns while
        // surviving tables are left as they are.
        mSQLiteDB.execSQL(sCreateAppTableString);
        mSQLiteDB.execSQL(sCreateApkTableString);
        mSQLiteDB.execSQL(sCreateGameShowTableString);
        mSQLiteDB.execSQL(sCreateIconTableString);
        mSQLiteDB.execSQL(sCreateAntivirusTableString);
        mSQLiteDB.execSQL(sCreateIgnoreTableString);
        mSQLiteDB.execSQL(sCreateSizeTableString);
        mSQLiteDB.execSQL(sCreateCbHistoryTableString);
        mSQLiteDB.execSQL(sCreateCbAddTableString);
        mSQLiteDB.execSQL(sCreateDfsTableString);
    }

    /**
     * Closes the shared handle and clears the singleton so the next getInstance opens the file
     * again; mSQLiteDB itself is not cleared, so helpers called in between reach a closed
     * database.
     */
    public static void Uninit() {
        if (sLocalDatabase != null) {
            mSQLiteDB.close();
        }

        sLocalDatabase = null;
    }

    private boolean isOldVersion() {
        return false;
    }

    /**
     * The name is formatted straight into the SQL text; the result is true only when sqlite_master
     * lists the table, and false on any error.
     */
    private boolean isTableExists(String tableName) {
        try {
            String sql = String.format("select distinct tbl_name from sqlite_master where tbl_name='%s'", tableName);
            Cursor cursor = mSQLiteDB.rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.close();
                    return true;
                } else {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Any failure, including a missing table, counts as empty.
     */
    public boolean isTableEmpty(String tableName) {
        try {
            String sql = String.format("select count(*) from %s", tableName);
            Cursor cursor = mSQLiteDB.rawQuery(sql, null);
            if (cursor != null) {
                cursor.moveToFirst();
                if (cursor.getInt(0) > 0) {
                    cursor.close();
                    return false;
                } else {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Appends "name definition," for each entry and swaps the trailing comma for ')'. For
     * IgnoreTableMap this gives "create table if not exists virus_ignore(id text primary key not
     * null default '',showTime text not null default '')", with columns in HashMap iteration
     * order.
     */
    private static String buildCreateSqlString(Map<String, String> tableMap, String tableName) {
        StringBuilder builder = new StringBuilder("create table if not exists " + tableName + "(");
        for (Map.Entry<String, String> entry : tableMap.entrySet()) {
            String strKey = entry.getKey();
            String strValue = entry.getValue();
            builder.append(String.format("%s %s,", strKey, strValue));
        }
        builder.setCharAt(builder.length() - 1, ')');
        return builder.toString();
    }

}
