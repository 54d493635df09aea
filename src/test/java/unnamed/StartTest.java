/*
 * Tests program start-up: a first start writes the default settings and shows the main window, and
 * a restart reads changed values back. A copy of the classes in a folder whose name holds a space
 * must still locate itself, and an update check that fails must only print to standard error
 * without stopping the start.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.filechooser.FileSystemView;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import me.TelmeRen.asyncbackup.Main;

@Timeout(60)
class StartTest
{
	@AfterEach
	void closeAll() throws Exception
	{
		Gui.closeAll();
	}

	@Test
	void firstStartWritesTheDefaultsAndOpensTheMainWindowAndTheNextReadsThem() throws Exception
	{
		BackupWindow window = Gui.start();
		assertTrue(window.isShowing());
		String home = FileSystemView.getFileSystemView().getHomeDirectory().getPath();
		// One key=value line per setting, in a fixed order, with the home directory as both
		// default paths.
		assertEquals(List.of("=", "source=" + home, "target=" + home, "pattern=", "extension=.zip", "overwrite=false",
				"scheduled=false", "interval=0", "limit=80.0", "flag=false", "auto=true"), Files.readAllLines(Gui.SETTINGS.toPath()));

		AppContext.settings().setValue("source", "/elsewhere");
		window = Gui.restart();
		assertEquals("/elsewhere", ((JTextField) Gui.field(window, "sourcePathField")).getText());
		// The restart picks up the changed source while the other lines, such as target on the
		// third line, stay as written.
		assertEquals("target=" + home, Files.readAllLines(Gui.SETTINGS.toPath()).get(2));
	}

	@Test
	void aStartFromAFolderWithASpaceFindsItself(@TempDir Path dir) throws Exception
	{
		Path classes = Path.of(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()), copy = dir.resolve("a b");
		try (Stream<Path> files = Files.walk(classes))
		{
			// Files.walk yields each folder before its contents, starting with the root, which
			// relativizes to an empty path, so every target folder exists before its files are
			// copied.
			for (Path file : (Iterable<Path>) files::iterator) Files.copy(file, copy.resolve(classes.relativize(file).toString()));
		}
		// With the platform loader as parent, Main loads only from the copy and not from the
		// test's class path.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { copy.toUri().toURL() }, ClassLoader.getPlatformClassLoader()))
		{
			Class<?> main = loader.loadClass(Main.class.getName()); //A program of its own, from the copy
			// The empty array cast to Object is passed as the single String[] argument rather than
			// as the varargs list.
			main.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
			// The returned location must be the folder whose name keeps its space, "a b".
			assertEquals(copy.toFile(), main.getMethod("getJarFile").invoke(null));
		}
	}

	@Test
	void updateCheckThatCannotReachItsAddressSaysWhyOnTheConsoleAndTheStartGoesOn() throws Exception
	{
		PrintStream console = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard error is captured only during the start and is restored in finally, so a failed
		// start does not leave it redirected.
		System.setErr(new PrintStream(printed, true));
		BackupWindow window;
		try
		{
			window = Gui.start();
		}
		finally
		{
			System.setErr(console);
		}
		assertTrue(printed.toString().contains("MalformedURLException"), printed.toString());
		assertTrue(window.isShowing());
		// The start goes on: the splash is closed and no option pane is left showing.
		assertFalse(AppContext.getPopup(AppContext.ActionKey.SPLASH).isOpen());
		assertNull(Gui.showing(JOptionPane.class));
	}
}
