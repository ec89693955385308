package com.qihoo.pdown.taskmgr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.annotation.Config;

import standin.FileService;
import standin.PdownFileService;
import standin.StandInServer;

/** pdown tasks over HTTP, run through Engine on the stand-in file server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PdownHttpTest {
	private File dir;

	/** The device is on Wi-Fi (on a mobile network the engine keeps to one connection). */
	public static void onWifi() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Before
	public void startEngine() throws Exception {
		onWifi();
		dir = Files.createTempDirectory("pdown").toFile();
		Engine.getInstance().init(dir.getAbsolutePath(), false, "", RuntimeEnvironment.getApplication());
	}

	static byte[] data(int size, long seed) {
		byte[] data = new byte[size];
		new Random(seed).nextBytes(data);
		return data;
	}

	/** Runs the task until the engine reports it finished (or failed) and returns the TaskInfo. */
	static TaskInfo runToEnd(int id, long timeoutMs) throws InterruptedException {
		TaskInfo info = new TaskInfo();
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			Engine.getInstance().queryTask(id, info);
			if (info.errorCode != DownloadTask.STATUS_RUNNING) {
				return info;
			}
			Thread.sleep(100);
		}
		return info;
	}

	@Test
	public void rangedDownloadUsesSeveralConnections() throws Exception {
		FileService.reset();
		byte[] data = data(3 * 1024 * 1024, 1);
		String url = FileService.serve("ranged.bin", data);
		FileService.throttle(32 * 1024, 20);
		File target = new File(dir, "ranged.bin");
		TaskInfo info = download(url, target);
		assertEquals(DownloadTask.STATUS_FINISHED, info.errorCode);
		assertArrayEquals(data, Files.readAllBytes(target.toPath()));
		assertTrue(FileService.ranges().toString(), FileService.ranges().size() >= 2);
	}

	@Test
	public void hostnameUrlResolvesAndDownloads() throws Exception {
		FileService.reset();
		byte[] data = data(1024 * 1024, 5);
		String url = FileService.serve("named.bin", data).replace("127.0.0.1", "localhost");
		File target = new File(dir, "named.bin");
		TaskInfo info = download(url, target);
		assertEquals(DownloadTask.STATUS_FINISHED, info.errorCode);
		assertArrayEquals(data, Files.readAllBytes(target.toPath()));
	}

	@Test
	public void takenNameWithoutExtensionGetsCounterInItsOwnDirectory() throws Exception {
		FileService.reset();
		byte[] data = data(256 * 1024, 7);
		String url = FileService.serve("payload", data);
		File folder = new File(dir, "my.files");
		assertTrue(folder.mkdir());
		File taken = new File(folder, "payload");
		Files.write(taken.toPath(), new byte[] { 1, 2, 3 });
		TaskInfo info = download(url, taken);
		assertEquals(DownloadTask.STATUS_FINISHED, info.errorCode);
		assertArrayEquals(data, Files.readAllBytes(new File(folder, "payload1").toPath()));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(taken.toPath()));
	}

	@Test
	public void relativeRedirectIsFollowedOnTheSameServer() throws Exception {
		FileService.reset();
		byte[] data = data(256 * 1024, 9);
		String url = FileService.serve("moved.bin", data);
		StandInServer.handle("/moved/", exchange -> {
			exchange.getResponseHeaders().add("Location", FileService.FILES_PATH + "moved.bin");
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		File target = new File(dir, "moved.bin");
		TaskInfo info = download(url.replace(FileService.FILES_PATH, "/moved/"), target);
		assertEquals(DownloadTask.STATUS_FINISHED, info.errorCode);
		assertArrayEquals(data, Files.readAllBytes(target.toPath()));
	}

	@Test
	public void schemeRelativeRedirectGoesToItsOwnHost() throws Exception {
		FileService.reset();
		byte[] data = data(256 * 1024, 10);
		String url = FileService.serve("elsewhere.bin", data);
		// The redirecting server has no files of its own.
		HttpServer redirector = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		redirector.createContext("/", exchange -> {
			exchange.getResponseHeaders().add("Location", url.substring("http:".length()));
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		redirector.start();
		try {
			File target = new File(dir, "elsewhere.bin");
			TaskInfo info = download("http://127.0.0.1:" + redirector.getAddress().getPort() + "/elsewhere.bin", target);
			assertEquals(DownloadTask.STATUS_FINISHED, info.errorCode);
			assertArrayEquals(data, Files.readAllBytes(target.toPath()));
		} finally {
			redirector.stop(0);
		}
	}

	/** Starts a pdown task for url with up to four connections and runs it to its end. */
	private TaskInfo download(String url, File target) throws Exception {
		Engine engine = Engine.getInstance();
		int id = engine.createTask("pdown://" + url, target.getAbsolutePath());
		assertTrue(id != 0);
		engine.addUrl(id, "maxconnect", "4");
		assertTrue(engine.startTask(id));
		return runToEnd(id, 60000);
	}

	@Test
	public void serverIgnoringRangeCompletesOverOneConnection() throws Exception {
		byte[] data = data(2 * 1024 * 1024, 2);
		File target = new File(dir, "norange.bin");
		TaskInfo info = download(PdownFileService.serveIgnoringRange("norange.bin", data), target);
		assertEquals(DownloadTask.STATUS_FINISHED, info.errorCode);
		assertArrayEquals(data, Files.readAllBytes(target.toPath()));
	}

	@Test
	public void chunkedBodyCompletesThroughStreamFallback() throws Exception {
		byte[] data = data(300 * 1024, 3);
		File target = new File(dir, "chunked.bin");
		TaskInfo info = download(PdownFileService.serveChunked("chunked.bin", data), target);
		assertEquals(DownloadTask.STATUS_FINISHED, info.errorCode);
		assertArrayEquals(data, Files.readAllBytes(target.toPath()));
	}

	@Test
	public void stoppedTaskResumesFromItsMetaFile() throws Exception {
		FileService.reset();
		byte[] data = data(3 * 1024 * 1024, 4);
		String url = FileService.serve("resume.bin", data);
		FileService.throttle(8 * 1024, 100);
		File target = new File(dir, "resume.bin");
		Engine engine = Engine.getInstance();
		int id = engine.createTask("pdown://" + url, target.getAbsolutePath());
		assertTrue(engine.startTask(id));
		// the disk layer writes the meta file every 5 s
		Thread.sleep(6500);
		assertTrue(engine.stopTask(id));
		assertTrue(engine.deleteTask(id, false));
		assertTrue(new File(target.getPath() + ".temp!").exists());

		FileService.throttle(64 * 1024, 0);
		TaskInfo info = download(url, target);
		assertEquals(DownloadTask.STATUS_FINISHED, info.errorCode);
		assertArrayEquals(data, Files.readAllBytes(target.toPath()));
		// part of the file came from the meta file's pages, so less than all of it was fetched again
		assertTrue(info.downloadedBytes - info.startTime > 0);
		assertTrue(info.startTime < data.length);
	}
}
