package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays sounds from seven preloaded slots. Requests are queued by play() and started by run(), and
 * a priority decides which request wins.
 */
public final class SoundManager implements SoundControl, Runnable {

    private Host host;
    private int slotCount;
    private volatile boolean released;
    private int queuedSlot;
    private int activeSlot;
    private int[] loopCounts;
    private int[] priorities;
    private int volumeLevel = 100;
    private Player[] players;
    private Player activePlayer;
    private Player menuPlayer;
    private static byte[] midiData;

    /**
     * Stops everything and closes every loaded player. Safe to call more than
     * once.
     */
    public final synchronized void release() {
        if (!released) {
            released = true;
            closeSlot(-1);
            if (menuPlayer != null) {
                menuPlayer.close();
            }
        }
    }

    /**
     * Whether the manager is currently allowed to produce sound.
     */
    private boolean canPlay() {
        host.syncAudio();
        if (!released && (host.useSecondary ? host.secondaryOn : host.primaryOn)) {
            return true;
        }
        return false;
    }

    public final void setEnabled(boolean enabled) {
        if (canPlay() != enabled) {
            if (host.useSecondary) {
                host.secondaryOn = enabled;
            } else {
                // The current sound stops before the flag changes.
                stop();
                if (host.useSecondary) {
                    host.secondaryOn = enabled;
                } else {
                    host.primaryOn = enabled;
                }

                host.syncAudio();
            }
        }
    }

    /**
     * Maps an asset format code to a MIME type. Anything unknown is played as
     * MIDI.
     */
    private static String mimeTypeOf(byte format) {
        if (format == 1) {
            return "audio/x-wav";
        } else if (format == 2) {
            return "audio/mpeg";
        } else if (format == 3) {
            return "audio/amr";
        } else if (format == 4) {
            return "audio/aac";
        } else if (format == 5) {
            return "audio/basic";
        } else if (format == 8) {
            return "audio/x-tone-seq";
        } else {
            return format == 27 ? "audio/x-ms-wma" : "audio/midi";
        }
    }

    /**
     * Creates a player from an in-memory byte array.
     */
    private static Player createPlayer(byte[] data, String mimeType) throws IOException, MediaException {
        ByteArrayInputStream stream = new ByteArrayInputStream(data);
        return Manager.createPlayer(stream, mimeType);
    }

    /**
     * Main loop: picks up a queued slot and plays it if playback is enabled.
     */
    @Override
	public final synchronized void run() {
        // Both the current output flag and primaryOn must be set for anything to start.
        if (canPlay() && host.primaryOn) {
            // Read before stop(), because stop() also clears queuedSlot.
            int slot = queuedSlot;
            if (slot >= 0) {
                if (activeSlot >= 0) {
                    stop();
                }

                // The request is consumed here, so a failed prefetch or start drops it without a
                // retry.
                queuedSlot = -1;
                Player player = players[slot];

                try {
                    player.prefetch();
                } catch (Throwable e) {
                    return;
                }

                try {
                    // Rewind and loop-count failures are ignored; the sound still starts.
                    player.setMediaTime(0L);
                } catch (Throwable e) {
                }

                try {
                    player.setLoopCount(loopCounts[slot]);
                } catch (Throwable e) {
                }

                VolumeControl control;
                if ((control = (VolumeControl) ((Controllable) player).getControl("VolumeControl")) != null) {
                    control.setLevel(volumeLevel);
                }

                try {
                    player.start();
                } catch (Throwable e) {
                    return;
                }

                // activeSlot and activePlayer are set together here and cleared together in
                // stop(). So a non-null activePlayer always comes with a valid activeSlot.
                activeSlot = slot;
                activePlayer = player;
                System.out.println(new StringBuffer("sound started: slot ").append(slot).toString());
            }
        }
    }

    /**
     * Loads an asset into the given slot. Any previous content of the slot is
     * released first.
     */
    @Override
	public final synchronized void load(int slot, int assetId, int loopCount, int priority) {
        // After release() loading does nothing.
        if (!released) {
            if (players[slot] != null) {
                closeSlot(slot);
            }

            loopCounts[slot] = loopCount;
            priorities[slot] = priority;

            // If creating the player fails, the slot stays empty (it was closed above) and play()
            // ignores it.
            try {
                byte[] data = ImageLoader.readBytes(assetId);
                players[slot] = createPlayer(data, mimeTypeOf(ImageLoader.getMediaType(assetId)));
                players[slot].realize();
                players[slot].prefetch();
            } catch (Throwable e) {
            }

        }
    }

    /**
     * Stops the slot if it is playing and releases its player. Passing -1
     * closes every slot.
     */
    private synchronized void closeSlot(int slot) {
        if (slot == -1) {
            for (slot = 0; slot < slotCount; ++slot) {
                closeSlot(slot);
            }

        } else {
            // Stops first, so activePlayer never refers to a player that is about to be closed.
            if (activeSlot == slot || queuedSlot == slot) {
                stop();
            }

            if (players[slot] != null) {
                players[slot].close();
                players[slot] = null;
            }

        }
    }

    /**
     * Queues the given slot so {@link #run()} picks it up. A sound of at least
     * the queued sound's priority replaces it, and a higher-priority sound that
     * is already playing is not interrupted.
     */
    public final synchronized void play(int slot) {
        if (canPlay() && players[slot] != null) {
            // A new request replaces the queued one when its priority is at least as high. With
            // the queued one at 2, priority 2 replaces it and priority 1 is ignored.
            if (queuedSlot < 0 || priorities[queuedSlot] <= priorities[slot]) {
                int playingSlot = activeSlot;
                Player playing;
                // 400 is Player.STARTED. Because of short-circuiting, priorities[playingSlot] is
                // read only when a player is active, and so never with -1.
                if ((playing = activePlayer) == null || playing.getState() != 400 || priorities[playingSlot] <= priorities[slot]) {
                    queuedSlot = slot;
                }
            }

        }
    }

    /**
     * Stops whatever is currently playing or queued.
     */
    public final synchronized void stop() {
        if (activePlayer != null) {
            try {
                if (activePlayer.getState() == 400) {
                    activePlayer.stop();
                    Host.pause(25);
                }
            } catch (Throwable e) {
            }

            activePlayer = null;
        }

        queuedSlot = -1;
        activeSlot = -1;
    }

    @Override
	public final synchronized void resume() {
    }

    /**
     * Whether the given slot holds a loaded player.
     */
    @Override
	public final boolean isLoaded(int slot) {
        return players[slot] != null;
    }

    /**
     * Whether the given slot (or any slot, for -1) is currently playing.
     */
    @Override
	public final synchronized boolean isPlaying(int slot) {
        if (slot == -1) {
            for (slot = 0; slot < slotCount; ++slot) {
                if (isPlaying(slot)) {
                    return true;
                }
            }

            return false;
        } else if (!released && players[slot] != null && players[slot].getState() == 400) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Starts the built-in MIDI player. Returns true if it is now running or
     * was never created.
     */
    public final synchronized boolean reset() {
        boolean running = false;
        if (menuPlayer == null) {
            running = true;
        } else {
            try {
                menuPlayer.start();
                // 400 is Player.STARTED.
                running = menuPlayer.getState() == 400;
            } catch (Throwable e) {
            }
        }

        return running;
    }

    public SoundManager(Host host, int reserved) {
        this.host = host;
        queuedSlot = -1;
        activeSlot = -1;
        // Slots 0 to 6. Any other slot index raises ArrayIndexOutOfBoundsException in load, play
        // and isLoaded.
        slotCount = 7;
        loopCounts = new int[slotCount];
        priorities = new int[slotCount];
        players = new Player[slotCount];

        try {
            if (midiData == null) {
                // Static, so the bytes are built once and shared by every instance.
                midiData = new byte[]{77, 84, 104, 100, 0, 0, 0, 6,
                    0, 0, 0, 1, 1, 40, 77, 84,
                    114, 107, 0, 0, 0, 15, 0, -64,
                    0, 0, -112, 20, 1, -113, 80, 20,
                    0, 0, -1, 47, 0};
            }

            // Format 0 falls to the default, audio/midi.
            menuPlayer = createPlayer(midiData, mimeTypeOf((byte) 0));
            menuPlayer.realize();
            menuPlayer.prefetch();
        } catch (Throwable e) {
        }

        host.soundManager = this;
    }
}
