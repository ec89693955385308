package com.a.tracker;

public class TrackConfig {
    private boolean enabled = false;
    private int protocol = 1;
    private String url = null;
    private byte[] body = null;
    private byte[] extra = null;
	public int getProtocol() {
		return protocol;
	}
	public void setProtocol(int i) {
		this.protocol = i;
	}
	public void setUrl(String string) {
		this.url = string;
	}
	public byte[] getBody() {
		return body;
	}
	public byte[] getExtra() {
		return extra;
	}
	public void setExtra(byte[] extra) {
		this.extra = extra;
	}
	public String getUrl() {
		return url;
	}
	public boolean isEnabled() {
		return enabled;
	}
}
