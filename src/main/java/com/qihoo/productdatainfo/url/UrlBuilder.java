/*
 * Assembles request URLs for the app store's servers by appending device, build, network and
 * statistics query parameters to base hosts held in mutable static fields. buildStatUrl runs a
 * fixed chain of private append helpers, each taking the URL string and returning a longer one.
 * The first three helpers add "?" when the URL has no query yet, so the later ones, which simply
 * prefix "&", land inside a query. Several builders pick testHost when the debug flag, read once
 * at class load, is set, and a production host otherwise. setHosts rewrites the host fields in
 * place, so it only affects URLs built after the call.
 */
package com.qihoo.productdatainfo.url;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.qihoo.appstore.stat.FaceDetectPrefs;
import com.qihoo.appstore.stat.StatHelper;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.ChannelInfo;
import com.qihoo.utils.InstallStatus;
import com.qihoo.utils.Logger;
import com.qihoo.utils.Md5Utils;
import com.qihoo.utils.RomChecker;
import com.qihoo.utils.codec.ByteEncoder;
import com.qihoo.utils.net.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlBuilder {

	/**
	 * Host fields end with "/" and are joined directly to paths, so a base URL given to setHosts
	 * needs the trailing slash too.
	 */
	public static String updateHost = "http://update.api.sj.appstore.example/";
	public static String openboxHost = "http://openbox.mobilem.appstore.example/";
	public static String recommendHost = "http://recommend.api.sj.appstore.example/";
	public static String testHost = "http://test1.baohe.mobilem.appstore.example/";
	public static String commentTestHost = "http://test.comment.mobilem.appstore.example/";
	public static String commentHost = "http://comment.mobilem.appstore.example/";
	private static String appDetailPath = "Iservice/AppDetail?s_stream_app=1&market_id=360market&sort=1";
	private static String packNamesPath = "mintf/getAppsByPackNames?src=appstore&";
	private static String zonesPath = "Iservice/Zones?market_id=360market";
	/**
	 * Evaluated once when the class loads, using the context from AppContextHolder at that moment;
	 * it decides between testHost and the production hosts in the builders below.
	 */
	public static final boolean debug = (ChannelInfo.isServerBuild(AppContextHolder.getContext()));
	private static final int sdkVersion = android.os.Build.VERSION.SDK_INT;
	/**
	 * Built once from the SDK level at class load; appendOs sends the same value, and only when no
	 * os parameter is present.
	 */
	public static String osParam = "&os=" + sdkVersion;
	private static String pendingParams = "";
	public static String topicHost = "http://topic.api.sj.appstore.example/";
	/**
	 * Final and computed at class initialization from the initial openboxHost, so a later setHosts
	 * call does not change these two URLs.
	 */
	public static final String uninstallPageUrl = openboxHost
			+ "html/uninstall/index.html";
	public static final String uninstallSaveUrl = openboxHost
			+ "html/data/save_uninstall.json";

	public static String freeHost = "http://free.api.sj.appstore.example/";
	public static String statHost = "bs.openbox.mobilem.appstore.example";
	public static String statsHost = "http://stats.appstore.example/";
	public static String statInfoHost = "http://stat.example/";
	public static String errorLogHost = "http://s.api.sj.appstore.example/";
	public static String careHost = "http://care.help.appstore.example/";
	public static String rsHost = "http://api.shuaji.appstore.example/";
	/**
	 * Static switch read by buildStatUrl; while true, every stat URL gets webp=1.
	 */
	public static boolean isSupportWebp = false;
	public static final String[] trustedDomains = new String[] { "appstore.example",
			"appstore-global.example", "appstore-pay.example" };

	/**
	 * Order matters: buildPageParams reads indices 0 and 1, and buildLabelParams reads 2 and 3.
	 */
	public static final String[] queryParamNames = new String[] { "prepage",
			"curpage", "prelabel", "label", "snt", "nt", "re", "tid", "ch",
			"startCount" };

	/**
	 * Builds a 7-character token whose positions 2, 3 and 4 carry three states as letter ranges.
	 * Index 3 becomes a random 'a'..'m' when bUseInstall is true and 'n'..'z' otherwise. Index 2
	 * becomes 'A'..'M' when the primary install state is 1, else 'N'..'Z', and index 4 follows the
	 * same rule for the secondary state. String.replace swaps every occurrence of the chosen
	 * character, so the same character elsewhere in the token changes with it.
	 */
	private static String randomToken(boolean bUseInstall) {
		String strRndToken = randomAlphanumeric(7);
		Random rand = new Random();
		// base + nextInt(13) spans exactly 13 letters: from 'a' it reaches 'm', from 'n' it
		// reaches 'z'.
		int base = bUseInstall ? 'a' : 'n';
		strRndToken = strRndToken.replace(strRndToken.charAt(3),
				(char) (base + rand.nextInt(13)));
		base = InstallStatus.getPrimaryState() == 1 ? 'A' : 'N';
		strRndToken = strRndToken.replace(strRndToken.charAt(2),
				(char) (base + rand.nextInt(13)));
		base = InstallStatus.getSecondaryState() != 1 ? 'N' : 'A';
		strRndToken = strRndToken.replace(strRndToken.charAt(4),
				(char) (base + rand.nextInt(13)));
		return strRndToken;
	}

	/**
	 * Draws code points 32 to 122 (' ' plus 0..90) and keeps only letters and digits. A rejected
	 * draw increments count back, so the loop still yields exactly count characters, e.g. 7 for
	 * randomToken.
	 */
	private static String randomAlphanumeric(int count) {
		Random rand = new Random();
		StringBuffer sb = new StringBuffer();
		while (count-- != 0) {
			char ch = (char) (' ' + rand.nextInt(91));
			if (Character.isLetterOrDigit(ch)) {
				sb.append(ch);
			} else {
				count++;
			}
		}
		return sb.toString();
	}

	private static String appendPname(Context context, String url) {
		if (url.contains("&pname=") || url.contains("?pname=")) {
			return url;
		}
		String packageName = context.getPackageName();
		if (url.endsWith("?")) {
			url += "pname" + '=' + packageName;
		} else {
			if (url.contains("?")) {
				url += "&pname" + '=' + packageName;
			} else {
				url += "?pname" + '=' + packageName;
			}
		}
		return url;
	}

	/**
	 * Same separator rules as appendPname, applied to the prod parameter.
	 */
	private static String appendProd(Context context, String url) {
		if (url.contains("&prod=") || url.contains("?prod=")) {
			return url;
		}
		String packageName = context.getPackageName();
		if (url.endsWith("?")) {
			url += "prod" + '=' + packageName;
		} else {
			if (url.contains("?")) {
				url += "&prod" + '=' + packageName;
			} else {
				url += "?prod" + '=' + packageName;
			}
		}
		return url;
	}

	/**
	 * A null URL yields an empty string rather than null; otherwise the separator choice matches
	 * appendPname.
	 */
	private static String appendOs(String url) {
		if (url == null) {
			return "";
		}
		if (url.contains("&os=") || url.contains("?os=")) {
			return url;
		}
		if (url.endsWith("?")) {
			return url + "os" + '=' + sdkVersion;
		} else {
			if (url.contains("?")) {
				return url + "&os" + '=' + sdkVersion;
			} else {
				return url + "?os" + '=' + sdkVersion;
			}
		}
	}

	/**
	 * The URL must be non-empty, since substring reads its last character. Right after "?" no "&"
	 * is added, so "url/down?" becomes "url/down?vc=...&v=...". Existing vc or v parameters are
	 * not checked.
	 */
	private static String appendVersionCode(String url) {
		StringBuilder sb = new StringBuilder(url);
		String separator = "?".equals(url.substring(url.length() - 1)) ? ""
				: "&";
		sb.append(separator).append("vc").append('=')
				.append(DeviceInfo.getInfo(6)).append("&")
				.append("v").append('=')
				.append(DeviceInfo.getInfo(5));
		return sb.toString();
	}

	/**
	 * Always prefixes "&", so the URL should already carry a query. On an empty URL or an encoding
	 * failure the input comes back unchanged.
	 */
	private static String appendOsVersion(String url) {
		if (!TextUtils.isEmpty(url)) {
			try {
				url = url
						+ "&os_version="
						+ URLEncoder.encode(android.os.Build.VERSION.RELEASE,
								"UTF-8");
			} catch (UnsupportedEncodingException e) {

			}

		}
		return url;
	}

	/**
	 * If any lookup throws, the parameters appended before it stay in the builder, and the partial
	 * URL is returned.
	 */
	private static String appendDeviceInfo(String url) {
		StringBuilder sb = new StringBuilder(url);
		try {
			sb.append("&").append("md").append('=')
					.append(DeviceInfo.getInfo(1))
					.append("&").append("sn").append('=')
					.append(DeviceInfo.getInfo(14))
					.append("&").append("cpu").append('=')
					.append(DeviceInfo.getInfo(12))
					.append("&").append("ca1").append('=')
					.append(com.qihoo.utils.DeviceInfo.getCpuAbi())
					.append("&").append("ca2").append('=')
					.append(com.qihoo.utils.DeviceInfo.getCpuAbi2());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Package-private; m and m2 are each added only when absent, and both use "&".
	 */
	static String appendModelParams(String url) {
		StringBuilder sb = new StringBuilder(url);
		if (!(url.contains("&m=") || url.contains("?m="))) {
			sb.append("&").append("m").append('=')
					.append(DeviceInfo.getInfo(3));
		}
		if (!(url.contains("&m2=") || url.contains("?m2="))) {
			sb.append("&").append("m2").append("=")
					.append(DeviceInfo.getInfo(4));
		}
		return sb.toString();
	}

	/**
	 * The presence check looks only for "&ch="; isDownload chooses which DeviceInfo entry supplies
	 * the value.
	 */
	private static String appendChannel(String url, boolean isDownload) {
		return !url.contains("&ch=") ? new StringBuilder(url).append("&ch=")
				.append(DeviceInfo.getInfo(isDownload ? 21 : 8)).toString() : url;
	}
	
	/**
	 * There is no duplicate check here or in appendStartCount, so each must run once per URL.
	 */
	private static String appendPpi(String url) {
		return new StringBuilder(url).append("&ppi=")
				.append(DeviceInfo.getInfo(7)).toString();
	}
	
	private static String appendStartCount(String url) {
		return new StringBuilder(url).append("&startCount=")
				.append(DeviceInfo.getInfo(15)).toString();
	}

	/**
	 * re and tid come from StatHelper and br from the device brand, each only when the URL lacks
	 * them. The other stat parameters are appended unconditionally.
	 */
	private static String appendStatParams(String url) {
		StringBuilder sb = new StringBuilder(url);
		if (!(url.contains("&re=") || url.contains("?re="))) {
			sb.append("&").append("re").append('=').append(StatHelper.startType);
		}
		if (!(url.contains("&tid=") || url.contains("?tid="))) {
			sb.append("&").append("tid").append('=').append(
					StatHelper.pushId);
		}
		sb.append("&").append("cpc").append('=').append("1");
		sb.append("&").append("snt").append('=').append(NetworkUtils.getSubNetworkType());
		sb.append("&").append("nt").append('=').append(NetworkUtils.getNetworkType());
        // The face-detection preferences are read with -1 as the default for sex and age, and the
        // new-user flag is sent as 1 or 0.
        sb.append("&").append("gender").append('=').append(FaceDetectPrefs.getInstance().getSex(-1));
        sb.append("&").append("age").append('=').append(FaceDetectPrefs.getInstance().getAge(-1));
        sb.append("&").append("newuser").append('=').append(FaceDetectPrefs.getInstance().isNewUser() ? 1 : 0);
        sb.append("&").append("theme").append('=').append("NA");
		// rm joins the ROM version and the incremental build with "_", and is sent only when
		// Build.HOST contains "miui".
		if (android.os.Build.HOST.contains("miui")) {
			sb.append("&").append("rm").append('=')
					.append(com.qihoo.utils.DeviceInfo.getRomVersion()).append("_")
					.append(android.os.Build.VERSION.INCREMENTAL);
		}
		if (!(url.contains("&br=") || url.contains("?br="))) {
			sb.append("&").append("br").append('=');
			try {
				// If UTF-8 encoding fails, "br=" stays with an empty value.
				sb.append(URLEncoder.encode(android.os.Build.BRAND, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				if(Logger.isDebug()) {
					e.printStackTrace();
				}
			}
		}
		if (RomChecker.is360Rom()) {
			sb.append("&").append("360os").append('=').append("1");
		}
		if (RomChecker.isQikuRom()) {
			sb.append("&").append("qikuvendor").append('=').append("1");
		}

		sb.append("&").append("carrier_id").append('=')
				.append(DeviceInfo.getInfo(22));
		return sb.toString();
	}

	/**
	 * Points every server host above at one base url ("http://host:port/").
	 */
	public static void setHosts(String baseUrl) {
		// statHost is not reassigned here, and the final uninstall URLs keep their initial host.
		updateHost = openboxHost = recommendHost = testHost = commentTestHost = commentHost = topicHost = freeHost = baseUrl;
		statsHost = statInfoHost = errorLogHost = careHost = rsHost = baseUrl;
	}

	public static boolean isDebugMode() {
		return debug;
	}

	public static String buildStatUrl(String url) {
		Context context = AppContextHolder.getContext();
		url = appendPname(context, url);
		url = appendProd(context, url);
		url = appendOs(url);
		url = appendVersionCode(url);
		url = appendOsVersion(url);
		url = appendDeviceInfo(url);
		url = appendModelParams(url);
		url = appendChannel(url, false);
		url = appendPpi(url);
		url = appendStartCount(url);
		url = appendStatParams(url);
		url = url + "&s_3pk=1";
		if (isSupportWebp)
			url = url + "&" + "webp" + '=' + "1";

		return url;
	}

	/**
	 * Always emits both keys, even for empty inputs: (null, null) gives "&prepage=&curpage=".
	 * Values are UTF-8 URL-encoded, falling back to the raw text if encoding fails.
	 */
	public static String buildPageParams(String prePage, String curPage) {

		StringBuilder temp = new StringBuilder();
		temp.append("&").append(queryParamNames[0]).append("=");// [0] prepage

		if (!TextUtils.isEmpty(prePage))
			try {
				temp.append(URLEncoder.encode(prePage, "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				temp.append(prePage);
			}

		temp.append("&").append(queryParamNames[1]).append("=");// [1] curpage

		if (!TextUtils.isEmpty(curPage))
			try {
				temp.append(URLEncoder.encode(curPage, "UTF-8"));
			} catch (Exception e) {
				temp.append(curPage);
			}

		return temp.toString();
	}

	/**
	 * The output lists prelabel before label, although label is the first argument; empty values
	 * leave empty keys, as in buildPageParams.
	 */
	public static String buildLabelParams(String label, String preLabel) {
		StringBuilder temp = new StringBuilder();
		temp.append("&").append(queryParamNames[2]).append("=");// [2]
																// prelabel

		if (!TextUtils.isEmpty(preLabel)) {
			try {
				temp.append(URLEncoder.encode(preLabel, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				temp.append(preLabel);
			}
		}
		temp.append("&").append(queryParamNames[3]).append("=");// [3] label

		if (!TextUtils.isEmpty(label)) {
			try {
				temp.append(URLEncoder.encode(label, "UTF-8"));
			} catch (Exception e) {
				temp.append(label);
			}
		}
		return temp.toString();

	}

	public static String buildErrorLogUrl() {
		// The sign is the lowercased MD5 of DeviceInfo.getInfo(4) followed by the literal
		// "errorlog".
		String sign = Md5Utils.getMd5(DeviceInfo.getInfo(4)
				+ "errorlog").toLowerCase();
		String url = errorLogHost + "intf/getErrorLog?sign=" + sign
				+ "&src=" + AppContextHolder.getContext().getPackageName();
		return url;
	}

	public static String buildCareUploadUrl() {
		return careHost + "care/upload";

	}

	public static String extractDomain(String url) {
		if (!TextUtils.isEmpty(url)) {
			Pattern p = Pattern
					.compile("[a-zA-Z0-9][-a-zA-Z0-9]{0,62}(\\.[a-zA-Z0-9][-a-zA-Z0-9]{0,62})+");
			Matcher m = p.matcher(url);
			if (m.find()) {
				return m.group(0);
			}
		}
		return null;
	}

	/**
	 * Uri.getQueryParameter throws UnsupportedOperationException for opaque URIs such as
	 * "mailto:x". That case, a NullPointerException, an empty url or key, and a missing key all
	 * return null.
	 */
	public static String getQueryParameter(String url, String key) {
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) {
			return null;
		}
		String value = null;
		try {
			Uri uri = Uri.parse(url);
			value = uri.getQueryParameter(key);
		} catch (UnsupportedOperationException e) {
			if(Logger.isDebug()) {
				e.printStackTrace();
			}
		} catch (NullPointerException NPE) {
			if(Logger.isDebug()) {
				NPE.printStackTrace();
			}
		}
		return value;
	}

	/**
	 * Ends with "?", so callers append parameters without a leading separator; buildPlugInfoUrl
	 * below works the same way.
	 */
	public static String buildPluginStatusUrl() {
		return new StringBuilder().append(
				isDebugMode() ? testHost : openboxHost).append(
				"iservice/" + "pluginStatus?").toString();
	}
	public static String buildPlugInfoUrl() {
		return new StringBuilder().append(
				isDebugMode() ? testHost : openboxHost).append(
				"channel/" + "getPlugInfoByPnames?").toString();
	}
	
	
	/**
	 * Uses fixed URLs rather than the host fields, so setHosts has no effect here; only the
	 * production link is https.
	 */
	public static String buildMd5LinkUrl() {
		return debug ? "http://test1.baohe.mobilem.appstore.example/redirect/getmd5link?from="
				: "https://update.api.sj.appstore.example/redirect/getmd5link?from=";
	}

	/**
	 * Model, release and build info go in raw, not URL-encoded. The whole string is then turned
	 * into bytes with the platform default charset and passed through ByteEncoder to form req.
	 */
	public static String buildRsUrl() {
		StringBuffer buf = new StringBuffer();
		buf.append("model=");
		buf.append(android.os.Build.MODEL).append("&");
		buf.append("version=");
		buf.append(android.os.Build.VERSION.RELEASE).append("&");
		buf.append("buildinfo=");
		buf.append(com.qihoo.utils.DeviceInfo.getBuildInfo()).append("&");
		buf.append("pkg=3004");

		String parameter = ByteEncoder.encode(buf.toString().getBytes());

		return rsHost + "r/getrs?req=" + parameter;
	}

	/**
	 * packageName and version are inserted without URL encoding.
	 */
	public static String buildSoConfUrl(String packageName, int version) {
		return new StringBuilder().append(debug ? testHost : openboxHost)
				.append("Cloud/getSoConf?").append("name=").append(packageName)
				.append("&so_ver=").append(version).toString();
	}

	public static String buildInstallUrl() {
		return new StringBuilder().append(debug ? testHost : openboxHost)
				.append("iservice/install?ev=1").toString();
	}

	/**
	 * Because the base ends with "?", appendVersionCode adds no separator, giving
	 * "url/down?vc=...&v=..."; ch, m and m2 then follow with "&".
	 */
	public static String buildDownloadUrl(String md5, String packageName,
			String versionCode, String downPageUrl, long size, String downloadUrl) {
		String url = new StringBuilder()
				.append(debug ? testHost : openboxHost).append("url/down?")
				.toString();

		url = appendVersionCode(url).replace("&vc=", "vc=");
		url = appendChannel(url, false);
		url = appendModelParams(url);

		StringBuilder sb = new StringBuilder(url);
		try {
			// Only downloadUrl is URL-encoded, and it must not be null. md5, packageName,
			// versionCode and downPageUrl go in as given.
			sb.append("&from=zs").append("&md5=").append(md5)
					.append("&pname=" + packageName).append("&ver_code=" + versionCode)
					.append("&page=" + downPageUrl).append("&size=").append(size)
					.append("&url=" + URLEncoder.encode(downloadUrl, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * The base ends in "?" and sr starts with "&", so the query begins "?&sr=". sr is left out
	 * when the release string is empty.
	 */
	public static String buildIsUpdateUrl(Context context) {
		StringBuilder sb = new StringBuilder();
		sb.append((debug ? testHost : updateHost)).append(
				"AppStore/getIsUpdate?");
		if (!TextUtils.isEmpty(android.os.Build.VERSION.RELEASE)) {
			try {
				sb.append("&sr=").append(
						URLEncoder.encode(android.os.Build.VERSION.RELEASE,
								"UTF-8"));
			} catch (UnsupportedEncodingException e1) {
			}
		}
		// The token's letter ranges carry whether installs are enabled plus the two InstallStatus
		// states; see randomToken.
		sb.append("&sa=").append(randomToken(InstallStatus.isInstallEnabled(context)));
		try {
			// "&inma=" is appended before the settings lookup runs, so if the lookup throws, the
			// key stays with an empty value. A null setting is written as "null".
			sb.append("&inma=").append(
					Settings.Secure.getString(context.getContentResolver(),
							"install_non_market_apps"));
		} catch (Throwable e) {
		}

		String finger = null;
		// Falls back to the raw fingerprint if UTF-8 encoding fails; the value is lowercased
		// either way.
		try {
			finger = URLEncoder.encode(android.os.Build.FINGERPRINT, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			finger = android.os.Build.FINGERPRINT;
		}
		sb.append("&rom=").append(finger.toLowerCase());
		sb.append("&AndroidID=").append(DeviceInfo.getInfo(20));
		return sb.toString();
	}
}
