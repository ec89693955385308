/*
 * Maps file extensions to icon drawables and to extension groups, and pulls an extension out of a
 * path or URL. extensions and typeIconIds are parallel arrays read together by index, so the icon
 * for extensions[i] is typeIconIds[i]. Each *Formats string lists extensions as lower_UPPER pairs
 * joined by '|'. getUrlExtension first runs stripQuery and then getExtension, which calls
 * getFileName when the path holds a separator.
 */
package com.qihoo.appstore.utils;

import android.content.res.Resources;
import android.text.TextUtils;

import com.qihoo.appstore.downloadshell.DownloadResIds.DrawableRes;

import java.io.File;

public class FileTypeUtils {

	//文件和类型对应保持下列:位置要对应
	public static  String[] extensions = new String[] {
			"asf", "avi",
            "bmp",
	        "gif", "html", "ico", "jpg",
			"log", "m4a",
			"mov", "mp3", "mp4",
            "mpeg",
			"pdf", "png", "rar",
			"rtf", "ttf", "txt", "vob",
			"wav", "wma",
			"wmv", "xml", "zip"};

	
	/**
	 * Holds the icon for the extension at the same index in extensions; for example, index 2 is
	 * bmp there and ems_photo here. The trailing comments name the extension each slot belongs to.
	 */
	public static int[] typeIconIds = new int[]{
		DrawableRes.ems_video,//"asf",
        DrawableRes.ems_video, //"avi",
        DrawableRes.ems_photo,//"bmp",
		DrawableRes.ems_photo,//"gif",
		DrawableRes.ems_html,//"html",
		DrawableRes.ems_photo,//"ico",
	    DrawableRes.ems_photo, //"jpg",
	    DrawableRes.explorer_txt,//"log", 
	    DrawableRes.ems_video, //"m4a",
	    DrawableRes.ems_video,//"mov",
	    DrawableRes.ems_mp3,//"mp3"
	    DrawableRes.ems_video,//"mp4",
	    DrawableRes.ems_video,//"mpeg",
	    DrawableRes.explorer_pdf,//"pdf", 
	    DrawableRes.ems_photo,//"png", 
	    DrawableRes.explorer_file_archive,//"rar"
	    DrawableRes.explorer_txt,//"rtf", 
	    DrawableRes.explorer_txt,//"ttf", 
	    DrawableRes.explorer_txt,//"txt", 
	    DrawableRes.ems_video,//"vob", 
	    DrawableRes.ems_ring,//"wav",
	    DrawableRes.ems_ring,//"wma", 
	    DrawableRes.ems_video,//"wmv", 
	    DrawableRes.explorer_xml,//"xml",
	    DrawableRes.explorer_file_archive};//"zip"
	
	/**
	 * Every format string spells each extension exactly twice, as lower_UPPER, so 'docx' and
	 * 'DOCX' both appear but a mixed-case 'Docx' appears in neither form. An extension can sit in
	 * more than one group, as dat does in textFormats and videoFormats.
	 */
	public static String gifFormats = "gif_GIF";

	public static String pdfFormats = "pdf_PDF";

	public static String docFormats = "doc_DOC|docx_DOCX|docm_DOCM|dotx_DOTX|dotm_DOTM";

	public static String xlsFormats = "xls_XLS|xlsx_XLSX|xlsm_XLSM|xltx_XLTX|xltm_XLTM|xlsb_XLSB|xlam_XLAM";
	
	public static String pptFormats = "ppt_PPT|pptx_PPTX|pptm_PPTM|ppsx_PPSX|ppsm_PPSM|potx_POTX|potm_POTM|ppam_PPAM";
	
	public static String textFormats = "txt_TXT|bat_BAT|bas_BAS|prg_PRG|cmd_CMD|rtf_RTF|ini_INI|log_LOG|dat_DAT|bin_BIN|hex_HEX|lrcx_LRCX|epub_EPUB";

	public static String sourceFormats = "xhtml_XHTML|asp_ASP|xml_XML|css_CSS|jsp_JSP|dtd_DTD|xsl_XSL|php_PHP|rb_RB|java_JAVA|cpp_CPP|hpp_HPP|mak_MAK|prj_PRJ|chm_CHM";

	public static String imageFormats = "bmp_BMP|jpg_JPG|jpeg_JPEG|gif_GIF|ico_ICO|png_PNG|m4a_M4A|mid_MID|xmp_XMP|wbmp_WBMP";
	
	public static String audioFormats = "mp3_MP3|adts_ADTS|ac3_AC3|aiff_AIFF|aifc_AIFC|caf_CAF|m4a_M4A|snd_SND|au_AU|sd2_SD2|wav_WAV|wma_WMA|flac_FLAC|ape_APE|aac_AAC|midi_MIDI|ogg_OGG|amr_AMR|dac_DAC|cda_CDA|sam_SAM|svx_SVX|vox_VOX|dwd_DWD|vce_VCE|smp_SMP|voc_VOC|m4a_M4A|mid_MID|xmp_XMP";
	
	public static String videoFormats = "3gpp2_3GPP2|mp4_MP4|wmv_WMV|asf_ASF|avi_AVI|mov_MOV|rmvb_RMVB|swf_SWF|flv_FLV|mkv_MKV|m4v_M4V|mpv_MPV|webm_WEBM|mts_MTS|mpg_MPG|f4v_F4V|qt_QT|mpeg4_MPEG4|3g2_3G2|tp_TP|vob_VOB|dat_DAT|svcd_SVCD|dvd_DVD|kumi_KUMI|ifeng_IFENG|letv_LETV|sohutv_SOHUTV|m3v_M3V";

	public static String archiveFormats = "apk_APK|iso_ISO|exe_EXE|img_IMG|000_000|001_001|7z_7Z|ace_ACE|ain_AIN|alz_ALZ|apz_APZ|arc_ARC|ari_ARI|arj_ARJ|axx_AXX|bhx_BHX|boo_BOO|bza_BZA|bz2_BZ2|bzip2_BZIP2|c00_C00|c01_C01|c02_C02|cab_CAB|car_CAR|cbr_CBR|cbz_CBZ|cp9_CP9|cpgz_CPGZ|cpt_CPT|dar_DAR|dd_DD|deb_DEB|dgc_DGC|dist_DIST|ecs_ECS|efw_EFW|fdp_FDP|gca_GCA|gzip_GZIP|ha_HA|hbc2_HBC2|hbe_HBE|hki1_HKI1|hki2_HKI2|hki3_HKI3|hpk_HPK|hyp_HYP|ice_ICE|imp_IMP|ipg_IPG|ipk_IPK|ish_ISH|jar_JAR|jgz_JGZ|jic_JIC|kgb_KGB|lbr_LBR|lha_LHA|lnx_LNX|lqr_LQR|lzh_LZH|lzma_LZMA|lzo_LZO|lzx_LZX|md_MD|mint_MINT|mou_MOU|mpkg_MPKG|mzp_MZP|nz_NZ|p7m_P7M|package_PACKAGE|pae_PAE|pak_PAK|paq6_PAQ6|paq7_PAQ7|paq8_PAQ8|par2_PAR2|pbi_PBI|pcv_PCV|pea_PEA|pf_PF|pim_PIM|pit_PIT|piz_PIZ|pkg_PKG|pup_PUP|puz_PUZ|pwa_PWA|qda_QDA|r00_R00|r01_R01|r02_R02|r03_R03|rar_RAR|rk_RK|rnc_RNC|rpm_RPM|rte_RTE|rz_RZ|rzs_RZS|s00_S00|s01_S01|s02_S02|s7z_S7Z|sar_SAR|sdn_SDN|sea_SEA|sfs_SFS|sfx_SFX|shar_SHAR|shk_SHK|shr_SHR|sit_SIT|sitx_SITX|spt_SPT|sqx_SQX|sqz_SQZ|tar_TAR|tbz2_TBZ2|tgz_TGZ|tlz_TLZ|uc2_UC2|uha_UHA|uue_UUE|vsi_VSI|wad_WAD|war_WAR|wot_WOT|xef_XEF|xez_XEZ|xpi_XPI|xxe_XXE|yz_YZ|zap_ZAP|zfsendtotarget_ZFSENDTOTARGET|zipx_ZIPX|zix_ZIX|zoo_ZOO|zz_ZZ";

	public static String getUrlExtension(String url) {
		String extension=null;
		if(!TextUtils.isEmpty(url)){
			url = stripQuery(url);
			if(!TextUtils.isEmpty(url)){
				extension = getExtension(url);
				return extension;
			}
		}
		return null;
	}
	
    /**
     * Cuts the path down to its last segment first, so a dot in a directory name is not taken:
     * "dir.v2/file" gives null. A leading dot (".nomedia") or no dot gives null, and a trailing
     * dot gives an empty string. The path must not be null.
     */
    public static String getExtension(String path) {
        if (path.indexOf(File.separator) >= 0)
            path = getFileName(path);
        int index = path.lastIndexOf(".");
        String extension = null;
        if (index > 0)
            extension = path.substring(index + 1);
        return extension;
    }
    
    /**
     * Takes everything after the last separator. With no separator, lastIndexOf gives -1, and the
     * +1 makes the whole path the name. A path ending in a separator yields an empty string.
     */
    public static String getFileName(String filePath) {
		String fileName="";
		try {
			fileName = filePath.substring(filePath.lastIndexOf(File.separator) + 1, filePath.length());
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		return fileName;
	}
	
	/**
	 * Drops everything from the first '?' onward, so "a.apk?v=2" gives "a.apk". A null or empty
	 * URL, or any error caught below, gives an empty string rather than null.
	 */
	public static String stripQuery(String url) {
        String noQuery = "";
	    try {
	        if (!TextUtils.isEmpty(url)) {
	            int index = url.indexOf("?");
	            noQuery = index >= 0 ?  url.substring(0, url.indexOf("?")) : url;
	        }
	    } catch (Throwable e) {
	        e.printStackTrace();
	    }
	    return noQuery;
	}
}
