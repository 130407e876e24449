/*
 * Holds the SQLite column names and column type clauses that the table classes combine: each
 * table's column map pairs a name from here with one of the type clauses. The name values are the
 * literal column names in the database file.
 */
package com.elmeza.max.cleaner.max;

public class SqlKeyWords {

    /**
     * NOT NULL with a default: the default fills only columns left out of the insert. An explicit
     * null from ContentValues breaks the constraint, and SQLiteDatabase.insert then returns -1
     * instead of writing the row.
     */
    public static final String SQL_TEXT = "text not null default ''";
    public static final String SQL_TEXT_DEFAULT0 = "text not null default '0'";
    public static final String SQL_INT = "int not null default 0";
    /**
     * As a primary key, this rejects a second insert with the same id, which is why the table
     * classes check for existence and update instead.
     */
    public static final String SQL_PRIMARY_TEXT = "text primary key not null default ''";
    public static final String SQL_BLOB = "blob";
    /**
     * Only icontable has this column; the apptable and apktable maps leave it out, so their icon
     * queries throw, and those methods return null.
     */
    public static final String SQL_ICON = "appIcon";
    /**
     * Changing any of these values makes queries look for a column that tables already on disk do
     * not have.
     */
    public static final String SQL_ORDER = "sqlOrder";
    public static final String SQL_PACKAGE_NAME="packageName";//包名
    public static final String SQL_V_NAME="vName"; //版本名
    public static final String SQL_P_NAME="pName"; //程序名
    public static final String SQL_CERTIFICATE_MD5 = "certificateMd5";
    public static final String SQL_LABEL="label";
    public static final String SQL_FILE_PATH="filePath";
    public static final String SQL_FILE_SIZE="fileSize";
    public static final String SQL_IMAGE_BYTES="imageBytes";
    public static final String SQL_NUMBER="number";
    public static final String SQL_ADD_TIME="addTime";//添加时间
    public static final String SQL_CALL_TIME="callTime";//通话时间
    public static final String SQL_SHOW_TIME="showTime";//显示时间
    public static final String SQL_GAME_TAG="gameTag";//游戏标记
    public static final String SQL_IS_CHECK="isCheck";//是否审查
    public static final String SQL_IS_INSTALL="isInstall";//是否下载安装
    public static final String SQL_IS_UPDATE="isUpdate";//是否升级
    public static final String SQL_INSTALL_TIME="installTime";//安装时间
    public static final String SQL_INSTALL_WEEKLY="weeklyInstall";//周安装量
    public static final String SQL_CLICK_TIME="clickTime";//点击时间
    public static final String SQL_VIRUS_NAME = "virusName";
    public static final String SQL_TYPE = "type";
    public static final String SQL_NAME = "name";
    public static final String SQL_VERSION_CODE = "versionCode";
    public static final String SQL_VERSION_NAME = "versionName";
    public static final String SQL_FILE_NAME="fileName";
    public static final String SQL_FILE_TYPE="fileType";
    public static final String SQL_PACKAGE_SIZE="packageSize";
    public static final String SQL_FILE_MD5= "fileMd5";
    public static final String SQL_ID = "id";

}
