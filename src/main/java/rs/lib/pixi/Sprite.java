package rs.lib.pixi;

/**
 * A texture placed at x, y: what a renderer draws.
 */
public class Sprite
{
	public boolean filtering;
	private Texture myTexture;
	private float myX;
	private float myY;
	private float[] myColorTransform;
	private boolean myVisible = true;

	/**
	 * @param shared the texture belongs to another owner (a font), not to this sprite
	 */
	public Sprite(Texture texture, boolean shared)
	{
		myTexture = texture;
	}

	public void setTexture(Texture texture)
	{
		myTexture = texture;
	}

	public void setX(float x)
	{
		myX = x;
	}

	public float getX()
	{
		return myX;
	}

	public void setY(float y)
	{
		myY = y;
	}

	public float getY()
	{
		return myY;
	}

	public void setColorTransform(float[] colorTransform)
	{
		myColorTransform = colorTransform;
	}

	public void setVisible(boolean visible)
	{
		myVisible = visible;
	}
}
