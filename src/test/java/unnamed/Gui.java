/*
 * Drives the program for tests. start deletes the settings file and runs Main.main, so the windows
 * come from AppContext, and closeAll stops a running scheduled timer and disposes all windows. The
 * lookup helpers read private fields by reflection and search component trees. The action helpers
 * post events or call on the event thread, then flush the queue with an empty invokeAndWait so the
 * effects are visible on return. waitFor polls every 50 ms up to 300 times, 15 seconds in all.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import me.TelmeRen.asyncbackup.Main;

/** Starts the program as Main does and drives its windows as a user would: clicks, choosers, dialogs. */
final class Gui
{
	static final File SETTINGS = new File("settings.properties"); //In the working directory, as the program keeps it

	static BackupWindow start() throws Exception //A first start: no settings file yet
	{
		// delete just returns false when there is no file, which is fine for a first start.
		SETTINGS.delete();
		return restart();
	}
	static BackupWindow restart() throws Exception
	{
		closeAll();
		Main.main(new String[0]);
		// The cast holds only if the MAIN popup is the BackupWindow that init registers.
		return (BackupWindow) AppContext.getPopup(AppContext.ActionKey.MAIN);
	}
	static void closeAll() throws Exception
	{
		Popup frame = AppContext.getPopup(AppContext.ActionKey.FINISHED);
		// frame is null before any start. The timer is stopped only while the private running flag
		// is true, so no scheduled backup outlives a test.
		if (frame != null && (boolean) field(frame, "running")) ((BackupFrame) frame).stopTimer();
		// Disposes on the event thread. getWindows also returns dialogs left open by a failed
		// test.
		onEdt(() -> { for (Window window : Window.getWindows()) window.dispose(); });
	}
	static String setting(String key) throws Exception //As the file holds it
	{
		// Reads the file rather than the store, so a test proves the value was saved. The first
		// line starting with "key=" wins and gives the text after the equals sign, so "source=/x"
		// gives /x, and an absent key gives null.
		return Files.readAllLines(SETTINGS.toPath()).stream().filter(line -> line.startsWith(key + "="))
				.map(line -> line.substring(key.length() + 1)).findFirst().orElse(null);
	}
	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) throws Exception
	{
		// getDeclaredField looks only in the runtime class, not in its superclasses.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}
	static <T extends Component> T find(Component root, Class<T> type, Predicate<T> test)
	{
		// Searches depth-first with the root tested first, and returns the first match.
		if (type.isInstance(root) && test.test(type.cast(root))) return type.cast(root);
		if (root instanceof Container) for (Component child : ((Container) root).getComponents())
		{
			T found = find(child, type, test);
			if (found != null) return found;
		}
		return null;
	}
	static JLabel mark(Component root, String text) //A title bar's mark
	{
		return find(root, JLabel.class, label -> text.equals(label.getText()));
	}
	static <T extends Component> T showing(Class<T> type) //In a window on the screen
	{
		for (Window window : Window.getWindows())
		{
			// Only showing windows count, so hidden or disposed ones are skipped.
			T found = window.isShowing() ? find(window, type, c -> true) : null;
			if (found != null) return found;
		}
		return null;
	}
	static <T> T waitFor(Supplier<T> probe) throws InterruptedException //Until it gives something, or true
	{
		for (int i = 0; i < 300; i++)
		{
			T value = probe.get();
			// Null and Boolean.FALSE mean keep waiting; any other value, TRUE included, ends the
			// wait and is returned.
			if (value != null && !Boolean.FALSE.equals(value)) return value;
			Thread.sleep(50);
		}
		// fail throws, so the return after it is never reached.
		fail("waited in vain");
		return null;
	}
	static int lines(JTextPane log) //In a window's log
	{
		String text = log.getText();
		// "a\nb\n" counts as 2, because split drops trailing empty strings and a final newline
		// adds no line.
		return text.isEmpty() ? 0 : text.split("\n").length;
	}
	static void onEdt(Runnable action) throws Exception
	{
		// Runs directly when already on the event thread, where invokeAndWait would throw.
		if (SwingUtilities.isEventDispatchThread()) action.run();
		else SwingUtilities.invokeAndWait(action);
	}
	static void click(Component target) throws Exception //Left button, as the listeners ask; a dialog it opens stays open
	{
		EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
		// The events are posted rather than dispatched, so the listeners run later on the event
		// thread; 5,5 is the point inside the target.
		for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
			queue.postEvent(new MouseEvent(target, id, System.currentTimeMillis(), InputEvent.BUTTON1_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
		// The empty invokeAndWait returns once the posted events are handled. A modal dialog they
		// open runs its own event loop, so this still returns.
		onEdt(() -> {});
	}
	static void press(AbstractButton button) throws Exception //A dialog it opens stays open
	{
		// invokeLater keeps a modal dialog opened by doClick from blocking the test thread.
		SwingUtilities.invokeLater(button::doClick);
		onEdt(() -> {});
	}
	static void drag(Component bar, int dx, int dy) throws Exception
	{
		onEdt(() -> {
			int x = bar.getLocationOnScreen().x + 10, y = bar.getLocationOnScreen().y + 10;
			// A press followed by a drag offset by dx and dy, both dispatched at once; no release
			// is sent.
			bar.dispatchEvent(new MouseEvent(bar, MouseEvent.MOUSE_PRESSED, 0L, InputEvent.BUTTON1_MASK, 10, 10, x, y, 1, false, MouseEvent.BUTTON1));
			bar.dispatchEvent(new MouseEvent(bar, MouseEvent.MOUSE_DRAGGED, 0L, InputEvent.BUTTON1_MASK, 10 + dx, 10 + dy, x + dx, y + dy, 0, false, MouseEvent.BUTTON1));
		});
	}
	static String answer(int option) throws Exception //Closes the message or question on the screen; gives its message
	{
		// Waits until a JOptionPane is in a showing window.
		JOptionPane pane = waitFor(() -> showing(JOptionPane.class));
		// setValue closes the dialog with that option index; JOptionPane.CLOSED_OPTION acts like
		// closing the dialog window.
		onEdt(() -> pane.setValue(option));
		onEdt(() -> {}); //What follows the answer
		return String.valueOf(pane.getMessage());
	}
	static void choose(Path path) throws Exception //In the file chooser on the screen
	{
		JFileChooser chooser = waitFor(() -> showing(JFileChooser.class));
		// approveSelection closes the chooser as if Open were pressed.
		onEdt(() -> { chooser.setSelectedFile(path.toFile()); chooser.approveSelection(); });
		onEdt(() -> {}); //What follows the choice
	}
}
