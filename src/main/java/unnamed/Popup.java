package unnamed;

//====================================|
/**
 * Interface for the application's popup windows.
 */
public interface Popup 
{
	public void open(); //Shows the popup
	public void close(); //Closes the popup
	public boolean isOpen(); //True if the popup is open
	public void setSourcePath(String path); //Sets the path to back up
	public void setTargetPath(String path); //Sets the folder of the archive
//------------------------|------------------------------------------|---------------------------
}
