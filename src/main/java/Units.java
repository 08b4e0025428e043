/**
 * The match: its phases, clock, sides and rules, one frame at a time.
 * Phases (matchPhase/phaseStep): 1 stoppages (step 2 kick-off view, 4 period start text, 8 goal, 20 after a goal),
 * 2 open play, 4 period end, 6 corner, 9 throw-in, 17 goal kick (step 25: the taker goes to the ball and plays it),
 * 15 the result.
 */
final class Units {
	public static Unit[] teams;
	public static int[] selected;
	public static int matchPhase;
	public static int phaseStep;
	public static int attackingTeam;
	public static int[] setPieceTaker;
	public static int[] passTarget;
	public static int period;
	public static int minute;
	public static int second;
	public static int addedMinutes;
	public static int[] periodStartMinute = {0, 45, 90, 105, 120};
	public static int[] periodLengthMinute = {45, 45, 15, 15, 0};
	public static int gameMode;
	public static int kickIndex;
	public static boolean[][] penaltyResults = new boolean[2][5];
	public static int[] goalScorer;
	public static int[] eventPlayer;
	public static int[] bookedPlayer;
	public static int highlightTeam;
	public static int highlightIndex;
	public static int goalType;
	public static int aimType;
	public static int kickType;
	public static int bounceX;
	public static int bounceY;
	public static int[] offsideLine = new int[2];
	public static int messagePhase;
	public static int messageStep;
	public static int messageKind;
	public static int endReason;
	public static int winner;
	public static int turnState;
	public static int seed;
	/** turnState values: the ball in play, out (restart to come), in the goal, the period over, kick-off to take. */
	static final int LIVE = 1;
	static final int DEAD = 2;
	static final int GOAL = 3;
	static final int OVER = 4;
	static final int KICKOFF = 5;
	/** Actions (player[28]): sliding, diving, celebrating. */
	static final int SLIDE = 3;
	static final int DIVE = 4;
	static final int CELEBRATE = 6;
	/** The restart step of phases 6, 9 and 17: set pieces with aiming add their own steps. */
	static final int RESTART = 25;
	/** Kick-off places, own goal at y 0: goalkeeper, 4 defenders, 4 midfielders, 2 forwards. */
	static final short[] SHAPE = {12311, 500, 4200, 6500, 9600, 5600, 15000, 5600, 20400, 6500,
			4200, 11500, 9600, 10500, 15000, 10500, 20400, 11500, 9800, 14800, 14800, 14800};
	static int phaseTimer;
	static int clockHalf;
	static int previousKeys;
	static int firstKickoff;
	static int restartPhase;
	static int restartTeam;
	static boolean saveJudged;
	static final int[] spot = new int[3];
	static final int[] aimPoint = new int[80];
	/** Set-piece steps: the meter, the run-up, a penalty on its way. */
	static final int METER = 28;
	static final int RUN_UP = 18;
	static final int FOLLOW = 19;
	/** A player played to while offside, until the ball is touched again. */
	static int[] offsidePlayer;
	/** The set piece (5 free kick, 8 penalty) of the shot in flight, 0 for none. */
	static int setPieceShot;
	/** The goalkeeper's dive at a penalty: -1 toward x 0, 1 the other way, 0 he stands. */
	static int diveDir;
	/** The meter's result: the kick's length in per cent of the aimed one and its sideways error. */
	static int reach;
	static int error;
	static boolean touchAim;

	public static void init() {
		teams = new Unit[] {new Unit(), new Unit()};
	}

	/** Clears the match (and takes the game mode when one is given). */
	public static void reset(int mode) {
		if (mode > 0) {
			gameMode = mode;
		}
		for (int t = 0; t < 2; t++) {
			Unit side = teams[t];
			side.finished = side.acted = side.queued = side.locked = false;
			side.flags = side.cursorActive = 0;
			side.controlledPlayer = side.passReceiver = side.throughReceiver = null;
			Engine.teamStats[t][6] = Engine.teamStats[t][15] = 0;
			for (int i = 0; i < 11; i++) {
				int[] p = Engine.players[t][i];
				for (int k = 0; k < p.length; k++) {
					p[k] = 0;
				}
				// p[9] keeps the index and p[12] the side; p[32] and p[33] use -1 for none.
				p[9] = i;
				p[12] = t;
				p[32] = p[33] = -1;
			}
		}
		for (int k = 0; k < Engine.ball.length; k++) {
			Engine.ball[k] = 0;
		}
		matchPhase = phaseStep = period = minute = second = addedMinutes = 0;
		winner = endReason = turnState = goalType = kickIndex = previousKeys = clockHalf = setPieceShot = 0;
		goalScorer = eventPlayer = bookedPlayer = setPieceTaker = passTarget = null;
		Engine.lastScorer = Engine.ballOwner = null;
	}

	/** Match loading: 0 the squads' records, 1 the toss and kick-off places, 2 the clock and the first phase. */
	public static void stepUnit(int step) {
		switch (step) {
		case 0:
			reset(gameMode);
			for (int t = 0; t < 2; t++) {
				for (int i = 0; i < 11; i++) {
					int[] p = Engine.players[t][i];
					p[79] = 25600 - MathUtil.nextInt() % 2500;
					p[53] = MathUtil.nextInt() & 0x7f;
					// Goalkeepers have a lower base pace: 150 against 165.
					p[18] = (i == 0 ? 150 : 165) + MathUtil.nextInt() % 20;
					p[14] = SHAPE[i * 2];
					p[15] = SHAPE[i * 2 + 1];
					// In training every opponent but the goalkeeper is absent (p[52] 2).
					if (gameMode == 2 && t != userTeam() && i > 0) {
						p[52] = 2;
					}
				}
				// Player 10 of each side gets bit 0x80000, which startMeter and meterResult read
				// as the star.
				Engine.players[t][10][6] |= 0x80000;
			}
			break;
		case 1:
			// In training the user kicks off; otherwise a toss decides.
			firstKickoff = gameMode == 2 ? userTeam() : MathUtil.nextInt() & 1;
			kickoff(firstKickoff);
			break;
		default:
			addedMinutes = 1 + MathUtil.nextInt() % 3;
			PitchView.resetMessageKeys();
			setPhase(1, 2);
			if (gameMode == 2) {
				startTraining();
			}
			if (gameMode == 3) {
				startShootout();
			}
			break;
		}
	}

	/** One match frame: the phase's rules, the players' moves, the ball, possession and the lines. */
	public static void advanceTurn(boolean freshInput) {
		int keys = KeyState.keys;
		// A fresh input counts nothing as newly pressed. previousKeys still updates, so the next
		// frame's presses are right.
		int pressed = freshInput ? 0 : keys & ~previousKeys;
		previousKeys = keys;
		if ((pressed & 128) != 0 && Engine.status(turnState) == 2) {
			teams[userTeam()].acted = true;
		}
		phaseTimer++;
		switch (matchPhase) {
		case 1:
			stoppage();
			break;
		case 2:
			openPlay(keys, pressed);
			break;
		case 3:
			trainingMessage(pressed);
			break;
		case 4:
			if (phaseTimer > 48) {
				endPeriod();
			}
			break;
		case 5:
		case 6:
		case 8:
		case 9:
		case 17:
			restart(keys, pressed);
			break;
		case 12:
			booking();
			break;
		case 18:
			shootout();
			break;
		case 15:
			if (phaseTimer > 60) {
				short own = Engine.teamStats[userTeam()][6];
				short other = Engine.teamStats[opponentTeam()][6];
				// winner is 1 for the user's side, 2 for the other and 3 for a draw, from the
				// goals in teamStats[..][6].
				winner = own > other ? 1 : own < other ? 2 : 3;
				endReason = 15;
				teams[0].finished = teams[1].finished = true;
			}
			break;
		default:
			break;
		}
		// Players and ball move every frame whatever the phase; possession, goals and lines count
		// only while the ball is live.
		movePlayers();
		int line = Engine.advanceBall();
		// line is 1 for a goal and 2 for the touchline; higher values are the goal line (see
		// ballOut).
		if (turnState == LIVE) {
			takeBall();
			if (gameMode == 2) {
				trainingPlay(line);
			} else if (line == 1) {
				goal();
			} else if (line > 1) {
				ballOut(line);
			}
		}
		for (int t = 0; t < 2; t++) {
			updateOffsideLine(t);
		}
		int[] c = teams[userTeam()].controlledPlayer;
		if (c != null) {
			// The set-piece taker counts as holding. c[32] and c[33] keep the indices of the pass
			// and through targets, -1 for none.
			boolean own = Engine.ballOwner == c || c == setPieceTaker && attackingTeam == c[12];
			int[] first = own ? Engine.getPassTarget(c) : null;
			int[] through = own ? Engine.getSecondTarget(c) : null;
			c[32] = first == null ? -1 : first[9];
			c[33] = through == null ? -1 : through[9];
		}
	}

	static void setPhase(int phase, int step) {
		matchPhase = phase;
		phaseStep = step;
		phaseTimer = 0;
	}

	static void whistle() {
		GameCanvas.playSoundEffect(1);
	}

	/** The kick-off view, the period's text, the goal and the walk back. */
	static void stoppage() {
		switch (phaseStep) {
		case 2:
			if (phaseTimer > 20) {
				setPhase(1, 4);
			}
			break;
		case 8:
			// After a goal (44 frames) a shootout goes to its next kick; a match kicks off with
			// the other side, then step 20.
			if (phaseTimer > 44 && period == 4) {
				nextKick();
			} else if (phaseTimer > 44) {
				kickoff(restartTeam);
				setPhase(1, 20);
			}
			break;
		case 5:
		case 31:
			booking();
			break;
		default:
			if (phaseTimer > 24) {
				whistle();
				if (phaseStep == 4) {
					// the first kick-off, or the second half's
					event(period == 0 ? 4 : 7);
				}
				setPhase(2, 0);
			}
			break;
		}
	}

	/** Everybody at the kick-off places of this half; the team kicks off from the centre spot. */
	static void kickoff(int team) {
		Engine.ballOwner = null;
		for (int t = 0; t < 2; t++) {
			for (int i = 0; i < 11; i++) {
				int[] p = Engine.players[t][i];
				int y = p[15];
				// The other side's forwards (9 and 10) stand back at 12800, behind halfway
				// (16007).
				if (t != team && i > 8) {
					y = 12800;
				}
				place(p, toPitchX(t, p[14]), toPitchY(t, y));
				p[6] &= ~Engine.HAS_BALL;
				p[19] = p[20] = p[21] = p[28] = 0;
			}
		}
		int[] kicker = penaltyTaker(team);
		// The taker stands on the centre x, 130 back from halfway.
		place(kicker, 12311, 16007 - 130 * forward(team));
		Engine.giveBall(kicker, false);
		attackingTeam = team;
		turnState = KICKOFF;
		setPieceTaker = passTarget = offsidePlayer = null;
		for (int t = 0; t < 2; t++) {
			teams[t].passReceiver = teams[t].throughReceiver = null;
			// Each side's controlled player becomes the one nearest the ball; the kicking side's
			// is then the taker.
			teams[t].controlledPlayer = bestPlaced(t, null);
		}
		teams[team].controlledPlayer = kicker;
	}

	/**
	 * A player's facing as PitchView reads it (record field 22: 0 to the right of the screen, +y) from an angle of
	 * MathUtil's (0 along +x, down the screen), and back.
	 */
	static int facing(int angle) {
		// Angles are 256 to a turn, and facing is the angle less a quarter turn: angle 64 (+y)
		// gives facing 0, angle 0 (+x) gives 192.
		return angle - 64 & 255;
	}

	static int heading(int[] p) {
		return p[22] + 64 & 255;
	}

	static void place(int[] p, int x, int y) {
		p[0] = p[16] = x;
		p[1] = p[17] = y;
		p[2] = p[23] = 0;
		p[22] = facing(forward(p[12]) > 0 ? 64 : 192);
	}

	/** +1 when the team attacks toward y 32015, -1 toward y 0. */
	static int forward(int team) {
		return Engine.getAttackDirection(team) == 0 ? 1 : -1;
	}

	static int attackGoalY(int team) {
		return forward(team) > 0 ? Engine.LENGTH : 0;
	}

	static int toPitchX(int team, int x) {
		// Mirrored for a side attacking toward y 0, so SHAPE and the other own-goal figures serve
		// both sides.
		return forward(team) > 0 ? x : Engine.WIDTH - x;
	}

	static int toPitchY(int team, int y) {
		return forward(team) > 0 ? y : Engine.LENGTH - y;
	}

	static void tickClock() {
		// clockHalf carries half a second, so frames add 1 and 2 seconds in turn: 3 game seconds
		// per 2 frames. A 45-minute period therefore takes 1800 frames plus the added minutes.
		clockHalf += 3;
		second += clockHalf >> 1;
		clockHalf &= 1;
		if (second >= 60) {
			second -= 60;
			minute++;
		}
		// minute restarts at 0 each period; training never ends here on the clock.
		if (gameMode != 2 && minute >= periodLengthMinute[period] + addedMinutes) {
			whistle();
			turnState = OVER;
			stopAll();
			setPhase(4, 0);
			if (period == 0) {
				event(6);
			}
		}
	}

	static void event(int type) {
		PitchView.resetMessageKeys();
		PitchView.selectEventMessage(true, type);
	}

	/** After half time the second half kicks off with ends changed; after the second half the result. */
	static void endPeriod() {
		if (period == 0) {
			period = 1;
			minute = second = 0;
			addedMinutes = 2 + MathUtil.nextInt() % 3;
			for (int t = 0; t < 2; t++) {
				for (int i = 0; i < 11; i++) {
					// Stamina gets 6000 back at half time, up to full.
					Engine.players[t][i][79] = MathUtil.min(25600, Engine.players[t][i][79] + 6000);
				}
			}
			// The side that did not take the first kick-off takes the second half's.
			kickoff(firstKickoff ^ 1);
			setPhase(1, 2);
			event(2);
		} else {
			setPhase(15, 0);
			event(3);
		}
	}

	static void openPlay(int keys, int pressed) {
		if (turnState == LIVE) {
			tickClock();
			if (matchPhase != 2) {
				return;
			}
		}
		if (turnState == DEAD) {
			// phaseTimer was cleared when the ball went out, so the restart comes 14 frames later.
			if (phaseTimer > 14) {
				startRestart();
			}
			teamPlay(0);
			teamPlay(1);
			return;
		}
		userControl(keys, pressed);
		teamPlay(0);
		teamPlay(1);
	}

	/** The user's controlled player: runs with the arrows, passes, plays through, shoots, switches and slides. */
	static void userControl(int keys, int pressed) {
		int[] c = teams[userTeam()].controlledPlayer;
		int[] holder = Engine.ballOwner;
		if (c == null || c[20] > 0 && c[28] == SLIDE) {
			// During a slide the player has no control. He wins the ball from an opponent within
			// 300, or fouls an opponent within 260 whose p[19] still runs.
			if (c != null && holder != null && holder[12] != c[12] && MathUtil.distance(c, holder) < 300 * 300) {
				tackle(c, holder, 100);
			} else if (c != null && holder == null && turnState == LIVE) {
				// a slide into a player who has just played the ball is late
				int[] kicker = Engine.players[Engine.ball[10] & 1][Engine.ball[10] >> 1];
				if (kicker[12] != c[12] && kicker[19] > 0 && MathUtil.distance(c, kicker) < 260 * 260) {
					foul(c, kicker, 50);
				}
			}
			return;
		}
		int direction = direction(keys);
		// A kick-off goes live on any arrow or any newly pressed key.
		if (turnState == KICKOFF && (direction >= 0 || pressed != 0)) {
			turnState = LIVE;
		}
		if (Engine.ballOwner == c) {
			if ((Engine.ball[6] & Engine.IN_HANDS) != 0) {
				playRestart(c, keys, pressed);
			} else if ((pressed & 16) != 0) {
				pass(c, Engine.getPassTarget(c), false);
			} else if ((pressed & 1024) != 0) {
				pass(c, Engine.getSecondTarget(c), true);
			} else if ((pressed & 2048) != 0) {
				// Keys 8 and 4 aim 900 toward one post or the other.
				shoot(c, 12311 + ((keys & 8) != 0 ? 900 : (keys & 4) != 0 ? -900 : 0), 0);
			} else {
				run(c, direction, 92);
			}
			return;
		}
		if ((pressed & 16) != 0) {
			// Without the ball, the pass key switches to the best-placed other player.
			teams[userTeam()].controlledPlayer = bestPlaced(userTeam(), c);
		} else if ((pressed & 2048) != 0 && c[20] == 0) {
			// A slide lasts 9 frames and needs him free of any action.
			c[28] = SLIDE;
			action(c, 8, 9);
		} else if (direction < 0 && c == teams[c[12]].passReceiver && (Engine.ball[6] & Engine.KICKED) != 0) {
			moveTo(c, bounceX, bounceY, 100);
		} else {
			run(c, direction, 100);
			if (holder != null && holder[12] != c[12] && MathUtil.distance(c, holder) < 180 * 180) {
				tackle(c, holder, 4);
			}
		}
	}

	/** The angle of the held arrows in pitch terms (screen left/right is y, up/down is x), -1 for none. */
	static int direction(int keys) {
		int dx = ((keys & 8) != 0 ? 1 : 0) - ((keys & 4) != 0 ? 1 : 0);
		int dy = ((keys & 2) != 0 ? 1 : 0) - ((keys & 1) != 0 ? 1 : 0);
		return dx == 0 && dy == 0 ? -1 : MathUtil.angleOf(dx, dy);
	}

	static void run(int[] p, int direction, int speed) {
		if (direction < 0) {
			moveTo(p, p[0], p[1], 0);
		} else {
			p[22] = facing(direction);
			// The target is 1000 ahead; cos and sin are taken here as fractions of 65536, hence >>
			// 16.
			moveTo(p, p[0] + (MathUtil.cos(direction) * 1000 >> 16), p[1] + (MathUtil.sin(direction) * 1000 >> 16), speed);
		}
	}

	static void moveTo(int[] p, int x, int y, int speed) {
		p[16] = x;
		p[17] = y;
		p[23] = speed;
	}

	static void action(int[] p, int animation, int frames) {
		setAnimation(p, animation);
		p[20] = frames;
	}

	static void setAnimation(int[] p, int animation) {
		if (p[63] != animation) {
			p[63] = animation;
			// The frame restarts only when the animation changes.
			p[62] = 0;
		}
	}

	/** The computer's part of one side: its goalkeeper, its holder, the chaser, the receiver and the shape. */
	static void teamPlay(int t) {
		int[] holder = Engine.ballOwner;
		boolean own = holder != null && holder[12] == t;
		int[] user = t == userTeam() ? teams[t].controlledPlayer : null;
		int[] chaser = null;
		if (turnState == LIVE && !own) {
			chaser = bestPlaced(t, user);
			// On the user's side nobody chases if the nearest player is farther from the holder
			// than the user's player or than 2500 (distances are squared).
			if (user != null && holder != null && MathUtil.distance(chaser, holder) > MathUtil.min(MathUtil.distance(user, holder), 2500 * 2500)) {
				chaser = null;
			}
			if (t != userTeam()) {
				teams[t].controlledPlayer = chaser;
			}
		}
		for (int i = 0; i < 11; i++) {
			int[] p = Engine.players[t][i];
			// Skipped: the user's player, anyone busy in an action, absent or sent-off players,
			// and the taker while the ball is dead.
			if (p == user || p[20] > 0 && p[28] != 0 || p[52] == 2 || p == setPieceTaker && turnState == DEAD) {
				continue;
			}
			if (p == holder) {
				if (turnState == LIVE || turnState == KICKOFF) {
					holderPlay(p);
				}
			} else if (i == 0) {
				keeperPlay(p);
			} else if (p == teams[t].passReceiver && (Engine.ball[6] & Engine.KICKED) != 0) {
				moveTo(p, bounceX, bounceY, 100);
			} else if (p == chaser) {
				int[] to = ballPoint();
				moveTo(p, to[0], to[1], 100);
				if (holder != null && MathUtil.distance(p, holder) < 240 * 240) {
					// The computer's tackles get Screen.level extra per cent a frame.
					tackle(p, holder, t == userTeam() ? 3 : 3 + Screen.level);
				}
			} else {
				shape(p, own);
			}
		}
	}

	/** Where the ball will be for a chaser: its holder, where a kicked ball ends, or a little ahead of a loose ball. */
	static int[] ballPoint() {
		// The result is the shared spot array, also written by pass, shoot, pitchPoint and
		// ballOut, so read it before any of those run again.
		int[] b = Engine.ball;
		if (Engine.ballOwner != null) {
			spot[0] = b[0];
			spot[1] = b[1];
		} else if ((b[6] & Engine.KICKED) != 0) {
			spot[0] = bounceX;
			spot[1] = bounceY;
		} else {
			// A loose ball is led by half its velocity.
			spot[0] = b[0] + (b[3] >> 1);
			spot[1] = b[1] + (b[4] >> 1);
		}
		return spot;
	}

	/** The outfield player of the team nearest to where the ball will be (not the one given). */
	static int[] bestPlaced(int t, int[] not) {
		int[] to = ballPoint();
		int[] best = null;
		int bestDistance = Integer.MAX_VALUE;
		// Outfield players only. Returns null when every outfield player is absent; on a tie the
		// lower index stays.
		for (int i = 1; i < 11; i++) {
			int[] p = Engine.players[t][i];
			int d = MathUtil.distanceTo(p, to[0], to[1]);
			if (p != not && p[52] != 2 && d < bestDistance) {
				bestDistance = d;
				best = p;
			}
		}
		return best;
	}

	/** A player's place in the team's shape, shifted toward the ball, up the pitch with the ball and back without. */
	static void shape(int[] p, boolean own) {
		int t = p[12];
		int ballX = toPitchX(t, Engine.ball[0]);
		int ballY = toPitchY(t, Engine.ball[1]);
		// In own-goal terms: 30% of the ball's sideways offset and 55% of its offset from halfway,
		// plus 2200 up the pitch with the ball or 800 back without it.
		int x = p[14] + (ballX - 12311) * 3 / 10;
		int y = p[15] + (ballY - 16007) * 55 / 100 + (own ? 2200 : -800);
		// Without the ball, players below index 9 stay 600 goal-side of the ball; with it, the
		// forwards stay 2500 ahead of it.
		if (!own && p[9] < 9) {
			y = MathUtil.min(y, ballY - 600);
		} else if (own && p[9] >= 9) {
			y = MathUtil.max(y, ballY + 2500);
		}
		x = toPitchX(t, MathUtil.clamp(x, 800, Engine.WIDTH - 800));
		y = toPitchY(t, MathUtil.clamp(y, 1500, 30000));
		if (own) {
			// a runner stays onside
			int line = offsideLine[t ^ 1];
			// The limit is the defenders' line but never short of halfway, and 150 inside it,
			// since a player in his own half is onside.
			y = forward(t) > 0 ? MathUtil.min(y, MathUtil.max(line, 16007) - 150) : MathUtil.max(y, MathUtil.min(line, 16007) + 150);
		}
		// 90% when more than 3000 away, else 60%.
		moveTo(p, x, y, MathUtil.distanceTo(p, x, y) > 3000 * 3000 ? 90 : 60);
	}

	/** The goalkeeper: on his line between the posts, out to a loose ball near him, across to a shot; saves. */
	static void keeperPlay(int[] p) {
		int t = p[12];
		int[] b = Engine.ball;
		int goalY = attackGoalY(t ^ 1);
		int out = forward(t);
		int x = MathUtil.clamp(12311 + (b[0] - 12311) / 5, Engine.POST_LEFT + 250, Engine.POST_RIGHT - 250);
		// Across at a fifth of the ball's offset, 250 inside the posts; 700 off his line when the
		// ball is within 8000 of it, else 350.
		int y = goalY + out * (MathUtil.abs(b[1] - goalY) < 8000 ? 700 : 350);
		// A shot moving toward his goal sends him to where it will land, up to 300 outside a post.
		if (Engine.ballOwner == null && (b[6] & Engine.SHOT) != 0 && b[4] * out < 0) {
			x = MathUtil.clamp(bounceX, Engine.POST_LEFT - 300, Engine.POST_RIGHT + 300);
			saveShot(p, goalY);
		} else if (turnState == LIVE && Engine.ballOwner == null && inBox(t, b[0], b[1]) && MathUtil.distance(p, b) < 3500 * 3500) {
			x = b[0];
			y = b[1];
		}
		moveTo(p, x, y, 100);
	}

	static boolean inBox(int t, int x, int y) {
		// inBox(t) is the box team t defends: 6150 either side of the centre x and 5030 out from
		// t's goal line.
		return MathUtil.abs(x - 12311) < 6150 && MathUtil.abs(y - attackGoalY(t ^ 1)) < 5030;
	}

	/** Once a shot is about to pass the goalkeeper: he catches it, parries it or is beaten, diving when it is wide of him. */
	static void saveShot(int[] p, int goalY) {
		int[] b = Engine.ball;
		int speed = MathUtil.sqrt(MathUtil.distanceTo(b, b[0] - (b[3] >> 4), b[1] - (b[4] >> 4)));
		// Judged once per shot (shoot and kickAimed clear saveJudged), when the ball is within one
		// frame's travel plus 200 of his line. speed is that travel, the velocity being kept in
		// sixteenths.
		if (saveJudged || MathUtil.abs(b[1] - goalY) - MathUtil.abs(p[1] - goalY) > speed + 200) {
			return;
		}
		saveJudged = true;
		int lateral = b[0] - p[0];
		int wide = MathUtil.abs(lateral);
		// the height when it passes him
		int high = MathUtil.max(0, b[2] + (b[5] >> 4));
		// Wider than 1100 or higher than 750, he cannot reach it.
		if (wide > 1100 || high > 750) {
			return;
		}
		if (wide > 250 && p[28] != DIVE) {
			// his left is a quarter turn from his facing
			int left = (MathUtil.cos(heading(p) + 64) * lateral >> 16) + (MathUtil.sin(heading(p) + 64) * (b[1] - p[1]) >> 16);
			p[28] = DIVE;
			action(p, left > 0 ? 4 : 5, 10);
		}
		// He is beaten when a roll of 100 reaches 100 - wide/10 - speed/25 - high/40. For example,
		// wide 600, speed 250 and high 200 leave 25, so he stops it about one time in four.
		if (MathUtil.nextInt() % 100 >= 100 - wide / 10 - speed / 25 - high / 40) {
			return;
		}
		if (wide < 500 && high < 400 && (MathUtil.nextInt() & 1) == 0) {
			Engine.giveBall(p, true);
			possession(p);
		} else {
			// parried away to the side, in play or out for a corner
			b[6] = Engine.LOOSE;
			b[3] = (lateral < 0 ? -1 : 1) * 160 << 4;
			b[4] = forward(p[12]) * 60 << 4;
			b[5] = 60 << 4;
			// His side touched the ball last, so over the goal line it is a corner; b[10] makes
			// him the last kicker.
			b[11] = p[12];
			b[10] = p[12] | p[9] << 1;
			p[19] = 6;
			GameCanvas.playSoundEffect(2);
		}
	}

	/** The computer with the ball: shoots in range, passes when pressed or after a while, else dribbles at goal. */
	static void holderPlay(int[] p) {
		if ((Engine.ball[6] & Engine.IN_HANDS) != 0 || turnState == KICKOFF) {
			// A held ball or a kick-off waits 14 frames on the ball (p[21]) before it is played.
			if (p[21] > 14) {
				distribute(p);
			}
			return;
		}
		int t = p[12];
		int goalY = attackGoalY(t);
		int toGoal = MathUtil.sqrt(MathUtil.distanceTo(p, 12311, goalY));
		int[] opponent = nearest(t ^ 1, p);
		int close = MathUtil.flatDistance(p, opponent);
		// Shoots from the third frame: always inside 4500, and one frame in six inside 8500.
		if (p[21] > 2 && toGoal < 8500 && (toGoal < 4500 || MathUtil.nextInt() % 6 == 0)) {
			shoot(p, 12311 + MathUtil.random() % 1200, (MathUtil.nextInt() & 1) * 2);
			return;
		}
		// Passes from the fifth frame when an opponent is within 900 (one time in three), or after
		// 24 frames; a marked mate is chosen only after 36 frames.
		if (p[21] > 4 && (close < 900 && MathUtil.nextInt() % 3 == 0 || p[21] > 24)) {
			int[] mate = Engine.findTarget(p, 2);
			if (mate != null && (!isMarked(mate) || p[21] > 36)) {
				pass(p, mate, false);
				return;
			}
		}
		int x = p[0] + (12311 - p[0]) / 3;
		if (close < 1600) {
			// Sidesteps 2500 away from an opponent nearer than 1600.
			x += p[0] > opponent[0] ? 2500 : -2500;
		}
		moveTo(p, MathUtil.clamp(x, 1200, Engine.WIDTH - 1200), goalY, 90);
	}

	static int[] nearest(int t, int[] to) {
		int[] best = null;
		for (int i = 0; i < 11; i++) {
			int[] p = Engine.players[t][i];
			if (p[52] != 2 && (best == null || MathUtil.distance(p, to) < MathUtil.distance(best, to))) {
				best = p;
			}
		}
		return best;
	}

	/** The computer plays a held or dead ball: to a free teammate, else long up the pitch. */
	static void distribute(int[] p) {
		int[] mate = Engine.findTarget(p, 2);
		// A free mate within 16000; otherwise a long ball 9000 ahead.
		if (mate != null && MathUtil.flatDistance(p, mate) < 16000) {
			pass(p, mate, false);
		} else {
			longBall(p);
		}
	}

	static void longBall(int[] p) {
		p[22] = facing(forward(p[12]) > 0 ? 64 : 192);
		pass(p, null, false);
	}

	/** The user's goalkeeper holds the ball: arrows turn him, fire passes, 1 plays it through, 3 kicks it long; else it goes by itself. */
	static void playRestart(int[] p, int keys, int pressed) {
		int direction = direction(keys);
		if (direction >= 0) {
			// The byte cast wraps the difference into -128..127, so he turns the short way, a
			// quarter of it each frame. With heading 0 and arrows at 200, (byte) 200 is -56, a
			// turn of -14.
			p[22] = facing(heading(p) + (byte) (direction - heading(p)) / 4);
			Engine.placeBall();
		}
		if ((pressed & 16) != 0) {
			pass(p, Engine.getPassTarget(p), false);
		} else if ((pressed & 1024) != 0) {
			pass(p, Engine.getSecondTarget(p), true);
		} else if ((pressed & 2048) != 0) {
			longBall(p);
		} else if (p[21] > 96) {
			distribute(p);
		}
	}

	/** Plays the ball to a teammate (leading him, or into the space ahead of him for a through ball) or ahead. */
	static void pass(int[] p, int[] mate, boolean through) {
		int[] b = Engine.ball;
		int t = p[12];
		if (mate == null) {
			// With no mate, the ball goes 9000 along his heading.
			spot[0] = p[0] + (MathUtil.cos(heading(p)) * 9000 >> 16);
			spot[1] = p[1] + (MathUtil.sin(heading(p)) * 9000 >> 16);
		} else {
			int length = MathUtil.flatDistance(b, mate);
			int steps = length / Engine.getPassSpeed(p, length, through);
			// Leads the mate by his velocity times the flight's frames; a through ball goes 2600
			// further toward goal.
			spot[0] = mate[0] + mate[3] * steps;
			spot[1] = mate[1] + mate[4] * steps + (through ? forward(t) * 2600 : 0);
		}
		spot[0] = MathUtil.clamp(spot[0], 300, Engine.WIDTH - 300);
		spot[1] = MathUtil.clamp(spot[1], 300, Engine.LENGTH - 300);
		int length = MathUtil.flatDistance(b, spot);
		p[22] = facing(MathUtil.angle(p, spot));
		Engine.preparePass(b, spot, mate == null || (b[6] & Engine.IN_HANDS) != 0 ? 1 : 0);
		Engine.kick(p, spot[0], spot[1], 0, length / Engine.getPassSpeed(p, length, through), 0);
		played(p, matchPhase == 9 ? 9 : 2);
		if (through) {
			teams[t].throughReceiver = mate;
		}
		teams[t].passReceiver = mate;
		if (t == userTeam() && mate != null) {
			teams[t].controlledPlayer = mate;
		}
		// Offside is judged only at the pass and only in open play; the mark holds until someone
		// gains possession.
		offsidePlayer = mate != null && matchPhase == 2 && !isOnside(t, mate) ? mate : null;
	}

	/** Shoots at the goal the player attacks, aiming across it at x, less accurate from far and when tired. */
	static void shoot(int[] p, int x, int type) {
		int[] b = Engine.ball;
		int goalY = attackGoalY(p[12]);
		// Aimed 400 beyond the goal line.
		spot[1] = goalY + forward(p[12]) * 400;
		spot[0] = x;
		int length = MathUtil.flatDistance(b, spot);
		// The spread grows with length / 12 and tiredness / 40: a fresh player 6000 away may be up
		// to 500 off.
		spot[0] += MathUtil.random() % (length / 12 + (25600 - p[79]) / 40 + 1);
		p[22] = facing(MathUtil.angle(p, spot));
		Engine.prepareShot(b, spot, type);
		Engine.kick(p, spot[0], spot[1], 40 + MathUtil.nextInt() % 380 + length / 50, length / Engine.scaleDistance(length, 6), Engine.SHOT);
		saveJudged = false;
		played(p, 2);
	}

	static void played(int[] p, int animation) {
		if (turnState == KICKOFF) {
			turnState = LIVE;
		}
		action(p, animation, 6);
		p[28] = 2;
	}

	/** A defender at the holder wins the ball with the chance given (per cent a frame). */
	static void tackle(int[] p, int[] holder, int chance) {
		// Neither player may be in his p[19] wait: the loser waits 14 frames and a new holder 8
		// (set in possession).
		if (holder[19] == 0 && p[19] == 0 && turnState == LIVE && (Engine.ball[6] & Engine.IN_HANDS) == 0
				&& (MathUtil.nextInt() % 100 < chance || p[28] == SLIDE && p[20] > 0)) {
			boolean slide = p[28] == SLIDE && p[20] > 0;
			// from behind (more than 124 degrees off the holder's facing) it is a foul: a slide always, else one time in six
			if (MathUtil.abs((byte) (MathUtil.angle(holder, p) - heading(holder))) > 88 && (slide || MathUtil.nextInt() % 6 == 0)) {
				foul(p, holder, slide ? 40 : 15);
				return;
			}
			Engine.giveBall(p, false);
			holder[19] = 14;
			possession(p);
		}
	}

	/** A loose ball goes to the nearest player who reaches it (the goalkeeper higher and further in his area). */
	static void takeBall() {
		if (Engine.ballOwner != null) {
			return;
		}
		int[] b = Engine.ball;
		int[] best = null;
		int bestDistance = Integer.MAX_VALUE;
		// a fast ball gets past a player it was not played to two times in three
		boolean fast = b[3] * b[3] + b[4] * b[4] > 250 * 250 * 256;
		for (int t = 0; t < 2; t++) {
			for (int i = 0; i < 11; i++) {
				int[] p = Engine.players[t][i];
				boolean keeper = i == 0 && inBox(t, p[0], p[1]);
				int reach = keeper ? 420 : 240;
				int d = MathUtil.distance(p, b);
				if (fast && !keeper && p != teams[t].passReceiver && MathUtil.nextInt() % 3 != 0) {
					continue;
				}
				// A goalkeeper in his own box reaches 420 and balls up to 620 high; others reach
				// 240 and 260. A player with p[19] still running cannot take it, and the nearest
				// wins.
				if (p[19] == 0 && p[52] != 2 && b[2] < (keeper ? 620 : 260) && d < reach * reach && d < bestDistance) {
					bestDistance = d;
					best = p;
				}
			}
		}
		if (best != null) {
			// Only a goalkeeper inside his box takes the ball into his hands.
			Engine.giveBall(best, best[9] == 0 && inBox(best[12], best[0], best[1]));
			possession(best);
		}
	}

	/** The team of this player has the ball: he is its controlled player; the user's side loses its receiver marks. */
	static void possession(int[] p) {
		int t = p[12];
		// Receiving a pass marked offside stops play instead of giving possession.
		if (p == offsidePlayer) {
			offside(p);
			return;
		}
		offsidePlayer = null;
		setPieceShot = 0;
		// When the computer's side wins the ball, the user's control moves to the best-placed
		// player of the user's side.
		if (t != attackingTeam && t != userTeam()) {
			teams[t ^ 1].controlledPlayer = bestPlaced(t ^ 1, null);
		}
		attackingTeam = t;
		teams[t].passReceiver = teams[t].throughReceiver = null;
		teams[t].controlledPlayer = p;
		p[19] = 8;
	}

	/** The ball went over a line: play stops, and the restart (throw-in, corner, goal kick) is decided. */
	static void ballOut(int line) {
		int[] b = Engine.ball;
		if (period == 4) {
			missed();
			return;
		}
		whistle();
		turnState = DEAD;
		phaseTimer = 0;
		int side = b[0] < 12311 ? 0 : Engine.WIDTH;
		if (line == 2) {
			restartPhase = 9;
			// b[11] is the side that touched the ball last; the other side throws in.
			restartTeam = b[11] ^ 1;
			spot[0] = side;
			spot[1] = MathUtil.clamp(b[1], 300, Engine.LENGTH - 300);
		} else {
			int goalY = b[1] < 16007 ? 0 : Engine.LENGTH;
			// The defender is the side whose own goal is at this end. Its last touch gives a
			// corner 150 in from the corner flag; otherwise a goal kick 1500 out.
			int defender = attackGoalY(0) == goalY ? 1 : 0;
			int into = goalY == 0 ? 1 : -1;
			if (b[11] == defender) {
				restartPhase = 6;
				restartTeam = defender ^ 1;
				spot[0] = side == 0 ? 150 : Engine.WIDTH - 150;
				spot[1] = goalY + into * 150;
			} else {
				restartPhase = 17;
				restartTeam = defender;
				spot[0] = side == 0 ? 10200 : 14400;
				spot[1] = goalY + into * 1500;
			}
		}
		// aimPoint keeps the restart spot and team, because spot is overwritten later (bestPlaced
		// writes it through ballPoint).
		aimPoint[0] = spot[0];
		aimPoint[1] = spot[1];
		aimPoint[12] = restartTeam;
		attackingTeam = restartTeam;
	}

	/** Puts the ball on the restart spot and sends the taker (the goalkeeper for a goal kick) to it. */
	static void startRestart() {
		int[] b = Engine.ball;
		b[0] = aimPoint[0];
		b[1] = aimPoint[1];
		b[2] = b[3] = b[4] = b[5] = b[6] = 0;
		int t = restartTeam;
		// The goalkeeper takes a goal kick and penaltyTaker a penalty; otherwise the best-placed
		// player takes it.
		setPieceTaker = restartPhase == 17 ? Engine.players[t][0] : restartPhase == 8 ? penaltyTaker(t) : bestPlaced(t, null);
		for (int i = 0; i < 2; i++) {
			teams[i].passReceiver = teams[i].throughReceiver = null;
			// In a shootout each side's goalkeeper is its controlled player, until the taker is
			// set below.
			teams[i].controlledPlayer = period == 4 ? Engine.players[i][0] : bestPlaced(i, null);
		}
		teams[t].controlledPlayer = setPieceTaker;
		// p[28] 11 marks a free-kick taker and 12 a penalty taker.
		setPieceTaker[28] = restartPhase == 5 ? 11 : restartPhase == 8 ? 12 : 0;
		aimType = kickType = 0;
		passTarget = null;
		setPhase(restartPhase, restartPhase == 8 ? 12 : RESTART);
	}

	/**
	 * Set pieces (phases 5 free kick, 6 corner, 8 penalty, 9 throw-in and aimed kicks, 17 goal kick): the taker walks
	 * to the ball (step 25, 12 at a penalty), aims (the user; the step of aimPhase), the meter runs (28), the run-up
	 * (18) and the kick; a penalty is followed (19) until it is in, out or held.
	 */
	static void restart(int keys, int pressed) {
		int[] p = setPieceTaker;
		int[] b = Engine.ball;
		if (phaseStep == RESTART || phaseStep == 12) {
			// The clock runs while the taker walks up, except in a shootout; the period may end
			// here.
			if (period < 4) {
				tickClock();
				if (matchPhase == 4) {
					return;
				}
			}
			// Throw-ins face the centre x and others a point a third of the way across; corners
			// face the goal line, others 3000 up the pitch.
			int face = MathUtil.angleOf((matchPhase == 9 ? 12311 : 12311 + (12311 - b[0]) / 3) - b[0], matchPhase == 6 ? attackGoalY(p[12]) - b[1] : forward(p[12]) * 3000);
			int x = b[0] - (MathUtil.cos(face) * 130 >> 16);
			int y = b[1] - (MathUtil.sin(face) * 130 >> 16);
			moveTo(p, x, y, 100);
			// Within 100, or after 36 frames, he is snapped into place; a throw-in is taken into
			// the hands.
			if (MathUtil.distanceTo(p, x, y) < 100 * 100 || phaseTimer > 36) {
				place(p, x, y);
				p[22] = facing(face);
				Engine.giveBall(p, matchPhase == 9);
				beginAim(p);
			}
		} else if (phaseStep == FOLLOW) {
			followPenalty();
		} else if (phaseStep == RUN_UP) {
			if (phaseTimer > 3) {
				kickAimed(p);
			}
		} else if (phaseStep == METER) {
			meterStep(pressed);
		} else if (p[12] == userTeam()) {
			aim(p, keys, pressed);
		} else {
			computerAim(p, keys);
		}
		// Nobody else moves during shootout kicks.
		if (period < 4) {
			teamPlay(0);
			teamPlay(1);
			setPieceShape();
		}
	}

	/** A goal: the score, the scorer, the banner and the celebration; the other side kicks off after it. */
	static void goal() {
		int[] b = Engine.ball;
		int goalY = b[1] < 16007 ? 0 : Engine.LENGTH;
		// The scoring side is the one attacking this end, whoever kicked; a scorer from the other
		// side makes it an own goal (type 2).
		int scoring = attackGoalY(0) == goalY ? 0 : 1;
		restartTeam = scoring ^ 1;
		// b[10] keeps the last kicker: his side in bit 0 and his index above it.
		int[] scorer = Engine.players[b[10] & 1][b[10] >> 1];
		Engine.teamStats[scoring][6]++;
		Engine.lastScorer = goalScorer = scorer;
		highlightTeam = scorer[12];
		highlightIndex = scorer[9];
		turnState = GOAL;
		stopAll();
		for (int i = 1; i < 11; i++) {
			int[] mate = Engine.players[scorer[12]][i];
			// Mates within 9000 gather round the scorer, spread by index.
			if (mate != scorer && MathUtil.distance(mate, scorer) < 9000 * 9000) {
				moveTo(mate, scorer[0] + (i - 5) * 90, scorer[1] + (i & 1) * 300 - 150, 80);
			}
		}
		scorer[28] = CELEBRATE;
		action(scorer, 6, 44);
		setPhase(1, 8);
		if (GameCanvas.musicOn) {
			// The goal sound plays only with music on.
			GameCanvas.playSound(0, 0);
		}
		if (period == 4) {
			record(true);
		}
		// the kind of goal for the commentary: an own goal, a penalty, a free kick or a corner straight in, a shot from
		// outside the box, a long run with the ball, a shot from close in (the last kick's flight starts where it was struck)
		int[] from = Config.table[1];
		int dx = from[1] - 12311;
		int dy = from[2] - goalY;
		boolean shot = (b[6] & Engine.SHOT) != 0;
		goalType = scorer[12] != scoring ? 2 : setPieceShot == 8 ? 9 : setPieceShot == 5 ? 7 : setPieceShot == 6 ? 6
				: shot && !inBox(scoring ^ 1, from[1], from[2]) ? 3 : scorer[21] > 60 ? 10 : shot && dx * dx + dy * dy < 2000 * 2000 ? 1 : 0;
		if (period != 4) {
			// a shootout's kicks have the shootout's own banner at its end
			event(scoring == userTeam() ? 10 : 11);
		}
	}

	static void stopAll() {
		for (int t = 0; t < 2; t++) {
			for (int i = 0; i < 11; i++) {
				int[] p = Engine.players[t][i];
				moveTo(p, p[0], p[1], 0);
			}
		}
	}

	/** Moves every player a frame toward where he goes, at his pace less tiredness; stamina and animation follow. */
	static void movePlayers() {
		for (int t = 0; t < 2; t++) {
			for (int i = 0; i < 11; i++) {
				int[] p = Engine.players[t][i];
				boolean busy = p[20] > 0;
				if (p[19] > 0) {
					p[19]--;
				}
				if (busy && --p[20] == 0) {
					p[28] = 0;
				}
				if (p == Engine.ballOwner) {
					p[21]++;
				}
				if (p[28] == 75) {
					// sent off, he walks to the nearer touchline and is gone
					moveTo(p, p[0] < 12311 ? -600 : Engine.WIDTH + 600, p[1], 40);
					// He stays at 75 until he is more than 500 beyond the touchline, then it is
					// cleared; his p[52] of 2 keeps him out of the selections.
					p[28] = p[0] > -500 && p[0] < Engine.WIDTH + 500 ? 75 : 0;
				}
				int dx = p[16] - p[0];
				int dy = p[17] - p[1];
				// Speed in units per frame is pace times the asked per cent, times 75% with no
				// stamina up to 100% at full. Pace 165 at 100% gives 165 when fresh and 165 *
				// 19200 / 25600 = 123 when exhausted.
				int speed = p[18] * p[23] / 100 * (19200 + (p[79] >> 2)) / 25600;
				if (p[28] == SLIDE && busy) {
					// A vector of about 256 along the heading; only its direction matters here.
					dx = MathUtil.cos(heading(p)) >> 8;
					dy = MathUtil.sin(heading(p)) >> 8;
					// A slide ignores the target: it runs along the heading at 25 per remaining
					// frame, 200 on its first frame down to 25.
					speed = 25 * p[20];
				} else if (busy || p == Engine.ballOwner && (Engine.ball[6] & Engine.IN_HANDS) != 0) {
					speed = 0;
				}
				int length = MathUtil.sqrt(dx * dx + dy * dy);
				int step = MathUtil.min(length, speed);
				p[3] = p[4] = 0;
				// Steps of 8 or less count as standing: no move and no turn.
				if (step > 8) {
					p[3] = dx * step / length;
					p[4] = dy * step / length;
					p[0] = MathUtil.clamp(p[0] + p[3], -600, Engine.WIDTH + 600);
					// Players may stand up to 600 beyond a touchline and 900 beyond a goal line.
					p[1] = MathUtil.clamp(p[1] + p[4], -900, Engine.LENGTH + 900);
					if (p[28] != SLIDE) {
						p[22] = facing(MathUtil.angleOf(dx, dy));
					}
				} else if (p != teams[userTeam()].controlledPlayer && p != Engine.ballOwner && !busy) {
					p[22] = facing(MathUtil.angle(p, Engine.ball));
				}
				// Stamina falls 14 a frame above 110 per frame, 2 when moving, and rises 5 at
				// rest, within 0 to 25600.
				p[79] = MathUtil.clamp(p[79] + (step > 110 ? -14 : step > 8 ? -2 : 5), 0, 25600);
				if (p == Engine.ballOwner && (Engine.ball[6] & Engine.IN_HANDS) != 0) {
					setAnimation(p, i == 0 ? 10 : 0);
				} else if (!busy) {
					setAnimation(p, step > 75 ? 1 : step > 8 ? 7 : i == 0 ? 3 : 0);
				}
			}
		}
	}

	/**
	 * Training (gameMode 2: PitchView draws no score, clock or offside, and its messages only as said here). The
	 * opponents are absent (p[52] 2, skipped like players sent off) but for their goalkeeper; there is no referee (no
	 * offside, fouls or cards), and goals in the user's own net and balls out give the user a restart. Screen.trainingMode: 0 free kicks, 1 corners,
	 * 2 throw-ins (DRILLS: the drill's set piece), 6 free practice; messageKind keeps it. Phase 3 holds the messages:
	 * messagePhase the set piece to come (453 ids 0 free kick, 1 corner, 2 goal kick, 3 throw-in, 19 with messageKind 6)
	 * or 1, with messageStep 31 "training over" (21), then the menu. A drill is TRIES tries: its instruction
	 * (messageStep 31, the one step a drill's message shows at), the user's set piece, then play until a goal (free
	 * kick, corner), a mate's ball (throw-in) or a miss (out, the goalkeeper's ball, 10 s); messageStep 30 is the pause
	 * after a try. Free practice (its messages show at any step, like a match's) kicks off and plays for a period's
	 * minutes; each ball out is announced, then restarted.
	 */
	static final int[] DRILLS = {5, 6, 9};
	static final int TRIES = 5;
	static int tries;

	static void startTraining() {
		tries = 0;
		messageKind = Screen.trainingMode;
		if (messageKind != 6) {
			drillTry();
		}
	}

	static void message(int phase, int step) {
		setPhase(3, 0);
		messagePhase = phase;
		messageStep = step;
	}

	/** A try of the drill: the ball on a spot of its set piece, the user's side placed around it, the instruction up. */
	static void drillTry() {
		int t = userTeam();
		int phase = DRILLS[Screen.trainingMode];
		int r = MathUtil.nextInt();
		int[] b = Engine.ball;
		Engine.ballOwner = null;
		// In own-goal terms: throw-ins on either touchline, corners 150 from either side, free
		// kicks in front of the goal the user attacks.
		b[0] = toPitchX(t, phase == 9 ? (r & 1) * Engine.WIDTH : phase == 6 ? (r & 1) * 24322 + 150 : 8000 + r % 8600);
		b[1] = toPitchY(t, phase == 9 ? 12000 + r % 14000 : phase == 6 ? 31865 : 25000 - r % 1500);
		b[2] = b[3] = b[4] = b[5] = b[6] = 0;
		for (int s = 0; s < 2; s++) {
			for (int i = 0; i < 11; i++) {
				int[] p = Engine.players[s][i];
				p[6] &= ~Engine.HAS_BALL;
				p[19] = p[20] = p[21] = p[28] = 0;
				if (s == t && i > 0) {
					// The user's outfield players take their attacking shape; the rest stand at
					// their kick-off places.
					shape(p, true);
				} else {
					moveTo(p, toPitchX(s, p[14]), toPitchY(s, p[15]), 0);
				}
				place(p, p[16], p[17]);
			}
		}
		aimPoint[0] = b[0];
		aimPoint[1] = b[1];
		aimPoint[12] = restartTeam = attackingTeam = t;
		restartPhase = phase;
		turnState = DEAD;
		message(phase, 31);
	}

	/** Phase 3: after the message the set piece is taken, after a try's pause the next try, after "training over" the menu. */
	static void trainingMessage(int pressed) {
		if (messagePhase == 1) {
			if (phaseTimer > 40) {
				GameCanvas.setScene(3);
			}
		} else if (messageStep == 30) {
			if (phaseTimer > 24) {
				if (++tries < TRIES) {
					drillTry();
				} else {
					whistle();
					message(1, 31);
				}
			}
		} else if (phaseTimer > 30 || (pressed & 16) != 0) {
			startRestart();
		}
	}

	/** A live frame of training: a goal at the end the user attacks, the ball out (the user's restart), a try's end, the practice's end. */
	static void trainingPlay(int line) {
		int t = userTeam();
		int[] b = Engine.ball;
		int[] holder = Engine.ballOwner;
		boolean drill = messageKind != 6;
		if (line == 1 && attackGoalY(t) == (b[1] < 16007 ? 0 : Engine.LENGTH)) {
			goal();
			restartTeam = t;
		} else if (line > 0) {
			// Counting the other side as last to touch gives every ball out to the user: a
			// throw-in, a corner at the far end or a goal kick at his own.
			b[11] = t ^ 1;
			ballOut(line);
			if (!drill) {
				message(restartPhase, 31);
			}
		} else if (drill ? matchPhase != 2 || phaseTimer < 120 && (holder == null || holder[12] == t && messagePhase != 9) : minute < periodLengthMinute[period]) {
			return;
		} else {
			whistle();
			turnState = DEAD;
			stopAll();
			if (!drill) {
				message(1, 31);
			}
		}
		if (drill) {
			message(messagePhase, 30);
		}
	}

	/** The second-last defender's y (no further than half way): attackers beyond it and the ball are offside. */
	static void updateOffsideLine(int t) {
		int out = forward(t);
		int last = Integer.MAX_VALUE;
		int second = Integer.MAX_VALUE;
		for (int i = 0; i < 11; i++) {
			int[] p = Engine.players[t][i];
			int depth = out > 0 ? p[1] : Engine.LENGTH - p[1];
			if (p[52] == 2) {
				continue;
			}
			if (depth < last) {
				second = last;
				last = depth;
			} else if (depth < second) {
				second = depth;
			}
		}
		// Capped at halfway. Training puts the line on the side's own goal line, so nobody is
		// offside.
		second = gameMode == 2 ? 0 : MathUtil.min(second, 16007);
		offsideLine[t] = out > 0 ? second : Engine.LENGTH - second;
	}

	/** The taker is at the ball: he aims a pass to the best-placed mate (at a penalty a shot at the middle of the goal). */
	static void beginAim(int[] p) {
		int t = p[12];
		Unit side = teams[t];
		aimType = restartPhase == 8 ? 1 : 0;
		kickType = diveDir = 0;
		side.locked = false;
		side.cursorActive = aimType;
		side.cursorX = 12311;
		// The cursor starts at the middle of the goal, 2500 out for a corner.
		side.cursorY = attackGoalY(t) - (restartPhase == 6 ? forward(t) * 2500 : 0);
		aimPoint[0] = side.cursorX;
		aimPoint[1] = side.cursorY;
		p[28] = restartPhase == 8 ? 12 : 0;
		int[] mate = Engine.findTarget(p, 2);
		// A shot's target is the aimPoint array itself, so moving the cursor moves the target.
		passTarget = aimType == 1 ? aimPoint : mate != null ? mate : pickMate(p, p[0], p[1], -1);
		aimPhase();
		phaseTimer = 0;
		if ((restartPhase == 5 || restartPhase == 6 || restartPhase == 8) && gameMode != 2 && GameCanvas.scene == 6 && PitchView.bannerState == 5) {
			PitchView.commentIndex = restartPhase == 5 ? MathUtil.nextInt() % 8 : MathUtil.nextInt() % 5;
			PitchView.showSetPieceMessage(8);
		}
	}

	/** The aiming phase and step PitchView draws: a pass in the set piece's own (a goal kick's in 9), a shot in 9 step 27 (a corner's and a penalty's in their own). */
	static void aimPhase() {
		// matchPhase becomes the phase PitchView draws; restartPhase keeps the set piece being
		// taken.
		matchPhase = restartPhase == 6 || restartPhase == 8 ? restartPhase : aimType == 1 || restartPhase == 17 ? 9 : restartPhase;
		phaseStep = matchPhase == 5 ? 45 : matchPhase == 6 ? 17 : matchPhase == 8 ? 13 : aimType == 1 ? 27 : 26;
	}

	/**
	 * The user aims: 3 switches between a pass and a kick at goal (free kicks, corners), 1 the kind of kick, the arrows
	 * (or a tap on the pitch) the mate or the aim cursor, fire starts the meter.
	 */
	static void aim(int[] p, int keys, int pressed) {
		Unit side = teams[p[12]];
		if ((pressed & 2048) != 0 && (restartPhase == 5 || restartPhase == 6)) {
			aimType ^= 1;
			kickType = 0;
			side.cursorActive = aimType;
			passTarget = aimType == 1 ? aimPoint : pickMate(p, side.cursorX, side.cursorY, -1);
			aimPhase();
		}
		if ((pressed & 1024) != 0) {
			// Pass kinds cycle through 3 and shot kinds through 4.
			kickType = (kickType + 1) % (3 + aimType);
		}
		boolean tap = TouchControls.pressedButton == 1 && !touchAim;
		// A tap is the first frame of pressedButton 1; touchAim remembers the previous frame.
		touchAim = TouchControls.pressedButton == 1;
		if (tap) {
			pitchPoint(TouchControls.cursorX, TouchControls.cursorY);
		}
		if (aimType == 1) {
			if (tap) {
				side.cursorX = spot[0];
				side.cursorY = spot[1];
			}
			side.cursorX = MathUtil.clamp(side.cursorX + ((keys & 8) != 0 ? 150 : 0) - ((keys & 4) != 0 ? 150 : 0), 0, Engine.WIDTH);
			side.cursorY = MathUtil.clamp(side.cursorY + ((keys & 2) != 0 ? 150 : 0) - ((keys & 1) != 0 ? 150 : 0), 0, Engine.LENGTH);
			if (matchPhase == 8) {
				// At a penalty the cursor stays on the goal line, within 500 outside each post.
				side.cursorX = MathUtil.clamp(side.cursorX, Engine.POST_LEFT - 500, Engine.POST_RIGHT + 500);
				side.cursorY = attackGoalY(p[12]);
			}
			aimPoint[0] = side.cursorX;
			aimPoint[1] = side.cursorY;
		} else {
			// Newly pressed arrows step from the current target to another mate that way.
			int[] mate = tap ? pickMate(p, spot[0], spot[1], -1) : direction(pressed) >= 0 ? pickMate(p, passTarget[0], passTarget[1], direction(pressed)) : null;
			if (mate != null) {
				passTarget = mate;
			}
		}
		// he turns round the ball to face the target
		int[] b = Engine.ball;
		// Behind the ball on the line to the target: 60 from a ball in his hands, 130 from one on
		// the ground.
		int reach = (b[6] & Engine.IN_HANDS) != 0 ? 60 : 130;
		int angle = MathUtil.angle(b, passTarget);
		p[22] = facing(angle);
		p[0] = p[16] = b[0] - (MathUtil.cos(angle) * reach >> 16);
		p[1] = p[17] = b[1] - (MathUtil.sin(angle) * reach >> 16);
		if ((pressed & 16) != 0) {
			startMeter(p);
			side.locked = true;
			setPhase(matchPhase, METER);
		}
	}

	/** The taker's mate nearest to (x, y), only those that way from it when a direction is given (-1 any). */
	static int[] pickMate(int[] taker, int x, int y, int direction) {
		int[] best = null;
		int bestDistance = Integer.MAX_VALUE;
		for (int i = 1; i < 11; i++) {
			int[] mate = Engine.players[taker[12]][i];
			int d = MathUtil.distanceTo(mate, x, y);
			if (mate != taker && mate[52] != 2 && d < bestDistance
					&& (direction < 0 || mate != passTarget && MathUtil.abs((byte) (MathUtil.angleOf(mate[0] - x, mate[1] - y) - direction)) < 56)) {
				bestDistance = d;
				best = mate;
			}
		}
		return best;
	}

	/** The ground point under the screen point (sx, sy) into spot: the view's projection searched both ways. */
	static void pitchPoint(int sx, int sy) {
		for (int axis = 0; axis < 2; axis++) {
			int low = -4000;
			int high = (axis == 0 ? Engine.WIDTH : Engine.LENGTH) + 4000;
			// Two binary searches: screen y against pitch x along halfway, then screen x against
			// pitch y at that x, each from 4000 beyond the lines down to 8 units. The result is
			// right only while the projection rises with each coordinate.
			while (high - low > 8) {
				int middle = low + high >> 1;
				PitchView.projectToScreen(axis == 0 ? middle : spot[0], axis == 0 ? 16007 : middle, 0);
				if (axis == 0 ? PitchView.projectedPos[1] - PitchView.cameraY < sy : PitchView.projectedPos[0] - PitchView.cameraX < sx) {
					low = middle;
				} else {
					high = middle;
				}
			}
			spot[axis] = low;
		}
	}

	/** The taker's meter: a good zone rising to a short perfect one (wider for a star, longer for a fresh player), overhit beyond. */
	static void startMeter(int[] p) {
		ZoneMeter m = teams[p[12]].meter;
		int[] r = m.ranges;
		r[0] = 72;
		// ranges[1] is 79 for the star (bit 0x80000), else 76.
		r[1] = 76 + ((p[6] & 0x80000) != 0 ? 3 : 0);
		r[2] = 2;
		// ranges[3] is 30 for a fresh player and 50 for an exhausted one.
		r[3] = 50 - p[79] / 1280;
		r[4] = 71;
		r[5] = 1;
		m.start(p, 2, 1400, 1, 100 + Screen.level * 25);
		// Resumes the sweep at the marker. With duration 1400, position 30 starts at 420 ms,
		// rising; position 70 starts at 1820, on the way down.
		m.accumulatedTime = (m.position < 50 ? m.position : 200 - m.position) * m.duration / 100;
	}

	/** The marker sweeps 0..100 and back in the meter's duration (faster with its speed); fire stops it and the kick follows. */
	static void meterStep(int pressed) {
		int[] p = setPieceTaker;
		ZoneMeter m = teams[p[12]].meter;
		if (m.state != 1) {
			// released by the pause: aim again
			teams[p[12]].locked = false;
			aimPhase();
			return;
		}
		// Milliseconds scaled by speedParam per cent; 0 to 200 per duration folds into 0 to 100
		// and back.
		long time = (System.currentTimeMillis() - m.startTime) * m.speedParam / 100 + m.accumulatedTime;
		int sweep = (int) (time * 100 / m.duration % 200);
		m.position = sweep > 100 ? 200 - sweep : sweep;
		if ((pressed & 16) != 0) {
			m.endPending();
			meterResult(p, m);
			setPhase(matchPhase, RUN_UP);
		}
	}

	/** The stopped meter makes the kick: its length from the power (more for a star and a fresh player), its error from the zone hit. */
	static void meterResult(int[] p, ZoneMeter m) {
		int code = m.getPhaseCode();
		int bonus = (p[6] & 0x80000) != 0 ? 60 : 20;
		// At the middle of ranges 0 and 1, reach is 100; each adjusted point away from it moves
		// reach half a point.
		reach = 100 + (ZoneMeter.adjustForLevel(m.position, bonus, p[79]) - ZoneMeter.adjustForLevel(m.ranges[0] + m.ranges[1] >> 1, bonus, p[79])) / 2;
		// Phase code 3 adds nothing to 50 and code 2 adds 5; others add the range offset plus 10,
		// at most 50.
		error = ZoneMeter.applyBalance(1200, 50 + (code == 3 ? 0 : code == 2 ? 5 : MathUtil.min(m.getRangeOffset() + 10, 50)));
		if (MathUtil.random() < 0) {
			error = -error;
		}
		m.release();
	}

	/**
	 * The computer's taker waits a moment (at a penalty the user's goalkeeper picks his dive meanwhile: left, right,
	 * up or down, fire stays), then shoots (penalties, free kicks in range), crosses (corners) or passes, with its meter.
	 */
	static void computerAim(int[] p, int keys) {
		int t = p[12];
		// keys & 31 is any arrow or fire; fire alone sets 0, so he stays.
		if (restartPhase == 8 && (keys & 31) != 0) {
			// left is +1 or -1 in pitch x from his facing, so up and down dive to his left and his
			// right.
			int left = MathUtil.cos(heading(Engine.players[t ^ 1][0]) + 64) > 0 ? 1 : -1;
			diveDir = (keys & 1) != 0 ? left : (keys & 2) != 0 ? -left : (keys & 4) != 0 ? -1 : (keys & 8) != 0 ? 1 : 0;
		}
		if (phaseTimer < (restartPhase == 8 ? 36 : 16)) {
			return;
		}
		int goalY = attackGoalY(t);
		// A shot at penalties and corners (a corner aims 2200 out, a cross), and at free kicks
		// within 9000 of goal two times in three.
		if (restartPhase == 8 || restartPhase == 6 || restartPhase == 5 && MathUtil.abs(Engine.ball[1] - goalY) < 9000 && MathUtil.nextInt() % 3 > 0) {
			aimType = 1;
			aimPoint[0] = 12311 + (restartPhase == 6 ? MathUtil.random() % 2500 : (MathUtil.random() < 0 ? -1 : 1) * (450 + MathUtil.nextInt() % 700));
			aimPoint[1] = goalY - (restartPhase == 6 ? forward(t) * 2200 : 0);
			passTarget = aimPoint;
			kickType = restartPhase == 6 ? 1 : MathUtil.nextInt() % 3;
		}
		ZoneMeter m = teams[t].meter;
		startMeter(p);
		// The computer stops near the middle of ranges 3 and 1, with less spread at higher levels.
		m.position = MathUtil.clamp((m.ranges[3] + m.ranges[1] >> 1) + MathUtil.random() % (24 - Screen.level * 6), 0, 100);
		m.endPending();
		meterResult(p, m);
		setPhase(matchPhase, RUN_UP);
	}

	/** The kick as aimed, off by the meter's result: a pass to passTarget or a ball at the aim point (a shot when that is the goal). */
	static void kickAimed(int[] p) {
		int[] b = Engine.ball;
		int t = p[12];
		int[] target = getAimTarget();
		// A pass goes reach per cent of the way; a ball at the aim point goes all of it, with the
		// error still added.
		int length = aimType == 0 ? reach : 100;
		// A quarter turn from the kick's line, so the error pushes the spot sideways.
		int angle = MathUtil.angle(b, target) + 64;
		spot[0] = b[0] + (target[0] - b[0]) * length / 100 + (MathUtil.cos(angle) * error >> 16);
		spot[1] = b[1] + (target[1] - b[1]) * length / 100 + (MathUtil.sin(angle) * error >> 16);
		// A shot when it lands within 1200 of the goal line.
		boolean shot = aimType == 1 && MathUtil.abs(spot[1] - attackGoalY(t)) < 1200;
		int animation = (b[6] & Engine.IN_HANDS) != 0 ? 9 : 2;
		length = MathUtil.flatDistance(b, spot);
		p[22] = facing(MathUtil.angle(p, spot));
		if (aimType == 0) {
			Engine.preparePass(b, spot, kickType);
			Engine.kick(p, spot[0], spot[1], 0, length / Engine.getPassSpeed(p, length, false), 0);
		} else {
			Engine.prepareShot(b, spot, kickType);
			// Height is 336 for a shot and 120 otherwise, plus 25 per point of reach over 100,
			// within 20 to 1500: reach 110 gives a shot 586.
			Engine.kick(p, spot[0], spot[1], MathUtil.clamp((shot ? 336 : 120) + (reach - 100) * 25, 20, 1500), length / Engine.scaleDistance(length, reach / 14), shot ? Engine.SHOT : 0);
			saveJudged = false;
			// After a cross, the mate nearest the landing spot is the receiver.
			passTarget = shot ? null : pickMate(p, spot[0], spot[1], -1);
		}
		setPieceShot = shot ? restartPhase : 0;
		played(p, animation);
		teams[t].passReceiver = passTarget;
		if (t == userTeam() && passTarget != null) {
			teams[t].controlledPlayer = passTarget;
		}
		teams[t].locked = false;
		teams[t].cursorActive = aimType = 0;
		turnState = LIVE;
		if (restartPhase == 8) {
			if (t == userTeam()) {
				// the computer's goalkeeper guesses, better at higher levels
				int side = spot[0] - 12311;
				// The computer's goalkeeper reads the kick with chance (2 + 2 * level) in 10,
				// diving when it is more than 400 off the middle; otherwise he picks at random.
				diveDir = MathUtil.nextInt() % 10 < 2 + Screen.level * 2 ? (side > 400 ? 1 : side < -400 ? -1 : 0) : MathUtil.nextInt() % 3 - 1;
			}
			int[] keeper = Engine.players[t ^ 1][0];
			keeper[28] = DIVE;
			// Animation 3 stays; 4 or 5 depends on which way the dive is from his facing.
			action(keeper, diveDir == 0 ? 3 : (MathUtil.cos(heading(keeper) + 64) > 0) == (diveDir > 0) ? 4 : 5, 12);
			setPhase(8, FOLLOW);
		} else {
			setPieceTaker = passTarget = null;
			setPhase(2, 0);
		}
	}

	/** A penalty on its way: the goalkeeper flies his dive and may save; then play goes on, or the shootout counts a miss. */
	static void followPenalty() {
		int[] keeper = Engine.players[attackingTeam ^ 1][0];
		int[] b = Engine.ball;
		if (keeper[28] == DIVE && keeper[20] > 4) {
			// He moves 100 across each frame while more than 4 frames of the dive remain.
			keeper[0] = keeper[16] += diveDir * 100;
		}
		saveShot(keeper, attackGoalY(attackingTeam));
		if (period == 4) {
			// goal() counts a shootout goal first; a ball held, stopped, or 40 frames on is a
			// miss.
			if (turnState == LIVE && (Engine.ballOwner != null || (b[6] & (Engine.KICKED | Engine.LOOSE)) == 0 || phaseTimer > 40)) {
				missed();
			}
		} else if (turnState != LIVE || Engine.ballOwner != null || (b[6] & Engine.KICKED) == 0) {
			setPieceTaker = passTarget = null;
			setPhase(2, 0);
		}
	}

	/**
	 * At a penalty everybody but the taker waits outside the box, the goalkeeper on his line; at a free kick the other
	 * side stands 9.15 m off the ball, three of them in a wall before the goal when it is in range.
	 */
	static void setPieceShape() {
		int[] b = Engine.ball;
		int goalY = attackGoalY(attackingTeam);
		int out = goalY == 0 ? 1 : -1;
		int toGoal = MathUtil.angleOf(12311 - b[0], goalY - b[1]);
		for (int t = 0; t < 2; t++) {
			for (int i = 0; i < 11; i++) {
				int[] p = Engine.players[t][i];
				// At least 1, so the push-back below never divides by zero.
				int d = MathUtil.max(1, MathUtil.flatDistance(p, b));
				if (p == setPieceTaker || p[52] == 2 || turnState != DEAD) {
					continue;
				}
				if (restartPhase == 8) {
					if (i == 0 && t != attackingTeam) {
						// The goalkeeper stands 120 off his line; anyone within 5700 of the goal
						// line moves to 5800, outside the 5030-deep box.
						moveTo(p, 12311, goalY + out * 120, 100);
					} else if (MathUtil.abs(p[17] - goalY) < 5700) {
						moveTo(p, p[16], goalY + out * 5800, 80);
					}
				} else if (restartPhase == 5 && t != attackingTeam && i > 0) {
					if (i < 4 && MathUtil.abs(b[1] - goalY) < 9000) {
						// Defenders 1 to 3 form a wall 2850 toward goal, 110 apart across the line
						// (i - 2 gives -110, 0, 110).
						moveTo(p, b[0] + (MathUtil.cos(toGoal) * 2850 >> 16) + (MathUtil.cos(toGoal + 64) * (i - 2) * 110 >> 16),
								b[1] + (MathUtil.sin(toGoal) * 2850 >> 16) + (MathUtil.sin(toGoal + 64) * (i - 2) * 110 >> 16), 100);
					} else if (d < 2850) {
						// Other defenders nearer than 2850 step back to 2900 along their line from
						// the ball.
						moveTo(p, b[0] + (p[0] - b[0]) * 2900 / d, b[1] + (p[1] - b[1]) * 2900 / d, 100);
					}
				}
			}
		}
	}

	/** A foul: play stops for the free kick (the penalty), and now and then the offender is booked (player[52] 1; 2 sent off for a second booking). */
	static void foul(int[] offender, int[] victim, int bookChance) {
		if (gameMode == 2) {
			// training has no referee
			return;
		}
		freeKick(victim[12], victim[0], victim[1]);
		banner(700, 1, offender);
		if (MathUtil.nextInt() % 100 < bookChance) {
			bookedPlayer = eventPlayer = offender;
			// A booking replaces the phase that freeKick set; the restart follows from booking.
			setPhase(12, 0);
		}
	}

	/** Play stops for a free kick to the team at (x, y): a penalty inside the box of the side that gave it away. */
	static void freeKick(int team, int x, int y) {
		int[] b = Engine.ball;
		whistle();
		turnState = DEAD;
		stopAll();
		if (Engine.ballOwner != null) {
			Engine.ballOwner[6] &= ~Engine.HAS_BALL;
			Engine.ballOwner = null;
		}
		b[3] = b[4] = b[5] = b[6] = 0;
		offsidePlayer = null;
		restartTeam = attackingTeam = aimPoint[12] = team;
		// inBox(team ^ 1) is the fouling side's box, so a foul there is a penalty from 3355 out.
		restartPhase = inBox(team ^ 1, x, y) ? 8 : 5;
		aimPoint[0] = restartPhase == 8 ? 12311 : MathUtil.clamp(x, 300, Engine.WIDTH - 300);
		aimPoint[1] = restartPhase == 8 ? attackGoalY(team) - forward(team) * 3355 : MathUtil.clamp(y, 300, Engine.LENGTH - 300);
		// With turnState DEAD, openPlay calls startRestart 14 frames later.
		setPhase(2, 0);
	}

	/** The player received a pass while offside: a free kick to the other side where he stands. */
	static void offside(int[] p) {
		freeKick(p[12] ^ 1, p[0], p[1]);
		banner(700, 0, p);
	}

	/** Phase 12, then 1 steps 31 and 5: play stopped, the camera on the booked player, the referee's card; the free kick after. */
	static void booking() {
		int[] p = bookedPlayer;
		if (matchPhase == 12) {
			if (phaseTimer > 12) {
				setPhase(1, 31);
				event(5);
			}
		} else if (phaseStep == 31) {
			if (phaseTimer > 10) {
				if (GameCanvas.scene == 6) {
					PitchView.refDelay = 2;
					// a second booking: the yellow card, then the red
					PitchView.startRefereeCards(p[9], p[52] + 1, p[52] == 1 ? PitchView.refereeSteps : PitchView.refereeFrames);
				}
				setPhase(1, 5);
			}
		} else if (PitchView.cardsDone && phaseTimer > 12 || phaseTimer > 64) {
			// p[52] counts bookings. The second sends him off (p[28] 75 walks him off) and moves
			// control on if he had it.
			if (++p[52] == 2) {
				p[28] = 75;
				banner(700, 2, p);
				if (teams[p[12]].controlledPlayer == p) {
					teams[p[12]].controlledPlayer = bestPlaced(p[12], p);
				}
			}
			// The restart kept by freeKick follows at once.
			startRestart();
		}
	}

	/** A banner of text id.index about the player (%0), in the match. */
	static void banner(int id, int index, int[] player) {
		if (GameCanvas.scene == 6) {
			Screen.textParams[0][0] = Screen.getPlayerName(player);
			PitchView.resetMessageKeys();
			PitchView.showTimedMessage(id, index);
		}
	}

	/** The penalty taker (and the kick-off's): in a shootout each player in turn from the forwards back, else the foremost player on the pitch. */
	static int[] penaltyTaker(int t) {
		// kickIndex >> 1 is the side's own kick number, so takers run 10, 9 ... 1 and then from 10
		// again, never the goalkeeper; outside a shootout the start is 10. Sent-off players are
		// skipped downward.
		int i = period == 4 ? 10 - (kickIndex >> 1) % 10 : 10;
		while (Engine.players[t][i][52] == 2) {
			i--;
		}
		return Engine.players[t][i];
	}

	/** The shootout (gameMode 3): the ends are the same for both sides; five kicks each, side 0 first, then one each. */
	static void startShootout() {
		period = 4;
		// Starts at -1 so that the first nextKick makes it 0.
		kickIndex = -1;
		nextKick();
	}

	/** The next kick (the taker walks up from the others waiting, the other side's goalkeeper in goal), or the end. */
	static void nextKick() {
		kickIndex++;
		int home = Engine.teamStats[0][15];
		int away = Engine.teamStats[1][15];
		// Side 0 kicks at even indices, so before kick kickIndex side 0 has taken (kickIndex + 1)
		// >> 1 kicks and side 1 kickIndex >> 1. In the first ten kicks the shootout ends once a
		// side's goals plus its kicks left cannot reach the other's: at kickIndex 6 with 0 to 3,
		// side 0 can reach only 0 + 5 - 3 = 2. From the eleventh kick it ends after each pair
		// (even index) when the scores differ.
		if (kickIndex < 10 ? home + 5 - (kickIndex + 1 >> 1) < away || away + 5 - (kickIndex >> 1) < home : (kickIndex & 1) == 0 && home != away) {
			event(8);
			setPhase(15, 0);
			return;
		}
		int t = kickIndex & 1;
		int[] b = Engine.ball;
		restartTeam = attackingTeam = aimPoint[12] = t;
		restartPhase = 8;
		aimPoint[0] = b[0] = 12311;
		aimPoint[1] = b[1] = attackGoalY(t) - forward(t) * 3355;
		b[2] = b[6] = 0;
		turnState = DEAD;
		if (Engine.ballOwner != null) {
			Engine.ballOwner[6] &= ~Engine.HAS_BALL;
			Engine.ballOwner = null;
		}
		for (int s = 0; s < 2; s++) {
			for (int i = 0; i < 11; i++) {
				int[] p = Engine.players[s][i];
				p[19] = p[20] = p[28] = 0;
				if (i == 0) {
					// The taker's goalkeeper stands aside at (19000, 29000) and the other
					// goalkeeper 120 off his line; the rest line up, a row per side.
					place(p, s == t ? 19000 : 12311, s == t ? 29000 : attackGoalY(t) - forward(t) * 120);
				} else {
					moveTo(p, 7000 + i * 900, 21000 + s * 600, 60);
				}
			}
		}
		setPieceTaker = eventPlayer = penaltyTaker(t);
		setPhase(18, 48);
	}

	/** Phase 18: the taker walks up (48), then his kick; after a miss a moment's wait (53) before the next kick. */
	static void shootout() {
		if (phaseStep == 48) {
			moveTo(eventPlayer, aimPoint[0], aimPoint[1] - forward(attackingTeam) * 300, 100);
			// Within 1200 of the spot, or after 60 frames, the penalty starts.
			if (MathUtil.distanceTo(eventPlayer, aimPoint[0], aimPoint[1]) < 1200 * 1200 || phaseTimer > 60) {
				startRestart();
			}
		} else if (phaseTimer > 30) {
			nextKick();
		}
	}

	/** A shootout kick's mark on the board (PitchView shows it once the next kick comes); a new block of five clears it. */
	static void record(boolean scored) {
		int t = kickIndex & 1;
		// Each block of ten kicks (five a side) starts on a clear board; the slot is the side's
		// kick number within the block.
		if (kickIndex % 10 == 0) {
			for (int k = 0; k < 5; k++) {
				penaltyResults[0][k] = penaltyResults[1][k] = false;
			}
		}
		penaltyResults[t][kickIndex % 10 >> 1] = scored;
		if (scored) {
			Engine.teamStats[t][15]++;
		}
	}

	/** A shootout kick not in: saved (the goalkeeper touched it) or missed. */
	static void missed() {
		turnState = DEAD;
		// A ball last touched by the other side (the goalkeeper) counts as saved (text 3);
		// otherwise missed (text 4).
		banner(700, Engine.ball[11] != attackingTeam ? 3 : 4, setPieceTaker);
		record(false);
		setPhase(18, 53);
	}

	public static int userTeam() {
		return 0;
	}

	public static int opponentTeam() {
		return userTeam() ^ 1;
	}

	/** The ball is dead for a restart. */
	public static boolean isOutOfPlay() {
		return turnState == DEAD;
	}

	/** An opponent is within 3 metres of the player. */
	public static boolean isMarked(int[] player) {
		if (player == null) {
			return false;
		}
		for (int i = 0; i < 11; i++) {
			int[] p = Engine.players[player[12] ^ 1][i];
			if (p[52] != 2 && MathUtil.distance(p, player) < 900 * 900) {
				return true;
			}
		}
		return false;
	}

	/** Where a set piece is aimed: its pass target, else the spot of the restart. */
	public static int[] getAimTarget() {
		return passTarget != null ? passTarget : aimPoint;
	}

	/** In his own half, level with or behind the ball, or not beyond the other side's second-last defender. */
	public static boolean isOnside(int team, int[] player) {
		int line = offsideLine[team ^ 1];
		int y = player[1];
		int[] b = Engine.ball;
		// Level with the line or the ball counts as onside.
		return forward(team) > 0 ? y <= line || y <= b[1] || y <= 16007 : y >= line || y >= b[1] || y >= 16007;
	}

	/** The ball is within shooting range of the goal attacked in that direction (0 toward y 32015, 1 toward y 0). */
	public static boolean isShootingSide(int direction) {
		int y = Engine.ball[1];
		return direction == 0 ? y > Engine.LENGTH - 9000 : y < 9000;
	}
}
