/*
 * Marks suspicious files in a list of VirusRecord entries in two passes. The cloud pass hashes
 * each record's file, posts the hashes with package, certificate, version and size as JSON, and
 * reads back a verdict per hash. The local pass walks external storage for EICAR test files and
 * appends records for them. scan runs the cloud pass only when a network is connected, then always
 * the local pass; stop sets a volatile flag that the cloud pass checks between records, and
 * mVirusCount counts black verdicts over every call on the instance.
 */
package com.elmeza.max.cleaner.home.antivirus.scan;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.elmeza.max.cleaner.max.Global;
import com.elmeza.max.cleaner.max.database.table.RecordDatabase;
import com.elmeza.max.cleaner.max.util.MyUtil;
import com.elmeza.max.cleaner.max.util.NetUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VirusScanner {

    /**
     * Values for the "w" field sent to the server: files larger than MyUtil.md5MaxSize are tagged
     * as part-hashed, all others as whole-hashed.
     */
    public static final int MD5_TYPE_PART = 0;

    public static final int MD5_TYPE_WHOLE = 1;

    /**
     * Verdict strings the server returns per hash; getSafeType maps them to the integer codes
     * stored on each record.
     */
    private String SAFE_TYPE_UNKNOWN = "unknown";
    private String SAFE_TYPE_WHITE = "white";
    private String SAFE_TYPE_BLACK = "black";

    /**
     * Set by stop from another thread; cloudScan checks it before each hash and each verdict and
     * returns early, leaving later records unchanged.
     */
    private volatile boolean mFinished = false;


    private Context mContext = null;

    private int mVirusCount = 0;

    private ScanVirusProxy mScanVirusProxy = null;

    public VirusScanner(Context context) {
        this.mContext = context;
    }

    public VirusScanner(Context context, ScanVirusProxy proxy) {
        this.mContext = context;
        this.mScanVirusProxy = proxy;
    }

    /**
     * 获取病毒库中记录类型
     * SAFE_TYPE_UNKNOWN = 0  不在病毒库内，无危害无安全
     * SAFE_TYPE_WHITE = 1    在安全库中
     * SAFE_TYPE_BLACK = 2    在病毒库中
     */
    private int getSafeType(String safeType) {
        int type = 0;
        if (!TextUtils.isEmpty(safeType)) {
            if (safeType.equals(SAFE_TYPE_WHITE)) {
                type = 1;
            } else if (safeType.equals(SAFE_TYPE_BLACK)) {
                type = 2;
            }
        }
        return type;
    }

    /**
     * Derives a stable name from the MD5, or from the certificate when the MD5 is empty: four
     * 7-character chunks starting at 0, 8, 16 and 24 are each read as hex, taken mod 26 and turned
     * into a letter. For example the chunk "000001b" is 27, and 27 % 26 is 1, giving 'b'. A source
     * shorter than 31 characters or with non-hex text throws inside the loop and yields the fixed
     * fallback name.
     */
    private String makeVirusName(VirusRecord record) {
        StringBuilder builder = new StringBuilder();
        String makeString = record.getMd5();
        if (makeString.length() == 0) {
            makeString = record.getCertificate();
        }
        for (int i = 0; i < 4; ++i) {
            try {
                builder.append((char) (Integer.parseInt(
                        makeString.substring(i * 8, i * 8 + 7).toLowerCase(),
                        16) % 26 + 'a'));
            } catch (Exception e) {
                return "Trojan.Android.hbagent.xxxx";
            }
        }
        return "Trojan.Android.agent." + builder.toString();
    }

    /**
     * Builds one JSON object per record with lower-cased hash, certificate and package; a null or
     * empty list gives an empty string rather than "[]".
     */
    private String recordListToJson(List<VirusRecord> records)
            throws JSONException {
        if (records == null || records.size() < 1) {
            return "";
        }

        JSONArray recordsJson = new JSONArray();
        for (VirusRecord vRecord : records) {
            JSONObject recordJson = new JSONObject();

            recordJson.put("m", vRecord.getMd5().toLowerCase());
            recordJson.put("c", vRecord.getCertificate().toLowerCase());
            recordJson.put("p", vRecord.getPackageName().toLowerCase());
            recordJson.put("v", vRecord.getVersionCode());
            recordJson.put("s", vRecord.getFileSize());
            recordJson.put("w",
                    vRecord.getFileSize() > MyUtil.md5MaxSize ? MD5_TYPE_PART
                            : MD5_TYPE_WHOLE);

            recordsJson.put(recordJson);
        }
        return recordsJson.toString();
    }

    /**
     * Every record is hashed first so one request carries all hashes. The reply is read as a JSON
     * object keyed by lower-case MD5; getString throws when a key is absent, and the catch below
     * then ends the pass, so records after that one keep their earlier safe type.
     */
    private void cloudScan(List<VirusRecord> records) {
        if (records.size() < 1) {
            return;
        }

        for (VirusRecord vRecord : records) {
            if (mFinished) {
                return;
            }
            vRecord.setMd5(MyUtil.getFileMd5(vRecord.getFilePath()));
        }

        try {
            String md5json = recordListToJson(records);

            String scanResult = "";
            Map<String, String> headerParams = new HashMap<String, String>();

            Map<String, String> postParams = new HashMap<String, String>();
            postParams.put("data", md5json);

            scanResult = NetUtil.httpPost(Global.URL_SCAN, headerParams, postParams);
            // A null reply means no verdicts, so records keep whatever safe type they had.
            if (scanResult == null) {
                return;
            }

            JSONObject scanResultJson = new JSONObject(scanResult);
            for (VirusRecord vRecord : records) {
                if (mFinished) {
                    return;
                }

                String safeTypeString = scanResultJson.getString(vRecord.getMd5().toLowerCase());
                vRecord.setSafeType(getSafeType(safeTypeString));
                // Only black verdicts are marked: scan type 1 sets cloud hits apart from EICAR
                // hits (type 3), and the count grows by one per hit.
                if (vRecord.getSafeType() == 2) {
                    vRecord.setScanType(1);
                    vRecord.setVirusName(makeVirusName(vRecord));
                    mVirusCount++;
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Walks dir depth first, appending a black record for each file whose first line starts with
     * the EICAR test string. A null listing or any IOException other than FileNotFoundException
     * jumps to the outer catch, which ends the walk of this directory only; each recursive call
     * has its own catch, so the parent's loop over siblings goes on.
     */
    private void scanEicar(File dir, List<VirusRecord> records) {
        try {

            File[] files = dir.listFiles();
            if (files.length > 0) {
                for (int i = 0; i < files.length; ++i) {
                    if (files[i].isDirectory()) {
                        scanEicar(files[i], records);
                    } else {
                        // The test string is 68 bytes, so only files from that size up to 128
                        // bytes, allowing trailing bytes, are opened.
                        if (files[i].length() >= 68 && files[i].length() <= 128) {
                            try {
                                FileInputStream fis = new FileInputStream(files[i]);
                                InputStreamReader isReader = new InputStreamReader(fis);
                                BufferedReader reader = new BufferedReader(isReader);
                                String line;
                                try {
                                    line = reader.readLine();
                                } finally {
                                    reader.close();
                                }
                                // X5O!P%@AP[4\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*
                                if (line != null && line.startsWith(
                                        "X5O!P%@AP[4\\PZX54(P^)7CC)7}$" + "EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*")) {
                                    String filePath = files[i].getPath();
                                    // Hashing the path gives each file its own package name and
                                    // id; a file whose key is already in the ignore table is
                                    // skipped.
                                    String packageName = "EICAR." + MyUtil.getStringMd5(filePath);
                                    if (!RecordDatabase.getInstance().ignoreDatabase.isExistRecord(MyUtil.getKeyMd5(packageName))) {
                                        VirusRecord record = new VirusRecord();
                                        record.setSafeType(getSafeType(SAFE_TYPE_BLACK));
                                        record.setFilePath(filePath);
                                        record.setId(MyUtil.getKeyMd5(packageName));
                                        record.setPackageName(packageName);
                                        record.setFileSize(files[i].length());
                                        record.setAppName(files[i].getName());
                                        record.setScanType(3);
                                        record.setVirusName("EICAR.TEST.NOT-A-VIRUS");
                                        records.add(record);
                                    }
                                }
                            } catch (FileNotFoundException e) {
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Cloud verdicts are written into the given records and EICAR hits are appended to the same
     * list, so the caller sees both in one list.
     */
    public void scan(List<VirusRecord> records) {
        if (NetUtil.isNetworkConnected(mContext)) {
            cloudScan(records);
        }
        scanEicar(Environment.getExternalStorageDirectory(), records);
    }

    /**
     * Only cloudScan reads the flag; a local EICAR walk already under way runs to its end.
     */
    public void stop() {
        mFinished = true;
    }
}
