/*
 * Runs Downloader against a local HTTP server that serves random bytes in whole or by Range.
 * Progress is counted from the handler messages posted to the main looper, which the tests idle by
 * polling. One test downloads with three threads, checks the file and the stored progress, then
 * deletes it. One checks that a failed setup stores nothing. One pauses mid-download with the
 * server holding every range half sent, then resumes from the stored progress.
 */
package com.dorvavan.mobson.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
	/**
	 * 300 * 1024 = 307200 bytes, split by the downloader over three threads.
	 */
	private final byte[] m_data = new byte[300 * 1024];
	private HttpServer m_server;
	private String m_url;
	private String m_localfile;
	private Context m_context = RuntimeEnvironment.getApplication();
	/**
	 * Touched only by the handler on the main looper, which runs only while a test idles it.
	 */
	private int m_received = 0;
	private int m_messages = 0;
	// While set, each range is served up to its middle and then held until this is released.
	private volatile CountDownLatch m_hold = null;
	private Handler m_handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message message) {
			// Counts only progress messages (what 1) for this test's URL; arg1 is the number of
			// bytes just written.
			if (message.what == 1 && m_url.equals(message.obj)) {
				m_received += message.arg1;
				m_messages++;
			}
		}
	};

	// Serves m_data, and a "Range: bytes=from-to" request with 206 and that slice.
	@Before
	public void StartServer() throws IOException {
		// Seed 7 gives the same bytes on every run.
		new Random(7).nextBytes(m_data);
		// Port 0 lets the system choose a free port, read back for m_url.
		m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		m_server.createContext("/map.bin", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String range = exchange.getRequestHeaders().getFirst("Range");
				int from = 0;
				int to = m_data.length - 1;
				if (range != null) {
					// Example: "bytes=0-102399" gives from 0 and to 102399.
					String[] bounds = range.substring("bytes=".length()).split("-");
					from = Integer.parseInt(bounds[0]);
					to = Integer.parseInt(bounds[1]);
				}
				// The length is inclusive: to - from + 1, e.g. 102400 for the range above.
				exchange.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
				// Without a hold, middle equals from and the whole slice goes out in one write;
				// with one, 0-102399 stops at 51199.
				int middle = range != null && m_hold != null ? (from + to) / 2 : from;
				try (OutputStream out = exchange.getResponseBody()) {
					// Flushed so the client can read the first half while the handler waits.
					out.write(m_data, from, middle - from);
					out.flush();
					if (middle != from) {
						// Waits at most 10 s, so a latch never released cannot block the server
						// forever.
						m_hold.await(10, TimeUnit.SECONDS);
					}
					out.write(m_data, middle, to - middle + 1);
				} catch (IOException | InterruptedException e) {
					// The size request reads the length only and a paused thread stops reading.
				}
			}
		});
		// Four threads: enough for three held range requests at once plus one more request.
		m_server.setExecutor(Executors.newFixedThreadPool(4));
		m_server.start();
		m_url = "http://127.0.0.1:" + m_server.getAddress().getPort() + "/map.bin";
		m_localfile = new File(m_context.getCacheDir(), "map.bin").getPath();
	}

	@After
	public void StopServer() {
		m_server.stop(0);
	}

	private Downloader NewDownloader() {
		// Three download threads for every downloader in these tests.
		return new Downloader(m_url, m_localfile, 3, m_context, m_handler);
	}

	private void IdleUntil(BooleanSupplier done) throws InterruptedException {
		// Polls every 20 ms for at most 20 s, idling the main looper each time so queued messages
		// reach the handler; a timeout only ends the loop, and the assertions after it fail.
		long deadline = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void IdleUntilAllReceived() throws InterruptedException {
		IdleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return m_received >= m_data.length;
			}
		});
	}

	@Test
	public void downloadsByRangesAndResumesFromTheStore() throws Exception {
		Downloader downloader = NewDownloader();
		// Fetches the size and sets up or loads the ranges; Download needs it first.
		LoadInfo info = downloader.GetDownloaderInfo();
		assertEquals(m_data.length, info.GetFileSize());
		assertEquals(0, info.GetComplete());

		downloader.Download();
		IdleUntilAllReceived();
		assertEquals(m_data.length, m_received);
		assertArrayEquals(m_data, Files.readAllBytes(new File(m_localfile).toPath()));

		// A new downloader for the same URL finds its progress in the database, not in the first
		// object.
		Downloader resumed = NewDownloader();
		LoadInfo stored = resumed.GetDownloaderInfo();
		assertEquals(m_data.length, stored.GetFileSize());
		assertEquals(m_data.length, stored.GetComplete());

		// Deleting the stored rows brings the complete count back to 0.
		resumed.DeleteUrl(m_url);
		assertEquals(0, NewDownloader().GetDownloaderInfo().GetComplete());
	}

	@Test
	public void failedSetupStoresNoRanges() throws Exception {
		String missing = m_url.replace("map.bin", "missing.bin");
		// The server has no handler for missing.bin, so setup fails and returns null.
		assertNull(new Downloader(missing, m_localfile, 3, m_context, m_handler).GetDownloaderInfo());
		assertTrue(NavitDatabase.IsFirstDownload(missing));
		m_server.stop(0);
		// With the server stopped, setup fails for the real URL too.
		assertNull(NewDownloader().GetDownloaderInfo());
		assertTrue(NavitDatabase.IsFirstDownload(m_url));
	}

	@Test
	public void pausedDownloadResumesFromTheStoredProgress() throws Exception {
		// Set before Download so every range request is held halfway.
		m_hold = new CountDownLatch(1);
		Downloader downloader = NewDownloader();
		downloader.GetDownloaderInfo();
		downloader.Download();
		// Pauses while all three threads are still waiting on the server.
		downloader.Pause();
		m_hold.countDown();
		// Each thread stops after one read past the pause, and says so in one message.
		IdleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return m_messages == 3;
			}
		});
		// Only the halves sent before the hold, plus what the threads read after it, were counted.
		int paused_at = m_received;
		assertTrue(paused_at > 0 && paused_at < m_data.length);

		// Cleared so the resumed requests are served in one go.
		m_hold = null;
		Downloader resumed = NewDownloader();
		// The stored progress equals what the handler counted before the pause.
		assertEquals(paused_at, resumed.GetDownloaderInfo().GetComplete());
		resumed.Download();
		IdleUntilAllReceived();
		assertEquals(m_data.length, m_received);
		assertArrayEquals(m_data, Files.readAllBytes(new File(m_localfile).toPath()));
	}
}
