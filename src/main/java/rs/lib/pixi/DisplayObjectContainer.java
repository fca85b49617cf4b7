package rs.lib.pixi;

import java.util.ArrayList;

/**
 * Holds the sprites to draw, in drawing order.
 */
public class DisplayObjectContainer
{
	private final ArrayList<Sprite> myChildren = new ArrayList<Sprite>();

	public void addChild(Sprite child)
	{
		myChildren.add(child);
	}

	public void removeChildren()
	{
		myChildren.clear();
	}
}
