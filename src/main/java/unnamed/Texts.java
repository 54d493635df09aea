/*
 * Gives back its text argument unchanged; the key has no effect.
 */
package unnamed;

public class Texts
{
	// A stand-in for the string decoder: it decodes nothing and returns the text as given
	public static String decode(int key, String text)
	{
		return text;
	}
}
