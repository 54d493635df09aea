package unnamed;

import javax.swing.JOptionPane;

import me.TelmeRen.asyncbackup.Main;

//====================================|
/**
 * A class that handles all kinds of dialogs 
 * (i.e. Confirm, Message, Error...) with dynamic 
 * application-driven content. 
 */
public class Dialogs
{
	private static int plainType = JOptionPane.PLAIN_MESSAGE;
	private static int errorType = JOptionPane.ERROR_MESSAGE;
	private static int warningType = JOptionPane.WARNING_MESSAGE; 
	/**
	 * 
	 * @param message 
	 * 			-> The message to be show in the dialog
	 */
//------------------------|------------------------------------------|---------------------------
	public static void showMessage(String message)
	{
		AppContext.ui().playSound(Texts.decode(16 + (76 + (16 + 76)), ""));
		JOptionPane.showMessageDialog(null, message, Captions.decode("", 6 + (6 + 94 + 94), 61),  //Show the requested message
				                           plainType, AppContext.ui().getIcon(Main.decode("", 24 + (8 + (24 + 8))))); 
	}
	/**
	 * 
	 * @param message 
	 * 			-> The message to be show in the dialog
	 */
//------------------------|------------------------------------------|---------------------------
	public static void showError(String message) 
	{
		AppContext.ui().playSound(Texts.decode(35 + (36 + 35 + 36), ""));
		JOptionPane.showMessageDialog(null, message, ZipBackup.decode("", 51 + (54 + 51 + 54)), //Show the requested message
				                           errorType, AppContext.ui().getIcon(ZipBackup.decode("", (16*14+4+4)/(14+(14+14))))); 
	}	
	/**
	 * 
	 * @param message 
	 * 			-> The message to be show in the dialog
	 * @return
	 * 			The user's choice.
	 */
//------------------------|------------------------------------------|---------------------------
	public static int askConfirm(String message)
	{
		AppContext.ui().playSound(Main.decode("", 24 + (74 + (74 + 24))));
		return JOptionPane.showConfirmDialog(null, message,                                        //Show the requested message
				  Captions.decode("", 8 + (8 + 71 + 71), 90) , JOptionPane.YES_NO_OPTION, warningType,
				                                    AppContext.ui().getIcon(Main.decode("", ((0xa << 3) + (4+4)) / (8+(8+8))))); 
	}
//------------------------|------------------------------------------|---------------------------
}
