package com.elmeza.max.cleaner.max.database.struct;

/**
 * One app or apk file as kept in apptable / apktable. The String fields are never null (the
 * columns are NOT NULL): they start as "" and setters store null as "".
 */
public class AppRecord {

    /**
     * "" stands for unset here, so fields can be compared with equals without a null check.
     */
    private String id = "";
    private String packageName = "";
    private String appName = "";
    private String filePath = "";
    private long fileSize;
    /** Sort weight; this app's own row gets 100. */
    private int order;
    /** lastUpdateTime (ms) of the package or apk. */
    private long installDate;
    private String versionName = "";
    private String certificateMd5 = "";
    /** Tag of the scan that last wrote the row; AppDatabase.deleteTag drops rows with another tag. */
    private String update = "";
    /** Whether the apk's package is installed (apktable). */
    private boolean install;
    /** "TYPE_APP", "TYPE_APK" or "TYPE_EICAR". */
    private String type = "";
    /** Ticked in a list. */
    private boolean checked;

    public AppRecord() {
    }

    /**
     * Leaves fileSize at 0 and type at "" until they are set.
     */
    public AppRecord(String id, String packageName, String appName, String filePath, long installDate) {
        setId(id);
        setPackageName(packageName);
        setAppName(appName);
        setFilePath(filePath);
        this.installDate = installDate;
    }

    /**
     * Leaves installDate at 0, and versionName, certificateMd5 and the tag at "".
     */
    public AppRecord(String id, String packageName, String appName, String filePath, long fileSize, String type) {
        setId(id);
        setPackageName(packageName);
        setAppName(appName);
        setFilePath(filePath);
        this.fileSize = fileSize;
        setType(type);
    }

    /**
     * Every String setter and both constructors go through this, so a null argument is stored as
     * "" and the getters never return null.
     */
    private static String notNull(String value) {
        return value == null ? "" : value;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = notNull(id);
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = notNull(packageName);
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = notNull(appName);
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = notNull(filePath);
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public long getInstallDate() {
        return installDate;
    }

    public void setInstallDate(long installDate) {
        this.installDate = installDate;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = notNull(versionName);
    }

    public String getCertificateMd5() {
        return certificateMd5;
    }

    public void setCertificateMd5(String certificateMd5) {
        this.certificateMd5 = notNull(certificateMd5);
    }

    /**
     * The scan tag (text), not a flag.
     */
    public String isUpdate() {
        return update;
    }

    public void setUpdate(String update) {
        this.update = notNull(update);
    }

    public boolean isInstall() {
        return install;
    }

    public void setInstall(boolean install) {
        this.install = install;
    }

    public void setType(String type) {
        this.type = notNull(type);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
