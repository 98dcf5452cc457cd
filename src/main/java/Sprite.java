/**
 * Position, collision box and stats shared by the player, the enemies and the menu's demo
 * character. y is the feet line; the box runs from x to x + boxW and up to y - boxH, padded by
 * offsetX behind and offsetY in front when the frame is wider than the body.
 */
public class Sprite {
	public int x;
	public int y;
	public int boxW;
	public int boxH;
	public boolean flipped;
	public int offsetX;
	public int offsetY;
	public int hurtX;
	public int hurtY;
	public int drawX;
	public int drawY;
	public byte state;
	public byte kind;
	public int animStep;
	public int level;
	public int hp;
	public int maxHp;
	/** rage: skills spend it, the full-rage skill empties it */
	public int timer;
	public int maxTime;
	/** experience gained, and for an enemy the experience it gives */
	public int progress;
	public int xpNeeded;
	/** attack */
	public int hitStun;
	/** defence, taken off every hit received */
	public int knockPower;
	public int minDamage;
	public int maxDamage;
	public int respawnTime;
	public int homeX;
	public int homeY;
	public int aggroRange;
	public byte speed;
}
