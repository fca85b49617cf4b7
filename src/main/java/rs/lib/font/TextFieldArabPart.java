/*
 * Lays out a TextField's text as one sprite per glyph, with right-to-left runs reversed for
 * display. update splits the text into lines through getLine, which measures each run of Arabic
 * letters as one string. For each line it creates or retextures sprites and groups consecutive
 * glyphs by direction. It then reassigns x positions from the last group back to the first,
 * writing results into the TextField's shared lists and size fields.
 */
package rs.lib.font;

import java.util.Vector;

import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Sprite;

public class TextFieldArabPart
{
	// variables
	private String myText;
	private TextField myTextField;
	private Vector<Sprite> mySprites;
	private Vector<Integer> myLines;
	private Vector<Float> myLineWidths;

	private TextField.LineIndex myLineIndex;
	private DisplayObjectContainer mySpritesRoot;
	/**
	 * One entry per direction run on the current line, packed as glyph count in the low 16 bits
	 * and direction (0 right-to-left, 1 left-to-right, 2 space) above them; e.g. 2 LTR glyphs is 2
	 * | 1<<16 = 65538.
	 */
	private Vector<Integer> myCharsDirectionGroup;

	TextFieldArabPart(TextField textField)
	{
		myTextField = textField;
		// These hold the TextField's own collection objects, so clearing or filling them in update
		// changes the TextField directly.
		mySprites = myTextField.mySprites;
		myLines = myTextField.myLines;
		myLineWidths = myTextField.myLineWidths;
		myLineIndex = myTextField.myLineIndex;
		mySpritesRoot = myTextField.mySpritesRoot;
		myCharsDirectionGroup = new Vector<Integer>();
	}

	/**
	 * Stores the next line as the half-open range [first, last) in lineIndex and returns false
	 * only when from is at or past length. A line ends before trailing blanks at a newline, at a
	 * space before the char whose advance passes myMaxWidth, or at the end of the text.
	 */
	private boolean getLine(int from, int length, Font font, TextField.LineIndex lineIndex)
	{
		// Skipping spaces at the line beginning.
		int first = from;
		while (first < length)
		{
			char ch = myText.charAt(first);
			if (ch != ' ' && ch != '\n')
			{
				break;
			}
			first++;
		}
		// Only blanks are left: the line starts where it was asked to
		if (first >= length)
		{
			first = from;
		}

		if (first < length)
		{
			float advance = 0;
			float lineMaxWidth = myTextField.myMaxWidth;
			for (int i = first; i < length; i++)
			{
				char ch = myText.charAt(i);
				if ('\n' == ch)
				{
					// Walks back to the last non-blank char so trailing spaces and CRs stay out of
					// the line.
					for (int j = i; j >= first; j--)
					{
						ch = myText.charAt(j);
						if ('\r' != ch && ' ' != ch && '\n' != ch)
						{
							lineIndex.first = first;
							lineIndex.last = j + 1;
							return true;
						}
					}
				}

				CharInfo charInfo = null;

				if (checkArabicChar(ch))
				{
					// check how long in Arabic
					int j = i + 1;
					while (j < length)
					{
						char ch1 = myText.charAt(j);
						if (!checkArabicChar(ch1) || !Character.isLetter(ch1))
						{
							charInfo = font.myFontArabicPart.getStringInfo(myText.substring(i, j));
							break;
						}
						j++;
					}
					if (j == length)
					{
						break;
					}
					i = j - 1;
				}
				else
				{
					charInfo = font.getCharInfo(ch);
				}

				if (charInfo != null)
				{
					advance += charInfo.xAdvance;
					if (!Float.isNaN(lineMaxWidth) && advance > lineMaxWidth)
					{
						// Breaks at the nearest space before the overflowing char; j stops above
						// first, so the line is never empty. With no space the line keeps growing.
						for (int j = i - 1; j > first; j--)
						{
							if (' ' == myText.charAt(j))
							{
								lineIndex.first = first;
								lineIndex.last = j;
								return true;
							}
						}
					}
				}
			}
			lineIndex.first = first;
			lineIndex.last = length;
			return true;
		}

		return false;
	}

	protected void update()
	{
		// init variables
		myText = myTextField.myText;
		Font font = myTextField.myFontAtlas.getFont(myTextField.style);
		FontArabicPart fontArabPart = font != null ? font.myFontArabicPart : null;

		if (null != font)
		{
			int from = 0;
			int last = myText.length();

			myLines.clear();
			myLineWidths.clear();

			mySprites.clear();
			mySpritesRoot.removeChildren();
			int spritesCount = mySprites.size();

			float y = 0;
			float lineHeight = font.getLineHeight();
			float maxLineWidth = 0;
			int spriteIndex = 0;

			while (getLine(from, last, font, myLineIndex))
			{
				// Index of the line's first sprite; with the entry added after the loop, line k
				// owns sprites myLines[k] up to myLines[k+1].
				myLines.add(spriteIndex);

				float pieceAdvance = 0;
				myCharsDirectionGroup.clear();

				// calc pieceAdvance &  direction
				if (myText.substring(myLineIndex.first, myLineIndex.last) != "")
				{
					int iLine = myLineIndex.first;
					int prevDirection = 0; // 0 rtl, 1 ltr, 2 space
					int dirrectCtr = 0;
					float baseAdvance = 0;
					while (iLine < myLineIndex.last)
					{
						char ch = myText.charAt(iLine);

						int currentDirection = 0;
						// char \n -> direction != 0
						if (Character.getDirectionality(ch) == Character.DIRECTIONALITY_RIGHT_TO_LEFT || Character.getDirectionality(ch) == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC || Character.getDirectionality(ch) == Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING || Character.getDirectionality(ch) == Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE)
						{
							currentDirection = 0;
						}
						else if (ch == '%')
						{
							currentDirection = 0;
						}
						else
						{
							currentDirection = 1;
						}
						// char space -> direction != 0
						if (ch == ' ')
						{
							currentDirection = 2;
						}

						// baseAdvance stays 0 until the line's first glyph gets a sprite, so the
						// first group takes that char's direction.
						if (baseAdvance == 0)
						{
							prevDirection = currentDirection;
						}

						if (prevDirection != currentDirection)
						{
							myCharsDirectionGroup.add(dirrectCtr | (prevDirection << 16));
							prevDirection = currentDirection;
							dirrectCtr = 0;
						}

						CharInfo charInfo;

						if (checkArabicChar(ch) && Character.isLetter(ch))
						{
							int j = iLine + 1;
							while (j < last && checkArabicChar(myText.charAt(j)))
							{
								j++;
							}
							charInfo = fontArabPart.getStringInfo(myText.substring(iLine, j));
							iLine = j - 1;
						}
						else
						{
							charInfo = font.getCharInfo(ch);
						}

						// Only a char with a glyph gets a sprite, so only it counts in its group.
						if (charInfo != null)
						{
							dirrectCtr += 1;
							boolean spriteIsNew = spriteIndex >= spritesCount;
							if (spriteIsNew)
							{
								Sprite newSprite = new Sprite(charInfo.texture, true);
								newSprite.filtering = myTextField.myFiltering;
								mySprites.add(newSprite);
								mySpritesRoot.addChild(newSprite);
								spritesCount++;
							}

							Sprite sprite = mySprites.get(spriteIndex);
							if (!spriteIsNew)
							{
								sprite.setTexture(charInfo.texture);
							}

							// x temporarily holds the glyph's width; the invert pass reads it back
							// through getX before setting the real position.
							sprite.setX(charInfo.xOffset + charInfo.xAdvance);
							sprite.setY((int) (y - charInfo.yOffset));
							sprite.setColorTransform(myTextField.myColorTransform);
							sprite.setVisible(true);
							baseAdvance += charInfo.xAdvance;
							spriteIndex++;
						}
						iLine++;
					}
					if (dirrectCtr > 0)
					{
						myCharsDirectionGroup.add(dirrectCtr | (prevDirection << 16));
					}

					// invert positions
					int index = spriteIndex - 1;
					int mcSize = myCharsDirectionGroup.size();
					pieceAdvance = 0;
					for (int i = 0; i < mcSize; i++)
					{
						int group = myCharsDirectionGroup.get(mcSize - i - 1);
						int dir = group >> 16;
						int chCount = group & 0xFFFF;
						for (int k = 0; k < chCount; k++)
						{
							int jInvert = k;
							if (dir == 1) jInvert = chCount - k - 1;
							Sprite sprite = mySprites.get(index - jInvert);
							float charWidth = sprite.getX();
							sprite.setX(pieceAdvance);
							pieceAdvance += charWidth;
						}
						index -= chCount;
					}
				}

				y += lineHeight;
				float absPieceAdvance = Math.abs(pieceAdvance);
				myLineWidths.add(absPieceAdvance);
				maxLineWidth = Math.max(absPieceAdvance, maxLineWidth);
				// Skips the char at last, the newline or space the line broke at.
				from = myLineIndex.last + 1;
			}

			myTextField.myWidth = maxLineWidth;
			myTextField.myHeight = y;
			myTextField.myShadowIsDirty = true;

			myLines.add(spriteIndex);
		}
	}

	/**
	 * True when ch lies in any listed range; decides whether a char is measured as part of a run
	 * through getStringInfo.
	 */
	private boolean checkArabicChar(int ch)
	{
		return (
				(ch >= 0x0600 && ch <= 0x6FF) ||
						(ch >= 0x750 && ch <= 0x77F) ||
						(ch >= 0x8A0 && ch <= 0x8ff) ||
						(ch >= 0xfb50 && ch <= 0xfdff) ||
						(ch >= 0xFE70 && ch <= 0xFEFF) ||
						(ch >= 0x10A80 && ch <= 0x10A9F) ||
						(ch >= 0x10A60 && ch <= 0x10A7F) ||
						(ch >= 0x1ee00 && ch <= 0x1eEFF)
		);
	}
}
