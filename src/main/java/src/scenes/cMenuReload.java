package src.scenes;

import air.com.fgl.charstudio.christmassweeper2.cMain;

import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import fsw.gfx.fswGameBatch;
import fsw.gfx.fswStage;
import fsw.input.ifswMessageReceiver;

public class cMenuReload  extends cScene {

	//Pending reload flag and the delay left before it fires
	private boolean bReloadMenu;
	private float reloadTime;

	public cMenuReload(fswStage c_stage, fswGameBatch c_inGameRenderer, Skin c_skin, ifswMessageReceiver c_main, InputMultiplexer c_immx)
	{
		super(c_stage, c_inGameRenderer, c_skin, c_main, c_immx);

		name = "cMenuReload";

		bReloadMenu = true;
		reloadTime = 0.3f;
	}

	public void continueCreate()
	{
		super.continueCreate();
		bReady = true;
	}

	//The update loop
	public void update(float dt)
	{
		if (bReloadMenu)
		{
			// dt counts down the 0.3 delay as elapsed time; one update of 0.3 or more fires the
			// reload immediately.
			reloadTime -= dt;

			if (reloadTime <= 0)
			{
				// Cleared first so the menu init_scene message is sent only once; later updates do
				// nothing.
				bReloadMenu = false;
				//Create a message to start the menu scene
				mainReceiver.message("init_scene",cMain.GameState.Menu,false,"");
			}
		}
	}

	public void create() {
	}

	public void finalizeCreate()
	{
	}

}
