/*
 * A borderless settings window that edits five stored values, kept under the keys "source",
 * "target", "limit", "flag" and "auto" in AppContext.settings(). open copies the stored values
 * into the fields and then shows the dialog modally, and the save button writes every field back
 * under the same keys, shows a message and disposes the window. An orange bar across the top
 * stands in for the native title bar. Pressing on it records dragX and dragY, and dragging moves
 * the window by those offsets.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.MatteBorder;
import javax.swing.border.SoftBevelBorder;

import me.TelmeRen.asyncbackup.Main;

//====================================|
/**
 * Class for the settings dialog. 
 */
@SuppressWarnings("serial")
public class SettingsDialog extends JDialog implements Popup 
{
	private JPanel contentPanel; //Dialog content panel
	private JTextField sourceField; //Field for source folder
	private JTextField targetField; //		.  target
	private JSpinner limitSpinner; //		.  limit
	private JCheckBox flagBox;
	private JCheckBox autoBox;
	private JButton saveButton; //Button for saving changes
	/**
	 * Where the left button was last pressed inside the bar. mouseDragged subtracts these from the
	 * cursor's screen position so the grabbed point stays under the pointer.
	 */
	private int dragX = 0;
	private int dragY = 0;
	//==================================================
	@Override
	public void open()
	{
		// Runs on every open, so unsaved edits left from an earlier opening are replaced by the
		// stored values.
		loadSettings(); //Load the current settings
		this.requestFocus();  //Focus the dialog's window
		// Modality is set before setVisible, so setVisible(true) blocks the caller until the
		// dialog is disposed and open does not return while the window is shown.
		this.setModal(true); //Stop input to all other windows
		this.setVisible(true); //Show the dialog
	}
	@Override
	public void close() //Dispose the dialog
	{
		this.dispose();
	}
	@Override
	public boolean isOpen() //True if the dialog is displayable
	{
		// Stays false until the first open and becomes false again after close disposes the
		// window.
		return this.isDisplayable();
	}
	/**
	 * The path is ignored here, and the fields are filled only from settings in open.
	 */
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
	//==================================================
//------------------------|------------------------------------------|---------------------------
	public SettingsDialog()
	{
		//----Dialog settings----
		this.setSize(0x17c, 0x127);   //Setup the dialog
		// Comes after setSize, so the centring uses the final 380 by 295 size.
		this.setLocationRelativeTo(null);
		this.setUndecorated(true);
		// The window background is fully transparent, and the opaque content panel paints over it.
		this.setBackground(new Color(0, 0 , 0, 0));
		// Closing this way has the same effect as close().
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.setIconImage(AppContext.ui().getIcon(Texts.decode(39 + (34 + 39 + 34), "")).getImage());
		
		//----Panel settings----
		contentPanel = new JPanel();
		contentPanel.setOpaque(true); //Opaque
		contentPanel.setBorder(new MatteBorder(0, 1, 1, 1, new Color(5, 5, 5)));
		contentPanel.setBackground(new Color(45, 45, 45)); //Dark background
		// With no layout manager every child is placed by setBounds in pixels. Changing the dialog
		// width means moving the bar width and the close label with it.
		contentPanel.setLayout(null);
		this.setContentPane(contentPanel);
		
		JPanel barPanel = new JPanel();
		barPanel.setOpaque(true);
		barPanel.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				// When AppContext.isValid() is false the bar ignores the press and neither the
				// cursor nor the drag offsets change.
				if(!AppContext.isValid()) return;
				// This is an equality test, not a bit test, so a press with Shift or Ctrl held
				// does not start a drag.
				if(e.getModifiers() == InputEvent.BUTTON1_MASK) 
				{
					setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
					// Stores the press point in bar coordinates. The bar sits at the window's
					// top-left corner, so these are also window offsets.
					setDragX(SettingsDialog.this, e.getX());
					setDragY(SettingsDialog.this, e.getY());
				}
			}
			@Override
			public void mouseReleased(MouseEvent e) {
				if(!AppContext.isValid()) return;
				if(e.getModifiers() == InputEvent.BUTTON1_MASK) {
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					repaint();
				}
			}
		});
		barPanel.addMouseMotionListener(new MouseMotionAdapter()
		{
			@Override
			public void mouseDragged(MouseEvent e) {
				if(!AppContext.isValid()) return;
				if(e.getModifiers() == InputEvent.BUTTON1_MASK) 
				{
					// Example: a press at (50, 10) in the bar followed by a drag to screen point
					// (650, 310) puts the dialog at (600, 300).
					final int X = e.getXOnScreen();
					final int Y = e.getYOnScreen();
					setLocation(X - getDragX(SettingsDialog.this), 
							    Y - getDragY(SettingsDialog.this));
				}
			}
		});
		
		barPanel.setBackground(new Color(255, 120, 0)); 
		                                                 //Orange background
		barPanel.setBounds(0, 0, 0x17c, 0x1e);            //Bounds of the bar
		barPanel.setLayout(null);                        //Absolute layout 
		contentPanel.add(barPanel);                     //Add panel to the content pane
		
		JLabel iconLabel = new JLabel();             //Create a label for icon content
		iconLabel.setHorizontalAlignment(JLabel.CENTER); //Center it
		iconLabel.setBounds(5, 0, 0x1e, 0x1e);          //Bounds of the label
		iconLabel.setIcon(AppContext.ui().getIcon(AppContext.replace((12 + (12<<2)+(4<<2))/(12<<2), "")));
		barPanel.add(iconLabel); //Add label to bar
		
		JLabel titleLabel = new JLabel(AppContext.replace((13*11+4+4)/(11+11+11), "")); 
                                                                         //Create a label for title
		titleLabel.setFont(new Font(AppContext.replace(104+(33+104+33), ""), Font.BOLD | Font.ITALIC, 17)); 
		                                                                     //Bold italic font
		titleLabel.setForeground(Color.BLACK);                                  //Black color
		titleLabel.setBounds(40, 0, 0xc8, 0x1e);                                 //Label bounds
		barPanel.add(titleLabel); //Add label to bar
		
		final JLabel closeLabel = new JLabel("X"); 
		                     //Close button on the right side
		closeLabel.setOpaque(true); 
		// The label is coloured by state: bar orange (255,120,0) at rest, (255,60,0) on hover and
		// (255,10,0) while pressed.
		closeLabel.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if(e.getModifiers() == InputEvent.BUTTON1_MASK) 
				{
			        // Closes by looking up the popup registered under SETTINGS instead of calling
			        // close() on this instance.
			        AppContext.getPopup(AppContext.ActionKey.SETTINGS).close(); 
				}
			}
			@Override
			public void mousePressed(MouseEvent e)
			{
				if(e.getModifiers() == InputEvent.BUTTON1_MASK) 
				{
			        closeLabel.setBackground(new Color(255, 10, 0));
				}
			}
			@Override
			public void mouseReleased(MouseEvent e) {
				if(e.getModifiers() == InputEvent.BUTTON1_MASK) {
			        // After a release the colour returns to bar orange even if the pointer is
			        // still over the label. Hover colour comes back only on the next mouseEntered.
			        closeLabel.setBackground(new Color(255, 120, 0));
			        repaint();
				}
			}
			@Override
			public void mouseEntered(MouseEvent e) {
		        closeLabel.setBackground(new Color(255, 60, 0));
			}
			@Override
			public void mouseExited(MouseEvent e) {
		        closeLabel.setBackground(new Color(255, 120, 0));
			}
		});
		closeLabel.setBackground(new Color(255, 120, 0)); 
                                                                //Orange background color
		closeLabel.setBorder(null);                                    //No border
		closeLabel.setFont(new Font(AppContext.replace((17*9+3+3)/(9+9+9), ""), Font.BOLD, 15));  
                 //Bold font
		closeLabel.setForeground(Color.BLACK); 
		closeLabel.setHorizontalAlignment(JLabel.CENTER); 
		// x 0x15e (350) plus width 30 reaches 380, so the X sits flush against the right edge.
		closeLabel.setBounds(0x15e, 0, 0x1e, 0x1e);
		barPanel.add(closeLabel);
		
		JLabel sourceLabel = new JLabel(AppContext.replace((20*0x4+4+4)/(20*0x2),"")); 
		sourceLabel.setHorizontalAlignment(JLabel.TRAILING); 
		                                         //Trailing alignment
		sourceLabel.setForeground(new Color(210, 210, 210)); //Gray color
		sourceLabel.setFont(new Font(Main.decode("", (14*11+3+3)/(11+(11+11))), Font.PLAIN, 13)); 
		// The rows start at y 60, 95, 130, 165 and 200, 35 pixels apart. The labels are 165 wide
		// and aligned to the right so their text ends near x 170, beside the inputs that start at
		// 180.
		sourceLabel.setBounds(5, 0x3c, 0xa5, 0x14);
		contentPanel.add(sourceLabel);
		
		sourceField = new JTextField(); 
		sourceField.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED, null, null, null, null));
		sourceField.setBackground(new Color(35, 35, 35)); 
		sourceField.setForeground(new Color(170, 170, 170));
		sourceField.setCaretColor(new Color(170, 170, 170));
		sourceField.setSelectionColor(new Color(80, 80, 80));
		sourceField.setFont(new Font(Captions.decode("", 55+(55+37+37), 38), Font.PLAIN, 12));
		sourceField.setBounds(0xb4, 0x3c, 0x96, 0x14);
		contentPanel.add(sourceField);
		
		JLabel targetLabel = new JLabel(AppContext.replace((22*14+0x4*4)/(14*0x4),""));
		targetLabel.setHorizontalAlignment(JLabel.TRAILING);
		targetLabel.setForeground(new Color(210, 210, 210));
		targetLabel.setFont(new Font(Main.decode("", (14+(14+14)+3+3)/(3+3+3)), Font.PLAIN, 13));
		targetLabel.setBounds(5, 0x5f, 0xa5, 0x14);
		contentPanel.add(targetLabel);
		
		targetField = new JTextField();
		targetField.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED, null, null, null, null));
		targetField.setBackground(new Color(35, 35, 35));
		targetField.setForeground(new Color(170, 170, 170));
		targetField.setCaretColor(new Color(170, 170, 170));
		targetField.setSelectionColor(new Color(80, 80, 80));
		targetField.setFont(new Font(Texts.decode(61+61+115+115, ""), Font.PLAIN, 12));
		targetField.setBounds(0xb4, 0x5f, 0x96, 0x14);
		contentPanel.add(targetField);
		
		JLabel limitLabel = new JLabel(Texts.decode(42+60+42+60, ""));
		limitLabel.setHorizontalAlignment(JLabel.TRAILING);
		limitLabel.setForeground(new Color(210, 210, 210));
		limitLabel.setFont(new Font(ZipBackup.decode("", 22+22+28+28), Font.PLAIN, 13));
		limitLabel.setBounds(5, 0x82, 0xa5, 0x14);
		contentPanel.add(limitLabel);
		
		limitSpinner = new JSpinner();
		// The value is a Double from 0 to 100 in steps of 0.1, shown as a percentage by unitLabel.
		limitSpinner.setModel(new SpinnerNumberModel(0.0, 0.0, 100.0, 0.1));
		limitSpinner.setFont(new Font(Texts.decode(17+73+17+73, ""), Font.PLAIN, 12));
		limitSpinner.setBounds(0xb4, 0x82, 0x3c, 0x14);
		AppContext.ui().styleSpinner(limitSpinner, 
				 Texts.decode(42+56+42+56, ""), 
		                 Main.decode("", (15*14+4+4)/(15+15+15)), 
		                 Texts.decode((22+(22<<2)+(4<<2))/(22<<2), ""), 
		                 ZipBackup.decode("", 50+49+(49+50)));  
        contentPanel.add(limitSpinner);                                            
		
		JLabel unitLabel = new JLabel("%");
		unitLabel.setHorizontalAlignment(JLabel.CENTER);
		unitLabel.setForeground(new Color(210, 210, 210));
		unitLabel.setFont(new Font(Captions.decode("", 61+61+17+17, 122), Font.PLAIN, 13));
		// x 240 is where the spinner ends, at 180 plus its width of 60.
		unitLabel.setBounds(0xf0, 0x82, 0x14, 0x14);
		contentPanel.add(unitLabel);
		
		JLabel flagLabel = new JLabel(AppContext.replace(27+27+34+34, ""));
		flagLabel.setHorizontalAlignment(JLabel.TRAILING);
		flagLabel.setForeground(new Color(210, 210, 210));
		flagLabel.setFont(new Font(AppContext.replace((8+8+8+4+4)/(8+8), ""), Font.PLAIN, 13));
		flagLabel.setBounds(5, 0xa5, 0xa5, 0x14);
		contentPanel.add(flagLabel);
		
		flagBox = new JCheckBox();
		flagBox.setOpaque(false);
		flagBox.setHorizontalAlignment(JCheckBox.CENTER);
		// Each checkbox sits at x 175 on the same row as its label.
		flagBox.setBounds(0xaf, 0xa5, 0x14, 0x14);
		contentPanel.add(flagBox);	
		
		JLabel autoLabel = new JLabel(Captions.decode("", 34+34+126+126, 57));
		autoLabel.setHorizontalAlignment(JLabel.TRAILING);
		autoLabel.setForeground(new Color(210, 210, 210));
		autoLabel.setFont(new Font(Captions.decode("", 58+58+43+43, 86), Font.PLAIN, 13));
		autoLabel.setBounds(5, 0xc8, 0xa5, 0x14);
		contentPanel.add(autoLabel);
		
		autoBox = new JCheckBox();
		autoBox.setOpaque(false);
		autoBox.setHorizontalAlignment(JCheckBox.CENTER);
		autoBox.setBounds(0xaf, 0xc8, 0x14, 0x14);
		contentPanel.add(autoBox);	
		
		saveButton = new JButton(Texts.decode((18*9+0x4*4)/(0x9*4), ""));
		saveButton.addMouseListener(new MouseAdapter()
		{			
			@Override
			public void mouseEntered(MouseEvent e)
			{
				if(!AppContext.isValid()) return;
				// A disabled button keeps its current cursor because the handler returns before
				// changing it.
				if(!saveButton.isEnabled()) return;
				saveButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}
			@Override
			public void mouseExited(MouseEvent e)
			{
				if(!AppContext.isValid()) return;
				if(!saveButton.isEnabled()) return;
				saveButton.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});
		saveButton.addActionListener(new ActionListener()
		{			
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if(!AppContext.isValid()) return;
				// Each value is read from its field and stored right away, in the same key order
				// that loadSettings reads them back.
				AppContext.ui().playSound(Main.decode("", (13+(13+13)+4+4)/(13+13)));    
				final String source = sourceField.getText();    
				AppContext.settings().setValue("source", source);
				final String target = targetField.getText();
				AppContext.settings().setValue("target", target);
				// The model holds a Double, so converting it to text and parsing it back gives the
				// same number for the "limit" key.
				final double limit = Double.parseDouble(limitSpinner.getValue().toString());
				AppContext.settings().setValue("limit", limit);
				final boolean flag = flagBox.isSelected();
				AppContext.settings().setValue("flag", flag);
				final boolean auto = autoBox.isSelected();
				AppContext.settings().setValue("auto", auto);
				// showMessageDialog blocks, so the window is disposed only after the user
				// dismisses the message.
				Dialogs.showMessage(Texts.decode(57+57+(68+68), ""));
				// Resolves to this dialog's own close(), not the popup lookup that the X label
				// uses.
				close();
			}
		});
		saveButton.setFont(new Font(ZipBackup.decode("", (16*10+(3+(3+3)))/(16+(16+16))), (Font.PLAIN|Font.BOLD), 11));
		// x 145 plus half the width of 90 gives a centre of 190, half of the dialog's 380, so the
		// button is centred horizontally.
		saveButton.setBounds(0x91, 0xf0, 0x5a, 0x14);
		contentPanel.add(saveButton);
	}
	/**
	 * Fills the widgets from settings using the same keys and types that the save handler writes.
	 * It is called only from open.
	 */
	private final void loadSettings()
	{
		final String source = AppContext.settings().getString("source");
		sourceField.setText(source);
		final String target = AppContext.settings().getString("target");    
		targetField.setText(target);
		final double limit = AppContext.settings().getDouble("limit");       
		limitSpinner.setValue(limit);
		final boolean flag = AppContext.settings().getBoolean("flag");       
		flagBox.setSelected(flag);
		final boolean auto = AppContext.settings().getBoolean("auto");            
		autoBox.setSelected(auto);
	}
	//==================================================
	private int getDragX(SettingsDialog stg) {
		return stg.dragX;
	}
	private int getDragY(SettingsDialog stg) {
		return stg.dragY;
	}
	private void setDragX(SettingsDialog stg, int dragX) {
		stg.dragX = dragX;
	}
	private void setDragY(SettingsDialog stg, int dragY) {
		stg.dragY = dragY;
	}
//------------------------|------------------------------------------|---------------------------
}
