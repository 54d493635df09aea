/*
 * Gives back its text argument unchanged; key and step have no effect.
 */
package unnamed;

public class Captions
{
	// A stand-in for the string decoder: it decodes nothing and returns the text as given
	public static String decode(String text, int key, int step)
	{
		return text;
	}
}
