/**
 * The pitch: the 22 player records, the ball and its flight, and the questions the view asks.
 * Player record: 0-2 position, 3-4 last step, 6 flags (0x100 has the ball), 9 index, 12 team, 14-15 home place
 * (own goal at y 0), 16-17 where he goes, 18 his pace, 19 frames he may not touch the ball, 20 frames his action
 * lasts, 21 frames he has had the ball, 22 facing, 28 action, 32/33 first/second pass target index, 52 cards,
 * 53 looks, 62/63 animation clock and id, 79 stamina.
 * Ball: 0-2 position, 3-5 velocity (x16), 6 flags, 7/8 flight step and steps, 10 owner code, 11 team of the last touch.
 */
final class Engine {
	public static int[][][] players;
	public static int[] ball;
	public static int[] ballOwner;
	public static int[] extraPlayer;
	public static int[] lastScorer;
	public static short[][] teamStats;
	public static int[] table;
	public static int curveX;
	public static int curveY;
	/** Pitch size, posts and crossbar. */
	static final int WIDTH = 24622;
	static final int LENGTH = 32015;
	static final int POST_LEFT = 10948;
	static final int POST_RIGHT = 13674;
	static final int BAR = 486;
	/** Fall of a free ball, units a frame a frame. */
	static final int GRAVITY = 20;
	/** Ball flags: in a kicked flight, loose and moving, a shot, at a player's feet, in the goalkeeper's hands, hidden. */
	static final int KICKED = 0x4;
	static final int LOOSE = 0x8;
	static final int SHOT = 0x10;
	static final int AT_FEET = 0x20;
	static final int IN_HANDS = 0x100;
	static final int HIDDEN = 0x2000;
	/** Player flag: has the ball. */
	static final int HAS_BALL = 0x100;

	public static void init() {
		players = new int[2][11][80];
		ball = new int[12];
		teamStats = new short[2][16];
		for (int t = 0; t < 2; t++) {
			for (int i = 0; i < 11; i++) {
				players[t][i][9] = i;
				players[t][i][12] = t;
			}
		}
	}

	/** The turn mode's step: both sides draw their random numbers from the next shared seed. */
	public static void advance() {
		// Java int arithmetic wraps, so each step is taken modulo 2^32 and both sides get the same
		// sequence from the same seed.
		Units.seed = Units.seed * 1103515245 + 12345;
	}

	/** 0 before the first kick-off, 1 the ball is in play, 2 the ball is dead. */
	public static int status(int state) {
		return state <= 0 ? 0 : state == Units.LIVE ? 1 : 2;
	}

	public static boolean isBallHeld() {
		return ballOwner != null;
	}

	/** The ball has left the field of play over a line without a goal. */
	public static boolean isBallOut() {
		return Units.turnState == Units.DEAD && !isInside(ball[0], ball[1]);
	}

	public static boolean isGoalScored() {
		return Units.turnState == Units.GOAL;
	}

	/** The player with the ball; while a goal is celebrated, its scorer. */
	public static int[] getBallHolder() {
		// After a goal nobody holds the ball, so the scorer is reported instead.
		return ballOwner == null && isGoalScored() ? lastScorer : ballOwner;
	}

	public static int[] getPassTarget(int[] player) {
		return findTarget(player, 0);
	}

	public static int[] getSecondTarget(int[] player) {
		return findTarget(player, 1);
	}

	/**
	 * The teammate a ball is best played to: mode 0 in the player's facing, 1 a through ball to a runner ahead
	 * (not the first target), 2 anywhere (the computer turns to him).
	 */
	static int[] findTarget(int[] player, int mode) {
		if (player == null) {
			return null;
		}
		// While the set piece waits, the taker passes only to the mate he aimed at, and only when
		// the aim type is 0.
		if (mode == 0 && player == Units.setPieceTaker && Units.turnState == Units.DEAD) {
			// the set piece's aimed mate
			return Units.aimType == 0 ? Units.passTarget : null;
		}
		// Mode 1 must not pick the mode 0 target. This recursion is one level deep because it uses
		// mode 0.
		int[] first = mode == 1 ? findTarget(player, 0) : null;
		// forward is +1 when the team attacks y 32015 and -1 when it attacks y 0, so ahead is
		// positive towards the goal attacked.
		int forward = getAttackDirection(player[12]) == 0 ? 1 : -1;
		int[] best = null;
		int bestScore = Integer.MIN_VALUE;
		// Index 0 is never a target.
		for (int i = 1; i < 11; i++) {
			int[] mate = players[player[12]][i];
			int length = MathUtil.flatDistance(player, mate);
			// Skips the passer, the first target, a mate with value 2 in the cards field, and
			// anyone nearer than 1000 or farther than 22000.
			if (mate == player || mate == first || mate[52] == 2 || length < 1000 || length > 22000) {
				continue;
			}
			int ahead = (mate[1] - player[1]) * forward;
			// The byte cast wraps the angle difference into -128..127, so the turn is measured the
			// short way and is 0..128 after abs.
			int turn = MathUtil.abs((byte) (MathUtil.angle(player, mate) - Units.heading(player)));
			if (mode == 0 && turn > 40 || mode == 1 && (ahead < 1500 || turn > 64)) {
				continue;
			}
			// For example, in mode 0 a mate 6000 ahead, 6000 away and turned 10 scores 1000 - 1200
			// - 600 = -800. He scores 2500 less if marked.
			int score = ahead / (mode == 2 ? 3 : 6) - length / 5 - (mode == 2 ? 0 : turn * 60) - (Units.isMarked(mate) ? 2500 : 0);
			if (score > bestScore) {
				bestScore = score;
				best = mate;
			}
		}
		return best;
	}

	/** 2 the team has the ball (or its restart), 1 it played the ball last and nobody has it, 0 the other team attacks. */
	public static int getTeamState(int team) {
		if (team != Units.attackingTeam) {
			return 0;
		}
		// && binds tighter than ||, so a dead ball gives 2 to the attacking team whoever holds it.
		return ballOwner != null && ballOwner[12] == team || Units.turnState == Units.DEAD ? 2 : 1;
	}

	/** 0 the team attacks the goal at y 32015, 1 the goal at y 0; ends change each half (in a shootout the kicking side attacks y 32015). */
	public static int getAttackDirection(int team) {
		// The parity of the period flips the ends each half. In period 4 the kick index decides
		// instead.
		return (team ^ (Units.period == 4 ? Units.kickIndex : Units.period)) & 1;
	}

	/** Units a frame of a pass of that length: faster for long and through balls, slower when tired. */
	public static int getPassSpeed(int[] player, int length, boolean through) {
		// For example, a length of 11000 gives 200 + 500 = 700, and a through ball adds an eighth,
		// giving 787. Stamina scales this from 236/256 at 0 up to 256/256 at 20480.
		int speed = 200 + length / 22;
		if (through) {
			speed += speed >> 3;
		}
		if (player != null) {
			speed = speed * (236 + (player[79] >> 10)) >> 8;
		}
		return speed;
	}

	/** Units a frame of a kick of that length with strength k (4 a firm kick, more for shots). */
	public static int scaleDistance(int length, int k) {
		// For example, k 4 and a length of 3200 give 8 * (240 + 100) >> 3 = 340.
		return (k + 4) * (240 + length / 32) >> 3;
	}

	/** Curve and lift of a shot: 0 low, 1 chip, 2 curled, 3 driven flat. */
	public static void prepareShot(int[] from, int[] to, int kickType) {
		int length = MathUtil.flatDistance(from, to);
		curveX = 0;
		curveY = length / 40;
		if (kickType == 1) {
			curveY = length / 7;
		} else if (kickType == 2) {
			// bend out, away from the middle, so that the ball curls in
			curveX = (from[0] < 12311) == (to[1] > from[1]) ? length / 10 : -length / 10;
		} else if (kickType == 3) {
			curveY = 0;
		}
	}

	/** Curve and lift of a pass: along the ground unless lofted (kick type 1) or long; kick type 2 bends it. */
	public static void preparePass(int[] from, int[] to, int kickType) {
		int length = MathUtil.flatDistance(from, to);
		// The steps are counted at an untired player's speed and are at least 1.
		int steps = MathUtil.max(1, length / getPassSpeed(null, length, false));
		curveX = kickType == 2 ? length / 12 : 0;
		// Under gravity g, a flight of T frames peaks at g * T * T / 8, so 20 steps lift it to
		// 1000.
		curveY = kickType == 1 || length > 14000 ? GRAVITY * steps * steps / 8 : 0;
	}

	static boolean isInside(int x, int y) {
		return x >= 0 && x <= WIDTH && y >= 0 && y <= LENGTH;
	}

	/** Puts the ball at a player's feet (or in a goalkeeper's hands). */
	static void giveBall(int[] player, boolean hands) {
		// Only one player may have the flag, so the previous holder loses it.
		if (ballOwner != null) {
			ballOwner[6] &= ~HAS_BALL;
		}
		ballOwner = player;
		player[6] |= HAS_BALL;
		player[21] = 0;
		ball[6] = AT_FEET | HIDDEN | (hands ? IN_HANDS : 0);
		// Bit 0 holds the team and the higher bits hold the index. Team 1, index 7 gives 15.
		ball[10] = player[12] & 1 | player[9] << 1;
		ball[11] = player[12];
		ball[3] = ball[4] = ball[5] = 0;
		placeBall();
	}

	/** Kicks the ball from where it is to (x, y, z) in that many steps with the prepared curve. */
	static void kick(int[] player, int x, int y, int z, int steps, int flags) {
		if (ballOwner != null) {
			ballOwner[6] &= ~HAS_BALL;
		}
		ballOwner = null;
		ball[6] = KICKED | flags;
		ball[7] = 0;
		// A flight always has at least two steps.
		ball[8] = MathUtil.max(2, steps);
		ball[10] = player[12] & 1 | player[9] << 1;
		ball[11] = player[12];
		Config.initFlight(ball, 1, ball[8], ball[0], ball[1], ball[2], x, y, z, curveX, curveY);
		Units.bounceX = x;
		Units.bounceY = y;
		// The kicker cannot touch the ball for 5 frames, so he does not take it straight back.
		player[19] = 5;
		GameCanvas.playSoundEffect(2);
	}

	/** Keeps the ball at the holder's feet, a little ahead of him, or in his hands. */
	static void placeBall() {
		int[] p = ballOwner;
		int reach = (ball[6] & IN_HANDS) != 0 ? 60 : 130;
		// The shift by 16 scales back the sine and cosine, which carry 16 fraction bits.
		ball[0] = p[0] + (MathUtil.cos(Units.heading(p)) * reach >> 16);
		ball[1] = p[1] + (MathUtil.sin(Units.heading(p)) * reach >> 16);
		ball[2] = (ball[6] & IN_HANDS) != 0 ? 150 : 0;
	}

	/**
	 * One frame of the ball: held, along its kicked flight, or free (gravity, bounce, rolling); the net stops it.
	 * Returns what it crossed this frame: 0 nothing, 1 the goal line into a goal, 2 a touchline, 3 a goal line.
	 */
	static int advanceBall() {
		int[] b = ball;
		int oldX = b[0];
		int oldY = b[1];
		if (ballOwner != null) {
			placeBall();
			if ((b[6] & IN_HANDS) != 0 || isInside(b[0], b[1])) {
				return 0;
			}
			// dribbled over a line: the ball runs on from the holder's feet and is out
			ballOwner[6] &= ~HAS_BALL;
			ballOwner[19] = 12;
			// The ball keeps the holder's last step, scaled by 16 like every ball velocity.
			b[3] = ballOwner[3] << 4;
			b[4] = ballOwner[4] << 4;
			b[6] = LOOSE;
			ballOwner = null;
		} else if ((b[6] & KICKED) != 0) {
			int oldZ = b[2];
			Config.stepFlight(b, 1, ++b[7]);
			// The velocity is taken from this frame's movement, so the free ball carries on
			// smoothly when the flight ends.
			b[3] = b[0] - oldX << 4;
			b[4] = b[1] - oldY << 4;
			b[5] = b[2] - oldZ << 4;
			if (b[7] >= b[8]) {
				// the flight is over: the ball goes on, slowed, from its last step
				b[6] = b[6] & ~KICKED | LOOSE;
				b[3] /= 2;
				b[4] /= 2;
			}
		} else if ((b[6] & LOOSE) != 0) {
			b[0] += b[3] >> 4;
			b[1] += b[4] >> 4;
			b[2] += b[5] >> 4;
			// Gravity acts while the ball is in the air or still rising.
			if (b[2] > 0 || b[5] > 0) {
				b[5] -= GRAVITY << 4;
			}
			if (b[2] <= 0) {
				b[2] = 0;
				// A ball falling faster than 960 (60 units a frame) bounces. It keeps 45% of its
				// fall and 80% of its ground speed, so -1600 bounces at 720. A slower ball rolls.
				if (b[5] < -GRAVITY * 48) {
					b[5] = -b[5] * 45 / 100;
					b[3] = b[3] * 4 / 5;
					b[4] = b[4] * 4 / 5;
				} else {
					// rolling
					b[5] = 0;
					b[3] = b[3] * 7 / 8;
					b[4] = b[4] * 7 / 8;
					// Below 64 (4 units a frame) the ball stops. Its LOOSE and SHOT flags are
					// cleared, so it counts as still.
					if (MathUtil.abs(b[3]) + MathUtil.abs(b[4]) < 64) {
						b[3] = b[4] = 0;
						b[6] &= ~(LOOSE | SHOT);
					}
				}
			} else if (b[5] < 0) {
				// The landing spot is recomputed every frame while the ball falls.
				landingSpot();
			}
		}
		int line = 0;
		// A crossing counts only from inside the field, not from inside a goal. It is a goal only
		// when the ball is under the bar and between the posts.
		if (inGoal(oldX, oldY) == 0 && (b[1] < 0 || b[1] > LENGTH) && isInside(oldX, oldY)) {
			line = inGoal(b[0], b[1]) != 0 && b[2] < BAR ? 1 : 3;
		} else if ((b[0] < 0 || b[0] > WIDTH) && oldX >= 0 && oldX <= WIDTH && oldY >= 0 && oldY <= LENGTH) {
			line = 2;
		}
		// Inside the goal the ball is held in the net, both for this frame's goal and while the
		// goal is celebrated.
		if (inGoal(b[0], b[1]) != 0 && (line == 1 || isGoalScored())) {
			// the net: depth 700, sides at the posts, roof at the bar
			int back = b[1] < 0 ? -700 : LENGTH + 700;
			if (b[1] < 0 ? b[1] < back : b[1] > back) {
				b[1] = back;
				b[3] = b[4] = b[5] = 0;
				b[6] = 0;
			}
			b[0] = MathUtil.clamp(b[0], POST_LEFT + 60, POST_RIGHT - 60);
			b[2] = MathUtil.min(b[2], BAR - 60);
		}
		return line;
	}

	/** Where a free ball in the air will come down: the spot the view marks. */
	static void landingSpot() {
		int[] b = ball;
		int g = GRAVITY << 4;
		// This solves z + v*t - g*t*t/2 = 0 for t, in units of 16. A ball at rest at height 160
		// lands in (0 + sqrt(2*320*2560)) / 320 = 4 frames.
		int frames = (b[5] + MathUtil.sqrt(b[5] * b[5] + 2 * g * (b[2] << 4))) / g;
		Units.bounceX = b[0] + (b[3] * frames >> 4);
		Units.bounceY = b[1] + (b[4] * frames >> 4);
	}

	/** -1 or 1 when (x, y) is behind the goal line at y 0 or y 32015 between the posts, else 0. */
	static int inGoal(int x, int y) {
		// A ball exactly on a post's x is not in the goal.
		if (x <= POST_LEFT || x >= POST_RIGHT) {
			return 0;
		}
		return y < 0 ? -1 : y > LENGTH ? 1 : 0;
	}
}
