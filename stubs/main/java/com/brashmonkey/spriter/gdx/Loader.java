// Stand-in for the Spriter runtime's libGDX back end (Loader), which no registry here serves.
package com.brashmonkey.spriter.gdx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.brashmonkey.spriter.Data;
import com.brashmonkey.spriter.File;
import com.brashmonkey.spriter.FileReference;

/**
 * Loads each image that the SCML names as a Sprite, from the SCML's folder through
 * Gdx.files.internal; dispose frees the textures.
 */
public class Loader extends com.brashmonkey.spriter.Loader<Sprite>
{
	public Loader(Data data)
	{
		super(data);
	}

	@Override
	protected Sprite loadResource(FileReference ref)
	{
		File file = this.data.getFile(ref);
		if(!file.isSprite()) return null;
		String path = (this.root == null || this.root.isEmpty()) ? file.name : this.root.replace('\\', '/') + "/" + file.name;
		Texture texture = new Texture(Gdx.files.internal(path));
		texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		return new Sprite(texture);
	}

	@Override
	public void dispose()
	{
		for(Sprite sprite : this.resources.values()) if(sprite != null) sprite.getTexture().dispose();
		super.dispose();
	}
}
