/*
 * A full-screen Android screen that combines an eight-key MIDI keyboard, a slider for the
 * music-stream volume, a player for an audio file the user picks, and banner and interstitial ads.
 * onCreate wires touch listeners on the note views to onTouch, which turns presses and releases
 * into note-on and note-off bytes sent through sendMidi to the MidiDriver; onResume and onPause
 * start and stop the driver, and onMidiStart sends a program change once it runs. For playback,
 * the browse button checks the storage permission and opens a picker; onActivityResult stores the
 * Uri and name, and initAudioPlayer prepares a MediaPlayer. The play, pause and stop buttons share
 * audioPlayer and audioIsPlaying and enable or disable one another.
 */
package com.braviza.am1044;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.IOException;
import java.util.Locale;

import org.billthefarmer.mididriver.MidiDriver;

public class Piano3Activity extends Activity implements View.OnTouchListener, MidiDriver.OnMidiStartListener {
    static public final String TAG_PLAY_AUDIO = "PLAY_AUDIO";
    /**
     * Request codes for the picker and the permission request; the matching callbacks compare
     * against them to tell their results apart.
     */
    private static final int REQUEST_CODE_SELECT_AUDIO_FILE = 1;
    private static final int REQUEST_CODE_READ_EXTERNAL_PERMISSION = 2;
    /**
     * Created in onCreate, written by both sendMidi methods, and started and stopped with the
     * activity's resume and pause.
     */
    protected MidiDriver midi;

    private Button startButton;
    private Button pauseButton;
    private Button stopButton;
    private Button browseAudioFileButton;
    /**
     * Null means there is no prepared player; every path that releases the player also nulls it,
     * so the null checks elsewhere act as the "has a player" test.
     */
    private MediaPlayer audioPlayer = null;
    private Uri audioFileUri = null;
    /**
     * True only between a successful start and the next pause, stop or new file; the pause handler
     * relies on it implying a non-null player.
     */
    private boolean audioIsPlaying = false;
    public String audioFileName;
    /**
     * Filled in asynchronously by the load callback in loadInterstitial; stays null until an ad
     * arrives or after a failed load.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, which is why this
        // comes ahead of the layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_piano1);
        // Runs after setContentView because it looks up the banner view in the inflated layout.
        loadInterstitial();
        final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // The slider range is set to 0..max stream volume, so progress maps one-to-one onto the
        // volume index; for example, with max 15 and current 7, the thumb starts at 7.
        int maxvol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int curvol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        SeekBar volcontrol = findViewById(R.id.seekBar3);

        volcontrol.setMax(maxvol);
        volcontrol.setProgress(curvol);

        // The listener is attached after setProgress, so the initial position does not write the
        // volume back.
        volcontrol.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


            @Override
            public void onProgressChanged(SeekBar seek, int proVal, boolean byUser) {

                // Flag 0 changes the volume without showing the system volume panel; this runs for
                // user drags and for programmatic changes alike.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, proVal, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        Toast.makeText(getApplicationContext(),
                "Loading sounds... please wait !", Toast.LENGTH_LONG).show();
        // The sleep blocks the main thread for 100 ms inside onCreate; the second toast is queued
        // behind the long first one, so the two messages appear one after the other.
        try {
            Thread.sleep(100);
            Toast.makeText(getApplicationContext(),
                    "Sounds loaded", Toast.LENGTH_SHORT).show();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        ImageView imageView = findViewById(R.id.imageView4);
        imageView.setImageResource(R.drawable.doremi3);

        // Instantiate the driver.
        midi = new MidiDriver();

        // Set the listener.
        View nota = findViewById(R.id.nota_do);
        // Each lookup is null-checked, so a layout without a given key simply leaves that key
        // without a listener.
        if (nota != null) {
            nota.setOnTouchListener(this);
        }
        View nota2 = findViewById(R.id.nota_re);
        if (nota2 != null) {
            nota2.setOnTouchListener(this);
        }
        View nota3 = findViewById(R.id.nota_mi);
        if (nota3 != null) {
            nota3.setOnTouchListener(this);
        }
        View nota4 = findViewById(R.id.nota_fa);
        if (nota4 != null) {
            nota4.setOnTouchListener(this);
        }
        View nota5 = findViewById(R.id.nota_sol);
        if (nota5 != null) {
            nota5.setOnTouchListener(this);
        }
        View nota6 = findViewById(R.id.nota_la);
        if (nota6 != null) {
            nota6.setOnTouchListener(this);
        }
        View nota7 = findViewById(R.id.nota_si);
        if (nota7 != null) {
            nota7.setOnTouchListener(this);
        }
        View nota8 = findViewById(R.id.nota_do1);
        if (nota8 != null) {
            nota8.setOnTouchListener(this);
        }

        // Once the driver is started in onResume, it reports back through onMidiStart, which sends
        // the program change.
        midi.setOnMidiStartListener(this);

        startButton = findViewById(R.id.button8);
        pauseButton = findViewById(R.id.button10);
        stopButton = findViewById(R.id.button7);

        browseAudioFileButton = findViewById(R.id.button6);

        browseAudioFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission is checked on every click; when it is missing, the picker opens
                // later from onRequestPermissionsResult instead of here.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
                    // Request the permission
                    ActivityCompat.requestPermissions(Piano3Activity.this,
                            permissions,
                            REQUEST_CODE_READ_EXTERNAL_PERMISSION);
                } else {
                    selectAudioFile();
                }

            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The buttons switch state before the file check, so with no file chosen, pause
                // and stop are enabled too; stop then finds no player, and pause finds
                // audioIsPlaying false.
                startButton.setEnabled(false);
                pauseButton.setEnabled(true);
                stopButton.setEnabled(true);

                // audioFileName is empty until a file has been picked in onActivityResult. Without
                // it, only the "choose audio file" toast is shown.
                if (!TextUtils.isEmpty(audioFileName)) {

                    // stopCurrentPlayAudio releases only a player that is playing. A paused player
                    // survives, and initAudioPlayer reuses any non-null player, so pressing play
                    // after pause resumes from the paused position.
                    stopCurrentPlayAudio();
                    initAudioPlayer();
                    // initAudioPlayer catches IOException and then leaves no player, so nothing
                    // starts.
                    if (audioPlayer != null) {
                        audioPlayer.start();
                        audioIsPlaying = true;
                    }
                }
                if (audioIsPlaying) {
                    Toast.makeText(getApplicationContext(),
                            "Playing", Toast.LENGTH_LONG).show();
                } else {
                    // Tell the user to select an audio file
                    Toast.makeText(getApplicationContext(),
                            "Please choose audio file to play from Folder button.", Toast.LENGTH_LONG).show();
                }
            }
        });
        stopButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stop acts on a playing or a paused player.
                if (audioPlayer != null) {
                    // A released player cannot be reused; nulling it makes the next play build a
                    // fresh one through initAudioPlayer.
                    audioPlayer.stop();
                    audioPlayer.release();
                    audioPlayer = null;
                    startButton.setEnabled(true);
                    pauseButton.setEnabled(false);
                    stopButton.setEnabled(false);
                    Toast.makeText(getApplicationContext(),
                            "Stopped !", Toast.LENGTH_LONG).show();
                    audioIsPlaying = false;
                }
            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (audioIsPlaying) {
                    // No null check is needed here while audioIsPlaying is only set true right
                    // after a non-null player starts.
                    audioPlayer.pause();
                    startButton.setEnabled(true);
                    pauseButton.setEnabled(false);
                    stopButton.setEnabled(true);
                    Toast.makeText(getApplicationContext(),
                            "Paused !", Toast.LENGTH_LONG).show();
                    audioIsPlaying = false;
                }
            }
        });


    }

    // Initialize audio play

    private void initAudioPlayer() {

        try {
            // Does nothing when a player already exists, which is what keeps a paused player and
            // its position.
            if (audioPlayer == null) {
                audioPlayer = new MediaPlayer();
                String url = audioFileName;


                Log.d(TAG_PLAY_AUDIO, url);

                if (url.toLowerCase().startsWith("http://")) {
                    audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // Just pass the URL directly to audio player
                    audioPlayer.setDataSource(url);

                }
                // Otherwise use the Uri picked with the browse button
                else if (audioFileUri != null) {
                    audioPlayer.setDataSource(getApplicationContext(), audioFileUri);
                }
                // prepare is synchronous and returns once the player can be started, so the play
                // handler can call start immediately afterward.
                audioPlayer.prepare();
            }
        } catch (IOException ioe) {
            // The half-built player is released and nulled, so the play handler's null check skips
            // starting it.
            Log.e(TAG_PLAY_AUDIO, ioe.getMessage(), ioe);
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    // Select audio file to play

    private void selectAudioFile() {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/*");
        startActivityForResult(intent, REQUEST_CODE_SELECT_AUDIO_FILE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled pick fails the result check and leaves the previous file and player
        // untouched.
        if (requestCode == REQUEST_CODE_SELECT_AUDIO_FILE && resultCode == RESULT_OK) {
            // audioFileName is set from the Uri's last path segment. It serves as a display name
            // and as the "file chosen" flag.
            audioFileUri = intent.getData();
            audioFileName = audioFileUri.getLastPathSegment();
            // The previous file's player, playing or paused, gives way to the new file.
            if (audioPlayer != null) {
                audioPlayer.release();
                audioPlayer = null;
            }
            audioIsPlaying = false;
            // Initialize audio player once create audio file Uri
            initAudioPlayer();
            // The pause button is left as it was; a player set up here starts only when play is
            // pressed.
            startButton.setEnabled(true);
            stopButton.setEnabled(false);
            Toast.makeText(getApplicationContext(),
                    "Please press PLAY button  to play " + audioFileName, Toast.LENGTH_LONG).show();

        }


    }

    /**
     * Acts only on a playing player; a paused or prepared-but-unstarted player is kept so
     * initAudioPlayer can reuse it.
     */
    private void stopCurrentPlayAudio() {

        if (audioPlayer != null) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.stop();
                audioPlayer.release();
                audioPlayer = null;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_READ_EXTERNAL_PERMISSION: {
                // An empty result array, which arrives when the request is interrupted, produces
                // neither the picker nor the denial toast.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        selectAudioFile();

                    } else {
                        Toast.makeText(getApplicationContext(),
                                "You denied read external storage permission.", Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }
        }
    }

    /**
     * The driver is started on every resume and stopped on every pause, so it runs only while the
     * screen is in the foreground.
     */
    @Override
    protected void onResume() {

        super.onResume();
        // noinspection ConstantConditions
        if (midi != null) {
            midi.start();
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
        // noinspection ConstantConditions
        if (midi != null) {
            midi.stop();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent me) {
        // getAction keeps the pointer-index bits, so a second finger's pointer-down or pointer-up
        // does not match DOWN or UP and falls through to the default.
        int action = me.getAction();
        int note = v.getId();

        switch (action) {
            // Status byte 0x90 is a note-on on the first channel with velocity 0x7C (124 of 127);
            // each key sends the same message three times. The key numbers rise across the eight
            // views from 48 to 60.
            case MotionEvent.ACTION_DOWN:
                switch (note) {
                    case R.id.nota_do:
                        sendMidi(0x90, 48, 0x7C);
                        sendMidi(0x90, 48, 0x7C);
                        sendMidi(0x90, 48, 0x7C);
                        break;

                    case R.id.nota_re:
                        sendMidi(0x90, 50, 0x7c);
                        sendMidi(0x90, 50, 0x7c);
                        sendMidi(0x90, 50, 0x7c);
                        break;

                    case R.id.nota_mi:
                        sendMidi(0x90, 52, 0x7c);
                        sendMidi(0x90, 52, 0x7c);
                        sendMidi(0x90, 52, 0x7c);
                        break;

                    case R.id.nota_fa:
                        sendMidi(0x90, 53, 0x7c);
                        sendMidi(0x90, 53, 0x7c);
                        sendMidi(0x90, 53, 0x7c);
                        break;

                    case R.id.nota_sol:
                        sendMidi(0x90, 55, 0x7c);
                        sendMidi(0x90, 55, 0x7c);
                        sendMidi(0x90, 55, 0x7c);
                        break;

                    case R.id.nota_la:
                        sendMidi(0x90, 57, 0x7c);
                        sendMidi(0x90, 57, 0x7c);
                        sendMidi(0x90, 57, 0x7c);
                        break;

                    case R.id.nota_si:
                        sendMidi(0x90, 59, 0x7c);
                        sendMidi(0x90, 59, 0x7c);
                        sendMidi(0x90, 59, 0x7c);
                        break;

                    case R.id.nota_do1:
                        sendMidi(0x90, 60, 0x7c);
                        sendMidi(0x90, 60, 0x7c);
                        sendMidi(0x90, 60, 0x7c);
                        break;

                    default:
                        // A touched view that is not one of the eight keys sends nothing and
                        // leaves its handling to the view.
                        return false;
                }

                // performClick is reported on press so accessibility services see a click;
                // returning false still lets the view handle the touch itself.
                v.performClick();
                return false;

            // Status byte 0x80 is a note-off on the first channel for the same key number; cancel
            // is treated like a release, so an interrupted touch does not leave a note sounding.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                switch (note) {
                    // Send a note off event
                    case R.id.nota_do:
                        sendMidi(0x80, 48, 0);
                        sendMidi(0x80, 48, 0);
                        sendMidi(0x80, 48, 0);
                        break;

                    case R.id.nota_re:
                        sendMidi(0x80, 50, 0);
                        sendMidi(0x80, 50, 0);
                        sendMidi(0x80, 50, 0);
                        break;

                    case R.id.nota_mi:
                        sendMidi(0x80, 52, 0);
                        sendMidi(0x80, 52, 0);
                        sendMidi(0x80, 52, 0);
                        break;

                    case R.id.nota_fa:
                        sendMidi(0x80, 53, 0);
                        sendMidi(0x80, 53, 0);
                        sendMidi(0x80, 53, 0);
                        break;


                    case R.id.nota_sol:
                        sendMidi(0x80, 55, 0);
                        sendMidi(0x80, 55, 0);
                        sendMidi(0x80, 55, 0);
                        break;

                    case R.id.nota_la:
                        sendMidi(0x80, 57, 0);
                        sendMidi(0x80, 57, 0);
                        sendMidi(0x80, 57, 0);
                        break;

                    case R.id.nota_si:
                        sendMidi(0x80, 59, 0);
                        sendMidi(0x80, 59, 0);
                        sendMidi(0x80, 59, 0);
                        break;

                    case R.id.nota_do1:
                        sendMidi(0x80, 60, 0);
                        sendMidi(0x80, 60, 0);
                        sendMidi(0x80, 60, 0);
                        break;

                    default:
                        return false;
                }

                return false;

            default:
                break;
        }

        // Any other action, such as a move, sends nothing. A cancel ends the note as a release
        // does.
        return false;
    }


    /**
     * Set up the program and format the current configuration.
     */

    @Override
    public void onMidiStart() {

        // The program change is sent before any note can be played on the started driver, so every
        // key sounds with that program.
        sendMidi();

        // The driver's configuration array is read right after start; its first four entries fill
        // the placeholders of the format string resource.
        int[] config = midi.config();

        String format = getResources().getString(R.string.format);
        String message = String.format(Locale.getDefault(), format, config[0], config[1],
                config[2], config[3]);
    }

    /**
     * Send a midi message, 3 bytes, from the app.
     */

    protected void sendMidi(int m, int n, int v) {

        // Each int is narrowed to its low 8 bits; for example, 0x90 becomes the byte -112, which
        // is the same bit pattern the driver writes out.
        byte msg[] = new byte[3];

        msg[0] = (byte) m;
        msg[1] = (byte) n;
        msg[2] = (byte) v;

        // sendMidi writes straight to midi, so it relies on onCreate having created the driver
        // first.
        midi.write(msg);
    }

    /**
     * Stop is called only on a playing player, but release runs for paused or prepared players
     * too, so none outlives the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (audioPlayer != null) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.stop();
            }
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    /**
     * Send a midi message, 2 bytes, from the app.
     */

    protected void sendMidi() {

        // A two-byte program change, status 0xC0 on the first channel followed by program number
        // 56; onMidiStart is its only caller.
        byte msg[] = new byte[2];

        msg[0] = (byte) 0xC0;
        msg[1] = 56;

        midi.write(msg);
    }

    @Override
    public void onBackPressed() {
        // The activity is finished first, and then the interstitial is shown if one has loaded;
        // with none loaded, back only closes the screen.
        super.onBackPressed();
        showInterstitial();

    }

    public void loadInterstitial() {
        // The banner and the interstitial share one AdRequest; the banner loads into the layout
        // view, and the interstitial arrives later through the callback.
        mAdView = findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        InterstitialAd.load(this, getString(R.string.ad_unit_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // The mInterstitialAd reference will be null until
                // an ad is loaded.
                mInterstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // On a failed load the reference is cleared, so showInterstitial does nothing.
                mInterstitialAd = null;
            }
        });
    }

    public void showInterstitial() {
        // Until the load callback succeeds, this does nothing, so calling it early is harmless.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
        }
    }

}
