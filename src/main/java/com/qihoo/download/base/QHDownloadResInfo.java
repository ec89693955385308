/*
 * Represents one download task as a mutable record that can be built from a resource-info object,
 * sent across processes as a Parcel, and stored as a database row. The constructor first copies
 * the fields common to every resource type, then branches on the runtime subtype to set resType
 * and, for apps and app updates, the version, signature, statistics and extra attributes. Many
 * attributes live in the string-keyed extraMap instead of fields; the map goes to and from the
 * "extra" column as JSON through ExtraConfigManager, and several fields such as packageName,
 * serverId and pmpItem are rebuilt from it when a row is loaded. writeToParcel and the CREATOR's
 * parseFromParcel must list the same values in the same order, and toContentValues and fromCursor
 * must use the same column names. Static predicates such as isDownloadable, isUrlTask and
 * isValidTask judge a record only by its fields and by resType codes.
 */
package com.qihoo.download.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.qihoo.appstore.stat.StatHelper;
import com.qihoo.productdatainfo.base.UrlFilter;
import com.qihoo.productdatainfo.base.ApkResInfo;
import com.qihoo.productdatainfo.base.ApkUpdateInfo;
import com.qihoo.productdatainfo.base.BaseResInfo;
import com.qihoo.productdatainfo.base.BookResInfo;
import com.qihoo.productdatainfo.base.DJItem;
import com.qihoo.productdatainfo.base.FileResInfo;
import com.qihoo.productdatainfo.base.MusicResInfo;
import com.qihoo.productdatainfo.base.OtherResInfo;
import com.qihoo.productdatainfo.base.PMPItem;
import com.qihoo.productdatainfo.base.ReservationResInfo;
import com.qihoo.productdatainfo.base.RingResInfo;
import com.qihoo.productdatainfo.base.SkinResInfo;
import com.qihoo.productdatainfo.base.StartBookInfo;
import com.qihoo.productdatainfo.base.UrlResInfo;
import com.qihoo.productdatainfo.base.VideoResInfo;
import com.qihoo.productdatainfo.base.WallPaperResInfo;
import com.qihoo.utils.CursorUtils;
import com.qihoo.utils.ListUtils;
import com.qihoo.utils.Logger;
import com.qihoo.utils.NumberParser;
import com.qihoo.utils.crash.CrashReporter;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields such as resName, size, md5, downloadUrl, savedPath, downloadStatus, control and
 * coordinates are inherited from DownloadInfoBase; the serialization methods below read and write
 * them together with this class's own fields.
 */
public class QHDownloadResInfo extends DownloadInfoBase
implements Parcelable
{
	/**
	 * Task key: written as the "id" column, used by buildSequenceId, and tested by suffix in
	 * isApkDataFile and isPluginSuffix.
	 */
	public String taskId;
	public String resId;
	public long startDownloadTime;
	public boolean isPatched;

	public DJItem djItem;
	public PMPItem pmpItem;
	public boolean hasPmpAd;

	/**
	 * These int flags start at -1, which is neither 0 nor 1, so checks that test "!= 0" (checkFlag
	 * in isDownloadable, needCheckAfterDownload in verifyApkDataWithLog) treat an unset flag as
	 * on, while checks that test "== 1" (onlySilentInstall in isSilentInstalled) treat it as off.
	 */
	public int onlyToDataDir = -1;
	public int autoInstall = -1;
	public int onlySilentInstall = -1;
	public int priority = -1;
	public int notVisible = -1;
	public int checkFlag = -1;
	public int needCheckAfterDownload = -1;
	public int isUpdateSilentTask = -1;
	public int isHistoryInstall = -1;

	public int retryCount = 0;

	public String downloadFrom;
	public String encodeType;

	public String logoUrl;
	/**
	 * Filled from the source's formatResSize and boxLable, and carried over only by copyFrom;
	 * neither the parcel nor the database holds them.
	 */
	private String pmpSource;
	private String apkSource;

	/**
	 * Set only through setGift; the parcel carries both, the database does not.
	 */
	private int giftType;

	private String giftName;

	public int sourceTag = -1;
	public int sourceType = 0;
	public boolean isResumable = true;
	public boolean isVerified = true;
	/**
	 * Used by the parcel and cursor factories, which then overwrite most fields; anything they do
	 * not read keeps the initializer value.
	 */
	public QHDownloadResInfo(){
	}

	/**
	 * Kept both here and in extraMap under "serverId"; fromCursor restores this field from the
	 * map, because it has no column of its own.
	 */
	public String serverId;

	public String downloadSrc;

	/**
	 * Query-string fragment produced by buildStatUrlPara and returned by getStatInfo.
	 */
	public String downloadStatUrlPara;

	// Task attributes set by callers that neither the parcel nor the database carries.
	public String pageName;
	public String backupUrl;
	public String patchUrl;
	public String sourceId;
	public int sourceFlag;
	public String installSource;
	public int installType;
	public String statTag;
	public String statUrl;
	public String statMk;
	public String templateStat;
	public String callFrom;
	public int updateType;
	public String autoInstallParam;
	public String autoInstallExtra;
	public int subType;
	public boolean redownload;
	public boolean needNotify;
	public int needVerify = -1;
	public String respExtra;
	public String pDownUrl;
	public int downloadType;
	public int downloadFlag;
	public String fileName;
	public String mimeType;
	public int filePermission;
	public int finishFlag;
	public int visColor;
	public boolean autoRetry;
	public int isHistoryVersion;
	public int showInDownloadList;
	public String speedText;
	public String customButtonText;
	public boolean isWelfare;
	public boolean isStreamApp;
	public boolean isCocosGame;
	public long firstDownloadTime;

	/**
	 * Fields common to every resource type are copied first, so the subtype handlers can read or
	 * override them, for example verifyApkData relies on md5 and downloadUrl already being set.
	 */
	public QHDownloadResInfo(final BaseResInfo baseRes)
	{
		fillFromBaseRes(baseRes);
		// ApkUpdateInfo must be tested before ApkResInfo: it is passed to buildStatUrlPara, which
		// takes an ApkResInfo, so it is a subtype and would otherwise be caught by the ApkResInfo
		// branch.
		if(baseRes instanceof ApkUpdateInfo){
			fromApkUpdateInfo((ApkUpdateInfo) baseRes);
		} else if (baseRes instanceof ApkResInfo){
			fillFromApkRes((ApkResInfo)baseRes);
		} else if (baseRes instanceof WallPaperResInfo){
			fromWallPaperInfo((WallPaperResInfo)baseRes);
		} else if (baseRes instanceof StartBookInfo){
			fromStartBookInfo((StartBookInfo)baseRes);
		} else if (baseRes instanceof MusicResInfo){
			fromMusicInfo((MusicResInfo)baseRes);
		} else if (baseRes instanceof UrlResInfo){
			fromUrlInfo((UrlResInfo)baseRes);
		} else if (baseRes instanceof RingResInfo){
			fromRingInfo((RingResInfo)baseRes);
		} else if (baseRes instanceof VideoResInfo){
			fromVideoInfo((VideoResInfo)baseRes);
		} else if (baseRes instanceof SkinResInfo){
			fromSkinInfo((SkinResInfo)baseRes);
		} else if (baseRes instanceof BookResInfo){
			fromBookInfo((BookResInfo)baseRes);
		} else if (baseRes instanceof OtherResInfo){
			fromOtherInfo((OtherResInfo)baseRes);
		} else if (baseRes instanceof FileResInfo){
			fromFileInfo((FileResInfo)baseRes);
		} else {
			// An unrecognised subtype keeps the common fields from fillFromBaseRes but leaves
			// resType at its inherited value.
			Logger.assertTrue(false,"wrong baseRes Type "+baseRes);
		}
	}

	/**
	 * Runtime-only state: these fields, like those that follow up to extraTime, are set by
	 * callers, and only isUpdatable, reserveTime, reserveType and statExtra are also written to
	 * the parcel.
	 */
	public Future<?> downloadFuture;
	public WeakReference<QHDownloadResInfo> resRef;
	public boolean isUpdatable;

	/**
	 * A ConcurrentHashMap, so it rejects null keys and null values; the put helpers that guard
	 * against null or empty strings exist for that reason.
	 */
	public final Map<String, Object> extraMap = new ConcurrentHashMap<String, Object>();
	public boolean isChecked;
	public boolean isSilent;
	public boolean isLocked;
	public boolean isHidden;
	public boolean isVisible;
	public boolean isPaused = false;
	public long reserveTime;
	public int reserveType;

	public String statExtra;
	/**
	 * Package-private and not restored by fromCursor; setPausedByUser writes it and the
	 * "pauseddByUser" map entry together.
	 */
	int pausedByUser = -1;
	public int extraFlag;
	public String extraInfo;
	public long extraTime = 0L;

	public static final android.os.Parcelable.Creator<QHDownloadResInfo> CREATOR = new android.os.Parcelable.Creator()
	{
		public QHDownloadResInfo createFromParcel(Parcel parcel)
		{
			return parseFromParcel(parcel);
		}

		public QHDownloadResInfo[] newArray(int size)
		{
			return createArray(size);
		}

		@SuppressWarnings("rawtypes")
		public QHDownloadResInfo parseFromParcel(Parcel parcel)
		{
			QHDownloadResInfo resInfo = new QHDownloadResInfo();
			resInfo.taskId = parcel.readString();
			resInfo.resId = parcel.readString();
			resInfo.resName = parcel.readString();
			resInfo.size = parcel.readLong();
			resInfo.md5 = parcel.readString();
			resInfo.signMd5 = parcel.readString();
			// Booleans travel as ints; isForced here needs exactly 1, while isChild below accepts
			// any non-zero value.
			resInfo.isForced = parcel.readInt() == 1 ? true : false;
			resInfo.onlyToDataDir = parcel.readInt();
			resInfo.priority = parcel.readInt();
			resInfo.notVisible = parcel.readInt();
			resInfo.onlySilentInstall = parcel.readInt();
			resInfo.autoInstall = parcel.readInt();
			resInfo.needCheckAfterDownload = parcel.readInt();
			resInfo.isUpdateSilentTask = parcel.readInt();
			resInfo.isHistoryInstall = parcel.readInt();
			resInfo.downloadFrom = parcel.readString();
			resInfo.encodeType = parcel.readString();
			resInfo.downloadUrl = parcel.readString();
			resInfo.p2pDownloadUrl = parcel.readString();
			resInfo.packageName = parcel.readString();
			resInfo.logoUrl = parcel.readString();
			resInfo.downloadTypeTag = parcel.readString();
			resInfo.currentBytes = parcel.readLong();
			resInfo.resumeBytes = parcel.readLong();
			resInfo.totalBytes = parcel.readLong();
			resInfo.downloadStatus = parcel.readInt();
			resInfo.taskType = parcel.readInt();
			resInfo.control = parcel.readInt();
			resInfo.isChild = parcel.readInt() == 0 ? false : true;
			resInfo.savedPath = parcel.readString();
			resInfo.version = parcel.readString();
			resInfo.versionCode = parcel.readString();
			resInfo.pluginSuffix = parcel.readString();
			resInfo.startDownloadTime = parcel.readLong();
			resInfo.serverId = parcel.readString();
			resInfo.downloadSrc = parcel.readString();
			resInfo.resType = parcel.readInt();
			resInfo.downloadStatUrlPara = parcel.readString();
			// The wifi-auto-download value, both APK types and canUpdate are the only general
			// extraMap entries carried in the parcel; the rest of the map does not cross the
			// process boundary.
			resInfo.setWifiAutoDownload(parcel.readString());
			resInfo.isUpdatable = parcel.readInt() == 1 ? true : false;
			resInfo.setApkType(parcel.readInt());
			resInfo.setApkType2(parcel.readInt());
			resInfo.setCanUpdate(parcel.readInt());
			resInfo.reserveTime = parcel.readLong();
			resInfo.reserveType = parcel.readInt();
			resInfo.asin = parcel.readString();
			resInfo.giftType = parcel.readInt();
			resInfo.giftName = parcel.readString();
			resInfo.sourceType = parcel.readInt();
			resInfo.statExtra = parcel.readString();
			resInfo.latitude = parcel.readDouble();
			resInfo.longitude = parcel.readDouble();
			// The coordinate list is sent as a count followed by that many doubles; the list is
			// cleared first so nothing from the default instance stays before the parcelled
			// values.
			int coordinateNum = parcel.readInt();
			resInfo.coordinates.clear();
			for(int index = 0; index < coordinateNum; index ++){
				resInfo.coordinates.add(Double.valueOf(parcel.readDouble()));
			}
			// Each Parcelable needs its own class loader, or the nested item cannot be
			// instantiated on the receiving side.
			resInfo.djItem = parcel.readParcelable(DJItem.class.getClassLoader());
			resInfo.pmpItem = parcel.readParcelable(PMPItem.class.getClassLoader());
			resInfo.hasPmpAd = parcel.readInt() == 1 ? true : false;
			// The two reservation flags are moved from parcel ints back into extraMap, matching
			// the getExtraInt calls with default 0 in writeToParcel.
			resInfo.putExtraInt("ReservationInfoIsCount", parcel.readInt());
			resInfo.putExtraInt("ReservationInfoIsReserve", parcel.readInt());
			resInfo.allowMobileData = parcel.readInt() == 1;
			return resInfo;
		}

		public QHDownloadResInfo[] createArray(int size)
		{
			return new QHDownloadResInfo[size];
		}
	};

	public int describeContents()
	{
		return 0;
	}

	/**
	 * Order here defines the wire format that parseFromParcel mirrors; a new value must be added
	 * at the same position in both methods.
	 */
	public void writeToParcel(Parcel parcel, int flags)
	{
		parcel.writeString(taskId);
		parcel.writeString(resId);
		parcel.writeString(resName);
		parcel.writeLong(size);
		parcel.writeString(md5);
		parcel.writeString(signMd5);
		parcel.writeInt(isForced ? 1 : 0);
		parcel.writeInt(onlyToDataDir);
		parcel.writeInt(priority);
		parcel.writeInt(notVisible);
		parcel.writeInt(onlySilentInstall);
		parcel.writeInt(autoInstall);
		parcel.writeInt(needCheckAfterDownload);
		parcel.writeInt(isUpdateSilentTask);
		parcel.writeInt(isHistoryInstall);
		parcel.writeString(downloadFrom);
		parcel.writeString(encodeType);
		parcel.writeString(downloadUrl);
		parcel.writeString(p2pDownloadUrl);
		parcel.writeString(packageName);
		parcel.writeString(logoUrl);
		parcel.writeString(downloadTypeTag);
		parcel.writeLong(currentBytes);
		parcel.writeLong(resumeBytes);
		parcel.writeLong(totalBytes);
		parcel.writeInt(downloadStatus);
		parcel.writeInt(taskType);
		parcel.writeInt(control);
		parcel.writeInt(isChild ? 1 : 0);
		parcel.writeString(savedPath);
		parcel.writeString(version);
		parcel.writeString(versionCode);
		parcel.writeString(pluginSuffix);
		parcel.writeLong(startDownloadTime);
		parcel.writeString(serverId);
		parcel.writeString(downloadSrc);
		parcel.writeInt(resType);
		parcel.writeString(downloadStatUrlPara);
		parcel.writeString(getWifiAutoDownload());
		parcel.writeInt(isUpdatable ? 1 : 0);
		parcel.writeInt(getApkType());
		parcel.writeInt(getApkType2());
		parcel.writeInt(getCanUpdate());
		parcel.writeLong(reserveTime);
		parcel.writeInt(reserveType);
		parcel.writeString(asin);
		parcel.writeInt(giftType);
		parcel.writeString(giftName);
		parcel.writeInt(sourceType);
		parcel.writeString(statExtra);
		parcel.writeDouble(latitude);
		parcel.writeDouble(longitude);
		// Count prefix lets the reader know how many doubles follow; an empty list writes just 0.
		parcel.writeInt(coordinates.size());
		for(Double item : coordinates){
			parcel.writeDouble(item);
		}
		parcel.writeParcelable(djItem, flags);
		parcel.writeParcelable(pmpItem, flags);
		parcel.writeInt(hasPmpAd?1:0);
		// Reading with default 0 means a task without reservation data still writes two ints,
		// keeping the reader's positions aligned.
		parcel.writeInt(getExtraInt("ReservationInfoIsCount",0));
		parcel.writeInt(getExtraInt("ReservationInfoIsReserve",0));
		parcel.writeInt(allowMobileData ? 1 : 0);
		// parcel data is expected to stay below 1 MB
		Logger.assertTrue(parcel.dataSize() < 1048576);
		Logger.debug("QHDownloadResInfo", "datasize: "+parcel.dataSize() + " dataAvail: " + parcel.dataAvail() + " dataCapacity: " +parcel.dataCapacity());
	}

	public void readFromParcel(final Parcel dest)
	{

	}

	/**
	 * A progress-change test: true when either the status or the received byte count differs, for
	 * example 500 versus 600 bytes with the same status.
	 */
	public boolean isStatusOrSizeChanged(QHDownloadResInfo otherInfo)
	{
		return (downloadStatus != otherInfo.downloadStatus)
				|| (currentBytes != otherInfo.currentBytes);
	}

	public String toString(){
		return downloadUrl + " " + downloadStatus + " " + taskType + " " + resName;
	}

	/**
	 * Null or hidden (notVisible 1 or 2), explicitly unchecked (checkFlag 0), PC-sourced tasks and
	 * the two excluded statuses are rejected first. App tasks and URL tasks then need resId,
	 * versionCode, resName and downloadUrl all non-empty; other types pass when resType is 8 or
	 * downloadUrl is non-empty. Example: a wallpaper task (resType 3) with an empty downloadUrl
	 * gives false, while a resType 8 task that fails isUrlTask still gives true.
	 */
	public static boolean isDownloadable(QHDownloadResInfo downloadInfo)
	{
		if(downloadInfo == null){
			return false;
		}
		return downloadInfo.notVisible != 1 && downloadInfo.notVisible != 2 && downloadInfo.checkFlag != 0
				&& (TextUtils.isEmpty(downloadInfo.downloadFrom) || !"source_pctask".equals(downloadInfo.downloadFrom))
				&& downloadInfo.downloadStatus != 187 && downloadInfo.downloadStatus != 490
				&& ((downloadInfo.resType == 1
					       || isUrlTask(downloadInfo))
				? (!TextUtils.isEmpty(downloadInfo.resId)
					   && !TextUtils.isEmpty(downloadInfo.versionCode)
					   && !TextUtils.isEmpty(downloadInfo.resName)
					   && !TextUtils.isEmpty(downloadInfo.downloadUrl))
				: (downloadInfo.resType == 8
				|| !TextUtils.isEmpty(downloadInfo.downloadUrl)));
	}

	/**
	 * A URL task is resType 8 with resId, versionCode and savedPath all non-empty; a resType 8
	 * record missing any of them is not one.
	 */
	public static boolean isUrlTask(QHDownloadResInfo resInfo){
		return  resInfo != null
				&& resInfo.resType == 8
				&& !TextUtils.isEmpty(resInfo.resId)
				&& !TextUtils.isEmpty(resInfo.versionCode)
				&& !TextUtils.isEmpty(resInfo.savedPath);
	}

	/**
	 * Rebuilds a record from a row by column name; columns the row lacks fall back to whatever
	 * CursorUtils returns, and fields without a column keep their defaults.
	 */
	public static QHDownloadResInfo fromCursor(Cursor cursor)
	{
		QHDownloadResInfo downloadInfo = new QHDownloadResInfo();
		downloadInfo.taskId = CursorUtils.getString(cursor, "id");
		downloadInfo.size = CursorUtils.getLong(cursor, "size");
		downloadInfo.md5 = CursorUtils.getString(cursor, "md5");
		downloadInfo.downloadUrl = CursorUtils.getString(cursor, "downloadUrl");
		downloadInfo.savedPath = CursorUtils.getString(cursor, "savedPath");
		downloadInfo.currentBytes = CursorUtils.getLong(cursor, "currentBytes");
		downloadInfo.totalBytes = CursorUtils.getLong(cursor, "totalBytes");
		downloadInfo.startDownloadTime = CursorUtils.getLong(cursor, "startDownloadTime");
		downloadInfo.downloadStatus = CursorUtils.getInt(cursor, "downloadStatus");
		downloadInfo.resId = CursorUtils.getString(cursor, "resId");
		downloadInfo.resName = CursorUtils.getString(cursor, "name");
		downloadInfo.resType = CursorUtils.getInt(cursor, "resType");
		downloadInfo.signMd5 = CursorUtils.getString(cursor, "signmd5");
		downloadInfo.version = CursorUtils.getString(cursor, "version");
		downloadInfo.versionCode = CursorUtils.getString(cursor, "versionCode");
		downloadInfo.p2pDownloadUrl = CursorUtils.getString(cursor, "p2pDownloadUrl");
		downloadInfo.desDownloadUrl = CursorUtils.getString(cursor, "desDownloadUrl");
		downloadInfo.logoUrl = CursorUtils.getString(cursor, "logoUrl");
		downloadInfo.onlyToDataDir = CursorUtils.getInt(cursor, "onlyToDataDir");
		downloadInfo.autoInstall = CursorUtils.getInt(cursor, "autoInstall");
		downloadInfo.onlySilentInstall = CursorUtils.getInt(cursor, "onlySilentInstall");
		downloadInfo.notVisible = CursorUtils.getInt(cursor, "notVisible");
		downloadInfo.needCheckAfterDownload = CursorUtils.getInt(cursor, "needCheckAfterDownload");
		downloadInfo.isUpdateSilentTask = CursorUtils.getInt(cursor, "isUpdateSilentTask");
		downloadInfo.isHistoryInstall = CursorUtils.getInt(cursor, "isHistoryInstall");
		downloadInfo.taskType = CursorUtils.getInt(cursor, "taskType");
		// Only task types above 1000 survive a reload; for example a stored 5 becomes 0, while
		// 1001 stays 1001.
		if (downloadInfo.taskType <= 1000){
			downloadInfo.taskType = 0;
		}
		downloadInfo.downloadFrom = CursorUtils.getString(cursor, "downloadFrom");
		downloadInfo.encodeType = CursorUtils.getString(cursor, "encodeType");
		downloadInfo.wholeApkMd5 = CursorUtils.getString(cursor, "wholeApkMd5");
		downloadInfo.wholeApkSize = CursorUtils.getLong(cursor, "wholeApkSize");
		downloadInfo.downloadStatUrlPara = CursorUtils.getString(cursor, "downloadStatUrlPara");
		// The extra JSON must be loaded into extraMap before the lines below, because packageName,
		// serverId and the PMP data are all read back from that map.
		String extraText = CursorUtils.getString(cursor, "extra");
		if(!TextUtils.isEmpty(extraText)){
			try {
				// Only IllegalMonitorStateException is caught here; anything else thrown while
				// parsing the extra JSON propagates to the caller.
				ExtraConfigManager.getInstance().fromJson(extraText,
						downloadInfo.extraMap);
			} catch (IllegalMonitorStateException e) {
				e.printStackTrace();
			}
		}
		// packageName has no column; it is persisted as the "diffUrl" map entry that
		// fromApkUpdateInfo writes.
		downloadInfo.packageName = downloadInfo.getDiffUrl();
		downloadInfo.serverId = downloadInfo.getServerId();
		parsePmpItem(downloadInfo.getPmpString(),downloadInfo);
		downloadInfo.hasPmpAd = downloadInfo.getPmpAdFlag() == 1;
		if(downloadInfo.pmpItem!=null){
			// The ad hash is stored separately from the PMP JSON, so it is reattached after
			// parsePmpItem rebuilds the item.
			downloadInfo.pmpItem.advHash = downloadInfo.getPmpAdvHash();
		}
		return downloadInfo;
	}
	/**
	 * Leaves pmpItem untouched when the record is null, the string is empty, the JSON is malformed
	 * or parseEventTrack rejects it; only a successful parse replaces it.
	 */
	public static void parsePmpItem(String pmpString, QHDownloadResInfo downloadResInfo){
		if(downloadResInfo==null
				||TextUtils.isEmpty(pmpString)){
			return;
		}
		try {
			JSONArray pmpJsonArray = new JSONArray(pmpString);
			PMPItem pmpItem = new PMPItem();
			if(pmpItem.parseEventTrack(pmpJsonArray)){
				downloadResInfo.pmpItem = pmpItem;
			}
		} catch (JSONException e) {
		}
	}
	/**
	 * Produces the column set that fromCursor reads back, apart from columns written here but not
	 * read there and the reverse.
	 */
	public static ContentValues toContentValues(QHDownloadResInfo downloadInfo)
	{
		ContentValues values = new ContentValues();
		values.put("id", downloadInfo.taskId);
		values.put("size", Long.valueOf(downloadInfo.size));
		values.put("md5", downloadInfo.md5);
		values.put("downloadUrl", downloadInfo.downloadUrl);
		values.put("savedPath", downloadInfo.savedPath);
		values.put("currentBytes", Long.valueOf(downloadInfo.currentBytes));
		values.put("totalBytes", Long.valueOf(downloadInfo.totalBytes));
		values.put("startDownloadTime",
				Long.valueOf(downloadInfo.startDownloadTime));
		values.put("control", Integer.valueOf(downloadInfo.control));
		values.put("downloadStatus", Integer.valueOf(downloadInfo.downloadStatus));
		values.put("mimeType", downloadInfo.taskId);
		values.put("resId", downloadInfo.resId);
		values.put("name", downloadInfo.resName);
		values.put("resType", Integer.valueOf(downloadInfo.resType));
		values.put("signmd5", downloadInfo.signMd5);
		values.put("version", downloadInfo.version);
		values.put("versionCode", downloadInfo.versionCode);
		values.put("p2pDownloadUrl", downloadInfo.p2pDownloadUrl);
		values.put("logoUrl", downloadInfo.logoUrl);
		values.put("onlyToDataDir", Integer.valueOf(downloadInfo.onlyToDataDir));
		values.put("autoInstall", Integer.valueOf(downloadInfo.autoInstall));
		values.put("onlySilentInstall", Integer.valueOf(downloadInfo.onlySilentInstall));
		values.put("notVisible", Integer.valueOf(downloadInfo.notVisible));
		values.put("needCheckAfterDownload", Integer.valueOf(downloadInfo.needCheckAfterDownload));
		values.put("isUpdateSilentTask", Integer.valueOf(downloadInfo.isUpdateSilentTask));
		values.put("isHistoryInstall", Integer.valueOf(downloadInfo.isHistoryInstall));
		values.put("taskType", Integer.valueOf(downloadInfo.taskType));
		values.put("downloadFrom", downloadInfo.downloadFrom);
		values.put("encodeType", downloadInfo.encodeType);
		values.put("wholeApkMd5", downloadInfo.wholeApkMd5);
		values.put("wholeApkSize", Long.valueOf(downloadInfo.wholeApkSize));
		values.put("downloadStatUrlPara", downloadInfo.downloadStatUrlPara);
		String extraText = ExtraConfigManager.getInstance()
				.toJson(downloadInfo.extraMap);
		// The "extra" column is left out when the map serializes to an empty string, so an update
		// with these values keeps whatever that column already holds.
		if(!TextUtils.isEmpty(extraText)){
			values.put("extra", extraText);
		}
		return values;
	}


	/**
	 * Asserts a URL is present but still answers false for an empty one instead of failing.
	 */
	public boolean isThreePkg()
	{
		Logger.assertTrue(!TextUtils.isEmpty(downloadUrl));
		return !TextUtils.isEmpty(downloadUrl) ? downloadUrl.endsWith(".3pk") : false;
	}

	public boolean isErrorStatus(){
		return downloadStatus == 192
				|| downloadStatus == 190
				|| downloadStatus == 191;
	}

	/**
	 * taskId must be non-null here, unlike isPluginSuffix, which checks for emptiness first.
	 */
	public boolean isApkDataFile() {
		return taskId.endsWith(".apkdata");
	}

	public boolean isPluginSuffix(){
		return TextUtils.isEmpty(taskId)?false:(taskId.endsWith("_plugin_suffic"));
	}

	/**
	 * With needKeepControlOrStatus set, status and control go through the setters instead of
	 * direct assignment, so any extra handling in those setters runs; all other fields are
	 * assigned directly.
	 */
	public void copyFrom(QHDownloadResInfo info, boolean needKeepControlOrStatus){
		if(needKeepControlOrStatus){
			setDownloadStatus(info.downloadStatus);
			setControl(info.control);
		} else {
			downloadStatus = info.downloadStatus;
			control = info.control;
		};	taskType = info.taskType;
		isChild = info.isChild;
		isForced = info.isForced;
		onlyToDataDir = info.onlyToDataDir;
		priority = info.priority;
		notVisible = info.notVisible;
		onlySilentInstall = info.onlySilentInstall;
		downloadFrom = info.downloadFrom;
		encodeType = info.encodeType;
		autoInstall = info.autoInstall;
		needCheckAfterDownload = info.needCheckAfterDownload;
		isUpdateSilentTask = info.isUpdateSilentTask;
		isHistoryInstall = info.isHistoryInstall;
		taskId = info.taskId;
		downloadUrl = info.downloadUrl;
		p2pDownloadUrl = info.p2pDownloadUrl;
		packageName = info.packageName;
		md5 = info.md5;
		signMd5 = info.signMd5;
		size = info.size;
		resId = info.resId;
		savedPath = info.savedPath;
		diffFlag = info.diffFlag;
		currentBytes = info.currentBytes;
		resumeBytes = info.resumeBytes;
		totalBytes = info.totalBytes;
		retryTime = info.retryTime;
		speedBps = info.speedBps;
		pauseReason = info.pauseReason;
		failReason = info.failReason;
		startDownloadTime = info.startDownloadTime;
		installLog = info.installLog;
		patchInfo = info.patchInfo;
		pluginSuffix = info.pluginSuffix;
		resName = info.resName;
		logoUrl = info.logoUrl;
		size = info.size;
		pmpSource = info.pmpSource;
		apkSource = info.apkSource;
		version = info.version;
		versionCode = info.versionCode;
		serverId = info.serverId;
		downloadSrc = info.downloadSrc;
		resType = info.resType;
		downloadTypeTag = info.downloadTypeTag;
		downloadStatUrlPara = info.downloadStatUrlPara;
		// putAll merges rather than replaces: keys that exist only in this record's map stay, and
		// keys in both take the other record's value.
		extraMap.putAll(info.extraMap);
		isUpdatable = info.isUpdatable;
		hasInstallFlag = info.hasInstallFlag;
		unzipSuccess = info.unzipSuccess;
		patchFlag = info.patchFlag;
		pmpAd = info.pmpAd;
		allowMobileData = info.allowMobileData;
		reserveTime = info.reserveTime;
		reserveType = info.reserveType;
		asin = info.asin;
		statExtra = info.statExtra;
		latitude = info.latitude;
		longitude = info.longitude;
		// Elements are copied into this record's own list, so later changes to either list do not
		// affect the other.
		LinkedList<Double> itemList = info.coordinates;
		coordinates.clear();
		coordinates.addAll(itemList);
		// djItem and pmpItem are shared by reference with the source record, not duplicated.
		djItem = info.djItem;
		pmpItem = info.pmpItem;
		hasPmpAd = info.hasPmpAd;
	}

	/**
	 * logoUrl falls back to the 160 variant when the main logo is empty; the 160 variant is also
	 * kept in extraMap whenever present.
	 */
	private void fillFromBaseRes(BaseResInfo baseRes) {
		taskId = baseRes.getResPackageName();
		logoUrl = baseRes.logoUrl;
		if(TextUtils.isEmpty(logoUrl)){
			logoUrl = baseRes.logoUrl160;
		}
		if(!TextUtils.isEmpty(baseRes.logoUrl160)){
			setLogoUrl160(baseRes.logoUrl160);
		}
		resId = baseRes.resPackageName;
		size = baseRes.resSize;
		md5 = baseRes.resMd5;
		resName = baseRes.resName;
		downloadUrl = baseRes.downloadUrl;
		Logger.assertTrue(!TextUtils.isEmpty(downloadUrl), "url empty " + resId + " " + versionCode);
		// totalBytes starts equal to the declared resource size.
		totalBytes = baseRes.resSize;
		pmpItem = baseRes.pmpItem;
		// The PMP item and its ad hash are also stored in extraMap, because only the map reaches
		// the database; fromCursor rebuilds pmpItem from this string.
		if(baseRes.pmpItem != null){
			setPmpString(baseRes.pmpItem.toJsonString());
			setPmpAdvHash(baseRes.pmpItem.advHash);
		}
		hasPmpAd = baseRes.pmpAd;
		// The boolean is stored as 1 or 0 in the map so fromCursor can restore hasPmpAd by
		// comparing with 1.
		setPmpAdFlag(hasPmpAd ? 1 : 0);
	}

	/**
	 * Example: with startType 1, serverId "abc", pushId 0 and an empty recommendReason, this builds
	 * "&re=1&si=abc&isAd=0". A non-empty serverId is asserted for every apkType except 5.
	 */
	private void buildStatUrlPara(ApkResInfo apkRes){
		if(apkRes.apkType != 5) {
			Logger.assertNotEmpty(apkRes.serverId);
		}
		StringBuilder statUrlParaBuilder = new StringBuilder();
		statUrlParaBuilder.append("&re=").append(String.valueOf(StatHelper.startType));
		if(!TextUtils.isEmpty(apkRes.serverId)){
			statUrlParaBuilder.append("&si=").append(apkRes.serverId);
		}
		if(StatHelper.pushId != 0){
			statUrlParaBuilder.append("&tid=").append(String.valueOf(StatHelper.pushId));
		}
		statUrlParaBuilder.append(apkRes.recommendReason);
		// The check searches the whole built string, so if recommendReason already contains an
		// isAd parameter, a second one is not appended.
		if(statUrlParaBuilder.indexOf("&isAd") < 0){
			statUrlParaBuilder.append("&isAd=").append(apkRes.djItem != null ? "1" : "0");
		}
		downloadStatUrlPara = statUrlParaBuilder.toString();
	}

	/**
	 * Only app tasks with a non-empty versionCode are tested; one whose versionCode parses to 0 is
	 * rejected, and every other case passes.
	 */
	public boolean hasValidVersion(){
		return resType != 1
				|| TextUtils.isEmpty(versionCode)
				|| NumberParser.parseInt(versionCode) != 0;
	}
	public boolean verifyApkData(){
		return verifyApkDataWithLog(false);
	}

	/**
	 * Returns false only when an app task that needs checking has an .apk URL, outside the
	 * excluded host and with the md5-in-URL check enabled, whose second-to-last path segment is 32
	 * characters and differs from md5 ignoring case. In that case md5 is overwritten with the
	 * URL's segment, so a second call returns true. Every other case, including a segment of any
	 * other length, returns true.
	 */
	public boolean verifyApkDataWithLog(boolean noLog){
		if(this.resType == 1
				&& this.needCheckAfterDownload != 0) {
			Logger.assertTrue(!TextUtils.isEmpty(this.downloadUrl));
			Logger.assertTrue(!TextUtils.isEmpty(resId));
			if (!TextUtils.isEmpty(this.md5)
					&& !TextUtils.isEmpty(this.downloadUrl)
					&& this.downloadUrl.endsWith(".apk")
					&& !this.downloadUrl.contains("qd.shouji.360tpcdn.com")
					&& isCheckMd5InUrl()) {
				// the path segment before the file name is expected to be the 32-char md5
				int endPos = this.downloadUrl.lastIndexOf("/");
				// endPos is the last slash and startPos the one before it; for ".../abc/<32
				// chars>/x.apk" the segment length endPos - startPos - 1 equals 32, so that
				// segment is compared with md5.
				if (endPos > 0) {
					int startPos = this.downloadUrl.lastIndexOf("/", endPos - 1);
					if (startPos > 0 && (endPos - startPos - 1) == 32) {
						String apkMd5 = this.downloadUrl.substring(startPos + 1, endPos);
						Logger.assertTrue(apkMd5.equalsIgnoreCase(md5));
						if (!apkMd5.equalsIgnoreCase(md5)) {
							this.md5 = apkMd5;
							// noLog suppresses only the crash report; the md5 is still replaced
							// and false is still returned.
							if (!noLog) {
								CrashReporter.getInstance().report(new RuntimeException("QHDownloadResInfo.java checkApkData err " + this.downloadUrl));
							}
							return false;
						}

					}
				}
			}
		}
		return true;
	}

	/**
	 * Copies app metadata into fields and extraMap entries; the fields read by buildStatUrlPara
	 * and verifyApkData must already be set when those are called.
	 */
	private void fillFromApkRes(ApkResInfo apkRes) {
		resType = 1;
		signMd5 = apkRes.apkSignatureMd5;
		pmpSource = apkRes.formatResSize;
		apkSource = apkRes.boxLable;
		versionCode = apkRes.versionCode;
		version = apkRes.versionName;
		serverId = apkRes.serverId;
		downloadSrc = apkRes.marketId;
		sourceTag = apkRes.sourceTag;
		djItem = apkRes.djItem;
		downloadFrom = apkRes.source;
		setApkDataFlag(apkRes.packType);
		setApkType(apkRes.apkType);
		setApkType2(apkRes.downloadStatus);
		setServerId(apkRes.serverId);
		buildStatUrlPara(apkRes);
		// A plain app task is stored with canUpdate 0, while fromApkUpdateInfo uses 1 or 2.
		setCanUpdate(0);
		setNoGift(apkRes.ratingCount);
		// showTime is 1 only when the app has no contentInfo.
		setShowTime(apkRes.contentInfo == null ? 1 : 0);
		setGift(apkRes.ranking, apkRes.rankTitle);
		setPrivilegeGift(apkRes.isFlagged() ? 1 : 0);
		setAppAsin(apkRes.djItem == null ? "" : apkRes.djItem.asin);
		setNeedOpen(apkRes.needOpen);
		// A score of 0 leaves need_oepn_status at whatever the map already holds.
		if(apkRes.score != 0){
			setNeedOpenStatus(apkRes.score);
		}
		if(getNeedOpen() == 1 && !TextUtils.isEmpty(apkRes.extraInfo)){
			setOpenExtra(apkRes.extraInfo);
		}
		setDeepLink(apkRes.deepLink);
		// The md5-in-URL check is written only to turn it off; an enabled source leaves the
		// existing map value in place.
		if(!apkRes.isEnabled){
			setCheckMd5InUrl(apkRes.isEnabled);
		}
		// A dataVersion of exactly "0" leaves the wifi-auto-download type unset.
		if(!"0".equals(apkRes.dataVersion)){
			setWifiAutoDownloadType(apkRes.dataVersion);
		}
		if(apkRes instanceof ReservationResInfo){//预约相关信息
			ReservationResInfo reservationResInfo = (ReservationResInfo)apkRes;
			putExtraBoolean("ReservationInfoDownloadFromPush", reservationResInfo.downloadFromPush);
			putExtraString("ReservationInfoPushId", reservationResInfo.pushId);
			putExtraString("ReservationInfoToid", reservationResInfo.toid);
			putExtraString("ReservationInfOption", reservationResInfo.option);
			// These reservation keys are what writeToParcel later reads with getExtraInt, so the
			// count and reserve flags reach the other process.
			putExtraInt("ReservationInfoIsReserve", reservationResInfo.isReserve);
			putExtraInt("ReservationInfoIsCount", reservationResInfo.isCount);
			putExtraInt("ReservationInfoIsZeroFlowShow", reservationResInfo.isZeroFlowShow);
			putExtraString("ReservationInfoMoreZeroflowUrl", reservationResInfo.moreZeroflowUrl);
		}
		// Runs last because it reads md5, downloadUrl and the check flag set above; the return
		// value is ignored, so a mismatch here only replaces md5.
		verifyApkData();
	}

	private void fromApkUpdateInfo(ApkUpdateInfo apkInfo) {
		// Only a valid update sets packageName, the diff URL and the whole-APK data, which makes
		// isValidApk true for this task.
		if(apkInfo.isValid()){
			packageName = apkInfo.packageName;
			setDiffUrl(apkInfo.packageName);
			wholeApkMd5 = apkInfo.updateMd5;
			// wholeApkSize is filled from the update info's updateTime value, as written.
			wholeApkSize = apkInfo.updateTime;
		}
		resType = 1;
		signMd5 = apkInfo.apkSignatureMd5;
		pmpSource = apkInfo.formatResSize;
		apkSource = apkInfo.boxLable;
		versionCode = apkInfo.versionCode;
		version = apkInfo.versionName;
		serverId = apkInfo.serverId;
		downloadSrc = apkInfo.marketId;
		djItem = apkInfo.djItem;
		// 2 marks a valid update and 1 an invalid one, while 0 is used for plain app tasks.
		setCanUpdate(apkInfo.isValid() ? 2 : 1);
		setApkDataFlag(apkInfo.packType);
		setApkType(apkInfo.apkType);
		setApkType2(apkInfo.downloadStatus);
		setServerId(apkInfo.serverId);
		buildStatUrlPara(apkInfo);
		setNoGift(apkInfo.ratingCount);
		setGift(apkInfo.ranking, apkInfo.rankTitle);
		setPrivilegeGift(apkInfo.isFlagged() ? 1 : 0);
		verifyApkData();
	}

	/**
	 * These subtype handlers only set resType, which isDownloadable, isUrlTask and the app checks
	 * branch on; StartBookInfo and BookResInfo both map to 4.
	 */
	private void fromWallPaperInfo(WallPaperResInfo wi)
	{
		resType = 3;
	}

	private void fromStartBookInfo(StartBookInfo sbi)
	{
		resType = 4;
	}

	private void fromMusicInfo(MusicResInfo mi)
	{
		resType = 6;
	}

	private void fromUrlInfo(UrlResInfo ui)
	{
		resType = 8;
	}

	private void fromRingInfo(RingResInfo ri){
		resType = 2;
	}

	private void fromVideoInfo(VideoResInfo vi)
	{
		resType = 5;
	}

	/**
	 * Skins also carry a versionCode; other non-app types keep it null.
	 */
	private void fromSkinInfo(SkinResInfo si) {
		resType = 9;
		versionCode = si.versionCode;
	}

	private void fromBookInfo(BookResInfo bi)
	{
		resType = 4;
	}

	private void fromOtherInfo(OtherResInfo oi)
	{
		resType = 100;
	}

	private void fromFileInfo(FileResInfo fi)
	{
		resType = 11;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	/**
	 * Returns resId, which fillFromBaseRes filled from the resource's resPackageName field.
	 */
	public String getResPackageName() {
		return resId;
	}

	public String getAppName() {
		return resName;
	}

	/**
	 * A diff-update task: it carries the whole-APK data set from a valid ApkUpdateInfo, which
	 * clearWholeApkInfo removes again.
	 */
	public boolean isValidApk() {
		return resType == 1 && !TextUtils.isEmpty(getDiffUrl());
	}

	/**
	 * The CDN whose files the md5-in-URL check above also trusts.
	 */
	public boolean isTrustedDomainUrl() {
		return !TextUtils.isEmpty(downloadUrl) && downloadUrl.contains(".360tpcdn.com/");
	}

	/**
	 * Identifies one download run of this task in the stats: the task id, with the start time
	 * when withTime is set.
	 */
	public String buildSequenceId(boolean withTime) {
		// Example: taskId "t1" with startDownloadTime 1000 gives "t1_1000", or "t1" when withTime
		// is false.
		return withTime ? taskId + "_" + startDownloadTime : taskId;
	}

	public String getStatInfo() {
		return downloadStatUrlPara;
	}

	public String getStatInfo(boolean withExtra) {
		// With withExtra set and a non-empty statExtra, the two are joined with "&": "&re=1" and
		// "a=b" give "&re=1&a=b".
		return withExtra && !TextUtils.isEmpty(statExtra) ? downloadStatUrlPara + "&" + statExtra : downloadStatUrlPara;
	}

	/**
	 * The record checks DownloadResDB applies on load: a url, a task id and, for apps, a resId.
	 */
	public static boolean isValidTask(QHDownloadResInfo info) {
		return info != null && !TextUtils.isEmpty(info.downloadUrl) && !TextUtils.isEmpty(info.taskId)
				&& (info.resType != 1 || !TextUtils.isEmpty(info.resId));
	}

	/**
	 * Only the value 1 counts; the default -1 and 0 both give false.
	 */
	public static boolean isSilentInstalled(QHDownloadResInfo info) {
		return info != null && info.onlySilentInstall == 1;
	}

	public boolean isPackageNameValid() {
		return UrlFilter.isValid(packageName);
	}

	public void setLogoUrl160(String url){
		this.extraMap.put("logoUrl_160", url);
	}

	/**
	 * Reads go through MapValueReader rather than extraMap.get, for this and the other typed
	 * getters below.
	 */
	public String getDiffUrl() {
		return (String) new MapValueReader<String>().read(this.extraMap, "diffUrl");
	}

	public int getApkType2()
	{
		return (Integer) new MapValueReader<Integer>().read(this.extraMap, "apkType2");
	}

	public int getApkType()
	{
		return (Integer) new MapValueReader<Integer>().read(this.extraMap, "apkType");
	}

	/**
	 * APK type 4 defers to the second type: (4, 2) is installable and (4, 1) is not; any other
	 * type is installable only when it is 2.
	 */
	public boolean isInstallableApk() {
		int apkType = getApkType();
		if (apkType == 4){
			return getApkType2() == 2;
		} else {
			return apkType == 2;
		}
	}

	public void setServerId(String serverId){
		this.extraMap.put("serverId", serverId);
	}
	public String getServerId(){
		return (String)new MapValueReader<String>().read(this.extraMap, "serverId");
	}

	public void setApkType(int apkType){
		this.extraMap.put("apkType", apkType);
	}

	public void setApkType2(int apkType2){
		this.extraMap.put("apkType2", apkType2);
	}

	public void setDiffUrl(String url){
		this.extraMap.put("diffUrl", url);
	}

	public void setApkDataFlag(int packType){
		this.extraMap.put("apkDataFlag", packType);
	}

	public int getApkDataFlag(){
		return (Integer)new MapValueReader<Integer>().read(this.extraMap, "apkDataFlag");
	}

	/**
	 * Map keys are what toContentValues hands to ExtraConfigManager, so they must keep their exact
	 * spelling, as here and in "need_oepn_status", "oepn_extra" and "pauseddByUser", for stored
	 * records to match.
	 */
	public void setProcessingBeforeInstall(int processStatus){
		this.extraMap.put("processingBeforInstall", processStatus);
	}
	public Integer getProcessingBeforeInstall(){
		return (Integer)new MapValueReader<Integer>().read(this.extraMap, "processingBeforInstall");
	}

	public boolean isUnzipSuccess(){
		return (Boolean)new MapValueReader<Boolean>().read(this.extraMap, "isUnZipSuc");
	}
	public void setShowTime(int i){
		this.extraMap.put("showTime", i);
	}
	public void setNoGift(int i){
		this.extraMap.put("noGift", i);
	}
	public void setGift(int type, String name){
		giftType = type;
		giftName = name;
	}
	public int getGiftType(){
		return giftType;
	}

	public void setUnzipSuccess(boolean success){
		this.extraMap.put("isUnZipSuc", success);
	}

	public void setApkLabelName(String apkLabelName){
		this.extraMap.put("apklabelName", apkLabelName);
	}
	public String getApkLabelName(){
		return (String)new MapValueReader<String>().read(this.extraMap, "apklabelName");
	}
	public void setPrivilegeGift(int privilegeGift){
		this.extraMap.put("privilegeGift", privilegeGift);
	}
	public void setCheckMd5InUrl(boolean check){
		this.extraMap.put("checkMd5InUrl", check);
	}
	/**
	 * Consulted by verifyApkDataWithLog; fillFromApkRes only ever writes false here.
	 */
	public boolean isCheckMd5InUrl(){
		return (Boolean)new MapValueReader<Boolean>().read(this.extraMap, "checkMd5InUrl");
	}
	/**
	 * Travels in the parcel as a plain string and comes back through this setter on the receiving
	 * side.
	 */
	public void setWifiAutoDownload(String autoDownload){
		this.extraMap.put("wifiAutoDownload", autoDownload);
	}
	public String getWifiAutoDownload(){
		return (String)new MapValueReader<String>().read(this.extraMap, "wifiAutoDownload");
	}

	public void setWifiAutoDownloadType(String dataVersion){
		this.extraMap.put("wifiAutoDownloadType",dataVersion);
	}
	public String getWifiAutoDownloadType(){
		return (String)new MapValueReader<String>().read(this.extraMap, "wifiAutoDownloadType");
	}
	public void setCanUpdate(int i){
		this.extraMap.put("canUpdate",i);
	}
	public int getCanUpdate(){
		return (Integer)new MapValueReader<Integer>().read(this.extraMap, "canUpdate");
	}
	public void setRecentlyOpenOrCommonSoft(int recentlyOpenOrCommonSoft){
		this.extraMap.put("recentlyOpenOrCommonSoft", recentlyOpenOrCommonSoft);
	}

	public int getRecentlyOpenOrCommonSoft(){
		return (Integer)new MapValueReader<Integer>().read(this.extraMap, "recentlyOpenOrCommonSoft");
	}

	public void setAppAsin(String asin){
		this.extraMap.put("app_asin", asin);
	}

	public void setNeedOpen(int needOpen){
		this.extraMap.put("need_open", needOpen);
	}
	public int getNeedOpen(){
		return (Integer)new MapValueReader<Integer>().read(this.extraMap, "need_open");
	}
	public void setNeedOpenStatus(int needOpenStatus){
		this.extraMap.put("need_oepn_status", needOpenStatus);
	}
	public int getNeedOpenStatus(){
		return (Integer)new MapValueReader<Integer>().read(this.extraMap, "need_oepn_status");
	}
	public void setOpenExtra(String extra){
		this.extraMap.put("oepn_extra", extra);
	}
	public String getOpenExtra(){
		return (String)new MapValueReader<String>().read(this.extraMap, "oepn_extra");
	}

	public void setDeepLink(String deepLink){
		this.extraMap.put("deep_link", deepLink);
	}
	public String getDeepLink(){
		return (String) new MapValueReader<String>().read(this.extraMap, "deep_link");
	}
	/**
	 * Empty strings are skipped, so an existing entry is kept and no empty value is stored.
	 */
	private void setPmpString(String pmpString){
		if(!TextUtils.isEmpty(pmpString)) {
			this.extraMap.put("pmpString", pmpString);
		}
	}
	private String getPmpString(){
		return (String) new MapValueReader<String>().read(this.extraMap, "pmpString");
	}
	private int getPmpAdFlag(){
		return (Integer) new MapValueReader<Integer>().read(this.extraMap, "isPmpAd");
	}
	private void setPmpAdFlag(int isPmpAd){
		this.extraMap.put("isPmpAd",isPmpAd);
	}

	private void setPmpAdvHash(String pmpAdvHash){
		if(!TextUtils.isEmpty(pmpAdvHash)) {
			this.extraMap.put("pmpAdvHash", pmpAdvHash);
		}
	}
	private String getPmpAdvHash(){
		return (String) new MapValueReader<String>().read(this.extraMap, "pmpAdvHash");
	}
	public long getStartInstallTime(){
		return (Long) new MapValueReader<Long>().read(this.extraMap, "startInstallTime");
	}
	public void setStartInstallTime(long time){
		this.extraMap.put("startInstallTime", time);
	}

	/**
	 * After this, isValidApk returns false, since the diff URL is empty.
	 */
	public void clearWholeApkInfo(){
		packageName = "";
		setDiffUrl("");
		wholeApkSize = 0;
		wholeApkMd5 = "";
	}

	/**
	 * Persisted in their own columns but not in the parcel, so a parcelled copy carries neither.
	 */
	public long wholeApkSize;
	public String wholeApkMd5;

	public long getWholeApkSize(){
		return wholeApkSize;
	}

	public int getPausedByUser(){
		return pausedByUser;
	}

	/**
	 * Updates the map entry and the field together so both reflect the same value.
	 */
	public void setPausedByUser(int pause){
		this.extraMap.put("pauseddByUser", pause);
		pausedByUser = pause;
	}
	public void setInstallStatus(int status){
		this.extraMap.put("installStatus", status);
	}
	public void putExtraBoolean(String key, boolean value){
		this.extraMap.put(key, value );
	}

	/**
	 * When the key is absent, falls back to the value registered in ExtraConfigManager's defaults
	 * for that key; a non-string result yields "".
	 */
	public String getExtraString(String key ,String defaultString){
		Object o = this.extraMap.get(key);
		if(o==null){
			o = ExtraConfigManager.getInstance().defaults.get(key).value;
		}
		if(o!=null
				&&o instanceof String){
			return (String)o;
		} else {
			return "";
		}
	}

	/**
	 * ConcurrentHashMap rejects null values, so a null is dropped and any previous value for the
	 * key stays.
	 */
	public void putExtraString(String key ,String value){
		if(value != null) {
			this.extraMap.put(key, value);
		}
	}
	/**
	 * Falls back to ExtraConfigManager's registered default for the key, then unboxes the result
	 * as an Integer.
	 */
	public int getExtraInt(String key,int defaultValue){
		Object o = this.extraMap.get(key);
		if(o==null){
			o = ExtraConfigManager.getInstance().defaults.get(key).value;
		}
		return (Integer)o;
	}
	public void putExtraInt(String key,int value){
		this.extraMap.put(key,Integer.valueOf(value));
	}

	/**
	 * Returns null when the stored log is empty or is not valid JSON; parse errors are printed,
	 * not thrown.
	 */
	public JSONObject getInstallLogInfo(){
		String installLogStr = getExtraString("installlog","");
		Logger.debug("QHDownloadResInfo","getInstallLogInfo="+installLogStr);
		if(!TextUtils.isEmpty(installLogStr)){
			try {
				return new JSONObject(installLogStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Tests resId with ListUtils.contains against each of ten fixed fragments, each in a
	 * dot-prefixed and an underscore-prefixed form; an empty resId gives false.
	 */
	public boolean isQihooDomainUrl() {
		if(!TextUtils.isEmpty(resId)) {
			return ListUtils.contains(resId, ".qihoo")
					|| ListUtils.contains(resId, "_qihoo")
					|| ListUtils.contains(resId,".qihu")
					|| ListUtils.contains(resId,"_qihu")
					|| ListUtils.contains(resId,".qihoo360")
					|| ListUtils.contains(resId,"_qihoo360")
					|| ListUtils.contains(resId,".qihu360")
					|| ListUtils.contains(resId,"_qihu360")
					|| ListUtils.contains(resId,".qh360")
					|| ListUtils.contains(resId,"_qh360");
		} else {
			return false;
		}
	}
}
