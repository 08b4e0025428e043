/*
 * Each test starts a fresh mode-1 match through Phone.startMatch, then drives Units one frame at a
 * time with chosen key bits, placing players directly on the pitch. The holder helper gives open
 * play with team 1's player 6 on the ball and everyone else in a row near their own end line. The
 * until helper runs up to 400 frames waiting for a phase, and stopMeterAt stops the kick meter at
 * a set percentage. The tests cover fouls, penalties, a second booking, offside, the kick meter,
 * an aimed throw-in and penalty shootouts, including the shootout board's count. Player arrays are
 * read and written at fixed indices, as the assertions name them.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class SetPieceTest {
	@Before
	public void setUp() throws Exception {
		Phone.startMatch(1);
	}

	/**
	 * Like Phone.startMatch, but without building a new canvas.
	 */
	private static void start(int mode) {
		Units.gameMode = mode;
		for (int step = 0; step < 3; step++) {
			Units.stepUnit(step);
		}
	}

	/** Frames until the phase and step (any step when -1) come, at most 400. */
	private static void until(int phase, int step) {
		// A step of -1 matches any step; afterwards only the phase is asserted.
		for (int i = 0; i < 400 && (Units.matchPhase != phase || step >= 0 && Units.phaseStep != step); i++) {
			frame(0);
		}
		assertEquals(phase, Units.matchPhase);
	}

	private static void frame(int keys) {
		// Holds the given keys for one turn.
		KeyState.keys = keys;
		Units.advanceTurn(false);
	}

	/** Open play, the player of team 1 (attacking y 0) with the ball at (x, y), the others far off. */
	private static int[] holder(int x, int y) {
		Units.setPhase(2, 0);
		Units.turnState = Units.LIVE;
		// Team 0 lines up on y 1000 and team 1 on y 31000, with x from 1000 to 21000 in steps of
		// 2000.
		for (int t = 0; t < 2; t++) {
			for (int i = 0; i < 11; i++) {
				Units.place(Engine.players[t][i], 1000 + i * 2000, t == 0 ? 1000 : 31000);
			}
		}
		int[] p = Engine.players[1][6];
		Units.place(p, x, y);
		Engine.giveBall(p, false);
		Units.possession(p);
		p[19] = 0;
		return p;
	}

	/** Puts the meter's marker at the position and stops it there with fire. */
	private static void stopMeterAt(int position) {
		// The meter belongs to the team whose index is stored at setPieceTaker[12].
		ZoneMeter m = Units.teams[Units.setPieceTaker[12]].meter;
		m.startTime = System.currentTimeMillis();
		// Sets elapsed time to position percent of the duration: with a duration of 2000, position
		// 50 gives 1000. A fire step then stops the meter.
		m.accumulatedTime = position * m.duration / 100;
		Units.meterStep(16);
	}

	@Test
	public void tackleFromBehindIsAFreeKickWhereItHappenedAndAPenaltyInTheBox() {
		int[] victim = holder(12000, 16000);
		int[] defender = Engine.players[0][5];
		// from the front he wins the ball
		Units.place(defender, 12000, 16000 - 200);
		Units.tackle(defender, victim, 100);
		assertSame(defender, Engine.getBallHolder());
		victim = holder(12000, 16000);
		Units.place(defender, 12000, 16000 + 200);
		defender[28] = Units.SLIDE;
		defender[20] = 5;
		defender[19] = 0;
		Units.tackle(defender, victim, 0);
		assertNull(Engine.getBallHolder());
		assertEquals(Units.DEAD, Units.turnState);
		// The free kick goes to team 1 from the spot of the foul, (12000, 16000).
		until(5, Units.RESTART);
		assertEquals(1, Units.attackingTeam);
		assertEquals(12000, Engine.ball[0]);
		assertEquals(16000, Engine.ball[1]);
		assertEquals(11, Units.setPieceTaker[28]);
		// in the box of the side that fouled: a penalty from the spot
		victim = holder(9000, 3000);
		defender[19] = 0;
		defender[20] = 5;
		defender[28] = Units.SLIDE;
		Units.place(defender, 9000, 3200);
		Units.tackle(defender, victim, 100);
		until(8, 13);
		// 12311 is half of the 24622 width, so the penalty is taken from the middle.
		assertEquals(12311, Engine.ball[0]);
		assertEquals(3355, Engine.ball[1]);
		assertEquals(12, Units.setPieceTaker[28]);
		assertEquals(1, Units.aimType);
	}

	@Test
	public void secondBookingSendsOffAndThePlayerLeavesThePitch() {
		int[] victim = holder(12000, 16000);
		int[] offender = Engine.players[0][4];
		// One booking is already recorded before this foul.
		offender[52] = 1;
		Units.foul(offender, victim, 100);
		assertEquals(12, Units.matchPhase);
		assertSame(offender, Units.bookedPlayer);
		until(1, 5);
		// still on the pitch while the referee shows the cards
		assertEquals(1, offender[52]);
		// By the restart the second booking is recorded and the player's state is 75; when it
		// changes he is at 0 and off the pitch in x.
		until(5, -1);
		assertEquals(2, offender[52]);
		assertEquals(75, offender[28]);
		for (int i = 0; i < 400 && offender[28] == 75; i++) {
			frame(0);
		}
		assertEquals(0, offender[28]);
		assertTrue(offender[0] < 0 || offender[0] > Engine.WIDTH);
		assertNotSame(offender, Units.bestPlaced(0, null));
	}

	@Test
	public void passToAnOffsidePlayerIsAFreeKickToTheOtherSide() {
		holder(12000, 10000);
		for (int i = 1; i < 11; i++) {
			// Team 1's outfield players move to y 22000, which puts the forward at 27000 beyond
			// them.
			Engine.players[1][i][1] = 22000;
		}
		int[] passer = Engine.players[0][8];
		int[] forward = Engine.players[0][10];
		// team 0 attacks y 32015 in the first half: the line is the outfield's y
		Units.place(passer, 12000, 20000);
		Units.place(forward, 14000, 27000);
		Engine.giveBall(passer, false);
		Units.possession(passer);
		Units.updateOffsideLine(1);
		assertFalse(Units.isOnside(0, forward));
		Units.pass(passer, forward, false);
		for (int i = 0; i < 100 && Units.turnState == Units.LIVE; i++) {
			frame(0);
		}
		assertEquals(Units.DEAD, Units.turnState);
		assertEquals(1, Units.restartTeam);
		assertEquals(5, Units.restartPhase);
		// The free kick is taken within 400 of where the forward stood.
		assertEquals(14000, Units.aimPoint[0], 400);
		assertEquals(27000, Units.aimPoint[1], 400);
	}

	@Test
	public void meterSweepsAndWhereItStopsMakesTheKick() {
		int[] p = Engine.players[0][5];
		Units.setPieceTaker = p;
		Units.startMeter(p);
		ZoneMeter m = Units.teams[0].meter;
		assertTrue(m.isActive());
		m.startTime = System.currentTimeMillis();
		m.accumulatedTime = 0;
		Units.meterStep(0);
		// With no time elapsed the meter reads about 0; half a duration in, about 50; a further
		// whole duration on, about 50 again.
		assertEquals(0, m.position, 1);
		m.startTime -= m.duration / 2;
		Units.meterStep(0);
		assertEquals(50, m.position, 3);
		m.startTime -= m.duration;
		Units.meterStep(0);
		assertEquals(50, m.position, 3);
		// Stopping just past ranges[0] gives no error and a reach of about 100; stopping at 10
		// falls short with a large error, and at 99 reaches past 105.
		stopMeterAt(m.ranges[0] + 1);
		assertFalse(m.isActive());
		assertEquals(0, Units.error);
		assertEquals(100, Units.reach, 2);
		Units.startMeter(p);
		stopMeterAt(10);
		assertTrue(Units.reach < 85);
		assertTrue(Math.abs(Units.error) > 600);
		Units.startMeter(p);
		stopMeterAt(99);
		assertTrue(Units.reach > 105);
	}

	@Test
	public void aimedThrowInReachesTheMateChosen() {
		holder(12000, 16000);
		// Putting the ball past the width and calling ballOut leads to a throw-in for team 0,
		// phase 9 step 26.
		Engine.ball[0] = Engine.WIDTH + 100;
		Units.ballOut(2);
		until(9, 26);
		int[] taker = Units.setPieceTaker;
		assertEquals(0, taker[12]);
		for (int i = 1; i < 11; i++) {
			int[] p = Engine.players[0][i];
			if (p != taker) {
				// Each teammate lies 300 further left and 400 further up the field than the one
				// before, so the choice can be told apart by y.
				Units.place(p, 20000 - i * 300, 14000 + i * 400);
			}
		}
		int[] first = Units.passTarget;
		// Key 2 moves the target to a teammate with a larger y.
		frame(2);
		assertNotSame(first, Units.passTarget);
		assertTrue(Units.passTarget[1] > first[1]);
		int[] mate = Units.passTarget;
		frame(16);
		assertEquals(Units.METER, Units.phaseStep);
		stopMeterAt(Units.teams[0].meter.ranges[0] + 1);
		// Parsed as (i < 60 and no holder) or i < 6: it runs at least 6 frames and stops after 60.
		for (int i = 0; i < 60 && Engine.getBallHolder() == null || i < 6; i++) {
			frame(0);
		}
		assertEquals(2, Units.matchPhase);
		assertSame(mate, Engine.getBallHolder());
	}

	@Test
	public void shootoutTakesTurnsThenSuddenDeathAndEnds() {
		start(3);
		assertEquals(18, Units.matchPhase);
		assertEquals(4, Units.period);
		int[] first = Units.eventPlayer;
		assertEquals(0, first[12]);
		until(8, 13);
		assertEquals(0, Engine.getAttackDirection(0));
		// five each: 0 scores all, 1 misses all but the first; it ends when 1 cannot catch up
		boolean[] in = {true, true, true, false, true, false, true};
		for (int k = 0; Units.matchPhase != 15; k++) {
			assertEquals(k & 1, Units.attackingTeam);
			assertEquals(0, Engine.getAttackDirection(k & 1));
			Units.record(in[k]);
			Units.nextKick();
		}
		assertEquals(7, Units.kickIndex);
		assertTrue(Units.penaltyResults[1][0] && !Units.penaltyResults[1][2]);
		start(3);
		// all in: level after five each, then sudden death until one misses
		for (int k = 0; k < 13 && Units.matchPhase != 15; k++) {
			// Every kick scores except k 11, team 1's sixth kick, so it ends after 12 kicks.
			Units.record(k != 11);
			Units.nextKick();
		}
		assertEquals(12, Units.kickIndex);
		assertNotSame(first, Units.penaltyTaker(0));
		until(15, -1);
		// Copies stat 15 into stat 6 for both teams.
		Engine.teamStats[0][6] = Engine.teamStats[0][15];
		Engine.teamStats[1][6] = Engine.teamStats[1][15];
		until(15, -1);
		for (int i = 0; i < 70; i++) {
			frame(0);
		}
		assertEquals(1, Units.winner);
		assertEquals(15, Units.endReason);
		assertTrue(Units.teams[0].finished);
	}

	/** The kicks the board shows as taken for a side, as PitchView reads them. */
	private static int marks(int team) {
		// The shift binds last, so this is (kickIndex % 10 + 1 - team) >> 1: at kickIndex 9 that
		// gives 5 for team 0 and 4 for team 1.
		return Units.matchPhase == 15 && Units.kickIndex == 10 ? 5 : Units.kickIndex % 10 + 1 - team >> 1;
	}

	@Test
	public void shootoutBoardKeepsItsMarksThroughTheLastKicksGoal() {
		start(3);
		// Team 0's second kick misses, so after nine kicks it is 4 to 4 with side 1's fifth kick
		// to come.
		boolean[] in = {true, true, false, true, true, true, true, true, true};
		for (int k = 0; k < 9; k++) {
			Units.record(in[k]);
			Units.nextKick();
		}
		// the tenth kick, side 1's fifth, goes in
		int goalY = Units.attackGoalY(1);
		// Team 0's keeper stands at x 2000 on the goal line, well away from a shot aimed at the
		// middle, 400 beyond the line.
		Units.place(Engine.players[0][0], 2000, goalY);
		Units.turnState = Units.LIVE;
		Units.setPhase(18, 53);
		Engine.curveX = Engine.curveY = 0;
		Engine.kick(Units.setPieceTaker, 12311, goalY + Units.forward(1) * 400, 100, 8, Engine.SHOT);
		int celebrated = 0;
		for (int i = 0; i < 80 && Units.matchPhase != 15; i++) {
			frame(0);
			if (Units.matchPhase == 1 && Engine.isGoalScored()) {
				celebrated++;
				// During the goal celebration the board still shows kickIndex 9, giving 5 and 4.
				assertEquals(5, marks(0));
				assertEquals(4, marks(1));
			}
		}
		assertTrue(celebrated > 40);
		assertEquals(15, Units.matchPhase);
		assertEquals(5, marks(1));
		assertTrue(Units.penaltyResults[1][4] && !Units.penaltyResults[0][1]);
	}
}
