/*
 * Checks the behaviour the piano screens share: the picture and the MIDI notes of each octave, the
 * volume bar bound to the music stream, the read permission and file picker, play, pause and stop
 * of the picked file, and Back. open() takes the class from the intent the menu click started
 * instead of naming it, so a button wired to the wrong screen fails here. MIDI traffic is read
 * back from the log, playback from the ShadowMediaPlayer shadows, and feedback to the user from
 * the latest toast.
 */
package com.braviza.am1044;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The four piano screens, each opened from the menu as the user opens it. Every test goes through
 * all four, as each screen is a class of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class PianoScreensTest {

    /**
     * Index i in MENU_BUTTONS and PICTURES is screen i + 1, so the two arrays must keep the same
     * order.
     */
    private static final int[] MENU_BUTTONS = {R.id.piano1, R.id.piano2, R.id.piano3, R.id.piano4};
    private static final int[] PICTURES = {R.drawable.doremi1, R.drawable.doremi2, R.drawable.doremi3,
            R.drawable.doremi4};
    /**
     * Eight keys, from Do up to the next Do, in the same order as SCALE.
     */
    private static final int[] KEYS = {R.id.nota_do, R.id.nota_re, R.id.nota_mi, R.id.nota_fa,
            R.id.nota_sol, R.id.nota_la, R.id.nota_si, R.id.nota_do1};
    /** Semitones of Do Re Mi Fa Sol La Si Do above each screen's first note. */
    private static final int[] SCALE = {0, 2, 4, 5, 7, 9, 11, 12};
    /**
     * These URIs have no content behind them; each test registers ShadowMediaPlayer media info or
     * an exception for them before a screen uses them.
     */
    private static final Uri SONG = Uri.parse("content://media/external/audio/song.mp3");
    private static final Uri OTHER_SONG = Uri.parse("content://media/external/audio/other.mp3");

    private Application app;
    private SecondActivity menu;

    @Before
    public void openTheMenu() {
        app = RuntimeEnvironment.getApplication();
        // A fresh menu for each test, so no intents started by an earlier test are left to read.
        menu = Robolectric.setupActivity(SecondActivity.class);
    }

    /**
     * The cast is unchecked because Class.forName returns Class<?>; it holds as long as every menu
     * button starts an Activity.
     */
    @SuppressWarnings("unchecked")
    private ActivityController<Activity> open(int screen) throws ClassNotFoundException {
        // Clicks the real menu button and builds the screen from the exact intent it started, so
        // the screen class comes from SecondActivity's wiring.
        menu.findViewById(MENU_BUTTONS[screen]).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static void touch(View view, int action) {
        // Down time and event time 0, at (1,1) just inside the view's top-left corner.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    /**
     * Collects, in order, the messages MidiDriver logs under its tag: "start", "stop", "config",
     * or "write" followed by each byte as two hex digits.
     */
    private static List<String> midiLog() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MidiDriver")) {
            calls.add(item.msg);
        }
        return calls;
    }

    /**
     * Callers grant the read permission first, so the click starts the picker rather than a
     * permission request; receiveResult needs this same intent to deliver the pick back.
     */
    private static Intent folder(Activity piano) {
        piano.findViewById(R.id.button6).performClick();
        return shadowOf(piano).getNextStartedActivityForResult().intent;
    }

    private static void assertToast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /**
     * button8 is Play, button10 Pause and button7 Stop, as the toasts in the tests show.
     */
    private static void assertEnabled(Activity piano, boolean play, boolean pause, boolean stop) {
        assertEquals(play, piano.findViewById(R.id.button8).isEnabled());
        assertEquals(pause, piano.findViewById(R.id.button10).isEnabled());
        assertEquals(stop, piano.findViewById(R.id.button7).isEnabled());
    }

    @Test
    public void keysPlayEachScreensOctaveWhileTheScreenIsInFront() throws Exception {
        for (int screen = 0; screen < 4; screen++) {
            // Cleared for each screen so that midiLog holds only that screen's calls.
            ShadowLog.clear();
            ActivityController<Activity> controller = open(screen);
            Activity piano = controller.get();
            ImageView picture = piano.findViewById(R.id.imageView4);
            assertEquals(PICTURES[screen], shadowOf(picture.getDrawable()).getCreatedFromResId());

            // Before any key, the driver is expected to start, receive one C0 (program change)
            // message and then be asked for its config.
            List<String> expected = new ArrayList<>(List.of("start", "write C0 38", "config"));
            for (int k = 0; k < KEYS.length; k++) {
                View key = piano.findViewById(KEYS[k]);
                // The three touches together must log exactly three note-ons (90, velocity 7C),
                // then three note-offs (80, velocity 00), for this key's note.
                touch(key, MotionEvent.ACTION_DOWN);
                touch(key, MotionEvent.ACTION_MOVE);
                touch(key, MotionEvent.ACTION_UP);
                // The note is 24, plus 12 per screen, plus the scale step: screen 3 (index 2), key
                // La (k = 5) gives 24 + 24 + 9 = 57 = 0x39.
                String note = String.format("%02X", 24 + 12 * screen + SCALE[k]);
                expected.addAll(List.of("write 90 " + note + " 7C", "write 90 " + note + " 7C",
                        "write 90 " + note + " 7C", "write 80 " + note + " 00",
                        "write 80 " + note + " 00", "write 80 " + note + " 00"));
            }
            // Pausing must end with a driver stop. The whole log is compared as one list, so any
            // extra or missing call fails.
            controller.pause();
            expected.add("stop");
            assertEquals("screen " + (screen + 1), expected, midiLog());
        }
    }

    @Test
    public void volumeBarSetsTheMusicStream() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        for (int screen = 0; screen < 4; screen++) {
            // The volume is reset to 3 before each screen so the bar's starting progress can be
            // checked against it; the bar's max must equal the stream's max.
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
            SeekBar bar = open(screen).get().findViewById(R.id.seekBar3);
            assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
            assertEquals(3, bar.getProgress());

            // A touch at x = width, the right edge, drags the bar to its maximum; the up ends the
            // gesture, and the stream volume must then equal that maximum.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth(), 1, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth(), 1, 0));
            assertEquals(bar.getMax(), bar.getProgress());
            assertEquals(bar.getMax(), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    }

    @Test
    public void folderAsksForTheReadPermissionThenPicksAnAudioFile() throws Exception {
        for (int screen = 0; screen < 4; screen++) {
            // Denied again on each pass because the previous pass granted it; the first folder
            // click must then request exactly READ_EXTERNAL_STORAGE and open no picker.
            shadowOf(app).denyPermissions(READ_EXTERNAL_STORAGE);
            Activity piano = open(screen).get();
            piano.findViewById(R.id.button6).performClick();
            PermissionsRequest request = shadowOf(piano).getLastRequestedPermission();
            assertArrayEquals(new String[] {READ_EXTERNAL_STORAGE}, request.requestedPermissions);

            shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
            // Robolectric does not answer permission requests, so the result is delivered by hand
            // with the request's own code.
            piano.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_GRANTED});
            Intent pick = shadowOf(piano).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            assertEquals("audio/*", pick.getType());

            // Gives SONG a length of 60000 ms and no preparation delay, so the player can prepare
            // it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, SONG),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
            shadowOf(piano).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(SONG));
            // The double space is part of the expected text.
            assertToast("Please press PLAY button  to play song.mp3");
        }
    }

    @Test
    public void deniedPermissionIsToldAndOpensNoPicker() throws Exception {
        for (int screen = 0; screen < 4; screen++) {
            // Nothing grants the permission in this test, so the click asks for it.
            Activity piano = open(screen).get();
            piano.findViewById(R.id.button6).performClick();
            PermissionsRequest request = shadowOf(piano).getLastRequestedPermission();
            piano.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_DENIED});
            assertToast("You denied read external storage permission.");
            // The permission request itself is the last thing started: no picker came after it.
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                    shadowOf(piano).getNextStartedActivityForResult().intent.getAction());
        }
    }

    @Test
    public void playPauseAndStopThePickedFile() throws Exception {
        // Granted once before the loop: the permission belongs to the whole app, so every screen's
        // folder click goes straight to the picker.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, SONG),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        for (int screen = 0; screen < 4; screen++) {
            Activity piano = open(screen).get();
            shadowOf(piano).receiveResult(folder(piano), Activity.RESULT_OK, new Intent().setData(SONG));

            // Play disables Play and enables Pause and Stop; Pause turns Play back on and Pause
            // off; Stop leaves only Play enabled.
            piano.findViewById(R.id.button8).performClick();
            assertToast("Playing");
            assertEnabled(piano, false, true, true);
            piano.findViewById(R.id.button10).performClick();
            assertToast("Paused !");
            assertEnabled(piano, true, false, true);
            piano.findViewById(R.id.button8).performClick();
            assertToast("Playing");
            piano.findViewById(R.id.button7).performClick();
            assertToast("Stopped !");
            assertEnabled(piano, true, false, false);

            // Stop is enabled while paused, and stops the paused track too.
            piano.findViewById(R.id.button8).performClick();
            piano.findViewById(R.id.button10).performClick();
            piano.findViewById(R.id.button7).performClick();
            assertToast("Stopped !");
            assertEnabled(piano, true, false, false);
        }
    }

    @Test
    public void aFilePickedWhilePausedIsTheOnePlayed() throws Exception {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        for (Uri song : new Uri[] {SONG, OTHER_SONG}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, song),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // The create listener gathers the shadow of every MediaPlayer a screen creates, so the
        // check also covers a player left from the first pick.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        for (int screen = 0; screen < 4; screen++) {
            players.clear();
            Activity piano = open(screen).get();
            shadowOf(piano).receiveResult(folder(piano), Activity.RESULT_OK, new Intent().setData(SONG));
            piano.findViewById(R.id.button8).performClick();
            piano.findViewById(R.id.button10).performClick();
            // Picking OTHER_SONG while SONG is paused and then pressing Play must leave exactly
            // one player STARTED, on OTHER_SONG; a SONG player still started, or no player
            // started, fails.
            shadowOf(piano).receiveResult(folder(piano), Activity.RESULT_OK, new Intent().setData(OTHER_SONG));
            piano.findViewById(R.id.button8).performClick();

            List<DataSource> playing = new ArrayList<>();
            for (ShadowMediaPlayer player : players) {
                if (player.getState() == ShadowMediaPlayer.State.STARTED) {
                    playing.add(player.getDataSource());
                }
            }
            assertEquals("screen " + (screen + 1), List.of(DataSource.toDataSource(app, OTHER_SONG)), playing);
        }
    }

    @Test
    public void aFileThatCannotBeReadIsNotPlayed() throws Exception {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        // Setting SONG as a data source throws, so Play must fall back to the toast asking for a
        // file.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, SONG), new IOException("unreadable"));
        for (int screen = 0; screen < 4; screen++) {
            Activity piano = open(screen).get();
            shadowOf(piano).receiveResult(folder(piano), Activity.RESULT_OK, new Intent().setData(SONG));
            piano.findViewById(R.id.button8).performClick();
            assertToast("Please choose audio file to play from Folder button.");
        }
    }

    @Test
    public void aCancelledPickLeavesNoFileToPlay() throws Exception {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        for (int screen = 0; screen < 4; screen++) {
            Activity piano = open(screen).get();
            // A cancelled pick carries no data; the toast count must not change, and Play must
            // then find nothing to play.
            int toasts = ShadowToast.shownToastCount();
            shadowOf(piano).receiveResult(folder(piano), Activity.RESULT_CANCELED, null);
            assertEquals(toasts, ShadowToast.shownToastCount());

            piano.findViewById(R.id.button8).performClick();
            assertToast("Please choose audio file to play from Folder button.");
        }
    }

    @Test
    public void backClosesTheScreenAsNoAdHasLoaded() throws Exception {
        for (int screen = 0; screen < 4; screen++) {
            Activity piano = open(screen).get();
            // A down and then an up, as in a real press. InterstitialAd.load reports a failure to
            // its callback at once, so no ad exists and Back is expected to finish the screen.
            piano.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            piano.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertTrue(piano.isFinishing());
        }
    }
}
