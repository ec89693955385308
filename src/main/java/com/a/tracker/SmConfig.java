package com.a.tracker;

import android.content.Context;

/** What the tracker was started with: start time, context and upload settings. */
public class SmConfig {
	private String startTime;
	private Context context;
	private TrackConfig trackConfig;

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setTrackConfig(TrackConfig trackConfig) {
		this.trackConfig = trackConfig;
	}

	public TrackConfig getTrackConfig() {
		return trackConfig;
	}

	/** The local store sits in the app's files directory. */
	public String getDbPath() {
		return context.getFilesDir().getAbsolutePath();
	}

	public String getDbName() {
		return "sm_track.db";
	}
}
