/*
 * Resource and Swing helpers shared through AppContext.ui(): icons and sounds from the classpath
 * root, HTML tooltips, coloured log lines and spinner styling. chooseFile ties the file chooser to
 * the windows by writing the chosen path, through the Popup setters, into whichever of the MAIN
 * and FINISHED popups is open.
 */
package unnamed;

import java.awt.Color;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.JTextPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

//====================================|
/**
 * The application's resources and 
 * shared user interface helpers.
 */
public class UiUtils
{
	public ImageIcon getIcon(String name) //An image from the resources, or an empty icon
	{
		// The leading slash resolves the name from the classpath root, not from this package.
		URL url = UiUtils.class.getResource("/" + name);
		ImageIcon icon = (url == null ? null : new ImageIcon(url));
		// A missing resource or an image whose load did not complete falls back to a transparent
		// 1x1 icon, so callers never get null.
		if (icon != null && icon.getImageLoadStatus() == MediaTracker.COMPLETE) return icon;
		return new ImageIcon(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB)); //Transparent
	}
	public void playSound(String name) //Plays a clip from the resources, if it can
	{
		URL url = UiUtils.class.getResource("/" + name);
		try
		{
			// A missing resource leaves url null and makes this throw, so it ends in the catch
			// just like an unsupported format.
			AudioInputStream stream = AudioSystem.getAudioInputStream(url);
			Clip clip = AudioSystem.getClip();
			clip.open(stream);
			// Closing the clip on STOP frees the line once playback ends. start returns at once,
			// so playback goes on in the background.
			clip.addLineListener(event -> { if (event.getType() == LineEvent.Type.STOP) clip.close(); });
			clip.start();
		}
		catch (Exception e)
		{
			//No such clip or no sound device: nothing to play
		}
	}
	public void setToolTip(JComponent component, String... lines)
	{
		// ("a", "b") gives <html>a<br>b, and the html prefix makes Swing render the break as a new
		// line.
		component.setToolTipText("<html>" + String.join("<br>", lines));
	}
	public void chooseFile(AppContext.FieldKey key, String path) //Applies the choice to the open window
	{
		JFileChooser chooser = new JFileChooser(path);
		// The source may be a file or a folder, but the target must be a folder.
		chooser.setFileSelectionMode(key == AppContext.FieldKey.SOURCE ? JFileChooser.FILES_AND_DIRECTORIES : JFileChooser.DIRECTORIES_ONLY);
		// Cancelling or closing the chooser returns without touching any window.
		if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) return;
		String chosen = chooser.getSelectedFile().getPath();
		for (AppContext.ActionKey window : new AppContext.ActionKey[] { AppContext.ActionKey.MAIN, AppContext.ActionKey.FINISHED })
		{
			Popup popup = AppContext.getPopup(window);
			// Windows that are not open are skipped. Before init the popup is null and this line
			// would throw.
			if (!popup.isOpen()) continue;
			if (key == AppContext.FieldKey.SOURCE) popup.setSourcePath(chosen);
			else popup.setTargetPath(chosen);
		}
	}
	public void appendLog(JTextPane pane, Color color, String line)
	{
		SimpleAttributeSet style = new SimpleAttributeSet();
		StyleConstants.setForeground(style, color);
		StyledDocument document = pane.getStyledDocument();
		try
		{
			// Each call appends at the end in its own colour, and the newline keeps one log line
			// per call, which the tests count.
			document.insertString(document.getLength(), line + '\n', style);
		}
		catch (BadLocationException e)
		{
			AppContext.handleError(e);
		}
	}
	public void styleSpinner(JSpinner spinner, String line1, String line2, String line3, String line4) //Looks like the text fields
	{
		// The cast holds for default spinner editors; a custom editor would throw
		// ClassCastException.
		JFormattedTextField field = ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
		field.setBorder(new SoftBevelBorder(BevelBorder.LOWERED, null, null, null, null));
		field.setBackground(new Color(35, 35, 35));
		field.setForeground(new Color(170, 170, 170));
		field.setCaretColor(new Color(170, 170, 170));
		field.setSelectionColor(new Color(80, 80, 80));
		// The four lines become one HTML tooltip on the spinner.
		setToolTip(spinner, line1, line2, line3, line4);
	}
}
