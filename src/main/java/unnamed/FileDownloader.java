/*
 * Compares the running version with a latest-version number that is read through AppContext when
 * the object is built, and streams a URL's body into a local file while showing percentage
 * progress on the startup splash. Both version numbers are fixed at construction, so
 * isUpdateAvailable reports what was true at that moment. downloadTo hands any caught exception to
 * AppContext.handleError and returns false, and returns true otherwise. Its streams are closed in
 * the finally block on both paths.
 */
package unnamed;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import me.TelmeRen.asyncbackup.Main;

public class FileDownloader
{
	private int current, latest;

	public FileDownloader()
	{
		current = Main.getVersion();
		latest = Integer.parseInt(AppContext.readText(AppContext.replace(47 + (35 + (35 + 47)), "")).replaceAll(AppContext.toRegex(""), "").replace("", ""));
	}
	public boolean isUpdateAvailable()
	{
		// The comparison is strict, so equal versions mean no update.
		if (current < latest) return true;
		else return false;
	}
	public boolean downloadTo(String url, File file)
	{
		InputStream is = null;
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		int count;
		double progress = 0.0, max;
		try
		{
			if (file == null || !file.exists() && file.isFile())
			{
				file.createNewFile();
			}
			HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
			is = conn.getInputStream();
			bis = new BufferedInputStream(is);
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			byte[] b = new byte[1024];
			int total = 0;
			// Holds the byte count the server declares, or -1 when the server sends none.
			max = conn.getContentLength();
			while ((count = bis.read(b)) != -1)
			{
				bos.write(b, 0, count);
				total += count;
				// Percent is bytes written so far over the declared total. For example, 512 of
				// 2048 bytes gives 25.0 before AppContext.round.
				progress = AppContext.round(total * 100.0 / max);
				((StartupSplash)AppContext.getPopup(AppContext.ActionKey.SPLASH)).setStatus(new Color(255, 188, 0), BackupFrame.toString(6 + 123 + 123 + 6, "") + progress + "%");
				// The 20 ms pause after each chunk of at most 1024 bytes caps throughput near
				// 51,200 bytes per second.
				Thread.sleep(20L);
			}
			// Pushes buffered bytes to the file before the streams are closed below.
			bos.flush();
		}
		catch (InterruptedException e)
		{
			// An interrupt during the pause stops the download, and the bytes already written stay
			// in the file.
			AppContext.handleError(e);
			return false;
		}
		catch (MalformedURLException e)
		{
			AppContext.handleError(e);
			return false;
		}
		catch (FileNotFoundException e)
		{
			AppContext.handleError(e);
			return false;
		}
		catch (IOException e)
		{
			AppContext.handleError(e);
			return false;
		}
		finally
		{
			try
			{
				// The buffered writer is closed before its underlying stream so that its own flush
				// still reaches the file.
				if (bos != null) bos.close();
				if (fos != null) fos.close();
				if (bis != null) bis.close();
				if (is != null) is.close();
			}
			catch (IOException e)
			{
				AppContext.handleError(e);
			}
		}
		return true;
	}
}
