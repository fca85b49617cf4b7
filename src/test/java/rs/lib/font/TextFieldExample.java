package rs.lib.font;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import rs.lib.pixi.Sprite;

/**
 * Lays out -Dtext=... (a mixed Arabic and Latin line by default) and prints where each sprite goes:
 * mvn -q test -Dtest=TextFieldExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextFieldExample
{
	@Test
	public void layOut()
	{
		TextField field = new TextField(new FontAtlas(40), "sans-serif");
		field.setText(System.getProperty("text", "Rain \u0645\u0637\u0631 today"));
		for (int line = 0; line + 1 < field.myLines.size(); line++)
		{
			StringBuilder out = new StringBuilder("line " + line + ", width " + field.myLineWidths.get(line) + ", sprites (x, y):");
			for (int i = field.myLines.get(line); i < field.myLines.get(line + 1); i++)
			{
				Sprite sprite = field.mySprites.get(i);
				out.append(String.format(" (%.1f, %.1f)", sprite.getX(), sprite.getY()));
			}
			System.out.println(out);
		}
		System.out.println("width " + field.myWidth + ", height " + field.myHeight);
	}
}
