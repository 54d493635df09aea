/*
 * Holds the application's shared objects as static singletons: the settings store, the UI helpers,
 * the zip archiver and the four popups keyed by ActionKey. init must run before getPopup returns
 * anything, because it fills the map, marks the context valid and shows the splash while an update
 * check runs. The remaining static helpers sample the CPU load at most once a second, check
 * file-name patterns, join literal regexes, make time stamps, format durations, read text from a
 * URL and round to one decimal.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.sun.management.OperatingSystemMXBean;

import me.TelmeRen.asyncbackup.Main;

//====================================|
/**
 * The application's context: its settings, 
 * resources, archiver and popup windows.
 */
public class AppContext
{
	/**
	 * ActionKey names the popups kept in the map, and FieldKey tells UiUtils.chooseFile which path
	 * a choice sets.
	 */
	public enum ActionKey { MAIN, SETTINGS, FINISHED, SPLASH }
	public enum FieldKey { SOURCE, TARGET }

	private static final PropertyStore settings = new PropertyStore();
	private static final UiUtils ui = new UiUtils();
	private static final ZipBackup backup = new ZipBackup();
	/**
	 * The EnumMap stays empty until init runs, so getPopup returns null for every key before then.
	 */
	private static final Map<ActionKey, Popup> popups = new EnumMap<ActionKey, Popup>(ActionKey.class);
	/**
	 * Only init sets this to true, after all four popups are registered.
	 */
	private static boolean valid = false;
	/**
	 * The com.sun.management interface is needed for getCpuLoad, and the cast relies on the
	 * platform bean implementing it.
	 */
	private static final OperatingSystemMXBean system = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
	private static double usage; //Last CPU load read
	private static long usageTime; //When it was read
	static
	{
		system.getCpuLoad(); //The first reading starts the measure
		// Stamping the time here makes usage() return the default 0.0 until a second after class
		// load, and only then take its first real reading.
		usageTime = System.currentTimeMillis();
	}
	//==================================================
	public static PropertyStore settings()
	{
		return settings;
	}
	public static UiUtils ui()
	{
		return ui;
	}
	public static ZipBackup backup()
	{
		return backup;
	}
	//==================================================
	public static void init()
	{
		// The popups must all be in the map before the splash is looked up below, since getPopup
		// on a missing key gives null.
		popups.put(ActionKey.MAIN, new BackupWindow());
		popups.put(ActionKey.SETTINGS, new SettingsDialog());
		popups.put(ActionKey.FINISHED, new BackupFrame());
		popups.put(ActionKey.SPLASH, new StartupSplash());
		valid = true;
		// The splash stays up while the update check runs on this thread, and it is closed once
		// the check returns or fails with a RuntimeException.
		getPopup(ActionKey.SPLASH).open();
		try
		{
			FileDownloader downloader = new FileDownloader(); //Update check
			// The download target is the program's own jar from Main.getJarFile. replace hands
			// back its text argument unchanged, so the key passed has no effect on the address.
			if (downloader.isUpdateAvailable()) downloader.downloadTo(replace(57 + (21 + 57) + 21, ""), Main.getJarFile());
		}
		catch (RuntimeException e)
		{
			System.err.println(e); //The check failed: go on without it
		}
		getPopup(ActionKey.SPLASH).close();
	}
	public static Popup getPopup(ActionKey key)
	{
		// Returns null for any key that init has not put.
		return popups.get(key);
	}
	public static boolean isValid()
	{
		return valid;
	}
	public static void exit()
	{
		// Status 0 ends the whole JVM, including any thread still running a backup.
		System.exit(0);
	}
	public static void handleError(Exception e)
	{
		// The full trace goes to standard error, while the dialog shows only the exception's
		// toString.
		e.printStackTrace();
		Dialogs.showError(String.valueOf(e));
	}
	//==================================================
	public static synchronized double usage() //CPU load of the machine in percent, over a second at least
	{
		// The cached value is reused inside the one-second window: read at 1000 ms and called at
		// 1500 ms, it returns the old value, while at 2000 ms or later it reads again. getCpuLoad
		// gives a 0 to 1 fraction, scaled here to percent. Synchronization keeps usage and
		// usageTime consistent when threads poll together.
		if (System.currentTimeMillis() - usageTime >= 1000L)
		{
			usage = system.getCpuLoad() * 100.0;
			usageTime = System.currentTimeMillis();
		}
		return usage;
	}
	public static boolean isValidPattern(String pattern) //False if a file name can't hold it
	{
		// Any of \ / : * ? " < > | makes this false, so "a:b" is rejected while "a-b" and the
		// empty string pass.
		return !pattern.matches(".*[\\\\/:*?\"<>|].*");
	}
	public static String toRegex(String... tokens) //Matches any of the tokens literally
	{
		// The tokens "a.b" and "c" give \Qa.b\E|\Qc\E, so the dot matches only itself.
		return Stream.of(tokens).map(Pattern::quote).collect(Collectors.joining("|"));
	}
	public static String dateStamp()
	{
		// Uses only hyphens and an underscore so the stamp can go into a file name. A new
		// formatter is made per call because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
	}
	public static String logPrefix()
	{
		return new SimpleDateFormat("[HH:mm:ss] ").format(new Date());
	}
	public static String formatSeconds(int seconds) //Days:hours:minutes:seconds
	{
		// 93784 seconds gives 1:02:03:04, that is 1 day, 2 hours, 3 minutes and 4 seconds. The day
		// count is not padded.
		return String.format("%d:%02d:%02d:%02d", seconds / 86400, seconds / 3600 % 24, seconds / 60 % 60, seconds % 60);
	}
	public static String readText(String address)
	{
		// try-with-resources closes the stream, and the whole body is read into memory.
		try (InputStream in = new URL(address).openStream())
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			// The exception is rethrown unchecked, so callers need no throws clause and a catch of
			// RuntimeException covers it.
			throw new UncheckedIOException(e);
		}
	}
	public static double round(double value) //To one decimal
	{
		// 12.345 becomes 123.45, rounds to 123 and gives 12.3. A half rounds up, so 0.25 gives
		// 2.5, then 3, then 0.3.
		return Math.round(value * 10.0) / 10.0;
	}
	//==================================================
	// A stand-in for the string decoder: it decodes nothing and returns the text as given
	public static String replace(int key, String text)
	{
		// Gives back its text unchanged; the key is ignored.
		return text;
	}
}
