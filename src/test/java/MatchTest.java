/*
 * Tests drive a football match one frame at a time and check the static state it leaves in Units,
 * Engine and PitchView. Each frame sets the held keys and then calls Units.advanceTurn. Helpers
 * free the ball for open play, shoot it with a set player, and read PitchView's private commentary
 * choice by reflection. Tests rely on setUp running first, because they change shared static
 * fields and then read what the next frames make of them.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import org.junit.Before;
import org.junit.Test;

public class MatchTest {
	@Before
	public void setUp() throws Exception {
		// Every test starts from the state that startMatch(1) leaves, so the static fields that
		// earlier tests changed do not carry over.
		Phone.startMatch(1);
	}

	/**
	 * The same key mask is held for every frame of the count. A press followed by frames(1, 0)
	 * releases it, which the tests use to separate one press from the next.
	 */
	private static void frames(int count, int keys) {
		for (int i = 0; i < count; i++) {
			KeyState.keys = keys;
			Units.advanceTurn(false);
		}
	}

	/** Open play with the ball loose at (x, y), last touched by that team. */
	private static void loose(int x, int y, int team) {
		// Clearing the HAS_BALL flag before dropping the reference keeps no player flagged as
		// holding a ball that nobody owns.
		Units.setPhase(2, 0);
		Units.turnState = Units.LIVE;
		if (Engine.ballOwner != null) {
			Engine.ballOwner[6] &= ~Engine.HAS_BALL;
			Engine.ballOwner = null;
		}
		int[] b = Engine.ball;
		b[0] = x;
		b[1] = y;
		b[2] = 0;
		b[6] = 0;
		// Slot 10 packs the team in bit 0 and a player index from bit 1 up, so 1 | 6 << 1 gives
		// 13. Here the index is left at 0.
		b[10] = team;
		b[11] = team;
	}

	private static void kickTo(int x, int y, int z, int steps) {
		Engine.curveX = Engine.curveY = 0;
		// The shooter is player 5 of the team in slot 11, with the curve zeroed so the flight runs
		// straight.
		Engine.kick(Engine.players[Engine.ball[11]][5], x, y, z, steps, Engine.SHOT);
		for (int t = 0; t < 2; t++) {
			for (int i = 0; i < 11; i++) {
				// Every player of both teams is moved to an x from 2000 to 5000 (i = 10 gives
				// 5000), well away from the x of 12000 or more that these tests aim at.
				Engine.players[t][i][0] = 2000 + i * 300;
			}
		}
	}

	/** What PitchView last chose to comment on: the text block and the line. */
	private static int commentary(String field) throws Exception {
		Field f = PitchView.class.getDeclaredField(field);
		// The field is static, so getInt takes a null instance.
		f.setAccessible(true);
		return f.getInt(null);
	}

	@Test
	public void matchKicksOffAndPlaysOn() {
		assertEquals(1, Units.matchPhase);
		assertEquals(2, Units.phaseStep);
		int[] kicker = Engine.getBallHolder();
		assertSame(kicker, Units.teams[kicker[12]].controlledPlayer);
		// At the start the ball sits at 12311, 16007, held by the kicker, who is also his team's
		// controlled player.
		assertEquals(12311, Engine.ball[0]);
		assertEquals(16007, Engine.ball[1]);
		frames(60, 0);
		assertEquals(2, Units.matchPhase);
		if (kicker[12] == Units.userTeam()) {
			// the user's kick-off waits for him; fire plays it
			assertEquals(2, Engine.status(Units.turnState));
			frames(1, 16);
			frames(1, 0);
		}
		frames(40, 0);
		// After the kick-off, status 1 and a running clock show that open play is under way.
		assertEquals(1, Engine.status(Units.turnState));
		assertTrue(Units.second > 0);
	}

	@Test
	public void flightLandsOnItsTargetWithItsHeightAndCurve() {
		int[] buf = new int[3];
		Config.initFlight(buf, 0, 10, 1000, 2000, 0, 1000, 12000, 0, 600, 800);
		// stepFlight gives the position at an absolute step rather than moving on from the last
		// one. Asking for step 10 returns exactly the target.
		Config.stepFlight(buf, 0, 10);
		assertArrayEquals(new int[] {1000, 12000, 0}, buf);
		Config.stepFlight(buf, 0, 5);
		// Step 5 of 10 is halfway, so y is the midpoint of 2000 and 12000, which is 7000.
		assertEquals(7000, buf[1]);
		assertEquals(800, buf[2]);
		// flying toward +y, the curve bends it to -x
		assertEquals(400, buf[0]);
	}

	@Test
	public void shotUnderTheBarBetweenThePostsIsAGoal() {
		loose(12311, 28000, 0);
		// The team whose target goal is at y = LENGTH gets the ball at 28000, near that goal.
		// Otherwise the ball goes to 4000, near y = 0.
		int attacking = Units.attackGoalY(0) == Engine.LENGTH ? 0 : 1;
		Engine.ball[1] = attacking == 0 ? 28000 : 4000;
		Engine.ball[11] = attacking;
		// Player 5 is recorded as the last to touch the ball, so the scorer check can name him.
		Engine.ball[10] = attacking | 5 << 1;
		// The shot aims 400 beyond the goal line at height 300. The next test uses the same line
		// at height 900, which clears the bar.
		kickTo(12000, Units.attackGoalY(attacking) + Units.forward(attacking) * 400, 300, 10);
		frames(12, 0);
		assertEquals(1, Engine.teamStats[attacking][6]);
		assertSame(Engine.players[attacking][5], Engine.lastScorer);
		assertEquals(1, Units.matchPhase);
		assertEquals(8, Units.phaseStep);
		assertTrue(Engine.isGoalScored());
		// Eighty frames carry play through the goal pause to the restart.
		frames(80, 0);
		// the side that conceded kicks off
		assertEquals(2, Units.matchPhase);
		assertEquals(attacking ^ 1, Engine.getBallHolder()[12]);
		assertFalse(Engine.isGoalScored());
	}

	@Test
	public void shotOverTheBarIsAGoalKickForTheKeeper() {
		loose(12311, 28000, 0);
		int attacking = Units.attackGoalY(0) == Engine.LENGTH ? 0 : 1;
		Engine.ball[1] = attacking == 0 ? 28000 : 4000;
		Engine.ball[11] = attacking;
		kickTo(12000, Units.attackGoalY(attacking) + Units.forward(attacking) * 400, 900, 10);
		frames(12, 0);
		assertEquals(0, Engine.teamStats[attacking][6]);
		assertTrue(Engine.isBallOut());
		frames(20, 0);
		assertEquals(17, Units.matchPhase);
		// The goal kick goes to index 0 of the defending side and gives that side the attack.
		assertSame(Engine.players[attacking ^ 1][0], Units.setPieceTaker);
		assertEquals(attacking ^ 1, Units.attackingTeam);
	}

	@Test
	public void defenderPuttingItBehindGivesACorner() {
		loose(12000, 4000, 0);
		int defending = Units.attackGoalY(0) == 0 ? 1 : 0;
		// The defending team's own goal is the one the other side attacks, so the ball starts near
		// that line.
		Engine.ball[1] = Units.attackGoalY(defending ^ 1) == 0 ? 4000 : 28000;
		Engine.ball[11] = defending;
		kickTo(20000, Units.attackGoalY(defending ^ 1) + Units.forward(defending ^ 1) * 400, 0, 10);
		frames(30, 0);
		assertEquals(6, Units.matchPhase);
		assertEquals(defending ^ 1, Units.attackingTeam);
		// The corner is placed 150 inside the touchline.
		assertEquals(Engine.WIDTH - 150, Engine.ball[0]);
	}

	@Test
	public void overTheTouchlineTheOtherSideThrowsIn() {
		loose(20000, 16000, 1);
		// Team 1 touched the ball last, so team 0 gets the throw-in.
		kickTo(26000, 17000, 0, 8);
		frames(30, 0);
		assertEquals(9, Units.matchPhase);
		assertEquals(0, Units.attackingTeam);
		frames(40, 0);
		int[] taker = Units.setPieceTaker;
		assertEquals(0, taker[12]);
		assertSame(taker, Engine.getBallHolder());
		// The taker holds the ball with the IN_HANDS flag set until the throw.
		assertTrue((Engine.ball[6] & Engine.IN_HANDS) != 0);
		// the user throws it: fire starts the meter, fire again stops it, and play goes on
		frames(1, 16);
		frames(1, 0);
		frames(1, 16);
		frames(5, 0);
		assertEquals(2, Units.matchPhase);
		assertEquals(1, Engine.status(Units.turnState));
	}

	@Test
	public void dribblingOverTheTouchlineGivesTheOtherSideAThrowIn() {
		loose(24300, 16000, 0);
		int[] c = Engine.players[0][8];
		c[0] = 24300;
		c[1] = 16000;
		frames(1, 0);
		assertSame(c, Engine.getBallHolder());
		// Holding key 8 for three frames carries the dribbler, who starts at x 24300, off the
		// pitch.
		frames(3, 8);
		assertNull(Engine.getBallHolder());
		frames(30, 0);
		assertEquals(9, Units.matchPhase);
		assertEquals(1, Units.attackingTeam);
	}

	@Test
	public void looseBallGoesToThePlayerWhoReachesIt() {
		loose(20000, 16000, 0);
		int[] p = Engine.players[1][6];
		// A player standing 100 from the loose ball takes it within a single frame.
		p[0] = 20100;
		p[1] = 16000;
		frames(1, 0);
		assertSame(p, Engine.getBallHolder());
		assertEquals(1, Units.attackingTeam);
		assertTrue((p[6] & Engine.HAS_BALL) != 0);
		assertEquals(1 | 6 << 1, Engine.ball[10]);
		assertEquals(2, Engine.getTeamState(1));
		assertEquals(0, Engine.getTeamState(0));
	}

	@Test
	public void userRunsPassesAndTiresWhileRunning() {
		loose(16000, 12000, 0);
		int[] c = Engine.players[0][8];
		c[0] = 16000;
		c[1] = 12000;
		frames(1, 0);
		assertSame(c, Units.teams[0].controlledPlayer);
		int y = c[1];
		// Slot 79 falls while key 2 is held and rises again once the player stands still.
		int stamina = c[79];
		frames(10, 2);
		assertTrue(c[1] > y + 1000);
		assertEquals(0, c[22]); // facing the right of the screen, as PitchView reads it
		assertTrue(c[79] < stamina);
		stamina = c[79];
		frames(5, 0);
		assertTrue(c[79] > stamina);
		int[] mate = Engine.getPassTarget(c);
		assertNotNull(mate);
		// Slot 32 of the holder stores slot 9 of the chosen pass target. Fire passes the ball
		// there and hands control to that player.
		assertEquals(mate[9], c[32]);
		frames(1, 16);
		assertNull(Engine.getBallHolder());
		assertSame(mate, Units.teams[0].controlledPlayer);
	}

	@Test
	public void halvesChangeEndsAndFullTimeEndsTheMatch() {
		loose(16000, 16000, 0);
		int direction = Engine.getAttackDirection(0);
		// Setting the minute to 45 plus added time ends the half on the next frame.
		Units.minute = 45 + Units.addedMinutes;
		frames(1, 0);
		assertEquals(4, Units.matchPhase);
		frames(50, 0);
		assertEquals(1, Units.period);
		assertEquals(direction ^ 1, Engine.getAttackDirection(0));
		assertEquals(0, Units.minute);
		assertEquals(1, Units.matchPhase);
		loose(16000, 16000, 0);
		// Team 1 goes ahead 2-0 before full time.
		Engine.teamStats[1][6] = 2;
		Units.minute = 45 + Units.addedMinutes;
		frames(60, 0);
		assertEquals(15, Units.matchPhase);
		assertFalse(Units.teams[0].finished);
		frames(55, 0);
		assertEquals(2, Units.winner);
		assertEquals(15, Units.endReason);
		assertTrue(Units.teams[0].finished && Units.teams[1].finished);
	}

	@Test
	public void theKeyThatResumesPlayIsNotAPressInTheMatch() {
		Units.kickoff(Units.userTeam());
		Units.setPhase(2, 0);
		int[] kicker = Engine.getBallHolder();
		Screen.setScreen(16);
		GameCanvas.setScene(6);
		frames(1, 0);
		Screen.finishStep(64, false);
		GameCanvas.setScene(7);
		// The fire press that closes the Resume screen must not reach the match. The ball stays
		// with the kicker until fire is released and pressed again.
		KeyState.pressedKeys = 16;
		Screen.finishStep(16, false);
		KeyState.pressedKeys = 0;
		assertEquals("5 on Resume", 6, GameCanvas.scene);
		frames(2, 16);
		assertSame("5 still down leaves the ball", kicker, Engine.getBallHolder());
		frames(1, 0);
		frames(1, 16);
		assertNull("the next 5 plays it", Engine.getBallHolder());
	}

	@Test
	public void kickOffsAndTheHalfTimeWhistleAreReported() throws Exception {
		frames(50, 0);
		assertEquals("the first kick-off", 576, commentary("eventTextId"));
		loose(16000, 16000, 0);
		Units.minute = 45 + Units.addedMinutes;
		frames(1, 0);
		assertEquals("the half-time whistle", 577, commentary("eventTextId"));
		frames(50, 0);
		assertEquals("the score at half time", 522, commentary("eventTextId"));
		// This waits up to 60 frames for play to restart before it reads the kick-off line.
		for (int i = 0; i < 60 && Units.matchPhase != 2; i++) {
			frames(1, 0);
		}
		assertEquals("the second half under way", 580, commentary("eventTextId"));
	}

	/** A shot into the goal side 0 attacks, struck that far out by a player of the team given: the line of block 584 said of it. */
	private static int goalLine(int team, int distance) throws Exception {
		loose(12311, 16000, team);
		Units.minute = 20;
		int goalY = Units.attackGoalY(0);
		// The ball is put distance short of the goal that side 0 attacks and shot at height 100,
		// so a team-1 shooter scores into his own net.
		Engine.ball[1] = goalY - Units.forward(0) * distance;
		kickTo(12311, goalY + Units.forward(0) * 400, 100, 10);
		frames(12, 0);
		assertEquals(584, commentary("eventTextId"));
		return commentary("eventTextIndex");
	}

	@Test
	public void goalsAreToldApartByTheScorerAndTheStrike() throws Exception {
		int line = goalLine(0, 9000);
		assertTrue("from outside the box", line >= 12 && line <= 14);
		line = goalLine(0, 1500);
		assertTrue("from close in", line >= 41 && line <= 43);
		line = goalLine(1, 4000);
		assertTrue("into his own net", line >= 44 && line <= 45);
		// Setting slot 21 of the shooter to 70 moves the chosen line into 0 to 4.
		Engine.players[0][5][21] = 70;
		line = goalLine(0, 4000);
		assertTrue("after a long run with the ball", line >= 0 && line <= 4);
	}
}
