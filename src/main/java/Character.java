/**
 * Drives one actor of a side-scrolling fighting game, used both for the player (kind 0) and for
 * enemies and bosses (other kind values). Each tick update() applies any pending state, then runs
 * the step routine for the kind. That routine reads a sequence-table row {state, nextState,
 * frames...}, sets frame, moves the actor through move() or moveHorizontally() against the tile
 * map and camera, and advances animStep until the row ends, when it loops or switches state.
 * setState() only records nextState and resets the counters, so a requested change takes effect at
 * the next update(). updateBox() sizes the body and reach from per-kind tables indexed by frame,
 * draw() renders that frame, and input arrives through onKeyPressed(), onKeyReleased() and
 * checkInputs() while hits arrive through tryAttack() and takeDamage().
 */
public final class Character extends Sprite {
	/********************************states*******************************/
	public static final byte stateNone = 0;
	public static final byte stateOne = 1;
		///////////basic
	public static final byte runState = 3;
	public static final byte jumpState = 4;
	public static final byte hurtState = 6;
	public static final byte fallState = 7;
	public static final byte attackState = 8;
	public static final byte standState = 9;
	public static final byte spawnState = 10;
	public static final byte castState = 11;
	public static final byte guardState = 12;
	public static final byte summonState = 20;
	public static final byte walkingState = 21;
	public static final byte stunState = 16;
	public static final byte riseState = 17;
	public static final byte pounceState = 18;
	public static final byte landState = 19;
	public static final byte knockState = 22;
	public static final byte idleState = 8;
	public static final byte walkState = 16;
	/**************************static*****************************/
	public static byte groundOffset = 10;
	/**
	 * Static, so every Character uses the GameWorld passed to the most recently constructed
	 * instance.
	 */
	public static GameWorld game;
	public static boolean firstRun = true;
	/**************************character*****************************/
	public int frameCounter;
	public byte curSize;
	/**
	 * Pending state: setState() writes only this, and update() copies it into state, restarting
	 * animStep, at the start of the next tick.
	 */
	public byte nextState;
	public byte attackType;
	/**
	 * Ticks of hit immunity, decremented once per update(); tryAttack() sets 4 and takeDamage()
	 * sets 15, and while it is above zero both ignore hits, draw() blinks the player and shows an
	 * enemy's HP bar.
	 */
	public byte cooldown;
	/**
	 * When true, the key handlers return early and move() skips its screen clamp in state 7; set
	 * on death and while a boss freezes the player.
	 */
	boolean stopped = false;
	/**
	 * Frame index into the kind's clip and box tables; -1 makes draw() and updateBox() return
	 * without doing anything.
	 */
	byte frame;
	/**
	 * Whether jumps and falls carry horizontal speed; held left or right keys set it, a standing
	 * jump clears it and tryAttack() clears it.
	 */
	boolean moving = true;
	/**
	 * For the player, a fire press late in a jump sets it and the next jump tick turns into air
	 * attack 25; in reactToTarget it widens the range to 120 and selects attack 25 instead of 24.
	 */
	boolean enraged = false;
	/**
	 * Per-call flag in move() and moveHorizontally(): set when nothing was under the feet or a
	 * ceiling was hit, it switches to fall state 15 at the end of the call and is cleared there.
	 */
	boolean blocked = false;
	/**
	 * Return point that updateFrame() state 21 walks back to.
	 */
	int startX;
	int startY;
	/**
	 * Scratch sequences rebuilt by the step routines each tick; update() clears them first so none
	 * carries over from the previous state.
	 */
	byte[] seqPrimary = null;
	byte[] seqSecondary = null;
	byte[] seqCurrent = null;
	/**
	 * Landing x fixed at the first step of the boss leap in playSequence() state 10.
	 */
	int targetX;
	int attackPower;
	int phase;
	int pendingA;
	int pendingB;
	int hitBoxW;
	int lastHp;
	int hitBoxH;
	/**
	 * Vertical speed applied in halves: tick() calls move() twice per tick with jumpSpeed / 2, and
	 * accelerate() adds stepSize to it up to 30.
	 */
	int jumpSpeed;
	/**
	 * Gravity added per call by accelerate(); advanceScriptAlt() state 25 also stores the player's
	 * x here, overwriting the gravity value.
	 */
	int stepSize = 4;
	int jumpImpulse = -2;
	int attackOffsetY;
	int lives = 0;
	/**
	 * animStep at which the player's attack state 10 ends and returns to standing; fire presses
	 * raise it 4 to 9 to 20 to lengthen the combo.
	 */
	byte comboStage;
	final byte startFrame = 4;
	final byte deathFrame = 9;
	final byte idleFrame = 20;
	/**
	 * Per-frame rows for kind 19: reachBack, reachFront, a value used both as hurtX and as an
	 * addition to boxH, and hurtY; frame must stay below the 16 rows.
	 */
	byte[][] boss3Boxes = new byte[][]
{
	{5, 5, 20, 0}, {5, 5, 20, 0}, {5, 5, 20, 0}, {5, 5, 20, 0}, {5, 5, 20, 0}, {5, 5, 20, 0}, {5, 5, 20, 0}, {5, 5, 20, 0}, {5, 5, 20, 0},
	{5, 5, 20, 0}, {5, 5, 20, 0}, {5, 5, 20, 0}, {5, 5, 20, 0}, {5, 5, 20, 0}, {5, 5, 20, 0}, {5, 5, 20, 0}
};
	/**
	 * Per-frame rows for kind 10: reachBack, reachFront, then hurtX and hurtY, both of which
	 * setKind10Box() also adds to boxH; frames 8 and 9 reach 30 px forward instead of 5.
	 */
	byte[][] kind10Boxes = new byte[][]
{
	{5, 5, 0, 0}, {5, 5, 0, 0}, {5, 5, 0, 0}, {5, 5, 0, 0}, {5, 5, 0, 0}, {5, 5, 0, 0}, {5, 5, 0, 0}, {5, 5, 0, 0}, {5, 30, 0, 0},
	{5, 30, 0, 0}, {5, 5, 0, 0}, {5, 5, 0, 0}, {5, 5, 0, 0}, {5, 5, 0, 0}, {5, 5, 0, 0}, {5, 5, 0, 0}, {5, 5, 0, 0}, {5, 5, 0, 0}
};
	/**
	 * Per-frame reach pairs (back, front) for kind 20; setKind20Box() pairs them with a fixed 24 x
	 * 63 body.
	 */
	public int[][] kind20Boxes = new int[][]
{
	{5, 5}, {5, 5}, {5, 5}, {5, 5}, {5, 5}, {5, 5}, {5, 5}, {5, 5}, {5, 30},
	{5, 30}, {5, 5}, {5, 5}, {5, 5}, {5, 5}, {5, 5}, {5, 5}, {5, 5}, {5, 5}
};
	public int[][] kind21Boxes = new int[][]
{
	{5, 5}, {5, 5}, {5, 5}, {5, 5}, {5, 5}, {5, 5}, {5, 5}, {5, 5}, {5, 30},
	{5, 30}, {5, 5}, {5, 5}, {5, 5}, {5, 5}, {5, 5}, {5, 5}, {5, 5}, {5, 5}
};
	/**
	 * Reach pairs for kind 16; setKind16Box() adds 20 to the back value read here.
	 */
	int[][] kind16Boxes = new int[][]
{
	{5, 5}, {5, 5}, {5, 5}, {5, 5}, {5, 5}, {5, 5}, {5, 5}, {5, 5}, {5, 30},
	{5, 30}, {5, 5}, {5, 5}, {5, 5}, {5, 5}, {5, 5}, {5, 5}, {5, 5}, {5, 5}
};
	/**
	 * Rows for kind 17 with the same columns as boss3Boxes, but setBoss1Box() keeps boxH fixed at
	 * 50.
	 */
	int[][] boss1Boxes = new int[][]
{
	{5, 5, 0, 0}, {5, 5, 0, 0}, {5, 5, 0, 0}, {5, 5, 0, 0}, {5, 5, 0, 0}, {5, 5, 0, 0}, {5, 5, 0, 0}, {5, 5, 0, 0}, {5, 5, 0, 0},
	{5, 5, 0, 0}, {5, 5, 0, 0}, {5, 5, 0, 0}, {5, 5, 0, 0}, {5, 5, 0, 0}, {5, 5, 0, 0}, {5, 5, 0, 0}
};
	/**
	 * Per-frame rows for player kinds 0, 1 and 22: reachBack, reachFront, hurtX, hurtY. The 54
	 * rows cover frames 0 to 53, which include the four drawBody variants at frames 50 to 53.
	 */
	byte[][] playerBoxes = new byte[][]
{
	{5, 5, 0, 0}, {5, 5, 0, 0}, {5, 5, 0, 0}, {5, 5, 0, 0}, {5, 5, 0, 0}, {5, 5, 0, 0}, {5, 5, 0, 0}, {5, 5, 0, 0}, {5, 5, 0, 0},
	{5, 5, 0, 0}, {5, 5, 0, 0}, {5, 5, 0, 0}, {5, 5, 0, 0}, {5, 5, 0, 0}, {5, 5, 0, 0}, {5, 5, 0, 0}, {5, 5, 0, 0}, {5, 5, 0, 0},
	{5, 5, 0, 0}, {5, 5, 0, 0}, {5, 30, 0, 0}, {5, 30, 0, 0}, {5, 5, 0, 0}, {5, 5, 0, 0}, {5, 30, 0, 0}, {5, 30, 0, 0}, {5, 30, 0, 0},
	{5, 30, 0, 0}, {5, 30, 0, 0}, {5, 30, 0, 0}, {5, 30, 0, 0}, {5, 30, 0, 0}, {5, 30, 0, 0}, {5, 30, 0, 0}, {5, 30, 0, 0}, {5, 30, 0, 0},
	{5, 30, 0, 0}, {5, 30, 0, 0}, {5, 30, 0, 0}, {5, 30, 0, 0}, {5, 5, 0, 0}, {5, 5, 0, 0}, {5, 5, 0, 0}, {5, 30, 0, 0}, {5, 30, 0, 0},
	{5, 30, 0, 0}, {5, 30, 0, 0}, {5, 30, 0, 0}, {5, 30, 0, 0}, {5, 30, 0, 0}, {5, 30, 0, 0}, {5, 30, 0, 0}, {5, 30, 0, 0}, {5, 30, 0, 0}
};
	/**
	 * When true, landing from an airborne state kills the player in snapToGround(); spawn() clears
	 * it.
	 */
	boolean flagA = false;
	boolean wasHit;
	int lastDir = -1;
	int pauseTimer;
	/**
	 * Gate for enemy attacks: cleared when an attack starts and set again by patrol timers, flinch
	 * state 17 or pause state 42, so an enemy does not start an attack on every tick.
	 */
	boolean canReact;
	/**
	 * Ticks between patrol decisions; rerolled with randomRange(30, 50) each time aiTimer reaches
	 * it.
	 */
	int aiInterval;
	int aiTimer;

	/**
	 * Stores the world in the static game field, replacing the one earlier instances used;
	 * aiInterval starts at 20 until loadFromData() or a patrol decision rerolls it.
	 */
	public Character(GameWorld game2) {
		aiInterval = 20;
		game = game2;
	}

	/**
	 * Places the player at x 10 and at a y taken from the table by flag, which must be 0 to 25.
	 * Menu bonuses are reapplied before hp and rage are refilled, so the refill uses the maxima as
	 * they stand after applyBonuses().
	 */
	public void spawn(int flag) {
		nextState = 9;
		state = 9;
		animStep = 0;
		frameCounter = 0;
		cooldown = 0;
		flagA = false;
		kind = 0;
		firstRun = true;
		// Start heights, one per flag value; flag 4, for example, gives y 311.
		int[] offsets = new int[] {
				431, 455, 455, 455, 311, 407, 623, 527, 599, 623, 311, 407, 359,
				455, 407, 311, 455, 407, 671, 527, 671, 575, 407, 383, 311, 311
		};
		x = 10;
		y = offsets[flag];
		game.director.menuManager.applyBonuses();
		if (game.mapIndex != 0) {
			if (game.mapIndex == 23) {
				hp = maxHp;
				rage = maxRage;
			}
		} else {
			hp = maxHp;
			rage = maxRage;
		}
		// homeY and drawY follow the new y; drawY adds groundOffset, so y 311 is drawn at 321.
		homeY = y;
		stopped = false;
		drawX = x;
		drawY = y + groundOffset;
		hp = maxHp;
		rage = maxRage;
	}

	/**
	 * Runs whenever a downward move lands. Only airborne states 15, 7, 29, 17 and 25 react: a
	 * non-player kind, or a player with flagA, dies with hp 0 and state 8; otherwise the player
	 * takes landing state 39 with frame 3 and two dust effects at x - 12 and at x + 15 (x + 20
	 * when flipped). Other states are left unchanged, so repeated calls while walking do nothing.
	 */
	private void snapToGround() {
		if (state == 15 || state == 7 || state == 29 || state == 17 || state == 25) {
			if (kind != 0) {
				hp = 0;
				setState((byte) 8);
				return;
			}
			if (flagA) {
				setState((byte) 8);
				hp = 0;
			} else {
				frame = 3;
				setState((byte) 39);
				game.addEffect(x + (flipped ? -12 : -12), y + 3, (byte) 1, 0, 0, 0);
				game.addEffect(x + (flipped ? 20 : 15), y + 3, (byte) 1, 1, 0, 0);
			}
		}
	}

	/**
	 * Moves the player one step with collision. Horizontal tests run in order (contact with the
	 * targeted enemy, gates, rocks, solid tiles at foot or head) and the first hit snaps x against
	 * it; only a clear path adds deltaX. Vertical handling lands on platforms, boards or ground,
	 * or stops at a ceiling, and slope tiles then reset y. In screen state 32 it only refreshes
	 * the box.
	 */
	public void move(int deltaX, int deltaY) {
		updateBox();
		if (GameScreen.currentState == 32) {
			return;
		}
		// Offset to the leading edge: moving right tests x + deltaX + boxW and moving left tests x
		// + deltaX; for x 100, boxW 22 and deltaX 4 the test point is 126. With deltaX 0 the faced
		// side is used, although the horizontal tests are skipped then.
		int absX = deltaX + (deltaX < 0 ? 0 : deltaX == 0 ? (flipped ? 0 : boxW) : boxW);
		if (deltaX != 0) {
			// Contact with the targeted enemy puts the player flush against that enemy's near side
			// instead of letting the two boxes overlap.
			if (game.canSkip(x + absX, y)) {
				if (flipped) {
					x = game.enemies[game.targetX].x + game.enemies[game.targetX].boxW;
				} else {
					x = game.enemies[game.targetX].x - game.player.boxW - 1;
				}
			} else if (game.camera.hitAnyGate(x + absX, y, game.camera.gates)) {
				if (deltaX < 0) {
					x = game.camera.gates[game.camera.gateIndex][0] + 20;
				} else {
					x = game.camera.gates[game.camera.gateIndex][0] - game.player.boxW - 1;
				}
			} else if (game.camera.hitAnyRock(x + absX, y, game.camera.rocks)) {
				if (deltaX < 0) {
					x = game.camera.rocks[game.camera.rockIndex][0] + 24 * 2 + 1;
				} else {
					x = game.camera.rocks[game.camera.rockIndex][0] - game.player.boxW - 1;
				}
			} else if (!game.camera.isFreeAt(x + absX, y) || !game.camera.isFreeAt(x + absX, y - boxH)) {
				if (deltaX < 0) {
					x = (short) ((x + absX) / TileMap.tileWidth * TileMap.tileWidth + TileMap.tileWidth);
				} else {
					x = (short) ((x + absX) / TileMap.tileWidth * TileMap.tileWidth - boxW - 1);
				}
			} else {
				x += deltaX;
			}
		}
		// Falling: a moving platform carries the player by its dx and sets y to hoverY; a board
		// puts the feet 24 px above its top; ground under either foot, tested 5 px in from each
		// side, or an attr-11 tile snaps y to 1 px above that tile row. Each landing calls
		// snapToGround().
		if (deltaY > 0) {
			if (game.camera.findPlatformAt(x + game.camera.platformDx, y + deltaY + game.camera.platformDy)) {
				x += game.camera.platformDx;
				y = game.camera.hoverY;
				snapToGround();
			} else if (game.camera.hitAnyBoard(x + deltaX, y + deltaY, game.camera.boards)) {
				y = game.camera.boards[game.camera.boardIndex][1] - 24;
				snapToGround();
			} else if (!game.camera.isClearAt(x + 5, y + deltaY) || !game.camera.isClearAt(x + boxW - 5, y + deltaY)) {
				snapToGround();
				y = (short) ((y + deltaY) / TileMap.tileHeight * TileMap.tileHeight - 1);
			} else if (game.camera.isAttr11At(x + boxW / 2, y + deltaY)) {
				snapToGround();
				y = (short) ((y + deltaY) / TileMap.tileHeight * TileMap.tileHeight - 1);
			} else {
				// Nothing below, so the fall is applied; unless the state already falls, flinches
				// or dies, the flag set below switches the player to fall state 15 at the end of
				// the call.
				y += deltaY;
				if (state != 15 && state != 7 && state != 17 && state != 8 && state != 40 && state != 25) {
					blocked = true;
				}
			}
		} else if (deltaY < 0) {
			if (game.camera.isPassableAt(x, y + deltaY - boxH) && game.camera.isPassableAt(x + boxW, y + deltaY - boxH)) {
				y += deltaY;
			} else {
				y = (short) ((y + deltaY - boxH) / TileMap.tileHeight * TileMap.tileHeight + TileMap.tileHeight + boxH);
				blocked = true;
			}
		}
		// Slope tiles under the foot centre override y along a diagonal inside the 24-px cell. For
		// y 100 and a centre x of 130 (130 % 24 = 10), type one gives 96 + 24 - 10 - 1 = 109 and
		// type zero gives 96 + 10 - 1 = 105.
		if (game.camera.isTypeOneAt(x + boxW / 2, y) && deltaY > 0) {
			snapToGround();
			y = (short) (y / 24 * 24 + 24 - (x + boxW / 2) % 24 - 1);
		} else if (game.camera.isTypeZeroAt(x + boxW / 2, y) && deltaY > 0) {
			snapToGround();
			y = (short) (y / 24 * 24 + (x + boxW / 2) % 24 - 1);
		} else if (blocked) {
			setState((byte) 15);
		}
		// Cleared so the next call starts unblocked.
		blocked = false;
		// Clamps only in screen state 7 (with no script running and the player not stopped) or 43:
		// x stays within the locked camera span when locked, else at 0 or more, does not pass the
		// map's right edge at mapSize[0] * 24 - boxW, and y stays at 10 or more.
		if ((GameScreen.currentState == 7 && !game.scriptRunning && !stopped) || GameScreen.currentState == 43) {
			if (game.camera.cameraLocked) {
				x = (short) Math.max(TileMap.scrollX, x);
				x = (short) Math.min(x, game.camera.lockMaxX - boxW);
			} else {
				x = (short) Math.max(0, x);
			}
			x = (short) Math.min(x, TileMap.mapSize[0] * 24 - boxW);
			y = (short) Math.max(10, y);
		}
	}

	/**
	 * Steps a sequence held in local arrays: state 21 walks towards startX, startY at 6 px per
	 * axis and sets state 9 directly on arrival. drawX and drawY are zeroed first and x, y added
	 * at the end, so any offset set in the switch is relative to the position.
	 */
	public void updateFrame() {
		seqPrimary = null;
		seqSecondary = null;
		seqCurrent = null;
		drawX = 0;
		drawY = 0;
		switch (state) {
		case 9:
			seqCurrent = new byte[] {

			};
			frame = seqCurrent[animStep];
			if (++animStep == seqCurrent.length) {
				animStep = 0;
			}
			break;
		case 21:
			seqCurrent = new byte[] {
					4,
					5,
					6,
					7,
					8,
					9,
					10,
					11
			};
			frame = seqCurrent[animStep];
			seqSecondary = new byte[] {

			};
			// moveTowards also increments animStep as its timeout counter on each call that does
			// not arrive, so in this state animStep can advance twice per call.
			if (moveTowards(this, startX, startY, 6, 6)) {
				animStep = 0;
				state = 9;
			}
			if (++animStep >= seqCurrent.length) {
				animStep = 0;
			}
			break;
		}
		drawX += x;
		drawY += y;
	}

	/**
	 * Steps each axis by at most its speed and snaps to the target once within that speed; x 100
	 * to 110 at speed 6 goes to 106, then 110. Returns true on arrival, or when animStep,
	 * incremented on every call that does not arrive, reaches 30, so the walk gives up instead of
	 * running on.
	 */
	public static boolean moveTowards(Character sprite, int targetX, int targetY, int speedX, int speedY) {
		if (Math.abs(sprite.x - targetX) > speedX) {
			if (sprite.x < targetX) {
				sprite.x += speedX;
			} else {
				sprite.x -= speedX;
			}
		} else {
			sprite.x = targetX;
		}
		if (Math.abs(sprite.y - targetY) > speedY) {
			if (sprite.y < targetY) {
				sprite.y += speedY;
			} else {
				sprite.y -= speedY;
			}
		} else {
			sprite.y = targetY;
		}
		if (sprite.x == targetX && sprite.y == targetY) {
			return true;
		} else if (++sprite.animStep < 30) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Enemy AI step keyed on the sprite's state; with hp gone or a script running it does nothing.
	 * Patrol state 21 walks at speed with a 5-px downward pull and at each expired interval
	 * rerolls the interval and with 50% chance pauses in state 42; a target within range
	 * horizontally and 20 px vertically, with canReact set, gets faced and attacked with 24, or 25
	 * when enraged. State 25 fires a projectile on step 5.
	 */
	public void reactToTarget(Sprite sprite, Sprite target, int range) {
		if (hp <= 0) {
			return;
		}
		if (game.scriptRunning) {
			return;
		}
		if (enraged) {
			range = 120;
		}
		// Facing is decided from centres; a target whose centre equals this one triggers neither
		// branch below, so no attack starts.
		int selfCenter = sprite.x + sprite.boxW / 2;
		int targetCenter = target.x + target.boxW / 2;
		int i;
		switch (sprite.state) {
		case 21:
			i = flipped ? -speed : (int) speed;
			this.moveHorizontally(i, 5);
			// After 15 patrol ticks canReact is restored even before the interval expires.
			if (this.aiTimer > 15) {
				canReact = true;
			}
			if (++this.aiTimer >= this.aiInterval) {
				this.aiTimer = 0;
				canReact = true;
				this.aiInterval = game.randomRange(30, 50);
				if (game.chance(50)) {
					setState((byte) 42);
				}
			}
			if (Math.abs(target.x - sprite.x) < range && Math.abs(target.y - sprite.y) < 20) {
				if (this.canReact && Math.abs(selfCenter - targetCenter) < range) {
					if (selfCenter > targetCenter) {
						flipped = true;
						aiTimer = 0;
						setState(enraged ? (byte) 25 : (byte) 24);
						canReact = false;
					} else if (selfCenter < targetCenter) {
						flipped = false;
						aiTimer = 0;
						canReact = false;
						setState(enraged ? (byte) 25 : (byte) 24);
					}
				}
				break;
			}
			break;
		case 25:
			if (animStep == 5) {
				// Projectile placed 55 px ahead of x, or 45 px behind it when flipped, and 18 px
				// up, with +15 or -15 following the facing.
				i = x + (flipped ? -45 : 55);
				int j = y - 18;
				int k = flipped ? -15 : 15;
				game.addToList(i, j, 6, flipped, k, 0, 36, 20, 0, game.attackBoxes);
			}
			break;
		case 42:
			// Pause lasts 15 ticks, then rolls enraged, resumes patrol and turns back into the
			// home span homeX to homeX + aggroRange; with homeX 300 and aggroRange 200 a centre at
			// 520 turns left. Inside the span it turns with 50% chance.
			if (++aiTimer >= 15) {
				if (game.chance(50)) {
					enraged = true;
				} else {
					enraged = false;
				}
				aiTimer = 0;
				setState((byte) 21);
				if (selfCenter > homeX + aggroRange) {
					flipped = true;
				} else if (selfCenter < homeX) {
					flipped = false;
				} else if (game.chance(50)) {
					flipped = !flipped;
				}
			}
			canReact = true;
			break;
		}
	}

	/**
	 * Per-step delta to cover the distance in the given number of steps, truncated toward zero:
	 * from (100, 50) to (160, 50) in 3 steps gives {20, 0}. When both deltas truncate to 0 it
	 * returns {10, 10}, so the result is never {0, 0}; steps must be non-zero or the division
	 * throws ArithmeticException.
	 */
	public static int[] computeStep(int startX, int startY, int endX, int endY, int steps) {
		int[] ret = new int[] {
				(endX - startX) / steps,
				(endY - startY) / steps
		};
		if (ret[0] == 0 && ret[1] == 0) {
			ret[0] = 10;
			ret[1] = 10;
		}
		return ret;
	}

	/**
	 * Boss step for kind 19 driven by a table row {state, nextState, frames...}. It sets frame and
	 * attackOffsetY, the vertical draw offset draw() adds (default -80), and for some states draws
	 * extra frame-13 images at once through DrawHelper or acts on the player. animStep advances
	 * only in screen state 7 with no script running; when it equals the frame count (row length -
	 * 2) the row loops if its nextState equals its state, else the next state is queued.
	 */
	public void playSequence(byte[][] table) {
		int seqIndex = this.findFrameIndex(this.state, table);
		// A state with no row leaves frame and animStep as they were.
		if (seqIndex == -1) {
			return;
		} else {
			this.attackOffsetY = -80;
			this.frame = table[seqIndex][2 + this.animStep];
			switch (this.state) {
			case 6: {
				switch (this.animStep) {
				case 0: {
					this.attackOffsetY = -20;
					break;
				}
				case 1: {
					this.attackOffsetY = -60;
					break;
				}
				case 2: {
					this.attackOffsetY = -80;
					break;
				}
				}
				break;
			}
			case 7: {
				int sideOffset = this.flipped ? -17 : -9;
				switch (this.animStep) {
				case 0: {
					this.attackOffsetY = -80;
					DrawHelper.drawAnim(13, this.x + sideOffset, this.y + groundOffset + this.attackOffsetY - 30, !this.flipped, ResourceLoader.boss3Clip, ResourceLoader.boss3Frames[13], 19);
					DrawHelper.drawAnim(13, this.x + sideOffset, this.y + groundOffset + this.attackOffsetY - 10, !this.flipped, ResourceLoader.boss3Clip, ResourceLoader.boss3Frames[13], 19);
					break;
				}
				case 1: {
					this.attackOffsetY = -40;
					DrawHelper.drawAnim(13, this.x + sideOffset, this.y + groundOffset + this.attackOffsetY - 70, !this.flipped, ResourceLoader.boss3Clip, ResourceLoader.boss3Frames[13], 19);
					DrawHelper.drawAnim(13, this.x + sideOffset, this.y + groundOffset + this.attackOffsetY - 30, !this.flipped, ResourceLoader.boss3Clip, ResourceLoader.boss3Frames[13], 19);
					break;
				}
				case 2: {
					this.attackOffsetY = 0;
					DrawHelper.drawAnim(13, this.x + sideOffset, this.y + groundOffset + this.attackOffsetY - 70, !this.flipped, ResourceLoader.boss3Clip, ResourceLoader.boss3Frames[13], 19);
					DrawHelper.drawAnim(13, this.x + sideOffset, this.y + groundOffset + this.attackOffsetY - 30, !this.flipped, ResourceLoader.boss3Clip, ResourceLoader.boss3Frames[13], 19);
					break;
				}
				case 3: {
					this.attackOffsetY = -2;
					DrawHelper.drawAnim(13, this.x + sideOffset, this.y + groundOffset + this.attackOffsetY - 30, !this.flipped, ResourceLoader.boss3Clip, ResourceLoader.boss3Frames[13], 19);
					DrawHelper.drawAnim(13, this.x + sideOffset, this.y + groundOffset + this.attackOffsetY - 10, !this.flipped, ResourceLoader.boss3Clip, ResourceLoader.boss3Frames[13], 19);
					break;
				}
				case 4: {
					this.attackOffsetY = 0;
					DrawHelper.drawAnim(13, this.x + sideOffset, this.y + groundOffset + this.attackOffsetY - 10, !this.flipped, ResourceLoader.boss3Clip, ResourceLoader.boss3Frames[13], 19);
					break;
				}
				}
				break;
			}
			// Death: on its first step the player is frozen through stopped and forced to stand in
			// state 9.
			case 8: {
				this.attackOffsetY = 0;
				if (this.animStep == 0) {
					game.player.stopped = true;
					if (game.player.state != 9) {
						game.player.setState((byte) 9);
					}
					break;
				}
				break;
			}
			case 9: {
				// Bob offsets: animStep / 2 % 3 repeats each value for two steps, so steps 0-1 add
				// 0, steps 2-3 add -3, steps 4-5 add -6 and step 6 starts over.
				byte[] offsets = new byte[] {
					0, -3, -6
				};
				this.attackOffsetY += offsets[this.animStep / 2 % 3];
				break;
			}
			case 10: {
				// Leap: the landing x is the player's x + 10 at step 0, and each step covers a
				// third of what remains; from x 100 to 160 that is +20, then (160 - 120) / 3 =
				// +13, then +9. When fewer than 3 px remain either way, both deltas are 0 and
				// computeStep's fallback moves x 10 px right.
				if (this.animStep == 0) {
					this.targetX = game.player.x + 10;
				}
				int stepX = computeStep(this.x, this.y, this.targetX, this.y, 3)[0];
				this.x += stepX;
				switch (this.animStep) {
				case 0: {
					this.attackOffsetY = -110;
					// The extra frame-13 images trail the boss, drawn one and two steps behind the
					// new x on step 0.
					DrawHelper.drawAnim(13, this.x - stepX + (this.flipped ? 10 : -40), this.y + groundOffset + this.attackOffsetY + 13, !this.flipped, ResourceLoader.boss3Clip, ResourceLoader.boss3Frames[13], 19);
					DrawHelper.drawAnim(13, this.x - stepX * 2 + (this.flipped ? 10 : -40), this.y + groundOffset + this.attackOffsetY + 50, !this.flipped, ResourceLoader.boss3Clip, ResourceLoader.boss3Frames[13], 19);
					break;
				}
				case 1: {
					this.attackOffsetY = -140;
					DrawHelper.drawAnim(13, this.x + stepX + (this.flipped ? 10 : -40), this.y + groundOffset + this.attackOffsetY, !this.flipped, ResourceLoader.boss3Clip, ResourceLoader.boss3Frames[13], 19);
					DrawHelper.drawAnim(13, this.x + stepX * 2 + (this.flipped ? 10 : -40), this.y + groundOffset + this.attackOffsetY + 20, !this.flipped, ResourceLoader.boss3Clip, ResourceLoader.boss3Frames[13], 19);
					break;
				}
				case 2: {
					this.attackOffsetY = -140;
					DrawHelper.drawAnim(13, this.x + stepX * 2 + (this.flipped ? 10 : -40), this.y + groundOffset + this.attackOffsetY + 20, !this.flipped, ResourceLoader.boss3Clip, ResourceLoader.boss3Frames[13], 19);
					break;
				}
				default: {
					this.attackOffsetY = -140;
				}
				}
				break;
			}
			case 17: {
				this.canReact = true;
				this.cooldown = 10;
				break;
			}
			// Releases the player that death state 8 froze and spawns effect 8 at the boss.
			case 19: {
				if (this.animStep == 0) {
					game.player.stopped = false;
					game.addEffect(this.x, this.y + 10 + 5, (byte) 8, this.flipped ? 1 : 0, 0, 0);
				}
				break;
			}
			case 21: {
				// Patrol moves 6 px per step and turns 10 px inside the span scrollX to scrollX +
				// 240 once aiTimer exceeds 10. When the interval expires with the player within
				// 100 px, the boss faces the player, rerolls the interval to 30-50 and starts
				// attack 24.
				byte[] offsets = new byte[] {
					0, -3, -6
				};
				this.attackOffsetY += offsets[this.animStep / 2 % 3];
				this.x += (this.flipped ? -6 : 6);
				if (this.x < TileMap.scrollX + 10 && this.aiTimer > 10) {
					this.flipped = false;
				}
				if (this.x > TileMap.scrollX + 240 - 10 && this.aiTimer > 10) {
					this.flipped = true;
				}
				++this.aiTimer;
				if (this.aiTimer < this.aiInterval) {
					break;
				}
				if (Math.abs(game.player.x - this.x) < 100) {
					if (game.player.x < this.x) {
						this.flipped = true;
					} else {
						this.flipped = false;
					}
					this.aiTimer = 0;
					this.canReact = true;
					this.aiInterval = game.randomRange(30, 50);
					this.setState((byte) 24);
				}
				break;
			}
			// Scripted entry: step 0 calls enterStage(23) and finishScript() and skips a step;
			// step 6 spawns effect 8 and sets scriptDone[17].
			case 35: {
				this.attackOffsetY = 0;
				if (this.animStep == 0) {
					game.enterStage(23);
					game.finishScript();
					++this.animStep;
				}
				if (this.animStep != 6) {
					break;
				}
				game.addEffect(this.x, this.y + 10 + 5, (byte) 8, this.flipped ? 1 : 0, 0, 0);
				game.scriptDone[17] = 1;
				break;
			}
			case 42: {
				this.attackOffsetY = 0;
				break;
			}
			}
			// During a script or any other screen state animStep stays put, so the same step runs
			// again on the next tick.
			if (!game.scriptRunning && GameScreen.currentState == 7) {
				++this.animStep;
			}
			// A row {7, 9, f0, f1, f2, f3, f4} has 5 frames; after the fifth step animStep is 5
			// and state 9 is queued.
			if (this.animStep != table[seqIndex].length - 2) {
				return;
			} else if (table[seqIndex][0] == table[seqIndex][1]) {
				this.animStep = 0;
			} else {
				this.setState(table[seqIndex][1]);
			}
		}
	}

	/**
	 * Per-tick entry point: applies a pending state change, counts down the hit cooldown, then
	 * runs the step routine for the kind and sets drawX and drawY to the position plus the offsets
	 * that routine left, shifted left by the reach on the facing side. Kinds not handled in the
	 * switch get only the first two steps.
	 */
	public void update() {
		this.seqPrimary = null;
		this.seqSecondary = null;
		this.seqCurrent = null;
		this.drawX = 0;
		this.drawY = 0;
		// State changes requested through setState() during a tick take effect here, at the start
		// of the next one, with animStep restarted.
		if (this.nextState != this.state) {
			this.animStep = 0;
			this.state = this.nextState;
		}
		if (this.cooldown > 0) {
			--this.cooldown;
		}
		switch (this.kind) {
		// Player: tick() handles held keys, physics and the playerStates row.
		case 0: {
			this.tick();
			this.updateBox();
			this.drawX += this.x;
			this.drawY += this.y + this.hurtY;
			break;
		}
		// Kind 1 plays the fixed local sequences of updateFrameAnim().
		case 1: {
			this.updateFrameAnim();
			this.updateBox();
			this.drawX += this.x;
			this.drawY += this.y + this.hurtY;
			break;
		}
		// Kinds 10, 12, 16, 20 and 21 share the table-driven advanceScript() plus reactDefensive()
		// with a 100-px range.
		case 10: {
			this.advanceScript(ResourceLoader.kind10States);
			this.reactDefensive(this, game.player, 100);
			this.drawX += this.x;
			this.drawY += this.y + this.hurtY;
			this.updateBox();
			this.drawX += this.flipped ? -this.reachFront : -this.reachBack;
			break;
		}
		case 12: {
			this.advanceScript(ResourceLoader.kind12States);
			this.reactDefensive(this, game.player, 100);
			this.drawX += this.x;
			this.drawY += this.y + this.hurtY;
			this.updateBox();
			this.drawX += this.flipped ? -this.reachFront : -this.reachBack;
			break;
		}
		case 16: {
			this.advanceScript(ResourceLoader.kind16States);
			this.reactDefensive(this, game.player, 100);
			this.drawX += this.x;
			this.drawY += this.y + this.hurtY;
			this.updateBox();
			this.drawX += this.flipped ? -this.reachFront : -this.reachBack;
			break;
		}
		case 17: {
			this.advanceScriptAlt(ResourceLoader.boss1States);
			this.updateBox();
			this.drawX += this.x;
			this.drawY += this.y + this.hurtY;
			this.drawX += this.flipped ? -this.reachFront : -this.reachBack;
			break;
		}
		case 19: {
			this.playSequence(ResourceLoader.boss3States);
			this.updateBox();
			this.drawX += this.x;
			this.drawY += this.y + this.hurtY;
			this.drawX += this.flipped ? -this.reachFront : -this.reachBack;
			break;
		}
		case 20: {
			this.advanceScript(ResourceLoader.kind20States);
			this.reactDefensive(this, game.player, 100);
			this.drawX += this.x;
			this.drawY += this.y + this.hurtY;
			this.updateBox();
			// draw() mirrors kinds 20 and 21 by passing !flipped, so the reach sides are swapped
			// here relative to kinds 10 to 16.
			this.drawX += this.flipped ? -this.reachBack : -this.reachFront;
			break;
		}
		case 21: {
			this.advanceScript(ResourceLoader.kind21States);
			this.reactDefensive(this, game.player, 100);
			this.drawX += this.x;
			this.drawY += this.y + this.hurtY;
			this.updateBox();
			this.drawX += this.flipped ? -this.reachBack : -this.reachFront;
			break;
		}
		// Kind 22 uses updateAction(), which also chooses its attacks and handles its death.
		case 22: {
			this.updateAction(ResourceLoader.doubleStates);
			this.updateBox();
			this.drawX += this.x;
			this.drawY += this.y + this.hurtY;
			break;
		}
		}
	}
	/**
	 * Advances one frame of the current state's sequence from the given table
	 * and applies the movement of that state; when the sequence ends it loops
	 * or switches to the follow-up state.
	 */
	public void advanceScript(byte[][] seq) {
		int frames;
		int seqIndex = this.findFrameIndex(this.state, seq);
		if (seqIndex == -1) {
			return;
		} else {
			// Row layout: [0] state, [1] follow-up state, [2..] frames; animStep indexes the
			// frames.
			this.frame = seq[seqIndex][2 + this.animStep];
			switch (this.state) {
			// Dying: loot and the death effect are spawned once, on the first step.
			case 8: {
				if (this.animStep != 0) {
					break;
				}
				this.dropLoot();
				break;
			}
			case 9: {
				// Standing only applies a 2-px downward pull; from step 2 on canReact is restored
				// so the AI may attack again.
				this.moveHorizontally(0, 2);
				if (this.animStep <= 1) {
					break;
				}
				this.canReact = true;
				break;
			}
			case 15: {
				// Fall speed grows 1 px per step from 14 and caps at 20: step 3 gives 17, step 6
				// and later give 20.
				frames = 14 + this.animStep;
				if (frames > 20) {
					frames = 20;
				}
				this.moveHorizontally(0, frames);
				break;
			}
			case 17: {
				this.canReact = true;
				break;
			}
			// Knock-back holds cooldown at 10 so hits are ignored, and moves 8 px opposite the
			// facing each step. phase adds more: 11 a second push plus a hop from the drawY table,
			// 12 four more pushes (40 px per step in all), 13 one more, and 20 a further 5-px push
			// with the cooldown cleared.
			case 40: {
				this.cooldown = 10;
				this.moveHorizontally(this.flipped ? 8 : -8, 5);
				switch (this.phase) {
				case 11: {
					this.moveHorizontally(this.flipped ? 8 : -8, 5);
					this.seqSecondary = new byte[] {
						-10, -20, -26, -20, -10, 0
					};
					// Assigned, not added: update() adds y afterwards, so this is the hop height
					// for this step; the state-40 row may have at most six frames for this lookup.
					this.drawY = this.seqSecondary[this.animStep];
					break;
				}
				case 12: {
					this.moveHorizontally(this.flipped ? 8 : -8, 5);
					this.moveHorizontally(this.flipped ? 8 : -8, 5);
					this.moveHorizontally(this.flipped ? 8 : -8, 5);
					this.moveHorizontally(this.flipped ? 8 : -8, 5);
					break;
				}
				case 13: {
					this.moveHorizontally(this.flipped ? 8 : -8, 5);
					break;
				}
				case 20: {
					this.cooldown = 0;
					this.moveHorizontally(this.flipped ? 5 : -5, 5);
					break;
				}
				}
				break;
			}
			case 42: {
				this.moveHorizontally(0, 2);
				break;
			}
			}
			// This routine checks only screen state 7, not scriptRunning, before advancing.
			if (GameScreen.currentState == 7) {
				++this.animStep;
			}
			if (this.animStep != seq[seqIndex].length - 2) {
				return;
			} else if (seq[seqIndex][0] == seq[seqIndex][1]) {
				this.animStep = 0;
			} else if (seq[seqIndex][0] != 40) {
				this.setState(seq[seqIndex][1]);
			} else if (this.phase == 10) {
				this.setState(seq[seqIndex][1]);
			} else {
				this.setState((byte) 42);
			}
		}
	}

	/**
	 * Step routine for boss kind 17 with the same row layout and end-of-row rule as playSequence,
	 * a default attackOffsetY of -100, and its own actions: state 10 spawns three hit boxes, state
	 * 25 marks and strikes the player's position, and the death state drops loot and freezes the
	 * player.
	 */
	public void advanceScriptAlt(byte[][] seq) {
		int seqIndex = this.findFrameIndex(this.state, seq);
		if (seqIndex == -1) {
			return;
		} else {
			this.attackOffsetY = -100;
			this.frame = seq[seqIndex][2 + this.animStep];
			switch (this.state) {
			case 6: {
				switch (this.animStep) {
				case 0: {
					this.attackOffsetY = -20;
					break;
				}
				case 1: {
					this.attackOffsetY = -60;
					break;
				}
				case 2: {
					this.attackOffsetY = -80;
					break;
				}
				}
				break;
			}
			case 7: {
				switch (this.animStep) {
				case 0: {
					this.attackOffsetY = -80;
					break;
				}
				case 1: {
					this.attackOffsetY = -60;
					break;
				}
				case 2: {
					this.attackOffsetY = -20;
					break;
				}
				}
				break;
			}
			case 8: {
				this.attackOffsetY = 0;
				if (this.animStep == 0) {
					this.dropLoot();
					game.player.stopped = true;
					if (game.player.state != 9) {
						game.player.setState((byte) 9);
					}
					break;
				}
				break;
			}
			case 9: {
				byte[] offsets = new byte[] {
					0, -3, -6
				};
				this.attackOffsetY += offsets[this.animStep / 2 % 3];
				break;
			}
			case 10: {
				if (this.animStep == 3) {
					// Three boxes on step 3, at x + 10, x - 10 and x + 30, all 18 px above the
					// raised draw height; the side boxes are passed -10 and +10 where the centre
					// one has 0.
					int boxX = this.x + 10;
					int boxY = this.y + this.attackOffsetY - 18;
					boolean boxFlip = this.flipped;
					game.addToList(boxX, boxY, 2, boxFlip, 0, 15, 23, 40, 0, game.attackBoxes);
					boxX = this.x - 10;
					boxY = this.y + this.attackOffsetY - 18;
					boxFlip = this.flipped;
					game.addToList(boxX, boxY, 2, boxFlip, -10, 15, 30, 26, 0, game.attackBoxes);
					boxX = this.x + 30;
					boxY = this.y + this.attackOffsetY - 18;
					boxFlip = this.flipped;
					game.addToList(boxX, boxY, 2, boxFlip, 10, 15, 30, 26, 0, game.attackBoxes);
					break;
				}
				break;
			}
			case 17: {
				this.canReact = true;
				this.cooldown = 10;
				break;
			}
			// Patrol as in playSequence, but turning at the span edges without waiting on aiTimer,
			// attacking only within 60 px, and choosing attack 25 once hp is below half: with
			// maxHp 1000, hp 499 picks 25 and hp 500 picks 24.
			case 21: {
				byte[] offsets = new byte[] {
					0, -3, -6
				};
				this.attackOffsetY += offsets[this.animStep / 2 % 3];
				this.x += (this.flipped ? -6 : 6);
				if (this.x < TileMap.scrollX + 10) {
					this.flipped = false;
				}
				if (this.x > TileMap.scrollX + 240 - 10) {
					this.flipped = true;
				}
				++this.aiTimer;
				if (this.aiTimer < this.aiInterval) {
					break;
				}
				if (Math.abs(game.player.x - this.x) >= 60) {
					break;
				}
				this.aiTimer = 0;
				this.canReact = true;
				this.aiInterval = game.randomRange(30, 50);
				if (this.hp < this.maxHp / 2) {
					this.setState((byte) 25);
				} else {
					this.setState((byte) 24);
				}
				break;
			}
			case 25: {
				// The player's x is remembered on step 1; on step 13 effect 26 is placed there at
				// the top of the view and the world pauses 4 ticks, so the strike lands where the
				// player stood 12 steps earlier.
				if (this.animStep == 1) {
					this.stepSize = game.player.x;
				}
				if (this.animStep == 13) {
					game.pauseTimer = 4;
					game.addEffect(this.stepSize, TileMap.scrollY, (byte) 26, 0, 0, 0);
				}
				break;
			}
			// Scripted entry: step 0 runs enterStage(4) and skips a step; step 10 runs
			// enterStage(5), releases the player and skips again.
			case 35: {
				this.attackOffsetY = 0;
				if (this.animStep == 0) {
					game.enterStage(4);
					++this.animStep;
				}
				if (this.animStep != 10) {
					break;
				}
				game.enterStage(5);
				game.player.stopped = false;
				++this.animStep;
				break;
			}
			case 42: {
				this.attackOffsetY = 0;
				break;
			}
			}
			if (!game.scriptRunning && GameScreen.currentState == 7) {
				++this.animStep;
			}
			if (this.animStep != seq[seqIndex].length - 2) {
				return;
			} else if (seq[seqIndex][0] == seq[seqIndex][1]) {
				this.animStep = 0;
			} else {
				this.setState(seq[seqIndex][1]);
			}
		}
	}

	/**
	 * Enemy AI: a standing enemy attacks with 24 when the player is within range horizontally and
	 * 20 px vertically and canReact allows, flinch state 17 restores canReact, patrol state 21
	 * walks and may pause, and pause state 42 resumes patrol towards the home span after 15 ticks.
	 * Patrol itself starts no attack here.
	 */
	public void reactToPlayer(Sprite sprite, Sprite player, int range) {
		if (game.scriptRunning) {
			return;
		}
		if (hp <= 0) {
			return;
		}
		int selfCenter = sprite.x + sprite.boxW / 2;
		int targetCenter = player.x + player.boxW / 2;
		switch (sprite.state) {
		case 9:
			if (Math.abs(player.x - sprite.x) < range && Math.abs(player.y - sprite.y) < 20) {
				if (this.canReact && Math.abs(selfCenter - targetCenter) < range) {
					if (selfCenter > targetCenter) {
						flipped = true;
						aiTimer = 0;
						setState((byte) 24);
						canReact = false;
					} else if (selfCenter < targetCenter) {
						flipped = false;
						aiTimer = 0;
						canReact = false;
						setState((byte) 24);
					}
				}
				break;
			}
			break;
		case 17:
			this.canReact = true;
			break;
		case 21:
			int i = flipped ? -speed : (int) speed;
			this.moveHorizontally(i, 5);
			if (this.aiTimer > 15) {
				canReact = true;
			}
			if (++this.aiTimer >= this.aiInterval) {
				this.aiTimer = 0;
				canReact = true;
				this.aiInterval = game.randomRange(30, 50);
				if (game.chance(50)) {
					setState((byte) 42);
				}
			}
			break;
		case 42:
			if (++this.aiTimer >= 15) {
				this.aiTimer = 0;
				setState((byte) 21);
				if (selfCenter > this.homeX + this.aggroRange) {
					flipped = true;
				} else if (selfCenter < this.homeX) {
					flipped = false;
				} else if (game.chance(50)) {
					flipped = !flipped;
				}
			}
			this.canReact = true;
			break;
		}
	}
	/**
	 * Adds this character's experience value to the given character.
	 *
	 * <p>When the accumulated experience reaches the threshold, the target levels up:
	 * its level rises, its experience resets, two menu points are granted, the menu
	 * bonuses are reapplied, hp and rage are refilled and it switches to state 18.
	 *
	 * @param target the character receiving the experience
	 */
	public void chargeAttack(Character target) {
		target.exp += exp;
		// Overflow is discarded: exp 50 of 55 plus a gain of 8 levels up once with exp 0, not 3,
		// and a gain worth two levels still raises level only once.
		if (target.exp >= target.maxExp) {
			++target.level;
			target.exp = 0;
			GameMenu.remainingPoints += 2;
			game.director.menuManager.applyBonuses();
			target.hp = target.maxHp;
			target.rage = target.maxRage;
			target.setState((byte) 18);
		}
	}

	/**
	 * Runs on death. Every kind but 17 spawns death effect 8, while kind 17 reports to game.tasks
	 * instead; then, with 20% chance, a pickup is queued at the body's centre, 5 px below y.
	 */
	public void dropLoot() {
		if (this.kind != 17) {
			game.addEffect(this.x, this.y + 10 + 5, (byte) 8, this.flipped ? 1 : 0, 0, 0);
		} else {
			game.tasks.onCharacterDied(this.kind, this.x, this.y);
		}
		if (!game.chance(20)) {
			return;
		} else {
			// Type weights by repetition: type 0 fills four of the ten entries, type 1 three, type
			// 2 two and type 3 one.
			byte[] pickupType = new byte[] {
					0,
					0,
					0,
					0,
					1,
					1,
					1,
					2,
					2,
					3
			};
			// Value is level / 5, plus 1 with 15% chance below level 40, plus nextRandom(5) * 10;
			// level 23 gives 4 or 5 plus a multiple of ten, for example 34.
			int val = this.level / 5;
			if (game.chance(15) && this.level < 40) {
				val += 1;
			}
			val += game.nextRandom(5) * 10;
			byte selectedPickupType = pickupType[game.nextRandom(10)];
			// A roll below 70 carries that value; 70 to 89 queues the amount -2 and 90 and above
			// queues -1.
			int tmp = game.nextRandom(100);
			if (tmp < 70) {
				game.queueSpawn(this.x + this.boxW / 2, this.y + 5, val, selectedPickupType);
			} else if (tmp >= 70 && tmp < 90) {
				game.queueSpawn(this.x + this.boxW / 2, this.y + 5, -2, selectedPickupType);
			} else {
				game.queueSpawn(this.x + this.boxW / 2, this.y + 5, -1, selectedPickupType);
			}
		}
	}

	/**
	 * Reach comes from a per-frame table and the body is a fixed 27 x 45; the methods below repeat
	 * this pattern with other sizes.
	 */
	public void setBoxSmall() {
		byte[][] boxTable = new byte[][]
	{};
		reachBack = boxTable[this.frame][0];
		reachFront = boxTable[this.frame][1];
		boxW = 27;
		boxH = 45;
	}

	public void setBoxMedium() {
		byte[][] boxTable = new byte[][]
	{};
		reachBack = boxTable[this.frame][0];
		reachFront = boxTable[this.frame][1];
		boxW = 22;
		boxH = 39;
	}

	public void setBoxTall() {
		int[][] boxTable = new int[][]
	{};
		this.reachBack = boxTable[this.frame][0];
		this.reachFront = boxTable[this.frame][1];
		boxW = 30;
		boxH = 49;
	}

	/**
	 * Kind 12 box: reach per frame from the local table, where frames 8 and 9 reach 30 px forward,
	 * and a fixed 23 x 44 body; frame must stay below 18.
	 */
	public void setKind12Box() {
		int[][] boxTable = new int[][]
	{
		{5, 5}, {5, 5}, {5, 5}, {5, 5}, {5, 5}, {5, 5}, {5, 5}, {5, 5}, {5, 30},
		{5, 30}, {5, 5}, {5, 5}, {5, 5}, {5, 5}, {5, 5}, {5, 5}, {5, 5}, {5, 5}
	};
		this.reachBack = boxTable[this.frame][0];
		this.reachFront = boxTable[this.frame][1];
		boxW = 23;
		boxH = 44;
	}

	public void setBoxCompact() {
		int[][] boxTable = new int[][]
	{};
		this.reachBack = boxTable[this.frame][0];
		this.reachFront = boxTable[this.frame][1];
		boxW = 35;
		boxH = 63;
	}

	public void setBoxLarge() {
		int[][] boxTable = new int[][]
	{};
		this.reachBack = boxTable[this.frame][0];
		this.reachFront = boxTable[this.frame][1];
		boxW = 37;
		boxH = 40;
	}

	public void setBoxHigh() {
		int[][] boxTable = new int[][]
	{};
		this.reachBack = boxTable[this.frame][0];
		this.reachFront = boxTable[this.frame][1];
		boxW = 31;
		boxH = 45;
	}

	public void setBoxTallAlt() {
		int[][] boxTable = new int[][]
	{};
		this.reachBack = boxTable[this.frame][0];
		this.reachFront = boxTable[this.frame][1];
		boxW = 31;
		boxH = 62;
	}

	/**
	 * Gravity for the player's jump: adds stepSize and caps at 30. With stepSize 4, a jump
	 * starting at -26 reads -22, -18 and so on and first reaches 2 on the seventh call, which
	 * tick() treats as the apex.
	 */
	public void accelerate() {
		this.jumpSpeed += this.stepSize;
		if (this.jumpSpeed <= 30) {
			return;
		} else {
			this.jumpSpeed = 30;
		}
	}

	/**
	 * Linear search for the first row whose column 0 equals state; returns -1 when none does, and
	 * a later row with the same state is never used.
	 */
	public int findFrameIndex(int state, byte[][] seq) {
		int i = 0;
		while (i < seq.length) {
			if (seq[i][0] != state) {
				++i;
				continue;
			} else {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Shared start of the special moves: effect 30 at the character and a 5-tick world pause.
	 */
	public void spawnEffect() {
		game.addEffect(x, y, (byte) 30, flipped ? 1 : 0, 0, 0);
		game.pauseTimer = 5;
	}

	/**
	 * Attack picker for kind 22, acting once every 10 calls and only when game.hasKey is set and
	 * scriptDone[13] is 1. It faces the player, keeping its facing when the x values are equal,
	 * and maps nextRandom(65) onto states: up to 25 gives 10, 26-35 gives 21, 36-45 gives 31,
	 * 46-50 gives 12, 51-53 gives 13, 54-57 gives 11, anything higher gives 9.
	 */
	public void chooseAttack() {
		if (++aiTimer < 10) {
			return;
		} else if (!game.hasKey || game.scriptDone[13] != 1) {
			return;
		} else {
			aiTimer = 0;
			// This first draw is overwritten below; it only advances the random sequence.
			int tmp = game.nextRandom(10);
			if (game.player.x > x) {
				flipped = false;
			} else if (game.player.x < x) {
				flipped = true;
			}
			tmp = game.nextRandom(55 + 10);
			System.out.println("tmp:" + tmp);
			if (tmp <= 25) {
				setState((byte) 10);
			} else if (tmp > 25 && tmp <= 35) {
				setState((byte) 21);
			} else if (tmp > 35 && tmp <= 45) {
				setState((byte) 31);
			} else if (tmp > 45 && tmp <= 45 + 5) {
				setState((byte) 12);
			} else if (tmp > 45 + 5 && tmp <= 45 + 5 + 3) {
				setState((byte) 13);
			} else if (tmp > 45 + 5 + 3 && tmp <= 45 + 5 + 3 + 4) {
				setState((byte) 11);
			} else {
				setState((byte) 9);
			}
		}
	}
	/**
	 * Advances one frame of the current state's sequence from the given table,
	 * switching to the dying state when hp is gone, applying the state's movement,
	 * spawning its attacks and choosing the next attack. A finished dying sequence
	 * stays on its last frame.
	 */
	public void updateAction(byte[][] seq) {
		int seqIndex;
		// Queues dying state 8 and sets stopped; the state check and table lookup below still use
		// the current state, so the dying row starts on the next update().
		if (this.state != 8 && this.hp <= 0) {
			this.stopped = true;
			this.hp = 0;
			this.setState((byte) 8);
		}
		// index of the first row whose state equals its own position in the table
		byte selfIndex = 0;
		seqIndex = this.findFrameIndex(this.state, seq);
		if (seqIndex == -1) {
			return;
		} else {
			this.frame = seq[seqIndex][2 + this.animStep];
			// selfIndex is the first row index r whose row holds state r, or 0 when none does;
			// state 9 waits until animStep reaches it before choosing an attack.
			for (byte row = 0; row < seq.length; row++) {
				if (row == seq[row][0]) {
					selfIndex = row;
					break;
				}
			}
			switch (this.state) {
			case 8: {
				// Dying arc: a 10-px push opposite the facing per step with hop heights from this
				// table, which limits the dying row to six frames.
				this.seqSecondary = new byte[] {
					-6, -12, -14, -12, -6, 0
				};
				this.move(this.flipped ? 10 : -10, 1);
				this.drawY = this.seqSecondary[this.animStep];
				break;
			}
			case 9: {
				this.move(0, 5);
				if (this.animStep < selfIndex) {
					break;
				}
				this.chooseAttack();
				break;
			}
			case 10: {
				switch (this.frame) {
				case 32:
					this.drawY = -10;
					break;
				case 33:
					this.drawY = -25;
					break;
				}
				this.move(0, 1);
				if (this.state == 10) {
					break;
				}
				this.chooseAttack();
				break;
			}
			// Ground shock attack as in tick(), but the boxes go to game.attackBoxes rather than
			// game.trapBoxes.
			case 11: {
				if (this.animStep == 0) {
					this.spawnEffect();
				}
				if (this.animStep == 5) {
					int boxX = this.x + (this.flipped ? -60 : 20);
					int boxY = this.y + groundOffset;
					boolean boxFlip = this.flipped;
					int boxSpeed = this.flipped ? -20 : 20;
					game.addToList(boxX, boxY, 53, boxFlip, boxSpeed, 0, 49, 80, 0, game.attackBoxes);
					game.camera.shakeTimer = 4;
				}
				this.move(0, 5);
				if (this.state == 11) {
					break;
				}
				this.chooseAttack();
				break;
			}
			case 12: {
				if (this.animStep == 0) {
					this.spawnEffect();
				}
				if (this.animStep == 5) {
					this.move(this.flipped ? -15 : 15, 5);
				}
				if (this.animStep == 6) {
					game.camera.shakeTimer = 4;
					this.move(this.flipped ? -15 : 15, 5);
					this.move(this.flipped ? -15 : 15, 5);
					this.move(this.flipped ? -15 : 15, 5);
				}
				if (this.state == 12) {
					break;
				}
				this.chooseAttack();
				break;
			}
			case 13: {
				if (this.animStep == 0) {
					this.spawnEffect();
				}
				switch (this.animStep) {
				case 4: {
					this.drawY = -10;
					break;
				}
				case 5: {
					this.drawY = -25;
					break;
				}
				case 7: {
					game.camera.shakeTimer = 4;
					this.updateBox();
					int boxX = this.x + (this.flipped ? -100 : 50);
					int boxY = this.y + groundOffset;
					boolean boxFlip = this.flipped;
					int boxSpeed = this.flipped ? -20 : 20;
					game.addToList(boxX, boxY, 52, boxFlip, boxSpeed, 0, 49, 80, 0, game.attackBoxes);
					break;
				}
				}
				if (this.state == 13) {
					break;
				}
				this.chooseAttack();
				break;
			}
			case 17: {
				this.canReact = true;
				this.seqSecondary = new byte[] {
					-4, -6, -4, 0
				};
				this.drawY += this.seqSecondary[this.animStep];
				break;
			}
			// Run states 21 and 31 keep moving (31 adds 4 px more and dust effects on steps 0 and
			// 2) and choose a new attack once 10 ticks have passed in the state.
			case 21: {
				if (this.flipped) {
					this.move(-8, 10);
				} else {
					this.move(8, 10);
				}
				if (this.frameCounter < 10) {
					break;
				}
				this.chooseAttack();
				break;
			}
			case 31: {
				if (this.flipped) {
					this.move(-8, 10);
					this.move(-4, 10);
				} else {
					this.move(8, 10);
					this.move(4, 10);
				}
				if (this.animStep == 0 || this.animStep == 2) {
					game.addEffect(this.x + (this.flipped ? 24 : -25), this.y, (byte) 33, this.flipped ? 1 : 0, 19, 0);
					game.addEffect(this.x + (this.flipped ? 45 : -45), this.y, (byte) 33, this.flipped ? 1 : 0, 18, 0);
				}
				if (this.frameCounter < 10) {
					break;
				}
				this.chooseAttack();
				break;
			}
			case 40: {
				// Knock-back keeps 17 ticks of immunity, slides 8 px opposite the facing each step
				// and queues state 45 on any step whose nextRandom(20) draw is 10 or more.
				this.cooldown = 17;
				if (this.flipped) {
					this.move(8, 10);
				} else {
					this.move(-8, 10);
				}
				if (game.nextRandom(20) < 10) {
					break;
				}
				this.setState((byte) 45);
				break;
			}
			}
			// Both counters advance on every call, with no screen-state or script check.
			++this.frameCounter;
			++this.animStep;
			if (this.animStep != seq[seqIndex].length - 2) {
				return;
			} else if (this.state == 8) {
				this.drawX += this.x;
				this.drawY += this.y;
				this.animStep = seq[seqIndex].length - 3;
			} else if (seq[seqIndex][0] == seq[seqIndex][1]) {
				this.animStep = 0;
			} else {
				this.setState(seq[seqIndex][1]);
			}
		}
	}

	/**
	 * Player step: restores the frame delay to 80 after a 400 setting, reads held keys, handles
	 * death by hp or by falling below the map, then runs the playerStates row for the state,
	 * moving through move(), often twice per tick at half speed. At the row end it loops or
	 * switches, and after the dying row it moves the screen to state 15.
	 */
	public void tick() {
		int fallSpeed;
		int seqIndex;
		if (GameMIDlet.frameDelay == 400) {
			GameMIDlet.frameDelay = 80;
		}
		this.checkInputs();
		if (this.state != 8) {
			if (this.hp <= 0) {
				this.stopped = true;
				this.hp = 0;
				this.setState((byte) 8);
			}
			// Falling 40 px below the map bottom (mapSize[1] * 24 + 40) switches the screen to
			// state 15 at once; stopped keeps it from repeating.
			if (this.y > TileMap.mapSize[1] * 24 + 40 && !this.stopped) {
				this.stopped = true;
				this.hp = 0;
				GameScreen.setState((byte) 15);
			}
		}
		seqIndex = this.findFrameIndex(this.state, ResourceLoader.playerStates);
		this.frame = ResourceLoader.playerStates[seqIndex][2 + this.animStep];
		switch (this.state) {
		case 4: {
			this.move(0, 1);
			break;
		}
		// Dash: after the first step it covers 16 px a tick as two 8-px moves with a 16-px
		// downward pull each.
		case 5: {
			if (this.animStep == 0) {
				break;
			}
			this.move(this.flipped ? -8 : 8, 16);
			this.move(this.flipped ? -8 : 8, 16);
			break;
		}
		case 6: {
			// Jump start speed is -28 on maps after 18 and -26 elsewhere; step 0 keeps y, and
			// later steps apply gravity before moving.
			if (this.animStep == 0) {
				if (game.mapIndex > 18) {
					this.jumpSpeed = -28;
				} else {
					this.jumpSpeed = -26;
				}
			}
			if (this.animStep > 0) {
				this.accelerate();
			}
			if (this.flipped) {
				this.move(this.moving ? -4 : 0, this.animStep == 0 ? 0 : this.jumpSpeed / 2);
				this.move(this.moving ? -4 : 0, this.animStep == 0 ? 0 : this.jumpSpeed / 2);
			} else {
				this.move(this.moving ? 4 : 0, this.animStep == 0 ? 0 : this.jumpSpeed / 2);
				this.move(this.moving ? 4 : 0, this.animStep == 0 ? 0 : this.jumpSpeed / 2);
			}
			// A fire press late in the jump (see onKeyPressed) turns the jump into air attack 25.
			if (this.enraged) {
				this.setState((byte) 25);
				this.enraged = false;
			}
			// At the apex, when jumpSpeed is 0 or more, the jump becomes fall state 7.
			if (this.jumpSpeed < 0) {
				break;
			}
			this.setState((byte) 7);
			break;
		}
		case 7: {
			this.enraged = false;
			this.accelerate();
			if (this.flipped) {
				this.move(this.moving ? -4 : 0, this.jumpSpeed / 2);
				this.move(this.moving ? -4 : 0, this.jumpSpeed / 2);
			} else {
				this.move(this.moving ? 4 : 0, this.jumpSpeed / 2);
				this.move(this.moving ? 4 : 0, this.jumpSpeed / 2);
			}
			break;
		}
		// Death: the frame delay rises to 300 until the row ends, when it returns to 80; the hop
		// table limits this row to six frames.
		case 8: {
			this.seqSecondary = new byte[] {
					-6, -12, -14, -12, -6, 0
			};
			GameMIDlet.frameDelay = 300;
			this.move(this.flipped ? 10 : -10, 1);
			this.drawY = this.seqSecondary[this.animStep];
			break;
		}
		case 9: {
			this.move(0, 5);
			break;
		}
		case 10: {
			// Ground attack ends when animStep reaches comboStage (4, 9 or 20), so fire presses
			// lengthen it; frames 32 and 33 lift the sprite 10 and 25 px.
			if (this.animStep == this.comboStage) {
				this.setState((byte) 9);
			}
			switch (this.frame) {
			case 32:
				this.drawY = -10;
				break;
			case 33:
				this.drawY = -25;
				break;
			}
			this.move(0, 1);
			break;
		}
		case 11: {
			if (this.animStep == 0) {
				this.spawnEffect();
			}
			if (this.animStep == 5) {
				int boxX = this.x + (this.flipped ? -60 : 20);
				int boxY = this.y + groundOffset;
				boolean boxFlip = this.flipped;
				int boxSpeed = this.flipped ? -20 : 20;
				// The player's shock boxes go to game.trapBoxes, while the enemy routines put
				// theirs in game.attackBoxes.
				game.addToList(boxX, boxY, 53, boxFlip, boxSpeed, 0, 49, 80, 0, game.trapBoxes);
				game.camera.shakeTimer = 4;
			}
			this.move(0, 5);
			break;
		}
		case 12: {
			if (this.animStep == 0) {
				this.spawnEffect();
			}
			if (this.animStep == 5) {
				this.move(this.flipped ? -15 : 15, 5);
			}
			if (this.animStep == 6) {
				game.camera.shakeTimer = 4;
				this.move(this.flipped ? -15 : 15, 5);
				this.move(this.flipped ? -15 : 15, 5);
				this.move(this.flipped ? -15 : 15, 5);
			}
			break;
		}
		case 13: {
			if (this.animStep == 0) {
				this.spawnEffect();
			}
			switch (this.animStep) {
			case 4: {
				this.drawY = -10;
				break;
			}
			case 5: {
				this.drawY = -25;
				break;
			}
			case 7: {
				game.camera.shakeTimer = 4;
				this.updateBox();
				int boxX = this.x + (this.flipped ? -100 : 50);
				int boxY = this.y + groundOffset;
				boolean boxFlip = this.flipped;
				int boxSpeed = this.flipped ? -20 : 20;
				game.addToList(boxX, boxY, 52, boxFlip, boxSpeed, 0, 49, 80, 0, game.trapBoxes);
				break;
			}
			}
			break;
		}
		case 14: {
			// Rage move: the sprite rises over steps 1-3 and comes down over steps 30-32, holding
			// 85 px up in between. Step 4 adds an effect and a 10-tick pause and falls through to
			// step 3's height, step 15 starts particles with a 30-tick pause, step 18 applies
			// stuns and step 31 cuts both timers to 2.
			if (this.animStep == 18) {
				game.applyStuns();
			}
			switch (this.animStep) {
			case 0:
			case 32: {
				this.drawY = 0;
				break;
			}
			case 1:
			case 31: {
				this.drawY = -15;
				break;
			}
			case 2:
			case 30: {
				this.drawY = -40;
				break;
			}
			case 4: {
				game.pauseTimer = 10;
				game.addEffect(this.x, this.y - 85, (byte) 30, this.flipped ? 1 : 0, 0, 0);
			}
			case 3: {
				this.drawY = -85;
				break;
			}
			case 15: {
				game.initParticles();
				game.particleTimer = 30;
				game.pauseTimer = 30;
				this.drawY = -85;
				break;
			}
			default: {
				this.drawY = -85;
			}
			}
			if (this.animStep != 31) {
				break;
			}
			game.particleTimer = 2;
			game.pauseTimer = 2;
			break;
		}
		case 15: {
			// Fall speed is 16 + 3 per step, capped at 30 from step 5 on (step 4 gives 28),
			// applied as two half moves.
			fallSpeed = 16 + this.animStep * 3;
			if (fallSpeed > 30) {
				fallSpeed = 30;
			}
			if (this.moving) {
				if (this.flipped) {
					this.move(-4, fallSpeed / 2);
					this.move(-4, fallSpeed / 2);
				} else {
					this.move(4, fallSpeed / 2);
					this.move(4, fallSpeed / 2);
				}
			} else {
				this.move(0, fallSpeed / 2);
				this.move(0, fallSpeed / 2);
			}
			break;
		}
		case 17: {
			this.seqSecondary = new byte[] {
					-4, -6, -4, 0
			};
			this.drawY += this.seqSecondary[this.animStep];
			// Flinch: bob from the table and a 5-px push opposite the facing per step; the table
			// limits this row to four frames.
			this.move(this.flipped ? 5 : -5, 0);
			break;
		}
		case 18: {
			// Level-up: frame 0 is forced; step 0 spawns effect 22 and later steps draw icon 115
			// rising 2 px per step while alternating between two 15-px slices.
			this.frame = 0;
			if (this.animStep == 0) {
				game.addEffect(this.x - 25, this.y + 8, (byte) 22, 0, 0, 0);
				break;
			}
			DrawHelper.drawIcon(115, this.x - 8, this.y - 20 - 2 * this.animStep, 0, this.animStep % 2 * 15, 31, 15, 36, (byte) 0, 21);
			break;
		}
		case 20: {
			if (this.animStep == 0) {
				this.spawnEffect();
			}
			// Dash strike: 30 px on step 5 with a shake and 15 px on each of steps 6-8, with dust
			// effects on every step after 3.
			if (this.animStep == 6 || this.animStep == 7 || this.animStep == 8) {
				this.move(this.flipped ? -15 : 15, 5);
			}
			if (this.animStep == 5) {
				this.move(this.flipped ? -15 : 15, 5);
				this.move(this.flipped ? -15 : 15, 5);
				game.camera.shakeTimer = 4;
			}
			if (this.animStep > 3) {
				if (this.animStep != 4 && this.animStep != 6) {
					game.addEffect(this.x + (this.flipped ? -10 : -10), this.y, (byte) 32, this.flipped ? 1 : 0, 0, 0);
					game.addEffect(this.x + (this.flipped ? 0 : -20), this.y, (byte) 32, this.flipped ? 1 : 0, 0, 0);
				} else {
					game.addEffect(this.x + (this.flipped ? -10 : -10), this.y, (byte) 32, this.flipped ? 1 : 0, 0, 0);
					game.addEffect(this.x + (this.flipped ? 0 : -20), this.y, (byte) 32, this.flipped ? 1 : 0, 0, 0);
				}
			}
			this.move(0, 5);
			break;
		}
		case 21: {
			if (this.flipped) {
				this.move(-8, 10);
			} else {
				this.move(8, 10);
			}
			break;
		}
		case 25: {
			// Air attack: three 8-px forward moves per tick with an 8-px downward pull each,
			// except on step 0, which only falls.
			this.move(this.animStep == 0 ? 0 : (this.flipped ? -8 : 8), 8);
			this.move(this.animStep == 0 ? 0 : (this.flipped ? -8 : 8), 8);
			this.move(this.animStep == 0 ? 0 : (this.flipped ? -8 : 8), 8);
			break;
		}
		case 31: {
			if (this.flipped) {
				this.move(-8, 10);
				this.move(-4, 10);
			} else {
				this.move(8, 10);
				this.move(4, 10);
			}
			if (this.animStep == 0 || this.animStep == 2) {
				game.addEffect(this.x + (this.flipped ? 24 : -25), this.y, (byte) 33, this.flipped ? 1 : 0, 19, 0);
				game.addEffect(this.x + (this.flipped ? 45 : -45), this.y, (byte) 33, this.flipped ? 1 : 0, 18, 0);
			}
			break;
		}
		case 32: {
			if (this.flipped) {
				this.move(-8, 10);
			} else {
				this.move(8, 10);
			}
			break;
		}
		}
		++this.animStep;
		// The dying row ends the game screen through state 15 and restores the 80 frame delay;
		// other rows loop or switch.
		if (this.animStep != ResourceLoader.playerStates[seqIndex].length - 2) {
			return;
		} else if (this.state == 8) {
			this.drawX += this.x;
			this.drawY += this.y;
			GameScreen.setState((byte) 15);
			GameMIDlet.frameDelay = 80;
		} else if (ResourceLoader.playerStates[seqIndex][0] == ResourceLoader.playerStates[seqIndex][1]) {
			this.animStep = 0;
		} else {
			this.setState(ResourceLoader.playerStates[seqIndex][1]);
		}
	}

	/**
	 * Kind 1 step with hard-coded sequences: each state sets frame from its local array, adds draw
	 * offsets and pushes shock animations to GameMenu.animations, and loops when the array ends.
	 * State 14 instead reads its playerStates row and returns to standing when the row ends. No
	 * movement or collision happens here.
	 */
	public void updateFrameAnim() {
		switch (this.state) {
		case 11: {
			this.seqCurrent = new byte[] {
					42, 42, 42, 42
			};
			this.frame = this.seqCurrent[this.animStep];
			if (this.animStep == 1) {
				int animX = this.x + (this.flipped ? -60 : 20);
				int animY = this.y + groundOffset;
				boolean animFlip = this.flipped;
				int animSpeed = this.flipped ? -20 : 20;
				GameMenu.addAnimation(animX, animY, 53, animFlip, animSpeed, 0, 49, 80, 0, GameMenu.animations);
			}
			if (++this.animStep != this.seqCurrent.length) {
				return;
			} else {
				this.animStep = 0;
				return;
			}
		}
		case 12: {
			this.seqCurrent = new byte[] {
					43, 44, 45, 46, 47, 48, 49, 49
			};
			this.frame = this.seqCurrent[this.animStep];
			if (this.animStep == 1) {
				this.drawX = 15;
			}
			if (this.animStep > 1 && this.animStep <= 7) {
				this.drawX = 45;
			}
			if (++this.animStep != this.seqCurrent.length) {
				return;
			} else {
				this.animStep = 0;
				return;
			}
		}
		case 13: {
			this.seqCurrent = new byte[] {
					31, 32, 33, 34, 35, 35
			};
			this.frame = this.seqCurrent[this.animStep];
			switch (this.animStep) {
			case 0: {
				this.drawY = -10;
				break;
			}
			case 1: {
				this.drawY = -25;
				break;
			}
			case 3: {
				this.updateBox();
				int animX = this.x + (this.flipped ? -100 : 50);
				int animY = this.y + groundOffset;
				boolean animFlip = this.flipped;
				int animSpeed = this.flipped ? -20 : 20;
				GameMenu.addAnimation(animX, animY, 52, animFlip, animSpeed, 0, 49, 80, 0, GameMenu.animations);
				break;
			}
			}
			if (++this.animStep != this.seqCurrent.length) {
				return;
			} else {
				this.animStep = 0;
				return;
			}
		}
		// State 14 reuses the player's row with shorter heights: up over steps 1-3, down over
		// 17-19, 85 px in between; step 4 starts particles with 10-tick timers and falls through
		// to step 3's height.
		case 14: {
			int seqIndex = this.findFrameIndex(this.state, ResourceLoader.playerStates);
			this.frame = ResourceLoader.playerStates[seqIndex][2 + this.animStep];
			switch (this.animStep) {
			case 0:
			case 19: {
				this.drawY = 0;
				break;
			}
			case 1:
			case 18: {
				this.drawY = -15;
				break;
			}
			case 2:
			case 17: {
				this.drawY = -40;
				break;
			}
			case 4: {
				game.particleTimer = 10;
				game.pauseTimer = 10;
				game.initParticles();
			}
			case 3: {
				this.drawY = -85;
				break;
			}
			default: {
				this.drawY = -85;
			}
			}
			if (++this.animStep != ResourceLoader.playerStates[seqIndex].length - 2) {
				return;
			} else {
				this.setState(standState);
				return;
			}
		}
		case 20: {
			this.seqCurrent = new byte[] {
					50, 51, 52, 53, 50, 51, 52, 53
			};
			this.frame = this.seqCurrent[this.animStep];
			// Horizontal draw offset: step 1 gives 15, steps 2-4 give 45, 60 and 75, steps 5-6
			// give 75, and steps 0 and 7 keep the 0 that update() set.
			if (this.animStep == 1) {
				this.drawX = 15;
			} else if (this.animStep != 2 && this.animStep != 3 && this.animStep != 4) {
				if (this.animStep > 0 && this.animStep < 7) {
					this.drawX = 75;
				}
			} else {
				this.drawX = 15 * (this.animStep - 1) + 30;
			}
			if (this.animStep != 0 && this.animStep != 2) {
				game.addEffect(this.x + (this.flipped ? -10 : -10), this.y, (byte) 32, this.flipped ? 1 : 0, 0, 0);
				game.addEffect(this.x + (this.flipped ? 0 : -20), this.y, (byte) 32, this.flipped ? 1 : 0, 0, 0);
			} else {
				game.addEffect(this.x + (this.flipped ? -10 : -10), this.y, (byte) 32, this.flipped ? 1 : 0, 0, 0);
				game.addEffect(this.x + (this.flipped ? 0 : -20), this.y, (byte) 32, this.flipped ? 1 : 0, 0, 0);
			}
			if (++this.animStep != this.seqCurrent.length) {
				return;
			} else {
				this.animStep = 0;
				return;
			}
		}
		}
	}

	/**
	 * Draws a 40-px HP bar: the full width as background, then a fill of 40 * hp / maxHp, which is
	 * 20 px for 150 of 300. Kinds 10, 11, 12, 16 and 18 then get a 20-px portrait from icon sheet
	 * 33 at column icon * 20; other kinds get only the bars.
	 */
	public void drawHud(int x, int y) {
		int icon;
		DrawHelper.drawBar((byte) 1, x, y, 40, 5, true, 20, 15076904, 1000);
		DrawHelper.drawBar((byte) 1, x, y, 40 * this.hp / this.maxHp, 5, true, 20, 16247048, 1001);
		switch (this.kind) {
		case 10: {
			icon = 2;
			break;
		}
		case 11: {
			icon = 1;
			break;
		}
		case 12: {
			icon = 0;
			break;
		}
		case 16: {
			icon = 3;
			break;
		}
		case 18: {
			icon = 4;
			break;
		}
		default: {
			return;
		}
		}
		DrawHelper.drawIcon(33, x - 20, y, icon * 20, 0, 20, 20, 20, (byte) 0, 1001);
	}

	/**
	 * Draws skill-clip frame animIndex at the draw position shifted by the reach on the facing
	 * side.
	 */
	public void drawLabel(int animIndex, boolean flip, int anchor) {
		DrawHelper.drawAnim(100, this.drawX + (flip ? -this.reachFront : -this.reachBack), this.drawY + groundOffset, flip, ResourceLoader.skill1Clip, ResourceLoader.skill1Frames[animIndex], 20);
	}

	/**
	 * Picks one of four frame sequences by variant and draws it from resource 102; draw() passes
	 * frame - 50 as the variant.
	 */
	public void drawBody(int posX, int posY, int variant, boolean flip, int anchor) {
		byte[] seq = null;
		switch (variant) {
		case 0:
			seq = new byte[] {

			};
			break;
		case 1:
			seq = new byte[] {

			};
			break;
		case 2:
			seq = new byte[] {

			};
			break;
		case 3:
			seq = new byte[] {

			};
			break;
		}
		DrawHelper.drawAnim(102, posX, posY, flip,
				new byte[][] {

				}, seq,
				anchor);
	}

	public void drawBodyAlt(int posX, int posY, int variant, boolean flip, int anchor) {
		byte[] seq = null;
		switch (variant) {
		case 0:
			seq = new byte[] {

			};
			break;
		case 1:
			seq = new byte[] {

			};
			break;
		case 2:
			seq = new byte[] {

			};
			break;
		}
		DrawHelper.drawAnim(103, posX, posY, flip,
				new byte[][] {

				}, seq,
				anchor);
	}

	/**
	 * Renders the current frame unless it is -1. An enemy within its hit cooldown shows its HP bar
	 * at scrollX + 200. Player kinds are hidden in state 19, blink on even cooldown ticks, and
	 * their frame selects the source: 50 and up drawBody, 43-49 drawLabel, 40-42 drawBodyAlt,
	 * below 40 the role clip. Bosses 17 and 19 add attackOffsetY and a shadow as wide as the body
	 * plus both reaches.
	 */
	public void draw() {
		if (this.frame == -1) {
			return;
		} else {
			this.updateBox();
			if (this.cooldown > 0 && this.kind != 0) {
				int hudX = TileMap.scrollX + 240 - 40;
				int hudY = TileMap.scrollY;
				this.drawHud(hudX, hudY);
			}
			switch (this.kind) {
			case 0:
			case 1:
			case 22:
				if (this.state == 19) {
					return;
				} else if (this.cooldown > 0 && this.cooldown % 2 == 0) {
					return;
				} else if (this.frame >= 50) {
					this.drawBody(this.drawX + (this.flipped ? -this.reachFront : -this.reachBack), this.drawY + groundOffset, this.frame - 50, this.flipped, 20);
					break;
				} else if (this.frame >= 43) {
					this.drawLabel(this.frame - 43, this.flipped, 20);
					break;
				} else if (this.frame >= 40) {
					this.drawBodyAlt(this.drawX + (this.flipped ? -this.reachFront : -this.reachBack), this.drawY + groundOffset, this.frame - 40, this.flipped, 20);
					break;
				} else {
					DrawHelper.drawAnim(89, this.drawX + (this.flipped ? -this.reachFront : -this.reachBack), this.drawY + groundOffset, this.flipped, ResourceLoader.roleClip, ResourceLoader.roleFrames[this.frame], 20);
					break;
				}
			case 10: {
				DrawHelper.drawAnim(31, this.drawX, this.drawY + groundOffset, this.flipped, ResourceLoader.enemy5Clip, ResourceLoader.enemy5Frames[this.frame], 19);
				break;
			}
			case 12: {
				DrawHelper.drawAnim(32, this.drawX, this.drawY + groundOffset, this.flipped, ResourceLoader.enemy6Clip, ResourceLoader.enemy6Frames[this.frame], 19);
				break;
			}
			case 16: {
				DrawHelper.drawAnim(30, this.drawX, this.drawY + groundOffset, this.flipped, ResourceLoader.enemy4Clip, ResourceLoader.enemy4Frames[this.frame], 19);
				break;
			}
			case 17: {
				DrawHelper.drawAnim(10, this.drawX, this.drawY + groundOffset + this.attackOffsetY, !this.flipped, ResourceLoader.boss1Clip, ResourceLoader.boss1Frames[this.frame], 19);
				DrawHelper.drawShadow(this.drawX, this.drawY + groundOffset, this.boxW + this.reachBack + this.reachFront, 4, 19);
				break;
			}
			case 19: {
				DrawHelper.drawAnim(13, this.drawX, this.drawY + groundOffset + this.attackOffsetY, !this.flipped, ResourceLoader.boss3Clip, ResourceLoader.boss3Frames[this.frame], 19);
				DrawHelper.drawShadow(this.drawX, this.drawY + groundOffset, this.boxW + this.reachBack + this.reachFront, 4, 19);
				break;
			}
			case 20: {
				DrawHelper.drawAnim(109, this.drawX, this.drawY + groundOffset, !this.flipped, ResourceLoader.tianbingClip, ResourceLoader.tianbingFrames[this.frame], 19);
				break;
			}
			case 21: {
				DrawHelper.drawAnim(119, this.drawX, this.drawY + groundOffset, !this.flipped, ResourceLoader.xiannvClip, ResourceLoader.xiannvFrames[this.frame], 19);
				break;
			}
			}
			return;
		}
	}
	/**
	 * Handles key-press input. Starts or queues actions based on the given keystroke.
	 *
	 * @param key key code received from the input system
	 */
	public void onKeyPressed(int key) {
		byte newState;
		if (this.stopped) {
			return;
		}
		if (game.scriptRunning) {
			return;
		}
		if (game.finished) {
			return;
		}
		// The key bit is recorded before the switch so checkInputs() and onKeyReleased() see the
		// key as held.
		GameScreen.setKeyBit(key);
		// Codes 48-57 are the MIDP digit keys 0-9 and negative codes are device keys; several
		// actions accept both, such as -5 or 53 (digit 5) for fire.
		switch (key) {
		// -7 clears pending effects and switches the screen to state 23.
		case -7: {
			game.effectQueue.removeAllElements();
			GameScreen.setState((byte) 23);
			break;
		}
		case -6: {
			// -6 switches the screen to state 3 and clears effects, except while the screen is in
			// state 43.
			if (GameScreen.currentState != 43) {
				GameScreen.setState((byte) 3);
				game.effectQueue.removeAllElements();
			}
			break;
		}
		case -5:
		case 53: {
			// Fire: run 31 becomes 32; walking or standing starts attack 10 with comboStage 4,
			// standing first trying an interaction or the spawn queue; during an attack each press
			// lengthens the combo 4 to 9 to 20; state 4 becomes 5; in states 6 and 7 past step 2
			// it sets enraged.
			if (this.state == 31) {
				this.setState((byte) 32);
				break;
			} else if (this.state == 21) {
				this.setState((byte) 10);
				this.comboStage = 4;
				break;
			} else if (this.state == 9) {
				if (!game.tryInteract() && !game.checkSpawnQueue()) {
					this.setState((byte) 10);
					this.comboStage = 4;
					break;
				} else {
					break;
				}
			} else if (this.state == 10) {
				if (this.comboStage == 4) {
					this.comboStage = 9;
					break;
				} else if (this.comboStage == 9) {
					this.comboStage = 20;
					break;
				} else {
					break;
				}
			} else if (this.state != 6 && this.state != 7) {
				if (this.state != 4) {
					break;
				} else {
					this.setState((byte) 5);
					break;
				}
			}
			if (this.animStep <= 2) {
				break;
			} else {
				this.enraged = true;
				break;
			}
		}
		case -4:
		case 54: {
			// Right: from standing starts walking, in jumps and falls steers and sets moving, and
			// in state 4 only faces right.
			if (this.state == 9) {
				this.flipped = false;
				this.setState((byte) 21);
				break;
			} else if (this.state == 6 || this.state == 7 || this.state == 15) {
				this.flipped = false;
				this.moving = true;
				break;
			} else if (this.state != 4) {
				break;
			} else {
				this.flipped = false;
				break;
			}
		}
		case -3:
		case 52: {
			if (this.state == 9) {
				this.flipped = true;
				this.setState((byte) 21);
				break;
			} else if (this.state == 6 || this.state == 7 || this.state == 15) {
				this.flipped = true;
				this.moving = true;
				break;
			} else if (this.state != 4) {
				break;
			} else {
				this.flipped = true;
				break;
			}
		}
		case -2:
		case 56: {
			// Down: standing goes to state 4, and a second press moves on to state 5.
			if (this.state == 9) {
				this.setState((byte) 4);
				break;
			} else if (this.state != 4) {
				break;
			} else {
				this.setState((byte) 5);
				break;
			}
		}
		case -1:
		case 50: {
			// Up: jumps from states 9, 21 or 31, keeping horizontal speed only from walk state 21;
			// from state 4 it returns to standing only when both top corners above the box are
			// passable.
			if (this.state == 9 || this.state == 21 || this.state == 31) {
				if (this.state == 21) {
					this.moving = true;
				} else {
					this.moving = false;
				}
				this.setState((byte) 6);
				break;
			} else if (this.state != 4) {
				break;
			} else if (game.camera.isPassableAt(this.x, this.y - this.boxH) && game.camera.isPassableAt(this.x + this.boxW, this.y - this.boxH)) {
				this.setState((byte) 9);
				break;
			} else {
				break;
			}
		}
		case 48: {
			// Digit 0: rage move 14 from standing or walking on maps other than 15-18, only with
			// full rage, which it empties.
			if (this.state != 21 && this.state != 9) {
				break;
			} else {
				if (game.mapIndex != 15 && game.mapIndex != 16 && game.mapIndex != 17 && game.mapIndex != 18) {
					if (this.rage != this.maxRage) {
						break;
					} else {
						this.setState((byte) 14);
						this.rage -= this.rage;
						break;
					}
				} else {
					break;
				}
			}
		}
		case 49: {
			// Digits 1 and 3: jump diagonally left or right with horizontal speed from states 9,
			// 21 or 31.
			if (this.state == 9 || this.state == 21 || this.state == 31) {
				this.moving = true;
				this.flipped = true;
				this.setState((byte) 6);
				break;
			} else {
				break;
			}
		}
		case 51: {
			if (this.state == 9 || this.state == 21 || this.state == 31) {
				this.moving = true;
				this.flipped = false;
				this.setState((byte) 6);
				break;
			} else {
				break;
			}
		}
		case 55: {
			// Digits 7 and 9: skills costing 30 rage whose state comes from GameMenu.bonusValues
			// through hotkeys[0] or hotkeys[1]; refused on maps 15-18 or with less than 30 rage.
			if (this.state != 21 && this.state != 9) {
				break;
			} else {
				if (game.mapIndex != 15 && game.mapIndex != 16 && game.mapIndex != 17 && game.mapIndex != 18) {
					if (this.rage < 30) {
						break;
					} else {
						this.rage -= 30;
						this.setState(GameMenu.bonusValues[GameMenu.hotkeys[0]]);
						break;
					}
				} else {
					break;
				}
			}
		}
		case 57: {
			if (this.state == 21 || this.state == 9) {
				if (game.mapIndex != 15 && game.mapIndex != 16 && game.mapIndex != 17 && game.mapIndex != 18) {
					if (this.rage < 30) {
						break;
					} else {
						this.rage -= 30;
						newState = GameMenu.bonusValues[GameMenu.hotkeys[1]];
						this.setState(newState);
						break;
					}
				} else {
					break;
				}
			} else {
				break;
			}
		}
		default: {
		}
		}
	}

	/**
	 * Releasing a key while walking or running (state or pending state 21 or 31, or state 23)
	 * queues standing and moves down 1 px through move(), which runs the landing checks.
	 */
	public void onKeyReleased(int key) {
		if (this.stopped) {
			return;
		}
		if (game.scriptRunning) {
			return;
		}
		if ((this.state != 10 && this.nextState != 10) || (!GameScreen.isKeyBitSet(-5) && !GameScreen.isKeyBitSet(53)) || this.comboStage == 20) {
		}
		if (this.state == 21 || this.nextState == 21 || this.state == 23 || this.state == 31 || this.nextState == 31) {
			this.setState((byte) 9);
			this.move(0, 1);
		}
	}

	/**
	 * Rounds animStep up to the next combo end: 0-4 gives 4, 5-9 gives 9 and anything higher gives
	 * 20.
	 */
	public void updateAggression() {
		if (this.animStep <= 4) {
			this.comboStage = 4;
		} else if (this.animStep <= 9) {
			this.comboStage = 9;
		} else {
			this.comboStage = 20;
		}
	}

	/**
	 * Refreshes body size, reach and hurt offsets for the current frame by kind; it must run after
	 * frame changes and before collision reads boxW or boxH, which is why move() and
	 * moveHorizontally() call it first.
	 */
	public void updateBox() {
		if (this.frame == -1) {
			return;
		} else {
			switch (this.kind) {
			case 0:
			case 1:
			case 22: {
				this.setPlayerBox();
				break;
			}
			case 10: {
				this.setKind10Box();
				break;
			}
			case 12: {
				this.setKind12Box();
				break;
			}
			case 16: {
				this.setKind16Box();
				break;
			}
			case 17: {
				this.setBoss1Box();
				break;
			}
			case 19: {
				this.setBoss3Box();
				break;
			}
			case 20: {
				this.setKind20Box();
				break;
			}
			case 21: {
				this.setKind21Box();
				break;
			}
			}
			return;
		}
	}

	/**
	 * boxH grows by column 2, so every row shown gives 40 + 20 = 60; hurtX takes the same value.
	 */
	public void setBoss3Box() {
		this.boxW = 23;
		this.boxH = 40 + this.boss3Boxes[this.frame][2];
		this.reachBack = this.boss3Boxes[this.frame][0];
		this.reachFront = this.boss3Boxes[this.frame][1];
		this.hurtX = this.boss3Boxes[this.frame][2];
		this.hurtY = this.boss3Boxes[this.frame][3];
	}

	/**
	 * boxH is 51 plus both hurt offsets; with the rows shown both are 0, so it stays 51.
	 */
	public void setKind10Box() {
		this.boxW = 22;
		this.boxH = 51 + this.kind10Boxes[this.frame][2] + this.kind10Boxes[this.frame][3];
		this.reachBack = this.kind10Boxes[this.frame][0];
		this.reachFront = this.kind10Boxes[this.frame][1];
		this.hurtX = this.kind10Boxes[this.frame][2];
		this.hurtY = this.kind10Boxes[this.frame][3];
	}

	public void setKind20Box() {
		this.reachBack = this.kind20Boxes[this.frame][0];
		this.reachFront = this.kind20Boxes[this.frame][1];
		this.boxW = 24;
		this.boxH = 63;
	}

	public void setKind21Box() {
		this.reachBack = this.kind21Boxes[this.frame][0];
		this.reachFront = this.kind21Boxes[this.frame][1];
		this.boxW = 14;
		this.boxH = 61;
	}

	/**
	 * 20 px is added to the back reach read from the table for this kind.
	 */
	public void setKind16Box() {
		this.boxW = 21;
		this.boxH = 57;
		this.reachBack = this.kind16Boxes[this.frame][0] + (20);
		this.reachFront = this.kind16Boxes[this.frame][1];
	}

	public void setBoss1Box() {
		this.boxW = 23;
		this.boxH = 50;
		this.reachBack = this.boss1Boxes[this.frame][0];
		this.reachFront = this.boss1Boxes[this.frame][1];
		this.hurtX = this.boss1Boxes[this.frame][2];
		this.hurtY = this.boss1Boxes[this.frame][3];
	}

	/**
	 * Frames 11 and 12 use a 20-px-tall body instead of 45.
	 */
	public void setPlayerBox() {
		this.reachBack = this.playerBoxes[this.frame][0];
		this.reachFront = this.playerBoxes[this.frame][1];
		this.hurtX = this.playerBoxes[this.frame][2];
		this.hurtY = this.playerBoxes[this.frame][3];
		this.boxW = 22;
		if (this.frame != 11 && this.frame != 12) {
			this.boxH = 45;
		} else {
			this.boxH = 20;
		}
	}

	/**
	 * Queues a state: animStep and frameCounter reset at once, but state changes only at the next
	 * update(). When a non-player dies, the player's hp and rage are clamped back to their maxima.
	 */
	public void setState(byte newState) {
		if (newState == 8 && this.kind == 0) {
			System.out.println("");
		}
		if (newState == 8 && this.kind != 0) {
			if (game.player.hp > game.player.maxHp) {
				game.player.hp = game.player.maxHp;
			}
			if (game.player.rage > game.player.maxRage) {
				game.player.rage = game.player.maxRage;
			}
		}
		if (newState == 9 && this.state != 21) {
		}
		this.animStep = 0;
		this.frameCounter = 0;
		this.nextState = newState;
	}
	/**
	 * Applies a hit of the given power to this character.
	 *
	 * <p>Unless the character is still recovering or in a protected state, the damage
	 * (reduced by {@code agility}) is shown and subtracted from hp. A killed character
	 * dies and passes its experience to the player; otherwise it faces the player and
	 * reacts with a knock-back or a flinch. Hit effects depend on the player's frame.
	 *
	 * @param flag true for the knock-back reaction
	 * @param attackPower base power of the hit
	 */
	public void tryAttack(boolean flag, int attackPower) {
		this.moving = false;
		if (this.cooldown > 0) {
			return;
		} else if (this.state == 19 || this.state == 8 || this.state == 12 || this.state == 13 || this.state == 11) {
			return;
		} else if (this.hp <= 0) {
			return;
		} else {
			// Damage is drawn from attackPower to attackPower + attackPower / 5, reduced by
			// agility and kept at least 1: power 50 against agility 20 uses randomRange(50, 60)
			// and deals 30 to 40 if both ends are included.
			int damage = game.randomRange(attackPower, attackPower + attackPower / 5) - this.agility;
			if (damage < 1) {
				damage = 1;
			}
			if (this.cooldown != 0) {
				return;
			}
			game.addEffect(this.x, this.y - this.boxH, (byte) 21, 0, 0, damage);

			this.hp -= damage;

			// 4 ticks of immunity, counted down in update().
			this.cooldown = 4;
			if (this.hp <= 0) {
				// Finishing-hit effects depend on the player's frame: frames 25-26 give effect 35,
				// 29-30 give 36 and 34-35 give 37.
				if (game.player.frame == 25) {
					game.addEffect(this.x + this.boxW / 2, this.y + groundOffset, (byte) 35, this.flipped ? 1 : 0, 0, 0);
				} else if (game.player.frame == 26) {
					game.addEffect(this.x + this.boxW / 2, this.y + groundOffset, (byte) 35, this.flipped ? 1 : 0, 0, 0);
				}
				if (game.player.frame == 29) {
					game.addEffect(this.x + this.boxW / 2, this.y + groundOffset, (byte) 36, this.flipped ? 1 : 0, 0, 0);
				} else if (game.player.frame == 30) {
					game.addEffect(this.x + this.boxW / 2, this.y + groundOffset, (byte) 36, this.flipped ? 1 : 0, 0, 0);
				}
				if (game.player.frame == 34) {
					game.addEffect(this.x + this.boxW / 2, this.y + groundOffset, (byte) 37, this.flipped ? 1 : 0, 0, 0);
				} else if (game.player.frame == 35) {
					game.addEffect(this.x + this.boxW / 2, this.y + groundOffset, (byte) 37, this.flipped ? 1 : 0, 0, 0);
				}
				this.setState((byte) 8);
				chargeAttack(game.player);
			} else {
				// In states 10, 6 and 15 the target keeps its state and facing; only the hit
				// effects play.
				if (this.state == 10 || this.state == 6 || this.state == 15) {
					if (game.player.frame == 25) {
						game.addEffect(this.x + this.boxW / 2, this.y + groundOffset, (byte) 35, this.flipped ? 1 : 0, 0, 0);
					} else if (game.player.frame == 26) {
						game.addEffect(this.x + this.boxW / 2, this.y + groundOffset, (byte) 35, this.flipped ? 1 : 0, 0, 0);
					}
					if (game.player.frame == 29) {
						game.addEffect(this.x + this.boxW / 2, this.y + groundOffset, (byte) 36, this.flipped ? 1 : 0, 0, 0);
					} else if (game.player.frame == 30) {
						game.addEffect(this.x + this.boxW / 2, this.y + groundOffset, (byte) 36, this.flipped ? 1 : 0, 0, 0);
					}
					if (game.player.frame == 34) {
						game.addEffect(this.x + this.boxW / 2, this.y + groundOffset, (byte) 37, this.flipped ? 1 : 0, 0, 0);
					} else if (game.player.frame == 35) {
						game.addEffect(this.x + this.boxW / 2, this.y + groundOffset, (byte) 37, this.flipped ? 1 : 0, 0, 0);
					}
					return;
				}
				this.flipped = !game.player.flipped;
				// Bosses 17 and 19 turn to face the player but do not flinch or get knocked back.
				if (this.kind != 17 && this.kind != 19) {
					if (flag) {
						System.out.println("index:");
						this.setState((byte) 40);
					} else {
						this.setState((byte) 17);
					}
				}
				if (game.player.frame == 25) {
					game.addEffect(this.x + this.boxW / 2, this.y + groundOffset, (byte) 35, this.flipped ? 1 : 0, 0, 0);
				} else if (game.player.frame == 26) {
					game.addEffect(this.x + this.boxW / 2, this.y + groundOffset, (byte) 35, this.flipped ? 1 : 0, 0, 0);
				}
				if (game.player.frame == 29) {
					game.addEffect(this.x + this.boxW / 2, this.y + groundOffset, (byte) 36, this.flipped ? 1 : 0, 0, 0);
				} else if (game.player.frame == 30) {
					game.addEffect(this.x + this.boxW / 2, this.y + groundOffset, (byte) 36, this.flipped ? 1 : 0, 0, 0);
				}
				if (game.player.frame == 34) {
					game.addEffect(this.x + this.boxW / 2, this.y + groundOffset, (byte) 37, this.flipped ? 1 : 0, 0, 0);
				} else if (game.player.frame == 35) {
					game.addEffect(this.x + this.boxW / 2, this.y + groundOffset, (byte) 37, this.flipped ? 1 : 0, 0, 0);
				}
			}
			return;
		}
	}

	/**
	 * Simpler hit path: damage minus power, at least 1, ignored in states 19, 8, 12 and 13 and
	 * during cooldown; sets 15 ticks of immunity, then flinches with 17 or dies with 8. Damage 30
	 * against power 12 removes 18 hp.
	 */
	public void takeDamage(int damage, int power) {
		if (this.state == 19 || this.state == 8 || this.state == 12 || this.state == 13) {
			return;
		}
		damage = damage - power;
		if (damage < 1) {
			damage = 1;
		}
		if (this.cooldown != 0) {
			return;
		}
		this.hp -= damage;
		this.cooldown = 15;
		if (this.hp > 0) {
			this.setState((byte) 17);
		} else {
			this.setState((byte) 8);
		}
	}

	/**
	 * Player stats from level: level 3 gives maxHp and maxRage 120, strength 34, agility 6, crit
	 * and luck 28, respawnTime 8 and maxExp 10 + 5 * 9 = 55.
	 */
	public void initStats(int level) {
		maxHp = 60 + level * 20;
		maxRage = 60 + level * 20;
		strength = 10 + level * 8;
		agility = 3 + level;
		crit = 25 + level;
		luck = 25 + level;
		respawnTime = 5 + level;
		maxExp = 10 + 5 * level * level;
	}
	/**
	 * Loads and initializes this character from a packed stats array.
	 *
	 * <p>Reads position, kind, facing and level from {@code stats}, then picks a level
	 * range (and for some game modes a kind) from the current game mode and sets
	 * speed, hp and the other stats for that kind.
	 *
	 * @param stats packed array of character data
	 */
	public void loadFromData(short[] stats) {
		this.aiInterval = game.randomRange(15, 25);
		// Layout: [0] x, [1] y, [2] kind, [3] facing (non-zero sets flipped), [4] level.
		this.x = stats[0];
		this.drawX = this.x;
		this.y = stats[1];
		this.drawY = this.y;
		this.kind = (byte) stats[2];
		if (stats[3] == 0) {
			this.flipped = false;
		} else {
			this.flipped = true;
		}
		this.aggroRange = 200;
		this.level = stats[4];
		this.state = 9;
		this.nextState = 9;
		this.homeX = ((short) this.x);
		this.homeY = ((short) this.y);
		// Maps listed here replace the stored level with a random one from a band that rises with
		// mapIndex; maps not listed, such as 4, 10 or 15, keep stats[4].
		switch (game.mapIndex) {
		case 0: {
			this.level = game.randomRange(1, 2);
			break;
		}
		case 1: {
			this.level = game.randomRange(2, 4);
			break;
		}
		case 2: {
			this.level = game.randomRange(5, 7);
			break;
		}
		case 3: {
			this.level = game.randomRange(7, 9);
			break;
		}
		case 5: {
			this.level = game.randomRange(9, 11);
			break;
		}
		case 6: {
			this.level = game.randomRange(11, 13);
			break;
		}
		case 7: {
			this.level = game.randomRange(13, 15);
			break;
		}
		case 8: {
			this.level = game.randomRange(15, 17);
			break;
		}
		case 9: {
			this.level = game.randomRange(17, 19);
			break;
		}
		case 11: {
			this.level = game.randomRange(19, 21);
			break;
		}
		case 12: {
			this.level = game.randomRange(21, 23);
			break;
		}
		case 13: {
			this.level = game.randomRange(23, 25);
			break;
		}
		case 14: {
			this.level = game.randomRange(25, 27);
			break;
		}
		case 16: {
			this.level = game.randomRange(27, 29);
			break;
		}
		case 17: {
			this.level = game.randomRange(29, 31);
			break;
		}
		case 18: {
			this.level = game.randomRange(31, 33);
			break;
		}
		case 19: {
			this.level = game.randomRange(33, 35);
			break;
		}
		case 20: {
			this.level = game.randomRange(35, 37);
			break;
		}
		case 21: {
			this.level = game.randomRange(36, 38);
			break;
		}
		case 22: {
			this.level = game.randomRange(37, 39);
			break;
		}
		case 23: {
			this.level = game.randomRange(38, 40);
			break;
		}
		}
		// Level 10 gives maxHp 310; the boss kinds below override it.
		this.maxHp = 60 + this.level * 25;
		byte[] mobTypes;
		// Maps 7-9 draw the kind from 16, 10 and 12, and maps not named in either case also from
		// 20 and 21, replacing the stored kind; maps 0-4, 6, 15 and 24 keep it.
		switch (game.mapIndex) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 6:
		case 15:
		case 24: {
			break;
		}
		case 7:
		case 8:
		case 9: {
			mobTypes = new byte[] {
					16, 10, 12
			};
			this.kind = mobTypes[game.nextRandom(3)];
			break;
		}
		default: {
			mobTypes = new byte[] {
					16, 10, 12, 20, 21
			};
			this.kind = mobTypes[game.nextRandom(5)];
			break;
		}
		}
		// Boss kinds 17, 18, 19 and 22 set a fixed hp and their own stats and return; the other
		// kinds start walking, except 16, which stays in state 9, and fall through to level-based
		// stats.
		switch (this.kind) {
		case 10: {
			this.aggroRange = 200;
			this.setState(walkingState);
			this.speed = 4;
			this.flipped = true;
			break;
		}
		case 11: {
			this.aggroRange = 200;
			this.setState(walkingState);
			this.speed = 2;
			this.flipped = true;
			break;
		}
		case 12: {
			this.aggroRange = 200;
			this.setState(walkingState);
			this.speed = 4;
			this.flipped = true;
			break;
		}
		case 16: {
			this.aggroRange = 200;
			this.speed = 4;
			this.flipped = true;
			break;
		}
		case 17: {
			this.maxHp = 1000;
			this.aggroRange = 200;
			this.speed = 4;
			this.flipped = true;
			this.maxRage = 60 + this.level * 5;
			this.strength = 120;
			this.agility = 100;
			this.exp = 4 * this.level;
			this.hp = this.maxHp;
			return;
		}
		case 18: {
			this.setState((byte) 9);
			this.aggroRange = 200;
			this.speed = 4;
			this.flipped = true;
			// Kind 18 takes its level from the data again, undoing any map band.
			this.level = stats[4];
			this.maxHp = 3000;
			this.maxRage = 60 + this.level * 5;
			this.strength = this.level * 10;
			this.agility = this.level * 5;
			this.exp = 6 * this.level;
			this.hp = this.maxHp;
			System.out.println("hp_max:" + this.maxHp);
			return;
		}
		case 19: {
			this.maxHp = 8000;
			this.aggroRange = 200;
			this.speed = 4;
			this.flipped = true;
			this.maxRage = 60 + this.level * 5;
			this.strength = 300;
			this.agility = 250;
			this.exp = 4 * this.level;
			this.hp = this.maxHp;
			return;
		}
		case 22: {
			this.maxHp = 5000;
			this.aggroRange = 200;
			this.speed = 4;
			this.flipped = true;
			this.maxRage = 60 + this.level * 5;
			this.strength = 200;
			this.agility = 250;
			this.exp = 4 * this.level;
			this.hp = this.maxHp;
			return;
		}
		default: {
			this.aggroRange = 200;
			this.setState(walkingState);
			this.speed = 4;
			this.flipped = true;
			break;
		}
		}
		// Level-based stats for ordinary enemies: level 10 gives maxRage 110, strength 75, agility
		// 50 and exp 40.
		this.maxRage = 60 + this.level * 5;
		this.strength = 5 + this.level * 7;
		this.agility = this.level * 5;
		this.exp = 4 * this.level;
		this.hp = this.maxHp;
	}

	/**
	 * AI variant in which a standing enemy sets canReact before the range test, so it attacks
	 * whenever the player is in range, and a patrolling one attacks only when already facing the
	 * player, never turning to strike.
	 */
	public void reactAggressive(Sprite sprite, Sprite player, int range) {
		if (game.scriptRunning) {
			return;
		}
		if (hp <= 0) {
			return;
		}
		int selfCenter = sprite.x + sprite.boxW / 2;
		int targetCenter = player.x + player.boxW / 2;
		switch (sprite.state) {
		case 9:
			this.canReact = true;
			if (Math.abs(player.x - sprite.x) < range && Math.abs(player.y - sprite.y) < 20) {
				if (this.canReact && Math.abs(selfCenter - targetCenter) < range) {
					if (selfCenter > targetCenter) {
						flipped = true;
						aiTimer = 0;
						setState((byte) 24);
						canReact = false;
					} else if (selfCenter < targetCenter) {
						flipped = false;
						aiTimer = 0;
						canReact = false;
						setState((byte) 24);
					}
				}
				break;
			}
			break;
		case 17:
			this.canReact = true;
			break;
		case 21:
			int i = flipped ? -speed : (int) speed;
			this.moveHorizontally(i, 5);
			if (this.aiTimer > 15) {
				canReact = true;
			}
			if (++this.aiTimer >= this.aiInterval) {
				this.aiTimer = 0;
				canReact = true;
				this.aiInterval = game.randomRange(30, 50);
				if (game.chance(50)) {
					setState((byte) 42);
				}
			}
			if (Math.abs(player.x - sprite.x) < range && Math.abs(player.y - sprite.y) < 20) {
				if (this.canReact && Math.abs(selfCenter - targetCenter) < range) {
					if (selfCenter > targetCenter && flipped) {
						flipped = true;
						aiTimer = 0;
						setState((byte) 24);
						canReact = false;
					} else if (selfCenter < targetCenter && !flipped) {
						flipped = false;
						aiTimer = 0;
						canReact = false;
						setState((byte) 24);
					}
				}
				break;
			}
			break;
		case 42:
			if (++this.aiTimer >= 15) {
				this.aiTimer = 0;
				setState((byte) 21);
				if (selfCenter > this.homeX + this.aggroRange) {
					flipped = true;
				} else if (selfCenter < this.homeX) {
					flipped = false;
				} else if (game.chance(50)) {
					flipped = !flipped;
				}
			}
			this.canReact = true;
			break;
		}
	}

	/**
	 * AI used by kinds 10, 12, 16, 20 and 21: like reactToPlayer, but patrol also attacks a player
	 * in range after facing it, and leaving a pause faces the player whenever overlapsTarget()
	 * reports true at the current position.
	 */
	public void reactDefensive(Sprite sprite, Sprite player, int range) {
		if (game.scriptRunning) {
			return;
		}
		if (hp <= 0) {
			return;
		}
		int selfCenter = sprite.x + sprite.boxW / 2;
		int targetCenter = player.x + player.boxW / 2;
		switch (sprite.state) {
		case 9:
			if (Math.abs(player.x - sprite.x) < range && Math.abs(player.y - sprite.y) < 20) {
				if (this.canReact && Math.abs(selfCenter - targetCenter) < range) {
					if (selfCenter > targetCenter) {
						flipped = true;
						aiTimer = 0;
						setState((byte) 24);
						canReact = false;
					} else if (selfCenter < targetCenter) {
						flipped = false;
						aiTimer = 0;
						canReact = false;
						setState((byte) 24);
					}
				}
				break;
			}
			break;
		case 17:
			this.canReact = true;
			break;
		case 21:
			int i = flipped ? -speed : (int) speed;
			this.moveHorizontally(i, 5);
			if (this.aiTimer > 15) {
				canReact = true;
			}
			if (++this.aiTimer >= this.aiInterval) {
				this.aiTimer = 0;
				canReact = true;
				this.aiInterval = game.randomRange(30, 50);
				if (game.chance(50)) {
					setState((byte) 42);
				}
			}
			if (Math.abs(player.x - sprite.x) < range && Math.abs(player.y - sprite.y) < 20) {
				if (this.canReact && Math.abs(selfCenter - targetCenter) < range) {
					if (selfCenter > targetCenter) {
						flipped = true;
						aiTimer = 0;
						setState((byte) 24);
						canReact = false;
					} else if (selfCenter < targetCenter) {
						flipped = false;
						aiTimer = 0;
						canReact = false;
						setState((byte) 24);
					}
				}
				break;
			}
			break;
		case 42:
			if (++this.aiTimer >= 15) {
				this.aiTimer = 0;
				setState((byte) 21);
				if (selfCenter > this.homeX + this.aggroRange) {
					flipped = true;
				} else if (selfCenter < this.homeX) {
					flipped = false;
				} else if (game.chance(50)) {
					flipped = !flipped;
				}
				if (overlapsTarget(x, y)) {
					if (selfCenter > targetCenter) {
						flipped = true;
					} else {
						flipped = false;
					}
				}
			}
			this.canReact = true;
			break;
		}
	}

	/**
	 * AI variant whose patrol, with the player on its left, picks an attack from nextRandom(20):
	 * up to 13 gives 10, 14-15 gives 12, 16-17 gives 13, 18-20 gives 11; with the player on its
	 * right it uses 24. The nextRandom(10) before it only advances the random sequence.
	 */
	public void reactSmart(Sprite sprite, Sprite player, int range) {
		if (game.scriptRunning) {
			return;
		}
		if (this.hp <= 0) {
			return;
		}
		int selfCenter = sprite.x + sprite.boxW / 2;
		int targetCenter = player.x + player.boxW / 2;
		int tmp;
		switch (sprite.state) {
		case 9:
			if (Math.abs(player.x - sprite.x) < range && Math.abs(player.y - sprite.y) < 20) {
				if (this.canReact && Math.abs(selfCenter - targetCenter) < range) {
					if (selfCenter > targetCenter) {
						this.flipped = true;
						this.aiTimer = 0;
						this.setState((byte) 24);
						this.canReact = false;
					} else if (selfCenter < targetCenter) {
						this.flipped = false;
						this.aiTimer = 0;
						this.canReact = false;
						this.setState((byte) 24);
					}
				}
				break;
			}
			break;
		case 17:
			this.canReact = true;
			break;
		case 21:
			tmp = this.flipped ? -this.speed : (int) this.speed;
			this.moveHorizontally(tmp, 5);
			if (this.aiTimer > 15) {
				canReact = true;
			}
			if (++this.aiTimer >= this.aiInterval) {
				this.aiTimer = 0;
				this.canReact = true;
				this.aiInterval = game.randomRange(30, 50);
				if (game.chance(50)) {
					this.setState((byte) 42);
				}
			}
			if (Math.abs(player.x - sprite.x) < range && Math.abs(player.y - sprite.y) < 20) {
				if (this.canReact && Math.abs(selfCenter - targetCenter) < range) {
					if (selfCenter > targetCenter) {
						this.flipped = true;
						this.aiTimer = 0;
						game.nextRandom(10);
						tmp = game.nextRandom(20);
						System.out.println("tmp:" + tmp);
						if (tmp <= 5 + 8) {
							this.setState((byte) 10);
						} else if (tmp > 5 + 8 && tmp <= 5 + 8 + 2) {
							setState((byte) 12);
						} else if (tmp > 5 + 8 + 2 && tmp <= 5 + 8 + 2 + 2) {
							setState((byte) 13);
						} else if (tmp > 5 + 8 + 2 + 2 && tmp <= 5 + 8 + 2 + 2 + 3) {
							setState((byte) 11);
						}
						this.canReact = false;
					} else if (selfCenter < targetCenter) {
						this.flipped = false;
						this.aiTimer = 0;
						this.canReact = false;
						this.setState((byte) 24);
					}
				}
				break;
			}
			break;
		case 42:
			if (++this.aiTimer >= 15) {
				this.aiTimer = 0;
				this.setState((byte) 21);
				if (selfCenter > this.homeX + this.aggroRange) {
					this.flipped = true;
				} else if (selfCenter < this.homeX) {
					this.flipped = false;
				} else if (game.chance(50)) {
					this.flipped = !this.flipped;
				}
				if (overlapsTarget(this.x, this.y)) {
					if (selfCenter > targetCenter) {
						this.flipped = true;
					} else {
						this.flipped = false;
					}
				}
			}
			this.canReact = true;
			break;
		}
	}

	/**
	 * Returns ImageManager.isVisible for this body box at the given point, with 36 as the last
	 * argument.
	 */
	public boolean overlapsTarget(int posX, int posY) {
		if (ImageManager.isVisible(posX, posY, this.boxW, this.boxH, 36)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True when testX lies within range of centerX, bounds included, and the two y values differ
	 * by less than 10: centre 100 with range 30 accepts 70 to 130.
	 */
	public boolean isInRange(int centerX, int testX, int range, int firstY, int secondY) {
		if (testX > centerX + range || testX < centerX - range) {
			return false;
		} else if (Math.abs(secondY - firstY) < 10) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Strict: a distance equal to range is not near.
	 */
	public boolean isNear(int first, int second, int range) {
		if (Math.abs(first - second) < range) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Enemy walking that turns instead of stopping: a wall reverses facing, a rock base reverses
	 * it, and in patrol state 21 open ground ahead with no slope reverses it too; otherwise it
	 * steps, then applies fall, ceiling and slope handling as move() does, clamps to the map in
	 * screen state 7 and turns back at either map edge.
	 */
	public void moveHorizontally(int deltaX, int deltaY) {
		this.updateBox();
		// leading edge in the direction of movement
		int absX = x + deltaX + (deltaX < 0 ? 0 : deltaX == 0 ? (flipped ? 0 : boxW) : boxW);
		// Both the foot and head points at the leading edge must be free; otherwise the walker
		// reverses and still applies this step's deltaX.
		if (game.camera.isFreeAt(absX, y) && game.camera.isFreeAt(absX, y - boxH)) {
			if (game.camera.hitAnyRockBase(absX, y, game.camera.rocks)) {
				flipped = !flipped;
				x += deltaX;
			}
			// a walker turns back instead of stepping off a ledge
			if (game.camera.isClearAt(absX, y + deltaY)
					&& !game.camera.isTypeOneAt(x + deltaX, y + deltaY)
					&& !game.camera.isTypeOneAt(x + deltaX + boxW, y + deltaY)
					&& !game.camera.isTypeZeroAt(x + deltaX, y + deltaY)
					&& !game.camera.isTypeZeroAt(x + deltaX + boxW, y + deltaY)
					&& !game.camera.isTypeOneAt(absX, y + deltaY - boxH)
					&& !game.camera.isTypeZeroAt(absX, y + deltaY - boxH)
					&& this.state == 21 && deltaX != 0) {
				flipped = !flipped;
				x += deltaX;
				return;
			}
			if (game.camera.isFreeAt(absX, y)) {
				x += deltaX;
			} else if (deltaX < 0) {
				x = (short) ((x + absX) / TileMap.tileWidth * TileMap.tileWidth + TileMap.tileWidth);
			} else {
				x = (short) ((x + absX) / TileMap.tileWidth * TileMap.tileWidth - boxW - 1);
			}
			// Falling is handled as in move() but without platforms or boards; landing in an
			// airborne state kills an enemy through snapToGround().
			if (deltaY > 0) {
				if (game.camera.isClearAt(x + 5, y + deltaY) && game.camera.isClearAt(x + boxW - 5, y + deltaY)) {
					if (game.camera.isAttr11At(x + boxW / 2, y + deltaY)) {
						snapToGround();
						y = (short) ((y + deltaY) / TileMap.tileHeight * TileMap.tileHeight - 1);
					} else {
						y += deltaY;
						if (this.state != 15 && this.state != 7 && this.state != 17 && this.state != 8 && this.state != 40) {
							blocked = true;
						}
					}
				} else {
					snapToGround();
					y = (short) ((y + deltaY) / TileMap.tileHeight * TileMap.tileHeight - 1);
				}
			} else if (deltaY < 0) {
				if (game.camera.isPassableAt(x, y + deltaY - boxH) && game.camera.isPassableAt(x + boxW, y + deltaY - boxH)) {
					y += deltaY;
				} else {
					y = (short) ((y + deltaY - boxH) / TileMap.tileHeight * TileMap.tileHeight + TileMap.tileHeight + boxH);
					blocked = true;
				}
			}
			if (game.camera.isTypeOneAt(x + this.boxW / 2, y) && deltaY > 0) {
				snapToGround();
				y = (short) (y / 24 * 24 + 24 - (x + this.boxW / 2) % 24 - 1);
			} else if (game.camera.isTypeZeroAt(x + this.boxW / 2, y) && deltaY > 0) {
				snapToGround();
				y = (short) (y / 24 * 24 + (x + this.boxW / 2) % 24 - 1);
			} else if (blocked) {
				this.setState((byte) 15);
			}
			blocked = false;
			if (GameScreen.currentState == 7) {
				if (game.camera.cameraLocked) {
					x = (short) Math.max(TileMap.scrollX, x);
				} else {
					x = (short) Math.max(0, x);
				}
				x = (short) Math.min(x, TileMap.mapSize[0] * 24 - boxW);
				y = (short) Math.max(10, y);
			}
			// At the map's left or right limit the walker turns to face back into the map.
			if (x == 0 && flipped) {
				flipped = false;
			}
			if (x == TileMap.mapSize[0] * 24 - boxW && !flipped) {
				flipped = true;
			}
		} else {
			flipped = !flipped;
			x += deltaX;
		}
	}

	/**
	 * Polls held keys each tick: any left or right key sets moving, and when standing with nothing
	 * queued a held left (52 or -3) or right (54 or -4) key starts walk 21; left is tested first,
	 * so holding both walks left.
	 */
	public void checkInputs() {
		if (GameScreen.isKeyBitSet(52) || GameScreen.isKeyBitSet(-3) || GameScreen.isKeyBitSet(54) || GameScreen.isKeyBitSet(-4)) {
			this.moving = true;
		}
		if (this.state == 9 && this.nextState == 9) {
			if (GameScreen.isKeyBitSet(52) || GameScreen.isKeyBitSet(-3)) {
				this.flipped = true;
				this.setState((byte) 21);
			} else if (GameScreen.isKeyBitSet(54) || GameScreen.isKeyBitSet(-4)) {
				this.flipped = false;
				this.setState((byte) 21);
			}
		}
	}
}
