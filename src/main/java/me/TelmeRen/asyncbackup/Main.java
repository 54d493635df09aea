package me.TelmeRen.asyncbackup;

import java.io.File;

import javax.swing.UIManager;

import unnamed.AppContext;

public class Main 
{
 //------------------------|------------------------------------------------------------------
	private static int version = 100;
	private static File jarFile; //JarFile object
	//==================================================
	public static int getVersion()
	{
		return version;
	}
	public static File getJarFile() //Return the JarFile object
	{
		return jarFile;
	}
	//==================================================
	public static void main(String[] args) throws Exception
	{
		jarFile =                               													//Location of the running jar
				new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		AppContext.settings().ensureFileExists();
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName()); 						//Set desktop's Look&Feel 
		AppContext.init();														    						//Init application resources
		AppContext.getPopup(AppContext.ActionKey.MAIN).open(); 												//Show the main window
	}
//------------------------|------------------------------------------------------------------
	/**
	 * Decodes an obfuscated string with the given key.
	 */
	public static String decode(String s, int k) 
    {
		k += 0x2;
		char[] chars = s.toCharArray();
        int n = chars.length;
        char[] out = chars;
        int i = 0;
        int m = ((0x4 << 0x5) - 0x1) ^ 0x20;
        while (i != n)
        {
        	final int c = i++;
            out[c] = (char) (out[c] ^ (k&m));
            k += 0x3;
        }
        return (new String(out, 0, n)).intern();
    }
	// A stand-in for the string decoder: it decodes nothing and returns the text as given
	public static String startsWith(String s, int k)
	{
		return s;
	}
//------------------------|------------------------------------------------------------------
}
