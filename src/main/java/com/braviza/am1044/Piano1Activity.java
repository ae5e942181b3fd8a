/*
 * Plays MIDI notes while the user holds eight note keys, and separately plays an audio file chosen
 * from storage, with a volume bar and ads alongside. Key touches go through onTouch to sendMidi,
 * which writes raw MIDI messages to the driver. The driver runs between onResume and onPause, and
 * its start callback sends a program change before any note. The audio path runs from the folder
 * button (asking read permission if needed) to the system picker, onActivityResult,
 * initAudioPlayer and the Play, Pause and Stop buttons. These share audioPlayer, audioIsPlaying
 * and the enabled state of the buttons.
 */
package com.braviza.am1044;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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

/**
 * Serves as the touch listener of every note key and as the driver's start listener.
 */
public class Piano1Activity extends Activity implements OnTouchListener, MidiDriver.OnMidiStartListener {

    public static final String TAG_PLAY_AUDIO = "PLAY_AUDIO";
    /**
     * These request codes tell the picker result apart from the permission result, so they only
     * need to differ.
     */
    private static final int REQUEST_CODE_SELECT_AUDIO_FILE = 1;
    private static final int REQUEST_CODE_READ_EXTERNAL_PERMISSION = 2;

    /**
     * Null when no file is loaded, after Stop, after a failed load and after onDestroy. Otherwise
     * the player is prepared, playing or paused.
     */
    private MediaPlayer audioPlayer = null;
    private Uri audioFileUri = null;

    private Button startButton, pauseButton, stopButton, browseAudioFileButton;

    protected MidiDriver midi;
    /**
     * True only between Play and Pause/Stop. Pause does nothing while it is false.
     */
    private boolean audioIsPlaying = false ;
    /**
     * Last path segment of the picked URI. While it is null or empty, Play skips the player and
     * shows the choose-a-file toast.
     */
    public String audioFileName;
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;




    /**
     * requestWindowFeature has to run before content is added, so the window calls come before
     * setContentView. The ad, volume bar, keys and buttons are then wired in that order.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        //     allows to remove the Title from .java side
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_piano1);


        // This has to follow setContentView, because it looks up the ad view in this layout.
        loadInterstitial();

        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);


        // The bar is seeded from the music stream. For example, a current volume of 7 out of a
        // maximum of 15 puts the thumb near the middle.
        final int vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        final int maxvol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        SeekBar volumeSeekBar = findViewById(R.id.seekBar3);
        volumeSeekBar.setMax(maxvol);
        volumeSeekBar.setProgress(vol);
        volumeSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar arg0) {
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar arg0) {
                    }
                    @Override
                    public void onProgressChanged(SeekBar arg0, int prog, boolean arg2) {
                        // Each move sets the music stream straight to the bar's value. Flags 0
                        // asks for no system volume panel.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, prog, 0);
                    }
                });

        Toast.makeText(getApplicationContext(), "Loading sounds... please wait !", Toast.LENGTH_LONG).show();

        try {
            // Blocks the main thread for 100 ms between the two toasts.
            Thread.sleep(100L);
            Toast.makeText(getApplicationContext(), "Sounds loaded", Toast.LENGTH_SHORT).show();

        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        ImageView imgView = findViewById(R.id.imageView4);
        imgView.setImageResource(R.drawable.doremi1);

        // The driver is created here, but it only starts in onResume.
        midi = new MidiDriver();

        // Each key found in the layout is routed to onTouch. An id absent from the layout is
        // skipped rather than failing.
        View note1 = findViewById( R.id.nota_do );
        if ( note1 != null )
            note1.setOnTouchListener( this );

        View note2 = findViewById( R.id.nota_re );
        if ( note2 != null )
            note2.setOnTouchListener( this );

        View note3 = findViewById( R.id.nota_mi );
        if ( note3 != null )
            note3.setOnTouchListener( this );

        View note4 = findViewById( R.id.nota_fa);
        if ( note4 != null )
            note4.setOnTouchListener( this );

        View note5 = findViewById( R.id.nota_sol );
        if ( note5 != null )
            note5.setOnTouchListener( this );

        View note6 = findViewById( R.id.nota_la );
        if ( note6 != null )
            note6.setOnTouchListener( this );

        View note7 = findViewById( R.id.nota_si );
        if ( note7 != null )
            note7.setOnTouchListener( this );

        View note8 = findViewById( R.id.nota_do1 );
        if ( note8 != null )
            note8.setOnTouchListener( this );

        // Registering here, before onResume starts the driver, means the first start already
        // reaches onMidiStart.
        if (midi != null) midi.setOnMidiStartListener(this);


        startButton = findViewById(R.id.button8);
        pauseButton = findViewById(R.id.button10);
        stopButton = findViewById(R.id.button7);
        browseAudioFileButton = findViewById(R.id.button6);

        browseAudioFileButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without read permission, a request goes out and onRequestPermissionsResult opens
                // the picker once it is granted. With permission, the picker opens at once.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions(Piano1Activity.this, permissions, REQUEST_CODE_READ_EXTERNAL_PERMISSION);
                } else {
                    selectAudioFile();
                }
            }
        });

        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Play disables itself and enables Pause and Stop before anything is known about
                // the file.
                startButton.setEnabled(false);
                pauseButton.setEnabled(true);
                stopButton.setEnabled(true);

                // After Pause, the player is kept and is not playing, so stopCurrentPlayAudio
                // leaves it, initAudioPlayer skips it and start() resumes where it paused. After
                // Stop it is null, so a fresh player starts from the beginning. A player still
                // playing is released and restarted from the start.
                if(!TextUtils.isEmpty(audioFileName)) {
                    stopCurrentPlayAudio();
                    initAudioPlayer();
                    if (audioPlayer != null) {
                        audioPlayer.start();
                        audioIsPlaying = true;
                    }
                }
                // The toast follows the flag, so with no file chosen the user is asked to pick one
                // instead.
                if(audioIsPlaying) {
                    Toast.makeText(getApplicationContext(),"Playing",Toast.LENGTH_LONG).show();}

                else {
                    Toast.makeText(getApplicationContext(),"Please choose audio file to play from Folder button.",Toast.LENGTH_LONG).show();
                }
            }
        });



        stopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if(audioPlayer != null) {
                    // release() frees the native player, playing or paused. The field is cleared
                    // so no later call reaches a released instance.
                    audioPlayer.stop();
                    audioPlayer.release();
                    audioPlayer = null;
                    // After Stop, only Play stays enabled.
                    startButton.setEnabled(true);
                    pauseButton.setEnabled(false);
                    stopButton.setEnabled(false);
                    Toast.makeText(getApplicationContext(),"Stopped !",Toast.LENGTH_LONG).show();
                    audioIsPlaying = false;
                }
            }
        });



        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Guarded by the flag, so a second Pause, or a Pause before Play, does nothing.
                if(audioIsPlaying) {
                    audioPlayer.pause();
                    startButton.setEnabled(true);
                    pauseButton.setEnabled(false);
                    stopButton.setEnabled(true);
                    Toast.makeText(getApplicationContext(),"Paused !",Toast.LENGTH_LONG).show();
                    audioIsPlaying = false;
                }
            }
        });

    }


    /**
     * Builds and prepares a player only when none exists. An existing one, paused or not, is
     * reused as it is.
     */
    private void initAudioPlayer() {
        try {
            if (audioPlayer == null) {
                audioPlayer = new MediaPlayer();
                String audioURL = audioFileName;
                Log.d(TAG_PLAY_AUDIO, audioURL);
                if (audioURL.toLowerCase().startsWith("http://")) {
                    // for audio file from web
                    audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    audioPlayer.setDataSource(audioURL);

                } else {
                    // for audio file from storage unit
                    if (audioFileUri != null) {
                        audioPlayer.setDataSource(getApplicationContext(), audioFileUri);
                    }
                }
                // prepare() is synchronous, so the calling thread, here the main thread, waits
                // until the source is ready.
                audioPlayer.prepare(); // might take long! (for buffering, etc)
            }
        } catch (IOException ex) {
            // A failed source is logged and its player released, so Play finds none to start.
            Log.e(TAG_PLAY_AUDIO, ex.getMessage(), ex);
            audioPlayer.release();
            audioPlayer = null;
        }
    }


    private void selectAudioFile() {
        Intent target = new Intent(Intent.ACTION_GET_CONTENT);
        target.setType("audio/*");

        startActivityForResult(target, REQUEST_CODE_SELECT_AUDIO_FILE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled picks and other request codes are ignored, so the current file stays in place.
        if(requestCode == REQUEST_CODE_SELECT_AUDIO_FILE && resultCode == RESULT_OK){

            audioFileUri = data.getData();
            // This segment, not the full URI, is the name used by Play's empty check and by the
            // toast.
            audioFileName = audioFileUri.getLastPathSegment();
            // The player of the previous file, playing or paused, gives way to the new file.
            if (audioPlayer != null) {
                audioPlayer.release();
                audioPlayer = null;
            }
            audioIsPlaying = false;
            // The new file is loaded at once, so Play only has to start it.
            initAudioPlayer();

            // Play is enabled again and Stop disabled, while Pause keeps whatever state it had.
            startButton.setEnabled(true);
            stopButton.setEnabled(false);
            Toast.makeText(getApplicationContext(), "Please press PLAY button  to play " + audioFileName, Toast.LENGTH_LONG).show();
        }
    }

    private void stopCurrentPlayAudio() {
        // Releases only a player that is playing. A paused one is kept so that Play can resume it.
        if(audioPlayer != null && audioPlayer.isPlaying()){
            audioPlayer.stop();
            audioPlayer.release();
            audioPlayer = null;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_READ_EXTERNAL_PERMISSION ) {
            // An empty result means the request was interrupted, and then nothing happens.
            if(grantResults.length > 0){
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectAudioFile();
                } else {
                    Toast.makeText(getApplicationContext(), "You denied read external storage permission.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The driver runs only while the activity is in front. The stop in onPause pairs with each
        // start here.
        if (midi!=null) midi.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (midi!=null) midi.stop();
    }



    // OnTouchListener
    @Override
    public boolean onTouch( View v, MotionEvent me ) {

        // getAction is not masked, so down and up events of a second finger carry a pointer index.
        // They match neither case below and end in return false.
        int action = me.getAction();
        // A cancelled touch ends the note as a release does.
        if (action == MotionEvent.ACTION_CANCEL) action = MotionEvent.ACTION_UP;

        // Each key maps to one MIDI note. The numbers 24, 26, 28, 29, 31, 33, 35 and 36 climb a
        // major scale whose two ends are an octave, 12 steps, apart.
        switch ( v.getId() ) {

            case R.id.nota_do:

                if (action == MotionEvent.ACTION_DOWN ) {
                    // 0x90 is note-on on the first channel with velocity 124 out of 127. The same
                    // message goes to the driver three times.
                    sendMidi(0x90, 24, 124 );
                    sendMidi(0x90, 24, 124 );
                    sendMidi(0x90, 24, 124 );
                } else if ( action == MotionEvent.ACTION_UP ) {
                    // 0x80 is note-off for the same note with velocity 0, sent as many times as
                    // the note-on.
                    sendMidi(0x80, 24, 0 );
                    sendMidi(0x80, 24, 0 );
                    sendMidi(0x80, 24, 0 );
                } else {
                    // Only down and up (or cancel) are handled. Move and other actions are reported
                    // as not consumed.
                    return false;
                }
                break;

            case R.id.nota_re:

                if ( action == MotionEvent.ACTION_DOWN ) {
                    sendMidi(0x90, 26, 124 );
                    sendMidi(0x90, 26, 124 );
                    sendMidi(0x90, 26, 124 );
                } else if ( action == MotionEvent.ACTION_UP ) {
                    sendMidi(0x80, 26, 0 );
                    sendMidi(0x80, 26, 0 );
                    sendMidi(0x80, 26, 0 );
                } else {
                    return false;
                }

                break;

            case R.id.nota_mi:

                if ( action == MotionEvent.ACTION_DOWN ) {
                    sendMidi(0x90, 28, 124 );
                    sendMidi(0x90, 28, 124 );
                    sendMidi(0x90, 28, 124 );
                } else if ( action == MotionEvent.ACTION_UP ) {
                    sendMidi(0x80, 28, 0 );
                    sendMidi(0x80, 28, 0 );
                    sendMidi(0x80, 28, 0 );
                } else {
                    return false;
                }

                break;

            case R.id.nota_fa:

                if ( action == MotionEvent.ACTION_DOWN ) {
                    sendMidi(0x90, 29, 124 );
                    sendMidi(0x90, 29, 124 );
                    sendMidi(0x90, 29, 124 );
                } else if ( action == MotionEvent.ACTION_UP ) {
                    sendMidi(0x80, 29, 0 );
                    sendMidi(0x80, 29, 0 );
                    sendMidi(0x80, 29, 0 );
                } else {
                    return false;
                }

                break;

            case R.id.nota_sol:

                if ( action == MotionEvent.ACTION_DOWN ) {
                    sendMidi(0x90, 31, 124 );
                    sendMidi(0x90, 31, 124 );
                    sendMidi(0x90, 31, 124 );
                } else if ( action == MotionEvent.ACTION_UP ) {
                    sendMidi(0x80, 31, 0 );
                    sendMidi(0x80, 31, 0 );
                    sendMidi(0x80, 31, 0 );
                } else {
                    return false;
                }

                break;

            case R.id.nota_la:

                if ( action == MotionEvent.ACTION_DOWN ) {
                    sendMidi(0x90, 33, 124 );
                    sendMidi(0x90, 33, 124 );
                    sendMidi(0x90, 33, 124 );
                } else if ( action == MotionEvent.ACTION_UP ) {
                    sendMidi(0x80, 33, 0 );
                    sendMidi(0x80, 33, 0 );
                    sendMidi(0x80, 33, 0 );
                } else {
                    return false;
                }

                break;

            case R.id.nota_si:

                if ( action == MotionEvent.ACTION_DOWN ) {
                    sendMidi(0x90, 35, 124 );
                    sendMidi(0x90, 35, 124 );
                    sendMidi(0x90, 35, 124 );
                } else if ( action == MotionEvent.ACTION_UP ) {
                    sendMidi(0x80, 35, 0 );
                    sendMidi(0x80, 35, 0 );
                    sendMidi(0x80, 35, 0 );
                } else {
                    return false;
                }

                break;

            case R.id.nota_do1:

                if ( action == MotionEvent.ACTION_DOWN ) {
                    sendMidi(0x90, 36, 124 );
                    sendMidi(0x90, 36, 124 );
                    sendMidi(0x90, 36, 124 );
                } else if ( action == MotionEvent.ACTION_UP ) {
                    sendMidi(0x80, 36, 0 );
                    sendMidi(0x80, 36, 0 );
                    sendMidi(0x80, 36, 0 );
                } else {
                    return false;
                }

                break;

            default:
                // Views other than the eight keys are not handled here.
                return false;
        }

        // only a key press counts as a click
        if ( action == MotionEvent.ACTION_DOWN )
            v.performClick();
        // Returning false hands the event on to the view itself. The later UP reaches this
        // listener only if that handling takes the DOWN.
        return false;
    }



    @Override
    public void onMidiStart() {
        // The program change goes out first, so the notes that follow use that instrument.
        sendMidi();

        // Four values from the driver are formatted with the format string, but the result is not
        // used.
        int[] config = midi.config();

        @SuppressLint("StringFormatInvalid") String format = getResources().getString( R.string.format );
        String.format( Locale.getDefault(),
                format,
                config[ 0 ], config[ 1 ],
                config[ 2 ], config[ 3 ] );

    }

    /**
     * Packs status, note and velocity into one three-byte MIDI message. The casts keep the low 8
     * bits, so 0x90 is still the bit pattern 0x90 as a signed byte.
     */
    protected void sendMidi( int m, int n, int v ) {
        byte[] msg = new byte[3];
        msg[0] = (byte) m;
        msg[1] = (byte) n;
        msg[2] = (byte) v;
        midi.write( msg );
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a playing player is stopped before release. A paused or prepared one is released
        // directly.
        if (audioPlayer != null)
        {
            if (audioPlayer.isPlaying()) audioPlayer.stop();
            audioPlayer.release();
            audioPlayer = null;
        }
    }




    protected void sendMidi() {
        // 0xC0 is a program change on the first channel, selecting program 0x38. It has one data
        // byte, so the message is two bytes long.
        byte[] msg = new byte[] { (byte) 0xc0, (byte) 0x38 };
        midi.write( msg );
    }


    @Override
    public void onBackPressed() {
        // super finishes the activity first, and the interstitial, if one is loaded, is shown
        // afterwards.
        super.onBackPressed();
        showInterstitial();
    }


    public void loadInterstitial() {
        mAdView = findViewById(R.id.ad_view);
        // One request serves both the banner and the interstitial.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The load is asynchronous. Until it succeeds, mInterstitialAd stays null and Back shows
        // nothing.
        InterstitialAd.load(this,getString(R.string.ad_unit_id), adRequest, new  InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // On failure the field is cleared, so showInterstitial does nothing.
                mInterstitialAd = null;
            }
        });
    }


    public void showInterstitial() {
        // Does nothing before the load callback arrives or after a failed load.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(Piano1Activity.this);
        }
    }


}
