/*
 * Turns eight on-screen piano keys into MIDI note messages for a MidiDriver, and also plays an
 * audio file the user picks, with a seek bar for media volume plus banner and interstitial ads.
 * onCreate connects the views to their listeners. A key touch goes from onTouch to sendMidi to
 * midi.write, the driver runs between onResume and onPause, and onMidiStart sends one program
 * change each time the driver starts. The button handlers, onActivityResult, initAudioPlayer and
 * stopCurrentPlayAudio share audioPlayer, audioFileUri, audioFileName and audioIsPlaying. Choosing
 * a file goes through a storage permission check, then a content picker, then onActivityResult,
 * which prepares the player before Play is pressed.
 */
package com.braviza.am1044;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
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

public class Piano4Activity extends Activity implements View.OnTouchListener, MidiDriver.OnMidiStartListener
{

    /**
     * Created in onCreate but only started in onResume; sendMidi writes to it with no null check,
     * so notes depend on onCreate having run first.
     */
    protected MidiDriver midi;
    /**
     * The two request codes must differ because onActivityResult and onRequestPermissionsResult
     * use them to tell which request a result answers.
     */
    private static final int REQUEST_CODE_SELECT_AUDIO_FILE = 1;
    private static final int REQUEST_CODE_READ_EXTERNAL_PERMISSION = 2;
    private Button browseAudioFileButton;
    private Button startButton;
    private Button stopButton;
    private Button pauseButton;
    public String audioFileName;

    private MediaPlayer audioPlayer = null;
    private Uri audioFileUri = null;
    /**
     * Set true only after start() succeeds. Pause, Stop and a new pick set it back to false, and
     * the Pause handler acts only while it is true.
     */
    private boolean audioIsPlaying = false;
    public static final String TAG_PLAY_AUDIO = "PLAY_AUDIO";

    private AdView mAdView;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_piano1);

        loadInterstitial();

        // Declared final so the anonymous seek bar listener below can capture it.
        final AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        SeekBar seVolume = findViewById(R.id.seekBar3);
        // The bar's range matches the stream's volume index range, so progress maps straight to an
        // index: with a maximum of 15, dragging to 7 sets index 7.
        seVolume.setMax(maxVolume);
        seVolume.setProgress(curVolume);
        // The listener is attached after setProgress, so setting the starting value does not call
        // setStreamVolume.
        seVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }
            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                // Flags of 0 change the volume without showing the system volume panel or playing
                // a sound.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }
        });

        Toast.makeText(getApplicationContext(),"Loading sounds... please wait !", Toast.LENGTH_LONG).show();

        try {Thread.sleep(100);
            Toast.makeText(getApplicationContext(),"Sounds loaded", Toast.LENGTH_SHORT).show();
        } catch (InterruptedException e) {e.printStackTrace(); }

        ImageView imageView= this.findViewById(R.id.imageView4);
        imageView.setImageResource(R.drawable.doremi4);

        // The driver is only constructed here; onResume, which follows onCreate, starts it.
        midi = new MidiDriver();
        View nota_C  = findViewById(R.id.nota_do);
        // Each key is checked for null, so a layout that lacks a key still loads, and the missing
        // key simply gets no listener.
        if(nota_C != null){nota_C.setOnTouchListener(this);}
        View nota_D  = findViewById(R.id.nota_re);
        if(nota_D != null){nota_D.setOnTouchListener(this);}
        View nota_E  = findViewById(R.id.nota_mi);
        if(nota_E != null){nota_E.setOnTouchListener(this);}
        View nota_F  = findViewById(R.id.nota_fa);
        if(nota_F != null){nota_F.setOnTouchListener(this);}
        View nota_G  = findViewById(R.id.nota_sol);
        if(nota_G != null){nota_G.setOnTouchListener(this);}
        View nota_A  = findViewById(R.id.nota_la);
        if(nota_A != null){nota_A.setOnTouchListener(this);}
        View nota_B  = findViewById(R.id.nota_si);
        if(nota_B != null){nota_B.setOnTouchListener(this);}
        View nota_C1  = findViewById(R.id.nota_do1);
        if(nota_C1 != null){nota_C1.setOnTouchListener(this);}

        // The listener must be registered before onResume starts the driver, or onMidiStart would
        // not run for the first start.
        if (midi != null) {midi.setOnMidiStartListener(Piano4Activity.this);}

        startButton = findViewById(R.id.button8);
        pauseButton = findViewById(R.id.button10);
        stopButton = findViewById(R.id.button7);
        browseAudioFileButton = findViewById(R.id.button6);

        browseAudioFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Permission is checked on every click. When it is missing, the file picker opens
                // only after onRequestPermissionsResult receives a grant.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                {
                    ActivityCompat.requestPermissions(Piano4Activity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_READ_EXTERNAL_PERMISSION);
                } else {
                    selectAudioFile();
                }
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The buttons switch to the "playing" layout before it is known whether a file
                // exists. The toast below reports which case happened.
                startButton.setEnabled(false);
                pauseButton.setEnabled(true);
                stopButton.setEnabled(true);

                // audioFileName acts as the "file chosen" flag, so it is non-empty only after a
                // pick succeeds. After a pause the player still exists but is not playing. In that
                // case stopCurrentPlayAudio keeps it and initAudioPlayer reuses it, so start()
                // resumes from the paused position.
                if (!TextUtils.isEmpty(audioFileName)) {
                    stopCurrentPlayAudio();
                    initAudioPlayer();
                    if (audioPlayer != null) {
                        audioPlayer.start();
                        audioIsPlaying = true;
                    }
                }

                // When no file was chosen, audioIsPlaying keeps its earlier value, which is false
                // after any pause, stop or new pick.
                if (audioIsPlaying) {
                    Toast.makeText(getApplicationContext(), "Playing", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Please choose audio file to play from Folder button.", Toast.LENGTH_LONG).show();
                }
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stop acts on a playing or a paused player.
                if (audioPlayer != null) {
                    // The player is stopped and released rather than paused. Because the field is
                    // set to null, the next Start builds a fresh player and plays from the
                    // beginning.
                    audioPlayer.stop();
                    audioPlayer.release();
                    audioPlayer = null;
                    startButton.setEnabled(true);
                    pauseButton.setEnabled(false);
                    stopButton.setEnabled(false);
                    Toast.makeText(getApplicationContext(), "Stopped !", Toast.LENGTH_LONG).show();
                    audioIsPlaying = false;
                }
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (audioIsPlaying) {
                    // The player is kept, so Start's initAudioPlayer finds it non-null and start()
                    // resumes from this position.
                    audioPlayer.pause();
                    startButton.setEnabled(true);
                    pauseButton.setEnabled(false);
                    stopButton.setEnabled(true);
                    Toast.makeText(getApplicationContext(), "Paused !",Toast.LENGTH_LONG).show();
                    audioIsPlaying = false;
                }
            }
        });
    }

    /**
     * Does nothing when a player already exists. Otherwise it builds one from an http URL string
     * or from the picked content URI and prepares it synchronously. On an IOException the player
     * is released and nulled, so Start skips start() and shows the "choose a file" toast.
     */
    private void initAudioPlayer() {
        try {
            if (audioPlayer == null) {
                audioPlayer = new MediaPlayer();
                String audioStringUrl = audioFileName;
                Log.d(TAG_PLAY_AUDIO, audioStringUrl);
                if (audioStringUrl.toLowerCase().startsWith("http://")) {
                    audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    audioPlayer.setDataSource(audioStringUrl);
                } else {
                    if (audioFileUri != null) {
                        audioPlayer.setDataSource(getApplicationContext(), audioFileUri);
                    }
                }
                // prepare() blocks the calling thread, here the UI thread, until the source is
                // ready to play.
                audioPlayer.prepare();
            }
        } catch (IOException e) {
            Log.e(TAG_PLAY_AUDIO, e.getMessage(), e);
            // Releasing frees the player's native resources before the field is cleared.
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    private void selectAudioFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/*");
        startActivityForResult(intent, REQUEST_CODE_SELECT_AUDIO_FILE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or any other request leaves the previous file and player as they were.
        if (requestCode == REQUEST_CODE_SELECT_AUDIO_FILE && resultCode == Activity.RESULT_OK) {
            audioFileUri = data.getData();
            audioFileName = audioFileUri.getLastPathSegment();
            // The previous file's player, playing or paused, gives way to the new file.
            if (audioPlayer != null) {
                audioPlayer.release();
                audioPlayer = null;
            }
            audioIsPlaying = false;
            // The player is prepared now, so a later Play only needs start().
            initAudioPlayer();
            startButton.setEnabled(true);
            stopButton.setEnabled(false);
            Toast.makeText(getApplicationContext(), "Please press PLAY button  to play "+ audioFileName,Toast.LENGTH_LONG).show();
        }
    }

    private void stopCurrentPlayAudio() {
        // A paused player fails isPlaying() and is kept. Only a player that is actively playing is
        // stopped and released here.
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.stop();
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_READ_EXTERNAL_PERMISSION:
                // An interrupted permission request can return empty arrays, and in that case
                // nothing happens.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        selectAudioFile();
                    } else {
                        Toast.makeText(getApplicationContext(), "You denied read external storage permission.", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (midi != null) {
            // The driver is started on every resume and stopped on every pause, so notes sound
            // only while the activity is in the foreground.
            midi.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (midi != null) {
            midi.stop();
        }
    }

    /**
     * Returning false lets the view's normal touch handling continue. On ACTION_DOWN, status 0x90
     * is note-on on channel 1 with velocity 124. Notes 60..72 form the C major scale from middle C
     * up to the next C. On ACTION_UP or ACTION_CANCEL, 0x80 is the matching note-off, so every
     * key needs both events or it keeps sounding.
     */
    public boolean onTouch(View nota, MotionEvent evento) {
        switch (evento.getAction()) {
            case MotionEvent.ACTION_DOWN:
                switch (nota.getId()) {
                    case R.id.nota_do:
                        // Each key sends the same three-byte note-on three times. The note-off
                        // branch sends three matching note-offs.
                        sendMidi(0x90, 60, 124);
                        sendMidi(0x90, 60, 124);
                        sendMidi(0x90, 60, 124);
                        break;
                    case R.id.nota_re:
                        sendMidi(0x90, 62, 124);
                        sendMidi(0x90, 62, 124);
                        sendMidi(0x90, 62, 124);
                        break;
                    case R.id.nota_mi:
                        sendMidi(0x90, 64, 124);
                        sendMidi(0x90, 64, 124);
                        sendMidi(0x90, 64, 124);
                        break;
                    case R.id.nota_fa:
                        sendMidi(0x90, 65, 124);
                        sendMidi(0x90, 65, 124);
                        sendMidi(0x90, 65, 124);
                        break;
                    case R.id.nota_sol:
                        sendMidi(0x90, 67, 124);
                        sendMidi(0x90, 67, 124);
                        sendMidi(0x90, 67, 124);
                        break;
                    case R.id.nota_la:
                        sendMidi(0x90, 69, 124);
                        sendMidi(0x90, 69, 124);
                        sendMidi(0x90, 69, 124);
                        break;
                    case R.id.nota_si:
                        sendMidi(0x90, 71, 124);
                        sendMidi(0x90, 71, 124);
                        sendMidi(0x90, 71, 124);
                        break;
                    case R.id.nota_do1:
                        sendMidi(0x90, 72, 124);
                        sendMidi(0x90, 72, 124);
                        sendMidi(0x90, 72, 124);
                        break;
                    // A touch on any other view is passed through untouched, with no MIDI sent and
                    // no click performed.
                    default:
                        return false;
                }
                // performClick fires the view's click listener and its accessibility click event,
                // which a custom onTouch would otherwise skip.
                nota.performClick();
                break;
            case MotionEvent.ACTION_UP:
            // CANCEL is handled like UP, so a touch taken over by a parent view still releases its
            // note.
            case MotionEvent.ACTION_CANCEL:
                switch (nota.getId()) {
                    case R.id.nota_do:
                        // Velocity 0 together with status 0x80 is a plain note-off for the note
                        // started above.
                        sendMidi(0x80, 60, 0);
                        sendMidi(0x80, 60, 0);
                        sendMidi(0x80, 60, 0);
                        break;
                    case R.id.nota_re:
                        sendMidi(0x80, 62, 0);
                        sendMidi(0x80, 62, 0);
                        sendMidi(0x80, 62, 0);
                        break;
                    case R.id.nota_mi:
                        sendMidi(0x80, 64, 0);
                        sendMidi(0x80, 64, 0);
                        sendMidi(0x80, 64, 0);
                        break;
                    case R.id.nota_fa:
                        sendMidi(0x80, 65, 0);
                        sendMidi(0x80, 65, 0);
                        sendMidi(0x80, 65, 0);
                        break;
                    case R.id.nota_sol:
                        sendMidi(0x80, 67, 0);
                        sendMidi(0x80, 67, 0);
                        sendMidi(0x80, 67, 0);
                        break;
                    case R.id.nota_la:
                        sendMidi(0x80, 69, 0);
                        sendMidi(0x80, 69, 0);
                        sendMidi(0x80, 69, 0);
                        break;
                    case R.id.nota_si:
                        sendMidi(0x80, 71, 0);
                        sendMidi(0x80, 71, 0);
                        sendMidi(0x80, 71, 0);
                        break;
                    case R.id.nota_do1:
                        sendMidi(0x80, 72, 0);
                        sendMidi(0x80, 72, 0);
                        sendMidi(0x80, 72, 0);
                        break;
                }
                break;
            // Moves and other actions send nothing.
            default:
                return false;
        }
        return false;
    }

    @Override
    public void onMidiStart() {
        // The program change is sent before any note, so every note played after the driver starts
        // uses program 56 on channel 1.
        sendMidi();
        // The code reads indexes 0 to 3 of the driver's config array to fill the four format
        // arguments.
        int config[] = midi.config();
        String format = getResources().getString(R.string.format);
        String.format(Locale.getDefault(),
                format,
                config[0], config[1],
                config[2], config[3]);
    }

    /**
     * Each int is narrowed to its low 8 bits. For example, 0x90 becomes the byte -112, which still
     * goes out as 0x90, while note and velocity values stay below 128.
     */
    protected void sendMidi(int m, int n, int v) {
        byte msg[] = new byte[3];
        msg[0] = (byte) m;
        msg[1] = (byte) n;
        msg[2] = (byte) v;
        midi.write(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player whether it is playing or paused. stop() is called only on a playing
        // player, and release() runs in both cases.
        if (audioPlayer != null) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.stop();
            }
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    /**
     * A two-byte message: status 0xC0 is a program change on channel 1, followed by program number
     * 56.
     */
    protected void sendMidi() {
        byte msg[] = new byte[2];
        msg[0] = (byte) 0xC0;
        msg[1] = (byte) 56;
        midi.write(msg);
    }

    public void onBackPressed () {
        // super finishes the activity first, and the interstitial, if one has loaded, is shown
        // after that.
        super.onBackPressed();
        showInterstitial();
    }

    public void loadInterstitial (){
        // The banner loads on its own. The same request object is then reused for the interstitial
        // below.
        mAdView=findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The same request is reused for the interstitial. The callback fills mInterstitialAd on
        // success and clears it on failure, so showInterstitial stays a no-op until a load
        // succeeds.
        InterstitialAd.load(this, getString(R.string.ad_unit_id), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * mInterstitialAd is null until a load succeeds, and again after a failed load, so back
     * presses before then show nothing.
     */
    public void showInterstitial() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(Piano4Activity.this);
        }
    }
}
