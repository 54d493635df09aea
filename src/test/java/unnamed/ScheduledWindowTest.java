/*
 * Tests the scheduled backup window, the FINISHED popup. They cover switching between it and the
 * main window, saving the interval total, repeated runs with Start as an on-off toggle, and its
 * refusal checks, where Yes also turns overwrite on. Each test starts fresh through Gui.start with
 * no CPU limit.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

@Timeout(60)
class ScheduledWindowTest
{
	@TempDir
	Path dir;
	BackupWindow window;
	BackupFrame frame;

	@BeforeEach
	void start() throws Exception
	{
		window = Gui.start();
		AppContext.settings().setValue("limit", 0.0); //No CPU limit
	}
	@AfterEach
	void closeAll() throws Exception
	{
		Gui.closeAll();
	}
	void switchOver() throws Exception //With the main window's right button
	{
		Gui.press(Gui.field(window, "scheduleButton"));
		// The popup is fetched after the press, so it is the instance init registered.
		frame = (BackupFrame) AppContext.getPopup(AppContext.ActionKey.FINISHED);
	}
	<T> T control(String name) throws Exception
	{
		return Gui.field(frame, name);
	}
	void interval(int days, int hours, int minutes, int seconds) throws Exception
	{
		JSpinner[] spinners = { control("daysSpinner"), control("hoursSpinner"), control("minutesSpinner"), control("secondsSpinner") };
		int[] values = { days, hours, minutes, seconds };
		// All four spinners are set in one task on the event thread.
		Gui.onEdt(() -> { for (int i = 0; i < 4; i++) spinners[i].setValue(values[i]); });
	}
	int logLines() throws Exception
	{
		return Gui.lines(control("logPane"));
	}
	List<Path> archives(Path target) throws Exception
	{
		// Sorted by name, so two listings compare equal regardless of the order the folder returns
		// them in.
		return Files.list(target).sorted().collect(Collectors.toList());
	}

	@Test
	void switchSavesScheduledAndBackReturnsBothShowingTheSettings() throws Exception
	{
		AppContext.settings().setValue("pattern", "%name%");
		switchOver();
		// Switching over saves scheduled=true at once.
		assertEquals("true", Gui.setting("scheduled"));
		assertFalse(window.isShowing());
		assertTrue(frame.isShowing());
		assertEquals("%name%", ((JTextField) control("zipNameField")).getText());

		Gui.press(control("backButton"));
		assertEquals("false", Gui.setting("scheduled"));
		assertFalse(frame.isShowing());
		assertTrue(window.isShowing());
		assertEquals("%name%", ((JTextField) Gui.field(window, "patternField")).getText());
	}

	@Test
	void intervalSpinnersSaveTheirTotalAndShowItAgain() throws Exception
	{
		switchOver();
		interval(1, 2, 3, 4);
		// 1 day, 2 hours, 3 minutes and 4 seconds are stored as one total, 93784.
		assertEquals(String.valueOf(86400 + 2 * 3600 + 3 * 60 + 4), Gui.setting("interval"));
		window = Gui.restart();
		switchOver();
		// After a restart the total is split back into 1, 2, 3 and 4.
		assertEquals(List.of(1, 2, 3, 4), List.of(((JSpinner) control("daysSpinner")).getValue(), ((JSpinner) control("hoursSpinner")).getValue(),
				((JSpinner) control("minutesSpinner")).getValue(), ((JSpinner) control("secondsSpinner")).getValue()));
	}

	@Test
	void runBacksUpEachIntervalUntilStoppedAndHoldsTheWindowMeanwhile() throws Exception
	{
		Path source = Files.createDirectory(dir.resolve("data")), target = Files.createDirectory(dir.resolve("out"));
		Files.writeString(source.resolve("a.txt"), "a");
		switchOver();
		Gui.click(control("sourceBrowseLabel"));
		Gui.choose(source);
		Gui.click(control("targetBrowseLabel"));
		Gui.choose(target);
		JTextField pattern = control("zipNameField");
		Gui.onEdt(() -> pattern.setText("%name%-%time%"));
		interval(0, 0, 0, 1);
		JButton start = control("startButton");
		Gui.press(start);
		// running turns true as soon as Start is pressed, and Back is disabled while it stays
		// true.
		assertTrue((boolean) Gui.field(frame, "running"));
		assertFalse(((JButton) control("backButton")).isEnabled());
		Gui.click(Gui.mark(frame, "_"));
		// While running, the minimize mark leaves the frame in the NORMAL state.
		assertEquals(Frame.NORMAL, frame.getState());

		JTextPane log = control("logPane"); //The interval's line, then two a run
		// The log holds one line for the interval plus two per run. At least 5 lines means two
		// runs, an odd count means between runs, and an enabled Start means no run is in progress.
		Gui.waitFor(() -> Gui.lines(log) >= 5 && Gui.lines(log) % 2 == 1 && start.isEnabled());
		Gui.press(start); //Stop, between two runs
		assertFalse((boolean) Gui.field(frame, "running"));
		List<Path> made = archives(target);
		// At least two archives show that more than one run happened.
		assertTrue(made.size() >= 2, made.toString());
		for (Path archive : made)
		{
			assertTrue(archive.getFileName().toString().matches("data-\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.zip"), archive.toString());
			try (ZipFile zip = new ZipFile(archive.toFile()))
			{
				// Two entries: the data folder and a.txt.
				assertEquals(2, zip.size());
			}
		}
		// After 2.5 seconds, more than two 1-second intervals, no new archive shows that the runs
		// stopped.
		Thread.sleep(2500L);
		assertEquals(made, archives(target));
		assertTrue(((JButton) control("backButton")).isEnabled());
	}

	@Test
	void checksWorkAsInTheMainWindowAndYesTurnsOverwriteOn() throws Exception
	{
		Path source = Files.createDirectory(dir.resolve("data")), target = Files.createDirectory(dir.resolve("out"));
		AppContext.settings().setValue("source", source.toString());
		AppContext.settings().setValue("target", "");
		switchOver();
		JButton start = control("startButton");
		Gui.press(start);
		Gui.answer(0); //No target
		Gui.click(control("targetBrowseLabel"));
		Gui.choose(target);
		JTextField pattern = control("zipNameField");
		Gui.onEdt(() -> pattern.setText("a|b"));
		Gui.press(start);
		Gui.answer(0); //Not a file name
		Gui.onEdt(() -> pattern.setText(""));
		Gui.press(start);
		Gui.answer(0); //No interval
		// After these refusals the frame is not running and Back stays enabled.
		assertFalse((boolean) Gui.field(frame, "running"));
		assertTrue(((JButton) control("backButton")).isEnabled());
		interval(0, 0, 0, 30);
		Path archive = Files.writeString(target.resolve("data.zip"), "older");
		Gui.press(start);
		Gui.answer(1); //No, keep it
		assertFalse((boolean) Gui.field(frame, "running"));
		assertEquals(1, logLines());
		Gui.press(start);
		Gui.answer(JOptionPane.CLOSED_OPTION); //Keep it too
		assertFalse((boolean) Gui.field(frame, "running"));
		assertEquals(2, logLines());

		Gui.press(start);
		Gui.answer(0); //Yes, overwrite from now on
		// Yes both starts the run and saves overwrite as on.
		assertTrue((boolean) Gui.field(frame, "running"));
		assertTrue(((JCheckBox) control("overwriteCheckBox")).isSelected());
		assertEquals("true", Gui.setting("overwrite"));
		// The second press stops the run before the 30-second interval passes, so the old file is
		// untouched.
		Gui.press(start);
		assertEquals("older", Files.readString(archive));
	}
}
