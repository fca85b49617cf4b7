/*
 * Robolectric tests with native graphics that check TextField's sprite positions, line starts and
 * sizes against advances measured through the same Font.
 */
package rs.lib.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextFieldTest
{
	static final String ARABIC = "\u0645\u0631\u062d\u0628\u0627";
	final FontAtlas atlas = new FontAtlas(40);
	final Font font = atlas.getFont("sans-serif");
	final TextField field = new TextField(atlas, "sans-serif");

	/**
	 * Sums per-char advances; a char without a glyph makes getCharInfo return null and this
	 * throws.
	 */
	float width(String text)
	{
		float width = 0;
		for (char ch : text.toCharArray())
		{
			width += font.getCharInfo(ch).xAdvance;
		}
		return width;
	}

	float[] xs()
	{
		float[] xs = new float[field.mySprites.size()];
		for (int i = 0; i < xs.length; i++)
		{
			xs[i] = field.mySprites.get(i).getX();
		}
		return xs;
	}

	@Test
	public void laysOutAMixedLineRightToLeftByDirectionGroup()
	{
		float run = font.myFontArabicPart.getStringInfo(ARABIC).xAdvance;
		assertNotEquals(5, run, 1);
		// Expected positions run right to left: c at 0, d after c, the second space after "cd",
		// the Arabic run after it, then the first space, a and b.
		float c = 0, d = width("c"), space2 = width("cd"), arabic = space2 + width(" ");
		float space1 = arabic + run, a = space1 + width(" "), b = a + width("a");
		// U+E000 has no glyph, so it gets no sprite and takes no place.
		for (String text : new String[] {"ab " + ARABIC + " cd", "ab \uE000" + ARABIC + " cd"})
		{
			field.setText(text);
			// Sprites in text order: a, b, space, the Arabic run, space, c, d.
			assertEquals(Arrays.toString(new float[] {a, b, space1, arabic, space2, c, d}), Arrays.toString(xs()));
			assertEquals(Arrays.asList(0, 7), field.myLines);
			assertEquals(b + width("b"), field.myWidth, 0.01f);
			assertEquals(font.getLineHeight(), field.myHeight, 0);
		}
	}

	@Test
	public void breaksLinesAtTheLastSpaceBeforeTheMaxWidthAndAtNewlines()
	{
		// This fits "aaa bbb c" but not "aaa bbb ccc", so the break falls at the second space. The
		// breaking space and the newline get no sprites, which gives starts 0, 7 and 10 and end
		// 12.
		field.myMaxWidth = width("aaa bbb c");
		field.setText("aaa bbb ccc\ndd");

		assertEquals(Arrays.asList(0, 7, 10, 12), field.myLines);
		assertEquals(Arrays.asList(width("aaa bbb"), width("ccc"), width("dd")), field.myLineWidths);
		assertEquals(field.mySprites.get(7).getX(), 0, 0);
		assertEquals(3 * font.getLineHeight(), field.myHeight, 0);
	}
}
