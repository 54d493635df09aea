/*
 * Builds a borderless Swing window where the user picks a source and a target path, a name
 * pattern, an archive extension and an overwrite option, then runs a backup on a background thread
 * and writes progress lines into a log pane. The constructor creates every component at fixed
 * bounds and attaches its handlers; most handlers first call AppContext.isValid() and either
 * ignore the event or show an error and exit. Choices are saved to AppContext.settings() as they
 * change, and loadSettings() reads them back on open() and after the settings popup. The busy flag
 * is set on the event thread when a backup starts and cleared there when it ends; the minimize and
 * schedule handlers refuse to act while it is set.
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
import java.util.regex.Matcher;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.border.TitledBorder;

import me.TelmeRen.asyncbackup.Main;

/**
 * Implements Popup, so other code can open, close and query it, and can push chosen paths into it
 * through setSourcePath and setTargetPath.
 */
public class BackupWindow extends JFrame implements Popup {

    /**
     * Offset of the mouse press inside the title bar. It is recorded on press and subtracted from
     * the screen position while dragging, so the same point of the window stays under the cursor.
     */
    private int dragX = 0;
    private int dragY = 0;
    /**
     * True from the start of a backup until the event-thread callback re-enables the controls.
     * Both writes happen on the event thread, which is also where the minimize and schedule
     * handlers read it.
     */
    private boolean busy = false;

    private JPanel contentPanel;

    private JTextField sourcePathField;
    private JLabel sourceBrowseLabel;
    private JTextField targetPathField;
    private JLabel targetBrowseLabel;
    private JCheckBox optionCheckBox;
    private JTextField patternField;
    private JComboBox<String> formatCombo;
    private JButton startButton;
    private JButton scheduleButton;

    private JScrollPane logScroll;

    private JTextPane logPane;

    private JLabel settingsLabel;

    /**
     * Loads the stored values before showing the window, so the fields are already filled when it
     * first appears.
     */
    @Override
    public void open() {
        loadSettings();
        setVisible(true);
    }

    /**
     * dispose releases the native window, after which isOpen() reports false.
     */
    @Override
    public void close() {
        dispose();
    }

    /**
     * isDisplayable is true once the frame has been shown and stays true while it is merely
     * hidden. It becomes false only after dispose, so this tells open from closed rather than
     * visible from hidden.
     */
    @Override
    public boolean isOpen() {
        return isDisplayable();
    }

    /**
     * Updates the read-only field and saves the value under "source" at once. A later loadSettings
     * therefore shows the same path instead of an older one.
     */
    @Override
    public void setSourcePath(String path) {
        sourcePathField.setText(path);
        AppContext.settings().setValue("source", path);
    }

    /**
     * Same as setSourcePath, but for the target field and the "target" key.
     */
    @Override
    public void setTargetPath(String path) {
        targetPathField.setText(path);
        AppContext.settings().setValue("target", path);
    }

    /**
     * Builds the whole window in one pass. Each control is created, styled, given a handler and
     * fixed bounds, and then added; the start handler relies on every field below it being
     * assigned.
     */
    public BackupWindow() {

        //Window
        setSize(670, 500);
        setLocationRelativeTo(null);
        // Must be called before the frame becomes displayable; the window has no native title bar,
        // so the custom titleBar panel below provides moving, minimizing and closing.
        setUndecorated(true);
        // A background with alpha below 255 on a frame is only allowed when the frame is
        // undecorated, which is why this follows setUndecorated.
        setBackground(new Color(0, 0, 0, 0));
        // Closing through the window system ends the whole program, not just this window.
        setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);

        final UiUtils app = AppContext.ui();

        setIconImage(app.getIcon(AppContext.replace(((15) + ((30) + (30) + (30)) + ((4) + (4))) / (7 << 2), "")).getImage());

        contentPanel = new JPanel();
        contentPanel.setOpaque(true);
        // Draws a 1-pixel dark edge on the left, right and bottom only; the top is left open
        // because the title bar covers it.
        contentPanel.setBorder(new MatteBorder(0, 1, 1, 1, new Color(5, 5, 5)));
        contentPanel.setBackground(new Color(45, 45, 45));
        // With no layout manager, every child is positioned by its own setBounds call, and those
        // numbers are hand-matched to the 670x500 window size.
        contentPanel.setLayout(null);

        setContentPane(contentPanel);

        //TitleBar

        JPanel titleBar = new JPanel();
        titleBar.setOpaque(true);

        // Implements window dragging together with the motion listener below. Press records the
        // grab point and switches to a move cursor; release restores the default cursor.
        titleBar.addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent e) {

                if(!AppContext.isValid()) {
                    return;
                }

                // getModifiers must equal BUTTON1_MASK exactly, so only a plain left button with
                // no Shift, Ctrl or other key held starts a drag. The same exact check is used by
                // every handler in this class.
                if(e.getModifiers() == InputEvent.BUTTON1_MASK) {

                    setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));

                    // Coordinates are relative to the title bar, which sits at 0,0 of the
                    // undecorated frame, so they are also the offset inside the window.
                    dragX = e.getX();
                    dragY = e.getY();

                }

            }

            public void mouseReleased(MouseEvent e) {

                if(!AppContext.isValid()) {
                    return;
                }

                if(e.getModifiers() == InputEvent.BUTTON1_MASK) {

                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

                    repaint();

                }

            }

        });

        titleBar.addMouseMotionListener(new MouseMotionAdapter() {

            public void mouseDragged(MouseEvent e) {

                if(!AppContext.isValid()) {
                    return;
                }

                if(e.getModifiers() == InputEvent.BUTTON1_MASK) {

                    // Screen coordinates are used because coordinates relative to the bar would
                    // shift as the window itself moves under the cursor.
                    int x = e.getXOnScreen();
                    int y = e.getYOnScreen();

                    // Example: pressed at 100,10 inside the bar and dragged to screen point
                    // 600,300, the window's top-left corner moves to 500,290.
                    setLocation((x - dragX), (y - dragY));

                }

            }

        });

        titleBar.setBackground(new Color(255, 120, 0));
        // The bar spans the full 670-pixel width and is 30 pixels high; all controls below start
        // lower than y=30.
        titleBar.setBounds(0, 0, 670, 30);
        titleBar.setLayout(null);

        contentPanel.add(titleBar);

        JLabel logoLabel = new JLabel();
        // 0 is SwingConstants.CENTER, and 11 used further down is SwingConstants.TRAILING.
        logoLabel.setHorizontalAlignment(0);
        logoLabel.setBounds(5, 0, 30, 30);

        logoLabel.setIcon(AppContext.ui().getIcon(BackupFrame.toString(((87) + (60) + (60) + (87)), "")));

        titleBar.add(logoLabel);

        JLabel titleLabel = new JLabel(Main.startsWith("", (3 + (3 + 40) + 40)));
        // Font style 3 is bold plus italic; style 1 used elsewhere is bold and style 0 is plain.
        titleLabel.setFont(new Font(PropertyStore.indexOf("", ((20*8) + ((4) + (4) + (4))) / (20*3), 45), 3, 17));
        titleLabel.setForeground(Color.BLACK);
        titleLabel.setBounds(40, 0, 300, 30);

        titleBar.add(titleLabel);

        JLabel minimizeLabel = new JLabel("_");
        minimizeLabel.setOpaque(true);

        // Makes a plain label act as a minimize button. Click iconifies the frame, while press,
        // release, enter and exit only change its colour. Every handler returns early while busy,
        // so the window cannot be minimized from here during a backup.
        minimizeLabel.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {

                if(!AppContext.isValid()) {
                    return;
                }

                if(busy) {
                    return;
                }

                if(e.getModifiers() == InputEvent.BUTTON1_MASK) {

                    setState(javax.swing.JFrame.ICONIFIED);
                    
                }

            }

            public void mousePressed(MouseEvent e) {

                // Unlike the hover and release handlers, which just return, an invalid state on
                // press shows an error and ends the program.
                if(!AppContext.isValid()) {
                    Dialogs.showError(Main.startsWith("", (50 + (103 + (103 + 50)))));
                    AppContext.exit();
                    return;
                }
                
                if(busy) {
                    return;
                }

                if(e.getModifiers() == InputEvent.BUTTON1_MASK) {
                    
                    // The pressed shade; release and exit go back to 255,120,0, the title bar's
                    // own colour, so the label blends in when idle.
                    minimizeLabel.setBackground(new Color(255, 150, 0));
                    
                }

            }

            public void mouseReleased(MouseEvent e) {

                if(!AppContext.isValid()) {
                    return;
                }

                if(busy) {
                    return;
                }

                if(e.getModifiers() == InputEvent.BUTTON1_MASK) {
                    
                    minimizeLabel.setBackground(new Color(255, 120, 0));
                    
                    repaint();

                }

            }

            public void mouseEntered(MouseEvent e) {

                if(!AppContext.isValid()) {
                    return;
                }

                if(busy) {
                    return;
                }

                minimizeLabel.setBackground(new Color(255, 140, 0));

            }

            public void mouseExited(MouseEvent e) {

                if(!AppContext.isValid()) {
                    return;
                }

                if(busy) {
                    return;
                }

                minimizeLabel.setBackground(new Color(255, 120, 0));

            }

        });

        minimizeLabel.setBackground(new Color(255, 120, 0));
        minimizeLabel.setBorder(null);
        minimizeLabel.setFont(new Font(PropertyStore.indexOf("", (47 + (57 + 47) + 57), 12), 1, 25));

        minimizeLabel.setForeground(new Color(240, 240, 240));
        minimizeLabel.setHorizontalAlignment(0);
        // Spans x 610 to 640, directly left of the close label, which runs from 640 to the right
        // edge at 670.
        minimizeLabel.setBounds(610, 0, 30, 30);

        titleBar.add(minimizeLabel);

        JLabel closeLabel = new JLabel("X");
        closeLabel.setOpaque(true);

        // Close label handlers check neither isValid nor busy. A plain left click ends the program
        // even while a backup thread is running, and hover and press only change the colour.
        closeLabel.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {

                if(e.getModifiers() == InputEvent.BUTTON1_MASK) {

                    AppContext.exit();

                }

            }

            public void mousePressed(MouseEvent e) {

                if(e.getModifiers() == InputEvent.BUTTON1_MASK) {

                    closeLabel.setBackground(new Color(255, 10, 0));

                }

            }

            public void mouseReleased(MouseEvent e) {

                if(e.getModifiers() == InputEvent.BUTTON1_MASK) {

                    closeLabel.setBackground(new Color(255, 120, 0));

                    repaint();

                }

            }

            public void mouseEntered(MouseEvent e) {

                // Hover shows a redder shade than the idle 255,120,0; press goes redder still.
                closeLabel.setBackground(new Color(255, 60, 0));

            }

            public void mouseExited(MouseEvent e) {

                closeLabel.setBackground(new Color(255, 120, 0));

            }

        });

        closeLabel.setBackground(new Color(255, 120, 0));
        closeLabel.setBorder(null);
        closeLabel.setFont(new Font(Main.startsWith("", ((7 << 2) + (4 + (4 + 4))) / (7 + (7 + 7))), 1, 15));

        closeLabel.setForeground(Color.BLACK);
        closeLabel.setHorizontalAlignment(0);
        closeLabel.setBounds(640, 0, 30, 30);

        titleBar.add(closeLabel);

        JLabel sourceLabel = new JLabel(AppContext.replace((15 + (7 + (7 + 15))), ""));
        // Right-aligned so the caption sits against the path field that starts at x=115.
        sourceLabel.setHorizontalAlignment(11);
        sourceLabel.setForeground(new Color(210, 210, 210));
        sourceLabel.setFont(new Font(BackupFrame.toString((14 + (14 + 14) + (3 + 3)) / (14 + 14), ""), 0, 13));
        sourceLabel.setBounds(45, 60, 60, 20);

        contentPanel.add(sourceLabel);

        sourcePathField = new JTextField();
        // Not editable: the text changes only through setSourcePath and loadSettings, and the user
        // picks a path through the browse label.
        sourcePathField.setEditable(false);
        sourcePathField.setBorder(new SoftBevelBorder(BevelBorder.LOWERED, null, null, null, null));
        sourcePathField.setBackground(new Color(35, 35, 35));

        sourcePathField.setForeground(new Color(170, 170, 170));
        sourcePathField.setCaretColor(new Color(170, 170, 170));
        sourcePathField.setSelectionColor(new Color(80, 80, 80));
        sourcePathField.setFont(new Font(PropertyStore.indexOf("", (10*9 + (4 + 4)) / (9+9), 92), 0, 12));
        sourcePathField.setBounds(115, 60, 400, 20);

        AppContext.ui().setToolTip(sourcePathField, AppContext.replace((108 + (108 + 47 + 47)), ""));

        contentPanel.add(sourcePathField);

        // A label styled as a button. Its listener handles the click and the raised or lowered
        // bevel itself, and so works only with an exact plain left click.
        sourceBrowseLabel = new JLabel(ZipBackup.substring("", (11 * 11 + (3 + (3 + 3))) / (11 + (11 + 11))));
        sourceBrowseLabel.setOpaque(true);

        sourceBrowseLabel.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {

                if(!AppContext.isValid()) {
                    return;
                }

                // Each handler checks isEnabled itself; this is what lets setEnabled(false) during
                // a backup stop the chooser from opening and the hover effect from changing.
                if(!sourceBrowseLabel.isEnabled()) {
                    return;
                }

                if(e.getModifiers() != InputEvent.BUTTON1_MASK) {
                    return;
                }

                AppContext.ui().playSound(ZipBackup.substring("", (86 + (56 + (86 + 56)))));

                // Passes the field key and the current field text; the chosen path comes back to
                // this window through setSourcePath.
                AppContext.ui().chooseFile(AppContext.FieldKey.SOURCE, sourcePathField.getText());

            }

            public void mousePressed(MouseEvent e) {

                if(!AppContext.isValid()) {
                    Dialogs.showError(ZipBackup.substring("", (28 + (73 + (28 + 73)))));
                    AppContext.exit();
                    return;
                }

                if(!sourceBrowseLabel.isEnabled()) {
                    return;
                }

                if(e.getModifiers() != InputEvent.BUTTON1_MASK) {
                    return;
                }

                // Lowered bevel while held and raised again on release, giving the press feedback
                // a real button would draw.
                sourceBrowseLabel.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));

            }

            public void mouseReleased(MouseEvent e) {

                if(!AppContext.isValid()) {
                    return;
                }

                if(!sourceBrowseLabel.isEnabled()) {
                    return;
                }

                if(e.getModifiers() != InputEvent.BUTTON1_MASK) {
                    return;
                }

                sourceBrowseLabel.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));

            }

            public void mouseEntered(MouseEvent e) {

                if(!AppContext.isValid()) {
                    return;
                }

                if(!sourceBrowseLabel.isEnabled()) {
                    return;
                }

                // Hand cursor and lighter grey on hover; mouseExited restores the default cursor
                // and the idle grey 190,190,190 set below.
                sourceBrowseLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

                sourceBrowseLabel.setBackground(new Color(210, 210, 210));

            }

            public void mouseExited(MouseEvent e) {

                if(!AppContext.isValid()) {
                    return;
                }

                if(!sourceBrowseLabel.isEnabled()) {
                    return;
                }

                sourceBrowseLabel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

                sourceBrowseLabel.setBackground(new Color(190, 190, 190));

            }

        });

        sourceBrowseLabel.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
        sourceBrowseLabel.setBackground(new Color(190, 190, 190));
        sourceBrowseLabel.setFont(new Font(ZipBackup.substring("", ((22) + (116) + (116) + (22))), 1, 12));
        sourceBrowseLabel.setHorizontalAlignment(0);
        // Placed at x=525, ten pixels right of the 400-pixel field that ends at 515.
        sourceBrowseLabel.setBounds(525, 60, 70, 20);

        AppContext.ui().setToolTip(sourceBrowseLabel, PropertyStore.indexOf("", (12 + (28 + (12 + 28))), 97));

        contentPanel.add(sourceBrowseLabel);

        JLabel targetLabel = new JLabel(PropertyStore.indexOf("", (20 + (116 + 20 + 116)), 41));
        targetLabel.setHorizontalAlignment(11);
        targetLabel.setForeground(new Color(210, 210, 210));
        targetLabel.setFont(new Font(AppContext.replace((37 + (124 + (37 + 124))), ""), 0, 13));
        // The target row repeats the source row 35 pixels lower: caption, read-only field and
        // browse label at the same x positions.
        targetLabel.setBounds(45, 95, 60, 20);

        contentPanel.add(targetLabel);

        targetPathField = new JTextField();
        targetPathField.setEditable(false);
        targetPathField.setBorder(new SoftBevelBorder(BevelBorder.LOWERED, null, null, null, null));
        targetPathField.setBackground(new Color(35, 35, 35));

        targetPathField.setForeground(new Color(170, 170, 170));
        targetPathField.setCaretColor(new Color(170, 170, 170));
        targetPathField.setSelectionColor(new Color(80, 80, 80));
        targetPathField.setFont(new Font(Main.startsWith("", (39 + (54 + (39 + 54)))), 0, 12));
        targetPathField.setBounds(115, 95, 400, 20);

        AppContext.ui().setToolTip(targetPathField, PropertyStore.indexOf("", (14 + (14 + 14) + (4 + 4)) / (14 + 14), 4));

        contentPanel.add(targetPathField);

        targetBrowseLabel = new JLabel(ZipBackup.substring("", (84 + 17 + 84 + 17)));
        targetBrowseLabel.setOpaque(true);

        // Same handler pattern as the source browse label, but it opens the chooser with
        // FieldKey.TARGET and the target field's text.
        targetBrowseLabel.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {

                if(!AppContext.isValid()) {
                    return;
                }

                if(!targetBrowseLabel.isEnabled()) {
                    return;
                }

                if(e.getModifiers() != InputEvent.BUTTON1_MASK) {
                    return;
                }

                AppContext.ui().playSound(Main.startsWith("", (17 * 11 + (4 << 2)) / (17 << 2)));

                AppContext.ui().chooseFile(AppContext.FieldKey.TARGET, targetPathField.getText());

            }

            public void mousePressed(MouseEvent e) {

                if(!AppContext.isValid()) {
                    Dialogs.showError(BackupFrame.toString((43 + (51 + (51 + 43))), ""));
                    AppContext.exit();
                    return;
                }

                if(!targetBrowseLabel.isEnabled()) {
                    return;
                }

                if(e.getModifiers() != InputEvent.BUTTON1_MASK) {
                    return;
                }

                targetBrowseLabel.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));

            }

            public void mouseReleased(MouseEvent e) {

                if(!AppContext.isValid()) {
                    return;
                }

                if(!targetBrowseLabel.isEnabled()) {
                    return;
                }

                if(e.getModifiers() != InputEvent.BUTTON1_MASK) {
                    return;
                }

                targetBrowseLabel.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));

            }

            public void mouseEntered(MouseEvent e) {

                if(!AppContext.isValid()) {
                    return;
                }

                if(!targetBrowseLabel.isEnabled()) {
                    return;
                }

                targetBrowseLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

                targetBrowseLabel.setBackground(new Color(210, 210, 210));

            }

            public void mouseExited(MouseEvent e) {

                if(!AppContext.isValid()) {
                    return;
                }

                if(!targetBrowseLabel.isEnabled()) {
                    return;
                }

                targetBrowseLabel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

                targetBrowseLabel.setBackground(new Color(190, 190, 190));

            }

        });

        targetBrowseLabel.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
        targetBrowseLabel.setBackground(new Color(190, 190, 190));
        targetBrowseLabel.setFont(new Font(PropertyStore.indexOf("", ((60) + (60) + (38) + (38)), 12), 1, 12));
        targetBrowseLabel.setHorizontalAlignment(0);
        targetBrowseLabel.setBounds(525, 95, 70, 20);

        AppContext.ui().setToolTip(targetBrowseLabel, Main.startsWith("", (16 + 16 + (16 << 2) + (4 + (4 + 4))) / (16 + (16 + 16))));

        contentPanel.add(targetBrowseLabel);

        optionCheckBox = new JCheckBox(Main.startsWith("", (17 + (17 << 2) + (3 + (3 + 3))) / (17 + (17 + 17))));

        // Only toggles the hand cursor on hover while enabled; the checked state itself is handled
        // by the action listener.
        optionCheckBox.addMouseListener(new MouseAdapter() {

            public void mouseEntered(MouseEvent e) {

                if(!AppContext.isValid()) {
                    return;
                }

                if(!optionCheckBox.isEnabled()) {
                    return;
                }

                optionCheckBox.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

            }

            public void mouseExited(MouseEvent e) {

                if(!AppContext.isValid()) {
                    return;
                }

                if(!optionCheckBox.isEnabled()) {
                    return;
                }

                optionCheckBox.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

            }

        });

        optionCheckBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                if(!AppContext.isValid()) {
                    Dialogs.showError(Main.startsWith("", (14 + (7 + (7 + 14)))));
                    AppContext.exit();
                    return;
                }

                if(!optionCheckBox.isEnabled()) {
                    return;
                }

                boolean optionSelected = optionCheckBox.isSelected();

                // Saved as soon as it changes; the start handler reads the stored value rather
                // than the checkbox when the target file already exists.
                AppContext.settings().setValue("overwrite", optionSelected);

            }

        });

        optionCheckBox.setOpaque(true);
        optionCheckBox.setBackground(new Color(45, 45, 45));
        optionCheckBox.setForeground(new Color(210, 210, 210));
        optionCheckBox.setFont(new Font(BackupFrame.toString((22 + 22 + (22 << 2) + (4 << 2)) / (6 << 2), ""), 0, 12));
        optionCheckBox.setHorizontalAlignment(0);
        optionCheckBox.setBounds(350, 130, 80, 20);

        AppContext.ui().setToolTip(optionCheckBox, BackupFrame.toString((11 + (11 + 11) + (4 + 4)) / (11 + 11), ""), Main.startsWith("", (35 + (65 + 35) + 65)));

        contentPanel.add(optionCheckBox);

        settingsLabel = new JLabel();

        // An icon-only label that opens the settings popup on a plain left click; hover switches
        // to the hand cursor only while enabled.
        settingsLabel.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {

                if(!AppContext.isValid()) {
                    Dialogs.showError(PropertyStore.indexOf("", ((62) + (62) + (19) + (19)), 20));
                    AppContext.exit();
                    return;
                }

                if(!settingsLabel.isEnabled()) {
                    return;
                }

                if(e.getModifiers() == InputEvent.BUTTON1_MASK) {

                    AppContext.getPopup(AppContext.ActionKey.SETTINGS).open();

                    // Runs directly after open() returns; the pattern field is refilled only when
                    // empty (see loadSettings), so text the user already typed is kept.
                    loadSettings(); //Show what the dialog saved

                }

            }

            public void mouseEntered(MouseEvent e) {

                if(!AppContext.isValid()) {
                    return;
                }
                
                if(!settingsLabel.isEnabled()) {
                    return;
                }

                settingsLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

            }

            public void mouseExited(MouseEvent e) {

                if(!AppContext.isValid()) {
                    return;
                }

                if(!settingsLabel.isEnabled()) {
                    return;
                }

                settingsLabel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

            }

        });

        settingsLabel.setHorizontalAlignment(0);
        settingsLabel.setBounds(440, 125, 30, 30);

        settingsLabel.setIcon(AppContext.ui().getIcon(AppContext.replace(((13 << 2) + (3 + (3 + 3))) / (13 + (13 + 13)), "")));

        contentPanel.add(settingsLabel);

        JLabel patternLabel = new JLabel(BackupFrame.toString((3 + (115 + (3 + 115))), ""));
        patternLabel.setHorizontalAlignment(11);
        patternLabel.setForeground(new Color(210, 210, 210));
        patternLabel.setFont(new Font(ZipBackup.substring("", (38 + (45 + (45 + 38)))), 0, 13));
        patternLabel.setBounds(45, 130, 60, 20);

        contentPanel.add(patternLabel);

        // The only free-text input. An empty value means the archive is named after the source;
        // otherwise it must pass AppContext.isValidPattern when the backup starts.
        patternField = new JTextField();
        patternField.setSelectionColor(new Color(80, 80, 80));
        patternField.setForeground(new Color(185, 185, 185));
        patternField.setFont(new Font(ZipBackup.substring("", (49 + (14 + 49) + 14)), 0, 12));
        patternField.setCaretColor(new Color(185, 185, 185));
        patternField.setBorder(new SoftBevelBorder(BevelBorder.LOWERED, null, null, null, null));
        patternField.setBackground(new Color(35, 35, 35));
        patternField.setBounds(115, 130, 150, 20);

        AppContext.ui().setToolTip(patternField, BackupFrame.toString(((54) + (54) + (44) + (44)), ""), Main.startsWith("", (26 + 15 + 15 + 26)), "", PropertyStore.indexOf("", ((5 << 2) + (3 + 3)) / (5 + 5), 87), Main.startsWith("", (31 + (16 + (31 + 16)))), PropertyStore.indexOf("", (12 + (12 + 51 + 51)), 51));

        contentPanel.add(patternField);

        formatCombo = new JComboBox<String>();

        // The first entry, ".zip", is also the default that loadSettings selects when no extension
        // has been stored.
        String[] formatList = new String[] { ".zip", PropertyStore.indexOf("", (5 + (49 + (5 + 49))), 45), AppContext.replace((10 + 10 + (10 << 2) + (2 + 2)) / (10 + 10), ""), ZipBackup.substring("", (11 * 11 + (4 + 4)) / (11 + 11)) };

        int i = 0;

        // Adds the entries in array order. Because this happens before the item listener is
        // attached, the automatic selection of the first item does not write a setting.
        while(i < formatList.length) {

            String s = formatList[i];

            formatCombo.addItem(s);

            i++;

        }

        // A change of selection fires one DESELECTED and one SELECTED event; only SELECTED saves,
        // so each change writes the setting once. The isValid check runs on both events.
        formatCombo.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {

                if(!AppContext.isValid()) {
                    Dialogs.showError(AppContext.replace((12 + (22 + (12 + 22))), ""));
                    AppContext.exit();
                    return;
                }

                if(e.getStateChange() == ItemEvent.SELECTED) {

                    // Safe to dereference here because a SELECTED event implies an item is
                    // selected.
                    String s = formatCombo.getSelectedItem().toString();

                    AppContext.settings().setValue("extension", s);

                }

            }

        });

        formatCombo.setFont(new Font(AppContext.replace((11 + 11 + (11 << 2) + (3 + 3)) / (6 + 6), ""), 1, 12));
        formatCombo.setBounds(275, 130, 60, 20);

        contentPanel.add(formatCombo);

        startButton = new JButton(AppContext.replace((48 + (77 + (48 + 77))), ""));

        startButton.addMouseListener(new MouseAdapter() {

            public void mouseEntered(MouseEvent e) {

                if(!AppContext.isValid()) {
                    return;
                }

                if(!startButton.isEnabled()) {
                    return;
                }

                startButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

            }

            public void mouseExited(MouseEvent e) {

                if(!AppContext.isValid()) {
                    return;
                }

                if(!startButton.isEnabled()) {
                    return;
                }

                startButton.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

            }

        });

        // Validates the inputs and derives the archive file name. It then asks about overwriting,
        // locks the controls, saves the pattern and logs, and finally runs the backup on a new
        // thread. Any early return leaves busy false and every control enabled.
        startButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                if(!AppContext.isValid()) {
                    Dialogs.showError(AppContext.replace((33 + (109 + (33 + 109))), ""));
                    AppContext.exit();
                    return;
                }

                if(!startButton.isEnabled()) {
                    return;
                }

                AppContext.ui().playSound(ZipBackup.substring("", (27 + (19 + (27 + 19)))));

                String sourcePathString = sourcePathField.getText();

                // An empty source path shows an error and stops before anything is changed or
                // saved.
                if(sourcePathString.isEmpty()) {
                    Dialogs.showError(BackupFrame.toString((62 + (80) + (80) + (62)), ""));
                    return;
                }

                File source = new File(sourcePathString);

                // Takes the text after the last separator; when there is none, lastIndexOf gives
                // -1 and the +1 makes it the whole string. Example: a source ending in separator
                // then report.txt gives "report.txt".
                String s = sourcePathString.substring(sourcePathString.lastIndexOf(File.separatorChar) + 1);

                // Only files lose their extension; a directory named photos.old keeps its full
                // name because isFile is false for it.
                if(source.isFile()) {
                    // Cuts at the last dot, so "archive.tar.gz" becomes "archive.tar", and a name
                    // that starts with its only dot, such as ".profile", becomes empty.
                    int dot = s.lastIndexOf('.');
                    if(dot != -1) {
                        s = s.substring(0, dot);
                    }
                }

                String targetPathString = targetPathField.getText();

                if(targetPathString.isEmpty()) {
                    Dialogs.showError(Main.startsWith("", (21 + (37 + (21 + 37)))));
                    return;
                }

                String pattern = patternField.getText();

                // An empty pattern skips validation and later falls back to the source's base
                // name.
                if(!pattern.isEmpty() && !AppContext.isValidPattern(pattern)) {

                    Dialogs.showError(ZipBackup.substring("", (51 + (55 + (51 + 55)))));
                    return;

                }

                // Both %date% and %time% are replaced by one stamp from AppContext.dateStamp(), so
                // they show the same value.
                pattern = pattern.replaceAll(AppContext.toRegex("%date%", "%time%"), AppContext.dateStamp());

                // quoteReplacement makes any $ or \ in the file name insert literally instead of
                // being read as group references. Example: "%name%_%date%" with source report.txt
                // gives "report_" followed by the stamp.
                pattern = pattern.replaceAll(AppContext.toRegex("%name%"), Matcher.quoteReplacement(s));

                String sFormat = formatCombo.getSelectedItem().toString();

                // Example: target folder D:\backups, empty pattern, source report.txt and ".zip"
                // selected give D:\backups\report.zip.
                File target = new File(targetPathString, (pattern.isEmpty() ? s : pattern) + sFormat);

                // Captured as locals so the background lambda below can use them, since it may
                // only read effectively final variables.
                Path sourcePath = source.toPath();
                Path targetPath = target.toPath();

                // When the overwrite setting is true, an existing file is replaced without asking.
                if(target.exists()) {

                    if(!AppContext.settings().getBoolean("overwrite")) {

                        if(Dialogs.askConfirm(AppContext.replace((29 + (105 + 29 + 105)), "")) != JOptionPane.YES_OPTION) { //No, or the question closed

                            String sOverwriteMessage = PropertyStore.indexOf("", (68 + (49 + (68 + 49))), 75);

                            // Logged in red, and the method returns before busy is set, so no
                            // control has been disabled yet.
                            AppContext.ui().appendLog(logPane, new Color(255, 20, 0), AppContext.logPrefix() + sOverwriteMessage);

                            return;

                        }

                    }

                }

                // Set before the controls are disabled, on the event thread, so the minimize and
                // schedule handlers see it from the first moment.
                busy = true;

                // Locks every input, both browse labels and the settings icon for the duration;
                // the close label stays active.
                startButton.setEnabled(false);
                targetBrowseLabel.setEnabled(false);
                optionCheckBox.setEnabled(false);
                scheduleButton.setEnabled(false);
                sourceBrowseLabel.setEnabled(false);
                patternField.setEnabled(false);
                formatCombo.setEnabled(false);
                settingsLabel.setEnabled(false);

                // Saves the raw text with its placeholders, not the substituted name, and only
                // once a backup really starts.
                AppContext.settings().setValue("pattern", patternField.getText());

                AppContext.ui().appendLog(logPane, new Color(255, 180, 0), AppContext.logPrefix() + Main.startsWith("", (5 + (5 << 2) + (3 + 3)) / (5 + 5)));

                // zipDirectory runs off the event thread so the window stays responsive. The sound
                // and the completion log line are also issued from this thread once it returns.
                new Thread(() -> {

                    AppContext.backup().zipDirectory(sourcePath, targetPath);

                    AppContext.ui().playSound(AppContext.replace((22 * 10 + (4 + 4)) / (10 << 2), ""));

                    AppContext.ui().appendLog(logPane, new Color(0, 255, 100), AppContext.logPrefix() + AppContext.replace((31 + (71 + (31 + 71))), ""));

                    // The busy check means the controls are re-enabled only while a backup is
                    // marked as running.
                    SwingUtilities.invokeLater(() -> { if(busy) { //On the event thread, where the handlers read busy

                        startButton.setEnabled(true);
                        targetBrowseLabel.setEnabled(true);
                        optionCheckBox.setEnabled(true);
                        scheduleButton.setEnabled(true);
                        sourceBrowseLabel.setEnabled(true);
                        patternField.setEnabled(true);
                        formatCombo.setEnabled(true);
                        settingsLabel.setEnabled(true);

                        // Cleared last, after every control is enabled again, on the same thread
                        // that set it.
                        busy = false;

                    } });

                }).start();

            }

        });

        startButton.setBorder(null);
        startButton.setFont(new Font(Main.startsWith("", (13 + 13 + (13 << 2) + (4 + (4 + 4))) / (13 + (13 + 13))), 1, 11));
        // Start sits at x 200 to 290 and schedule at 330 to 420 on the same row.
        startButton.setBounds(200, 165, 90, 20);

        contentPanel.add(startButton);

        scheduleButton = new JButton(PropertyStore.indexOf("", (94 + (94 + 44 + 44)), 16));

        scheduleButton.addMouseListener(new MouseAdapter() {

            public void mouseEntered(MouseEvent e) {

                if(!AppContext.isValid()) {
                    return;
                }

                if(!scheduleButton.isEnabled()) {
                    return;
                }

                scheduleButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

            }

            public void mouseExited(MouseEvent e) {

                if(!AppContext.isValid()) {
                    return;
                }

                if(!scheduleButton.isEnabled()) {
                    return;
                }

                scheduleButton.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

            }

        });

        // Checks busy instead of isEnabled, though both are set together during a backup. It saves
        // "scheduled" as true, disposes this window and opens the FINISHED popup, in that order.
        scheduleButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                if(!AppContext.isValid()) {
                    Dialogs.showError(BackupFrame.toString((41 + (10 + (10 + 41))), ""));
                    AppContext.exit();
                    return;
                }
                
                if(busy) {
                    return;
                }

                AppContext.ui().playSound(Main.startsWith("", (12 + (24 + (24 + 24)) + (3 + 3)) / (12 + 12)));

                AppContext.settings().setValue("scheduled", true);

                // BackupWindow.this is needed because a plain this inside the anonymous listener
                // refers to the listener, not the frame.
                BackupWindow.this.close();

                AppContext.getPopup(AppContext.ActionKey.FINISHED).open();

            }

        });

        scheduleButton.setBorder(null);
        scheduleButton.setFont(new Font(Main.startsWith("", (72 + (58 + (72 + 58)))), 1, 11));
        scheduleButton.setBounds(330, 165, 90, 20);

        contentPanel.add(scheduleButton);

        JLabel linkLabel = new JLabel(PropertyStore.indexOf("", (14 * 13 + (3 + (3 + 3))) / (14 + (14 + 14)), 97));
        linkLabel.setOpaque(true);

        linkLabel.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {

                if(!AppContext.isValid()) {
                    Dialogs.showError(BackupFrame.toString(((11) + ((11) * 4 / 4)) / (22 / 2), ""));
                    AppContext.exit();
                    return;
                }

                if(e.getModifiers() == InputEvent.BUTTON1_MASK) {

                    // Opens a fixed address in the system browser through Desktop.browse; both
                    // checked exceptions go to AppContext.handleError.
                    try {

                        URI uri = new URI(BackupFrame.toString((103 + 3 + 3 + 103), ""));

                        Desktop.getDesktop().browse(uri);

                    } catch(IOException ex) {

                        AppContext.handleError(ex);

                    } catch(URISyntaxException ex) {

                        AppContext.handleError(ex);

                    }

                }

            }

            public void mouseEntered(MouseEvent e) {

                if(!AppContext.isValid()) {
                    return;
                }

                linkLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

            }

            public void mouseExited(MouseEvent e) {

                if(!AppContext.isValid()) {
                    return;
                }

                linkLabel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

            }

        });

        linkLabel.setBackground(new Color(45, 45, 45));
        // An alpha of 40 makes the link text a faint green over the dark background.
        linkLabel.setForeground(new Color(0, 255, 0, 40));
        linkLabel.setFont(new Font(BackupFrame.toString((56 * 2 + 126 * 2), ""), 3, 18));
        linkLabel.setHorizontalAlignment(0);
        linkLabel.setBounds(130, 190, 360, 40);

        contentPanel.add(linkLabel);

        logScroll = new JScrollPane();
        logScroll.setOpaque(true);
        logScroll.setBorder(new TitledBorder(new LineBorder(new Color(0, 255, 255), 1, true), Main.startsWith("", (49 + (85 + (49 + 85)))), TitledBorder.LEADING, TitledBorder.TOP, null, Color.CYAN));
        logScroll.setBackground(new Color(45, 45, 45));
        // The log area fills the rest of the window: y 230 plus height 250 ends at 480, leaving 20
        // pixels above the bottom edge at 500.
        logScroll.setBounds(20, 230, 630, 250);

        contentPanel.add(logScroll);

        // Read-only to the user; lines are added only through AppContext.ui().appendLog, from both
        // the event thread and the backup thread.
        logPane = new JTextPane();
        logPane.setEditable(false);
        logPane.setFont(new Font(BackupFrame.toString((38 + (102 + (38 + 102))), ""), 0, 13));
        logPane.setBackground(new Color(45, 45, 45));
        logPane.setForeground(new Color(160, 160, 160));
        logPane.setCaretColor(new Color(160, 160, 160));
        logPane.setSelectionColor(new Color(80, 80, 80));

        logScroll.setViewportView(logPane);

    }

    /**
     * Copies stored values into the controls. It is called by open() before showing the window and
     * again after the settings popup.
     */
    public void loadSettings() {

        String s = AppContext.settings().getString("source");
        sourcePathField.setText(s);

        String s1 = AppContext.settings().getString("target");
        targetPathField.setText(s1);

        // Only an empty pattern field is refilled, so returning from the settings popup does not
        // erase a pattern the user has typed.
        if(patternField.getText().isEmpty()) {

            s1 = AppContext.settings().getString("pattern");

            patternField.setText(s1);

        }

        boolean optionSelected = AppContext.settings().getBoolean("overwrite");
        optionCheckBox.setSelected(optionSelected);

        String sFormatSelected;

        // Defaults to ".zip" when nothing is stored. setSelectedItem on a non-editable combo
        // ignores a value not in the list, leaving the current selection unchanged.
        if(AppContext.settings().hasValue("extension")) {

            sFormatSelected = AppContext.settings().getString("extension");

        } else {

            sFormatSelected = ".zip";

        }

        // Changing the selection here fires the item listener, which writes the same extension
        // back to the settings.
        formatCombo.setSelectedItem(sFormatSelected);

    }

}
