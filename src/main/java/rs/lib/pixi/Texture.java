package rs.lib.pixi;

import android.graphics.Bitmap;

/**
 * An image that sprites show.
 */
public class Texture
{
	public final Bitmap bitmap;

	public Texture(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}
}
