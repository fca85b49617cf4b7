package rs.lib.font;

import java.util.Vector;

import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Sprite;

/**
 * Text laid out as sprites, one for each glyph or Arabic run. Line n spans sprites myLines[n] up to
 * myLines[n + 1].
 */
public class TextField
{
	String myText = "";
	/**
	 * NaN: lines break at newlines only.
	 */
	float myMaxWidth = Float.NaN;
	final FontAtlas myFontAtlas;
	final String style;
	final Vector<Sprite> mySprites = new Vector<Sprite>();
	final Vector<Integer> myLines = new Vector<Integer>();
	final Vector<Float> myLineWidths = new Vector<Float>();
	final LineIndex myLineIndex = new LineIndex();
	final DisplayObjectContainer mySpritesRoot = new DisplayObjectContainer();
	boolean myFiltering = true;
	float[] myColorTransform;
	float myWidth;
	float myHeight;
	boolean myShadowIsDirty;
	private final TextFieldArabPart myArabPart = new TextFieldArabPart(this);

	public TextField(FontAtlas fontAtlas, String style)
	{
		myFontAtlas = fontAtlas;
		this.style = style;
	}

	public void setText(String text)
	{
		myText = text;
		myArabPart.update();
	}

	/**
	 * The chars of a line: from first up to last.
	 */
	static class LineIndex
	{
		int first;
		int last;
	}
}
