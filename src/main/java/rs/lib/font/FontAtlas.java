package rs.lib.font;

import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Fonts of one size, one for each style: a font family name such as "sans-serif".
 */
public class FontAtlas
{
	private final float mySize;
	private final HashMap<String, Font> myFonts = new HashMap<String, Font>();

	public FontAtlas(float size)
	{
		mySize = size;
	}

	public Font getFont(String style)
	{
		Font font = myFonts.get(style);
		if (font == null)
		{
			font = new Font(Typeface.create(style, Typeface.NORMAL), mySize);
			myFonts.put(style, font);
		}
		return font;
	}
}
