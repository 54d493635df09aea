/*
 * Keeps settings as key=value lines in settings.properties in the working directory. Every lookup
 * re-reads the whole file, and every write rewrites it in full. ensureFileExists must run first
 * because it sets the file field that the other instance methods read; when the file is missing it
 * creates it and writes default values. loadEntries drops exact repeat lines. setValue replaces
 * the first line with a matching key or appends a new one, and the typed getters parse the raw
 * text that getValue returns.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.filechooser.FileSystemView;

public class PropertyStore
{
	private File file;

	public void ensureFileExists() throws IOException
	{
		file = new File("settings.properties");
		if (!file.exists())
		{
			file.createNewFile();
			// Each setValue call rereads and rewrites the file, so the defaults land one line at a
			// time in this order.
			setValue(AppContext.replace(51 + (38 + 51) + 38, ""), indexOf("", 42 + (49 + 42) + 49, 28));
			setValue(ZipBackup.substring("", 67 + (13 + (67 + 13))), indexOf("", 95 + (95 + 38 + 38), 5));
			setValue("source", FileSystemView.getFileSystemView().getHomeDirectory().getPath());
			setValue("target", FileSystemView.getFileSystemView().getHomeDirectory().getPath());
			setValue("pattern", "");
			setValue("extension", ".zip");
			setValue("overwrite", false);
			setValue("scheduled", false);
			setValue("interval", 0);
			setValue("limit", 80.0);
			setValue("flag", false);
			setValue("auto", true);
		}
	}
	public List<String> loadEntries()
	{
		// Lines keep the order in which they first appear, and an identical later line is skipped.
		List<String> entries = Collections.synchronizedList(new ArrayList<String>());
		FileInputStream readf1 = null;
		InputStreamReader readf2 = null;
		BufferedReader readf3 = null;
		try
		{
			readf1 = new FileInputStream(file);
			readf2 = new InputStreamReader(readf1, StandardCharsets.UTF_8);
			readf3 = new BufferedReader(readf2);
			String str = null;
			while ((str = readf3.readLine()) != null)
			{
				if (entries.contains(str)) continue;
				entries.add(str);
			}
		}
		catch (IOException e)
		{
			AppContext.handleError(e);
		}
		finally
		{
			try
			{
				readf3.close();
				readf2.close();
				readf1.close();
			}
			catch (IOException e)
			{
				AppContext.handleError(e);
			}
		}
		return entries;
	}
	public void setValue(String key, Object value)
	{
		// Entries must be read before the FileOutputStream below truncates the file. Reversing the
		// order would read an empty file and keep only this one key.
		List<String> entries = loadEntries();
		FileOutputStream writef1 = null;
		OutputStreamWriter writef2 = null;
		BufferedWriter writef3 = null;
		boolean match = false;
		try
		{
			writef1 = new FileOutputStream(file);
			writef2 = new OutputStreamWriter(writef1, StandardCharsets.UTF_8);
			writef3 = new BufferedWriter(writef2);
			synchronized(writef3)
			{
				if (!entries.isEmpty())
				{
					for (int i=0; i < entries.size(); i++)
					{
						String value2 = entries.get(i);
						// The key is the text before the first '=', so "a=b=c" has key "a" and
						// value "b=c".
						if (!key.equals(value2.substring(0, value2.indexOf('=')))) continue;
						match = true;
						entries.set(i, key + "=" + value.toString());
						break;
					}
					// An unknown key is appended after all existing lines.
					if (!match) entries.add(key + "=" + value.toString());
					for (String value2 : entries)
					{
						writef3.write(value2 + '\n');
					}
				}
				else
				{
					// An empty file ends up holding just this one line.
					writef3.write(key + "=" + value.toString() + '\n');
				}
				writef3.flush();
			}
		}
		catch (IOException e)
		{
			AppContext.handleError(e);
		}
		finally
		{
			try
			{
				writef3.close();
				writef2.close();
				writef1.close();
			}
			catch (IOException e)
			{
				AppContext.handleError(e);
			}
		}
	}
	public boolean hasValue(String key)
	{
		List<String> entries = loadEntries();
		if (entries.isEmpty()) return false;
		for (String value : entries)
		{
			if (key.equals(value.substring(0, value.indexOf('=')))) value = value.substring(value.indexOf('=')+1);
			else continue;
			// Only the first line with a matching key decides the result. It is false when that
			// value is empty or equals, ignoring case, the string from ZipBackup.substring.
			if (value != null && !value.isEmpty() && !value.equalsIgnoreCase(ZipBackup.substring("", 61 + (6 + (61 + 6))))) return true;
			else return false;
		}
		return false;
	}
	public Object getValue(String key)
	{
		String value = null;
		List<String> entries = loadEntries();
		// A missing key yields null, which getString turns into the text "null".
		if (entries.isEmpty()) return value;
		for (String entry : entries)
		{
			if (key.equals(entry.substring(0, entry.indexOf('=')))) value = entry.substring(entry.indexOf('=')+1);
			else continue;
			break;
		}
		return value;
	}
	public String getString(String key)
	{
		return String.valueOf(getValue(key));
	}
	public double getDouble(String key)
	{
		// A missing key makes toString throw NullPointerException, and non-numeric text throws
		// NumberFormatException; the same holds for getInt.
		return Double.parseDouble(getValue(key).toString());
	}
	public int getInt(String key)
	{
		return Integer.parseInt(getValue(key).toString());
	}
	public boolean getBoolean(String key)
	{
		// Any text other than "true", ignoring case, gives false.
		return Boolean.parseBoolean(getValue(key).toString());
	}
	// Decodes a string by XOR-ing each char with a rolling key
	public static String indexOf(String str, int key, int step)
	{
		// The key is raised by 6 before the first character and then grows by step after each one.
		key += 6;
		char[] ciph = str.toCharArray();
		int len = ciph.length;
		// Java precedence makes this 4 << 5 = 128, minus 1 = 127, XOR 32 = 95. The mask therefore
		// never flips bit 5 of a character.
		int k = (4 << 4 + 1) - 1 ^ 0x20;
		for (int j = 0; j != len; j++)
		{
			ciph[j] ^= key & k;
			key += step;
		}
		// intern returns the pooled instance, so equal results share one String object.
		return String.valueOf(ciph, 0, len).intern();
	}
}
