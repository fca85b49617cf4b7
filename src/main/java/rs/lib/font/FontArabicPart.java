package rs.lib.font;

/**
 * Arabic letters change shape with their neighbours, so a run is measured and drawn as one.
 */
public class FontArabicPart
{
	private final Font myFont;

	FontArabicPart(Font font)
	{
		myFont = font;
	}

	public CharInfo getStringInfo(String text)
	{
		return myFont.createCharInfo(text);
	}
}
