/**
 * Models a map character built from "key value" strings, advanced once per frame by update and
 * drawn by render. setState and setFacing only queue changes; stepAnim applies them when tick
 * reaches a multiple of stepCycle/moveStep, picks the frame and moves through tryMove. tryMove
 * checks walkability, other characters and obstacles. A scripted walk from setTarget or a wait
 * from startTimer ends by calling unbind, which reports to the GameEvent registered through bind,
 * so bind must come first.
 */
public class Npc {
	GameData gameData;
	public byte moveStep= 4;
	public static final byte defaultStep= 4;
	int unusedW, unusedK;
	/**
	 * posX and posY place a collision box covering columns posX..posX+15 and rows posY-16..posY-1,
	 * as tryMove tests it.
	 */
	int posX, posY; 
	int facing, nextFacing; 
	int offsetX, offsetY; 
	short tileWidth= 16, tileHeight= 16; 
	short drawX, drawY;
	byte moveDx= 0, moveDy= 0; 
	byte state; 
	byte nextState;
	/**
	 * Index 0-8 into a sprite sheet of three columns by three rows.
	 */
	byte frame; 
	int tick; 
	int[][] attribs; 
	int[] yValues; 
	int[] xValues;
	boolean motion= false; 
	int scriptVar= -1;

	byte maxFrames;
	short spriteId; 
	byte extraFlag; 
	int npcId;
	String name; 
	int type; 
	int defaultPos;
	byte[] frameSeq; 
	boolean flipped; 
	byte width, height;
	byte[] offset; 
	public static final byte
	MODE_IDLE = 0, MODE_WALK = 1;
	public static final byte 
	FACE_UP = 0, FACE_RIGHT = 1, FACE_DOWN = 2, FACE_LEFT = 3;
	public static final byte 
	ANIM_0 = 0, ANIM_1 = 1, ANIM_2 = 2, ANIM_3 = 3, 
	ANIM_4 = 4, ANIM_5 = 5, ANIM_6 = 6, ANIM_7 = 7, 
	ANIM_8 = 8, ANIM_9 = 9, ANIM_10 = 10, 
	ANIM_11 = 11, ANIM_12 = 12, ANIM_13 = 13, 
	ANIM_14 = 14, ANIM_15 = 15, ANIM_16 = 16, 
	ANIM_17 = 17, ANIM_18 = 18, ANIM_19= 19;
	public static short[] spriteIds= { 59, 61, 63, 54, 55, 53, 40, 44, 45, 46, 43, 48, 47, 42, 52, 41, 49, 51, 50, 6};
	public static final String[] directionNames= {"up", "right", "down", "left"};
	/**
	 * Maps up/right/down/left, ignoring case, to 0-3 as in the FACE_ constants; any other text is
	 * parsed as a number.
	 */
	public static int indexOfDirection(String s) {
		for (int i= 0; i < directionNames.length; ++i) 
			if (s.equalsIgnoreCase(directionNames[i]))
				return i;
		return GameEvent.parseInt(s);
	}
	public Npc(GameData gameData, String[] args) {
		String[] params; 
		String param;
		int i;
		for (i= 0; i < args.length; ++i) {
			params= GameEvent.splitWords(args[i], " ");
			param= params[0];
			if (param.equalsIgnoreCase("npc"))
				npcId= GameEvent.parseInt(params[1]);
			else if (param.equalsIgnoreCase("name")) 
				name= params[1]; 
			else if (param.equalsIgnoreCase("isMotion")) 
				motion= params[1].equalsIgnoreCase("true");
			else if (param.equalsIgnoreCase("scriptVar")) 
				// SceneLoader.slots 的下标，用于保存进度
				scriptVar= params[1].equalsIgnoreCase("null") ? -1 : GameEvent.parseInt(params[1]);
			else if (param.equalsIgnoreCase("attrib")) {
				String[] attribArray= GameEvent.split(params[1], "^");
int length= attribArray.length; attribs= new int[length][6];
				for (int j= 0; j < length; ++j) {
					String[] attribParts= GameEvent.split(attribArray[j], ",");
					attribs[j][0]= GameEvent.parseInt(attribParts[0]); attribs[j][1]= GameEvent.parseInt(attribParts[1]); attribs[j][2]= GameEvent.parseInt(attribParts[2]); 
					attribs[j][3]= GameEvent.parseInt(attribParts[3]); attribs[j][4]= GameEvent.parseInt(attribParts[4]); attribs[j][5]= GameEvent.parseInt(attribParts[5]);  
					// Column 2 becomes column 2 minus column 4 plus 16, e.g. 80 and 32 give 64.
					attribs[j][2]= attribs[j][2]  - attribs[j][4] + 16;
				}
			} else if (param.equalsIgnoreCase("defaultPos")) 
				defaultPos= GameEvent.parseInt(params[1]);
			else if (param.equalsIgnoreCase("visible"))
				visible = GameEvent.parseBoolean(params[1]);
		}

		// Needs an attrib argument and a defaultPos within its rows; defaultPos is 0 when absent.
		// Columns 0, 1, 2 and 5 give type, x, y and facing.
		type= attribs[defaultPos][0];
		posX= attribs[defaultPos][1];
		posY= attribs[defaultPos][2];
		facing= nextFacing= attribs[defaultPos][5];
		state= MODE_IDLE;
		nextState= state; 
		this.gameData= gameData;
		tick= 0; spriteId= spriteIds[type];
		maxFrames= 4; 
		// Each frame is a third of the sheet in each direction, matching the frame%3 and frame/3
		// cuts in render.
		width= (byte)(Painter.loadImage(spriteId).getWidth() / 3);
		height= (byte)(Painter.loadImage(spriteId).getHeight() / 3);
		if (scriptVar != -1) {
			// A slot holding 0,0 counts as unsaved, so the parsed position and facing stay.
			if (SceneLoader.slots[scriptVar][0] != 0 || SceneLoader.slots[scriptVar][1] != 0) {
				posX= SceneLoader.slots[scriptVar][0];
				posY= SceneLoader.slots[scriptVar][1];
				facing= nextFacing= SceneLoader.slots[scriptVar][2];
			} 
		}
	}
	public void stepAnim() {
		moveDx= moveDy= 0;
		offsetX= offsetY= 0;
		// Queued mode and facing take effect only on a step boundary; only the walk case advances
		// tick.
		if (tick % (map.stepCycle / moveStep) == 0) {
			state= nextState;
			facing= nextFacing;
		}
		switch (state) {
		case MODE_IDLE:
			switch (this.facing) {
			case FACE_UP: frame= 3; break; 
			case FACE_RIGHT: case FACE_LEFT: frame= 6; break; 
			case FACE_DOWN: frame= 0; break;
			}
			this.flipped= this.facing != FACE_RIGHT;
			// Centres the sprite on the tile and lifts it 2 px: width 24 gives an x offset of
			// -(24-16)/2 = -4.
			offset= new byte[]{(byte)(-(width - tileWidth) / 2), -2};
			offsetX += this.posX;
			offsetY += this.posY;
			drawX= (short)(this.posX + offset[0]);
			drawY= (short)(this.posY + offset[1]);
			this.stopQueued= false;
			break;
		case MODE_WALK:
			switch (facing) {
			// Each sequence alternates step frames around the standing frame of that direction,
			// e.g. 4,3,5,3 for up.
			case FACE_UP: frameSeq= new byte[]{4, 3, 5, 3};	break; 
			case FACE_RIGHT: 
			case FACE_LEFT: frameSeq= new byte[]{7, 6, 8, 6}; break; 
			case FACE_DOWN: frameSeq= new byte[]{1, 0, 2, 0}; break;
			}
			this.frame= frameSeq[tick % frameSeq.length];
			this.flipped= this.facing != FACE_RIGHT;
			offset= new byte[]{(byte)(-(width - tileWidth) / 2), -2};
			moveDx= (byte)(this.facing == FACE_RIGHT ? moveStep : (this.facing == FACE_LEFT ? -moveStep : 0));
			moveDy= (byte)(this.facing == FACE_DOWN ? moveStep : (this.facing == FACE_UP ? -moveStep : 0));
			tryMove(moveDx, moveDy);
			offsetX += this.posX;
			offsetY += this.posY;
			drawX= (short)(this.posX + offset[0]);
			drawY= (short)(this.posY + offset[1]);
			tick++;
			// At a step boundary, tick wraps to 0 once it equals the sequence length, and a queued
			// stop switches the next mode to idle.
			if (tick % (map.stepCycle / moveStep) == 0) {
				if (tick == frameSeq.length)
					tick= 0;
				if (stopQueued) {
					setState(MODE_IDLE);
					stopQueued= false;
					tick= 0;
				}
			}
			break;
		}
	}
	public void update() {
		if (pendingMove) { 
			// Horizontal distance is closed before vertical; on arrival the mode is queued idle
			// and the bound event is told via unbind.
			if (posX < targetX) setFacing(FACE_RIGHT); 
			else if (posX > targetX) setFacing(FACE_LEFT); 
			else if (posY < targetY) setFacing(FACE_DOWN);
			else if (posY > targetY) setFacing(FACE_UP);
			else { 
				setState(Npc.MODE_IDLE);
				pendingMove= false; 

				unbind();

				} 
			stepAnim(); 
		}
		else stepAnim();
		// Counts down once per update; e.g. startTimer(3) unbinds on the third update.
		if (waitTicks > 0) { 
			waitTicks--; if (waitTicks <= 0) 

				unbind(); 

		}
	}
	void drawShadow(int x, int y, int size, int depth, int alpha) {
		int time= GameCanvas.frameCounter, length= 6;
		// Twelve lengths falling from size to 0 and back; for size 12 they are
		// 12,10,8,6,4,2,0,2,4,6,8,10.
		int[] shadowLengths= new int[] {size, size * 5 / length, size * 4 / length, size * 3 / length, 
				size * 2 / length, size * 1 / length, 0, size * 1 / length,
				size * 2 / length, size * 3 / length, size * 4 / length, size * 5 / length};
		// Four draws read the table at phases 0, 6, 3 and 9 of the frame counter, two varying
		// horizontally and two vertically; Math.max keeps each extent at least 1.
		Painter.draw((byte)2, x - shadowLengths[time % shadowLengths.length], y - size, 
				Math.max(1, shadowLengths[time % shadowLengths.length] * 2), 2 * size,
				0, 360, false, 20, depth, alpha);
		Painter.draw((byte)2, x - shadowLengths[(time + 6) % shadowLengths.length], y - size, 
				Math.max(1, shadowLengths[(time + 6) % shadowLengths.length] * 2), 2 * size,
				0, 360, false, 20, depth, alpha);
		Painter.draw((byte)2, x - size, y - shadowLengths[(time + 3) % shadowLengths.length], 
				2 * size, Math.max(1, shadowLengths[(time + 3) % shadowLengths.length] * 2), 
				0, 360, false, 20, depth, alpha);
		Painter.draw((byte)2, x - size, y - shadowLengths[(time + 9) % shadowLengths.length], 
				2 * size, Math.max(1, shadowLengths[(time + 9) % shadowLengths.length] * 2), 
				0, 360, false, 20, depth, alpha);
	}
	boolean visible= true;
	public void render() {
		if (!visible) return;
		// Types below 3 use the animated sheet: standing frames 0, 3 and 6 get a 16x8 shadow,
		// walking frames a 14x6 one shifted 1 px right and up.
		if (type < 3) {
			int standing;
			standing= frame == 0 || frame == 3 || frame == 6 ? 1 : 0;
			gameData.fillShadow(standing != 0 ? posX : posX+ 1, standing != 0 ? posY- 4 : posY- 1- 4, standing != 0 ? 16 : 14, standing != 0 ? 8 : 6, 0, 30);
			Painter.draw(spriteId, drawX, drawY- 4, frame % 3 * width, frame / 3 * height, width, height, 36, flipped ? (byte)0 : (byte)1, posY + 30);
		}
		else {
			gameData.fillShadow(posX, posY- 4, 16, 8, 0, 30);
			Painter.draw(spriteId, posX + (16 - Painter.loadImage(spriteId).getWidth()) / 2, posY - 2 - 4, 36, (byte)0, posY + 30);
		}
	}	
	public void onKey(int key) {
		if (!SceneLoader.ready) return;
		// 负值为方向键，正值为数字键的字符码
		switch (key) {
		// '6' and -4 walk right, '4' and -3 left, '8' and -2 down, '2' and -1 up.
		case -4: case 54: 
			setState(MODE_WALK); 
			setFacing(FACE_RIGHT);
			resetAnim();
			break;
		case -3: case 52:
			setState(MODE_WALK); 
			setFacing(FACE_LEFT); 
			resetAnim();
			break;
		case -2: case 56:
			setState(MODE_WALK); 
			setFacing(FACE_DOWN); 
			resetAnim();
			break;
		case -1: case 50:
			setState(MODE_WALK); 
			setFacing(FACE_UP); 
			resetAnim();
			break;
		default: break;
		}
	}
	boolean pendingMove;
	int targetX, targetY, waitTicks;
	/**
	 * Restarts tick only when idle, so a walk already underway keeps its frame phase.
	 */
	public void resetAnim() {
		stopQueued= false;
		if (state == MODE_IDLE) tick= 0;
	}
	boolean stopQueued;

	GameEvent owner;
	String ownerKey;
	
	public void requestStop() {
		if (!SceneLoader.ready) return;
		stopQueued= true;
	}
	public void setState(int state) {
		this.nextState= (byte)state;
	}
	public void setFacing(int i) { 
		nextFacing=(byte)i; 
	}
	public void setTarget(int tx, int ty) {
		targetX= tx; targetY= ty; 
		setState(MODE_WALK); 
		pendingMove= true; 
	}
	/**
	 * Also queues a stop, so a walking character halts at its next step boundary while the count
	 * runs.
	 */
	public void startTimer(int ticks) {
		waitTicks= ticks;
		stopQueued= true;
	}
	public void setPosition(int x, int y, int dir) { 
		visible = true;
		posX= x; posY= y; 
		facing= nextFacing= dir; 
	}
	public void hide() {
		visible = false;
	}
	/**
	 * Each axis is tested on its own, x first, so the y probes use the already updated posX.
	 */
	public void tryMove(int dx, int dy) {
		map map= gameData.currentMap;
		// Probes just beyond the leading edge: moving right by 4 from posX 32 tests column 32+15+4
		// = 51; moving up tests row posY-16+dy.
		int nx= (dx > 0 ? tileWidth - 1 : 0) + dx,
				ny= (dy > 0 ? -1 : -tileHeight) + dy;
		// A step is taken only when both corner points are walkable and free of other characters
		// and obstacles, where -1 from npcAt and obstacleAt means none.
		if (dx != 0 && map.isWalkable(posX + nx, posY - 1) && map.isWalkable(posX + nx, posY - tileHeight))
			if (gameData.npcAt(posX + nx, posY - 1) == -1 && gameData.npcAt(posX + nx, posY - tileHeight) == -1)
				if (map.obstacleAt(posX + nx, posY - 1) == -1 && map.obstacleAt(posX + nx, posY - tileHeight) == -1)
					posX += dx;
		if (dy != 0 && map.isWalkable(posX, posY + ny) && map.isWalkable(posX + tileWidth - 1, posY + ny))
			if (gameData.npcAt(posX, posY + ny) == -1 && gameData.npcAt(posX + tileWidth - 1, posY + ny) == -1)
				if (map.obstacleAt(posX, posY + ny) == -1 && map.obstacleAt(posX+ tileWidth - 1, posY + ny) == -1)
					posY += dy;
		// Clamps the box inside the map: x from 0 to map width in pixels minus 16, y from 16 to
		// map height in pixels.
		posX= Math.max(0, posX);
		posX= Math.min(posX, map.sizeInTiles[0] * map.tileSize - tileWidth);
		posY= Math.max(tileHeight, posY);
		posY= Math.min(posY, map.sizeInTiles[1] * map.tileSize);
	}
	public void bind(GameEvent event, String npcId) {
		owner= event;
		ownerKey= npcId;
	}
	/**
	 * Reports the key given to bind to the owning event, then clears both.
	 */
	public void unbind() {
		owner.notifyFinished(ownerKey);
		owner= null;
		ownerKey= null;
	}
}
