/*
 * Tests the settings dialog through the real windows: each test starts the program, opens the
 * dialog from a window's gear label, sets its five controls on the event thread, then saves or
 * dismisses it and checks the stored settings, the reopened dialog and the windows that show the
 * saved paths. The helpers share the dialog field, so open must run before control, save or
 * assertShown, and each open replaces it with the popup the context holds under SETTINGS. All
 * windows are closed after each test.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.filechooser.FileSystemView;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

@Timeout(60)
class SettingsDialogTest
{
	@TempDir
	Path dir;
	/**
	 * Set by open and read by every helper, so it is stale until open runs again.
	 */
	SettingsDialog dialog;

	@AfterEach
	void closeAll() throws Exception
	{
		Gui.closeAll();
	}
	void open(Popup window) throws Exception //With the gear control of the window
	{
		Gui.click(Gui.field(window, "settingsLabel"));
		// The dialog comes from the context rather than from the window, so the same lookup works
		// whichever window opened it.
		dialog = (SettingsDialog) AppContext.getPopup(AppContext.ActionKey.SETTINGS);
		// The click is handled asynchronously, so the helpers that read controls must wait until
		// the dialog is showing.
		Gui.waitFor(dialog::isShowing);
	}
	<T> T control(String name) throws Exception
	{
		// The cast to T is unchecked, so a wrong expected type fails only at the caller's
		// assignment with a ClassCastException.
		return Gui.field(dialog, name);
	}
	void save(String source, String target, double limit, boolean flag, boolean auto) throws Exception
	{
		JTextField sourceField = control("sourceField"), targetField = control("targetField");
		JSpinner limitSpinner = control("limitSpinner");
		JCheckBox flagBox = control("flagBox"), autoBox = control("autoBox");
		// All five values are set in one event-thread task, so the save press sees them together.
		Gui.onEdt(() -> {
			sourceField.setText(source);
			targetField.setText(target);
			limitSpinner.setValue(limit);
			flagBox.setSelected(flag);
			autoBox.setSelected(auto);
		});
		Gui.press(control("saveButton"));
		// Option 0 of the prompt raised by save is accepted, after which the dialog must be gone.
		Gui.answer(0);
		assertFalse(dialog.isShowing());
	}
	void assertShown(String source, String target, double limit, boolean flag, boolean auto) throws Exception
	{
		assertEquals(source, ((JTextField) control("sourceField")).getText());
		assertEquals(target, ((JTextField) control("targetField")).getText());
		// The spinner value is compared as a boxed Double, so the limit must be passed as a double
		// such as 12.5, not an int.
		assertEquals(limit, ((JSpinner) control("limitSpinner")).getValue());
		assertEquals(flag, ((JCheckBox) control("flagBox")).isSelected());
		assertEquals(auto, ((JCheckBox) control("autoBox")).isSelected());
	}

	@Test
	void saveKeepsTheFiveSettingsForAReopenAndANewStart() throws Exception
	{
		open(Gui.start());
		String home = FileSystemView.getFileSystemView().getHomeDirectory().getPath();
		// Defaults are the user's home directory for both paths, limit 80.0, flag off and auto on.
		assertShown(home, home, 80.0, false, true);
		save("/from", "/to", 12.5, true, false);
		// Joining the stored values with spaces into "/from /to 12.5 true false" checks each key's
		// stored string form at once.
		assertEquals("/from /to 12.5 true false", String.join(" ", Gui.setting("source"), Gui.setting("target"),
				Gui.setting("limit"), Gui.setting("flag"), Gui.setting("auto")));

		// Reopening from the main window and then after a restart shows the saved values survive
		// both a new dialog and a new start.
		open(AppContext.getPopup(AppContext.ActionKey.MAIN));
		assertShown("/from", "/to", 12.5, true, false);
		open(Gui.restart());
		assertShown("/from", "/to", 12.5, true, false);
	}

	@Test
	void closeMarkClosesWithoutSavingAndTheBarMovesTheDialog() throws Exception
	{
		open(Gui.start());
		Point before = dialog.getLocationOnScreen();
		// Dragging the first content component by 30 and 10 pixels must move the dialog by exactly
		// that offset.
		Gui.drag(dialog.getContentPane().getComponent(0), 30, 10);
		assertEquals(new Point(before.x + 30, before.y + 10), dialog.getLocationOnScreen());

		JTextField sourceField = control("sourceField");
		Gui.onEdt(() -> sourceField.setText("/changed"));
		// The X mark discards the edit, so the stored source stays the home default.
		Gui.click(Gui.mark(dialog, "X"));
		assertFalse(dialog.isShowing());
		assertEquals(FileSystemView.getFileSystemView().getHomeDirectory().getPath(), Gui.setting("source"));
	}

	@Test
	void eachWindowShowsWhatTheDialogSavedAndBacksUpTheNewSource() throws Exception
	{
		BackupWindow window = Gui.start();
		AppContext.settings().setValue("limit", 0.0);
		Path source = Files.createDirectory(dir.resolve("data")), target = Files.createDirectory(dir.resolve("out"));
		Files.writeString(source.resolve("a.txt"), "a");
		open(window);
		save(source.toString(), target.toString(), 0.0, false, true);
		assertEquals(source.toString(), ((JTextField) Gui.field(window, "sourcePathField")).getText());
		assertEquals(target.toString(), ((JTextField) Gui.field(window, "targetPathField")).getText());
		JButton start = Gui.field(window, "startButton");
		Gui.press(start);
		// Waiting for the start button to be enabled again waits for the backup run to end before
		// the archive is read.
		Gui.waitFor(start::isEnabled);
		// The archive is named after the source folder, data.zip, and lists the folder entry
		// before its file.
		assertEquals(List.of("data/", "data/a.txt"), MainWindowTest.entries(target.resolve("data.zip")));
		// The source is given as a relative path, so the archive name and its entries carry that
		// path exactly as given.
		Path named = Files.createTempDirectory(Path.of(""), "data"); //By its name alone, in the working directory
		try
		{
			Files.writeString(named.resolve("b.txt"), "b");
			open(window);
			save(named.toString(), target.toString(), 0.0, false, true);
			Gui.press(start);
			Gui.waitFor(start::isEnabled);
			assertEquals(List.of(named + "/", named + "/b.txt"), MainWindowTest.entries(target.resolve(named + ".zip")));
		}
		finally
		{
			// Cleanup runs in finally because this folder is in the working directory, which the
			// temporary directory does not cover.
			Files.delete(named.resolve("b.txt"));
			Files.delete(named);
		}

		Gui.press(Gui.field(window, "scheduleButton"));
		// After scheduling, the popup held under FINISHED is the frame, and its own gear opens the
		// same dialog.
		BackupFrame frame = (BackupFrame) AppContext.getPopup(AppContext.ActionKey.FINISHED);
		open(frame);
		save("/other", target.toString(), 0.0, false, true);
		assertEquals("/other", ((JTextField) Gui.field(frame, "sourceField")).getText());
		// Saving from the frame updates its source field and leaves the frame open.
		assertTrue(frame.isShowing());
	}
}
