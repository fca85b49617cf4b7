/*
 * Measures and draws text with one Paint set to a typeface and size, caching one CharInfo per char
 * that has a glyph. FontArabicPart reuses createCharInfo for whole runs, which are not cached.
 */
package rs.lib.font;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.HashMap;

import rs.lib.pixi.Texture;

/**
 * Glyphs of one typeface and size, measured and drawn by Android's Paint.
 */
public class Font
{
	final FontArabicPart myFontArabicPart = new FontArabicPart(this);
	private final Paint myPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final HashMap<Character, CharInfo> myCharInfos = new HashMap<Character, CharInfo>();

	public Font(Typeface typeface, float size)
	{
		myPaint.setTypeface(typeface);
		myPaint.setTextSize(size);
	}

	/**
	 * Null for a char that the typeface has no glyph for.
	 */
	public CharInfo getCharInfo(char ch)
	{
		CharInfo info = myCharInfos.get(ch);
		// A char without a glyph is never stored, so each lookup of one asks hasGlyph again and
		// gets null.
		if (info == null && myPaint.hasGlyph(String.valueOf(ch)))
		{
			info = createCharInfo(String.valueOf(ch));
			myCharInfos.put(ch, info);
		}
		return info;
	}

	public float getLineHeight()
	{
		return myPaint.getFontSpacing();
	}

	CharInfo createCharInfo(String text)
	{
		Paint.FontMetricsInt metrics = myPaint.getFontMetricsInt();
		CharInfo info = new CharInfo();
		info.xAdvance = myPaint.measureText(text);
		// The height is descent minus ascent, since ascent is negative. The width is at least 1
		// because createBitmap fails on a zero width.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) Math.ceil(info.xAdvance)), metrics.descent - metrics.ascent, Bitmap.Config.ALPHA_8);
		new Canvas(bitmap).drawText(text, 0, -metrics.ascent, myPaint);
		info.texture = new Texture(bitmap);
		return info;
	}
}
