/*
 * Plays the game's MIDI tracks through MMAPI, but only while GameSave's musicOn is set. Track 0
 * has one long-lived player that init creates and realizes, and every play of track 0 restarts it.
 * Every other track gets a new player on each call, and the previous one is closed first, so at
 * most one such track is held. The shared instance listens to both players: at end of media it
 * closes the track player but only stops and deallocates the track 0 player, so it can be started
 * again. init has to run before play or stop, because both use hurtPlayer without creating it.
 */
package unnamed;


import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MidiPlayer implements PlayerListener {

    private static MidiPlayer instance;
    private static Player hurtPlayer;
    private static Player trackPlayer;

    /**
     * play and init index this array; entry 0 belongs only to hurtPlayer.
     */
    private static final String[] trackFiles = new String[]{
        "hurted.mid", "bossFlee.mid", "sunSet.mid", "gameTheme.mid", "death.mid"
    };

    public static final void init() {
        instance = new MidiPlayer();
        try {

            hurtPlayer = Manager.createPlayer(Assets.openResource(trackFiles[0]), "audio/midi");
            hurtPlayer.addPlayerListener(instance);
            hurtPlayer.realize();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * trackIndex 0 restarts the shared player and ignores loop; any other index replaces
     * trackPlayer with a new player for that file.
     */
    public static final void play(int trackIndex, boolean loop) {
        if (GameSave.getInstance().musicOn) {
            try {
                if (trackIndex == 0) {
                    hurtPlayer.start();
                } else {
                    if (trackPlayer != null) {
                        trackPlayer.close();
                    }
                    trackPlayer = Manager.createPlayer(Assets.openResource(trackFiles[trackIndex]), "audio/midi");
                    trackPlayer.addPlayerListener(instance);
                    trackPlayer.realize();

                    // The new player starts only if realize left it REALIZED; a loop count of -1
                    // repeats the track until it is stopped, and 1 plays it once.
                    if (trackPlayer.getState() == Player.REALIZED) {
                        if (loop) {
                            trackPlayer.setLoopCount(-1);
                        } else {
                            trackPlayer.setLoopCount(1);
                        }
                        trackPlayer.start();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Frees both players, but like play it does nothing while music is off.
     */
    public static final void stop() {
        if (GameSave.getInstance().musicOn) {
            try {
                hurtPlayer.stop();
                hurtPlayer.deallocate();
                if (trackPlayer != null) {
                    trackPlayer.close();
                    trackPlayer = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void playerUpdate(Player player, String event, Object eventData) {
        // The track player is closed and cleared so the next play makes a new one; hurtPlayer is
        // only stopped and deallocated so it stays for reuse.
        if (event.equals(PlayerListener.END_OF_MEDIA)) {
            if (player != null) {
                if (player == trackPlayer) {
                    player.close();
                    trackPlayer = null;
                } else {
                    try {
                        player.stop();
                        player.deallocate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
