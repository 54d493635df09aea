package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

//====================================|
/**
 * Provides low-level zip archiving 
 * functionalities.
 */
public class ZipBackup
{	
	/**
	 * Creates a zipped archive from the source 
	 * to the target directory.
	 * 
	 * @param source
	 * 			-> The working directory to backup.
	 * @param target
	 * 		    -> The destination to save the archive.
	 */
//------------------------|------------------------------------------|---------------------------
	public void zipDirectory(Path source, Path target)
	{
		File folder = target.toFile().getParentFile(); 			 //Parent folder of the archive
		if(!folder.isFile() && !folder.exists())		
			folder.mkdirs(); //Create folders if they don't exist
		File  zipFile = target.toFile();                   //The *.zip file
		try	
		{
			ZipTreeCollector zipTreeCollector = 
					 new ZipTreeCollector(source);   
                   Files.walkFileTree(source, zipTreeCollector);                  
			FileOutputStream zipFileMaker =                //Write to zipFile
					 new FileOutputStream(zipFile);                 
			ZipOutputStream zipFileWriter =      //Zip writer
					 new ZipOutputStream(zipFileMaker);      
			byte[] buffer = new byte[0x800];  
		try
		{
        for (ZipEntry entry : zipTreeCollector.getEntries()) 
		{
			final double limit =                         //Configured limit, 80 by default   
				(AppContext.settings().hasValue("limit") ?
				AppContext.settings().getDouble("limit") : 80.0); 
			if(limit > 0.0)
			{
				if(AppContext.usage() >= limit)
				{
					Dialogs.showError(new StringBuilder(decode
						("", (36+(23+36+23)))).append(limit).append(decode("", (78+78+35+35))).toString());     
					return;
				} 
			}	
			zipFileWriter.putNextEntry(entry);               
			if(!source.resolveSibling(entry.toString()).toFile().isDirectory())  
			{ //File entry is not a folder
				FileInputStream fileInputReader = 
					new FileInputStream(source.resolveSibling(entry.toString())
							              .toString());     //Open the file
				int length; //Number of bytes read
				try
				{
					while((length = fileInputReader.read(buffer)) > 0)  
					{
						zipFileWriter.write(buffer, 0, length);     //Write to the zip archive
					}
				}
				finally
				{
					fileInputReader.close(); //Also where a read or a write fails
				}
			}
			zipFileWriter.closeEntry();
		}
		}
		finally
		{
			zipFileWriter.close(); //Close writer (save changes), also where the limit or an error stops the backup
		}
		} 
		catch (FileNotFoundException fnfe) {
			AppContext.handleError(fnfe);
		}
		catch (IOException ioex) {
			AppContext.handleError(ioex);
		}
	}
//------------------------|------------------------------------------|---------------------------
	/**
	 * Decodes an obfuscated string with the given key.
	 */
	public static String decode(String s, int k) 
    { 
		k -= 0x2;
		char[] chars = s.toCharArray();
        int n = chars.length;
        char[] out = chars;
        int i = 0;
        int m =                                    //Mask
                 ((0x2 << 0x1) << 0x5) - 0x1;
        m^= 0x20;
        while (i != n)
        {
        	final int c = i++;
            out[c] = (char) (out[c] ^ (k&m));
            k++;
        }
        return (new String(out, 0, n)).intern();
    }
	// A stand-in for the string decoder: it decodes nothing and returns the text as given
	public static String substring(String s, int k)
	{
		return s;
	}
//------------------------|------------------------------------------|---------------------------
}
