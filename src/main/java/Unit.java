/**
 * One side of the match (0 or 1): its controls, its meter and what it asked for.
 */
final class Unit {
	public boolean queued;
	public boolean finished;
	public boolean acted;
	public ZoneMeter meter = new ZoneMeter();
	public int flags;
	public int[] controlledPlayer;
	public int cursorActive;
	public int cursorX;
	public int cursorY;
	public boolean locked;
	public int[] passReceiver;
	public int[] throughReceiver;
}
