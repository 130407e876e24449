/*
 * Builds VirusRecords for installed apps that are neither system apps nor in the ignore table,
 * runs VirusScanner over them, then counts and stores the records marked as viruses. mList and
 * mScanCount are volatile so the activity's main thread can read them while the scan runs, and
 * stop() sets a flag checked in both loops. It also turns SuspiciousRecords into a JSON array
 * string.
 */
package com.elmeza.max.cleaner.home.antivirus.scan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.elmeza.max.cleaner.max.database.struct.AppRecord;
import com.elmeza.max.cleaner.max.database.table.RecordDatabase;
import com.elmeza.max.cleaner.max.util.MyUtil;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScanVirusUtil {

	private Context mContext = null;
	private VirusScanner mVirusScanner = null;

	public volatile List<VirusRecord> mList = null;
	public volatile int mScanCount = 0;
	private volatile boolean mStop = false;

	/**
	 * Leaves the context and scanner null; the activity uses such an instance only to call
	 * SuspiciousRecordToString.
	 */
	public ScanVirusUtil() {

	}

	public ScanVirusUtil(Context context, ScanVirusProxy scanProxy) {

		this.mContext = context;
		this.mVirusScanner = new VirusScanner(context, scanProxy);
		mStop = false;
	}

	/**
	 * Each record becomes an object with type, count and info. Because result is assigned only
	 * inside the loop, an empty list returns null, and a JSON error returns the string built up to
	 * the last complete item.
	 */
	public String SuspiciousRecordToString(List<SuspiciousRecord> arr) {
		String result = null;
		try {
			JSONArray jsonArray = new JSONArray();
			for (SuspiciousRecord item : arr) {
				JSONObject jsonItem = new JSONObject();
				jsonItem.put("type", item.type);
				jsonItem.put("count", item.count);
				jsonItem.put("info", item.info);
				jsonArray.put(jsonItem);
				result = jsonArray.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@SuppressWarnings("deprecation")
	private List<VirusRecord> getScanList() {

		List<VirusRecord> list = new LinkedList<VirusRecord>();
		PackageManager packageManager = mContext.getPackageManager();
		List<ApplicationInfo> apps = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		try {
			for (ApplicationInfo app : apps) {
				if (mStop) {
					return list;
				}

				if (TextUtils.isEmpty(app.packageName)) {
					continue;
				}

				// The same id is used for the ignore table check and is stored on the record.
				String id = MyUtil.getKeyMd5(app.packageName);
				boolean isExist = RecordDatabase.getInstance().ignoreDatabase.isExistRecord(id);
				boolean isSysApp = (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
				// Apps in the ignore table and system apps are left out of the scan.
				if (isExist || isSysApp) {
					continue;
				}

				VirusRecord item = new VirusRecord();
				item.setId(id);
				item.setPackageName(app.packageName);
				item.setAppName(packageManager.getApplicationLabel(app).toString());
				item.setFilePath(app.sourceDir);

				// If the package cannot be found, the record is still added, just without a
				// certificate.
				try {
					PackageInfo pkInfo = packageManager.getPackageInfo(item.getPackageName(), PackageManager.GET_SIGNATURES);
					item.setCertificate(MyUtil.getByteMd5(pkInfo.signatures[0].toByteArray()));
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				list.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	public int scanVirus() {

		mList = getScanList();
		// An empty list is reported as 1 because the activity treats 0 as meaning the list is not
		// built yet; the activity guards its index against the empty list.
		mScanCount = mList.size();
		if (mScanCount == 0) {
			mScanCount = 1;
		}
		mVirusScanner.scan(mList);

		int virusCount = 0;
		for (VirusRecord item : mList) {
			// A stop during counting returns 0, not the partial count.
			if (mStop) {
				return 0;
			}

			// Safe type 2 marks a virus. Each one is written to the virus table, and an EICAR test
			// match is also added once to the app table with type TYPE_EICAR.
			if (item.getSafeType() == 2) {
				virusCount++;
				RecordDatabase.getInstance().virusDatabase.updateRecord(item);

				if (item.getVirusName().equals("EICAR.TEST.NOT-A-VIRUS")) {
					if (!RecordDatabase.getInstance().appDataBase.isExistById(item.getId())) {
						AppRecord appItem = new AppRecord(item.getId(), item.getPackageName(), item.getAppName(), item.getFilePath(), item.getFileSize(),
								"TYPE_EICAR");
						RecordDatabase.getInstance().appDataBase.add(appItem);
					}
				}
			}
		}

		return virusCount;
	}

	public void stop() {

		mStop = true;
	}
}
