/*
 * End-to-end tests of the main backup window, driven through Gui. They cover browsing and saving
 * paths, the overwrite box, archive naming and content, refusal dialogs, the CPU limit and the
 * title bar. Each test starts with no settings file and the limit at 0.0, works in its own
 * temporary folder, and reaches private controls by field name.
 */
package unnamed;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import me.TelmeRen.asyncbackup.Main;

@Timeout(60)
class MainWindowTest
{
	@TempDir
	Path dir;
	BackupWindow window;

	@BeforeEach
	void start() throws Exception
	{
		window = Gui.start();
		AppContext.settings().setValue("limit", 0.0); //No CPU limit, but where a test sets one
	}
	@AfterEach
	void closeAll() throws Exception
	{
		Gui.closeAll();
	}
	<T> T control(String name) throws Exception
	{
		// Fetches from the current window field, which a restart replaces.
		return Gui.field(window, name);
	}
	void choose(Path source, Path target) throws Exception //With the Browse controls
	{
		// The browse controls are labels clicked with mouse events, so click is used rather than
		// press.
		Gui.click(control("sourceBrowseLabel"));
		Gui.choose(source);
		Gui.click(control("targetBrowseLabel"));
		Gui.choose(target);
	}
	void backUp() throws Exception //Back up now, and wait for the controls to come back
	{
		JButton start = control("startButton");
		Gui.press(start);
		// The start button is enabled again once the backup has ended, so the wait stands for its
		// completion.
		Gui.waitFor(start::isEnabled);
	}
	int logLines() throws Exception
	{
		return Gui.lines(control("logPane"));
	}
	static List<String> entries(Path archive) throws Exception
	{
		try (ZipFile zip = new ZipFile(archive.toFile()))
		{
			// Names are listed in the order the zip file stores its entries.
			return Collections.list(zip.entries()).stream().map(ZipEntry::getName).collect(Collectors.toList());
		}
	}
	Path folder() throws Exception //A source folder with a subfolder and files
	{
		// createDirectories makes data and data/sub in one call.
		Files.createDirectories(dir.resolve("data/sub"));
		Files.writeString(dir.resolve("data/a.txt"), "hello");
		Files.writeString(dir.resolve("data/sub/b.txt"), "world");
		return dir.resolve("data");
	}

	@Test
	void browseChoosesTheSourceAndTheTargetAndANewStartShowsThem() throws Exception
	{
		Path source = folder(), target = Files.createDirectory(dir.resolve("out"));
		choose(source, target);
		assertEquals(source.toString(), ((JTextField) control("sourcePathField")).getText());
		assertEquals(target.toString(), ((JTextField) control("targetPathField")).getText());
		// The paths are in the file as soon as they are chosen, not only at exit.
		assertEquals(source.toString(), Gui.setting("source"));
		assertEquals(target.toString(), Gui.setting("target"));

		// restart disposes the windows and runs Main again, so the fields must come back from the
		// file.
		window = Gui.restart();
		assertEquals(source.toString(), ((JTextField) control("sourcePathField")).getText());
		assertEquals(target.toString(), ((JTextField) control("targetPathField")).getText());
	}

	@Test
	void overwriteBoxIsSavedWhenClickedAndShownAgain() throws Exception
	{
		// One press toggles the box from unchecked, which is its default on a first start.
		Gui.press(control("optionCheckBox"));
		assertEquals("true", Gui.setting("overwrite"));
		window = Gui.restart();
		assertTrue(((JCheckBox) control("optionCheckBox")).isSelected());
	}

	@Test
	void backUpNowZipsAFolderWithItsFoldersIntoAnArchiveNamedAfterIt() throws Exception
	{
		Path target = Files.createDirectory(dir.resolve("out"));
		choose(folder(), target);
		backUp();
		Path archive = target.resolve("data.zip");
		// Entry names carry the source folder as a prefix, folders end with a slash, and sub comes
		// before a.txt in this order.
		assertEquals(List.of("data/", "data/sub/", "data/sub/b.txt", "data/a.txt"), entries(archive));
		try (ZipFile zip = new ZipFile(archive.toFile()))
		{
			assertTrue(zip.getEntry("data/sub/").isDirectory());
			assertArrayEquals("world".getBytes(), zip.getInputStream(zip.getEntry("data/sub/b.txt")).readAllBytes());
		}
		assertEquals(2, logLines()); //Start and end
	}

	@Test
	void aFileIsNamedAfterItselfWithoutItsExtensionOrAfterThePatternsTokens() throws Exception
	{
		Path file = Files.writeString(dir.resolve("notes.txt"), "text"), target = Files.createDirectory(dir.resolve("out"));
		choose(file, target);
		backUp();
		// For a file source, the archive drops .txt from the name while the entry keeps the full
		// name.
		assertEquals(List.of("notes.txt"), entries(target.resolve("notes.zip")));

		JTextField pattern = control("patternField");
		Gui.onEdt(() -> pattern.setText("%name%-%date%-%time%"));
		backUp();
		assertEquals("%name%-%date%-%time%", Gui.setting("pattern"));
		List<String> names = Files.list(target).map(path -> path.getFileName().toString()).sorted().collect(Collectors.toList());
		assertEquals(2, names.size());
		// The \1 back-reference requires %date% and %time% to expand to the same stamp text. After
		// sorting the new name comes first, because '-' sorts before '.' in "notes.zip".
		assertTrue(names.get(0).matches("notes-(\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d)-\\1\\.zip"), names.get(0));

		JComboBox<String> extension = control("formatCombo");
		Gui.onEdt(() -> extension.setSelectedIndex(1));
		// The second combo item saves an empty extension, and the first saves .zip.
		assertEquals("", Gui.setting("extension"));
		Gui.onEdt(() -> extension.setSelectedIndex(0));
		assertEquals(".zip", Gui.setting("extension"));
	}

	@Test
	void checksShowAnErrorOrAskAndWriteNothing() throws Exception
	{
		Path target = Files.createDirectory(dir.resolve("out"));
		choose(folder(), target);
		JTextField pattern = control("patternField");
		// Each pattern holds one character that AppContext.isValidPattern rejects, and each must
		// raise one dialog, answered with option 0.
		for (String wrong : new String[] { "a:b", "a/b", "a*b", "a?b", "a\"b", "a<b", "a>b", "a|b", "a\\b" })
		{
			Gui.onEdt(() -> pattern.setText(wrong));
			Gui.press(control("startButton"));
			Gui.answer(0);
		}
		Gui.onEdt(() -> pattern.setText(""));
		// Empties the target and then the source. loadSettings copies each empty value into its
		// field before start is pressed.
		for (String key : new String[] { "target", "source" })
		{
			AppContext.settings().setValue(key, "");
			Gui.onEdt(window::loadSettings);
			Gui.press(control("startButton"));
			Gui.answer(0);
		}
		// After all the refused starts there is no archive and no log line.
		assertEquals(0, Files.list(target).count());
		assertEquals(0, logLines());

		window = Gui.start();
		AppContext.settings().setValue("limit", 0.0);
		choose(dir.resolve("data"), target);
		// A file already at the archive's name makes the start ask whether to overwrite.
		Path archive = Files.writeString(target.resolve("data.zip"), "older");
		Gui.press(control("startButton"));
		Gui.answer(1); //No, keep it
		assertEquals("older", Files.readString(archive));
		// Refusing to overwrite still writes one log line.
		assertEquals(1, logLines());
		JButton start = control("startButton");
		assertTrue(start.isEnabled());
		Gui.press(start);
		Gui.answer(JOptionPane.CLOSED_OPTION); //Keep it too
		Gui.waitFor(start::isEnabled);
		assertEquals("older", Files.readString(archive));
		assertEquals(2, logLines());

		Gui.press(start);
		Gui.answer(0); //Yes, overwrite
		JTextPane logPane = control("logPane");
		// Yes adds a start line and an end line for 4 in all, and replaces the text file with a
		// zip of four entries.
		Gui.waitFor(() -> start.isEnabled() && Gui.lines(logPane) == 4);
		assertEquals(4, entries(archive).size());
	}

	@Test
	void cpuLimitStopsTheBackupAndSaysSo() throws Exception
	{
		Path target = Files.createDirectory(dir.resolve("out"));
		choose(folder(), target);
		// The limit is 0.1 percent, so the busy thread's load is sure to exceed it.
		AppContext.settings().setValue("limit", 0.1); //The settings dialog's least step
		long end = System.currentTimeMillis() + 1500L;
		// A busy loop running for 1.5 seconds raises the CPU load while the start is checked.
		Thread load = new Thread(() -> { while (System.currentTimeMillis() < end) Thread.onSpinWait(); });
		load.start();
		Thread.sleep(1100L); //The load is read over a second at least
		Gui.press(control("startButton"));
		// The dialog's message is the limit text, 0.1.
		assertEquals("0.1", Gui.answer(0));
		Gui.waitFor(((JButton) control("startButton"))::isEnabled);
		assertEquals(List.of(), entries(target.resolve("data.zip"))); //Closed, with nothing in it
		load.join();
	}

	@Test
	void titleBarMovesTheWindowAndMinimizesIt() throws Exception
	{
		Point before = window.getLocationOnScreen();
		// Component 0 of the content pane is the title bar, and dragging it moves the window by
		// the same offset.
		Gui.drag(window.getContentPane().getComponent(0), 40, 20);
		assertEquals(new Point(before.x + 40, before.y + 20), window.getLocationOnScreen());
		// The "_" mark minimizes the window.
		Gui.click(Gui.mark(window, "_"));
		assertEquals(Frame.ICONIFIED, window.getState());
	}

	@Test
	void closeMarkEndsTheProgram() throws Exception
	{
		// The program runs in its own process, because its exit would end the JVM that runs the
		// tests.
		Gui.closeAll();
		Process program = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), Main.class.getName())
				.directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("console").toFile()).start();
		try
		{
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			// Assumes a 670 by 500 window centred on the screen. On a 1920 by 1080 screen this
			// gives x = 625 + 643 = 1268 and y = 290 + 3 = 293.
			int x = (screen.width - 670) / 2 + 643, y = (screen.height - 500) / 2 + 3; //In the close mark, off its X
			Robot robot = new Robot();
			// Waiting for the orange pixel means the window has been painted.
			Gui.waitFor(() -> robot.getPixelColor(x, y).equals(new Color(255, 120, 0)));
			robot.mouseMove(x, y);
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			// The program must end within 20 seconds with status 0, as AppContext.exit gives.
			assertTrue(program.waitFor(20, SECONDS));
			assertEquals(0, program.exitValue());
		}
		finally
		{
			// Kills the process if it is still alive, for example after a failed assertion.
			program.destroyForcibly();
		}
		assertFalse(program.isAlive());
	}
}
