package com.qihoo.pdown.taskmgr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.FileService;
import standin.PdownFileService;
import standin.TrackerPeer;
import standin.UtpPeer;

/** pdown tasks that name an info hash, against the stand-in tracker on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PdownP2pTest {

	/** Info hash of data as the engine checks it: SHA-1 over the SHA-1 of each piece. */
	static String infoHash(byte[] data) throws Exception {
		int pieceSize = com.qihoo.pdown.uitls.Config.calcPieceSize(data.length);
		MessageDigest all = MessageDigest.getInstance("SHA-1");
		for (int off = 0; off < data.length; off += pieceSize) {
			MessageDigest piece = MessageDigest.getInstance("SHA-1");
			piece.update(data, off, Math.min(pieceSize, data.length - off));
			all.update(piece.digest());
		}
		return com.qihoo.pdown.uitls.Config.toHex(all.digest());
	}

	/** Starts the engine in a new directory with its tracker pointed at the stand-in; returns the directory. */
	static File startWithTracker() throws Exception {
		PdownHttpTest.onWifi();
		com.qihoo.pdown.uitls.Config.trackerHost = "127.0.0.1";
		com.qihoo.pdown.uitls.Config.trackerServerPort = TrackerPeer.start();
		File dir = Files.createTempDirectory("pdownp2p").toFile();
		Engine.getInstance().init(dir.getAbsolutePath(), false, "", RuntimeEnvironment.getApplication());
		Engine.getTaskMgr().updateTracker();
		return dir;
	}

	@Test
	public void peerListComesFromTheTrackerAndThePeerIsContacted() throws Exception {
		File dir = startWithTracker();
		Engine engine = Engine.getInstance();

		byte[] data = PdownHttpTest.data(1024 * 1024, 6);
		String hash = infoHash(data);
		DatagramSocket peer = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		peer.setSoTimeout(20000);
		TrackerPeer.addPeer(hash, (InetSocketAddress) peer.getLocalSocketAddress());
		FileService.throttle(16 * 1024, 100);
		String url = FileService.serve("p2p.bin", data);
		int id = engine.createTask("pdown://" + url + "|P2=" + hash + "|B2=" + data.length, new File(dir, "p2p.bin").getAbsolutePath());
		assertTrue(engine.startTask(id));

		DatagramPacket in = new DatagramPacket(new byte[2048], 2048);
		peer.receive(in);
		assertTrue(TrackerPeer.queries().contains(hash));
		String[] status = new String[1];
		engine.getLogInfo(id, status);
		assertTrue(status[0], status[0].contains(",S18|1"));
		engine.deleteTask(id, true);
		FileService.throttle(64 * 1024, 0);
		peer.close();
	}

	/** Bencoded single-file torrent of data, in the layout TorrentParser reads. */
	static byte[] torrent(byte[] data, String name) throws Exception {
		int pieceSize = com.qihoo.pdown.uitls.Config.calcPieceSize(data.length);
		java.io.ByteArrayOutputStream pieces = new java.io.ByteArrayOutputStream();
		for (int off = 0; off < data.length; off += pieceSize) {
			MessageDigest piece = MessageDigest.getInstance("SHA-1");
			piece.update(data, off, Math.min(pieceSize, data.length - off));
			pieces.write(piece.digest());
		}
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		out.write(("d6:lengthi" + data.length + "e4:name" + name.length() + ":" + name + "12:piece lengthi" + pieceSize
				+ "e6:pieces" + pieces.size() + ":").getBytes("ISO-8859-1"));
		out.write(pieces.toByteArray());
		out.write('e');
		return out.toByteArray();
	}

	/** Runs a hash-checked task whose bytes come from url; returns its final TaskInfo. */
	private TaskInfo runChecked(File dir, String name, byte[] good, String url, String status[]) throws Exception {
		String hash = infoHash(good);
		PdownFileService.serveMeta(hash, torrent(good, name));
		String metaHost = url.substring("http://".length(), url.indexOf('/', "http://".length()));
		Engine engine = Engine.getInstance();
		int id = engine.createTask("pdown://" + url + "|P2=" + hash + "|B2=" + good.length + "|B3=" + metaHost,
				new File(dir, name).getAbsolutePath());
		engine.addUrl(id, "checkdata", "1");
		assertTrue(engine.startTask(id));
		TaskInfo info = PdownHttpTest.runToEnd(id, 60000);
		engine.getLogInfo(id, status);
		engine.deleteTask(id, false);
		return info;
	}

	@Test
	public void piecesAreCheckedBySha1AndACorruptPieceIsRejected() throws Exception {
		PdownHttpTest.onWifi();
		File dir = Files.createTempDirectory("pdownsha").toFile();
		Engine.getInstance().init(dir.getAbsolutePath(), false, "", RuntimeEnvironment.getApplication());
		byte[] good = PdownHttpTest.data(1024 * 1024, 7);
		String[] status = new String[1];
		// slow enough that the torrent is in before the data is
		FileService.throttle(16 * 1024, 50);

		TaskInfo info = runChecked(dir, "good.bin", good, FileService.serve("good.bin", good), status);
		assertEquals(status[0], DownloadTask.STATUS_FINISHED, info.errorCode);
		assertArrayEquals(good, Files.readAllBytes(new File(dir, "good.bin").toPath()));

		byte[] bad = good.clone();
		bad[300 * 1024] ^= 1;
		info = runChecked(dir, "bad.bin", good, FileService.serve("bad.bin", bad), status);
		assertTrue(status[0], status[0].contains(",S19|1"));
		assertFalse(new File(dir, "bad.bin").exists());
		FileService.throttle(64 * 1024, 0);
	}

	@Test
	public void piecesComeFromThePeerAndACorruptOneIsRejected() throws Exception {
		File dir = startWithTracker();
		byte[] good = PdownHttpTest.data(272 * 1024, 8);
		UtpPeer peer = new UtpPeer(good, com.qihoo.pdown.uitls.Config.calcPieceSize(good.length),
				com.qihoo.pdown.uitls.Config.hexToBytes(infoHash(good)));
		// the last piece: it completes the file, so its check must come before the data is called done
		peer.corruptOnce(1);
		TrackerPeer.addPeer(infoHash(good), peer.address());
		// the HTTP source has no such file, so every piece comes from the peer
		String url = FileService.serve("peer.bin", good).replace("peer.bin", "absent.bin");
		String[] status = new String[1];
		TaskInfo info = runChecked(dir, "peer.bin", good, url, status);
		peer.close();
		assertEquals(status[0], DownloadTask.STATUS_FINISHED, info.errorCode);
		assertArrayEquals(good, Files.readAllBytes(new File(dir, "peer.bin").toPath()));
		assertTrue(peer.blocksServed() > 1);
		assertTrue(status[0], status[0].contains(",S19|1"));
	}
}
