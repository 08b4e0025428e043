import java.io.ByteArrayInputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Music and effects on the MMAPI: one player a sample, fed with the bytes of
 * /sndN.wav or /sndN.mid through GameCanvas.loadSound. A sample that cannot be
 * played (as under an emulator without sound) is skipped and the game goes on.
 */
final class SoundPlayer {
	private GameCanvas canvas;
	private final Player[] players = new Player[3];
	private int loopCount = 1;
	private int volume = 100;
	private boolean muted;
	private int priority;

	public static SoundPlayer create() {
		return new SoundPlayer();
	}

	public void init(GameCanvas canvas) {
		this.canvas = canvas;
	}

	public void loadSample(int index) {
		try {
			byte[] data = canvas.loadSound(index);
			if (data != null) {
				// Data starting "MT", as a Standard MIDI file's header does, is passed on as MIDI;
				// anything else is offered as WAV.
				String type = data.length > 3 && data[0] == 'M' && data[1] == 'T' ? "audio/midi" : "audio/x-wav";
				Player player = Manager.createPlayer(new ByteArrayInputStream(data), type);
				// Stored before realize and prefetch so that a failure there is closed and cleared
				// by unloadSample.
				players[index] = player;
				player.realize();
				player.prefetch();
			}
		} catch (Throwable e) {
			unloadSample(index);
		}
	}

	public void unloadSample(int index) {
		try {
			if (players[index] != null) {
				players[index].close();
			}
		} catch (Throwable e) {
		}
		players[index] = null;
	}

	/** Plays a sample with the loop count and volume asked for before. */
	public void play(int index) {
		stopAll();
		start(index, loopCount);
	}

	/** Plays an effect once, over what plays. */
	public void playIndex(int index) {
		start(index, 1);
	}

	private void start(int index, int loops) {
		// An index outside the array, or a slot with no loaded sample, plays nothing.
		Player player = index >= 0 && index < players.length ? players[index] : null;
		if (player == null) {
			return;
		}
		try {
			if (player.getState() == Player.STARTED) {
				player.stop();
			}
			player.setMediaTime(0);
			player.setLoopCount(loops);
			VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
			if (control != null) {
				control.setLevel(volume);
			}
			player.start();
		} catch (Throwable e) {
		}
	}

	public void stopAll() {
		for (int i = 0; i < players.length; i++) {
			try {
				if (players[i] != null && players[i].getState() == Player.STARTED) {
					players[i].stop();
				}
			} catch (Throwable e) {
			}
		}
		// With the priority back at 0, any next request takes over.
		priority = 0;
	}

	/** -1 loops for ever. */
	public void setLoop(int count) {
		// Player.setLoopCount refuses 0, so 0 becomes 1; -1 passes through.
		loopCount = count == 0 ? 1 : count;
	}

	/** Steps down from full volume: 0 is full, each step 20 less. */
	public void setVolume(int steps) {
		// For example, 2 steps give 60 and 5 or more give 0; a negative step count is held at 100.
		volume = MathUtil.clamp(100 - steps * 20, 0, 100);
	}

	public void setMuted(boolean mute) {
		muted = mute;
		if (mute) {
			stopAll();
		}
	}

	/** A new request of this priority takes over from one of no higher priority. */
	public void beginRequest(int newPriority) {
		// A request of equal priority also takes over.
		if (newPriority >= priority) {
			stopAll();
			priority = newPriority;
		}
	}

	/** Whether sound output is on. */
	public boolean isOn() {
		return !muted;
	}
}
