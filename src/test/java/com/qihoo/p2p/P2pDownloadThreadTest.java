package com.qihoo.p2p;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.qihoo.download.DownloadListener2;
import com.qihoo.download.base.DownloadInfoBase;

import standin.FileService;

/** The driver thread runs a pdown task on the engine and sees it finish. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class P2pDownloadThreadTest {
	private final boolean[] succeeded = new boolean[1];

	private final DownloadListener2 listener = new DownloadListener2() {
		public boolean onStart(DownloadInfoBase info) { return true; }
		public void onInitDownloadInfo(DownloadInfoBase info) { }
		public void onStartDownload(DownloadInfoBase info) { }
		public String getUserAgent(DownloadInfoBase info) { return "test"; }
		public boolean onServerResponse(DownloadInfoBase info, String extra, long length) { return false; }
		public void onStatusChanged(DownloadInfoBase info, boolean isP2P, boolean isNagtive) { }
		public void onRedirect(String url) { }
		public int onProgressChanged(DownloadInfoBase info, long progress, long speed) { return 0; }
		public int onCurrentNetworkChanged(DownloadInfoBase info) { return 0; }
		public void onDownloadSucceed(DownloadInfoBase info, String getStatUrl, String extraA, String extraB,
				boolean isP2p, boolean p2pSuccess, int retryTimes, boolean checkExit) {
			succeeded[0] = true;
		}
		public void getRetryPath(DownloadInfoBase info) { }
		public void onExit(DownloadInfoBase info, String getStatUrl, String extraA, String extraB, boolean isP2p, int retryTimes) { }
	};

	@Test
	public void threadSeesTheEngineTaskFinish() throws Exception {
		com.qihoo.pdown.taskmgr.PdownHttpTest.onWifi();
		byte[] data = new byte[1024 * 1024];
		new Random(5).nextBytes(data);
		String url = FileService.serve("thread.bin", data);
		File target = new File(Files.createTempDirectory("p2pthread").toFile(), "thread.bin");
		DownloadInfoBase task = new DownloadInfoBase();
		task.downloadUrl = url;
		task.p2pDownloadUrl = "pdown://" + url;
		task.savedPath = target.getAbsolutePath();
		task.downloadStatus = 192;
		P2pDownloadThread thread = new P2pDownloadThread(RuntimeEnvironment.getApplication());
		thread.start(task, listener);
		thread.run();
		assertTrue(succeeded[0]);
		assertArrayEquals(data, Files.readAllBytes(target.toPath()));
	}
}
