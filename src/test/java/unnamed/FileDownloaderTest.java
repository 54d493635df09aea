/*
 * Checks FileDownloader.downloadTo against a local HTTP server. The test confirms that the written
 * file matches the served random bytes, that the splash label shows non-decreasing percentages
 * ending at 100.0%, and that writing into a missing folder shows an error and returns false. The
 * program is started first so the splash popup exists to be observed.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CompletableFuture;

import javax.swing.JLabel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/**
 * Caps the class at 60 seconds, so an unanswered dialog fails the test instead of hanging it.
 */
@Timeout(60)
class FileDownloaderTest
{
	@TempDir
	Path dir;

	@AfterEach
	void closeAll() throws Exception
	{
		// Disposes every window after each test so the next one starts fresh.
		Gui.closeAll();
	}

	@Test
	void downloadWritesTheWholeFileAndShowsItsRisingProgressOnTheSplash() throws Exception
	{
		// Random(7) makes the 10000 bytes the same on every run.
		byte[] served = new byte[10000];
		new Random(7).nextBytes(served);
		// Port 0 lets the system pick a free port, which is read back to build the address.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/program.jar", exchange -> {
			// The exact body length is sent as the response length before the bytes.
			exchange.sendResponseHeaders(200, served.length);
			exchange.getResponseBody().write(served);
			exchange.close();
		});
		server.start();
		try
		{
			Gui.start(); //Registers the splash
			List<String> statuses = new ArrayList<String>();
			// The private label is reached by reflection through Gui.field.
			JLabel status = Gui.field(AppContext.getPopup(AppContext.ActionKey.SPLASH), "statusLabel");
			// Every text change is recorded in order, so the list holds each status the splash
			// showed.
			status.addPropertyChangeListener("text", change -> statuses.add((String) change.getNewValue()));
			Field unsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
			unsafe.setAccessible(true); //Its constructor reads the newest version from a hidden, so empty, address: not run here
			// allocateInstance creates the object without running any constructor, leaving every
			// field at its default value.
			FileDownloader downloader = (FileDownloader) ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(FileDownloader.class);

			Path file = dir.resolve("program.jar");
			String address = "http://127.0.0.1:" + server.getAddress().getPort() + "/program.jar";
			assertTrue(downloader.downloadTo(address, file.toFile()));
			assertArrayEquals(served, Files.readAllBytes(file));
			assertEquals("100.0%", statuses.get(statuses.size() - 1));
			double last = 0.0;
			for (String shown : statuses)
			{
				// The trailing percent sign is stripped before parsing, so "42.5%" gives 42.5.
				double progress = Double.parseDouble(shown.substring(0, shown.length() - 1));
				assertTrue(progress >= last, statuses.toString());
				last = progress;
			}
			// More than one status shows that progress was reported during the download and not
			// just at its end.
			assertTrue(statuses.size() > 1, statuses.toString());

			// This runs on another thread because the error dialog blocks its caller until it is
			// answered.
			CompletableFuture<Boolean> intoNoFolder = CompletableFuture.supplyAsync(() -> downloader.downloadTo(address, dir.resolve("none/program.jar").toFile()));
			Gui.answer(0); //The error
			assertFalse(intoNoFolder.get());
		}
		finally
		{
			// Stops at once in finally, so the port is freed even when an assertion fails.
			server.stop(0);
		}
	}
}
