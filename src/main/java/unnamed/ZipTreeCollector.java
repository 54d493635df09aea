/*
 * Records one ZipEntry for each directory and file a walk visits. Each entry is named by its path
 * relative to the parent of the starting directory, with forward slashes, so the start directory's
 * own name becomes the top folder. A directory entry ends in "/" and is added before its contents.
 * If a file cannot be read, a message is printed and the exception is rethrown.
 */
package unnamed;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;

public class ZipTreeCollector extends SimpleFileVisitor<Path>
{
	private Path root;
	private List<ZipEntry> entries;

	public ZipTreeCollector(Path dir) throws IOException
	{
		root = dir; //Entries are named from its parent: resolveSibling("") gives an empty path where dir names none
		entries = new ArrayList<ZipEntry>();
	}
	@Override
	public FileVisitResult visitFile(Path file, BasicFileAttributes attr) throws IOException
	{
		// With root /home/u/docs, the file /home/u/docs/a/b.txt becomes "docs/a/b.txt". Backslash
		// separators become '/'.
		String entryName = root.resolveSibling("").relativize(file).toString().replace("\\", "/");
		ZipEntry entry = new ZipEntry(entryName);
		entries.add(entry);
		return FileVisitResult.CONTINUE;
	}
	@Override
	public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attr) throws IOException
	{
		String entryName = root.resolveSibling("").relativize(dir).toString().replace("\\", "/");
		// The trailing '/' is what makes ZipEntry.isDirectory report true.
		ZipEntry entry = new ZipEntry(entryName + "/");
		entries.add(entry);
		return FileVisitResult.CONTINUE;
	}
	@Override
	public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException
	{
		System.err.format(ZipBackup.substring("", 77 + (59 + (77 + 59))), file);
		// Rethrowing ends the walk with this exception.
		throw exc;
	}
	public List<ZipEntry> getEntries()
	{
		// Returns the internal list itself, in visit order.
		return entries;
	}
}
