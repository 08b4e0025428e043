/*
 * Drives the game as a MIDP canvas: the constructor builds the key map, the sine and arctangent
 * tables, the random seed and the sound samples, and start() launches a thread that runs run()
 * until stop() clears it. Each loop pass advances the state machine held in state, calls
 * updateFrame for the current scene, repaints, and sleeps to keep a fixed frame time. The scene
 * value picks both the per-frame logic in updateFrame and the drawing in paint, and setScene
 * resets the per-scene counters. Hide and show events pause and resume the loop through setState,
 * and sound requests go through the shared SoundPlayer.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameCanvas extends GameBase implements InputListener, Runnable {
	public static int frameRate = 12;
	public static int errorFlag;
	public static int tickCount;
	public static ProjectMain midlet;
	private static Thread thread;
	private static volatile boolean ready;
	/**
	 * Loop state: 1 marks the canvas ready and starts timing, 2 runs updates, 3 is the paused
	 * state entered on hide, and 4 ends the MIDlet.
	 */
	private static int state;
	public static int scene;
	public static Image logo;
	private static int logoIndex;
	private static int logoTime;
	private static int sceneFrame;
	private static int sceneFrameCount;
	private static int nextScene;
	private static int sceneStyle;
	public static int pendingKey = -1;
	public static int sceneAborted;
	private static long fpsWindowStart;
	private static int fpsCounter;
	private static int fpsValue;
	private static long lastFrameEnd;
	private static long lastFrameStart;
	private static int frameElapsed;
	/**
	 * Guards paint against running again while a previous paint is still drawing.
	 */
	private static volatile boolean painting;
	public static boolean showExtra = false;
	public static boolean reloaded;
	protected static int pointerX;
	protected static int pointerY;
	protected static boolean pointerDown;
	private static int width = 0;
	private static int height = 0;
	public static int counter = 0;
	public static int turnSide = 0;
	/** Key state stored per turn side. */
	public static int[] turnKeys = new int[2];
	public static boolean musicOn = false;
	public static boolean sfxOn = false;
	public static boolean vibrate = false;
	/**
	 * When false, run() skips frame timing, so the sleep is the full frame budget; scene 6 turns
	 * it off in game mode 4 until a turn advances.
	 */
	private static boolean timing = true;
	public static int turnCounter;
	public static boolean pendingSwap;
	public static int offsetX = 0;
	public static int offsetY = 0;
	private static SoundPlayer sound;
	private static int soundId;
	private static int soundFlags;
	private static final String[] soundExtensions = {".wav", ".mid"};
	private static boolean[] soundLoaded = new boolean[3];
	private static boolean soundEnabled;

	/**
	 * Tries ".wav" first, then ".mid", returning the first file found and marking the index as
	 * loaded; index must be 0 to 2 to fit soundLoaded.
	 */
	public final byte[] loadSound(int index) {
		byte[] data = null;
		for (int i = 0; i < 2; i++) {
			if ((data = Resources.readBytes("/snd" + index + soundExtensions[i])) != null) {
				soundLoaded[index] = true;
				return data;
			}
		}
		return null;
	}

	public GameCanvas(ProjectMain midlet) {
		int[] sinTable;
		byte[] data;

		GameCanvas.midlet = midlet;
		KeyState.owner = this;
		// Maps raw key codes to bit flags; several codes share a flag, for example 52 and 509 both
		// give 1.
		KeyState.keyBits = new short[1024];
		KeyState.keyBits[50] = 4;
		KeyState.keyBits[56] = 8;
		KeyState.keyBits[52] = 1;
		KeyState.keyBits[54] = 2;
		KeyState.keyBits[53] = 16;
		KeyState.keyBits[49] = 1024;
		KeyState.keyBits[51] = 2048;
		KeyState.keyBits[55] = 4096;
		KeyState.keyBits[57] = 8192;
		KeyState.keyBits[509] = 1;
		KeyState.keyBits[508] = 2;
		KeyState.keyBits[511] = 4;
		KeyState.keyBits[510] = 8;
		KeyState.keyBits[507] = 16;
		KeyState.keyBits[506] = 64;
		KeyState.keyBits[505] = 32;
		KeyState.keyBits[48] = 128;
		KeyState.keyBits[42] = 256;
		KeyState.keyBits[501] = 512;
		Resources.init(midlet);
		data = Resources.readBytes("/sintab.bin");
		sinTable = new int[256];
		if (data != null) {
			int out = 0;
			// Builds 256 entries from 128 bytes of 16-bit little-endian values: the read position
			// moves forward two bytes for 64 entries, entry 64 is 65536, then the step reverses so
			// entries 65 to 127 mirror 63 down to 1, and the second half repeats this negated.
			for (int half = 0; half < 2; half++) {
				int step = 2;
				int pos = 0;
				for (int i = 0; i < 128; i++) {
					int value;
					if (i == 64) {
						value = 65536;
						step = -step;
					} else {
						value = (data[pos] & 255) | ((data[pos + 1] & 255) << 8);
					}
					if (half == 1) {
						value = -value;
					}
					sinTable[out++] = value;
					pos += step;
				}
			}
			System.gc();
		}
		MathUtil.sinTable = sinTable;
		data = Resources.readBytes("/atan.bin");
		// Eight segments of 64 entries fill indexes 0 to 511; the last 8 entries are copied from
		// bytes 24 to 31.
		byte[] atanTable = new byte[520];
		System.arraycopy(data, 24, atanTable, 512, 8);
		int outOffset = 0;
		// each segment starts at a base value and adds its delta wherever the shared bit mask is set
		for (int pair = 0; pair < 16; pair += 2) {
			byte start = data[pair];
			byte delta = data[pair + 1];
			int value = start;
			// The shared mask is the 64 bits of bytes 16 to 23, read from the high bit of each
			// byte downward.
			int bitByte = 16;
			int bit = 7;
			for (int i = 0; i < 64; i++) {
				atanTable[i + outOffset] = (byte) value;
				if ((data[bitByte] & (1 << bit)) != 0) {
					value += delta;
				}
				if (--bit < 0) {
					bit = 7;
					bitByte++;
				}
			}
			outOffset += 64;
		}
		System.gc();
		MathUtil.atanTable = atanTable;
		MathUtil.matrix = new int[4][2];
		MathUtil.buffer = new int[9];
		MathUtil.randomSeed = -739132197L;
		// Advances the generator between 0 and 65535 times, from the low 16 bits of the clock, so
		// each start gives a different sequence.
		for (int i = (int) (System.currentTimeMillis() & 65535L); i > 0; i--) {
			MathUtil.advanceRandom();
		}
		Units.init();
		Setup.loadSetup();
		Setup.loadDefaults();
		Engine.init();
		Config.table = new int[2][13];
		Screen.attach(this);
		setScene(0);
		setState(1);
		GameCanvas.sound = SoundPlayer.create();
		GameCanvas.sound.init(this);
		clearSoundRequest();
		// Loads a sample for each of the three indexes that has a non-empty file with either
		// extension.
		for (int index = 0; index < 3; index++)
		{
			for (int i = 0; i < 2; i++) {
				if (Resources.fileSize("/snd" + index + soundExtensions[i]) > 0) {
					GameCanvas.sound.loadSample(index);
					break;
				}
			}
		}
		for(int i = 0; i < 20; i++)
		{
			logLines[i] = "";
		}

		// The run loop repeats while initialized is false even without a thread, so this must be
		// set last.
		initialized = true;
	
	}

	public final synchronized void start() {
		if (GameCanvas.thread == null) {
			GameCanvas.thread = new Thread(this);
			GameCanvas.thread.start();
		}
	}

	public final synchronized void stop() {
		GameCanvas.thread = null;
	}

	public final void keyRepeated(int keyCode) {
	}

	public final void keyReleased(int keyCode) {
	}

	public final void keyPressed(int keyCode) {
		// Remaps key code -11: in scene 6 it becomes -6 unless screen 3, 4 or 5 is showing, where
		// it becomes -7; in other scenes it becomes -7 unless the two-key layout is on.
		if (keyCode == -11) {
			if (GameCanvas.scene == 6) {
				if (Screen.screenId != 4 && Screen.screenId != 5 && Screen.screenId != 3) {
					keyCode = -6;
				} else {
					keyCode = -7;
				}
			} else if (!KeyMap.isTwoKey()) {
				keyCode = -7;
			}
		}
		// An active dialog in scene 8 takes the key directly and bypasses KeyState.
		if (scene == 8 && Screen.dialog.isActive()) {
			if (keyCode == -11) {
				keyCode = -7;
			}
			Screen.dialog.handleKey(keyCode);
		} else {
			KeyState.press(keyCode, true);
			KeyState.keys = KeyMap.mapKey(keyCode, KeyState.keys);
			// In the two-key layout a key that maps to exactly 64 is replaced by a press of -6.
			if (KeyMap.isTwoKey() && KeyState.keys == 64) {
				KeyState.clearKeys();
				KeyState.press(-6, true);
			}
		}
	}

	public final void hideNotify() {
		onHidden(0);
	}

	public final void showNotify() {
		onShown(0);
	}

	/**
	 * Only source 0, from hideNotify, moves a running loop into the paused state and stops sound.
	 */
	public static void onHidden(int source) {
		if (state == 2) {
			if (source == 0) {
				KeyState.keys = 0;
				KeyState.wake = true;
				sound.stopAll();
				setState(3);
			}
		}
	}

	public final void sizeChanged(int w, int h) {
		height = h;
		width = w;
	}

	public static void onShown(int source) {
		if (state == 3) {
			if (source == 0) {
				KeyState.keys = 0;
				KeyState.wake = true;
				setState(2);
				// Replays the sound that playSound remembered with flag 4, if any.
				if (soundId >= 0) {
					playSound(soundId, soundFlags);
				}
			}
		}
	}

	public final void run() {
		long msPerFrame = 84;
		long elapsed;
		int targetMs;
		boolean freshInput;
		// Each pass is wrapped in a catch-all, so an exception in one frame skips to the next pass
		// instead of ending the thread.
		while (thread != null || !initialized) {
			try {
				if (state == 1) {
					lastFrameStart = System.currentTimeMillis();
					setState(2);
				}
				if (state == 2) {
					freshInput = KeyState.wake;
					KeyState.wake = false;
					updateFrame(freshInput);
				}
				if (state == 4) {
					midlet.notifyDestroyed();
				}
				if (GameCanvas.initialized) {
					repaint();
					serviceRepaints();
					elapsed = 0;
					if (timing) {
						long frameStart = System.currentTimeMillis();
						long now = System.currentTimeMillis();
						// Time since the loop's first frame; elapsed is the time since the
						// previous sleep ended, so it measures this frame's work.
						int frameDuration = (int) (now - GameCanvas.lastFrameStart);
						elapsed = now - GameCanvas.lastFrameEnd;
						GameCanvas.frameElapsed = frameDuration;
						// Publishes the number of frames counted in each window of at least one
						// second.
						if (frameStart - GameCanvas.fpsWindowStart >= 1000L) {
							GameCanvas.fpsValue = GameCanvas.fpsCounter;
							GameCanvas.fpsCounter = 0;
							GameCanvas.fpsWindowStart = System.currentTimeMillis();
						}
						GameCanvas.fpsCounter++;
					}
					if (GameCanvas.scene == 6 && timing) {
						// In scene 6 the budget is (1000 + rate) / rate ms; a rate of 12 is
						// treated as 11, giving 1011 / 11 = 91 ms, while other scenes use 84 ms.
						if ((targetMs = frameRate) == 12) {
							targetMs = 11;
						}
						elapsed = (1000 + targetMs) / targetMs - elapsed;
					} else {
						elapsed = msPerFrame - elapsed;
					}
					// Sleeps at least 1 ms even when the frame overran its budget.
					if (elapsed < 1L) {
						elapsed = 1;
					}
					try {
						if (elapsed > 0L) {
							Thread.sleep(elapsed);
						}
					} catch (Exception e2) {
					}
					if (timing) {
						GameCanvas.lastFrameEnd = System.currentTimeMillis();
					}
				}
			} catch (Exception e) {
			}
			initialized = true;
		}
	}

	public final void paint(Graphics g) {
		try {
			if (!ready) {
				return;
			}
			// Only source 0 changes state in onHidden and onShown, so these calls with source 3
			// leave the state as it is.
			if (!isShown()) {
				onHidden(3);
			} else if (state == 3) {
				onShown(3);
			}
			if (painting) {
				return;
			}
			painting = true;
			switch (state) {
			case 2:
				switch (scene) {
				case 0:
				case 3:
					Screen.drawScene(g, sceneFrame, sceneFrameCount);
					break;
				case 1:
				case 4:
				case 11:
					Screen.drawScreen(g);
					break;
				case 2:
					g.setGrayScale(255);
					g.fillRect(0, 0, 320, 240);
					if (logo != null) {
						g.setClip(0, 0, 320, 240);
						int logoY = 120;
						if (logoIndex == 1 && Screen.layout != 1) {
							// For logo 1 outside layout 1 the image moves down by about a tenth of
							// its height and is clipped to about 79.5% of it; with height 200,
							// logoY is 120 + 20 = 140 and the clip starts at 40 with height 159,
							// hiding the bottom rows.
							logoY += logo.getHeight() * 205 / 1000 / 2;
							g.setClip(0, logoY - logo.getHeight() / 2, 320, logo.getHeight() * 795 / 1000);
						}
						// Anchor 3 centres the image horizontally and vertically on (160, logoY).
						g.drawImage(logo, 160, logoY, 3);
					}
					break;
				case 5:
					Screen.drawScene(g, sceneFrame, sceneFrameCount);
					if (showExtra) {
						Screen.transition = 1;
						Screen.drawScreen(g);
					}
					break;
				case 6:
					try {
						PitchView.paint(g);
					} catch (Exception e) {
					}
					break;
				case 7:
				case 10:
					if (Screen.transition > 0) {
						try {
							PitchView.paint(g);
						} catch (Exception e) {
						}
					}
					Screen.drawScreen(g);
					break;
				case 8:
					if (Screen.dialog.isActive()) {
						Screen.dialog.paint(g);
					}
					break;
				}
				break;
			default:
				g.setColor(0);
				g.setClip(0, 0, 320, 240);
				g.fillRect(0, 0, 320, 240);
			}
			painting = false;
		} catch (Exception e) {
		} finally {
			painting = false;
		}
	}

	public static void setState(int newState) {
		// Every state change drops pending keys so a press is not carried into the new state.
		KeyState.keys = 0;
		state = newState;
		switch (newState) {
		case 1:
			ready = true;
			break;
		case 2:
			Screen.transition = 5;
			break;
		case 3:
			sound.stopAll();
			pointerDown = false;
			Screen.pendingScreen = -1;
			// Pausing a match, unless endReason is 7 or 16, marks the teams finished, or the user
			// team as queued in mode 4, so that scene 6 moves to scene 7 on resume; pendingScreen
			// keeps the screen to return to.
			if (scene == 6 && Units.endReason != 7 && Units.endReason != 16) {
				if (Units.gameMode == 4) {
					Units.teams[Units.userTeam()].queued = true;
				} else {
					Screen.slots[1] = 0;
					Units.teams[1].finished = true;
					Units.teams[0].finished = true;
				}
				if (Units.gameMode == 4 && Screen.screenId == 1) {
					Screen.pendingScreen = 16;
				} else {
					Screen.pendingScreen = Screen.screenId;
				}
			}
			break;
		default:
			break;
		}

	}

	public static void setScene(int newScene) {
		int previousScene = scene;
		KeyState.keys = 0;
		scene = newScene;
		switch (newScene) {
		case 0:
			// Scenes 0, 3 and 5 start at frame -2, so loading runs on the second update and
			// isSceneOver is true from frame 18 with a count of 16.
			sceneFrame = -2;
			sceneStyle = 2;
			sceneFrameCount = 16;
			nextScene = 1;
			break;
		case 1:
		default:
			break;
		case 2:
			logoIndex = -1;
			logo = null;
			break;
		case 3:
			Misc.sceneFlag = 0;
			Screen.resetScreen();
			sceneFrame = -2;
			sceneStyle = 1;
			sceneFrameCount = 16;
			nextScene = 4;
			sound.stopAll();
			break;
		case 4:
			if (logo != null) {
				logo = null;
			}
			Screen.selection = -1;
			// Coming back from scene 8 keeps the unit state; any other path resets it.
			if (previousScene != 8) {
				Units.reset(0);
			}
			Screen.enterMenu();
			if (!Screen.introDone) {
				Screen.startIntro();
			}
			break;
		case 5:
			Misc.sceneFlag = 0;
			Screen.resetScreen();
			sceneFrame = -2;
			sceneStyle = 3;
			sceneAborted = 0;
			sceneFrameCount = 16;
			if (Screen.quickStart) {
				nextScene = 7;
			} else {
				nextScene = 6;
			}
			showExtra = false;
			reloaded = false;
			sound.stopAll();
			clearSoundRequest();
			break;
		case 6:
			if (Units.gameMode == 4 && !Screen.introDone) {
				KeyState.keys = 0;
				pendingClear = true;
				turnSide = 0;
			}
			Screen.introDone = true;
			break;
		case 7:
			if (previousScene == 6) {
				Screen.paused = true;
				Screen.pendingScreen = -1;
				for (int i = 0; i < 2; i++) {
					if (Units.teams[i].meter.isActive()) {
						Units.teams[i].meter.release();
					}
				}
			}
			// Winner 3 shows screen 6; winner 2 shows 13 when the cursor is -1, else 7; winner 1
			// in mode 1 at level 2 shows 6; mode 4 shows 1; otherwise endReason 4 or 15 shows 6
			// and others show 0.
			if (Units.winner == 3 || Units.winner == 2) {
				if (Units.winner == 3) {
					Screen.setScreen(6);
				} else if (Screen.cursor == -1) {
					Screen.setScreen(13);
				} else if (Units.winner == 2) {
					Screen.setScreen(7);
				} else {
					Screen.setScreen(6);
				}
			} else if (Units.winner == 3 || (Units.winner == 1 && Units.gameMode == 1 && Screen.level == 2)) {
				if (previousScene == 6) {
					Screen.pendingScreen = Screen.screenId;
				}
				Screen.setScreen(6);
			} else if (Units.gameMode == 4) {
				if (previousScene == 6) {
					if (Screen.screenId == 1) {
						Screen.pendingScreen = 16;
					} else {
						Screen.pendingScreen = Screen.screenId;
					}
				}
				Screen.setScreen(1);
			} else {
				if (previousScene == 6) {
					Screen.pendingScreen = Screen.screenId;
				}
				if (Units.endReason == 4 || Units.endReason == 15) {
					Screen.setScreen(6);
				} else {
					Screen.setScreen(0);
				}
			}
			break;
		case 8:
			Flow.setFlow(1);
			Screen.dialog.reset();
			break;
		case 10:
			Screen.pendingScreen = 16;
			Screen.setScreen(12);
			break;
		case 11:
			// Variants 1 and 3 reach the showMenu(33, 29) call after the switch; variant 2 returns
			// after its own menu, and any other variant returns with none.
			switch (Screen.variant) {
			case 2:
				Screen.showMenu(36, 29);
				return;
			case 1:
				Screen.showMenu(33, 29);
				break;
			case 3:
				break;
			default:
				return;
			}
			Screen.showMenu(33, 29);
			break;
		}

	}

	private static void updateFrame(boolean freshInput) {
		KeyState.clearKeys();
		logLines[9] = "----------- BEFORE";
		logLines[13] = "----------- AFTER";
		
		if (Units.gameMode == 4) {
			// In game mode 4 the random seed is rebuilt from Units.seed every frame with a linear
			// congruential step, so the same seed gives the same random sequence each frame.
			MathUtil.randomSeed = (1103515245 * Units.seed + 12345);
		}
		KeyState.poll();
		switch (scene) {
		case 0:
		case 3:
		case 5:
			int keys = KeyState.keys;
			// Frame 0 loads assets; if loading aborts or throws, sceneFrame goes back to -1 so the
			// next update retries it.
			sceneFrame++;
			sceneAborted = 0;
			if (sceneFrame == 0) {
				try {
					switch (scene) {
					case 0:
					case 3:
					case 5:
						Screen.loadAssets();
						PitchView.releaseResources();
						break;
					}
					if (sceneAborted != 0) {
						sceneFrame = -1;
					}
				} catch (Exception e) {
					sceneFrame = -1;
				}
			}
			if (isSceneOver()) {
				// Scene 5 waits at its end until a key or button in mask 80 is down; scenes 0 and
				// 3 move on at once.
				if (scene != 5 || (keys & 80) != 0 || (Screen.readButtons() & 80) != 0) {
					if (scene == 5) {
						Screen.setScreen(16);
						Screen.showMenu(29, 29);
					}
					pendingKey = -1;
					setScene(nextScene);
				}
			} else if (sceneFrame >= 0 && sceneFrame < sceneFrameCount) {
				switch (scene) {
				case 0:
				case 3:
					Screen.runStep(sceneStyle, sceneFrame, pendingKey);
					break;
				case 5:
					// Scene 5 spreads loading over 16 frames: steps 0 to 5 (screen 8 shown at 5),
					// pitch stages 0 to 6 on frames 6 to 12, and units 0 to 2 on frames 13 to 15.
					if (sceneFrame < 6) {
						Screen.runStep(sceneStyle, sceneFrame, pendingKey);
						if (sceneFrame == 5) {
							Screen.setScreen(8);
							showExtra = true;
						}
					} else if (sceneFrame < 13) {
						PitchView.loadStage(sceneFrame - 6);
					} else if (sceneFrame < 16) {
						Units.stepUnit(sceneFrame - 13);
					}
					Thread.yield();
					break;
				}
			}
			// An abort raised during a step restarts the scene from frame 0.
			if (sceneAborted != 0 && sceneFrame > 0) {
				sceneFrame = -1;
			}
			return;
		case 1:
		case 4:
			Screen.finishStep(KeyState.keys, freshInput);
			KeyState.keys = 0;
			return;
		case 2:
			int isOver = -1;
			int elapsedTime = (int) System.currentTimeMillis() - logoTime;
			// logoIndex -1 means the scene is new: assets load, and the first logo is loaded on
			// this same update.
			if (logoIndex < 0) {
				Screen.loadAssets();
			}
			// Each logo stays for more than 3000 ms; after logo 2, logoIndex reaches 3 and scene 3
			// starts.
			if (elapsedTime > 3000 || logoIndex < 0) {
				if (++logoIndex != 3) {
					logo = null;
				}
				System.gc();
				if (logoIndex >= 3) {
					isOver = 3;
				} else {
					logo = Resources.loadImage("/logo" + logoIndex + ".png");
				}
				logoTime = (int) System.currentTimeMillis();
			}
			if (isOver >= 0) {
				setScene(3);
			}
			return;
		case 6:
			Screen.finishStep(KeyState.keys, false);
			if (Units.gameMode == 4) {
				timing = false;
			}
			if (Units.gameMode == 4 && (pendingSwap || Units.teams[Units.opponentTeam()].queued)) {
				Units.teams[Units.opponentTeam()].queued = false;
				pendingSwap = false;
				Units.teams[Units.userTeam()].finished = true;
			}
			// A finished team ends the match view; a team that acted this frame is cleared and,
			// when the engine status is 2, scene 10 starts; only a frame with neither flips
			// turnSide and advances the turn.
			if (Units.teams[0].finished || Units.teams[1].finished) {
				setScene(7);
			} else if (Units.teams[0].acted || Units.teams[1].acted) {
				if (Engine.status(Units.turnState) == 2) {
					setScene(10);
				}
				Units.teams[0].acted = false;
				Units.teams[1].acted = false;
			} else {
				turnSide ^= 1;
				if (Units.gameMode == 4 && Screen.introDone) {
					if (Units.endReason == 16 || Units.endReason == 7) {
						turnKeys[turnSide] = KeyState.keys;
					} else {
						if (pendingClear) {
							clearFlag = false;
							KeyState.keys = 0;
							pendingClear = false;
						}
						Engine.advance();
					}
				}
				timing = true;
				Units.advanceTurn(freshInput);
				PitchView.update();
			}
			return;
		case 7:
		case 10:
			Screen.transition = 1;
			Screen.finishStep(KeyState.keys, freshInput);
			KeyState.keys = 0;
			return;
		case 8:
			// While the dialog is active it ticks after an extra 100 ms sleep; once it closes, the
			// flow moves on and the menu scene starts.
			if (Screen.dialog.isActive()) {
				try {
					Thread.sleep(100L);
				} catch (Exception e) {
				}
				Screen.dialog.tick();
			} else {
				Flow.setFlow(3);
				setScene(4);
			}
			return;
		case 11:
			Screen.paused = false;
			// Exits the MIDlet when a button in mask 80 is down.
			if ((Screen.readButtons() & 80) != 0) {
				midlet.notifyDestroyed();
			}
			return;
		}

	}

	private static String[] logLines = new String[20];

	public static boolean isSceneOver() {
		// With the count of 16 set by setScene, the scene is over from frame 18, which gives two
		// idle frames after the last step.
		if (sceneFrame >= sceneFrameCount + 2) {
			return true;
		}
		return false;
	}

	public final void pointerPressed(int x, int y) {
		Screen.pointerAt(x, y);
		pointerDown = true;
		pointerX = x;
		pointerY = y;
	}

	public final void pointerReleased(int x, int y) {
		pointerDown = false;
		pointerX = x;
		pointerY = y;
		// Sends (-1, -1) on release so Screen sees no pointer.
		Screen.pointerAt(-1, -1);
	}

	public final void pointerDragged(int x, int y) {
		pointerDown = true;
		pointerX = x;
		pointerY = y;
		Screen.pointerAt(x, y);
	}

	public static void playSound(int soundIndex, int flags) {
		// Does nothing while the sound player is off; flag 4 stores the request for replay after a
		// resume, and flag 2 loops forever instead of playing once.
		if (GameCanvas.sound.isOn()) {
			GameCanvas.sound.beginRequest(65);
			clearSoundRequest();
			if ((flags & 4) != 0) {
				soundId = soundIndex;
				soundFlags = flags;
			}
			if ((flags & 2) == 2) {
				GameCanvas.sound.setLoop(-1);
			} else {
				GameCanvas.sound.setLoop(1);
			}
			GameCanvas.sound.setVolume(0);
			GameCanvas.sound.play(soundIndex);
		}
	}

	private static void clearSoundRequest() {
		soundId = -1;
		soundFlags = -1;
	}

	public static void stopAllSounds() {
		sound.stopAll();
	}

	public static void setSoundMuted(boolean muted) {
		GameCanvas.sound.setMuted(muted);
	}

	public static void playSoundEffect(int soundIndex) {
		if (soundEnabled) {
			sound.playIndex(soundIndex);
		}
	}

	public static boolean isSoundOn() {
		return sound.isOn();
	}

	public static boolean isSoundLoaded(int index) {
		return soundLoaded[index];
	}

	public static void setSoundEnabled(boolean enabled) {
		soundEnabled = enabled;
	}

	public static void stopAndClearSounds() {
		sound.stopAll();
		// Unloads all three samples and clears their flags, so isSoundLoaded is false until a
		// sample is loaded again.
		for (int i = 0; i < 3; ++i) {
			sound.unloadSample(i);
			soundLoaded[i] = false;
		}
	}

	private static boolean initialized = false;
	private static volatile int spareA = 0;
	private static volatile int spareB = 0;

	public static int lastKeyCode = -1;
	public static byte[] scratchA = new byte[18];
	public static byte[] scratchB = new byte[18];
	public static boolean pendingClear = false;
	public static boolean clearFlag = false;
	private static byte[] bufA = new byte[90];
	private static byte[] bufB = new byte[90];
	public static int lastScene = -1;

	public static void clearBuffers() {
		for (int i = 0; i < 90;) {
			bufB[i] = 0;
			bufA[i] = 0;
			i++;
		}
	}

}
