/*
 * Runs an eight-key on-screen keyboard that plays notes through a MIDI synthesizer, alongside a
 * player for an audio file the user picks, a music-volume slider, and banner and interstitial ads.
 * onCreate wires each key view to onTouch, which turns presses and releases into note-on and
 * note-off messages through sendMidi. The driver is started in onResume and stopped in onPause,
 * and its start listener, this activity's onMidiStart, selects the instrument. The audio side
 * shares audioPlayer, audioFileUri, audioFileName and audioIsPlaying among the button listeners,
 * onActivityResult and initAudioPlayer, and a file must be chosen through the browse button before
 * play can do anything.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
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
import org.billthefarmer.mididriver.MidiDriver.OnMidiStartListener;

/**
 * Serves as the touch listener for every key view and as the start listener for its own MIDI
 * driver.
 */
public class Piano2Activity extends Activity implements OnTouchListener, OnMidiStartListener {

    /**
     * Stays null until onActivityResult sets it; play checks it with TextUtils.isEmpty, which
     * treats null as empty.
     */
    public String audioFileName;

    public static final String TAG_PLAY_AUDIO = "PLAY_AUDIO";

    // Request code for picking an audio file
    private static final int REQUEST_CODE_SELECT_AUDIO_FILE = 1;
    // Request code for the read external storage permission
    private static final int REQUEST_CODE_READ_EXTERNAL_PERMISSION = 2;

    private Button browseAudioFileButton;
    /**
     * Null when no file is loaded, after stop, or after a failed prepare; initAudioPlayer builds a
     * player only when this is null, so an existing paused player is reused rather than rebuilt.
     */
    private MediaPlayer audioPlayer = null;
    private Uri audioFileUri = null;
    /**
     * True only between a successful start and the next pause, stop or new file pick; pause acts
     * only while it is true.
     */
    private boolean audioIsPlaying = false;


    private Button pauseButton;
    private Button stopButton;
    private Button startButton;
    /**
     * Created once in onCreate, then started and stopped with the activity's resume and pause.
     */
    protected MidiDriver midi;

    ///Google AdMob
	private InterstitialAd mInterstitialAd;
	private AdView mAdView;


	
		@Override
		protected void onCreate(Bundle icicle)
		{
			// Window features must be requested before content is set, so these calls come ahead
			// of setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			super.onCreate(icicle);
			
			setContentView(R.layout.activity_piano1);
			// loadInterstitial looks up the banner view, so it has to run after setContentView.
			loadInterstitial();
			
			// set the volume controls to stream music
			final AudioManager audioManager =
	                (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			final int max = audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int volume_level = audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
			
			SeekBar seekBarVolumeControl = this.findViewById(R.id.seekBar3);
			// The slider uses the music stream's own 0..max scale, so progress maps one to one
			// onto a volume index; the starting position is set before the listener is attached,
			// so it writes nothing back.
			seekBarVolumeControl.setMax(max);
			seekBarVolumeControl.setProgress(volume_level);
			
			
			seekBarVolumeControl.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

	            @Override
	            public void onStopTrackingTouch(SeekBar seekBar) {

	            }

	            @Override
	            public void onStartTrackingTouch(SeekBar seekBar) {

	            }

	            @Override
	            public void onProgressChanged(SeekBar seekBar,
	                    int progress, boolean fromUser) {
	            	// Flags 0 changes the volume without showing the system volume panel.
	            	audioManager
	                .setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);

	            }
	        });
			
			Toast.makeText(getApplicationContext(),
                    "Loading sounds... please wait !", Toast.LENGTH_LONG).show();
			
			 try {
			 	Thread.sleep(100);
			 	Toast.makeText(getApplicationContext(),
                        "Sounds loaded", Toast.LENGTH_SHORT).show();
			 }
			 catch (InterruptedException e) {
				 e.printStackTrace();
			 }
			 ImageView imageView = findViewById(R.id.imageView4);
		        imageView.setImageResource(R.drawable.doremi2);
			 
			 // Instantiate the Midi Driver
				midi = new MidiDriver();
				// Key views that are absent are skipped; each one found sends its touches to
				// onTouch, which tells them apart by view id.
				View sound1 = this.findViewById(R.id.nota_do);
				if (sound1 != null)
				{
					sound1.setOnTouchListener(this);
					
				}
				View sound2 = this.findViewById(R.id.nota_re);
				if (sound2 != null)
				{
					sound2.setOnTouchListener(this);
				}
				View sound3 = this.findViewById(R.id.nota_mi);
				if (sound3 != null)
				{
					sound3.setOnTouchListener(this);
				}
				View sound4 = this.findViewById(R.id.nota_fa);
				if (sound4 != null)
				{
					sound4.setOnTouchListener(this);
				}
				View sound5 = this.findViewById(R.id.nota_sol);
				if (sound5 != null)
				{
					sound5.setOnTouchListener(this);
				}
				View sound6 = this.findViewById(R.id.nota_la);
				if (sound6 != null)
				{
					sound6.setOnTouchListener(this);
				}
				View sound7 = this.findViewById(R.id.nota_si);
				if (sound7 != null)
				{
					sound7.setOnTouchListener(this);
				}
                View sound8 = this.findViewById(R.id.nota_do1);
                if (sound8 != null)
                {
                    sound8.setOnTouchListener(this);
                }


				// Registering here makes onMidiStart run when the driver is started in onResume.
				if (midi != null)
					midi.setOnMidiStartListener(this);

				//audio
				startButton = findViewById(R.id.button8);
	        	pauseButton = findViewById(R.id.button10);
	        	stopButton = findViewById(R.id.button7);
	        	browseAudioFileButton = findViewById(R.id.button6);
				
				
				browseAudioFileButton.setOnClickListener(
						new OnClickListener(){

							@Override
							public void onClick(View arg0) {

								// Without the read permission the request is made, and the picker
								// opens later from onRequestPermissionsResult only if it is
								// granted.
								if (ContextCompat.checkSelfPermission(getApplicationContext(),
										Manifest.permission.READ_EXTERNAL_STORAGE)
										!= PackageManager.PERMISSION_GRANTED) {

									//requests for permission
									String[] permissionsRequest = {Manifest.permission.READ_EXTERNAL_STORAGE};
									ActivityCompat.requestPermissions(Piano2Activity.this, permissionsRequest,
											REQUEST_CODE_READ_EXTERNAL_PERMISSION);
								}else{
									selectAudioFile();
								}
							}});
				
				startButton.setOnClickListener(
						new OnClickListener(){

							@Override
							public void onClick(View arg0) {
								startButton.setEnabled(false);
	    						pauseButton.setEnabled(true);
	    						stopButton.setEnabled(true);

								// Playback starts only after a file has been chosen, which sets
								// audioFileName; otherwise the buttons change state but nothing plays.
								if(! TextUtils.isEmpty(audioFileName)){

	    							// For a paused player, stopCurrentPlayAudio leaves it alone
	    							// because it is not playing and initAudioPlayer keeps it
	    							// because it is not null, so start resumes where pause left
	    							// off; after stop the player is null and a fresh one is
	    							// prepared from the same file.
	    							stopCurrentPlayAudio();

	    							initAudioPlayer();
	    							if (audioPlayer != null){
	    								audioPlayer.start();
	    								audioIsPlaying = true;
	    							}
								}

								if(audioIsPlaying){
	    							Toast.makeText(getApplicationContext(),
	    								"Playing", Toast.LENGTH_LONG).show();
								}else{
	    							Toast.makeText(getApplicationContext(),
	    								"Please choose audio file to play from Folder button.", Toast.LENGTH_LONG).show();
								}}});

				stopButton.setOnClickListener(
						new OnClickListener(){

							@Override
							public void onClick(View arg0) {

								// Stop acts on a playing or a paused player.
								if(audioPlayer != null){
	    							audioPlayer.stop();
	    							audioPlayer.release();
	    							// Clearing the field makes the next play build and prepare a
	    							// new player.
	    							audioPlayer = null;
	    						
	    							startButton.setEnabled(true);
	    							pauseButton.setEnabled(false);
	    							stopButton.setEnabled(false);

	    							Toast.makeText(getApplicationContext(),
	    								"Stopped !", Toast.LENGTH_LONG).show();

	    							audioIsPlaying = false;
								}
							}});

				pauseButton.setOnClickListener(
						new OnClickListener(){

							@Override
							public void onClick(View arg0) {

								// Guarded by audioIsPlaying rather than a null check, so pause
								// does nothing for a player that was never started or is already
								// paused.
								if(audioIsPlaying){
	    							audioPlayer.pause();
	    						
	    							startButton.setEnabled(true);
	    							pauseButton.setEnabled(false);
	    							stopButton.setEnabled(true);

	    							Toast.makeText(getApplicationContext(),
	    								"Paused !", Toast.LENGTH_LONG).show();

	    							audioIsPlaying = false;
								}
							}});
				
		}
		
		private void initAudioPlayer(){

			try{
				if (audioPlayer == null){
					audioPlayer = new MediaPlayer();
					String playPath = audioFileName;
					Log.d(TAG_PLAY_AUDIO, playPath);
					if(playPath.toLowerCase().startsWith("http://")){
						audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						audioPlayer.setDataSource(playPath);
					}else if(audioFileUri != null){
						audioPlayer.setDataSource(getApplicationContext(), audioFileUri);
					}
					audioPlayer.prepare();
				}

			}catch (IOException e) {
				Log.e(TAG_PLAY_AUDIO, e.getMessage(), e);
				// The player that failed is released, so play finds none to start.
				audioPlayer.release();
				audioPlayer = null;
			}
		}

	    private void selectAudioFile(){

   		 Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
   		    intent.setType("audio/*");
   		    startActivityForResult(intent, REQUEST_CODE_SELECT_AUDIO_FILE);
   	}
 
	   
	   @Override
	   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	       // Cancelled picks and other request codes leave the current file and player untouched.
	       if (requestCode == REQUEST_CODE_SELECT_AUDIO_FILE && resultCode == RESULT_OK) {
	      	//the selected audio.
	      	 audioFileUri = data.getData();

	      	 // audioFileName holds only the last path segment of the picked Uri, used as the display
	      	 // name and as the "file chosen" marker.
	      	 audioFileName = audioFileUri.getLastPathSegment();
	          
	           // The previous file's player, playing or paused, gives way to the new file.
	           if (audioPlayer != null){
	           	audioPlayer.release();
	           	audioPlayer = null;
	           }
	           audioIsPlaying = false;
	           // Preparing here means the first play after a pick finds the player ready and only
	           // has to start it.
	           initAudioPlayer();
	           startButton.setEnabled(true);
    		   stopButton.setEnabled(false); 
	           
	       Toast.makeText(getApplicationContext(),
                   "Please press PLAY button  to play " + audioFileName, Toast.LENGTH_LONG).show();
        }
       }
	   
   	/**
   	 * Only a player that is playing is torn down; a paused or idle one is kept so play can resume
   	 * it.
   	 */
   	private void stopCurrentPlayAudio(){
   		if(audioPlayer != null && audioPlayer.isPlaying()){
   			audioPlayer.stop();
   			audioPlayer.release();
   			audioPlayer = null;
   		}
   	}
   	
   	
	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       String[] permissions, int[] grantResults) {
	    switch (requestCode) {
	        case REQUEST_CODE_READ_EXTERNAL_PERMISSION: 
	            {
	               
	            // An empty result array, as when the request is interrupted, leads to no picker
	            // and no message.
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

	@Override
		protected void onResume()
		{
			super.onResume();
			// Each restart goes through the start listener set in onCreate, so the program change
			// is sent again on every resume.
			if(midi != null)
				midi.start();
		}
		
		@Override
		protected void onPause()
		{
			super.onPause();
			// Paired with the start in onResume, this keeps the synthesizer stopped while the
			// activity is not in the foreground.
			if(midi!= null)
				midi.stop();
		}
		
		
		/**
		 * Chooses the note from the view id and the message from the action: ACTION_DOWN sends
		 * note-on (status 0x90, velocity 0x7C, that is 124) and ACTION_UP or ACTION_CANCEL sends
		 * note-off (0x80, velocity 0) for the same note number, so a key's two cases must change
		 * together. The keys use notes 36, 38, 40, 41, 43, 45, 47 and 48, and each message is sent
		 * three times.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			
			int keyPressed = v.getId();

			switch(action) 
			{
			case MotionEvent.ACTION_DOWN:
				switch(keyPressed)
				{
				case R.id.nota_do:
					sendMidi(0x90, 36, 0x7C);
					sendMidi(0x90, 36, 0x7C);
					sendMidi(0x90, 36, 0x7C);
				{
				break;
				}
				case R.id.nota_re:
					sendMidi(0x90, 38, 0x7C);
					sendMidi(0x90, 38, 0x7C);
					sendMidi(0x90, 38, 0x7C);
				{
				break;
				}
				case R.id.nota_mi:
					sendMidi(0x90, 40, 0x7C);
					sendMidi(0x90, 40, 0x7C);
					sendMidi(0x90, 40, 0x7C);
				{
				break;
				}
				case R.id.nota_fa:
					sendMidi(0x90, 41, 0x7C);
					sendMidi(0x90, 41, 0x7C);
					sendMidi(0x90, 41, 0x7C);
				{
				break;
				}
				case R.id.nota_sol:
					sendMidi(0x90, 43, 0x7C);
					sendMidi(0x90, 43, 0x7C);
					sendMidi(0x90, 43, 0x7C);
				{
				break;
				}
				case R.id.nota_la:
					sendMidi(0x90, 45, 0x7C);
					sendMidi(0x90, 45, 0x7C);
					sendMidi(0x90, 45, 0x7C);
				{
				break;
				}
				case R.id.nota_si:
					sendMidi(0x90, 47, 0x7C);
					sendMidi(0x90, 47, 0x7C);
					sendMidi(0x90, 47, 0x7C);
				{
				break;
				}
                case R.id.nota_do1:
                    sendMidi(0x90, 48, 0x7C);
                    sendMidi(0x90, 48, 0x7C);
                    sendMidi(0x90, 48, 0x7C);
                {
                    break;
                }
				// Presses on any other view return false with nothing sent.
				default:
					return(false);
				}

				// Reached only for a recognised key on press, so click handling and accessibility
				// see each key press once.
				v.performClick();
				break;
				
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				switch(keyPressed)
				{
				case R.id.nota_do:
					sendMidi(0x80, 36, 0x00);
					sendMidi(0x80, 36, 0x00);
					sendMidi(0x80, 36, 0x00);
				{
					
				break;
				}
				case R.id.nota_re:
					sendMidi(0x80, 38, 0x00);
					sendMidi(0x80, 38, 0x00);
					sendMidi(0x80, 38, 0x00);
				{
				break;
				}
				case R.id.nota_mi:
					sendMidi(0x80, 40, 0x00);
					sendMidi(0x80, 40, 0x00);
					sendMidi(0x80, 40, 0x00);
				{
				break;
				}
				case R.id.nota_fa:
					sendMidi(0x80, 41, 0x00);
					sendMidi(0x80, 41, 0x00);
					sendMidi(0x80, 41, 0x00);
				{
				break;
				}
				case R.id.nota_sol:
					sendMidi(0x80, 43, 0x00);
					sendMidi(0x80, 43, 0x00);
					sendMidi(0x80, 43, 0x00);
				{
				break;
				}
				case R.id.nota_la:
					sendMidi(0x80, 45, 0x00);
					sendMidi(0x80, 45, 0x00);
					sendMidi(0x80, 45, 0x00);
				{
				break;
				}
				case R.id.nota_si:
					sendMidi(0x80, 47, 0x00);
					sendMidi(0x80, 47, 0x00);
					sendMidi(0x80, 47, 0x00);
				{
				break;
				}
                case R.id.nota_do1:
                    sendMidi(0x80, 48, 0x00);
                    sendMidi(0x80, 48, 0x00);
                    sendMidi(0x80, 48, 0x00);
                {
                    break;
                }
				default:
					// Releases on any other view send nothing.
					return(false);
				}
				break;
			// Moves send nothing, so a note stays on until ACTION_UP or ACTION_CANCEL arrives for
			// the same view.
			default:
				return(false);
			}
			// the touch is never consumed
			return(false);
		}
		
		@Override
		public void onMidiStart()
		{
			// The instrument is set before any note can reach the newly started driver.
			sendMidi();

			int[] config = midi.config();
			String format = getResources().getString(R.string.format);
			String.format(Locale.getDefault(),
						  format,
						  config[0], config[1], config[2], config[3]);
		}
		
		/**
		 * Packs status, note and velocity into one three-byte message; each cast keeps the low
		 * eight bits, so sendMidi(0x90, 36, 0x7C) writes the bytes 0x90, 0x24, 0x7C.
		 */
		protected void sendMidi(int m, int n, int v)
		{
			byte msg[] = new byte[3];
			
			msg[0] = (byte) m;
			msg[1] = (byte) n;
			msg[2] = (byte) v;
			
			midi.write(msg);
		}


		@Override
		protected void onDestroy(){
			super.onDestroy();
			// Stops the player only while it is still playing, then releases it in every case, so
			// a paused or merely prepared player is freed too.
			if(audioPlayer != null){
				if(audioPlayer.isPlaying())
					audioPlayer.stop();

				audioPlayer.release();
				audioPlayer = null;
			}
		}
		
		// Program change on the first channel to program 56
		protected void sendMidi()
		{
			// A program change carries one data byte, hence a two-byte message: status 0xC0
			// followed by 56.
			byte msg[] = new byte[2];
			
			msg[0] = (byte) 0xC0;
			msg[1] = (byte) (56);
			
			midi.write(msg);
		}

	@Override
	public void onBackPressed() {
		// For a plain Activity the default back handling finishes it, and the interstitial, if
		// loaded, is then shown.
		super.onBackPressed();
		showInterstitial();
	}
	//ADS MOB
	public void loadInterstitial(){
		// The banner and the interstitial load with the same AdRequest.
		mAdView = findViewById(R.id.ad_view);
		AdRequest adRequestnow = new AdRequest.Builder().build();
		mAdView.loadAd(adRequestnow);

		// Loading is asynchronous: mInterstitialAd stays null until onAdLoaded runs and is reset
		// to null on failure, so showInterstitial shows nothing in either case.
		InterstitialAd.load(Piano2Activity.this, getString(R.string.ad_unit_id), adRequestnow, new InterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
				mInterstitialAd = interstitialAd;

			}

			@Override
			public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {

				mInterstitialAd = null;
			}
		});}

	public void showInterstitial(){

		//Show interstitial ad.
		if (mInterstitialAd != null) {
			mInterstitialAd.show(Piano2Activity.this);
		}
	}
}
