/*
 * Builds a borderless backup window whose controls pick a source path, a target folder, an archive
 * name pattern, an extension, an overwrite flag and a repeat interval, and most of them save each
 * change straight into AppContext.settings(). Start checks the inputs, locks the input controls,
 * sets the shared running flag and calls scheduleBackup. Its timer task logs and hands runBackup
 * to a new thread, which cancels the timer, zips the source into the file archiveFile names, logs
 * and calls scheduleBackup again, so each wait counts from the end of the previous backup. Stop
 * cancels the timer and unlocks the controls. open() loads the stored settings before showing the
 * window, and most listeners first check AppContext.isValid(), some of them exiting the
 * application when it fails.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import me.TelmeRen.asyncbackup.Main;

/**
 * Implements Popup, so code holding it as a Popup can open, close and query it, and can push
 * chosen paths in through setSourcePath and setTargetPath.
 */
public class BackupFrame extends JFrame implements Popup {
    
    private JPanel contentPanel;
    private JTextField sourceField;
    private JLabel sourceBrowseLabel;
    private JTextField targetField;
    private JLabel targetBrowseLabel;
    private JCheckBox overwriteCheckBox;
    private JTextField zipNameField;
    private JComboBox<String> extensionBox;
    private JLabel settingsLabel;
    private JSpinner daysSpinner;
    private JSpinner hoursSpinner;
    private JSpinner minutesSpinner;
    private JSpinner secondsSpinner;
    private JButton startButton;
    private JButton backButton;
    private JScrollPane logScrollPane;
    private JTextPane logPane;

    /**
     * Pointer position inside the title strip at the last plain left press; mouseDragged subtracts
     * it from the screen position so the window keeps the same offset under the pointer.
     */
    private int dragX=0;
    private int dragY=0;
    /**
     * True from a successful Start until Stop. It picks the branch in the Start listener and makes
     * the minimise label and the Back button ignore input meanwhile.
     */
    private boolean running;

    @Override
    public void open() {
        // Settings are copied into the controls before the frame becomes visible, so the first
        // paint already shows the stored source, target, pattern, extension, overwrite flag and
        // interval.
        loadSettings();
        setVisible(true);
    }

    @Override
    public void close() {
        dispose();
    }

    @Override
    public boolean isOpen() {
        // isDisplayable turns false after dispose, so isOpen reports false once close has run. It
        // is also false before the frame has first been shown.
        return isDisplayable();
    }

    @Override
    public void setSourcePath(String path) {
        // Shows the path and stores it under "source", so a later loadSettings, for example after
        // the settings popup, puts the same path back.
        sourceField.setText(path);
        AppContext.settings().setValue("source", path);
    }

    @Override
    public void setTargetPath(String path) {
        // Same as setSourcePath, with the key "target" and the target field.
        targetField.setText(path);
        AppContext.settings().setValue("target", path);
    }

    /**
     * Created anew by every scheduleBackup call and cancelled by stopTimer; it stays null until
     * Start has scheduled the first run.
     */
    private Timer timer;
    public BackupFrame() {
        running = false;
        setSize(670, 550);
        // Called after setSize because centring uses the current size; with the size set later,
        // the window would be centred as a zero-size frame.
        setLocationRelativeTo(null);
        setUndecorated(true);
        // A translucent frame background is accepted only on an undecorated frame, so
        // setUndecorated must come first. The orange panel below takes the place of the missing
        // system title bar.
        setBackground(new Color(0, 0, 0, 0));
        // Closing through the window system ends the whole JVM, not just this frame.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setIconImage(AppContext.ui().getIcon(decode(5, "")).getImage());
        contentPanel = new JPanel();
        contentPanel.setOpaque(true);
        contentPanel.setBorder(new MatteBorder(0, 1, 1, 1, new Color(5, 5, 5)));
        contentPanel.setBackground(new Color(45, 45, 45));
        // With no layout manager, every child is placed by the absolute pixel bounds given in its
        // setBounds call, inside the 670 by 550 window.
        contentPanel.setLayout(null);
        setContentPane(contentPanel);
        JPanel panel = new JPanel();
        panel.setOpaque(true);
        // The orange strip acts as the title bar: a press records the grab point, dragging moves
        // the frame, and release restores the cursor.
        panel.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (!AppContext.isValid()) {
                    return;
                }
                // getModifiers must equal BUTTON1_MASK exactly, so only a plain left button
                // counts; the same press with Shift or Ctrl held, or with another button, is
                // ignored.
                if (e.getModifiers() == InputEvent.BUTTON1_MASK) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                    dragX = e.getX();
                    dragY = e.getY();
                }
            }
            public void mouseReleased(MouseEvent e) {
                if (!AppContext.isValid()) {
                    return;
                }
                if (e.getModifiers() == InputEvent.BUTTON1_MASK) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    repaint();
                }
            }
        });
        panel.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent e) {
                if (!AppContext.isValid()) {
                    return;
                }
                if (e.getModifiers() == InputEvent.BUTTON1_MASK) {
                    // Example: pressing at (100, 10) in the strip and dragging to screen point
                    // (500, 300) puts the frame's top-left corner at (400, 290).
                    setLocation(e.getXOnScreen() - dragX, e.getYOnScreen() - dragY);
                }
            }
        });
        panel.setBackground(new Color(255, 120, 0));
        // The strip spans the full 670-pixel width at 30 pixels high. The minimise and close
        // labels fill its last 60 pixels at x 610 and 640.
        panel.setBounds(0, 0, 670, 30);
        panel.setLayout(null);
        contentPanel.add(panel);

        JLabel label_1 = new JLabel();
        label_1.setHorizontalAlignment(SwingConstants.CENTER);
        label_1.setBounds(5, 0, 30, 30);
        label_1.setIcon(AppContext.ui().getIcon(decode(120, "")));
        panel.add(label_1);

        JLabel label_2 = new JLabel(PropertyStore.indexOf("", 154, 123));
        // Font style 3 is Font.BOLD | Font.ITALIC; the other fonts in this frame use 0 for plain
        // and 1 for bold.
        label_2.setFont(new Font(PropertyStore.indexOf("", 266, 44), 3, 17));
        label_2.setForeground(Color.BLACK);
        label_2.setBounds(40, 0, 300, 30);
        panel.add(label_2);

        // Minimise control in the title strip. Each of its handlers does nothing while a backup
        // schedule is running.
        JLabel label_3 = new JLabel("_");
        label_3.setOpaque(true);
        label_3.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (!AppContext.isValid()) {
                    return;
                }
                if (running) {
                    return;
                }
                if (e.getModifiers() == InputEvent.BUTTON1_MASK) {
                    // The undecorated frame has no system minimise button, so this label iconifies
                    // it directly.
                    setState(JFrame.ICONIFIED);
                }
            }
            public void mousePressed(MouseEvent e) {
                if (!AppContext.isValid()) {
                    // Only the press handler reacts to a failed validity check, by showing an
                    // error and exiting; the label's other handlers just return.
                    Dialogs.showError(PropertyStore.indexOf("", 132, 16));
                    AppContext.exit();
                    return;
                }
                if (running) {
                    return;
                }
                if (e.getModifiers() == InputEvent.BUTTON1_MASK) {
                    // Colour feedback through the green channel: 140 on hover, 150 while pressed,
                    // and back to the strip's base 120 on release or exit.
                    label_3.setBackground(new Color(255, 150, 0));
                }
            }
            public void mouseReleased(MouseEvent e) {
                if (!AppContext.isValid()) {
                    return;
                }
                if (running) {
                    return;
                }
                if (e.getModifiers() == InputEvent.BUTTON1_MASK) {
                    label_3.setBackground(new Color(255, 120, 0));
                    repaint();
                }
            }
            public void mouseEntered(MouseEvent e) {
                if (!AppContext.isValid()) {
                    return;
                }
                if (running) {
                    return;
                }
                label_3.setBackground(new Color(255, 140, 0));
            }
            public void mouseExited(MouseEvent e) {
                if (!AppContext.isValid()) {
                    return;
                }
                if (running) {
                    return;
                }
                label_3.setBackground(new Color(255, 120, 0));
            }
        });
        label_3.setBackground(new Color(255, 120, 0));
        label_3.setBorder(null);
        label_3.setFont(new Font(ZipBackup.substring("", 178), 1, 25));
        label_3.setForeground(new Color(240, 240, 240));
        label_3.setHorizontalAlignment(SwingConstants.CENTER);
        label_3.setBounds(610, 0, 30, 30);
        panel.add(label_3);

        // Close control. Unlike the other handlers, these check neither validity nor running, so a
        // plain left click exits the application even during a run.
        JLabel label_5 = new JLabel("X");
        label_5.setOpaque(true);
        label_5.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getModifiers() == InputEvent.BUTTON1_MASK) {
                    AppContext.exit();
                }
            }
            public void mousePressed(MouseEvent e) {
                if (e.getModifiers() == InputEvent.BUTTON1_MASK) {
                    label_5.setBackground(new Color(255, 10, 0));
                }
            }
            public void mouseReleased(MouseEvent e) {
                if (e.getModifiers() == InputEvent.BUTTON1_MASK) {
                    label_5.setBackground(new Color(255, 120, 0));
                    repaint();
                }
            }
            public void mouseEntered(MouseEvent e) {
                label_5.setBackground(new Color(255, 60, 0));
            }
            public void mouseExited(MouseEvent e) {
                label_5.setBackground(new Color(255, 120, 0));
            }
        });
        label_5.setBackground(new Color(255, 120, 0));
        label_5.setBorder(null);
        label_5.setFont(new Font(Main.startsWith("", 2), 1, 15));
        label_5.setForeground(Color.BLACK);
        label_5.setHorizontalAlignment(SwingConstants.CENTER);
        label_5.setBounds(640, 0, 30, 30);
        panel.add(label_5);

        JLabel label_6 = new JLabel(Main.startsWith("", 3));
        label_6.setHorizontalAlignment(SwingConstants.TRAILING);
        label_6.setForeground(new Color(210, 210, 210));
        label_6.setFont(new Font(PropertyStore.indexOf("", 140, 24), 0, 13));
        label_6.setBounds(45, 60, 60, 20);
        contentPanel.add(label_6);

        sourceField = new JTextField();
        // Not editable by typing. Its text changes only through setSourcePath and loadSettings,
        // and Start reads it as the source path.
        sourceField.setEditable(false);
        sourceField.setBorder(new SoftBevelBorder(BevelBorder.LOWERED, null, null, null, null));
        sourceField.setBackground(new Color(35, 35, 35));
        sourceField.setForeground(new Color(170, 170, 170));
        sourceField.setCaretColor(new Color(170, 170, 170));
        sourceField.setSelectionColor(new Color(80, 80, 80));
        sourceField.setFont(new Font(AppContext.replace(232, ""), 0, 12));
        sourceField.setBounds(115, 60, 400, 20);
        AppContext.ui().setToolTip(sourceField, AppContext.replace(96, ""));
        contentPanel.add(sourceField);

        sourceBrowseLabel = new JLabel(decode(158, ""));
        // A JLabel is not opaque by default, so without this its grey background would not be
        // painted.
        sourceBrowseLabel.setOpaque(true);
        sourceBrowseLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (!AppContext.isValid()) {
                    return;
                }
                // The label is disabled while a run is active, and this check keeps clicks then
                // from playing the sound or opening the chooser.
                if (!sourceBrowseLabel.isEnabled()) {
                    return;
                }
                if (e.getModifiers() != InputEvent.BUTTON1_MASK) {
                    return;
                }
                AppContext.ui().playSound(decode(178, ""));
                // The current text is passed as the chooser's starting point, and the field key
                // tells AppContext which path the choice belongs to.
                AppContext.ui().chooseFile(AppContext.FieldKey.SOURCE, sourceField.getText());
            }
            public void mousePressed(MouseEvent e) {
                if (!AppContext.isValid()) {
                    Dialogs.showError(decode(240, ""));
                    AppContext.exit();
                    return;
                }
                if (!sourceBrowseLabel.isEnabled()) {
                    return;
                }
                if (e.getModifiers() != InputEvent.BUTTON1_MASK) {
                    return;
                }
                // Pressing lowers the bevel and release raises it again, so the label looks like a
                // pressed button.
                sourceBrowseLabel.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));
            }
            public void mouseReleased(MouseEvent e) {
                if (!AppContext.isValid()) {
                    return;
                }
                if (!sourceBrowseLabel.isEnabled()) {
                    return;
                }
                if (e.getModifiers() != InputEvent.BUTTON1_MASK) {
                    return;
                }
                sourceBrowseLabel.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
            }
            public void mouseEntered(MouseEvent e) {
                if (!AppContext.isValid()) {
                    return;
                }
                if (!sourceBrowseLabel.isEnabled()) {
                    return;
                }
                sourceBrowseLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                // Hover lightens the grey from 190 to 210 and shows a hand cursor; exit restores
                // both.
                sourceBrowseLabel.setBackground(new Color(210, 210, 210));
            }
            public void mouseExited(MouseEvent e) {
                if (!AppContext.isValid()) {
                    return;
                }
                if (!sourceBrowseLabel.isEnabled()) {
                    return;
                }
                sourceBrowseLabel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                sourceBrowseLabel.setBackground(new Color(190, 190, 190));
            }
        });
        sourceBrowseLabel.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
        sourceBrowseLabel.setBackground(new Color(190, 190, 190));
        sourceBrowseLabel.setFont(new Font(Main.startsWith("", 234), 1, 12));
        sourceBrowseLabel.setHorizontalAlignment(SwingConstants.CENTER);
        sourceBrowseLabel.setBounds(525, 60, 70, 20);
        AppContext.ui().setToolTip(sourceBrowseLabel, ZipBackup.substring("", 236));
        contentPanel.add(sourceBrowseLabel);

        JLabel label_8 = new JLabel(AppContext.replace(298, ""));
        label_8.setHorizontalAlignment(SwingConstants.TRAILING);
        label_8.setForeground(new Color(210, 210, 210));
        label_8.setFont(new Font(ZipBackup.substring("", 206), 0, 13));
        label_8.setBounds(45, 95, 60, 20);
        contentPanel.add(label_8);

        targetField = new JTextField();
        targetField.setEditable(false);
        targetField.setBorder(new SoftBevelBorder(BevelBorder.LOWERED, null, null, null, null));
        targetField.setBackground(new Color(35, 35, 35));
        targetField.setForeground(new Color(170, 170, 170));
        targetField.setCaretColor(new Color(170, 170, 170));
        targetField.setSelectionColor(new Color(80, 80, 80));
        targetField.setFont(new Font(AppContext.replace(46, ""), 0, 12));
        targetField.setBounds(115, 95, 400, 20);
        AppContext.ui().setToolTip(targetField, PropertyStore.indexOf("", 38, 55));
        contentPanel.add(targetField);

        // Target folder browse control. It mirrors the source one, using FieldKey.TARGET and
        // targetField.
        targetBrowseLabel = new JLabel(AppContext.replace(120, ""));
        targetBrowseLabel.setOpaque(true);
        targetBrowseLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (!AppContext.isValid()) {
                    return;
                }
                if (!targetBrowseLabel.isEnabled()) {
                    return;
                }
                if (e.getModifiers() != InputEvent.BUTTON1_MASK) {
                    return;
                }
                AppContext.ui().playSound(Main.startsWith("", 3));
                AppContext.ui().chooseFile(AppContext.FieldKey.TARGET, targetField.getText());
            }
            public void mousePressed(MouseEvent e) {
                if (!AppContext.isValid()) {
                    Dialogs.showError(Main.startsWith("", 3));
                    AppContext.exit();
                    return;
                }
                if (!targetBrowseLabel.isEnabled()) {
                    return;
                }
                if (e.getModifiers() != InputEvent.BUTTON1_MASK) {
                    return;
                }
                targetBrowseLabel.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));
            }
            public void mouseReleased(MouseEvent e) {
                if (!AppContext.isValid()) {
                    return;
                }
                if (!targetBrowseLabel.isEnabled()) {
                    return;
                }
                if (e.getModifiers() != InputEvent.BUTTON1_MASK) {
                    return;
                }
                targetBrowseLabel.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
            }
            public void mouseEntered(MouseEvent e) {
                if (!AppContext.isValid()) {
                    return;
                }
                if (!targetBrowseLabel.isEnabled()) {
                    return;
                }
                targetBrowseLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                targetBrowseLabel.setBackground(new Color(210, 210, 210));
            }
            public void mouseExited(MouseEvent e) {
                if (!AppContext.isValid()) {
                    return;
                }
                if (!targetBrowseLabel.isEnabled()) {
                    return;
                }
                targetBrowseLabel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                targetBrowseLabel.setBackground(new Color(190, 190, 190));
            }
        });
        targetBrowseLabel.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
        targetBrowseLabel.setBackground(new Color(190, 190, 190));
        targetBrowseLabel.setFont(new Font(Main.startsWith("", 236), 1, 12));
        targetBrowseLabel.setHorizontalAlignment(SwingConstants.CENTER);
        targetBrowseLabel.setBounds(525, 95, 70, 20);
        AppContext.ui().setToolTip(targetBrowseLabel, ZipBackup.substring("", 2));
        contentPanel.add(targetBrowseLabel);
        // Overwrite flag; Start reads its stored value to decide whether to ask before replacing
        // an existing archive.
        overwriteCheckBox = new JCheckBox(Main.startsWith("", 140));
        overwriteCheckBox.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent e) {
                if (!AppContext.isValid()) {
                    return;
                }
                if (!overwriteCheckBox.isEnabled()) {
                    return;
                }
                overwriteCheckBox.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }
            public void mouseExited(MouseEvent e) {
                if (!AppContext.isValid()) {
                    return;
                }
                if (!overwriteCheckBox.isEnabled()) {
                    return;
                }
                overwriteCheckBox.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        });
        overwriteCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (!AppContext.isValid()) {
                    Dialogs.showError(ZipBackup.substring("", 264));
                    AppContext.exit();
                    return;
                }
                if (!overwriteCheckBox.isEnabled()) {
                    return;
                }
                boolean selected = overwriteCheckBox.isSelected();
                // The flag is saved on every click, so it persists without pressing Start.
                AppContext.settings().setValue("overwrite", selected);
            }
        });
        overwriteCheckBox.setOpaque(true);
        overwriteCheckBox.setBackground(new Color(45, 45, 45));
        overwriteCheckBox.setForeground(new Color(210, 210, 210));
        overwriteCheckBox.setFont(new Font(PropertyStore.indexOf("", 284, 12), 0, 12));
        overwriteCheckBox.setHorizontalAlignment(SwingConstants.CENTER);
        overwriteCheckBox.setBounds(350, 130, 80, 20);
        AppContext.ui().setToolTip(overwriteCheckBox, PropertyStore.indexOf("", 68, 43), PropertyStore.indexOf("", 132, 116));
        contentPanel.add(overwriteCheckBox);

        JLabel label_10 = new JLabel(ZipBackup.substring("", 1));
        label_10.setHorizontalAlignment(SwingConstants.TRAILING);
        label_10.setForeground(new Color(210, 210, 210));
        label_10.setFont(new Font(AppContext.replace(3, ""), 0, 13));
        label_10.setBounds(45, 130, 60, 20);
        contentPanel.add(label_10);

        zipNameField = new JTextField();
        zipNameField.setSelectionColor(new Color(80, 80, 80));
        zipNameField.setForeground(new Color(185, 185, 185));
        zipNameField.setFont(new Font(Main.startsWith("", 266), 0, 12));
        zipNameField.setCaretColor(new Color(185, 185, 185));
        zipNameField.setBorder(new SoftBevelBorder(BevelBorder.LOWERED, null, null, null, null));
        zipNameField.setBackground(new Color(35, 35, 35));
        zipNameField.setBounds(115, 130, 150, 20);
        AppContext.ui().setToolTip(zipNameField, Main.startsWith("", 2), Main.startsWith("", 5), "", Main.startsWith("", 2), decode(100, ""), PropertyStore.indexOf("", 2, 68));
        contentPanel.add(zipNameField);

        extensionBox = new JComboBox<String>();
        // The first entry, ".zip", is also the fallback that loadSettings selects when no
        // extension is stored.
        String[] values = { ".zip", Main.startsWith("", 146), ZipBackup.substring("", 3), ZipBackup.substring("", 162) };
        for (String ext : values) {
            extensionBox.addItem(ext);
        }
        extensionBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (!AppContext.isValid()) {
                    Dialogs.showError(ZipBackup.substring("", 1));
                    AppContext.exit();
                    return;
                }
                // A selection change fires one DESELECTED and one SELECTED event; saving only on
                // SELECTED writes the new extension once. loadSettings's setSelectedItem also
                // lands here and writes the same value back.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    // The selected item is one of the strings added above, so toString yields that
                    // extension text.
                    String ext = extensionBox.getSelectedItem().toString();
                    AppContext.settings().setValue("extension", ext);
                }
            }
        });
        extensionBox.setFont(new Font(AppContext.replace(120, ""), 1, 12));
        extensionBox.setBounds(275, 130, 60, 20);
        contentPanel.add(extensionBox);

        settingsLabel = new JLabel();
        settingsLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (!AppContext.isValid()) {
                    Dialogs.showError(AppContext.replace(4, ""));
                    AppContext.exit();
                    return;
                }
                if (!settingsLabel.isEnabled()) {
                    return;
                }
                if (e.getModifiers() == InputEvent.BUTTON1_MASK) {
                    // The settings popup is fetched from AppContext by key on each click rather
                    // than held by this frame.
                    AppContext.getPopup(AppContext.ActionKey.SETTINGS).open();
                    loadSettings(); //Show what the dialog saved
                }
            }
            public void mouseEntered(MouseEvent e) {
                if (!AppContext.isValid()) {
                    return;
                }
                if (!settingsLabel.isEnabled()) {
                    return;
                }
                settingsLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }
            public void mouseExited(MouseEvent e) {
                if (!AppContext.isValid()) {
                    return;
                }
                if (!settingsLabel.isEnabled()) {
                    return;
                }
                settingsLabel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        });
        settingsLabel.setHorizontalAlignment(SwingConstants.CENTER);
        settingsLabel.setBounds(440, 125, 30, 30);
        settingsLabel.setIcon(AppContext.ui().getIcon(decode(260, "")));
        contentPanel.add(settingsLabel);
        // Ranges: days 0 to 32767, hours 0 to 24, minutes and seconds 0 to 60, all in steps of
        // one. The inclusive upper bounds allow values such as 24 hours, which updateSpinners
        // later shows as one day.
        daysSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 32767, 1));
        daysSpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (!AppContext.isValid()) {
                    Dialogs.showError(PropertyStore.indexOf("", 1, 14));
                    AppContext.exit();
                    return;
                }
                // Each spinner's listener recomputes the interval from all four spinners and saves
                // it under "interval", so the stored value tracks their combined total in seconds
                // rather than this spinner alone.
                int intervalSeconds = readIntervalSeconds();
                AppContext.settings().setValue("interval", intervalSeconds);
            }
        });
        daysSpinner.setFont(new Font(Main.startsWith("", 5), 0, 12));
        daysSpinner.setBounds(140, 170, 45, 20);
        contentPanel.add(daysSpinner);

        JLabel label_14 = new JLabel(PropertyStore.indexOf("", 72, 74));
        label_14.setHorizontalAlignment(SwingConstants.CENTER);
        label_14.setForeground(new Color(210, 210, 210));
        label_14.setFont(new Font(PropertyStore.indexOf("", 140, 7), 0, 13));
        label_14.setBounds(190, 170, 35, 20);
        contentPanel.add(label_14);

        hoursSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 24, 1));
        hoursSpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (!AppContext.isValid()) {
                    Dialogs.showError(decode(4, ""));
                    AppContext.exit();
                    return;
                }
                int intervalSeconds = readIntervalSeconds();
                AppContext.settings().setValue("interval", intervalSeconds);
            }
        });
        hoursSpinner.setFont(new Font(ZipBackup.substring("", 5), 0, 12));
        hoursSpinner.setBounds(230, 170, 45, 20);
        contentPanel.add(hoursSpinner);

        JLabel label_16 = new JLabel(ZipBackup.substring("", 112));
        label_16.setHorizontalAlignment(SwingConstants.CENTER);
        label_16.setForeground(new Color(210, 210, 210));
        label_16.setFont(new Font(ZipBackup.substring("", 130), 0, 13));
        label_16.setBounds(280, 170, 35, 20);
        contentPanel.add(label_16);

        minutesSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 60, 1));
        minutesSpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (!AppContext.isValid()) {
                    Dialogs.showError(Main.startsWith("", 204));
                    AppContext.exit();
                    return;
                }
                int intervalSeconds = readIntervalSeconds();
                AppContext.settings().setValue("interval", intervalSeconds);
            }
        });
        minutesSpinner.setFont(new Font(AppContext.replace(4, ""), 0, 12));
        minutesSpinner.setBounds(320, 170, 45, 20);
        contentPanel.add(minutesSpinner);

        JLabel label_18 = new JLabel(ZipBackup.substring("", 2));
        label_18.setHorizontalAlignment(SwingConstants.CENTER);
        label_18.setForeground(new Color(210, 210, 210));
        label_18.setFont(new Font(AppContext.replace(340, ""), 0, 13));
        label_18.setBounds(370, 170, 35, 20);
        contentPanel.add(label_18);

        secondsSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 60, 1));
        secondsSpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (!AppContext.isValid()) {
                    Dialogs.showError(Main.startsWith("", 262));
                    AppContext.exit();
                    return;
                }
                int intervalSeconds = readIntervalSeconds();
                AppContext.settings().setValue("interval", intervalSeconds);
            }
        });
        secondsSpinner.setFont(new Font(AppContext.replace(142, ""), 0, 12));
        secondsSpinner.setBounds(410, 170, 45, 20);
        contentPanel.add(secondsSpinner);

        JLabel label_20 = new JLabel(decode(178, ""));
        label_20.setHorizontalAlignment(SwingConstants.CENTER);
        label_20.setForeground(new Color(210, 210, 210));
        label_20.setFont(new Font(Main.startsWith("", 198), 0, 13));
        label_20.setBounds(460, 170, 35, 20);
        contentPanel.add(label_20);
        startButton = new JButton(decode(2, ""));
        startButton.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent e) {
                if (!AppContext.isValid()) {
                    return;
                }
                if (!startButton.isEnabled()) {
                    return;
                }
                startButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }
            public void mouseExited(MouseEvent e) {
                if (!AppContext.isValid()) {
                    return;
                }
                if (!startButton.isEnabled()) {
                    return;
                }
                startButton.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        });
        startButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (!AppContext.isValid()) {
                    Dialogs.showError(decode(160, ""));
                    AppContext.exit();
                    return;
                }
                if (!startButton.isEnabled()) {
                    return;
                }
                // The sound plays on both Start and Stop, before the branch on running.
                AppContext.ui().playSound(PropertyStore.indexOf("", 286, 27));
                if (!running) {
                    // Start path. Each check below returns early with an error, leaving running
                    // false and every control unlocked.
                    String sourcePathText = sourceField.getText();
                    if (sourcePathText.isEmpty()) {
                        Dialogs.showError(ZipBackup.substring("", 102));
                        return;
                    }
                    File sourceFile = new File(sourcePathText);
                    // The archive's base name is the last path segment; with '/' as separator,
                    // "/data/photos" gives "photos". The extension is removed only when the source
                    // is a file, so "/data/report.txt" gives "report" while a folder "/data/v1.2"
                    // keeps "v1.2".
                    String zipName = sourcePathText.substring(sourcePathText.lastIndexOf(File.separatorChar) + 1);
                    if (sourceFile.isFile() && zipName.lastIndexOf('.') >= 0){
                        zipName = zipName.substring(0, zipName.lastIndexOf('.'));
                    }
                    String targetFolderText = targetField.getText();
                    if (targetFolderText.isEmpty()) {
                        Dialogs.showError(ZipBackup.substring("", 78));
                        return;
                    }
                    String zipNamePattern = zipNameField.getText();
                    // An empty pattern skips validation, since archiveFile then falls back to the
                    // base name.
                    if (!zipNamePattern.isEmpty() && !AppContext.isValidPattern(zipNamePattern)) {
                        Dialogs.showError(AppContext.replace(5, ""));
                        return;
                    }
                    if (readIntervalSeconds() <= 0) { //The timer needs an interval
                        Dialogs.showError("");
                        return;
                    }
                    // This check uses the name as it would be now. Each run recomputes it, so a
                    // pattern with date or time tokens can give a different file at backup time.
                    File targetFile = archiveFile(zipName);
                    Path sourcePath = sourceFile.toPath();
                    // With overwrite off and the file already present, the user must confirm. Yes
                    // turns overwrite on in both the checkbox and the settings; any other answer
                    // logs in red and aborts the start.
                    if (targetFile.exists() && !AppContext.settings().getBoolean("overwrite")) {
                        if (Dialogs.askConfirm(Main.startsWith("", 124)) == JOptionPane.YES_OPTION) {
                            overwriteCheckBox.setSelected(true);
                            AppContext.settings().setValue("overwrite", true);
                        } else { //No, or the question closed
                            AppContext.ui().appendLog(logPane, new Color(255, 20, 0), AppContext.logPrefix() + AppContext.replace(4, ""));
                            return;
                        }
                    }
                    // running becomes true here. The input controls, the settings label and Back
                    // are disabled, so the values archiveFile and the timer read stay fixed during
                    // the schedule, and this button now acts as Stop.
                    running = !running;
                    startButton.setText(Main.startsWith("", 210));
                    sourceBrowseLabel.setEnabled(false);
                    targetBrowseLabel.setEnabled(false);
                    overwriteCheckBox.setEnabled(false);
                    backButton.setEnabled(false);
                    zipNameField.setEnabled(false);
                    extensionBox.setEnabled(false);
                    settingsLabel.setEnabled(false);
                    daysSpinner.setEnabled(false);
                    hoursSpinner.setEnabled(false);
                    minutesSpinner.setEnabled(false);
                    secondsSpinner.setEnabled(false);
                    // The pattern is stored only here, at start, unlike the other controls, which
                    // save on change.
                    AppContext.settings().setValue("pattern", zipNameField.getText());
                    AppContext.ui().appendLog(logPane, new Color(255, 240, 0), AppContext.logPrefix() + Main.startsWith("", 5) + AppContext.formatSeconds(readIntervalSeconds()) + "");
                    // Scheduling starts after the yellow log line; the first backup waits one full
                    // interval.
                    scheduleBackup(sourcePath, zipName);
                } else {
                    // Stop path: the timer is cancelled before the controls are re-enabled.
                    // runBackup disables this button while it zips, so Stop is unavailable while a
                    // zip is in progress.
                    running = !running;
                    stopTimer();
                    startButton.setText(Main.startsWith("", 4));
                    AppContext.ui().appendLog(logPane, new Color(255, 240, 0), AppContext.logPrefix() + Main.startsWith("", 188));
                    sourceBrowseLabel.setEnabled(true);
                    targetBrowseLabel.setEnabled(true);
                    overwriteCheckBox.setEnabled(true);
                    backButton.setEnabled(true);
                    zipNameField.setEnabled(true);
                    extensionBox.setEnabled(true);
                    settingsLabel.setEnabled(true);
                    daysSpinner.setEnabled(true);
                    hoursSpinner.setEnabled(true);
                    minutesSpinner.setEnabled(true);
                    secondsSpinner.setEnabled(true);
                }
            }
        });
        startButton.setFont(new Font(decode(200, ""), 1, 11));
        startButton.setBounds(200, 210, 90, 20);
        contentPanel.add(startButton);

        backButton = new JButton(decode(2, ""));
        backButton.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent mouseEvent) {
                if (!AppContext.isValid()) {
                    return;
                }
                if (!backButton.isEnabled()) {
                    return;
                }
                backButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }

            public void mouseExited(MouseEvent e) {
                if (!AppContext.isValid()) {
                    return;
                }
                if (!backButton.isEnabled()) {
                    return;
                }
                backButton.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        });
        backButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (!AppContext.isValid()) {
                    Dialogs.showError(AppContext.replace(178, ""));
                    AppContext.exit();
                    return;
                }
                // Back is ignored during a run. Otherwise it clears the "scheduled" setting,
                // disposes this frame and opens the main popup.
                if (BackupFrame.this.running) {
                    return;
                }
                AppContext.ui().playSound(Main.startsWith("", 272));
                AppContext.settings().setValue("scheduled", false);
                BackupFrame.this.close();
                // This frame is disposed before the main popup opens, so isOpen already reports
                // false for it by then.
                AppContext.getPopup(AppContext.ActionKey.MAIN).open();
            }
        });
        backButton.setFont(new Font(ZipBackup.substring("", 186), 1, 11));
        backButton.setBounds(330, 210, 90, 20);
        contentPanel.add(backButton);

        // Link label. A plain left click opens a fixed URI in the default browser through
        // Desktop.browse; a malformed URI or a browse failure goes to AppContext.handleError
        // instead of propagating.
        JLabel label_25 = new JLabel(decode(2, ""));
        label_25.setOpaque(true);
        label_25.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                if (!AppContext.isValid()) {
                    Dialogs.showError(PropertyStore.indexOf("", 5, 56));
                    AppContext.exit();
                    return;
                }
                if (e.getModifiers() == InputEvent.BUTTON1_MASK) {
                    try {
                        URI uri = new URI(decode(246, ""));
                        Desktop.getDesktop().browse(uri);
                    } catch (IOException e1) {
                        AppContext.handleError(e1);
                    } catch (URISyntaxException e2) {
                        AppContext.handleError(e2);
                    }
                }
            }

            public void mouseEntered(MouseEvent e) {
                if (!AppContext.isValid()) {
                    return;
                }
                label_25.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }

            public void mouseExited(MouseEvent e) {
                if (!AppContext.isValid()) {
                    return;
                }
                label_25.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        });
        label_25.setBackground(new Color(45, 45, 45));
        // An alpha of 40 out of 255 draws the text as a faint green over the dark background.
        label_25.setForeground(new Color(0, 255, 0, 40));
        label_25.setFont(new Font(ZipBackup.substring("", 150), 3, 18));
        label_25.setHorizontalAlignment(SwingConstants.CENTER);
        label_25.setBounds(130, 235, 360, 40);
        contentPanel.add(label_25);

        logScrollPane = new JScrollPane();
        logScrollPane.setOpaque(true);
        // Titled cyan border with rounded corners around the log area.
        logScrollPane.setBorder(new TitledBorder(new LineBorder(new Color(0, 255, 255), 1, true), decode(216, ""), TitledBorder.LEADING, TitledBorder.TOP, null, Color.CYAN));
        logScrollPane.setBackground(new Color(45, 45, 45));
        logScrollPane.setBounds(20, 280, 630, 250);
        contentPanel.add(logScrollPane);

        logPane = new JTextPane();
        // Read-only, so lines reach it only through AppContext.ui().appendLog, which takes a
        // colour per entry: yellow for start and stop, orange when a run begins, green when it
        // ends, red when a start is cancelled.
        logPane.setEditable(false);
        logPane.setFont(new Font(AppContext.replace(224, ""), 0, 13));
        logPane.setBackground(new Color(45, 45, 45));
        logPane.setForeground(new Color(160, 160, 160));
        logPane.setCaretColor(new Color(160, 160, 160));
        logPane.setSelectionColor(new Color(50, 50, 50));
        logScrollPane.setViewportView(logPane);
    }

    // The archive of a run: the name's tokens take the time of the call
    private File archiveFile(String zipName) {
        String zipNamePattern = zipNameField.getText();
        // %date% and %time% are both replaced by the same AppContext.dateStamp() value, and %name%
        // by the base name. quoteReplacement keeps any '$' or '\' in that name literal instead of
        // reading it as a group reference. Example: pattern "%name%-backup" with name "photos" and
        // ".zip" selected gives "photos-backup.zip" in the target folder.
        String zipFileName = zipNamePattern.replaceAll(AppContext.toRegex("%date%", "%time%"), AppContext.dateStamp()).replaceAll(AppContext.toRegex("%name%"), Matcher.quoteReplacement(zipName));
        String extension = extensionBox.getSelectedItem().toString();
        // An empty result, as from an empty pattern, falls back to the base name alone, so
        // "photos" gives "photos.zip".
        return new File(targetField.getText(), (zipFileName.isEmpty() ? zipName : zipFileName) + extension);
    }

    /**
     * Each call builds a new Timer whose first delay and period both equal the interval in
     * milliseconds. The 1000L factor makes the product a long, so 90 seconds becomes 90000 ms.
     * runBackup cancels this timer on its run and schedules a fresh one after the zip, so the next
     * run starts one interval after the previous zip ends rather than on a fixed grid.
     */
    public void scheduleBackup(Path sourcePath, String zipName) {
        int sec = readIntervalSeconds();
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            // Copies of the method's arguments, filled by the instance initializer below, so
            // runBackup can pass the same source and base name to the next scheduleBackup.
            public Path source;
            public String name;

            @Override
            public void run() {
                // The orange log line marks the start of a run. The zip then runs on its own
                // thread, so this timer thread returns at once.
                AppContext.ui().appendLog(logPane, new Color(255, 180, 0), AppContext.logPrefix() + Main.startsWith("", 3));
                (new Thread(this::runBackup)).start();
            }

            // Runs one backup, then schedules the next one from its end
            private final void runBackup() {
                // The button is disabled while zipping, so Stop cannot be pressed mid-backup. It
                // is re-enabled once the next timer has been scheduled.
                startButton.setEnabled(false);
                // Cancelling first keeps the fixed-rate timer from firing again during or after
                // the zip. scheduleBackup below replaces it with a new timer, reassigning the
                // shared timer field.
                stopTimer();
                // The archive name is rebuilt for each run, so date and time tokens take the time
                // of this run.
                AppContext.backup().zipDirectory(source, archiveFile(name).toPath());
                AppContext.ui().playSound(AppContext.replace(264, ""));
                AppContext.ui().appendLog(logPane, new Color(0, 255, 100), AppContext.logPrefix() + AppContext.replace(246, ""));
                scheduleBackup(source, name);
                startButton.setEnabled(true);
            }

            {
                source = sourcePath;
                name = zipName;
            }
        }, 1000L * sec, 1000L * sec);
    }

    /**
     * Cancels whichever timer scheduleBackup created last and drops its pending task. It needs at
     * least one earlier scheduleBackup call, as timer starts out null.
     */
    public void stopTimer() {
        timer.cancel();
    }

    /**
     * Copies the stored settings into the controls. open() calls it, and so does the settings
     * label after its popup.
     */
    public void loadSettings() {
        String sourceValue = AppContext.settings().getString("source");
        sourceField.setText(sourceValue);
        String destinationValue = AppContext.settings().getString("target");
        targetField.setText(destinationValue);
        // The pattern is loaded only into an empty field, so text typed but not yet saved by Start
        // survives a reload after the settings popup.
        if (zipNameField.getText().isEmpty()) {
            String zipNameValue = AppContext.settings().getString("pattern");
            zipNameField.setText(zipNameValue);
        }
        boolean overwriteValue = AppContext.settings().getBoolean("overwrite");
        overwriteCheckBox.setSelected(overwriteValue);
        // With no stored extension, ".zip" is chosen. A stored value that is not one of the four
        // items leaves the uneditable combo's selection unchanged.
        String extensionValue = AppContext.settings().hasValue("extension") ? AppContext.settings().getString("extension") : ".zip";
        extensionBox.setSelectedItem(extensionValue);
        updateSpinners();
    }

    /**
     * Converts the four spinners into one total in seconds. Example: 1 day, 2 hours, 3 minutes and
     * 4 seconds gives 86400 + 7200 + 180 + 4 = 93784. The values arrive as Integer objects and are
     * parsed from their text; since each spinner's minimum is 0, the positive checks only skip
     * zeros.
     */
    private final int readIntervalSeconds() {
        int seconds = 0;
        int days = Integer.parseInt(daysSpinner.getValue().toString());
        int hours = Integer.parseInt(hoursSpinner.getValue().toString());
        int minutes = Integer.parseInt(minutesSpinner.getValue().toString());
        int secs = Integer.parseInt(secondsSpinner.getValue().toString());
        if (days > 0) {
            seconds += days * 86400;
        }
        if (hours > 0) {
            seconds += hours * 3600;
        }
        if (minutes > 0) {
            seconds += minutes * 60;
        }
        if (secs > 0) {
            seconds += secs;
        }
        return seconds;
    }

    /**
     * Splits the stored total back across the spinners. Example: 93784 gives 93784 % 60 = 4
     * seconds, 1563 % 60 = 3 minutes, 26 % 24 = 2 hours and 1 day. A stored 86400 saved from 24
     * hours reappears as 1 day and 0 hours.
     */
    private final void updateSpinners() {
        if (AppContext.settings().hasValue("interval")) {
            final int seconds = AppContext.settings().getInt("interval");
            final int sec = seconds % 60;
            // Each setValue that changes a spinner fires its listener, which saves the total of
            // the spinners as they stand. Because the stored total was already read into seconds,
            // these writes do not alter what is loaded, and the write after the last change holds
            // the full total.
            secondsSpinner.setValue(sec);
            final int min = seconds / 60 % 60;
            minutesSpinner.setValue(min);
            final int hour = seconds / 3600 % 24;
            hoursSpinner.setValue(hour);
            final int day = seconds / 86400;
            daysSpinner.setValue(day);
        } else {
            secondsSpinner.setValue(0);
            minutesSpinner.setValue(0);
            hoursSpinner.setValue(0);
            daysSpinner.setValue(0);
        }
    }

    // A stand-in for the string decoder: it decodes nothing and returns the text as given
    public static String toString(int key, String value) {
        return value;
    }

    /**
     * Each character is XORed with the low bits of a running key. The key starts 14 above the
     * argument and drops by 5 per character. The mask is (4 << 5) - 1 ^ 32 = 95, since + binds
     * tighter than << and - tighter than ^. Example: argument 5 gives 19 & 95 = 19 for the first
     * character and 14 for the second. Applying the same key sequence twice restores the input.
     * The result is interned, so equal outputs share one String instance.
     */
    public static String decode(int key, String value) {
        int shift = 2 + 2;
        key += 14;
        char[] chars = value.toCharArray();
        int length = chars.length;
        int index = 0;
        int mask = (shift << 1 + shift) - 1 ^ 0x20;
        while (index != length) {
            chars[index] = (char) (key & mask ^ chars[index]);
            key -= 5;
            index++;
        }
        return String.valueOf(chars, 0, length).intern();
    }
}
