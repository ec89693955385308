package com.qihoo.pdown.taskmgr;

public class TaskUrlParser {
    private String url;
    private String httpUrl;
    private String httpsUrl;
    private String trackerUrl;
    private String extraUrl;
    private long fileSize;
    private String infoHash;
    private String mirrorUrl;
    private int maxConnections;
    private int maxRetryCount;
    private int serverId;
    private String serverName;
    private int priority;
    private int flags;
    private int maxPeers;
    private int connectionLimit;
    private boolean sharingEnabled;
    private boolean fastResume;
    private boolean resumeEnabled;
    private boolean reportEnabled;
    private boolean retryEnabled;
    private int retryCount;
    private boolean cdnEnabled;
    private boolean checksumEnabled;
    private boolean compressEnabled;
    private boolean turboEnabled;
    private int sliceSize;
    private boolean p2pDisabled;
    private boolean httpsSeen;
    private boolean verifyEnabled;
    private int sourceType;
    private boolean useMirror;
    
    /**
     * httpsUrl and serverName are not assigned here, so they stay null until a matching segment is
     * parsed; the other strings start empty.
     */
    public TaskUrlParser() {
        this.url = "";
        this.httpUrl = "";
        this.trackerUrl = "";
        this.extraUrl = "";
        this.infoHash = "";
        this.mirrorUrl = "";
        this.fileSize = 0L;
        this.maxConnections = 20;
        this.maxRetryCount = 5;
        this.priority = 0;
        this.flags = 0;
        this.maxPeers = 50;
        this.connectionLimit = 0;
        this.sharingEnabled = false;
        this.fastResume = false;
        this.p2pDisabled = false;
        this.verifyEnabled = false;
        this.sourceType = -1;
        this.useMirror = false;
        this.resumeEnabled = false;
        this.reportEnabled = false;
        this.retryEnabled = false;
        this.retryCount = 0;
        this.cdnEnabled = false;
        this.checksumEnabled = false;
        this.compressEnabled = false;
        this.turboEnabled = false;
        this.sliceSize = 0;
        this.httpsSeen = false;
    }
    
    public boolean parseTaskUrl(final String url) {
        if (url == null || url.length() == 0) {
            return false;
        }
        this.url = url;
        String upperUrl = this.url.toUpperCase();
        String rest = this.url;
        if (upperUrl.startsWith("PDOWN://")) {
            rest = rest.substring("PDOWN://".length());
        }
        int indexOf = 0;
        // The first segment is parsed from the whole string; the loop then parses the tail after
        // each '|'.
        this.parseSegment(rest);
        while (true) {
            indexOf = rest.indexOf("|");
            if (indexOf < 0) {
                break;
            }
            rest = rest.substring(indexOf + 1);
            this.parseSegment(rest);
        }
        this.parseSegment(rest);
        this.url = url;
        return true;
    }
    
    /**
     * Unrecognised keys are ignored. The value is the text after the key up to the next '|';
     * string values are trimmed, while numeric ones are parsed exactly as cut.
     */
    public void parseSegment(String str) {
        str = str.trim();
        final String upperCase = str.toUpperCase();
        if (upperCase.startsWith("HTTP://")) {
            final int index = str.indexOf("|");
            if (index >= 0) {
                str = str.substring(0, index);
            }
            this.httpUrl = str.trim();
            // Both HTTP and HTTPS set bit 2, but only HTTPS also sets httpsSeen.
            this.flags |= 2;
        }
        else if (upperCase.startsWith("HTTPS://")) {
            final int index = str.indexOf("|");
            if (index >= 0) {
                str = str.substring(0, index);
            }
            this.httpsUrl = str.trim();
            this.flags |= 2;
            this.httpsSeen = true;
        }
        else if (upperCase.startsWith("B10=")) {
            str = str.substring("B10=".length());
            final int index = str.indexOf("|");
            if (index >= 0) {
                str = str.substring(0, index);
            }
            this.trackerUrl = str.trim();
        }
        else if (upperCase.startsWith("B2=")) {
            str = str.substring("B2=".length());
            final int index = str.indexOf("|");
            if (index >= 0) {
                str = str.substring(0, index);
            }
            this.fileSize = Long.parseLong(str);
            // Sizes above 137438953472 bytes (2^37) are reset to 0.
            if (this.fileSize > 137438953472L) {
                this.fileSize = 0L;
            }
        }
        else if (upperCase.startsWith("P10=")) {
            str = str.substring("P10=".length());
            final int index = str.indexOf("|");
            if (index >= 0) {
                str = str.substring(0, index);
            }
            final int value = Integer.parseInt(str);
            // Boolean keys treat any positive value as on and zero or a negative value as off.
            if (value > 0) {
                this.useMirror = true;
            }
            else {
                this.useMirror = false;
            }
        }
        else if (upperCase.startsWith("P12=")) {
            str = str.substring("P12=".length());
            final int index = str.indexOf("|");
            if (index >= 0) {
                str = str.substring(0, index);
            }
            final int value = Integer.parseInt(str);
            if (value > 0) {
                this.resumeEnabled = true;
            }
            else {
                this.resumeEnabled = false;
            }
        }
        else if (upperCase.startsWith("H6=")) {
            str = str.substring("H6=".length());
            final int index = str.indexOf("|");
            if (index >= 0) {
                str = str.substring(0, index);
            }
            // H6=, H7=, S2=, H8= and H3= values are stored without range checks.
            this.maxConnections = Integer.parseInt(str);
        }
        else if (upperCase.startsWith("H7=")) {
            str = str.substring("H7=".length());
            final int index = str.indexOf("|");
            if (index >= 0) {
                str = str.substring(0, index);
            }
            this.maxRetryCount = Integer.parseInt(str);
        }
        else if (upperCase.startsWith("S2=")) {
            str = str.substring("S2=".length());
            final int index = str.indexOf("|");
            if (index >= 0) {
                str = str.substring(0, index);
            }
            this.serverId = Integer.parseInt(str);
        }
        else if (upperCase.startsWith("S3=")) {
            str = str.substring("S3=".length());
            final int index = str.indexOf("|");
            if (index >= 0) {
                str = str.substring(0, index);
            }
            this.serverName = str.trim();
        }
        else if (upperCase.startsWith("H8=")) {
            str = str.substring("H8=".length());
            final int index = str.indexOf("|");
            if (index >= 0) {
                str = str.substring(0, index);
            }
            this.priority = Integer.parseInt(str);
        }
        else if (upperCase.startsWith("P7=")) {
            str = str.substring("P7=".length());
            final int index = str.indexOf("|");
            if (index >= 0) {
                str = str.substring(0, index);
            }
            final int value = Integer.parseInt(str);
            // Values outside 5 to 100 are ignored, leaving the previous value, which is 50 by
            // default.
            if (value >= 5 && value <= 100) {
                this.maxPeers = value;
            }
        }
        else if (upperCase.startsWith("P8=")) {
            str = str.substring("P8=".length());
            final int index = str.indexOf("|");
            if (index >= 0) {
                str = str.substring(0, index);
            }
            final int value = Integer.parseInt(str);
            if (value > 0) {
                this.sharingEnabled = true;
            }
            else {
                this.sharingEnabled = false;
            }
        }
        else if (upperCase.startsWith("P11=")) {
            str = str.substring("P11=".length());
            final int index = str.indexOf("|");
            if (index >= 0) {
                str = str.substring(0, index);
            }
            final int value = Integer.parseInt(str);
            if (value > 0) {
                this.fastResume = true;
            }
            else {
                this.fastResume = false;
            }
        }
        else if (upperCase.startsWith("P9=")) {
            str = str.substring("P9=".length());
            final int index = str.indexOf("|");
            if (index >= 0) {
                str = str.substring(0, index);
            }
            this.connectionLimit = Integer.parseInt(str);
            // Capped at 300, with no lower bound, so negative values pass through.
            if (this.connectionLimit > 300) {
                this.connectionLimit = 300;
            }
        }
        else if (upperCase.startsWith("H3=")) {
            str = str.substring("H3=".length());
            final int index = str.indexOf("|");
            if (index >= 0) {
                str = str.substring(0, index);
            }
            this.sourceType = Integer.parseInt(str);
        }
        else if (upperCase.startsWith("H9=")) {
            str = str.substring("H9=".length());
            final int index = str.indexOf("|");
            if (index >= 0) {
                str = str.substring(0, index);
            }
            final int value = Integer.parseInt(str);
            if (value > 0) {
                this.verifyEnabled = true;
            }
            else {
                this.verifyEnabled = false;
            }
        }
        else if (upperCase.startsWith("P6=")) {
            str = str.substring("P6=".length());
            final int index = str.indexOf("|");
            if (index >= 0) {
                str = str.substring(0, index);
            }
            // Any nonzero value clears bit 1 and stops a later P2= from setting it, so P2P stays
            // off whichever of P6= and P2= comes first.
            if (Integer.parseInt(str) != 0) {
                this.flags &= ~1;
                this.p2pDisabled = true;
            }
        }
        else if (upperCase.startsWith("P2=")) {
            str = str.substring("P2=".length());
            final int index = str.indexOf("|");
            if (index >= 0) {
                str = str.substring(0, index);
            }
            this.infoHash = str.trim();
            // A hash that is not exactly 40 characters long is discarded; a 39-character value,
            // for example, leaves infoHash empty and bit 1 unset.
            if (this.infoHash.length() != 40) {
                this.infoHash = "";
            }
            if (this.infoHash.length() > 0 && !this.p2pDisabled) {
                this.flags |= 1;
            }
        }
        else if (upperCase.startsWith("P22=")) {
            str = str.substring("P22=".length());
            final int index = str.indexOf("|");
            if (index >= 0) {
                str = str.substring(0, index);
            }
            this.retryCount = Integer.parseInt(str);
            // A positive count turns retryEnabled on, but a later zero never turns it off.
            if (this.retryCount > 0) {
                this.retryEnabled = true;
            }
        }
        else if (upperCase.startsWith("B3=")) {
            str = str.substring("B3=".length());
            final int index = str.indexOf("|");
            if (index >= 0) {
                str = str.substring(0, index);
            }
            this.mirrorUrl = str.trim();
        }
        else if (upperCase.startsWith("P13=")) {
            str = str.substring("P13=".length());
            final int index = str.indexOf("|");
            if (index >= 0) {
                str = str.substring(0, index);
            }
            final int value = Integer.parseInt(str);
            if (value > 0) {
                this.reportEnabled = true;
            }
            else {
                this.reportEnabled = false;
            }
        }
        else if (upperCase.startsWith("C3=")) {
            str = str.substring("C3=".length());
            final int index = str.indexOf("|");
            if (index >= 0) {
                str = str.substring(0, index);
            }
            final int value = Integer.parseInt(str);
            if (value > 0) {
                this.cdnEnabled = true;
            }
            else {
                this.cdnEnabled = false;
            }
        }
        else if (!upperCase.startsWith("P15=") && !upperCase.startsWith("P16=")) {
            if (upperCase.startsWith("P18=")) {
                str = str.substring("P18=".length());
                final int index = str.indexOf("|");
                if (index >= 0) {
                    str = str.substring(0, index);
                }
                final int value = Integer.parseInt(str);
                if (value > 0) {
                    this.checksumEnabled = true;
                }
                else {
                    this.checksumEnabled = false;
                }
            }
            else if (upperCase.startsWith("P19=")) {
                str = str.substring("P19=".length());
                final int index = str.indexOf("|");
                if (index >= 0) {
                    str = str.substring(0, index);
                }
                final int value = Integer.parseInt(str);
                if (value > 0) {
                    this.compressEnabled = true;
                }
                else {
                    this.compressEnabled = false;
                }
            }
            else if (upperCase.startsWith("P20=")) {
                str = str.substring("P20=".length());
                final int index = str.indexOf("|");
                if (index >= 0) {
                    str = str.substring(0, index);
                }
                this.sliceSize = Integer.parseInt(str);
            }
        }
    }
    
    public String getHttpUrl() {
        return this.httpUrl;
    }
    
    /**
     * Returns null when no HTTPS segment was parsed, since the constructor leaves httpsUrl unset.
     */
    public String getHttpsUrl() {
        return this.httpsUrl;
    }
    
    /** Host (and port) of the meta server named by B3=, empty when the URL names none. */
    public String getMetaHost() {
        return this.mirrorUrl;
    }
    
    public String getTrackerUrl() {
        return this.trackerUrl;
    }
    
    public String getInfoHash() {
        return this.infoHash;
    }
    
    public long getFileSize() {
        return this.fileSize;
    }
    
    public int getFlags() {
        return this.flags;
    }
    
    public int getMaxPeers() {
        return this.maxPeers;
    }
    
    /**
     * True once any HTTPS segment has been parsed; nothing resets it.
     */
    public boolean isHttps() {
        return this.httpsSeen;
    }
}
