package rs.lib.font;

import rs.lib.pixi.Texture;

/**
 * A glyph, or a whole shaped run: its texture covers the line from ascent to descent, so both
 * offsets stay 0.
 */
public class CharInfo
{
	public Texture texture;
	public float xOffset;
	public float xAdvance;
	public float yOffset;
}
