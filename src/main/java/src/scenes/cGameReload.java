package src.scenes;

import air.com.fgl.charstudio.christmassweeper2.cMain;

import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import fsw.gfx.fswGameBatch;
import fsw.gfx.fswStage;
import fsw.input.ifswMessageReceiver;

public class cGameReload extends cScene{

	//Pending reload flag and the delay left before it fires
	private boolean bReloadGame;
	private float reloadTime;

	public cGameReload(fswStage c_stage, fswGameBatch c_inGameRenderer, Skin c_skin, ifswMessageReceiver c_main, InputMultiplexer c_immx)
	{
		super(c_stage, c_inGameRenderer, c_skin, c_main, c_immx);

		name = "cGameReload";

		bReloadGame = true;
		reloadTime = 0.2f;
	}

	public void continueCreate()
	{
		super.continueCreate();
		bReady = true;
	}

	//The update loop
	public void update(float dt)
	{
		if (bReloadGame)
		{
			// dt is subtracted as elapsed time, so a single update larger than the remaining
			// delay fires the reload at once.
			reloadTime -= dt;

			if (reloadTime <= 0)
			{
				// Cleared before sending so the init_scene message goes out only once while update
				// keeps being called.
				bReloadGame = false;
				//Create a message to start the game scene
				mainReceiver.message("init_scene",cMain.GameState.Game,false,"");
			}
		}
	}

	public void create() {
	}

	public void finalizeCreate()
	{
	}

}
