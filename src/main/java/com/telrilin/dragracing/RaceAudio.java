/*
 * Keeps at most one MMAPI Player in a static field, and remembers the track number so the music
 * can be started again after it stops. startMusic opens the track's WAV file from the jar and
 * loops it, and stopMusic closes the player and drops it. pause and resume stop and restart the
 * same player without opening it again.
 */
package com.telrilin.dragracing;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import unnamed.GameApp;

/**
 * Plays one looping track at a time through the phone's media player: 0 is the menu music, 1 to
 * 4 the engine sounds of the race. Nothing plays while sound is off in the settings.
 */
public final class RaceAudio {
    private static Player player;
    private static int track;

    public static synchronized void setTrack(int newTrack) {
        // Only a track that is playing is switched. When nothing plays, the number is kept for the
        // next startMusic.
        track = newTrack;
        if (player != null) {
            stopMusic();
            startMusic();
        }
    }

    public static void playTrack(int newTrack) {
        track = newTrack;
        // startMusic returns at once while a player exists, so the old one must be closed first.
        stopMusic();
        startMusic();
    }

    public static void playMusic(int newTrack) {
        playTrack(newTrack);
    }

    public static synchronized void startMusic() {
        if (player != null || GameApp.settings == null || !GameApp.settings.isSound()) {
            return;
        }
        try {
            // Track 2 reads /sound/track2.wav from the root of the jar.
            InputStream input = "".getClass().getResourceAsStream("/sound/track" + track + ".wav");
            player = Manager.createPlayer(input, "audio/x-wav");
            // A loop count of -1 repeats the track until the player is closed.
            player.setLoopCount(-1);
            player.start();
        } catch (Exception e) {
            // Any failure leaves no player, so the next startMusic tries again.
            player = null;
        }
    }

    public static synchronized void stopMusic() {
        if (player != null) {
            player.close();
            player = null;
        }
    }

    public static synchronized void pause() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception e) {
            // the player is closed already
        }
    }

    public static synchronized void resume() {
        try {
            if (player != null) {
                player.start();
            }
        } catch (Exception e) {
            // the player is closed already
        }
    }
}
