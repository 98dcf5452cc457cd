/**
 * Position, collision box and stats shared by the player, the enemies and the menu's demo
 * character. y is the feet line; the box runs from x to x + boxW and up to y - boxH, padded by
 * reachBack behind and reachFront in front when the frame is wider than the body.
 */
public class Sprite {
	public int x;
	public int y;
	public int boxW;
	public int boxH;
	public boolean flipped;
	public int reachBack;
	public int reachFront;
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
	/** skills spend it, the full-rage skill empties it */
	public int rage;
	public int maxRage;
	/** experience gained, and for an enemy the experience it gives */
	public int exp;
	public int maxExp;
	/** attack */
	public int strength;
	/** defence, taken off every hit received */
	public int agility;
	public int crit;
	public int luck;
	public int respawnTime;
	public int homeX;
	public int homeY;
	public int aggroRange;
	public byte speed;
}
