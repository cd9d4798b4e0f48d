package src.grid;

import air.com.fgl.charstudio.christmassweeper2.cMain;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

import fsw.fswMain;
import fsw.gfx.fswAtlasImage;
import fsw.gfx.fswGameBatch;
import fsw.gfx.fswRenderView;
import fsw.gfx.fswStage;
import fsw.input.fswGestureListener;
import fsw.input.fswMouse;
import fsw.sound.fswSound;
import fsw.tween.fswTweener;
import fsw.tween.fswTweenerCallback;
import fsw.utils.fswCV;

import src.data.cOrnamentTaskData;
import src.data.cPlayerData;
import src.data.cTipData;
import src.entity.cBlock;
import src.entity.cExplosion;
import src.entity.cLevelChunk;
import src.entity.cPopupMessage;
import src.scenes.cEditor;
import src.scenes.cGame;
import src.scenes.cScene;

/**
 * cGrid
 * Handles all logic and movement for the game grid.
 */

public class cGrid
{
	// Managers
	private fswStage stage;
	private fswTweener tweener;
	private cTipData tipData;
	
	// Timers
	private float moveTimer;
	private float hintTimeout;
	private boolean bShowingHint;
	
	// Text and images
	final private Pool<fswAtlasImage> imagePool;
	private Array<fswAtlasImage> activeImages;
	final private Pool<cExplosion> animationPool;
	private Array<cExplosion> activeAnims;
	private TextureAtlas atlas;
	
	// The blocks
	private fswAtlasImage[][] backs;
	private fswAtlasImage[][] chocolates;
	/**
	 * Slots never move. Swaps and drops exchange contents, so each block's grid position matches
	 * its index.
	 */
	private cBlock[][] blocks;
	private cBlock tapBlock1;
	private cBlock tapBlock2;
	/**
	 * This pair is set by a recorded swap and checked once the grid goes idle.
	 */
	private cBlock verifyMatch1;
	private cBlock verifyMatch2;
	private cBlock tempBlock;
	
	// All of the belts
	private Array<fswAtlasImage> outlines;

	// Game play vars
	private int blockWidth;
	private int blockHeight;
	private int maxBlockStyles;
	private int justLandedFrameCount;
	/**
	 * This counts cross bomb arrows still in flight, and drops wait for it to reach 0.
	 */
	private int crossArrowCount;
	private int classMatchCount;
	private int classMatchCount1;
	private int classMatchCount2;
	private float offsetX;
	private float offsetY;
	public float matchTimer;
	private float blockScale;
	private float snowCount;
	private float headerHeight;
	public boolean bDroppedAfterMatch;
	public boolean bMatchMadeCheck;
	private boolean bAllowSwipe;
	private boolean bDropBlocksCheck;
	private boolean bJustLanded;
	/**
	 * This is false from a laser firing until its final shot finishes.
	 */
	private boolean bAutoCompleting;
	private boolean bLaserDone;
	private int centerX;
	private int centerY;
	
	// The array that stores all the grids data
	private cLevelChunk levelData;
	
	//Render views
	private fswRenderView gridView;		//z=1
	private fswRenderView effectsView;	//z=2
	private fswRenderView backView;		//z=0
	private fswRenderView powerupView;	//z=3
	private fswRenderView aboveMenuView;	//z=5
	
	/**
	 * This is the camera zoom for the grid, below 1 when the grid is magnified.
	 */
	public float zoom;
	
	// Hints and messages
	private Array<cBlock> hints;
	private cPopupMessage noMoves;
	
	// Temp vars
	private Vector3 projectedOffset;
	private Vector3 projectedCenter;
	public float maxRemovesCount;
	public float removesLeft;
	
	/**
	 * Create the grid.
	 * 
	 * This instantiates all of the blocks in the grid and may
	 * use an optional tip/replay data set if supplied.
	 * 
	 * It then use the grid dimensions to calculate camera 
	 * properties and zoom settings and offsets.
	 */
	public cGrid(cLevelChunk levelData, cTipData tipData, TextureAtlas atlas, fswTweener tweener, Skin skin, fswStage stage, fswRenderView gridView, fswRenderView aboveView, fswGameBatch gameBatch, float _headerHeight)
	{
		// Store the classic header height
		this.headerHeight = _headerHeight;
		
		this.bAutoCompleting = false;
		
		this.tapBlock1 = null;
		this.tapBlock2 = null;
		
		// Set the match timer vars
		this.matchTimer = 0;
		this.maxRemovesCount = 0;
		this.removesLeft = 0;
		
		this.bMatchMadeCheck = false;
		this.bDroppedAfterMatch = false;
		
		// Setup the util managers
		this.stage = stage;
		
		// Configure 
		this.moveTimer = 0f;
		this.hintTimeout = cPlayerData.getInteger(cPlayerData.HINT_TIME, 3);
		this.bShowingHint = false;
		this.justLandedFrameCount = 0;
		this.snowCount = 0;
		this.crossArrowCount = 0;
		
		this.bDropBlocksCheck = false;
		this.bLaserDone = true;
		
		this.tempBlock = new cBlock(0, 0, 0, atlas, 0);
		
		// Create and attach a rendering pool to the new image objects
		this.imagePool = Pools.get(fswAtlasImage.class);
		this.activeImages = new Array<fswAtlasImage>();
		
		// Create and attach a rendering pool to the new animation object
		this.animationPool = Pools.get(cExplosion.class);
		this.activeAnims = new Array<cExplosion>();
		
		// Store the atlas
		this.atlas = atlas;
		
		// Track things
		this.bJustLanded = false;
		this.bAllowSwipe = true;
		
		// Clear the swap pair awaiting a match check
		this.verifyMatch1 = null;
		this.verifyMatch2 = null;
		
		// Store the chunk and replay data for use
		this.levelData = levelData;
		
		// Setup the max block styles to use randomly
		this.maxBlockStyles = 6;
		
		// Levels 0–5 use 4 colors, levels 6–29 use 5 and higher levels use 6. Colors are 0 to
		// maxBlockStyles - 1.
		if (this.levelData.level < 6)
		{
			this.maxBlockStyles = 4;
		}
		else if (this.levelData.level < 30)
		{
			this.maxBlockStyles = 5;
		}

		// Setup the blocks and back sprites
		this.blockScale = 1.0f;
		
		// Arrays are indexed [x][y]. Row 0 is the top, and row y is drawn at offsetY - blockHeight
		// * y.
		this.blocks = new cBlock[this.levelData.width][this.levelData.height];
		this.backs = new fswAtlasImage[this.levelData.width][this.levelData.height];
		this.chocolates = new fswAtlasImage[this.levelData.width][this.levelData.height];
		
		int style = 0;
		for (int y=0; y<this.levelData.height; y++)
		{
			// Each row starts on y % 2 and alternates by column, so the two back styles form a
			// checkerboard.
			style = y%2;
			
			for (int x=0; x<this.levelData.width; x++)
			{
				// Setup the block
				this.blocks[x][y] = new cBlock(1, x, y, this.atlas, 0);
				this.blocks[x][y].setScale(this.blockScale);
				
				// Setup the back sprite
				this.backs[x][y] = new fswAtlasImage(this.atlas.findRegion("block_back" + style), "block_back" + style);

				// Setup the choc sprite to null
				this.chocolates[x][y] = null;
				
				// Increment the style
				style++;
				style = style % 2;
			}
		}
		
		// Retrieve the block w/h quickly
		this.blockWidth = (int)this.blocks[0][0].getDisplayWidth();
		this.blockHeight = (int)this.blocks[0][0].getDisplayHeight();

		// Create the hint list
		this.hints = new Array<cBlock>();
		
		// Configure the animation manager
		this.tweener = tweener;

		// Create the render views
		this.gridView = new fswRenderView(gameBatch);
		this.effectsView = new fswRenderView(gameBatch);
		this.backView = new fswRenderView(gameBatch);
		this.powerupView = new fswRenderView(gameBatch);
		this.aboveMenuView = new fswRenderView(gameBatch);
		
		// Track counts
		this.classMatchCount = 0;
		this.classMatchCount1 = 0;
		this.classMatchCount2 = 0;
		
		// Create the arrays
		this.outlines = new Array<fswAtlasImage>();
		
		// Calculate the grid width and height to see how to fit the grid in 
		// the area we have available after placing the header and footer.
		//
		// Setup the max data required for dynamic calculations
		float w = cMain.clientWidth;
		// The usable height is the client height minus 81% of the header, times 0.975 as a margin.
		float h = (cMain.clientHeight - (this.headerHeight * 0.81f)) * 0.975f;
		
		// Calculate the grid total grid width and height without borders
		float gridWidth = this.levelData.width * this.blockWidth;
		// The fit below adds 8 units of border, 4 per side, to the grid size. A 720-tall grid in
		// 1000 units of height fits at 1000 / 728 ≈ 1.37.
		float gridHeight = this.levelData.height * this.blockHeight;
		
		// Calculate the grid fit
		float heightFit = h / (gridHeight + (4.0f*2f));
		
		// Check if we need to readjust to width size
		if (gridWidth * heightFit + heightFit * (4.0f*2f) > w)
		{
			// If the height fit would make the grid wider than the client, it fits to 97.5% of the
			// width instead.
			heightFit = w * 0.975f / (gridWidth + (4.0f*2f));
		}
		
		// Calculate a zoom for the grid
		this.zoom = (float)(Math.floor(heightFit*10.0)/10.0);	// We round the true zoom down for better accuracy (x/10 where x is an int)
		this.zoom = 1.0f / this.zoom;
		
		// Setup the batch to use the unproject matrix
		cScene.thisPtr.getMouse().setUnprojectionUse(true, fswMain.getClientHeight());
		// The grid camera centers on the grid's middle. y is negative because rows go down from 0.
		fswMouse.setupUnprojectBatch(this.zoom, (this.levelData.width*this.blockWidth)/2, -(this.levelData.height*this.blockHeight)/2);
		
		// Calculate the grid center offset
		this.offsetX = 0;
		// The grid is pushed down by half of the scaled header height so it clears the header.
		this.offsetY = -this.blockHeight - (((this.headerHeight * 0.81f) * this.zoom) / 2f);
		
		// Calculate the projected offset
		this.projectedOffset = new Vector3(0, -(((this.headerHeight * 0.81f) * this.zoom) / 2f), 0);
		// The projected offset is in screen pixels and lines up the overlay rects in
		// darkenNonHintBlocks with the grid.
		this.projectedOffset = fswMouse.thisPtr.unprojectBatch.camera.project(this.projectedOffset);
		
		// Centered vars
		this.centerX = cMain.clientWidth / 2;
		this.centerY = (int)(cMain.clientHeight - (this.headerHeight * 0.81f) - (gridHeight / 2.0f));
		
		// Projected centered vars
		this.projectedCenter = new Vector3(cMain.clientWidth / 2, (cMain.clientHeight - ((this.headerHeight * 0.81f)) - (h / 2.0f)), 0);
		
		// Create the no moves text
		this.noMoves = new cPopupMessage(cMain.iLauncherPtr.getString("no_moves"), skin, "PopupFont");
		
		// Reset the grid to start a new game
		this.reset();
		
		// Store the tip/replay layout if any
		this.tipData = tipData;
		
		// Tip colors are applied after reset's no-match and possible-move passes, so they are used
		// exactly as given.
		if (this.tipData != null)
		{
			// Initialize the matrix with the array
			String toWrite = "";
			
			int curIndex = 0;
			// Tip colors are read column by column, index = x * height + y. With height 9, cell
			// (2,3) is index 21. Voids and -1 entries keep their random color but still use up an
			// index.
			for (int x=0; x<this.levelData.width; x++)
			{
				for (int y=0; y<this.levelData.height; y++)
				{
					// Initialize the block
					if (curIndex < this.tipData.colors.length && !this.blocks[x][y].isVoid() && this.tipData.colors[curIndex] != -1)
					{
						this.blocks[x][y].init(this.tipData.colors[curIndex], x, y, false);
					}
					toWrite = toWrite + this.blocks[x][y].getBlockColor() + ",";
					curIndex++;
				}
				
				toWrite = toWrite + "\n";
			}
		}
	}
	
	// Checks if this block is part of the colour of this tip data
	private boolean isAHiLightBlock(int gridX, int gridY)
	{
		if (this.tipData != null)
		{
			for (int i=0; i<this.tipData.hilightData.length; i++)
			{
				// hilightData rows are triples, and only the first two values of each, x and y,
				// are compared.
				for (int j=0; j<this.tipData.hilightData[i].length; j+=3)
				{
					if (this.tipData.hilightData[i][j] == gridX && this.tipData.hilightData[i][j+1] == gridY)
					{
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Reset the grid and build it.
	 * 
	 * Builds the dynamic grid content into the views and then 
	 * runs the grid through a quick match test.
	 */
	public void reset()
	{
		// Reset all views
		this.gridView.reset();
		this.effectsView.reset();
		this.backView.reset();
		this.maxRemovesCount = 0;
		this.removesLeft = 0;
		
		// Lets create a random matrix w/h grid
		int color;
		
		for (int x=0; x<this.levelData.width; x++)
		{
			for (int y=0; y<this.levelData.height; y++)
			{
				// Get the layout value for this block
				color = this.levelData.matrix[x][y];
				
				// Set the block type, random normal, or bonus
				this.blocks[x][y].init((int)(Math.random()*this.maxBlockStyles), x, y, false);
				
				// Set the block position
				this.blocks[x][y].setPosition((this.blockWidth*x)+this.offsetX, this.offsetY-(this.blockHeight*y));
				this.backs[x][y].setPosition((this.blockWidth*x)+this.offsetX, this.offsetY-(this.blockHeight*y));
				this.backs[x][y].setVisible(true);
				
				// Layout values: 0 is void; 2 and 3 are chocolate with 1 or 2 layers; 4 and 5 are
				// 2-layer chocolate with 1 or 2 covers; 6 and 7 are a dead block over 1- or
				// 2-layer chocolate; 8 to 10 are powerup colors.
				switch (color)
				{
					case 0:
					{
						// It was in our layout design a void, so set the block void
						this.blocks[x][y].setState(cBlock.VOID);
						this.backs[x][y].setVisible(false);
						break;
					}
					case 2:
					case 3:
					{
						// Chocolate only
						this.chocolates[x][y] = new fswAtlasImage(this.atlas.findRegion("chocolate" + (color-1)), "chocolate");
						this.chocolates[x][y].setPosition((this.blockWidth*x)+this.offsetX, this.offsetY-(this.blockHeight*y));
						// The name stores the layer count, which breakChocolate parses.
						this.chocolates[x][y].setName(String.valueOf(color-1));
						
						// Increment the total removes needed for this level
						this.maxRemovesCount += (color-1);
						this.removesLeft += (color-1);
						break;
					}
					case 4:
					case 5:
					{
						// Chocolate with a cover
						this.chocolates[x][y] = new fswAtlasImage(this.atlas.findRegion("chocolate" + String.valueOf(2)), "chocolate");
						this.chocolates[x][y].setPosition((this.blockWidth*x)+this.offsetX, this.offsetY-(this.blockHeight*y));
						this.chocolates[x][y].setName("2");
						// Only the covers (1 or 2) are added to the remove totals for these
						// layouts.
						this.blocks[x][y].addCover(color-3);
						
						// Increment the total removes needed for this level
						this.maxRemovesCount += (color-3);
						this.removesLeft += (color-3);
						break;
					}
					case 6:
					case 7:
					{
						// Remain Dead, cover style
						this.chocolates[x][y] = new fswAtlasImage(this.atlas.findRegion("chocolate" + String.valueOf(color-5)), "chocolate");
						this.chocolates[x][y].setPosition((this.blockWidth*x)+this.offsetX, this.offsetY-(this.blockHeight*y));
						this.chocolates[x][y].setName(String.valueOf(color-5));
						
						// Set the block state
						this.blocks[x][y].setState(cBlock.DEAD);
						break;
					}
					case 8:
					case 9:
					case 10:
					{
						// Initialize the powerup block
						this.blocks[x][y].init(color, x, y, false);
					}
					// Cases 8 to 10 fall through here, which only breaks.
					default:
					{
						break;
					}
				}
				
				// Reset the new swap status
				this.blocks[x][y].setNew(false);
				
				// Add both to their respective views
				this.gridView.add(this.blocks[x][y]);
				this.backView.add(this.backs[x][y]);
				
				if (this.chocolates[x][y] != null)
				{
					// Resize the chocolate
					this.chocolates[x][y].setSize(80, 80);
					this.chocolates[x][y].setOrigin(Align.center);
					
					// Add to the render view
					this.backView.add(this.chocolates[x][y]);
				}
			}
		}
		
		// Create all of the outline sprites for the grid
		this.createOutlines();
		
		// Make sure that no match 3 exists at the start
		this.createNoMatches();
		
		// Make sure possible matches exist
		while (!this.makeSurePossibleMatchesExist(false));
	}
	
	/**
	 * Rescrambles the board if the board doesnt have any possible moves.
	 */
	private void rescrambleGrid()
	{	
		int state;
		cBlock block;
		for (int x=0; x<this.levelData.width; x++)
		{
			for (int y=0; y<this.levelData.height; y++)
			{				
				block = this.blocks[x][y];
				// The state is saved and restored around init. Only alive, movable, uncovered
				// non-powerups are recolored.
				state = block.getState();
				
				// Verify we can move the block at this position first
				if (block.isAlive() && !block.isVoid() && !block.isPowerup() && block.getCoverCount() <= 0)
				{
					// Set the block type, random normal, or bonus
					block.init((int)(Math.random()*this.maxBlockStyles), x, y, false);
					block.setState(state);
				}
			}
		}
	}
	
	/**
	 * This creates the belt outlines for the blocks as a set of sprites.
	 * 
	 * During the checks we also verify that the block isnt in need of
	 * an inner corner outline as well.
	 */
	private void createOutlines()
	{
		// Flags tracking which sides have a neighbouring block
		boolean bNoLeftBlocks = false;
		// Outlines are only appended here. Callers clear the list before reset, as the editor
		// does, or outlines would be doubled.
		boolean bNoRightBlocks = false;
		boolean bNoTopBlocks = false;
		boolean bNoBottomBlocks = false;
		
		cBlock blockRef;
		
		// Create all of the vertical and horizontal lines first
		for (int x=0; x<this.levelData.width; x++)
		{
			for (int y=0; y<this.levelData.height; y++)
			{
				// Grab the block ref
				blockRef = this.blocks[x][y];
				
				// If the block is a void, then we dont need to add an outline to it
				if (blockRef.isVoid())
				{
					continue;
				}
				
				// Check for a left side outline
				if (!this.isBlockToLeft(blockRef))
				{
					// Add left side
					fswAtlasImage lImage = new fswAtlasImage(this.atlas.findRegion("outline_vert"), "outline_vert");
					lImage.setPosition(blockRef.getX()-5.0f, blockRef.getY());
					this.outlines.add(lImage);
					
					bNoLeftBlocks = false;
				}
				else
				{
					// The flag is set true here, when a block does sit to the left.
					bNoLeftBlocks = true;
				}
				
				// Check for a right side outline
				if (!this.isBlockToRight(blockRef))
				{
					// Add right side
					fswAtlasImage rImage = new fswAtlasImage(this.atlas.findRegion("outline_vert"), "outline_vert");
					rImage.setPosition(blockRef.getX()+this.blockWidth, blockRef.getY());
					this.outlines.add(rImage);
					
					bNoRightBlocks = false;
				}
				else
				{
					bNoRightBlocks = true;
				}
				
				// Check for a top side outline
				if (!this.isBlockAbove(blockRef))
				{
					// Add top side
					fswAtlasImage tImage = new fswAtlasImage(this.atlas.findRegion("outline_horz"), "outline_horz");
					tImage.setPosition(blockRef.getX(), blockRef.getY()+this.blockHeight);
					this.outlines.add(tImage);
					
					bNoTopBlocks = false;
				}
				else
				{
					bNoTopBlocks = true;
				}
				
				// Check for a bottom side outline
				if (!this.isBlockBelow(blockRef))
				{
					// Add bottom side
					fswAtlasImage bImage = new fswAtlasImage(this.atlas.findRegion("outline_horz"), "outline_horz");
					bImage.setPosition(blockRef.getX(), blockRef.getY()-5f);
					this.outlines.add(bImage);
					
					bNoBottomBlocks = false;
				}
				else
				{
					bNoBottomBlocks = true;
				}
				
				// Check if we need to setup any corners
				if (!bNoLeftBlocks && !bNoTopBlocks && !this.isBlockToLeftAndUp(blockRef))
				{
					// Add top left corner
					fswAtlasImage tlImage = new fswAtlasImage(this.atlas.findRegion("corner"), "corner");
					tlImage.setPosition(blockRef.getX()-5.0f, blockRef.getY()+this.blockHeight);
					tlImage.setOrigin(Align.center);
					tlImage.setRotation(-270.0f);
					this.outlines.add(tlImage);
				}
				// A corner is added only where both adjoining sides got an outline and the
				// diagonal cell is void or off the grid. The rotations turn one sprite to each
				// corner: top-right 0, top-left -270, bottom-left 180 and bottom-right -90.
				// Outlines are 5 units thick, which is why the left and bottom pieces are offset
				// by -5.
				if (!bNoLeftBlocks && !bNoBottomBlocks && !this.isBlockToLeftAndDown(blockRef))
				{
					// Add bottom left corner
					fswAtlasImage blImage = new fswAtlasImage(this.atlas.findRegion("corner"), "corner");
					blImage.setPosition(blockRef.getX()-5.0f, blockRef.getY()-5.0f);
					blImage.setOrigin(Align.center);
					blImage.setRotation(180.0f);
					this.outlines.add(blImage);
				}
				if (!bNoRightBlocks && !bNoTopBlocks && !this.isBlockToRightAndUp(blockRef))
				{
					// Add top right corner
					fswAtlasImage trImage = new fswAtlasImage(this.atlas.findRegion("corner"), "corner");
					trImage.setPosition(blockRef.getX()+this.blockWidth, blockRef.getY()+this.blockHeight);
					trImage.setOrigin(Align.center);
					this.outlines.add(trImage);
				}
				if (!bNoRightBlocks && !bNoBottomBlocks && !this.isBlockToRightAndDown(blockRef))
				{
					// Add bottom right corner
					fswAtlasImage brImage = new fswAtlasImage(this.atlas.findRegion("corner"), "corner");
					brImage.setPosition(blockRef.getX()+this.blockWidth, blockRef.getY()-5.0f);
					brImage.setOrigin(Align.center);
					brImage.setAlign(Align.center);
					brImage.setRotation(-90.0f);
					this.outlines.add(brImage);
				}
			}
		}
	}
	
	/**
	 * Checks if the block at GridX-1, GridY-1 is not void.
	 */
	private boolean isBlockToLeftAndUp(cBlock blockRef)
	{
		// Check if we are an edges block
		if (blockRef.getGridX() == 0)
		{
			// Edge cells count as having no neighbour, so they get outlines.
			return false;
		}
		if (blockRef.getGridY() == 0)
		{
			return false;
		}
		
		// The block to our left and up isnt void
		return !this.blocks[blockRef.getGridX()-1][blockRef.getGridY()-1].isVoid();
	}
	
	/**
	 * Checks if the block at GridX+1, GridY-1 is not void.
	 */
	private boolean isBlockToRightAndUp(cBlock blockRef)
	{
		// Check if we are an edges block
		if (blockRef.getGridX() == this.levelData.width-1)
		{
			return false;
		}
		if (blockRef.getGridY() == 0)
		{
			return false;
		}
		
		// The block to our right and up isnt void
		return !this.blocks[blockRef.getGridX()+1][blockRef.getGridY()-1].isVoid();
	}
	
	/**
	 * Checks if the block at GridX-1, GridY+1 is not void.
	 */
	private boolean isBlockToLeftAndDown(cBlock blockRef)
	{
		// Check if we are an edges block
		if (blockRef.getGridX() == 0)
		{
			return false;
		}
		if (blockRef.getGridY() == this.levelData.height-1)
		{
			return false;
		}
		
		// The block to our left and down isnt void
		return !this.blocks[blockRef.getGridX()-1][blockRef.getGridY()+1].isVoid();
	}
	
	/**
	 * Checks if the block at GridX+1, GridY+1 is not void.
	 */
	private boolean isBlockToRightAndDown(cBlock blockRef)
	{
		// Check if we are an edges block
		if (blockRef.getGridX() == this.levelData.width-1)
		{
			return false;
		}
		if (blockRef.getGridY() == this.levelData.height-1)
		{
			return false;
		}
		
		// The block to our right and down isnt void
		return !this.blocks[blockRef.getGridX()+1][blockRef.getGridY()+1].isVoid();
	}
	
	/**
	 * Checks if this blocks X value is > 0 and verifies also 
	 * that it has a block in that direction.
	 */
	private boolean isBlockToLeft(cBlock blockRef)
	{
		// There are no left blocks we are an edge block
		if (blockRef.getGridX() == 0)
		{
			return false;
		}
		
		// Check if the block is a void
		return !this.blocks[blockRef.getGridX()-1][blockRef.getGridY()].isVoid();
	}
	
	/**
	 * Checks if this blocks X value is < blocks.x and verifies also 
	 * that it has a block in that direction.
	 */
	private boolean isBlockToRight(cBlock blockRef)
	{
		// There are no right blocks we are an edge block
		if (blockRef.getGridX() == this.levelData.width-1)
		{
			return false;
		}
		
		// Check if the block is a void
		return !this.blocks[blockRef.getGridX()+1][blockRef.getGridY()].isVoid();
	}
	
	/**
	 * Checks if this blocks Y value is > 0 and verifies also 
	 * that it has a block in that direction.
	 */
	private boolean isBlockAbove(cBlock blockRef)
	{
		// There are no blocks above, we are an edge block
		if (blockRef.getGridY() == 0)
		{
			return false;
		}
		
		// Check if the block is a void
		return !this.blocks[blockRef.getGridX()][blockRef.getGridY()-1].isVoid();
	}
	
	/**
	 * Checks if this blocks Y value is < this.y and verifies also 
	 * that it has a block in that direction.
	 */
	private boolean isBlockBelow(cBlock blockRef)
	{
		// There are no blocks below, we are an edge block
		if (blockRef.getGridY() == this.levelData.height-1)
		{
			return false;
		}
		
		// Check if the block is a void
		return !this.blocks[blockRef.getGridX()][blockRef.getGridY()+1].isVoid();
	}
	
	/**
	 * Finds the first block that is part of a match and gives it a new
	 * random color, then repeats until no matches are left on the grid.
	 */
	private void createNoMatches()
	{
		int state;
		boolean bMatchFound = false;
		for (int x=0; x<this.levelData.width; x++)
		{
			for (int y=0; y<this.levelData.height; y++)
			{
				// Check if a match exists for this block
				if (this.doesMatchExistForBlock(x, y, true))
				{						
					// Store the state
					state = this.blocks[x][y].getState();
					
					// Redo the current block
					this.blocks[x][y].init((int)(Math.random()*this.maxBlockStyles), x, y, false);
					this.blocks[x][y].setPosition((this.blockWidth*x)+this.offsetX, this.offsetY-(this.blockHeight*y));
					this.blocks[x][y].setState(state);
					
					// Setup the match to happen again
					bMatchFound = true;
					// One matched block is recolored at a time, then the whole grid is rescanned
					// by recursion. The recursion depth grows with the number of recolors needed.
					break;
				}
			}
			
			if (bMatchFound)
			{
				break;
			}
		}
		
		// Check if we had a match
		if (bMatchFound)
		{
			this.createNoMatches();
		}
	}
	
	/**
	 * Check to see if a match is made for a moved block.
	 */
	private boolean processMatchesForBlock(int blockX, int blockY)
	{
		// With bForce set, fixed blocks can also start a match.
		boolean matchMade = this.doesMatchExistForBlock(blockX, blockY, true);
		
		if (matchMade)
		{
			this.removeMatches();
		}
		
		return matchMade;
	}
	
	/**
	 * Checks for a horizontal or vertical run of 3 or more blocks of the same
	 * color through this block and marks those blocks as matched.
	 */
	private boolean doesMatchExistForBlock(int blockX, int blockY, boolean bForce)
	{
		// Track the matched count we need
		int thisMatchId = (this.levelData.width * blockY) + blockX;
				
		// Get the block you are verifying has a match with
		int color = this.blocks[blockX][blockY].getBlockColor();
		
		// Check that the clicked block is a normal type of tile
		if (this.blocks[blockX][blockY].isPowerup() || this.blocks[blockX][blockY].isVoid() || (!this.blocks[blockX][blockY].isMoveable() && !bForce))
		{
			return false;
		}
		
		// Count of blocks in this run that were not counted yet
		int newCount = 0;

		// Track the number of tiles as a 1 or 0 to find out if all 3 or more are the same
		int matchCount = 0;
		// The left scan includes the origin and goes up to 3 cells further, and the right scan
		// adds up to 3 more. A run of up to 7 cells is marked. Dead blocks stop the run, and 3 or
		// more cells count as a match.
		for (int xx=blockX; xx>=blockX-3; xx--)
		{
			// Don't go beyond the safe range
			if (xx < 0)
			{
				break;
			}
			
			// Verify thats the color at this block is the correct color
			if (this.blocks[xx][blockY].getBlockColor() != color)
			{
				break;
			}
			
			// Verify that the block is currently active
			if (!this.blocks[xx][blockY].isAlive())
			{
				break;
			}
			
			// Lets make this blocks matched id the match id
			this.blocks[xx][blockY].setMatched(thisMatchId);
			
			// Check if it was counted
			if (!this.blocks[xx][blockY].isCounted())
			{
				// This wasnt counted yet
				newCount++;
			}
			
			// Lets set it as counted
			this.blocks[xx][blockY].setCounted();
			
			// Increment the match count
			matchCount++;
		}
		
		for (int xx=blockX+1; xx<=blockX+3; xx++)
		{
			// Don't go beyond the safe range
			if (xx >= this.levelData.width)
			{
				break;
			}
			
			// Verify thats the color at this block is the correct color
			if (this.blocks[xx][blockY].getBlockColor() != color)
			{
				break;
			}
			
			// Verify that the block is currently active
			if (!this.blocks[xx][blockY].isAlive())
			{
				break;
			}
			
			// Lets make this blocks matched id the match id
			this.blocks[xx][blockY].setMatched(thisMatchId);
			
			// Check if it was counted
			if (!this.blocks[xx][blockY].isCounted())
			{
				// This wasnt counted yet
				newCount++;
			}
			
			// Lets set it as counted
			this.blocks[xx][blockY].setCounted();
				
			// Increment the match count
			matchCount++;
		}
		
		// Didn't match enough blocks, then restore our stuff
		if (matchCount < 3)
		{
			// Reset only the blocks with this match id
			this.resetMatched(thisMatchId, true);
		}
		else
		{
			// Add the newly counted blocks
			classMatchCount += newCount;
		}
		
		// A failed run calls resetMatched with true, which clears the counted flag on every block
		// in the grid, not only on this run.
		boolean bHorzMatch = matchCount >= 3;
		
		// Lets check for a vert match from this block
		int vertMatchId = thisMatchId + 9999;
		
		// The vertical id is offset by 9999 so a horizontal and a vertical run from the same
		// origin never share an id. Horizontal ids are width * y + x. On a 9x9 grid they run 0–80
		// and vertical ids run 9999–10079, so the two sets stay apart while the grid has at most
		// 9999 cells.
		newCount = 0;
		matchCount = 0;
		for (int yy=blockY; yy>=blockY-3; yy--)
		{
			// Don't go beyond the safe range
			if (yy < 0)
			{
				break;
			}
			
			// Verify thats the color at this block is the correct color
			if (this.blocks[blockX][yy].getBlockColor() != color)
			{
				break;
			}
			
			// Verify that the block is currently active
			if (!this.blocks[blockX][yy].isAlive())
			{
				break;
			}
			
			// Lets make this blocks matched id the vertical match id
			this.blocks[blockX][yy].setMatched(vertMatchId);
			
			// Check if it was counted
			if (!this.blocks[blockX][yy].isCounted())
			{
				// This wasnt counted yet
				newCount++;
			}
			
			// Lets set it as counted
			this.blocks[blockX][yy].setCounted();
			
			// Increment the match count
			matchCount++;
		}
		
		for (int yy=blockY+1; yy<=blockY+3; yy++)
		{
			// Don't go beyond the safe range
			if (yy >= this.levelData.height)
			{
				break;
			}
			
			// Verify thats the color at this block is the correct color
			if (this.blocks[blockX][yy].getBlockColor() != color)
			{
				break;
			}
			
			// Verify that the block is currently active
			if (!this.blocks[blockX][yy].isAlive())
			{
				break;
			}
			
			// Lets make this blocks matched id the vertical match id
			this.blocks[blockX][yy].setMatched(vertMatchId);
			
			// Check if it was counted
			if (!this.blocks[blockX][yy].isCounted())
			{
				// This wasnt counted yet
				newCount++;
			}
			
			// Lets set it as counted
			this.blocks[blockX][yy].setCounted();
			
			// Increment the match count
			matchCount++;
		}
		
		// Lets check if we got the right match count else we clear and reset the count/match
		if (matchCount < 3)
		{	
			// Reset only the blocks with this match id
			this.resetMatched(vertMatchId, true);
		}
		else
		{
			// Add the newly counted blocks
			classMatchCount += newCount;
		}
		
		// classMatchCount gains only blocks not counted before. An L of two 3-runs sharing a
		// corner adds 5, not 6.
		return matchCount >= 3 || bHorzMatch;
	}
	
	/**
	 * Resets the match values on all the blocks for checking in
	 * future processes or attempts.
	 */
	private void resetMatched(int thisMatchId, boolean bAutoResetCounted)
	{
		for (int x=0; x<this.levelData.width; x++)
		{
			for (int y=0; y<this.levelData.height; y++)
			{
				// Check if the total match id is -1, if so clear every blocks id
				if (thisMatchId == -1 || this.blocks[x][y].getMatchId() == thisMatchId)
				{
					// Let's reset the match id
					this.blocks[x][y].resetMatchId();
				}
				
				// The counted flags are cleared on every block, whether or not its id matched.
				if (bAutoResetCounted)
				{
					// Reset the counted value
					this.blocks[x][y].resetCounted();
				}
			}
		}
	}
	
	/**
	 * Resets the match values on all the blocks for checking in
	 * future processes or attempts.
	 */
	private void resetMatched(int thisMatchId)
	{
		this.resetMatched(thisMatchId, false);
	}
	
	/**
	 * Check if any actions are going on across the grid to determine if 
	 * any blocks are actively acting on something.
	 */
	private boolean isGridTweening()
	{
		for (int x=0; x<this.levelData.width; x++)
		{
			for (int y=0; y<this.levelData.height; y++)
			{
				if (this.blocks[x][y].getImage().hasActions())
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Allows us to click on blocks and set them void or back to normal style
	 * quickly from the editor mode.
	 */
	private void processEditorInput(fswMouse mouse)
	{
		int clickX = -1;
		int clickY = -1;
		
		for (int x=0; x<this.levelData.width; x++)
		{
			for (int y=0; y<this.levelData.height; y++)
			{
				// Track if mouse is on this block
				if (this.blocks[x][y].onBlock(mouse))
				{
					// If cells overlap, the last one found under the pointer wins.
					clickX = x;
					clickY = y;
				}
			}
		}
		
		// Lets set what you wish if anything
		if (mouse.didTap() && clickX != -1 && clickY != -1)
		{
			// A right click makes the cell void (0), and a left click paints the editor brush
			// value. Either one rebuilds the grid from the matrix.
			if (mouse.getButtonId() == Input.Buttons.RIGHT)
			{
				// Right clicked, so set empty
				this.levelData.matrix[clickX][clickY] = 0;		// Set out matrix value
				this.blocks[clickX][clickY].removeCover();	// Remove any covers and reset match counters
				this.outlines.clear();							// Clear outlines
				this.chocolates[clickX][clickY] = null;		// Remove
				this.reset();									// Reset the grid
			}
			else if (mouse.getButtonId() == Input.Buttons.LEFT)
			{
				// Left clicked
				this.levelData.matrix[clickX][clickY] = cEditor.thisPtr.brushId;		// Set out matrix value
				this.blocks[clickX][clickY].removeCover();	// Remove any covers and reset match counters
				this.chocolates[clickX][clickY] = null;		// Remove
				this.outlines.clear();							// Clear outlines
				this.reset();									// Reset the grid
			}
		}
	}
	
	/**
	 * Print the layout out.
	 */
	public void printLayout()
	{
		String debug = "\"";
		for (int y=0; y<this.levelData.height; y++)
		{
			debug += "[";
			for (int x=0; x<this.levelData.width; x++)
			{
				debug += this.levelData.matrix[x][y];
				
				if (x < this.levelData.width-1)
				{
					debug += ", ";
				}
			}
			debug += "]";
			if (y < this.levelData.height-1)
			{
				debug += ",";
				debug += "\n";
			}
		}
		Gdx.app.log("printLayout", debug);
	}
	
	/**
	 * Handles taps, double taps and swipes on the grid blocks.
	 */
	private void processInput(fswMouse mouse)
	{
		// Check if the grid or the powerups are moving
		if (this.isGridTweening() || !this.bLaserDone)
		{
			// No input is taken while any block tweens or a laser is running, so swaps cannot
			// start mid-animation.
			return;
		}
		
		// Get the tap states
		boolean bBlockTapped = mouse.didTap();
		boolean bBlockDoubleTapped = mouse.didDoubleTap();
		
		// Reset the tap if we double tapped
		if (bBlockDoubleTapped)
		{
			// A double tap cancels the single tap so the block is not also selected for
			// tap-to-swap.
			bBlockTapped = false; // Kill the tap
		}
		
		// Reset the swipe steer if needed
		if (mouse.state == fswMouse.ButtonState.up)
		{
			// Each release clears drag distance and allows swipes again. A swipe below disables
			// them until then.
			fswGestureListener.thisPtr.getFling();
			 
			mouse.clearDragDistance();
			this.bAllowSwipe = true;
		}
		
		// Check if we do anything with tapped blocks first
		if (this.bAllowSwipe || bBlockDoubleTapped)
		{
			cBlock block = null;
			for (int x=0; x<this.levelData.width; x++)
			{
				for (int y=0; y<this.levelData.height; y++)
				{					
					// Force no double tap
					if (this.tipData != null)
					{
						if (cGame.level == 5 && x == 5 && y == 3)
						{
							if (this.tipData.tipIndex == 0)
							{
								bBlockDoubleTapped = false;
							}
						}
					}
					
					// Verify we were tapped
					if (bBlockDoubleTapped)
					{
						if (this.blocks[x][y].onBlock(mouse))
						{
							// Only activate powerups that are active and moveable
							if (this.blocks[x][y].isPowerup() && this.blocks[x][y].isPowerupActive() && this.blocks[x][y].isMoveable())
							{
								// Activate the powerup on its own
								this.activatePowerup(this.blocks[x][y], null);
								
								// Try to update tips/tutorial if in that mode
								this.updateTipData();
								
								// Reset the tap blocks
								this.resetTapBlocks();
								
								// Set the block tapped to false once swap succeeds to lock all other blocks from doing anything
								bBlockTapped = false;
							}
						}
					}
					else if (this.blocks[x][y].onBlock(mouse))
					{
						// This is the block under the pointer. With tip data, its swipe direction
						// is narrowed to the tip's required one, and any other direction becomes
						// none.
						block = this.blocks[x][y];
						
						// Look for a direction to swipe
						cBlock.SwapDirection direction = block.processInput(mouse);
						
						// Verify that the swap direction is correct if we have tip data
						if (this.tipData != null && this.tipData.swipeDir.length > this.tipData.tipIndex)
						{
							// Required direction code for the popping tip
							if (this.tipData.swipeDir[this.tipData.tipIndex].equals("left")) { if (direction != cBlock.SwapDirection.left) { direction = cBlock.SwapDirection.none; } }
							if (this.tipData.swipeDir[this.tipData.tipIndex].equals("right")) { if (direction != cBlock.SwapDirection.right) { direction = cBlock.SwapDirection.none; } }
							if (this.tipData.swipeDir[this.tipData.tipIndex].equals("up")) { if (direction != cBlock.SwapDirection.up) { direction = cBlock.SwapDirection.none; } }
							if (this.tipData.swipeDir[this.tipData.tipIndex].equals("down")) { if (direction != cBlock.SwapDirection.down) { direction = cBlock.SwapDirection.none; } }
							
							// Force no swapping for start of level
							if (cGame.level == 5 && x == 5 && y == 3)
							{
								// Only allow swapping to the right
								if (direction != cBlock.SwapDirection.right)
								{
									direction = cBlock.SwapDirection.none;
								}
							}
							
							// Force no swapping for start of level
							if (cGame.level == 5 && x == 6 && y == 3)
							{
								// Only allow swapping to the left
								if (direction != cBlock.SwapDirection.left)
								{
									direction = cBlock.SwapDirection.none;
								}
							}
						}
						
						// Verify we were tapped
						if (bBlockTapped && direction == cBlock.SwapDirection.none)
						{
							// No powerup being placed, so handle tap to swap
							if (cGame.thisPtr.getPowerupId() == cGame.PlacePowerup.nothing)
							{
								// Check if we have a tap1 setup
								if (this.tapBlock1 == null)
								{
									this.tapBlock1 = this.blocks[x][y];			// Store a tap1
									this.tapBlock1.select();
									
									// Force the tapped to false
									bBlockTapped = false;
								}
								else if (this.tapBlock2 == null)
								{
									this.tapBlock2 = this.blocks[x][y];			// Store a tap2
									this.tapBlock2.select();
									
									// Force the tapped to false
									bBlockTapped = false;
								}
								
								// Check if the blocks are side by side
								if (this.tapBlock1 != null && this.tapBlock2 != null && this.tapBlock1 != this.tapBlock2)
								{
									// Only cells at a distance of exactly one row or one column
									// count as next to each other. Diagonal taps are not.
									int distX = Math.abs(this.tapBlock1.getGridX()-this.tapBlock2.getGridX());
									int distY = Math.abs(this.tapBlock1.getGridY()-this.tapBlock2.getGridY());
									
									// Only process if the blocks are enabled AND they are actually next to one another
									if (((distX == 1 && distY == 0) || (distX == 0 && distY == 1)) && this.tapBlock2.isEnabled() && this.tapBlock1.isEnabled())
									{
										// Swap the tapped blocks
										this.swapGridBlocks(this.tapBlock1.getGridX(), this.tapBlock1.getGridY(), this.tapBlock2.getGridX(), this.tapBlock2.getGridY(), false, true, false);
										
										// Configure
										this.resetTapBlocks();
									}
									else
									{
										// Reset block 1
										this.tapBlock1.deselect();
										// A tap that is not next to the selected block makes that
										// block the new first selection.
										this.tapBlock1 = this.tapBlock2;
										this.tapBlock2 = null;
									}
								}
								else if (this.tapBlock1 == this.tapBlock2)
								{
									// Reset the second block
									this.tapBlock2 = null;
								}
							}
							
							// Check if a powerup is being used place straight on this block
							switch (cGame.thisPtr.getPowerupId())
							{
								// The hammer marks only this cell, so it breaks one cover or one
								// chocolate layer, or kills the block.
								case hammer:
								{
									// Play the sound
									fswSound.playSoundStatic("Hammer");
									
									// Set the matched to 1 on our block
									this.blocks[x][y].setMatched(1);
									
									// Remove the matches
									this.removeMatches();
									
									// Drop all blocks again
									this.dropBlocks(1, 0.125f);
									
									// Reset
									cGame.thisPtr.usedPowerup();
									
									// Reset the tap blocks
									this.resetTapBlocks();
									break;
								}
								// 4, 5 and 6 are the match counts that createPowerupFromMatch
								// turns into a bomb, cross bomb or present. If the block cannot
								// hold the powerup, the same values decide the refund.
								case bomb:
								{
									// Set the block to a bomb
									this.createPowerupFromMatch(this.blocks[x][y], 4); 
									
									// Reset
									cGame.thisPtr.usedPowerup();
									
									// Reset the tap blocks
									this.resetTapBlocks();
									break;
								}
								case crossbomb:
								{
									// Set the block to a cross bomb
									this.createPowerupFromMatch(this.blocks[x][y], 5); 
									
									// Reset
									cGame.thisPtr.usedPowerup();
									
									// Reset the tap blocks
									this.resetTapBlocks();
									break;
								}
								case present:
								{
									// Set the block to a present
									this.createPowerupFromMatch(this.blocks[x][y], 6); 
									
									// Reset
									cGame.thisPtr.usedPowerup();
									
									// Reset the tap blocks
									this.resetTapBlocks();
									break;
								}
								// With nothing placed, bBlockTapped is left as it is and the loop
								// moves on.
								default:
								{
									// No powerup placed, move on to the next block
									continue;
								}
							}
							
							// The tap was used by the powerup
							bBlockTapped = false;
						}
						else if (direction != cBlock.SwapDirection.none)
						{
							this.resetTapBlocks();
							
							// Block processing for no swap grants
							this.bAllowSwipe = false;
							// One drag gives one swap. The tap on release is discarded, and
							// returning here ends the scan.
							mouse.disableDragUntilRelease();
							this.swap(x, y, direction);
							
							mouse.killNextTap();
							return;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Reset the tap blocks selected quickly.
	 */
	private void resetTapBlocks()
	{
		if (this.tapBlock1 != null)
		{
			this.tapBlock1.deselect();
		}
		if (this.tapBlock2 != null)
		{
			this.tapBlock2.deselect();
		}
		
		// Reset the tap data
		this.tapBlock1 = null;
		this.tapBlock2 = null;
	}
	
	/**
	 * Swaps block from X, Y into whichever direction was indicated.
	 */
	private void swap(int x1, int y1, cBlock.SwapDirection direction)
	{
		// Only swap if a direction was given
		if (direction != cBlock.SwapDirection.none)
		{
			// Set allow swipes to true again
			this.bAllowSwipe = true;
			
			// The 5-argument overload records the pair for checking and animates the swap.
			switch (direction)
			{
				case up:
				{
					// Swapping up, so check bounds first and abort if out of bounds
					if (y1 == 0)
					{
						// Abort at the top edge
						return;
					}
					
					// Swap the up
					this.swapGridBlocks(x1, y1, x1, y1-1, false);
					break;
				}
				case down:
				{
					// Swapping down, so check bounds first and abort if out of bounds
					if (y1 == this.levelData.height-1)
					{
						// Abort at the bottom edge
						return;
					}
					
					// Swap the down
					this.swapGridBlocks(x1, y1, x1, y1+1, false);
					break;
				}
				case left:
				{
					// Swapping left, so check bounds first and abort if out of bounds
					if (x1 == 0)
					{
						// Abort at the left edge
						return;
					}
					
					// Swap the left
					this.swapGridBlocks(x1, y1, x1-1, y1, false);
					break;
				}
				case right:
				{
					// Swapping right, so check bounds first and abort if out of bounds
					if (x1 == this.levelData.width-1)
					{
						// Abort at the right edge
						return;
					}
					
					// Swap the right
					this.swapGridBlocks(x1, y1, x1+1, y1, false);
					break;
				}
				default:
				{
					break;
				}
			}
		}
	}
	
	/**
	 * Checks if the direction is correct to verify a block swap.
	 */
	private void swapGridBlocks(int gridX, int gridY, int gridXTo, int gridYTo, boolean bAllowDead, boolean bRecordPreviousMatch, boolean bForceNoAnims)
	{
		// Verify move can work
		if (this.blocks[gridX][gridY].isVoid() || this.blocks[gridXTo][gridYTo].isVoid())
		{
			return;
		}
		// This overload and the 5-argument one refuse voids, fixed blocks and, unless allowed,
		// dead blocks. The 6-argument form does no checks; drops and swap-backs call it directly.
		if (this.blocks[gridX][gridY].isMoveable() && this.blocks[gridXTo][gridYTo].isMoveable())
		{
			// Check if we are using dead blocks
			if (!bAllowDead && (!this.blocks[gridX][gridY].isAlive() || !this.blocks[gridXTo][gridYTo].isAlive()))
			{
				return;
			}
			
			// Force to swap the grid
			this.swapGridBlocks(gridX, gridY, gridXTo, gridYTo, bRecordPreviousMatch, bForceNoAnims);
		}
	}
	
	/**
	 * Checks if the direction is correct to verify a block swap.
	 */
	private void swapGridBlocks(int gridX, int gridY, int gridXTo, int gridYTo, boolean bAllowDead)
	{
		// Verify move can work
		if (this.blocks[gridX][gridY].isVoid() || this.blocks[gridXTo][gridYTo].isVoid())
		{
			return;
		}
		if (this.blocks[gridX][gridY].isMoveable() && this.blocks[gridXTo][gridYTo].isMoveable())
		{
			// Check if we are using dead blocks
			if (!bAllowDead && (!this.blocks[gridX][gridY].isAlive() || !this.blocks[gridXTo][gridYTo].isAlive()))
			{
				return;
			}
			
			// Force to swap the grid
			this.swapGridBlocks(gridX, gridY, gridXTo, gridYTo, true, false);
		}
	}
	
	/**
	 * Actually perform swiping verification and spawning of tweens for swaps.
	 */
	private void swapGridBlocks(int gridX, int gridY, int gridXTo, int gridYTo, boolean bRecordPreviousMatch, boolean bForceNoAnims)
	{
		// Blocks never change array slots. Colors, states, positions and falling flags are
		// exchanged instead, so getGridX and getGridY keep matching the array index, which
		// verifyBlocks relies on.
		cBlock blockFrom = this.blocks[gridX][gridY];
		cBlock blockTo = this.blocks[gridXTo][gridYTo];
		
		int stateFrom = blockFrom.getState();
		int stateTo = blockTo.getState();
		
		int colorFrom = blockFrom.getBlockColor();
		int colorTo = blockTo.getBlockColor();
		
		float fromX = blockFrom.getX();
		float fromY = blockFrom.getY();
		
		float toX = blockTo.getX();
		float toY = blockTo.getY();
		
		boolean bWasFallingFrom = blockFrom.wasFalling();
		boolean bWasFallingTo = blockTo.wasFalling();
		
		blockFrom.init(colorTo, gridX, gridY, false);
		blockTo.init(colorFrom, gridXTo, gridYTo, false);
		
		// Each block takes the other's old position and is then tweened back to its own cell,
		// which shows as the swap.
		blockFrom.setPosition(toX, toY);
		blockTo.setPosition(fromX, fromY);
		
		blockFrom.setState(stateTo);
		blockTo.setState(stateFrom);
		
		blockFrom.setWasFalling(bWasFallingTo);
		blockTo.setWasFalling(bWasFallingFrom);
		
		// Clear any current animations on the blocks
		this.tweener.removeTween(blockFrom);
		this.tweener.removeTween(blockTo);
		
		// Restore the drop scale on blocks that are falling
		if (blockFrom.getState() == cBlock.FALLING)
		{
			this.setupDropScale(blockFrom, 0);
		}
		if (blockTo.getState() == cBlock.FALLING)
        {
			this.setupDropScale(blockTo, 0);
        }
		
		// Act immediately on the item otherwise the swap actions might be skipped in the update
		blockFrom.getImage().act(0.0001f);
		blockTo.getImage().act(0.0001f);
		
		// Only animate if animations are not disabled
		if (!bForceNoAnims)
		{
			blockFrom.getImage().addAction(Actions.moveTo(fromX, fromY, 0.3f, Interpolation.pow4));
			blockTo.getImage().addAction(Actions.moveTo(toX, toY, 0.3f, Interpolation.pow4));
		}
		
		// A recorded pair is checked in checkMatches once the grid is idle, after the 0.3 s tween
		// ends.
		if (bRecordPreviousMatch)
		{
			// Trigger audio clip here
			fswSound.playSoundStatic("changetiles", 0.4f);
			
			// Setup the blocks to verify a match against
			this.verifyMatch1 = blockFrom;
			this.verifyMatch2 = blockTo;
		}
	}
	
	/**
	 * Verify that all blocks are still in the right locations in the grid.
	 */
	private void verifyBlocks()
	{
		for (int x=0; x<this.levelData.width; x++)
		{
			for (int y=0; y<this.levelData.height; y++)
			{
				// Check the block grid position matches its index
				if (x != this.blocks[x][y].getGridX() || y != this.blocks[x][y].getGridY())
				{
					// This only logs. Swaps move contents and never slots, so a mismatch here
					// means a slot index went out of step.
					Gdx.app.log("verifyBlocks", "Failed");
				}
			}
		}
	}
	
	/**
	 * Disables the whole grid.
	 */
	public void disable()
	{
		for (int x=0; x<this.levelData.width; x++)
		{
			for (int y=0; y<this.levelData.height; y++)
			{
				// Disable the block
				this.blocks[x][y].disable();
			}
		}
	}
	
	/**
	 * Call this to update the grid block positions. Returns true if any
	 * chocolate is still on the grid.
	 */
	public boolean update(float delta, fswMouse mouse)
	{
		// Check if a drop check is needed to verify if the grid is finished
		boolean bNeedsDropCheck = this.bDropBlocksCheck;
		
		this.spawnSnow(delta);
		
		// Process main input, or the editor's clicks when the grid belongs to the editor
		if (cScene.thisPtr instanceof cEditor)
		{
			this.processEditorInput(mouse);
		}
		else
		{
			this.processInput(mouse);
		}
		
		// Set it you are idle, when you hit false, you then when that the grid has something
		// going on and drop blocks is disabled until they are done tweening.
		boolean bIdleGrid = true;
		
		// Check if there is a chocolate on the grid
		boolean bChocoOnGrid = false;
		
		// Update the ones in the grid as well		
		cBlock block;
		
		for (int x=0; x<this.levelData.width; x++)
		{
			// Rows are updated bottom-up so lower blocks act before those above them.
			for (int y=this.levelData.height-1; y>=0; y--)
			{
				block = this.blocks[x][y];
				
				// Call to update to get any timer events and check this blocks tween states as well.
				block.getImage().act(delta);
				block.update(delta);
				
				// Track if any chocolate is on the grid
				if (this.chocolates[x][y] != null)
				{
					bChocoOnGrid = true;
				}
				
				// Replaced blocks fade back in once their timer runs out
				if (block.getState() == cBlock.REPLACE && block.userTimer <= 0)
				{
					// Reset the blocks color and set it back to a normal block
					block.setAlpha(0f);
					this.tweener.addTween(block.getImage(), "alpha:1.0f, time:0.5f, transition:linear");
					
					block.setState(cBlock.NORMAL);
				}
				
				// The settle check fires only when no FALLING block still has actions. It then
				// resets FALLING to NORMAL and drops again, and any drop re-arms bDropBlocksCheck.
				// This repeats until nothing falls.
				if (bNeedsDropCheck && block.getState() == cBlock.FALLING && block.getImage().hasActions())
				{
					bNeedsDropCheck = false;
				}
				if (bIdleGrid && block.getImage().hasActions())
				{
					// The block has a tween, so grid is not idle
					bIdleGrid = false;
				}
			}
		}
		
		if (bNeedsDropCheck)
		{
			// We had blocks tweening, but when we checked them now they were all done, so lets drop any blocks
			this.bDropBlocksCheck = false;
			
			// Lets reset any falling blocks to normal
			for (int x=0; x<this.levelData.width; x++)
			{
				for (int y=0; y<this.levelData.height; y++)
				{
					// Check that the block is falling
					if (this.blocks[x][y].getState() == cBlock.FALLING)
					{
						// Set it back to normal okay
						this.blocks[x][y].setState(cBlock.NORMAL);
					}
				}
			}
			
			// Do a drop
			this.dropBlocks(1, 0.0f);
		}
		
		// completeMove lands a block only once its state has left FALLING, so it runs after the
		// reset above.
		for (int x=0; x<this.levelData.width; x++)
		{
			for (int y=0; y<this.levelData.height; y++)
			{
				// Just finished dropping
				if (this.blocks[x][y].wasFalling())
				{
					// We just completed a move, so lets check to make sure that the block falling wasnt from a swipe
					this.completeMove(this.blocks[x][y]);
				}
			}
		}
		
		// Look for matches
		this.checkMatches(bIdleGrid);
		
		// Update the animations if any
		cExplosion anim = null;
		for (int i=0; i<this.activeAnims.size; i++)
		{
			// Get the block animations
			anim = this.activeAnims.get(i);
			
			// Update the animations
			anim.update(delta);
			
			// Check if the animation is finished
			if (anim.isFinished())
			{
				// Lets release this image back into the pool.
				this.animationPool.free(anim);
				this.activeAnims.removeIndex(i);
				i--;
			}
		}
		
		// Update the pooled effect images
		fswAtlasImage image = null;
		boolean bUseBlockMatch = false;
		boolean bBlockDone = false;
		for (int i=0; i<this.activeImages.size; i++)
		{
			// Get the image, and then update it
			image = this.activeImages.get(i);
			image.update(delta);
			
			// Check if the image is actually done or not
			if (image.isDone(this.tweener))
			{
				if (image.getUserObject() != null)
				{
					// Check if this image is tied to destroying a block in the grid
					String strID = String.valueOf(image.getUserObject());
					
					// Check if we have a hit for the block to delete
					if (strID.contains("destroyblock_"))
					{
						// Format is "destroyblock_x,y,bDone,userID"
						strID = strID.replace("destroyblock_","");		// Remove the id
						// The format is "destroyblock_x,y,done,color", built in
						// destroyBlockWithLaser. For example, "destroyblock_3,4,0,-1" destroys
						// cell (3,4), and "destroyblock_2,5,0,8" turns uncovered cell (2,5) into
						// color 8, a bomb. done is "1" only on the final shot at the laser itself.
						String[] arrData = strID.split(",");			// Split that string into data
						// Index 3 is the color: -1 removes the block, any other value re-inits the
						// block with that color.
						int color = Integer.valueOf(arrData[3]);			// The user id to color
						int x = Integer.valueOf(arrData[0]);			// The x block to change
						int y = Integer.valueOf(arrData[1]);			// The y block to change
						
						// Check if this is to remove from the grid or to add it back into the grid
						if (color == -1)
						{
							// This was to remove from the grid
							this.blocks[x][y].setMatched(1);
							
							// Check if we also flagged it as being the last block to be destroyed
							bBlockDone = arrData[2].equals("1");
							// The final laser shot re-enables input and drops. Until then
							// bLaserDone stays false and processInput returns early.
							if (bBlockDone)
							{
								// This meant that this block destroyed all other blocks by laser so we can now flag it
								this.bLaserDone = true;
							}
							
							bUseBlockMatch = true;
						}
						else
						{
							// We are now able to replace this block
							if (this.blocks[x][y].getCoverCount() == 0)
							{
								// This block is now a new or updated block 
								this.blocks[x][y].init(color, x, y, false);
								
								// Reset powerup active so the new powerup can be used
								if (this.blocks[x][y].isPowerup())
								{
									this.blocks[x][y].setPowerupActivated(false);
								}
								
								// Check if this was the last block of the laser
								bBlockDone = arrData[2].equals("1");
							}
							
							bUseBlockMatch = false;
						}

						// Check if this was the last block of the laser
						if (arrData[2].equals("1"))
						{
							this.bLaserDone = true;
						}
					}
					
					// Set the image to null
					image.setUserObject(null);
				}
				
				// Lets release this image back into the pool.
				this.imagePool.free(image);
				// Each time an entry is removed, the index steps back so the next image is not
				// skipped. The same applies to the animation loop above.
				this.activeImages.removeIndex(i);
				i--;
			}
		}
		
		// Check if the last laser block was done
		if (bBlockDone)
		{
			this.bLaserDone = true;
		}
		
		// If we destroyed a block thorugh the lasers then we need to remove the matches
		if (bUseBlockMatch)
		{
			// Remove the matched blocks
			this.removeMatches();
			
			// Check if the lasers are done as well if we got the last block, we still need a check for spawned powerups here
			if (bBlockDone && !this.anyOtherPowerupsActive())
			{
				this.dropBlocks(2, 0f);
			}
		}
		
		// Update any hint timers
		this.updateHints(delta);
		
		// This caps landing sounds at 3 per update, since completeMove runs earlier in the same
		// frame.
		this.justLandedFrameCount = 0;
		
		// Check if the grid idle
		if (bIdleGrid && !this.areBlocksFalling() && !this.anyOtherPowerupsActive())
		{
			// When a match happened but no drop followed, bJustLanded is set so checkMatches still
			// runs the no-moves check.
			if (this.bMatchMadeCheck && !this.bDroppedAfterMatch)
			{
				this.bJustLanded = true;
			}
			this.bMatchMadeCheck = false;
			this.bDroppedAfterMatch = false;
		}
		
		// Return whether or not any chocolate is on the grid
		return bChocoOnGrid;
	}
	
	/**
	 * Check the time spent without matches and display hints.
	 */
	private void updateHints(float delta)
	{
		// Verifying is tip data can be processed or not
		boolean bTipDone = this.tipData != null && tipData.bDone;
		
		// Increment the match timer
		this.matchTimer += delta;
		
		// Verify if can show hints
		if (!this.bShowingHint && this.hints.size != 0 && (this.tipData == null || bTipDone))
		{
			// Update the timer
			this.moveTimer += delta;
			
			// Handle hint system if time is enabled to reach the timeout
			if (this.moveTimer >= this.hintTimeout && this.hintTimeout != 0.0f)
			{
				// Start showing a hint
				this.bShowingHint = true;
				
				// Show the hint
				this.showHint();
				
				// Reset the move timer
				this.moveTimer = 0f;
			}
		}
	}
	
	/**
	 * Reset all of the hints if we have found a match and need to refresh the hints.
	 */
	private void resetHints()
	{
		// Hints are emptied here and refilled only by makeSurePossibleMatchesExist.
		for (int i=0; i<this.hints.size; i++)
		{
			this.hints.get(i).stopPulse();
		}
		this.hints.clear();
		
		// Reset the hint timers
		this.bShowingHint = false;
		this.moveTimer = 0.0f;
	}
	
	/**
	 * Checks for matches and handles all the math on blocks after removes as well.
	 */
	private void checkMatches(boolean bIdleGrid)
	{
		// Process any matches from swaps if any were queued up
		if (bIdleGrid && this.verifyMatch1 != null && this.verifyMatch2 != null)
		{
			// Remove any hints
			this.resetHints();
			
			int b1x = this.verifyMatch1.getGridX();
			int b1y = this.verifyMatch1.getGridY();
			
			int b2x = this.verifyMatch2.getGridX();
			int b2y = this.verifyMatch2.getGridY();
			
			boolean bPowerupInvolved = false;
			if (this.verifyMatch1.isPowerup() || this.verifyMatch2.isPowerup())
			{
				// Set our powerup flag based on block
				bPowerupInvolved = true;
			}
			
			// Reset all match ids and counted values
			this.resetMatched(-1, true);
			
			// Reset the class match count for the grid
			this.classMatchCount1 = 0;
			this.classMatchCount2 = 0;
			this.classMatchCount = 0;
			
			// First block match found booleans
			boolean match1 = this.processMatchesForBlock(b1x, b1y);
			
			// Get the match 1 count
			this.classMatchCount1 = this.classMatchCount;
			
			// Reset the class match count for the grid
			this.classMatchCount = 0;
			
			// Second block match found booleans
			boolean match2 = this.processMatchesForBlock(b2x, b2y);
			
			// Get the match 2 count
			this.classMatchCount2 = this.classMatchCount;
			
			// The block whose move counted more new blocks hosts the powerup, and ties go to
			// verifyMatch2. The sum is used once either side reaches 4: counts 4 and 3 give 7, a
			// present. Counts of 3 and 3 give 0 and no powerup.
			if (match1 || match2)
			{
				// Check all matched and create any powerups
				cBlock block = this.classMatchCount1 > this.classMatchCount2 ? this.verifyMatch1 : this.verifyMatch2;
				
				// Count the match, if either of the 2 are low
				if ((this.classMatchCount1 >= 4 || this.classMatchCount2 >= 4))
				{
					// Set the count
					this.createPowerupFromMatch(block, this.classMatchCount1 + this.classMatchCount2);
				}
				else
				{
					// Set it to 0 and create a match
					this.createPowerupFromMatch(block, 0);
				}
				
				// Drop the blocks since we had matches
				if (!bPowerupInvolved)
				{
					this.dropBlocks(2, 0.35f);
				}
			}
			else
			{
				// Check if a powerup was involved
				if (!bPowerupInvolved)
				{
					// Otherwise swap back
					fswSound.playSoundStatic("badmove");
					// A swap with no match and no powerup is animated back. It is not recorded, so
					// it is not checked again.
					this.swapGridBlocks(b1x, b1y, b2x, b2y, false, false);
				}
			}
			
			// We now toggle all powerups that were involved
			if (bPowerupInvolved)
			{
				// activatePowerup returns true unless both blocks still report a powerup, and only
				// then is the partner fired as well.
				if (this.activatePowerup(this.verifyMatch1, this.verifyMatch2))
				{
					// Activate the second powerup as well
					this.activatePowerup(this.verifyMatch2, this.verifyMatch1);
				}
			}
			
			// Reset the verifyMatch to null
			this.verifyMatch1 = null;
			this.verifyMatch2 = null;
			
			// Check if we have tips enabled
			this.updateTipData();
		}
		
		// Check if any blocks just landed and we are now idle with no blocks falling
		if (this.bJustLanded && !this.areBlocksFalling())
		{			
			// Check all of the blocks just landed and see if we match anything or not
			boolean bDrop = false;
			
			// Each block that landed is tested on its own, with classMatchCount reset first, so
			// every cascade match chooses its own powerup. A cascade of exactly 3 gives a count of
			// 3, which makes no powerup.
			for (int x=0; x<this.levelData.width; x++)
			{
				for (int y=0; y<this.levelData.height; y++)
				{
					if (this.blocks[x][y].getState() == cBlock.JUST_LANDED)
					{
						// Resets the detected state
						this.blocks[x][y].setState(cBlock.NORMAL);			
						
						// Rest the count
						this.classMatchCount = 0;	
						
						// If the match was made, then lets create the power and grab the count
						if (this.processMatchesForBlock(x, y))
						{
							// Set the count
							this.createPowerupFromMatch(this.blocks[x][y], this.classMatchCount);
							
							// Set that we had a match made
							this.bMatchMadeCheck = true;
							
							// Enable the drop
							bDrop = true;
						}
					}
				}
			}
			
			// The no-moves check runs only when a landing produced no match.
			// makeSurePossibleMatchesExist(true) has already rescrambled once with effects, and
			// the loop repeats without effects until a move exists.
			if (bDrop)
			{
				// Drop blocks if we did have a match
				this.dropBlocks(2, 0.35f);
			}
			else
			{
				// Verify that matches still exist
				if (!this.makeSurePossibleMatchesExist(true))
				{
					// Keep rescrambling until a match is possible
					while (!this.makeSurePossibleMatchesExist(false));
					
					fswSound.playSoundStatic("ReplaceBlocks");
					this.noMoves.showMessage(this.stage, cMain.clientWidth/2, this.projectedCenter.y, cMain.clientWidth/2, this.projectedCenter.y, 1.0f);
				}
			}
			
			// Reset just landed to false now
			this.bJustLanded = false;
		}
	}
	
	/**
	 * Advances the tip index and checks if more tips need processing.
	 */
	private void updateTipData()
	{
		// bProcessNext stays true while tipIndex ≤ maxTips.
		if (this.tipData != null)
		{
			// Advance to the next tip
			this.tipData.tipIndex++;
			
			// Check if we need to process another move
			this.tipData.bProcessNext = this.tipData.tipIndex <= this.tipData.maxTips;
			
			// Stop pulsing all the blocks for tutorials
			for (int x=0; x<this.levelData.width; x++)
			{
				for (int y=0; y<this.levelData.height; y++)
				{
					this.blocks[x][y].stopPulse();
				}
			}
		}
	}
	
	/**
	 * Sets all normal blocks to the replace state and spawns fading images
	 * of their old colors, delayed row by row.
	 */
	private void addEffectBlocksForForcedMatches()
	{
		// Track timer
		float r = 0;
		
		cBlock block;
		fswAtlasImage image;
		// The fade delay is x * 0.05 + 0.2 per row. Cell (3,2) waits 0.15 + 0.4 = 0.55 s. The
		// fading image shows the old color, because this runs before the rescramble.
		for (int y=0; y<this.levelData.height; y++)
		{
			for (int x=0; x<this.levelData.width; x++)
			{
				block = this.blocks[x][y];
				
				// Check if we are a normal block
				if (block.isAlive() && block.isMoveable() && !block.isPowerup())
				{
					// Setup a timer
					block.userTimer = (x*0.05f)+r;
					
					// Change the block into a replacment block
					block.setState(cBlock.REPLACE);
					
					// Create a new image to fade out
					image = this.obtainPooledImage("block" + block.getBlockColor(), this.effectsView);

					if (image != null)
					{
						// Set position
						image.setPosition(block.getX(), block.getY());

						// Resize the image
						image.setSize(80, 80);
						image.setOrigin(40,  40);
						
						// Add into the animation system
						this.tweener.addTween(image, "time:0.5f, delay:%r, alpha:0, transition:linear", block.userTimer);
					}
				}
			}
			
			// Increment the timer to delay the next row
			r += 0.2f;
		}
	}
	
	/**
	 * Checks if any swap on the grid can make a match and collects the swaps as
	 * hints. If no match is possible the grid is rescrambled.
	 */
	private boolean makeSurePossibleMatchesExist(boolean bAddEffects)
	{
		// Clear the hints
		this.hints.clear();
		
		// Test every block against its neighbours
		boolean matchExists = false;
		// Ids are cleared per cell because testMatch leaves match ids set. Because of
		// short-circuiting, at most one hint pair is added per cell.
		for (int x=0; x<this.levelData.width; x++)
		{
			for (int y=0; y<this.levelData.height; y++)
			{
				// Reset all the block match values
				this.resetMatched(-1);
				
				// Short cut to test surroundings now
				if (this.testMatch(x, y, x, y-1) || this.testMatch(x, y, x+1, y) || this.testMatch(x, y, x, y+1) || this.testMatch(x, y, x-1, y))
				{
					matchExists = true;
				}
			}
		}
		
		// Reset all the block matched values again
		this.resetMatched(-1);
		
		// When false, the grid has been rescrambled but the new layout is not tested again here.
		// Callers loop until this returns true.
		if (!matchExists)
		{
			// Lets add effect blocks
			if (bAddEffects)
			{
				this.addEffectBlocksForForcedMatches();
			}
			
			// Lets just rescramble the grid instead
			this.rescrambleGrid();
			
			// Remove any matches the rescramble made
			this.createNoMatches();
		}
		
		return matchExists;
	}
	
	/**
	 * Adds blocks to the hint arrays for tips as needed.
	 */
	private void addToHints(int x1, int y1, int x2, int y2)
	{
		// Add the pair of blocks for showing moves
		this.hints.add(this.blocks[x1][y1]);
		this.hints.add(this.blocks[x2][y2]);
	}
	
	/**
	 * Verifies that a block can swap with a neighbor and cause a match, using
	 * a simulated swap that is undone afterwards.
	 */
	private boolean testMatch(int x1, int y1, int x2, int y2)
	{
		// The simulated swap is undone on every path, so the grid is unchanged, apart from the
		// hints and the match flags.
		if (this.inGridBounds(x2, y2))
		{
			// Swap cells first
			if (!this.testSwapBlocks(x1, y1, x2, y2))
			{
				// Incase the block we swapped was a dead block
				return false;
			}
			
			// Test the match
			if (this.doesMatchExistForBlock(x1, y1, false) || this.doesMatchExistForBlock(x2, y2, false))
			{
				// Swap the cells back after getting a match
				this.testSwapBlocks(x1, y1, x2, y2);
				
				this.addToHints(x1, y1, x2, y2);
				return true;
			}
			
			// Swap back again to reset the data from the simulation
			this.testSwapBlocks(x1, y1, x2, y2);
		}
		
		return false;
	}
	
	/**
	 * Simulates a swiping motion between two block positions, simply moving the block references with no animations.
	 */
	private boolean testSwapBlocks(int x1, int y1, int x2, int y2)
	{
		// Reference to the blocks which are being swapped.
		cBlock b1 = this.blocks[x1][y1];
		// Dead or fixed cells are refused before anything is swapped, so there is nothing to undo
		// for them.
		cBlock b2 = this.blocks[x2][y2];
		
		// Only swap moveable and alive blocks
		if (!b1.isMoveable() || !b2.isMoveable() || !b2.isAlive() || !b1.isAlive())
			return false;
		
		// State cache
		int state1 = b1.getState();
		int state2 = b2.getState();
		
		// Block colors to swap
		int tempClr1 = b1.getBlockColor();
		int tempClr2 = b2.getBlockColor();
		
		// Position points
		float tempX1 = b1.getX();
		float tempY1 = b1.getY();
	
		float tempX2 = b2.getX();
		float tempY2 = b2.getY();
		
		// State cache of falling
		boolean tempbWasFalling1 = b1.wasFalling();
		boolean tempbWasFalling2 = b2.wasFalling();			
		
		// Swap the colors
		b1.initTemp(tempClr2, x1, y1, false);
		b2.initTemp(tempClr1, x2, y2, false);
		
		// Swap their positions
		b1.setPosition(tempX2, tempY2);
		b2.setPosition(tempX1, tempY1);
		
		// Swap the states
		b1.setState(state2);
		b2.setState(state1);
		
		// Swap the falling flags
		b1.setWasFalling(tempbWasFalling2);
		b2.setWasFalling(tempbWasFalling1);
		return true;
	}
	
	/**
	 * Creates a powerup using the count and the block as the base for position.
	 * If the block can't hold a powerup, a placed powerup is given back.
	 */
	private void createPowerupFromMatch(cBlock block, int count)
	{
		// Check if we have any covers on the block we are modifying
		// and if the block isnt a powerup
		if (block.getCoverCount() <= 0 && !block.isPowerup())
		{
			// Play the sound to indicate that we set a powerup
			if (count >= 4)
			{
				fswSound.playSoundStatic("putbonus");
			}
			
			// Counts of 4 and up map to colors: 4 gives 8 (bomb), 5 gives 9 (cross bomb), and 6 or
			// more gives 10 (present). Placed powerups pass 4, 5 or 6 to reuse this mapping.
			// Counts below 4 leave the block as it is.
			int powerup = -1;
			
			if (count >= 6)
			{
				// 6+ count, set it to be a present
				if (cOrnamentTaskData.thisPtr != null)
				{
					// Advance the power up task
					cOrnamentTaskData.thisPtr.advanceTask2(cGame.level, 2);
					
					// Check if this was the task that advanced
					if (cOrnamentTaskData.thisPtr.getLastAdvancedTask() == cOrnamentTaskData.POWERUP_TASK)
					{
						// This is the correct task to advance, so do the animation
						this.collectItemForTask("powerup3", block.getX(), block.getY(), block.getBaseScale(), 0, 1);
					}
				}
				
				powerup = 10;
				block.init(powerup, block.getGridX(), block.getGridY(), false);
			}
			else if (count >= 5)
			{
				// 5 count, set it to be a cross bomb
				if (cOrnamentTaskData.thisPtr != null)
				{
					// Advance the power up task
					cOrnamentTaskData.thisPtr.advanceTask2(cGame.level, 1);
					
					// Check if this was the task that advanced
					if (cOrnamentTaskData.thisPtr.getLastAdvancedTask() == cOrnamentTaskData.POWERUP_TASK)
					{
						// This is the correct task to advance, so do the animation
						this.collectItemForTask("powerup2", block.getX(), block.getY(), block.getBaseScale(), 0, 1);
					}
				}
				
				powerup = 9;
				block.init(powerup, block.getGridX(), block.getGridY(), false);
			}
			else if (count >= 4)
			{
				// 4 count
				if (cOrnamentTaskData.thisPtr != null)
				{
					// Advance the power up task
					cOrnamentTaskData.thisPtr.advanceTask2(cGame.level, 0);
					
					// Check if this was the task that advanced
					if (cOrnamentTaskData.thisPtr.getLastAdvancedTask() == cOrnamentTaskData.POWERUP_TASK)
					{
						// This is the correct task to advance, so do the animation
						this.collectItemForTask("powerup1", block.getX(), block.getY(), block.getBaseScale(), 0, 1);
					}
				}
				
				// 4 count, set a bomb
				powerup = 8;
				block.init(powerup, block.getGridX(), block.getGridY(), false);
			}
		}
		else
		{
			// We cant set a powerup using this block, so lets return the powerup
			fswSound.playSoundStatic("BadMove");
			
			// Give the user back the powerups that they used if they werent able to use them properly
			switch (count)
			{
				// The refund is keyed on the same 4, 5 and 6 values that a placed powerup passes
				// in.
				case 4:
				{
					// Bomb
					cPlayerData.addInteger(cPlayerData.BOMBS, 1);
					break;
				}
				case 5:
				{
					// Cross bomb
					cPlayerData.addInteger(cPlayerData.CROSSBOMBS, 1);
					break;
				}
				case 6:
				{
					// Present
					cPlayerData.addInteger(cPlayerData.PRESENTS, 1);
					break;
				}
			}
		}
	}
	
	/**
	 * Activates the powerup of b1, combined with b2 if that is also a powerup.
	 * Returns true unless both blocks are still powerups.
	 */
	public boolean activatePowerup(cBlock b1, cBlock b2)
	{
		// Nothing to activate if this isnt a powerup
		if (!b1.isPowerup())
		{
			return true;
		}
		
		// Reset the hints
		this.resetHints();
		
		// Returned when both blocks are still powerups
		boolean forceNoSwap = false;
		
		// Check if we only had 1 powerup activated
		if (b2 == null)
		{
			// Lets just use a random color
			b2 = this.tempBlock;
			// tempBlock sits outside the grid and stands in as a partner with a random color, so a
			// lone powerup fires against that color.
			b2.init((int)(Math.random()*this.maxBlockStyles), 0, 0, false);
		}
		
		// The combo branch is taken only when both blocks are powerups and one of them is a laser
		// (10). Everything else fires on b1's own color.
		if ((b1.getBlockColor() != 10 && b2.getBlockColor() != 10) || !b1.isPowerup() || !b2.isPowerup())
		{
			// Fire the powerup
			switch (b1.getBlockColor())
			{
				case 8:
				{
					// Explode the area around the bomb
					if (this.explodeGridItems(b1, b2.getBlockColor()))
					{
						// Both were bombs, so explode the second as well
						this.explodeGridItems(b2, b1.getBlockColor());
					}
					
					// Start drop after the bombs
					if (!this.anyOtherPowerupsActive())
					{
						this.dropBlocks(2, 0.125f);
					}
					break;
				}
				case 9:
				{
					// Play the arrow sound
					fswSound.playSoundStatic("Arrow", 1, 1);
					
					// Send the cross bomb arrows out
					this.crossBombGridItems(b1, b2);
					break;
				}
				case 10:
				{
					// Laser every block of the other blocks color
					this.laserGridItems(b1, b2.getBlockColor(), -1);
					break;
				}
				default:
				{
					break;
				}
			}
		}
		else
		{
			// Setup a random temp color
			this.tempBlock.init((int)(Math.random()*this.maxBlockStyles), 0, 0, false);
			
			// Use the laser as the source and the other powerup as the replacement color
			int blockColor = b2.getBlockColor();
			cBlock laser;
			// The laser is the source, and the other block's color becomes the replacement passed
			// as replacementColor.
			if (b2.getBlockColor() == 10)
			{
				blockColor = b1.getBlockColor();
				laser = b2;
			}
			else
			{
				laser = b1;
			}
			
			if (b1.getBlockColor() == 10 && b2.getBlockColor() == 10)
			{
				// Double laser hits every block
				b1.setPowerupActivated(true);
				// Color 10 matches every alive, non-void block in laserGridItems, covered ones
				// included.
				this.laserGridItems(laser, 10, -1);
			}
			else
			{
				// Turn a random color into the other powerup
				this.laserGridItems(laser, this.tempBlock.getBlockColor(), blockColor);
			}
		}
		
		return !b1.isPowerup() || !b2.isPowerup() ? true : forceNoSwap;
	}
	
	/**
	 * Explodes the blocks around the bomb, with a bigger area for two bombs.
	 */
	private boolean explodeGridItems(cBlock powerup, int color)
	{
		// Does the partner have the bomb's own color, i.e. are these two bombs?
		boolean bDoubleBomb = powerup.getBlockColor() == color;
		
		// A bomb clears offsets -1 to 1, a 3x3 area. When its partner has the same color, meaning
		// two bombs, it clears -2 to 2, a 5x5 area. A bomb at (4,4) normally clears columns and
		// rows 3 to 5.
		int x1 = -1;
		int x2 = 2;
		
		int y1 = -1;
		int y2 = 2;
		
		if (bDoubleBomb)
		{
			x1 = -2;
			x2 = 3;
			
			y1 = -2;
			y2 = 3;
		}

		// Start the explosion anim
		cExplosion anim = this.animationPool.obtain();
		this.activeAnims.add(anim);
		// Updating with 0 before positioning resets the pooled animation to its first frame.
		anim.update(0);
		
		// Center the anim on the powerup
		anim.setPosition(powerup.getX()+(powerup.getDisplayWidth()/2f), powerup.getY()+(powerup.getDisplayHeight()/2f));
		
		// Set the powerup to active
		powerup.setPowerupActivated(true);
		
		// Lets loop round and send all blocks on a fucking frenzy
		for (int x=x1; x<x2; x++)
		{
			for (int y=y1; y<y2; y++)
			{
				// removeMatches runs per cell and rescans the whole grid. Any powerup marked by
				// this hit is activated right away, inside this loop.
				int blockX = powerup.getGridX()+x;
				int blockY = powerup.getGridY()+y;
				if (this.inGridBounds(blockX, blockY))
				{
					// Dead cells that still hold chocolate are hit too, so the chocolate under
					// them can break.
					if ((this.blocks[blockX][blockY].isAlive() && !this.blocks[blockX][blockY].isVoid()) || this.chocolates[blockX][blockY] != null)
					{
						// Set this cell to be matched so we can remove it
						this.blocks[blockX][blockY].setMatched(1);
						
						// Remove the matches from this block first
						this.removeMatches();
					}
				}
			}
		}
		
		// Lets play a sound
		fswSound.playSoundStatic("Bomb", 1.0f, 0.5f);
		
		return bDoubleBomb;
	}
	

	/**
	 * Send the arrows outward on a specific path across the grid and removes any block that is under them.
	 */
	private void crossBombGridItems(cBlock powerup, cBlock powerup2)
	{		
		int color1 = powerup.getBlockColor();
		int color2 = powerup2.getBlockColor();
		
		// Adjust for same color
		boolean bDoDouble = color1 == color2;
		
		// Flip the refernces
		cBlock actualPowerup = powerup;
		if (bDoDouble)
		{
			// Activate back block as well
			powerup.setPowerupActivated(true);
			
			// Set the second to be the first
			actualPowerup = powerup2;
		}
		
		// Get the x and y
		float x = actualPowerup.getX()+(blockWidth/2);
		float y = actualPowerup.getY()+(blockHeight/2);
		
		// Setup data for making our arrow paths into the grid
		int curx = 0;
		int cury = 0;
		
		String dir;
		// Grid y grows downward, so "up" is cury -1 and tweens move by -cury * blockHeight on
		// screen. The main arrow rotation 90 * i points right, up, left and down in this order.
		String[] arr = {"right", "up", "left", "down"};
		float r = 0;

		// Angles of the double arrows, two per direction
		int[] angle = {-90, 90, 180, 0, 90, -90, 0, 180};
		
		// Two cross bombs of the same color fire from the second block and also send side arrows.
		// angle[2i] and angle[2i+1] are perpendicular to direction i: right gets -90 and 90, so
		// after one step the side arrows sweep the column one block away. The main arrows wait
		// 0.125 s.
		if (bDoDouble)
		{
			r = 0.125f;
		}
		
		for (int i=0; i<arr.length; i++)
		{
			curx = 0;
			cury = 0;
			
			dir = arr[i];
			
			switch (dir)
			{
				case "left":
				{
					curx = -1;
					cury = 0;
					break;
				}
				case "right":
				{
					curx = 1;
					cury = 0;
					break; 
				}
				case "up":
				{
					curx = 0;
					cury = -1;
					break; 
				}
				case "down":
				{
					curx = 0;
					cury = 1;
					break;
				}
				default:
				{
					break;
				}
			}
			
			// crossArrowCount gains one per arrow, so 4 for a single cross bomb and 12 for a
			// double. Each arrow takes one away when it leaves the grid, and the last one to
			// finish triggers the drop.
			if (bDoDouble)
			{
				// The first side arrow
				final fswAtlasImage image = this.obtainPooledImage("crossbomb_arrow", this.powerupView);
				image.setOrigin(Align.center);
				image.setScale(0.5f);
				image.setRotation(angle[i*2]);
				image.setPosition(x-image.getDisplayWidth(), y-(image.getDisplayWidth()/2f));
				
				// Launch a sideways arrow once this one reaches the next block
				fswTweenerCallback completeCallback = new fswTweenerCallback(this, "launchDoubleCrossBombParts", fswTweenerCallback.CallbackType.complete, image, actualPowerup.getGridX()+curx, actualPowerup.getGridY()+cury, angle[i*2]);
				this.tweener.addTween(image, "time:%r, +x:%r, +y:%r, transition:linear", 0.125f, blockWidth*curx, blockHeight*-cury, completeCallback);
				
				// Increment the count
				this.crossArrowCount++;
				
				// The second side arrow
				final fswAtlasImage image2 = this.obtainPooledImage("crossbomb_arrow", this.powerupView);
				image2.setOrigin(Align.center);
				image2.setScale(0.5f);
				image2.setRotation(angle[i*2+1]);
				image2.setPosition(x-image2.getDisplayWidth(), y-(image2.getDisplayWidth()/2f));
				
				// Launch a sideways arrow once this one reaches the next block
				fswTweenerCallback completeCallback2 = new fswTweenerCallback(this, "launchDoubleCrossBombParts", fswTweenerCallback.CallbackType.complete, image2, actualPowerup.getGridX()+curx, actualPowerup.getGridY()+cury, angle[i*2+1]);
				this.tweener.addTween(image2, "time:%r, +x:%r, +y:%r, transition:linear", 0.125f, blockWidth*curx, -cury*blockHeight, completeCallback2);
				
				// Increment the count
				this.crossArrowCount++;
			}
			
			// The arrow sprite that removes the blocks along its path
			final fswAtlasImage image = this.obtainPooledImage("crossbomb_arrow", this.powerupView);
			image.setOrigin(Align.center);
			image.setPosition(x-(image.getWidth()/2f), y-(image.getHeight()/2));
			image.setScale(0.5f);
			image.setRotation(90.0f*i);
			
			// Move the arrow on to the next block when it arrives
			fswTweenerCallback completeCallback = new fswTweenerCallback(this, "completeCrossBombArrow", fswTweenerCallback.CallbackType.complete, image, actualPowerup.getGridX(), actualPowerup.getGridY(), curx, cury);
			this.tweener.addTween(image, "time:%r, delay:%r, +x:%r, +y:%r, transition:linear", 0.125f, r, curx*blockWidth, -cury*blockHeight, completeCallback);
			
			// Increment the count
			this.crossArrowCount++;
		}
		
		// Mark the powerup as activated
		actualPowerup.setPowerupActivated(true);
		
		// Get the arrows going, instantly match this
		actualPowerup.setMatched(1);
		
		// Remove the matches
		this.removeMatches();
	}

	/**
	 * Continues a double cross bomb arrow in the direction of its angle.
	 * Params are the image, the x and y block and the angle in degrees.
	 */
	public void launchDoubleCrossBombParts(Object... params)
	{
		// Get the image reference object
		fswAtlasImage image = (fswAtlasImage)(params[0]);
		
		// Create next image set
		int xBlock = (int)(params[1]);
		int yBlock = (int)(params[2]);
		
		// The angle of direction to launch into the grid
		int angle = (int)(params[3]);
		
		// The angle is cast to float before cos and sin. This rounds results within float
		// precision of ±1 to exactly ±1 and near-zero results to 0, so the int casts give clean
		// steps. For example, -90 gives a shift of (0, 1), one row down the grid, and 180 gives
		// (-1, 0).
		double angleRot = angle * (float)Math.PI / 180.0f;	// Radians
		float xShift = (float)Math.cos(angleRot);		// Shift in x
		float yShift = -(float)Math.sin(angleRot);		// Shift in y
		
		// Grid based sending of powerup attack
		int countX = (int)xShift;
		int countY = (int)yShift;
		
		// The start is one step back because completeCrossBombArrow advances before hitting. The
		// first cell hit is therefore the cell the side arrow is already over, one block out from
		// the powerup.
		this.completeCrossBombArrow(image, xBlock-countX, yBlock-countY, countX, countY);
	}
	
	/**
	 * Called when an arrow cross bomb sprite has finished moving one block, removes
	 * the next block and keeps the arrow moving until it leaves the grid.
	 */
	public void completeCrossBombArrow(Object... params)
	{
		// Get the image reference object
		fswAtlasImage image = (fswAtlasImage)(params[0]);
		
		// Get the x and y block
		int xBlock = (int)(params[1]);
		int yBlock = (int)(params[2]);
		
		// Get the x and y shift
		int xShift = (int)(params[3]);
		int yShift = (int)(params[4]);
		
		// Move on to the next block
		xBlock += xShift;
		yBlock += yShift;
		
		// Verify that we are still within a grid box
		if (this.inGridBounds(xBlock, yBlock))
		{			
			// If the block is alive or has chocolate, then we destroy it
			if ((this.blocks[xBlock][yBlock].isAlive() && !this.blocks[xBlock][yBlock].isVoid()) || this.chocolates[xBlock][yBlock] != null)
			{
				// Set this cell to be matched so we can remove it
				this.blocks[xBlock][yBlock].setMatched(1);
				
				// Remove the matches from this block first
				this.removeMatches();
			}
			
			// The arrow keeps moving only while the cell after this one is inside the grid.
			// Otherwise the arrow is finished here and its count is released.
			if (this.inGridBounds(xBlock+xShift, yBlock+yShift))
			{
				// Launch this arrow towards the next destination
				fswTweenerCallback completeCallback = new fswTweenerCallback(this, "completeCrossBombArrow", fswTweenerCallback.CallbackType.complete, image, xBlock, yBlock, xShift, yShift);
				this.tweener.addTween(image, "time:0.125, +x:%r, +y:%r, transition:linear", xShift*blockWidth, -yShift*blockHeight, completeCallback);
			}
			else
			{
				// Blocks are dropped only after the last arrow is done and no laser is still
				// running. An earlier drop would move blocks under arrows that are still in
				// flight.
				this.crossArrowCount--;
			
				if (this.crossArrowCount <= 0 && !this.anyOtherPowerupsActive())
				{
					this.dropBlocks(2, 0);
				}
			}
		}
		else
		{
			this.crossArrowCount--;
		
			if (this.crossArrowCount <= 0 && !this.anyOtherPowerupsActive())
			{
				this.dropBlocks(2, 0);
			}
		}
	}
	
	/**
	 * Check if we can drop blocks or not as other powerups are active.
	 */
	public boolean anyOtherPowerupsActive()
	{
		// Any lasers running or lines running
		return this.crossArrowCount > 0 || !this.bLaserDone;
	}
	
	/**
	 * Verify that indices are inside the bounds of the grid.
	 */
	private boolean inGridBounds(int x, int y)
	{
		// Verify inside bonuds
		return x >= 0 && x < this.levelData.width && y >= 0 && y < this.levelData.height;
	}
	
	/**
	 * Sends a laser projectile to each block of the given color to destroy it,
	 * or to every block if the color is the laser itself.
	 */
	private void laserGridItems(cBlock powerup, int colorValToDestroy, int replacementColor)
	{		
		// Get the x and y
		float x = powerup.getX();
		float y = powerup.getY();
		
		float r = 0;
		
		// Track the X and Y
		int bx = 0;
		int by = 0;
		
		// Mark this powerup as activated
		powerup.setPowerupActivated(true);
		
		// Do a non random blast, start at 0
		by = 0;
		
		cBlock block;
		// Targets are taken row by row from the top, left to right, and each shot is delayed 0.15
		// s more. Five targets fire at 0, 0.15, 0.3, 0.45 and 0.6 s, and the final shot at the
		// laser itself fires at 0.75 s.
		while (by < this.levelData.height)
		{
			bx = 0;
			
			while (bx < this.levelData.width)
			{
				block = this.blocks[bx][by];
				
				// With a normal color, covered blocks are skipped. Only color 10 reaches blocks
				// that have covers.
				if (((block.getCoverCount() <= 0 && block.getBlockColor() == colorValToDestroy) || colorValToDestroy == 10) && (block.isAlive() && !block.isVoid()))
				{
					this.destroyBlockWithLaser(x, y, bx, by, r, "0", String.valueOf(replacementColor));
					
					// Increment the timer on our blocks to destroy
					r += 0.15;
				}
				
				bx++;
			}
			
			// Go to the next row
			by++;
		}
		
		// Lets send off a final shot at the laser itself
		this.destroyBlockWithLaser(x, y, powerup.getGridX(), powerup.getGridY(), r, "1", String.valueOf(replacementColor));
		
		// Input, drops and auto-complete are held until update sees the final shot's image finish.
		this.bLaserDone = false;
	}
	
	private void destroyBlockWithLaser(float x, float y, int gridX, int gridY, float r, String doneStr, String colorStr)
	{
		// The laser sprite that reaches out to the block
		final fswAtlasImage image = this.obtainPooledImage("laser", this.powerupView);
		image.setUserObject("destroyblock_" + fswCV.is(gridX) + "," + fswCV.is(gridY) + "," + doneStr + "," + colorStr);
		// The origin sits at the left middle, so rotation pivots at the beam's start, and the beam
		// grows out from the powerup as scaleX goes from 0 to 1.
		image.setOrigin(0f, (image.getHeight()/2));
		image.setPosition(this.blockWidth/2+x, this.blockHeight/2+y);
		
		// Point the laser at the target block
		float dx = ((gridX*this.blockWidth) + this.offsetX) - x;
		// Both ends use bottom-left block corners, so the angle and length match cell to cell.
		// With blockWidth 80, a target three columns right in the same row gives dx = 240 and an
		// angle of 0.
		float dy = (this.offsetY - (gridY*this.blockHeight)) - y;
		double ang = Math.atan2(dy, dx) * 180.0d / Math.PI;
		image.setRotation(ang);
		image.setSize((float)(Math.sqrt(dx*dx + dy*dy)), image.getHeight());
		image.particle.rotation = image.getRotation();
		image.particle.fade(0f, 1f, 0.1f, 0f);
		image.particle.start(0.2, r);
		
		// Scale
		image.setScaleX(0f);
		
		fswTweenerCallback callback = new fswTweenerCallback(this, "playLaserSound", fswTweenerCallback.CallbackType.start);
		// The sound plays when each beam starts, after its delay, not when it is queued.
		this.tweener.addTween(image, "time:0.1, delay:%r, sx:1, transition:linear", r, callback);
	}
	
	public void playLaserSound(Object... params)
	{
		fswSound.playSoundStatic("ColorBomb1");
	}
	
	/**
	 * Shows the hints using the stored grid data.
	 */
	public void showHint()
	{
		// Check if we have any hints
		if (this.hints.size == 0)
		{
			return;
		}
		
		// Pick a random hint pair
		int num = (int)((this.hints.size/2) * Math.random());
		// Hints are stored in pairs, so num is always even. With 6 entries it is 0, 2 or 4.
		num *= 2;
		
		// Pulse both blocks of the hint
		this.hints.get(num).pulse();
		this.hints.get(num+1).pulse();
	}
	
	/**
	 * Checks all blocks for falling movement to determine if not blocks are moving.
	 */
	public boolean areBlocksFalling()
	{
		for (int x=0; x<this.levelData.width; x++)
		{
			for (int y=0; y<this.levelData.height; y++)
			{
				// Check if we are falling
				if (this.blocks[x][y].getState() == cBlock.FALLING)
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Check and find any blocks that have a match value higher than -1 for a match and this 
	 * method will process and remove those blocks. It scores and creates any animation 
	 * required as well for those blocks thatare destroyed.
	 */
	private void removeMatches()
	{
		// Count values
		int count = 0;
		float r = 0;
		
		// Track sounds
		boolean bSoundAdded = false;
		
		fswAtlasImage image;
		for (int x=0; x<this.levelData.width; x++)
		{
			for (int y=0; y<this.levelData.height; y++)
			{
				// Check if this blocks match id is -1 or not, if != -1 then it was matched and we need to remove it
				if (this.blocks[x][y].getMatchId() != -1 && !this.blocks[x][y].isVoid())
				{
					// Skip active powerups, they are activated below
					if (!this.blocks[x][y].isPowerup() || !this.blocks[x][y].isPowerupActive())
					{
						// Check if this is a covered block
						if (this.blocks[x][y].breakCover())
						{
							// A cover was broken, and the block survives this match: the code
							// skips to the next cell without killing it. The chain item uses the
							// cover count from before the break, coverCount + 1.
							if (cOrnamentTaskData.thisPtr != null)
							{
								// Check if we collect this chain for the task
								if (cOrnamentTaskData.thisPtr.getLastAdvancedTask() == cOrnamentTaskData.CHOC_CHAINS_TASK)
								{
									this.collectItemForTask("chain" + (this.blocks[x][y].getCoverCount()+1), 
															this.blocks[x][y].getX(),
															this.blocks[x][y].getY(),
															this.blocks[x][y].getBaseScale(),
															r, count);
								}
							}
							
							// Increment the timing vars
							r += 0.1f;
							count++;
							
							// Decrement the removes left
							this.removesLeft -= 1;
							
							// Flag that a match was made
							this.matchTimer = 0;
							this.bMatchMadeCheck = true;
							
							// Spawn the chain particles
							this.spawnChainParticles(this.blocks[x][y]);
							
							// Continue
							continue;
						}
						
						// Check if this block is a chocolate
						if (this.breakChocolate(x, y, r, count))
						{
							// Increment the timing vars
							r += 0.1f;
							count++;
							
							// Decrement the removes left
							this.removesLeft -= 1;
							
							// Reset the match timer
							this.matchTimer = 0;
						}
						
						// Now do an auto break
						if (this.bAutoCompleting)
						{
							// Do a break
							cGame.thisPtr.autoCompleteBreakBlock();
						}
						
						// Set this cell to be dead so we can drop things over it
						boolean bWasDead = this.blocks[x][y].getState() == cBlock.DEAD;
						// Dead cells over chocolate (layouts 6 and 7) are only hit for their
						// chocolate. The wasDead check keeps them from scoring or spawning the
						// removal effects again.
						this.blocks[x][y].setState(cBlock.DEAD);
						
						// Check if we dont have a double count
						if (this.blocks[x][y].getBlockColor() < 8 && !bWasDead)
						{
							// Score based on the color that was scored with again
							if (cOrnamentTaskData.thisPtr != null && cOrnamentTaskData.thisPtr.advanceTask1(cGame.level, this.blocks[x][y].getBlockColor()))
							{
								// Check if this was the task that advanced
								if (cOrnamentTaskData.thisPtr.getLastAdvancedTask() == cOrnamentTaskData.ORNAMENT_TASK)
								{
									// This is the correct task to advance, so do the animation
									this.collectItemForTask("block" + this.blocks[x][y].getBlockColor(), 
																	this.blocks[x][y].getX(),
																	this.blocks[x][y].getY(),
																	this.blocks[x][y].getBaseScale(),
																	r, count);
								}
								
								// Increment the timing vars
								r += 0.1f;
								count++;
							}
							
							// Play a sound
							fswSound.playSoundStatic("match1", 0.2f, 0.5f);
							
							// Play the pop sound
							if (!bSoundAdded)
							{
								// Add this sound
								fswSound.playSoundStatic("blockRemove", 0.2f, 0.2f);
								
								// Set to true to disable it from playing twice.
								bSoundAdded = true;
							}
							
							// Create a new image to fade out
							image = this.obtainPooledImage("remove" + this.blocks[x][y].getBlockColor(), this.effectsView);
							image.setName("remove");
							
							// Set position
							image.setPosition(this.blocks[x][y].getX(), this.blocks[x][y].getY());
							image.setScale(this.blocks[x][y].getBaseScale());
							
							// Resize the image
							image.setSize(80, 80);
							image.setOrigin(40,  40);
								
							// Make the image fade out
							float sx = image.getScaleX();
							// The effect starts at 60% of the block's scale and grows to 150% over
							// 0.4 s while it fades.
							image.setScale(sx*0.6f);
							this.tweener.addTween(image, "time:0.4, delay:0.05, alpha:0, sx:%r, sy:%r, transition:linear", sx*1.5f, sx*1.5f);
								
							// Clear the image when finished tweening
							image.addAction(Actions.sequence(Actions.delay(0.45f), Actions.hide()));
								
							// Create a new image to fade out
							image = this.obtainPooledImage("block" + this.blocks[x][y].getBlockColor(), this.effectsView);
							
							// Set position
							image.setPosition(this.blocks[x][y].getX(), this.blocks[x][y].getY());
							
							// Set the scale
							image.setScale(this.blocks[x][y].getBaseScale());
							
							// Resize the image
							image.setSize(80, 80);
							image.setOrigin(40,  40);
							
							// Add into the animation system
							this.tweener.addTween(image, "time:0.3, alpha:0, transition:linear");
								
							// Clear the image when finished tweening
							image.addAction(Actions.sequence(Actions.delay(0.3f), Actions.hide()));
						}
						
						// Flag that a match was made
						this.bMatchMadeCheck = true;
					}
				}
			}
		}
		
		// Activate any matched powerups
		for (int x=0; x<this.levelData.width; x++)
		{
			for (int y=0; y<this.levelData.height; y++)
			{
				// Active powerups were skipped above and fire here after every plain block is
				// removed. Their partner is tempBlock with whatever color it last held.
				if (this.blocks[x][y].getMatchId() != -1 && this.blocks[x][y].isPowerup() && this.blocks[x][y].isPowerupActive())
				{
					this.activatePowerup(this.blocks[x][y], this.tempBlock);
				}
			}
		}
		
		// Lets remove any pulses
		this.resetHints();
		
		// Reset this block
		this.resetMatched(-1);
	}
	
	/**
	 * Flies an image of the collected item to the tree and plays the collect sounds.
	 */
	private void collectItemForTask(String regionName, float x, float y, float scale, float delay, int countIndex)
	{
		// Create a new ornament to collect
		fswAtlasImage image = this.obtainPooledImage(regionName, this.aboveMenuView);
		image.setPosition(x, y);
		image.setScale(scale);
		image.setSize(80, 80);
		image.setOrigin(40, 40);
		
		// Get the game batch
		fswGameBatch gb = cScene.thisPtr.getBatch();
		
		// Project the tree to get a vector to the correct position (based on its coordinate system)
		Vector3 tree = gb.camera.project(new Vector3(cGame.thisPtr.getTreePos().x + (cGame.thisPtr.getTreePos().width/2f) - (40/zoom), cGame.thisPtr.getTreePos().y + (cGame.thisPtr.getTreePos().height/2f), 0));
		
		// Reproject the correct zoom position properly into correct render system
		gb.camera.zoom = zoom;
		// The tree rect is projected with the default camera, then unprojected with the grid
		// camera, because this image lives in aboveMenuView, which is drawn with the grid camera.
		// 40 / zoom converts half of the 80-unit image into screen pixels.
		gb.camera.position.set((this.levelData.width*this.blockWidth)/2, -(this.levelData.height*this.blockHeight)/2, 0);
		gb.camera.update(true);
		tree = gb.camera.unproject(tree);
		
		// Move the image to the tree
		image.addAction(Actions.sequence(Actions.delay(delay), Actions.moveTo(tree.x, tree.y, 0.6f, Interpolation.swingIn), Actions.hide()));
		image.addAction(Actions.sequence(Actions.delay(delay), Actions.moveTo(tree.x, tree.y, 0.6f, Interpolation.swingIn), Actions.hide(), Actions.run(new Runnable() { @Override public void run() { cGame.thisPtr.pulseTree(0f); }})));
		
		// Schedule a sound to play after it hits the image
		delay += 0.1f;
		
		// countIndex cycles through sound variants 1 to 3. For delay 0.3, the swoosh plays at 0.5
		// s and the star at 0.8 s.
		int soundID = (countIndex % 3) + 1;
		
		// Schedule a sound to play after it hits the image
		fswSound.playSoundStaticDelayed("swoosh"+ soundID, 1.0f, delay+0.1f);
		fswSound.playSoundStaticDelayed("star"+ soundID, 1.0f, delay+0.4f);
		
		// Reapply our scaled batch
		gb.camera.zoom = 1;
		// The default camera is restored so later screen-space projection is not affected.
		gb.camera.position.set(cMain.clientWidth/2, cMain.clientHeight/2, 0);
		gb.camera.update(true);
	}
	
	/**
	 * Check if one of these blocks was a chocolate and break one level of it.
	 */
	public boolean breakChocolate(int blockX, int blockY, float delay, int count)
	{
		// The chocolate's name holds its remaining layers as text, 1 or 2, as set in reset.
		if (this.chocolates[blockX][blockY] == null)
		{
			// This wasn't a chocolate, so lets ignore the break attempt
			return false;
		}
		
		// Get the initial choc id number, dead is array index 0
		int layersLeft = Integer.valueOf(this.chocolates[blockX][blockY].getName())-1;
		
		// We had a catch now lets check scoring for this
		if (cOrnamentTaskData.thisPtr != null)
		{
			// Just 1 chocolate is broken
			cOrnamentTaskData.thisPtr.advanceTask4(cGame.level, 1);
			
			// Check if this was the task that advanced
			if (cOrnamentTaskData.thisPtr.getLastAdvancedTask() == cOrnamentTaskData.CHOC_CHAINS_TASK)
			{
				this.collectItemForTask("chocolate" + (layersLeft+1), 
						this.chocolates[blockX][blockY].getX(),
						this.chocolates[blockX][blockY].getY(),
						this.chocolates[blockX][blockY].getScaleX(),
						delay, count);
			}
		}

		fswSound.playSoundStatic("backremove1", 0.4f, 0.2f);
		
		// layersLeft is the layer count after this break: "2" becomes "1" with the chocolate1 image,
		// and "1" removes the image.
		if (layersLeft > 0)
		{
			// Reduce a level by 1
			this.chocolates[blockX][blockY].setDrawable(new TextureRegionDrawable(this.atlas.findRegion("chocolate" + fswCV.is(layersLeft))));
			this.chocolates[blockX][blockY].setName(fswCV.is(layersLeft));
		}
		else
		{
			// Remove the chocolate entirely
			this.chocolates[blockX][blockY].clear();
			
			// Destroy overall graphic
			this.backView.remove(this.chocolates[blockX][blockY]);
			this.chocolates[blockX][blockY] = null;
		}
		
		// Calculate the offset position for the blocks
		float chocX = (this.blockWidth*blockX)+this.offsetX;						// The starting X position for each column of pixels
		float pixelStartY = (this.offsetY-(this.blockHeight*blockY)) + this.blockHeight;	// The starting Y position for each row of pixels

		// Pieces come from a 3x3 layout with the middle row skipped, so 6 pieces are made. dex
		// still counts the skipped cells, so the regions used are numbered 1–3 and 7–9, with the
		// level taken from before the break.
		int dex = 0;
		for (int y=2; y>=0; y--)
		{
			for (int x=2; x>=0; x--)
			{
				// Skip the middle row
				if (y != 1)
				{
					fswAtlasImage image = this.obtainPooledImage("c" + fswCV.is(layersLeft+1) + "_particle" + fswCV.is(dex+1), this.effectsView);
					image.setPosition(chocX+(this.blockWidth/3)*x, pixelStartY-(this.blockHeight/3)*y-image.getDisplayHeight());
					
					// Do a particle effect as well for fuzzy spinning things
					double angle = (Math.random() * Math.PI * 0.8f) - (Math.PI * 0.1f); 
					// The throw angle falls between -0.1π and 0.7π radians.
					this.spawnChocolateParticles(image, angle);
				}
				
				// Increment the index
				dex++;
			}
		}
		
		// Return that we broke an chocolate
		return true;
	}
	
	/**
	 * Adds particles for chocolate events.
	 */
	private void spawnChocolateParticles(fswAtlasImage image, double angle)
	{
		// Throw the piece out with gravity, spin and a fade
		image.particle.initGravity(-1020);
		image.particle.applyImpulse(angle, (Math.random() * 90 * 2.0f) + (90 * 2.0f));
		// The spin direction follows the sign of cos(angle), so pieces thrown to opposite sides
		// spin opposite ways. The impulse strength is 180 to 360.
		image.particle.initRotation(((Math.random() * 360) + 180) * Math.cos(angle), 0);
		image.particle.fade(1f, 0f, 1.2f, 0.3f);
		image.particle.start(2f, 0f);
	}

	/**
	 * Enables the grid blocks, clickable.
	 */
	public void enable()
	{
		for (int x=0; x<this.levelData.width; x++)
		{
			for (int y=0; y<this.levelData.height; y++)
			{
				// Enable the block
				this.blocks[x][y].enable();
			}
		}
	}
	
	private void spawnChainParticles(cBlock block)
	{
		// Get the block position that we want to spawn these particles at
		float tx = 0;
		float ty = 0;
		float angle = 0f;
		
		// coverCount + 1 == 1 means the last cover just broke. Particles then run up-right from
		// the bottom-left corner, otherwise down-right from the top-left corner.
		if ((block.getCoverCount()+1) == 1)
		{
			// Sound
			fswSound.playSoundStatic("lockBreaking1", 0.5f, 0.2f);
			
			// Bottom left
			tx = block.getX();
			ty = block.getY();
			angle = -MathUtils.PI/4f;
		}
		else
		{
			// Sound
			fswSound.playSoundStatic("lockBreaking2", 0.5f, 0.2f);
			fswSound.playSoundStatic("lockBreaking1", 0.4f, 0.2f);
			
			// Top left
			tx = block.getX();
			ty = block.getY() + block.getDisplayHeight();
			angle = MathUtils.PI/4f;
		}
		
		// Create the chain particles along a diagonal
		for (int i=0; i<8; i++)
		{
			// Indicate if this item is going left and right
			float d = Math.random() < 0.5f ? -1f : 1f;
			
			// Convert to a screen position
			fswAtlasImage image = this.obtainPooledImage("chain_p1", this.effectsView);
			// Eight pieces are spaced 15 units apart along the 45° diagonal, so they span about 74
			// units on each axis.
			image.setPosition((float)(tx + Math.cos(angle)*(i*15)), (float)(ty - Math.sin(angle)*(i*15)));
			image.setScale(0.5f);
			
			// Do a particle effect as well for fuzzy spinning things
			image.particle.initGravity(-920);
			// The impulse angle is π/2 ± up to 0.3π.
			image.particle.applyImpulse(d * Math.random() * Math.PI / 2.0 * 0.6 + Math.PI / 2.0, (Math.random() * 90 * 2.0f) + (90 * 2.0f));
			image.particle.initRotation(((Math.random() * 360) + 180) * Math.cos(angle), 0);
			image.particle.fade(1f, 0f, 0.6f, 0.4f);
			image.particle.start(2f, 0f);
		}
	}
	
	public void hideSprite(Object... params)
	{
		// Hide the image that finished
		fswAtlasImage image = (fswAtlasImage)params[0];
		image.setVisible(false);
		// A zero-time fade-in restores alpha while the image stays hidden.
		image.addAction(Actions.fadeIn(0f));
	}
	
	/**
	 * Setup the drop fade so that the piece fades in mid fall, so it doesnt make it look odd.
	 */
	private void setupNewDropFade(cBlock block)
	{
		// Setup drop time
		block.getImage().setAlpha(0f);
		// A new block fades in over 0.5 s, longer than one row's fall of about 0.133 s.
		this.tweener.addTween(block.getImage(), "time:0.5, alpha:1.0, transition:linear");
	}
	
	/**
	 * Squashes the block for the drop, either right away or after the delay.
	 */
	private void setupDropScale(cBlock block, float delay)
	{
		// Setup the drop
		if (delay != 0)
		{
			// The falling squash is 85% wide and 110% tall. When delayed, it eases in over 0.1 s
			// with the move.
			block.getImage().addAction(Actions.sequence(Actions.delay(delay), Actions.scaleTo((block.getBaseScale()*0.85f), (block.getBaseScale()*1.1f), 0.1f, Interpolation.linear)));
		}
		else
		{
			block.setScaleX(block.getBaseScale()*0.85f);
			block.setScaleY(block.getBaseScale()*1.1f);
		}
	}
	
	/**
	 * Setup the drop moving so you can get a block to move and
	 *  fall down properly.
	 */
	private void setupDropMove(cBlock block, float toX, float toY, float dropTime, float delay)
	{
		// Set the state to falling
		block.setState(cBlock.FALLING);
		
		// Setup the drop
		if (delay > 0)
		{
			// FALLING is already set before a delayed move starts, so areBlocksFalling and the
			// drop checks treat the block as moving during its delay.
			block.getImage().addAction(Actions.sequence(Actions.delay(delay), Actions.moveTo(toX, toY, dropTime, Interpolation.linear)));
		}
		else
		{
			block.getImage().addAction(Actions.moveTo(toX, toY, dropTime, Interpolation.linear));
		}
	}
	
	/**
	 * Dislodges the falling pieces and setup tweens on them as well as updating the blocks to fall properly.
	 */
	private boolean dropBlock(int x, int y, float delay, int dir)
	{
		// Perform the actual block dropping
		cBlock blockA = this.blocks[x][y];
		cBlock blockB = null;
		
		// Each call moves a block's content down at most one row. The slot it lands in is set to
		// FALLING, and FALLING content is skipped by the check below. Longer falls happen through
		// repeated settle checks in update, each of which resets FALLING to NORMAL and drops
		// again.
		int h = this.levelData.height-1;
		
		boolean bDrop = false;
		
		// Use the grid block
		int dropDistance = 80;
		// The fall time is fixed at 80 units at 600 units per second, so 80 / 600 ≈ 0.133 s per
		// row, whatever blockHeight is.
		float dropTime = dropDistance / 600f;	// (Dist/GravitySpeed)
		
		// The bottom row has nothing below it, so it never drops, though it is also never checked
		// as a spawn row.
		if (y == h)
		{
			return bDrop;
		}
		
		// Decide the direction to count it empty
		if (blockA.isAlive() && blockA.isMoveable() && blockA.getState() != cBlock.FALLING)
		{
			// dir 0 drops straight down, 1 drops down-right and 2 drops down-left. The 6-argument
			// swap moves the colors and states, not the objects. The upper slot then holds the
			// dead content and is snapped back to its own cell, while the lower slot keeps the old
			// upper position and is tweened down into its cell.
			switch (dir)
			{
				case 0:
				{
					// Down
					blockB = this.blocks[x][y+1];
					
					if (!blockB.isAlive())
					{
						// Swap the block and blank position
						this.swapGridBlocks(x, y, x, y+1, false, true);
						
						// Make sure we are in proper position
						blockA.setPosition((this.blockWidth*x)+this.offsetX, this.offsetY-(this.blockHeight*y));
						
						// Set the block to get a yummy drop
						this.setupDropMove(blockB, ((this.blockWidth*x)+this.offsetX), this.offsetY-(this.blockHeight*(y+1)), dropTime, delay);
						
						// Setup effects and timers
						this.setupDropScale(blockB, delay);
						
						// Flag as dropped
						bDrop = true;
					}
					break;
				}
				case 1:
				{
					// Check we aren't on bounds first
					if (x < this.levelData.width-1)
					{
						// Down and right
						
						// Check if we can diagonally drop into

						if (this.canDiagonallyDropIntoColumn(x+1, y))
						{
							blockB = this.blocks[x+1][y+1];
							
							// A diagonal drop happens only when the cell straight below is alive,
							// so a straight fall is blocked, and the diagonal target is dead.
							// canDiagonallyDropIntoColumn must also find that nothing above in
							// that column could fill the target.
							if (!blockB.isAlive() && this.blocks[x][y+1].isAlive())
							{
								// Swap the block and blank position
								this.swapGridBlocks(x, y, x+1, y+1, false, true);
								
								// Make sure we are in proper position
								blockA.setPosition((this.blockWidth*x)+this.offsetX, this.offsetY-(this.blockHeight*y));
								
								// Set the block to get a yummy drop
								this.setupDropMove(blockB, ((this.blockWidth*(x+1))+this.offsetX), this.offsetY-(this.blockHeight*(y+1)), dropTime, delay);
								
								// Setup effects and timers
								this.setupDropScale(blockB, delay);
									
								// Flag as dropped
								bDrop = true;
							}
						}
					}
					break;
				}
				case 2:
				{
					// Check we aren't on bounds first
					if (x > 0)
					{
						// Down and left
						
						// Check if we can diagonally drop into

						if (this.canDiagonallyDropIntoColumn(x-1, y))
						{
							blockB = this.blocks[x-1][y+1];
							
							if (!blockB.isAlive() && this.blocks[x][y+1].isAlive())
							{
								// Swap the block and blank position
								this.swapGridBlocks(x, y, x-1, y+1, false, true);
								
								// Make sure we are in proper position
								blockA.setPosition((this.blockWidth*x)+this.offsetX, this.offsetY-(this.blockHeight*y));
								
								// Set the block to get a yummy drop
								this.setupDropMove(blockB, ((this.blockWidth*(x-1))+this.offsetX), this.offsetY-(this.blockHeight*(y+1)), dropTime, delay);
								
								// Setup effects and timers
								this.setupDropScale(blockB, delay);
									
								// Flag as dropped
								bDrop = true;
							}
						}
					}
					break;
				}
			}
		}		
		
		// Spawn a new block at the top of the column if it dropped or is empty
		if (y == this.getTopYForColumn(x) && (bDrop || !this.blocks[x][y].isAlive()))
		{
			// Kill any tweens on this guy
			this.tweener.removeTween(blockA);
			
			// Grab the top block
			blockA = this.blocks[x][y];
			
			// Pick a random color for the new block
			int newColor = (int)(Math.random()*this.maxBlockStyles);
			
			// Check if we are still reading from our tipdata
			if (this.tipData != null && !this.tipData.bDone && this.tipData.drop.length > 0)
			{
				// While a tip sequence is running, new blocks take their colors from tipData.drop
				// in order. Once dropIndex reaches the end of the list they fall back to random
				// colors.
				if (this.tipData.dropIndex < this.tipData.drop.length)
				{
					// Set our color as the color id
					newColor = this.tipData.drop[this.tipData.dropIndex];
					
					// Increment the drop index
					this.tipData.dropIndex++;
				}
			}
			
			// Reinit the block as new
			blockA.init(newColor, x, y, true);
			
			// Setup this drop
			blockA.setState(cBlock.FALLING);
			// New blocks start one row above row 0 (row 0 sits at offsetY). They are FALLING and
			// transparent, and fade in over 0.5 s.
			blockA.setPosition((this.blockWidth*x)+this.offsetX, (this.offsetY+this.blockHeight));
			this.setupDropMove(blockA, blockA.getX(), (this.offsetY-(this.blockHeight*y)), dropTime, delay);
			
			// Setup effects and timers
			this.setupDropScale(blockA, delay);
			this.setupNewDropFade(blockA);

			// Flag as dropped
			bDrop = true;
		}
		
		// Check if we dropped anything
		if (bDrop)
		{
			// Lets make sure that blocks fall the right way
			this.bDropBlocksCheck = true;
			
			
			// Make sure tweens update so we can get a correct check
			if (blockA != null)
			{
				blockA.getImage().act(0.0001f);
			}
			if (blockB != null)
			{
				blockB.getImage().act(0.0001f);
			}
		}
		
		return bDrop;
	}
	
	/**
	 * Check if a block can be dropped into a column for diagonals.
	 */
	private boolean canDiagonallyDropIntoColumn(int x, int y)
	{
		// If the block down a row is a void, there is no point in checking anything just fail early
		if (this.blocks[x][y+1].isVoid())
		{
			// Precondition: y + 1 must be in range. dropBlock returns early on the last row, so
			// this holds for its calls.
			return false;
		}
		
		// Walk up the column until we hit the top or a blocker
		while (y >= 0)
		{
			// This walks up column x from row y. An open top row means new blocks will spawn into
			// the column, so no diagonal is needed. A void or fixed block at the top, or a void or
			// fixed block higher up, means nothing can arrive from above, so a diagonal drop is
			// allowed.
			if (y == 0 && (this.blocks[x][y].isVoid() || !this.blocks[x][y].isMoveable()))
			{
				// We got a void at the top, so we are good to fall into
				return true;
			}
			else if (y == 0)
			{
				// New blocks spawn into this column from the top
				return false;
			}
			else if (!this.blocks[x][y].isMoveable() || this.blocks[x][y].isVoid())
			{
				// A void or fixed block stops anything falling from above
				break;
			}
			else if (this.blocks[x][y].isMoveable() && this.blocks[x][y].isAlive())
			{
				// A block above will fall into this column instead
				return false;
			}
			
			// Shift up one position
			y--;
		}
		
		return true;
	}
	
	/**
	 * Finds the row that new blocks spawn into for a column. Returns 0 if the
	 * column is empty or a neighbouring column has a block above the first one.
	 */
	private int getTopYForColumn(int x)
	{
		// Loop until we can find the first sign of a non void block
		for (int y=0; y<this.levelData.height; y++)
		{
			// Check if this block is not void
			if (!this.blocks[x][y].isVoid())
			{
				// Found a valid block, so check the row above it on both sides
				if (y != 0)
				{
					// Verify that both ends have a void block as well in the outer bounds of the block column
					if (x > 0 && !this.blocks[x-1][y-1].isVoid())
					{
						return 0;
					}
					if (x < this.levelData.width-1 && !this.blocks[x+1][y-1].isVoid())
					{
						return 0;
					}
				}
				
				// We could be in the first row, so just return y
				return y;
			}
		}
		
		// Empty, so lets use the top row
		return 0;
	}
	
	/**
	 * Drops blocks straight down until nothing moves, then tries the diagonal
	 * directions until nothing moves, and repeats for the given number of extra passes.
	 */
	private void dropBlocks(int passes, float delay)
	{
		// Track passes for future passes to limit the recursive calls
		int newPass = passes-1;
		
		// Sweeps go bottom-up from the second-to-last row. The straight pass repeats until a full
		// sweep drops nothing, then each diagonal direction repeats in turn. passes + 1 rounds run
		// in total: dropBlocks(2, …) runs three rounds.
		boolean bDroppedBlocks = true;

		// Count based dropping method
		while (bDroppedBlocks)
		{
			// Reset for a look at the grid again
			bDroppedBlocks = false;
			
			for (int x=0; x<this.levelData.width; x++)
			{
				for (int y=this.levelData.height-2; y>=0; y--)
				{
					// Check if we drop any blocks
					if (this.dropBlock(x, y, delay, 0))
					{	
						if (this.bMatchMadeCheck)
						{
							this.bDroppedAfterMatch = true;
						}
						else
						{
							this.bDroppedAfterMatch = false;
						}
						
						bDroppedBlocks = true;
					}
				}
			}
		}
		
		// Repeat each diagonal direction until no blocks drop
		int dir = 1;
		// dir only advances when a full sweep in that direction drops nothing, so dir 1 keeps
		// repeating while it keeps producing drops.
		while (dir < 3)
		{
			bDroppedBlocks = false;
			
			for (int x=0; x<this.levelData.width; x++)
			{
				for (int y=this.levelData.height-2; y>=0; y--)
				{
					// Check if we drop any blocks
					if (this.dropBlock(x, y, delay, dir))
					{
						if (this.bMatchMadeCheck)
						{
							this.bDroppedAfterMatch = true;
						}
						else
						{
							this.bDroppedAfterMatch = false;
						}
						
						bDroppedBlocks = true;
					}
				}
			}
			
			// If nothing dropped, move on to the next direction
			if (!bDroppedBlocks)
			{
				dir++;
			}
		}
		
		// Run another pass if any are left
		if (newPass >= 0)
		{
			// The recursion depth is bounded by passes, because newPass counts down to -1.
			this.dropBlocks(newPass, delay);
		}
	}
	
	/**
	 * Called for blocks that were falling, lands them with a bounce once they
	 * are no longer falling.
	 */
	public void completeMove(cBlock block)
	{
		// Check if the block has stopped falling
		if (block.getState() != cBlock.FALLING)
		{
    		// Bounce the block on landing
    		block.startElastic();
    		// JUST_LANDED is picked up by checkMatches to test cascades.
    		block.bounce();
    		block.setState(cBlock.JUST_LANDED);
    		
    		// Limit the landing sounds per frame
    		if (this.justLandedFrameCount < 3)
    		{
    			fswSound.playSoundStatic("blockLand1", 0.3f, 0.4f);
    			
    			this.justLandedFrameCount++;
    		}
    		
    		this.bJustLanded = true;
		}
	}
	
	/**
	 * Draw the grid using the grid camera zoom and position.
	 */
	public void render(fswGameBatch batch)
	{
		// The batch is ended so the camera can switch to grid zoom and back in the same frame. The
		// draw order runs outlines, backs, blocks, effects, powerups, then explosions.
		batch.end();

		// Setup the batch to use the grid camera
		batch.camera.zoom = this.zoom;
		batch.camera.position.set((this.levelData.width*this.blockWidth)/2, -(this.levelData.height*this.blockHeight)/2, 0);
		batch.updateCameraAndViewPort();
		batch.begin();

		// All of the belts
		for (int i=0; i<this.outlines.size; i++)
		{
			this.outlines.get(i).render(batch);
		}
		
		// Draw all of the back sprites first
		this.backView.render();
		
		// Render the grid items on top next
		this.gridView.render();
		
		// Next render the effects view
		this.effectsView.render();
		
		// Render the powerup view
		this.powerupView.render();
		
		// Render the animations on top of all
		for (int i=0; i<this.activeAnims.size; i++)
		{
			this.activeAnims.get(i).render(batch);
		}
		
		// Restore the batch original offsets
		batch.end();
		
		// Disable the use now
		batch.camera.zoom = 1;
		// The default camera is restored to zoom 1, centered on the client, for whatever is drawn
		// after the grid.
		batch.camera.position.set(cMain.clientWidth/2, cMain.clientHeight/2, 0);
		batch.begin();
		batch.updateCameraAndViewPort();
	}
	
	/**
	 * Draws elements on top of the popup menu
	 */
	public void renderAboveMenuItems(fswGameBatch batch)
	{
		// End the batch to setup the grid camera
		batch.end();
		
		// Setup the batch to use the grid camera
		batch.camera.zoom = this.zoom;
		batch.camera.position.set((this.levelData.width*this.blockWidth)/2, -(this.levelData.height*this.blockHeight)/2, 0);
		batch.updateCameraAndViewPort();
		batch.begin();
		
		this.aboveMenuView.render();
		
		// End the batch to restore the normal camera
		batch.end();
		batch.camera.zoom = 1;
		batch.camera.position.set(cMain.clientWidth/2, cMain.clientHeight/2, 0);
		batch.updateCameraAndViewPort();
		batch.begin();
	}

	/**
	 * Darkens every block other than the hint blocks, disables all blocks
	 * and enables and pulses the hint blocks flagged to pulse.
	 */
	public void darkenNonHintBlocks(ShapeRenderer renderer, int[] hints)
	{
		for (int x=0; x<this.levelData.width; x++)
		{
			for (int y=0; y<this.levelData.height; y++)
			{
				// Get the block
				cBlock block = this.blocks[x][y];
				
				boolean bFoundHint = false;
				boolean bPulse = false;
				
				// Hints are stored as x, y, pulse triples
				for (int k=0; k<hints.length; k+=3)
				{
					// Hints come as x, y, pulse triples. Hinted cells are not darkened, but only
					// pulsing ones are re-enabled.
					if (x == hints[k] && y == hints[k+1])
					{
						// Flag ad hint
						bPulse = hints[k+2] == 1;
						
						// Found a hint
						bFoundHint = true;
					}
				}
				
				// Lets just darken this out as needed
				if (!bFoundHint)
				{
					float tx = this.getProjectedOffsetX() + (x * (this.getProjectedBlockWidth()));
					// The rect's origin is its bottom-left corner, so one more block height is
					// subtracted. With projected blocks of 104 px, row 2's rect spans from offset
					// - 312 to offset - 208.
					float ty = this.getProjectedOffsetY() - (y * (this.getProjectedBlockHeight())) - this.getProjectedBlockHeight();
	
					// Render this block darkened
					renderer.rect(tx, ty, this.getProjectedBlockWidth(), this.getProjectedBlockHeight());
				}
				
				// Disable the block
				block.disable();
				
				if (bPulse)
				{
					// Pulse the block
					block.pulse();
					
					// Enable the block for updating
					block.enable();
				}
			}
		}
	}
	
	/**
	 * Enabled auto complete mode.
	 */
	public void autoComplete()
	{
		// While auto-completing, removeMatches breaks one auto-complete block per removed block.
		this.bAutoCompleting = true;
		
		// Activate the next powerup once the grid is still
		if (!this.isGridTweening())
		{
			for (int x=0; x<this.levelData.width; x++)
			{
				for (int y=0; y<this.levelData.height; y++)
				{
					// Process the blocks if they are powerups
					if (this.blocks[x][y].isPowerup() && this.blocks[x][y].isAlive() && this.blocks[x][y].isPowerupActive())
					{
						// Once an activation starts arrows or a laser, the remaining powerups wait
						// for a later call.
						if (this.crossArrowCount == 0 && this.bLaserDone && !this.isGridTweening())
						{
							// Activate the powerup
							this.activatePowerup(this.blocks[x][y], null);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Checks if the grid is idle and also check to make sure that all powerups are inactive as well.
	 */
	public boolean isDone()
	{
		// The grid is done when nothing tweens, no arrow or laser is running and no activatable
		// powerup is left.
		return !this.isGridTweening() && !this.anyOtherPowerupsActive() && !this.doAnyOtherPowerupsExistInGrid();
	}
	
	/**
	 * Check that the items arent moving.
	 */
	public boolean isGridMoving()
	{
		// Return that we are moving
		return this.isGridTweening() || this.anyOtherPowerupsActive();
	}
	
	/**
	 * Check if any other powerups exist in the grid.
	 */
	public boolean doAnyOtherPowerupsExistInGrid()
	{
		for (int x=0; x<this.levelData.width; x++)
		{
			for (int y=0; y<this.levelData.height; y++)
			{
				// Lets check if a powerup exists at the block
				if (this.blocks[x][y].isPowerup() && this.blocks[x][y].isAlive() && this.blocks[x][y].isPowerupActive())
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	public float getProjectedOffsetY()
	{
		return this.projectedOffset.y;
	}
	
	public float getProjectedOffsetX()
	{
		return this.projectedOffset.x;
	}
	
	public float getProjectedCenterX()
	{
		return this.projectedCenter.x;
	}
	
	public float getProjectedCenterY()
	{
		return this.projectedCenter.y;
	}
	
	public float getOffsetX()
	{
		// blockWidth / 2 is integer division, so an odd width rounds down.
		return this.offsetX - this.blockWidth / 2;
	}
	
	public float getOffsetY()
	{
		return this.offsetY - this.blockHeight / 2;
	}
	
	public float getCenterX()
	{
		return this.centerX;
	}
	
	public float getCenterY()
	{
		return this.centerY;
	}
	
	public float getWidth()
	{
		return this.levelData.width * this.blockWidth;
	}
	
	public float getHeight()
	{
		return this.levelData.height * this.blockHeight;
	}
	
	public float getProjectedWidth()
	{
		return this.levelData.width * this.getProjectedBlockWidth();
	}
	
	public float getProjectedHeight()
	{
		return this.levelData.height * this.getProjectedBlockHeight();
	}
	
	public float getProjectedBlockWidth()
	{
		// Grid units are divided by zoom to give screen pixels: 80 / 0.769 ≈ 104.
		return this.blockWidth / this.zoom;
	}
	
	public float getProjectedBlockHeight()
	{
		return this.blockHeight / this.zoom;
	}
	
	/**
	 * Get a pooled image for the region and add it to the view.
	 */
	private fswAtlasImage obtainPooledImage(String regionName, fswRenderView view)
	{
		// Obtain
		final fswAtlasImage image = this.imagePool.obtain();
		// Align and origin are set on every obtain, because the image may be a reused one.
		image.init(this.atlas, regionName);
		image.setAlign(Align.center);
		image.setOrigin(Align.center);
		
		// Every image handed out is freed by update once it is done, or by dispose.
		this.activeImages.add(image);
		view.add(image);
		
		return image;
	}
	
	/**
	 * Gets the hint timeout value in seconds that is waited before showing a hint.
	 */
	public float getHintTimeout()
	{
		return this.hintTimeout;
	}
	
	/**
	 * Set the hint timeout, 0 disables the hints.
	 */
	public void setHintTimeout(float time)
	{
		this.hintTimeout = time;
	}
	
	/**
	 * Dispose the blocks and render objects for the grid
	 */
	public void dispose()
	{
		// Save the ornament task data
		if (cOrnamentTaskData.thisPtr != null)
		{
			cOrnamentTaskData.thisPtr.saveOrnamentTaskData();
		}
		
		// Free the images
		this.imagePool.freeAll(this.activeImages);
		this.activeImages.clear();
		// Pools.get returns the pool shared for this class, so clear() also drops free objects
		// that other users returned to it.
		this.imagePool.clear();
		
		// Free the anims
		this.animationPool.freeAll(this.activeAnims);
		this.activeAnims.clear();
		this.animationPool.clear();
		
		// Popup
		this.noMoves.clear();
		this.noMoves = null;
		
		// Remove the blocks and render objects
		for (int x=0; x<this.levelData.width; x++)
		{
			for (int y=0; y<this.levelData.height; y++)
			{
				// Blocks
				this.blocks[x][y].dispose();
				this.blocks[x][y] = null;
				
				// Backs
				this.backs[x][y].clear();
				this.backs[x][y] = null;
				
				// Chocolates
				if (this.chocolates[x][y] != null)
				{
					this.chocolates[x][y].clear();
				}
				this.chocolates[x][y] = null;
			}
		}
		
		// Null the whole array
		this.blocks = null;
		
		// Views
		this.backView.dispose();
		this.backView = null;
		this.powerupView.dispose();
		this.powerupView = null;
		this.aboveMenuView.dispose();
		this.aboveMenuView = null;
		this.gridView.dispose();
		this.effectsView.dispose();
		this.gridView = null;
		this.effectsView = null;
	}
	
	private void spawnSnow(float delta)
	{
	}
}
