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
	public void setHeading(String title); //Sets the title 
	public void setMessage(String message); //Sets the message of the popup
//------------------------|------------------------------------------|---------------------------
}
