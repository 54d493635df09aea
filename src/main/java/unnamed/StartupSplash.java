/*
 * A borderless window shown by AppContext.init during the update check, and the Popup that open,
 * close and isOpen act on. Closing disposes the window, so isOpen turns false. The path setters do
 * nothing, so UiUtils.chooseFile leaves it unchanged. setStatus recolours and retexts the single
 * centred label, which the downloader test watches for progress.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.border.MatteBorder;

//====================================|
/**
 * The window shown while the application starts.
 */
@SuppressWarnings("serial")
public class StartupSplash extends JWindow implements Popup
{
	private JLabel statusLabel; //Status of the start
	//==================================================
	@Override
	public void open()
	{
		this.setVisible(true);
	}
	@Override
	public void close()
	{
		this.dispose();
	}
	@Override
	public boolean isOpen()
	{
		// isDisplayable is false before the first open and again after dispose, so this tracks
		// whether the window is live.
		return this.isDisplayable();
	}
	@Override
	public void setSourcePath(String path)
	{
		//Not used here
	}
	@Override
	public void setTargetPath(String path)
	{
		//Not used here
	}
	public void setStatus(Color color, String status)
	{
		statusLabel.setForeground(color);
		statusLabel.setText(status);
	}
	//==================================================
	public StartupSplash()
	{
		// Sizes the window at 300 by 100 pixels. setSize must come before
		// setLocationRelativeTo(null) so the window is centred on the screen at its final size.
		this.setSize(0x12c, 0x64);
		this.setLocationRelativeTo(null);
		JPanel contentPanel = new JPanel();
		// The top edge of the border is 30 pixels thick and the other edges 1 pixel.
		contentPanel.setBorder(new MatteBorder(0x1e, 1, 1, 1, new Color(255, 120, 0))); //Orange bar on top
		contentPanel.setBackground(new Color(45, 45, 45));
		// A null layout means the label shows only where its explicit bounds put it.
		contentPanel.setLayout(null);
		this.setContentPane(contentPanel);
		statusLabel = new JLabel();
		statusLabel.setHorizontalAlignment(JLabel.CENTER);
		statusLabel.setFont(new Font(Font.DIALOG, Font.BOLD, 13));
		// The label sits at x 5, y 50 and is 290 by 20, leaving 5 pixels on each side of the
		// 300-wide window and placing it below the 30-pixel bar.
		statusLabel.setBounds(5, 0x32, 0x122, 0x14);
		contentPanel.add(statusLabel);
	}
//------------------------|------------------------------------------|---------------------------
}
