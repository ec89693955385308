/*
 * Holds a fixed table that pairs each known file extension with a MIME type string, a drawable
 * resource ID for an icon and a coarse category, built once when the class is initialized. Each
 * row is an immutable MimeEntry whose category comes from the nested MimeCategory enum. The class
 * declares no lookup method, so any lookup has to walk the public mimeTypes array. Rows are
 * grouped by category in the order APK, archive, audio, document, image, other, video. The three
 * values of a row are chosen independently, so two rows can share a MIME type yet differ in icon
 * or category.
 */
package com.qihoo.appstore.utils;

import com.android.downloader.R;

/**
 * Every member is static and no instance fields exist, so creating an instance through the
 * implicit constructor gives an object with no state. All data lives in the mimeTypes array, which
 * is filled during class initialization. The first access to any member triggers that step, and
 * with it the reads of the R.drawable identifiers used by the rows.
 */
public class MimeTypeList {

    /**
     * Nested enums are implicitly static, so the constants can be referenced as
     * MimeTypeList.MimeCategory.AUDIO without any MimeTypeList instance. If a category is ever
     * stored by name, MimeCategory.valueOf turns it back into a constant. It throws
     * IllegalArgumentException for a string that matches no constant exactly, including a
     * difference in letter case such as "audio".
     */
    public static enum MimeCategory {
        /**
         * ordinal() and values() follow this declaration order: IMAGE is 0, AUDIO 1, VIDEO 2,
         * DOCUMENT 3, ARCHIVE 4, APK 5, OTHER 6 and COMMON 7. Inserting or moving a constant
         * renumbers every later one and changes any ordinal that has been persisted. The mimeTypes
         * array is grouped in a different order. Its single APK row comes first even though APK is
         * 5, so array position says nothing about ordinal.
         */
        IMAGE, AUDIO, VIDEO, DOCUMENT, ARCHIVE, APK, OTHER, COMMON;
    }

    /**
     * Immutable value object for one table row; all four fields are final and public, so readers
     * use them directly instead of going through getters. equals and hashCode are not overridden,
     * so two entries built from identical arguments are still unequal and hash differently.
     * Collections keyed by MimeEntry therefore match by identity, and only the exact instances
     * held in mimeTypes will be found.
     */
    public static class MimeEntry {
        /**
         * Stored without a leading dot and, for every row except "pcf.Z", in lower case.
         * String.equals is case-sensitive, so "JPG" taken from "PHOTO.JPG" matches the "jpg" row
         * only after the caller lower-cases it. "pcf.Z" holds both a dot and an upper-case letter.
         * Splitting "font.pcf.Z" at its last dot gives "Z", which no row uses, so that row matches
         * only a split at the first dot or a suffix comparison. "c++" and "h++" contain plus
         * signs, so a regular expression built from them needs Pattern.quote.
         */
        public final String extension;
        public final String mimeType;
        /**
         * An Android drawable resource identifier taken from R.drawable, used as the file icon for
         * the extension. It follows neither the category nor the MIME type. Among audio rows, mp3
         * uses ems_mp3 while m4a, which has the same "audio/mpeg" type, uses ems_ring. Documents
         * spread over ems_book, ems_html, explorer_word, explorer_txt, explorer_pdf, explorer_ppt,
         * explorer_xls and explorer_xml. The apk row uses explorer_default_fileicon, the same icon
         * as most OTHER rows.
         */
        public final int iconRes;
        /**
         * Assigned row by row rather than derived from the MIME type prefix. For example, "ogg"
         * has application/ogg and is AUDIO, while "oga" has the same type and is OTHER. "rm"
         * carries audio/x-pn-realaudio but is VIDEO, whereas "ram" with that same type is AUDIO.
         * "taz" and "gtar" both map to application/x-gtar but fall under ARCHIVE and OTHER.
         * Grouping files by this field therefore gives different results from grouping by the text
         * before the slash.
         */
        public final MimeCategory category;

        /**
         * Stores the four arguments exactly as given and checks none of them. A null extension or
         * MIME type, or a null category, is kept as is, so the correctness of every row rests on
         * the literals written in the mimeTypes initializer. The argument order is extension, MIME
         * type, icon, category. Swapping the two strings would still compile, because both
         * parameters are String, and would silently produce a wrong row.
         */
        public MimeEntry(String extension, String mimeType,int iconRes, MimeCategory category) {
            // Because all four fields are final and the constructor does not let this escape,
            // Java's final-field rules guarantee that a thread obtaining an entry later sees every
            // field as assigned here, without any locking.
            this.extension = extension;
            this.mimeType = mimeType;
            this.iconRes = iconRes;
            this.category = category;
        }
    }

    /**
     * The final modifier fixes only the array reference. Its length cannot change, but any code
     * can write into a slot, and such a write changes the table for every reader in the process.
     * Rows are grouped by category and only roughly alphabetical inside a group; for example, "gz"
     * follows "zip" and "vob" sits among the 3GP rows. A binary search by extension would
     * therefore miss entries. No extension string is listed twice, so a scan by extension finds at
     * most one row. A new row belongs under its category heading.
     */
    public static final MimeEntry[] mimeTypes = new MimeEntry[] {
    // Apk
    new MimeEntry("apk", "application/vnd.android.package-archive", R.drawable.explorer_default_fileicon, MimeCategory.APK),

    // Archive
    new MimeEntry("iso", "application/x-iso9660-image", R.drawable.explorer_file_archive, MimeCategory.ARCHIVE),
    new MimeEntry("jar", "application/java-archive", R.drawable.explorer_file_archive, MimeCategory.ARCHIVE),
    new MimeEntry("rar", "application/rar", R.drawable.explorer_file_archive, MimeCategory.ARCHIVE), new MimeEntry(
            "tar", "application/x-tar", R.drawable.explorer_file_archive, MimeCategory.ARCHIVE), new MimeEntry(
            "taz", "application/x-gtar", R.drawable.explorer_file_archive, MimeCategory.ARCHIVE), new MimeEntry(
            "tgz", "application/x-compressed", R.drawable.explorer_file_archive, MimeCategory.ARCHIVE),
    new MimeEntry("zip", "application/zip", R.drawable.explorer_file_archive, MimeCategory.ARCHIVE), new MimeEntry(
            "gz", "application/gz", R.drawable.explorer_file_archive, MimeCategory.ARCHIVE), new MimeEntry("gzip",
            "application/gzip", R.drawable.explorer_file_archive, MimeCategory.ARCHIVE),

    // Audio
    new MimeEntry("aif", "audio/x-aiff", R.drawable.ems_ring, MimeCategory.AUDIO),
    new MimeEntry("aifc", "audio/x-aiff", R.drawable.ems_ring, MimeCategory.AUDIO), new MimeEntry("aiff",
            "audio/x-aiff", R.drawable.ems_ring, MimeCategory.AUDIO),
    new MimeEntry("gsm", "audio/x-gsm", R.drawable.ems_ring, MimeCategory.AUDIO), new MimeEntry("kar", "audio/midi",
            R.drawable.ems_ring, MimeCategory.AUDIO),
    new MimeEntry("m3u", "audio/mpegurl", R.drawable.ems_ring, MimeCategory.AUDIO),
    new MimeEntry("m4a", "audio/mpeg", R.drawable.ems_ring, MimeCategory.AUDIO),
    new MimeEntry("mp2", "audio/mpeg", R.drawable.ems_ring, MimeCategory.AUDIO),
    new MimeEntry("mp3", "audio/mpeg", R.drawable.ems_mp3, MimeCategory.AUDIO),
    new MimeEntry("mid", "audio/midi", R.drawable.ems_ring, MimeCategory.AUDIO), new MimeEntry("midi", "audio/midi",
            R.drawable.ems_ring, MimeCategory.AUDIO),
    new MimeEntry("mpega", "audio/mpeg", R.drawable.ems_ring, MimeCategory.AUDIO), new MimeEntry("mpga", "audio/mpeg",
            R.drawable.ems_ring, MimeCategory.AUDIO),
    new MimeEntry("ogg", "application/ogg", R.drawable.ems_ring, MimeCategory.AUDIO), new MimeEntry("pls",
            "audio/x-scpls", R.drawable.ems_ring, MimeCategory.AUDIO),
    new MimeEntry("ra", "audio/x-realaudio", R.drawable.ems_ring, MimeCategory.AUDIO), new MimeEntry("ram",
            "audio/x-pn-realaudio", R.drawable.ems_ring, MimeCategory.AUDIO),
    new MimeEntry("sd2", "audio/x-sd2", R.drawable.ems_ring, MimeCategory.AUDIO), new MimeEntry("sid", "audio/prs.sid",
            R.drawable.ems_ring, MimeCategory.AUDIO),
    new MimeEntry("snd", "audio/basic", R.drawable.ems_ring, MimeCategory.AUDIO), new MimeEntry("wav", "audio/x-wav",
            R.drawable.ems_ring, MimeCategory.AUDIO),
    new MimeEntry("ape", "audio/x-ape", R.drawable.ems_ring, MimeCategory.AUDIO), new MimeEntry("amr", "audio/x-amr",
            R.drawable.ems_ring, MimeCategory.AUDIO),
    new MimeEntry("wax", "audio/x-ms-wax", R.drawable.ems_ring, MimeCategory.AUDIO), new MimeEntry("wma",
            "audio/x-ms-wma", R.drawable.ems_ring, MimeCategory.AUDIO),
    new MimeEntry("aac", "audio/x-aac", R.drawable.ems_ring, MimeCategory.AUDIO), new MimeEntry("awb",
            "audio/amr-wb", R.drawable.ems_ring, MimeCategory.AUDIO),

    new MimeEntry("imy", "audio/imelody", R.drawable.ems_ring, MimeCategory.AUDIO),
    new MimeEntry("m3u8", "audio/mpegurl", R.drawable.ems_ring, MimeCategory.AUDIO),
    new MimeEntry("mka", "audio/x-matroska", R.drawable.ems_ring, MimeCategory.AUDIO),
    new MimeEntry("mxmf", "audio/midi", R.drawable.ems_ring, MimeCategory.AUDIO),
    new MimeEntry("ota", "audio/midi", R.drawable.ems_ring, MimeCategory.AUDIO),
    new MimeEntry("qcp", "audio/qcp", R.drawable.ems_ring, MimeCategory.AUDIO),
    new MimeEntry("rtttl", "audio/midi", R.drawable.ems_ring, MimeCategory.AUDIO),
    new MimeEntry("xmf", "audio/midi", R.drawable.ems_ring, MimeCategory.AUDIO),

    new MimeEntry("flac", "application/x-flac", R.drawable.ems_ring, MimeCategory.AUDIO),

    new MimeEntry("3gpp", "audio/3gpp", R.drawable.ems_ring, MimeCategory.AUDIO),

    // Document
    new MimeEntry("323", "text/h323", R.drawable.ems_book, MimeCategory.DOCUMENT), new MimeEntry("asc", "text/plain",
            R.drawable.ems_book, MimeCategory.DOCUMENT),
    new MimeEntry("bib", "text/x-bibtex", R.drawable.ems_book, MimeCategory.DOCUMENT), new MimeEntry("boo",
            "text/x-boo", R.drawable.ems_book, MimeCategory.DOCUMENT),
    new MimeEntry("brm", "text/brm", R.drawable.ems_book, MimeCategory.DOCUMENT), new MimeEntry("c", "text/x-csrc",
            R.drawable.ems_book, MimeCategory.DOCUMENT),
    new MimeEntry("c++", "text/x-c++src", R.drawable.ems_book, MimeCategory.DOCUMENT), new MimeEntry("cls",
            "text/x-tex", R.drawable.ems_book, MimeCategory.DOCUMENT),
    new MimeEntry("cpp", "text/x-c++src", R.drawable.ems_book, MimeCategory.DOCUMENT), new MimeEntry("csh",
            "text/x-csh", R.drawable.ems_book, MimeCategory.DOCUMENT),
    new MimeEntry("css", "text/css", R.drawable.ems_book, MimeCategory.DOCUMENT), new MimeEntry("csv",
            "text/comma-separated-values", R.drawable.ems_book, MimeCategory.DOCUMENT),
    new MimeEntry("cxx", "text/x-c++src", R.drawable.ems_book, MimeCategory.DOCUMENT), new MimeEntry("d", "text/x-dsrc",
            R.drawable.ems_book, MimeCategory.DOCUMENT),
    new MimeEntry("diff", "text/plain", R.drawable.explorer_word, MimeCategory.DOCUMENT),
    new MimeEntry("doc", "application/msword", R.drawable.explorer_word, MimeCategory.DOCUMENT),
    new MimeEntry("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            R.drawable.explorer_word, MimeCategory.DOCUMENT), new MimeEntry("dot", "application/msword",
            R.drawable.explorer_word, MimeCategory.DOCUMENT),
    new MimeEntry("dotx", "application/vnd.openxmlformats-officedocument.wordprocessingml.template",
            R.drawable.explorer_word, MimeCategory.DOCUMENT),
    new MimeEntry("ebk", "text/ebk", R.drawable.ems_book, MimeCategory.DOCUMENT),

    new MimeEntry("ebk2", "text/ebk2", R.drawable.ems_book, MimeCategory.DOCUMENT),
    new MimeEntry("ebk3", "text/ebk3", R.drawable.ems_book, MimeCategory.DOCUMENT),
    new MimeEntry("xebk", "*/*", R.drawable.ems_book, MimeCategory.DOCUMENT),

    new MimeEntry("etx", "text/x-setext", R.drawable.ems_book, MimeCategory.DOCUMENT),
    new MimeEntry("gcd", "text/x-pcs-gcd", R.drawable.ems_book, MimeCategory.DOCUMENT),
    new MimeEntry("h", "text/x-chdr", R.drawable.ems_book, MimeCategory.DOCUMENT),
    new MimeEntry("h++", "text/x-c++hdr", R.drawable.ems_book, MimeCategory.DOCUMENT),
    new MimeEntry("hh", "text/x-c++hdr", R.drawable.ems_book, MimeCategory.DOCUMENT),
    new MimeEntry("hpp", "text/x-c++hdr", R.drawable.ems_book, MimeCategory.DOCUMENT),
    new MimeEntry("hs", "text/x-haskell", R.drawable.ems_book, MimeCategory.DOCUMENT),
    new MimeEntry("htc", "text/x-component", R.drawable.ems_book, MimeCategory.DOCUMENT),
    new MimeEntry("htm", "text/html", R.drawable.ems_html, MimeCategory.DOCUMENT),
    new MimeEntry("html", "text/html", R.drawable.ems_html, MimeCategory.DOCUMENT),
    new MimeEntry("hxx", "text/x-c++hdr", R.drawable.ems_book, MimeCategory.DOCUMENT),
    new MimeEntry("ics", "text/calendar", R.drawable.ems_book, MimeCategory.DOCUMENT),
    new MimeEntry("icz", "text/calendar", R.drawable.ems_book, MimeCategory.DOCUMENT),
    new MimeEntry("java", "text/x-java", R.drawable.ems_book, MimeCategory.DOCUMENT),

    new MimeEntry("keb", "text/keb", R.drawable.ems_book, MimeCategory.DOCUMENT),

    new MimeEntry("lhs", "text/x-literate-haskell", R.drawable.ems_book, MimeCategory.DOCUMENT),
    new MimeEntry("log", "text/plain", R.drawable.explorer_txt, MimeCategory.DOCUMENT),
    new MimeEntry("ltx", "text/x-tex", R.drawable.ems_book, MimeCategory.DOCUMENT),
    new MimeEntry("mml", "text/mathml", R.drawable.ems_book, MimeCategory.DOCUMENT),
    new MimeEntry("moc", "text/x-moc", R.drawable.ems_book, MimeCategory.DOCUMENT),
    new MimeEntry("ods", "application/vnd.oasis.opendocument.spreadsheet", R.drawable.ems_book, MimeCategory.DOCUMENT),
    new MimeEntry("odt", "application/vnd.oasis.opendocument.text", R.drawable.ems_book, MimeCategory.DOCUMENT),

    new MimeEntry("php", "text/php", R.drawable.ems_book, MimeCategory.DOCUMENT),
    new MimeEntry("phps", "text/text", R.drawable.ems_book, MimeCategory.DOCUMENT),

    new MimeEntry("po", "text/plain", R.drawable.ems_book, MimeCategory.DOCUMENT),
    new MimeEntry("pot", "application/vnd.ms-powerpoint", R.drawable.ems_book, MimeCategory.DOCUMENT),
    new MimeEntry("potx", "application/vnd.openxmlformats-officedocument.presentationml.template", R.drawable.ems_book,
            MimeCategory.DOCUMENT),
    new MimeEntry("pas", "text/x-pascal", R.drawable.ems_book, MimeCategory.DOCUMENT),
    new MimeEntry("pdf", "application/pdf", R.drawable.explorer_pdf, MimeCategory.DOCUMENT),

    new MimeEntry("pps", "application/vnd.ms-powerpoint", R.drawable.ems_book, MimeCategory.DOCUMENT),
    new MimeEntry("ppt", "application/vnd.ms-powerpoint", R.drawable.explorer_ppt, MimeCategory.DOCUMENT),
    new MimeEntry("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            R.drawable.explorer_ppt, MimeCategory.DOCUMENT),
    new MimeEntry("rss", "application/rss+xml", R.drawable.ems_book, MimeCategory.DOCUMENT), new MimeEntry("rtf",
            "text/rtf", R.drawable.explorer_txt, MimeCategory.DOCUMENT),
    new MimeEntry("rtx", "text/richtext", R.drawable.ems_book, MimeCategory.DOCUMENT), new MimeEntry("sty",
            "text/x-tex", R.drawable.ems_book, MimeCategory.DOCUMENT),
    new MimeEntry("tcl", "text/x-tcl", R.drawable.ems_book, MimeCategory.DOCUMENT), new MimeEntry("tex", "text/x-tex",
            R.drawable.ems_book, MimeCategory.DOCUMENT),
    new MimeEntry("text", "text/plain", R.drawable.ems_book, MimeCategory.DOCUMENT), new MimeEntry("ts",
            "text/texmacs", R.drawable.ems_book, MimeCategory.DOCUMENT),
    new MimeEntry("tsv", "text/tab-separated-values", R.drawable.ems_book, MimeCategory.DOCUMENT), new MimeEntry("txt",
            "text/plain", R.drawable.explorer_txt, MimeCategory.DOCUMENT),
    new MimeEntry("uls", "text/iuls", R.drawable.ems_book, MimeCategory.DOCUMENT),

    new MimeEntry("umd", "text/umd", R.drawable.ems_book, MimeCategory.DOCUMENT),

    new MimeEntry("vcf", "text/x-vcard", R.drawable.ems_book, MimeCategory.DOCUMENT),
    new MimeEntry("vcs", "text/x-vcalendar", R.drawable.ems_book, MimeCategory.DOCUMENT), new MimeEntry("vsd",
            "application/vnd.visio", R.drawable.ems_book, MimeCategory.DOCUMENT),
    new MimeEntry("xhtml", "application/xhtml+xml", R.drawable.ems_book, MimeCategory.DOCUMENT), new MimeEntry("xls",
            "application/vnd.ms-excel", R.drawable.explorer_xls, MimeCategory.DOCUMENT),
    new MimeEntry("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            R.drawable.explorer_xls, MimeCategory.DOCUMENT), new MimeEntry("xlt", "application/vnd.ms-excel",
            R.drawable.ems_book, MimeCategory.DOCUMENT),
    new MimeEntry("xltx", "application/vnd.openxmlformats-officedocument.spreadsheetml.template", R.drawable.ems_book,
            MimeCategory.DOCUMENT), new MimeEntry("xml", "text/xml", R.drawable.explorer_xml, MimeCategory.DOCUMENT),
    new MimeEntry("epub", "application/*", R.drawable.ems_book, MimeCategory.DOCUMENT),

    // Image
    new MimeEntry("art", "image/x-jg", R.drawable.ems_photo, MimeCategory.IMAGE),
    new MimeEntry("bmp", "image/bmp", R.drawable.ems_photo, MimeCategory.IMAGE),
    new MimeEntry("cdr", "image/x-coreldraw", R.drawable.ems_photo, MimeCategory.IMAGE),
    new MimeEntry("cdt", "image/x-coreldrawtemplate", R.drawable.ems_photo, MimeCategory.IMAGE),
    new MimeEntry("cur", "image/ico", R.drawable.ems_photo, MimeCategory.IMAGE),
    new MimeEntry("djv", "image/vnd.djvu", R.drawable.ems_photo, MimeCategory.IMAGE),
    new MimeEntry("djvu", "image/vnd.djvu", R.drawable.ems_photo, MimeCategory.IMAGE),
    new MimeEntry("gif", "image/gif", R.drawable.ems_photo, MimeCategory.IMAGE),
    new MimeEntry("ico", "image/ico", R.drawable.ems_photo, MimeCategory.IMAGE),
    new MimeEntry("ief", "image/ief", R.drawable.ems_photo, MimeCategory.IMAGE),
    new MimeEntry("jng", "image/x-jng", R.drawable.ems_photo, MimeCategory.IMAGE),
    new MimeEntry("jpe", "image/jpeg", R.drawable.ems_photo, MimeCategory.IMAGE),
    new MimeEntry("jpeg", "image/jpeg", R.drawable.ems_photo, MimeCategory.IMAGE),
    new MimeEntry("jpg", "image/jpeg", R.drawable.ems_photo, MimeCategory.IMAGE),
    new MimeEntry("pat", "image/x-coreldrawpattern", R.drawable.ems_photo, MimeCategory.IMAGE),
    new MimeEntry("pbm", "image/x-portable-bitmap", R.drawable.ems_photo, MimeCategory.IMAGE),
    new MimeEntry("pcx", "image/pcx", R.drawable.ems_photo, MimeCategory.IMAGE),
    new MimeEntry("pgm", "image/x-portable-graymap", R.drawable.ems_photo, MimeCategory.IMAGE),
    new MimeEntry("png", "image/png", R.drawable.ems_photo, MimeCategory.IMAGE),
    new MimeEntry("pnm", "image/x-portable-anymap", R.drawable.ems_photo, MimeCategory.IMAGE),
    new MimeEntry("ppm", "image/x-portable-pixmap", R.drawable.ems_photo, MimeCategory.IMAGE),
    new MimeEntry("psd", "image/x-photoshop", R.drawable.ems_photo, MimeCategory.IMAGE),
    new MimeEntry("ras", "image/x-cmu-raster", R.drawable.ems_photo, MimeCategory.IMAGE),
    new MimeEntry("rgb", "image/x-rgb", R.drawable.ems_photo, MimeCategory.IMAGE),
    new MimeEntry("svg", "image/svg+xml", R.drawable.ems_photo, MimeCategory.IMAGE),
    new MimeEntry("svgz", "image/svg+xml", R.drawable.ems_photo, MimeCategory.IMAGE),
    new MimeEntry("tif", "image/tiff", R.drawable.ems_photo, MimeCategory.IMAGE),
    new MimeEntry("tiff", "image/tiff", R.drawable.ems_photo, MimeCategory.IMAGE),
    new MimeEntry("xbm", "image/x-xbitmap", R.drawable.ems_photo, MimeCategory.IMAGE),
    new MimeEntry("wbmp", "image/vnd.wap.wbmp", R.drawable.ems_photo, MimeCategory.IMAGE),
    new MimeEntry("xpm", "image/x-xpixmap", R.drawable.ems_photo, MimeCategory.IMAGE),
    new MimeEntry("xwd", "image/x-xwindowdump", R.drawable.ems_photo, MimeCategory.IMAGE),
    new MimeEntry("webp", "image/webp", R.drawable.ems_photo, MimeCategory.IMAGE),

    // Other
    new MimeEntry("abw", "application/x-abiword", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("bcpio", "application/x-bcpio", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("book", "application/x-maker", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("cdf", "application/x-cdf", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("cdy", "application/vnd.cinderella", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("chrt", "application/x-kchart", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("cod", "application/vnd.rim.cod", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("cpio", "application/x-cpio", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("cpt", "application/mac-compactpro", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("crl", "application/x-pkcs7-crl", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("crt", "application/x-x509-ca-cert", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("dcr", "application/x-director", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("db", "application/*", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("deb", "application/x-debian-package", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("dir", "application/x-director", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("dmg", "application/x-apple-diskimage", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("dms", "application/x-dms", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("dvi", "application/x-dvi", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("dxr", "application/x-director", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("ez", "application/andrew-inset", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("fb", "application/x-maker", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("fbdoc", "application/x-maker", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("fig", "application/x-xfig", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("frame", "application/x-maker", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("frm", "application/x-maker", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("gcf", "application/x-graphing-calculator", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("gnumeric", "application/x-gnumeric", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("gsf", "application/x-font", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("gtar", "application/x-gtar", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("hdf", "application/x-hdf", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("hqx", "application/mac-binhex40", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("hta", "application/hta", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("ica", "application/x-ica", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("ice", "x-conference/x-cooltalk", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("iges", "model/iges", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("igs", "model/iges", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("iii", "application/x-iphone", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("ins", "application/x-internet-signup", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("isp", "application/x-internet-signup", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("jmz", "application/x-jmol", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("key", "application/pgp-keys", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("kil", "application/x-killustrator", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("kpr", "application/x-kpresenter", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("kpt", "application/x-kpresenter", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("ksp", "application/x-kspread", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("kwd", "application/x-kword", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("kwt", "application/x-kword", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("latex", "application/x-latex", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("lha", "application/x-lha", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("lzh", "application/x-lzh", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("lzx", "application/x-lzx", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("maker", "application/x-maker", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("man", "application/x-troff-man", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("mdb", "application/msaccess", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("mesh", "model/mesh", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("mif", "application/x-mif", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("mm", "application/x-freemind", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("mmf", "application/vnd.smaf", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("msh", "model/mesh", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("msi", "application/x-msi", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("nb", "application/mathematica", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("nwc", "application/x-nwc", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("o", "application/x-object", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("oda", "application/oda", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("odb", "application/vnd.oasis.opendocument.database", R.drawable.explorer_default_fileicon,
            MimeCategory.OTHER),
    new MimeEntry("odf", "application/vnd.oasis.opendocument.formula", R.drawable.explorer_default_fileicon,
            MimeCategory.OTHER),
    new MimeEntry("odg", "application/vnd.oasis.opendocument.graphics", R.drawable.explorer_default_fileicon,
            MimeCategory.OTHER),
    new MimeEntry("odi", "application/vnd.oasis.opendocument.image", R.drawable.explorer_default_fileicon,
            MimeCategory.OTHER),
    new MimeEntry("odm", "application/vnd.oasis.opendocument.text-master", R.drawable.explorer_default_fileicon,
            MimeCategory.OTHER),
    new MimeEntry("otg", "application/vnd.oasis.opendocument.graphics-template", R.drawable.explorer_default_fileicon,
            MimeCategory.OTHER),
    new MimeEntry("oth", "application/vnd.oasis.opendocument.text-web", R.drawable.explorer_default_fileicon,
            MimeCategory.OTHER),
    new MimeEntry("ots", "application/vnd.oasis.opendocument.spreadsheet-template",
            R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("ott", "application/vnd.oasis.opendocument.text-template", R.drawable.explorer_default_fileicon,
            MimeCategory.OTHER),
    new MimeEntry("oza", "application/x-oz-application", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("p12", "application/x-pkcs12", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("p7r", "application/x-pkcs7-certreqresp", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("pac", "application/x-ns-proxy-autoconfig", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("pcf", "application/x-font", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("pcf.Z", "application/x-font", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("pfa", "application/x-font", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("pfb", "application/x-font", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("pgn", "application/x-chess-pgn", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("pgp", "application/pgp-signature", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("ppsx", "application/vnd.openxmlformats-officedocument.presentationml.slideshow",
            R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("prf", "application/pics-rules", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("qtl", "application/x-quicktimeplayer", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("rdf", "application/rdf+xml", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("roff", "application/x-troff", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("sda", "application/vnd.stardivision.draw", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("sdc", "application/vnd.stardivision.calc", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("sdd", "application/vnd.stardivision.impress", R.drawable.explorer_default_fileicon,
            MimeCategory.OTHER),
    new MimeEntry("sdp", "application/vnd.stardivision.impress", R.drawable.explorer_default_fileicon,
            MimeCategory.OTHER),
    new MimeEntry("sdw", "application/vnd.stardivision.writer", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("sgf", "application/x-go-sgf", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("sgl", "application/vnd.stardivision.writer-global", R.drawable.explorer_default_fileicon,
            MimeCategory.OTHER),
    new MimeEntry("sh", "application/x-sh", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("shar", "application/x-shar", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("silo", "model/mesh", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("sisx", "x-epoc/x-sisx-app", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("sit", "application/x-stuffit", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("skd", "application/x-koan", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("skm", "application/x-koan", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("skp", "application/x-koan", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("skt", "application/x-koan", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("smf", "application/vnd.stardivision.math", R.drawable.explorer_default_fileicon,
            MimeCategory.OTHER),
    new MimeEntry("so", "application/*", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("spl", "application/futuresplash", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("src", "application/x-wais-source", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("stc", "application/vnd.sun.xml.calc.template", R.drawable.explorer_default_fileicon,
            MimeCategory.OTHER),
    new MimeEntry("std", "application/vnd.sun.xml.draw.template", R.drawable.explorer_default_fileicon,
            MimeCategory.OTHER),
    new MimeEntry("sti", "application/vnd.sun.xml.impress.template", R.drawable.explorer_default_fileicon,
            MimeCategory.OTHER),
    new MimeEntry("stl", "application/vnd.ms-pki.stl", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("stw", "application/vnd.sun.xml.writer.template", R.drawable.explorer_default_fileicon,
            MimeCategory.OTHER),
    new MimeEntry("sv4cpio", "application/x-sv4cpio", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("sv4crc", "application/x-sv4crc", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("sxc", "application/vnd.sun.xml.calc", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("sxd", "application/vnd.sun.xml.draw", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("sxg", "application/vnd.sun.xml.writer.global", R.drawable.explorer_default_fileicon,
            MimeCategory.OTHER),
    new MimeEntry("sxi", "application/vnd.sun.xml.impress", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("sxm", "application/vnd.sun.xml.math", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("sxw", "application/vnd.sun.xml.writer", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("t", "application/x-troff", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("texi", "application/x-texinfo", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("texinfo", "application/x-texinfo", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("torrent", "application/x-bittorrent", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("tsp", "application/dsptype", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("ttf", "application/x-font", R.drawable.explorer_txt, MimeCategory.OTHER),
    new MimeEntry("udeb", "application/x-debian-package", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("ustar", "application/x-ustar", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("vcd", "application/x-cdlink", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("vor", "application/vnd.stardivision.writer", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("wad", "application/x-doom", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("webarchive", "application/x-webarchive", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("wmd", "application/x-ms-wmd", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("wmz", "application/x-ms-wmz", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("wz", "application/x-wingz", R.drawable.explorer_default_fileicon, MimeCategory.OTHER), new MimeEntry(
            "xcf", "application/x-xcf", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("fl", "application/x-android-drm-fl", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("mpd", "application/dash+xml", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("oga", "application/ogg", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),
    new MimeEntry("wpl", "application/vnd.ms-wpl", R.drawable.explorer_default_fileicon, MimeCategory.OTHER),

    // Video

    new MimeEntry("3g2", "video/3gpp", R.drawable.ems_video, MimeCategory.VIDEO), new MimeEntry("3gp",
            "video/3gpp", R.drawable.ems_video, MimeCategory.VIDEO),
    new MimeEntry("3gpp2", "video/3gpp2", R.drawable.ems_video, MimeCategory.VIDEO), new MimeEntry("3gp2",
            "video/3gp2", R.drawable.ems_video, MimeCategory.VIDEO), new MimeEntry("vob", "video/mpeg",
            R.drawable.ems_video, MimeCategory.VIDEO),

    new MimeEntry("asf", "video/x-ms-asf", R.drawable.ems_video, MimeCategory.VIDEO),
    new MimeEntry("asx", "video/x-ms-asf", R.drawable.ems_video, MimeCategory.VIDEO),
    new MimeEntry("avi", "video/x-msvideo", R.drawable.ems_video, MimeCategory.VIDEO),
    new MimeEntry("dif", "video/dv", R.drawable.ems_video, MimeCategory.VIDEO),
    new MimeEntry("dl", "video/dl", R.drawable.ems_video, MimeCategory.VIDEO),
    new MimeEntry("divx", "video/divx", R.drawable.ems_video, MimeCategory.VIDEO),
    new MimeEntry("dv", "video/dv", R.drawable.ems_video, MimeCategory.VIDEO),
    new MimeEntry("flv", "video/x-flv", R.drawable.ems_video, MimeCategory.VIDEO),
    new MimeEntry("fli", "video/fli", R.drawable.ems_video, MimeCategory.VIDEO),
    new MimeEntry("lsf", "video/x-la-asf", R.drawable.ems_video, MimeCategory.VIDEO),
    new MimeEntry("lsx", "video/x-la-asf", R.drawable.ems_video, MimeCategory.VIDEO),
    new MimeEntry("m4v", "video/m4v", R.drawable.ems_video, MimeCategory.VIDEO),
    new MimeEntry("mkv", "video/x-matroska", R.drawable.ems_video, MimeCategory.VIDEO),
    new MimeEntry("mng", "video/x-mng", R.drawable.ems_video, MimeCategory.VIDEO),
    new MimeEntry("mov", "video/quicktime", R.drawable.ems_video, MimeCategory.VIDEO),
    new MimeEntry("movie", "video/x-sgi-movie", R.drawable.ems_video, MimeCategory.VIDEO),
    new MimeEntry("mp4", "video/mp4", R.drawable.ems_video, MimeCategory.VIDEO),
    new MimeEntry("mpe", "video/mpeg", R.drawable.ems_video, MimeCategory.VIDEO),
    new MimeEntry("mpeg", "video/mpeg", R.drawable.ems_video, MimeCategory.VIDEO),
    new MimeEntry("mpg", "video/mpeg", R.drawable.ems_video, MimeCategory.VIDEO),
    new MimeEntry("mxu", "video/vnd.mpegurl", R.drawable.ems_video, MimeCategory.VIDEO),
    new MimeEntry("qt", "video/quicktime", R.drawable.ems_video, MimeCategory.VIDEO),
    new MimeEntry("rm", "audio/x-pn-realaudio", R.drawable.ems_video, MimeCategory.VIDEO),
    new MimeEntry("rmvb", "video/rmvb", R.drawable.ems_video, MimeCategory.VIDEO),
    new MimeEntry("swf", "application/x-shockwave-flash", R.drawable.ems_video, MimeCategory.VIDEO),
    new MimeEntry("webm", "video/webm", R.drawable.ems_video, MimeCategory.VIDEO),
    new MimeEntry("wm", "video/x-ms-wm", R.drawable.ems_video, MimeCategory.VIDEO),
    new MimeEntry("wmv", "video/x-ms-wmv", R.drawable.ems_video, MimeCategory.VIDEO),
    new MimeEntry("wmx", "video/x-ms-wmx", R.drawable.ems_video, MimeCategory.VIDEO),
    new MimeEntry("wvx", "video/x-ms-wvx", R.drawable.ems_video, MimeCategory.VIDEO),
    new MimeEntry("storm", "video/storm", R.drawable.ems_video, MimeCategory.VIDEO),
    new MimeEntry("letv", "video/letv", R.drawable.ems_video, MimeCategory.VIDEO),
    new MimeEntry("ifeng", "video/ifeng", R.drawable.ems_video, MimeCategory.VIDEO) };

}
