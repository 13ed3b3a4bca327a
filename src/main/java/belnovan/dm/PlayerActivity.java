/*
 * Plays one internet radio stream with MediaPlayer and shows the current song read from the
 * stream's metadata. The play button works by the parity of count: an even count calls play(),
 * which resets the player and prepares it asynchronously so that onPrepared starts it, and an odd
 * count calls stop(). count is saved to the "play" preference in onPause and read back in onStart,
 * onResume and onRestart to restore the button image, and in onRestart the playback too. A timer
 * posts to mHandler, which starts a MetadataTask once titleShown is set; each finished task
 * updates the title view and rebuilds the notification that onPause posts while playing.
 */
package belnovan.dm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import belnovan.dm.info.info;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerActivity extends Activity implements MediaPlayer.OnCompletionListener,
														MediaPlayer.OnPreparedListener,
														MediaPlayer.OnErrorListener,
														MediaPlayer.OnBufferingUpdateListener {
	
	private String TAG = getClass().getSimpleName();
	private MediaPlayer mp = null;
	private SeekBar volumeBar = null;
	private AudioManager am = null;
	/**
	 * Raised by one on every play button press whose play() does not fail at once, and set back to 0
	 * by a player error, so 0 and 2 are stopped and 1 and 3 are playing. It
	 * is saved under the "play" key so the lifecycle methods can restore the button image and
	 * playback.
	 */
	private int count=0;
	/**
	 * The same address goes to the player in play() and to the metadata reader in MetadataTask.
	 */
	String radioLink = info.StationURL;
	private Context con;
	EditText subject;
	EditText message;
	TextView radioTitle;
	TextView metaTitle;
	/**
	 * A cancelled Timer cannot schedule again, so onResume creates a fresh one and onPause cancels
	 * it.
	 */
	Timer time;
	/**
	 * The timer thread only sends message 1 here, so each MetadataTask is started on the thread
	 * that created this Handler.
	 */
	Handler mHandler;
	String file_name="radio";
	Notification notification;
	AlertDialog.Builder alt;
	NotificationManager notificationManager ;
	SharedPreferences shared;
	SharedPreferences.Editor edit;
	private Button play; 
	private ProgressBar pro_bar;
	/**
	 * Stays false until the first MetadataTask finishes, so timer ticks before that do nothing.
	 */
	boolean titleShown=false;
    /* 
     * Admob Variables 
     */
	AdView adView; 
	AdRequest bannerRequest;
	AdRequest fullScreenAdRequest;
	InterstitialAd fullScreenAd;

	/*
	 * Initilise Notification
	 */
	public void initNotification()
    {
		// Called in onCreate and again after each metadata fetch, so the notification object
		// always carries the latest song text; it is only posted in onPause, and tapping it
		// reopens this activity.
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(this, PlayerActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        notification = new Notification(R.drawable.launcher_icon, info.StationName , System.currentTimeMillis());
 
        
        notification.setLatestEventInfo(this, info.StationName,
            		info.metaDataNoti, contentIntent);
       
        // An ongoing notification cannot be cleared by the user, so the cancel(0) calls in
        // onStart, onResume and onRestart remove it when the screen comes back.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
    	notification.defaults |= Notification.DEFAULT_SOUND;
    }
	   //**************Event Pause App***************//
	
	protected void onPause() {

		super.onPause();

		// onResume schedules a new timer, so polling goes on when the screen comes back.
		time.cancel();
		edit.putInt("play",count);
		edit.commit();
		// Id 0 matches the cancel(0) calls, so the same notification is replaced or removed.
		if(mp.isPlaying())
		{
			notificationManager.notify(0, notification);
		}
	}
	protected void onStart() {
		super.onStart();
	
		notificationManager.cancel(0);
		// Only the parity matters: for example, after two successful presses count is 2, so the
		// play image is shown.
		count = shared.getInt("play", 0);
		if(count%2==0)
		{
			play.setBackgroundResource(R.drawable.play_rremake);
			
		}
		else if(count%2!=0)
		{

			play.setBackgroundResource(R.drawable.stop_rremake);
		}
	}
	protected void onResume() {
		super.onResume();
		
		time = new Timer();
		// The first tick comes after 5 seconds and then every 34 seconds, for example at 5 s, 39 s
		// and 73 s after resuming.
		time.scheduleAtFixedRate(new TimerTask() {

			public void run() {
				mHandler.obtainMessage(1).sendToTarget();
			}
		}, 5000, 34000);
		notificationManager.cancel(0);
		count = shared.getInt("play", 0);
		if(count%2==0)
		{
			play.setBackgroundResource(R.drawable.play_rremake);
			
		}
		else if(count%2!=0)
		{

			play.setBackgroundResource(R.drawable.stop_rremake);
		}
		
	}
	protected void onStop() {
		
		super.onStop();
		
	}
	protected void onDestroy() {
		super.onDestroy();
		// Each creation makes its own player, so this one must not keep playing out of reach.
		mp.release();
	}
	protected void onRestart() {
		super.onRestart();
		notificationManager.cancel(0);
		// Unlike onStart and onResume, this also brings playback in line with the saved parity: an
		// even count stops a player that is still going, and an odd count prepares the stream
		// again when nothing is playing.
		count = shared.getInt("play", 0);
		if(count%2==0)
		{
			play.setBackgroundResource(R.drawable.play_rremake);
			if(mp.isPlaying())
			{
				stop();
			}
			
		}
		else if(count%2!=0)
		{

			play.setBackgroundResource(R.drawable.stop_rremake);
			if(mp.isPlaying() == false)
			{
				play();
			}
		}
	}
	 public boolean onKeyDown(int keyCode, KeyEvent event) {

	        boolean result = true;
	        String dialog_message="Voulez vous vraiment quitter?";
	        // The back key is handled here and never reaches super.onKeyDown: "Yes" finishes and
	        // ends the process, and "No" only closes the dialog.
	        if(keyCode == KeyEvent.KEYCODE_BACK) { 
	        	AlertDialog.Builder exit_alert = new AlertDialog.Builder(this);
	    		exit_alert.setTitle(info.StationName).setMessage(dialog_message).setCancelable(true)
	    				.setPositiveButton("Yes",
	    						new DialogInterface.OnClickListener() {
	    							public void onClick(DialogInterface dialog, int id) {
	    								 finish();
	    								 System.exit(0);
	    							}
	    						})
	    				.setNegativeButton("No",
	    						new DialogInterface.OnClickListener() {
	    							public void onClick(DialogInterface arg0, int arg1) {
	    								
	    							}
	    						}).show();
	    		 result = false;     
	        }
	        else {
	            result = super.onKeyDown(keyCode, event);
	        }

	        return result;
	    }
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);   
		setContentView(R.layout.player);
		initNotification();
		con=this;

		enableAd();
		volumeBar = (SeekBar) findViewById(R.id.seekBar1);
		metaTitle = (TextView)findViewById(R.id.songTitle);
		play = (Button) findViewById(R.id.play);
		alt = new AlertDialog.Builder(this);
		shared = getSharedPreferences(file_name, Context.MODE_PRIVATE);
		edit = shared.edit();
		// Every new creation starts the saved state at 0 (stopped), whatever an earlier instance
		// left; the lifecycle methods that follow read this value.
		edit.putInt("play",0);
		edit.commit();
		pro_bar=(ProgressBar) findViewById(R.id.progressBar1);
		pro_bar.setVisibility(View.GONE);
		
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// The bar's range is the music stream's own volume range, so progress maps one to one onto
		// a volume index; for example, with a maximum of 15, moving the bar to 7 sets volume 7.
		volumeBar.setMax(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		
		volumeBar.setProgress(am.getStreamVolume(AudioManager.STREAM_MUSIC));

		// The listener is attached after the initial setProgress, so loading the current volume
		// does not write it back.
		volumeBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
		
		public void onStopTrackingTouch(SeekBar seekBar) {
		
		}
		
		public void onStartTrackingTouch(SeekBar seekBar) {
		
		}
		
		public void onProgressChanged(SeekBar seekBar, int progress,
		boolean fromUser) {
		// Flag 0 changes the volume without showing the system volume panel.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
		}
		});
		
		mHandler = new Handler(){
			 
             @Override
             public void handleMessage(Message msg) {
             
                 if(titleShown){
                     new MetadataTask().execute();
                     Log.e("Data", "On thread");
                 }
             }
         };
         mp = new MediaPlayer();  
         // The first fetch runs straight away. Its result sets titleShown, which turns on the timer
         // fetches.
         new MetadataTask().execute();
		
		play.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// For example, with count 0 a successful play() shows the stop image and count
				// becomes 1; the next press sees an odd count, stops, and count becomes 2.
				if(count%2==0)
				{   
					if(!play())
					{
						return;
					}
				    play.setBackgroundResource(R.drawable.stop_rremake);
					
				}
				else if(count%2!=0)
				{
					stop();
				    play.setBackgroundResource(R.drawable.play_rremake);
				    pro_bar.setVisibility(View.GONE);
				}
          
				// A play() that fails at once returns above, leaving the count and button as they were.
				count=count+1;

			}
		});
		
	
	}
	
	private void enableAd() {
		
		// The banner loads straight away, and the listener shows the full-screen ad as soon as it
		// finishes loading, once for each creation of the activity.
		adView = (AdView) findViewById(R.id.adView);
		// Enable Banner Ads
				bannerRequest = new AdRequest.Builder().build();
				adView.loadAd(bannerRequest);
				fullScreenAd = new InterstitialAd(this);
				fullScreenAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
				fullScreenAdRequest = new AdRequest.Builder().build();
				fullScreenAd.loadAd(fullScreenAdRequest);
				
				fullScreenAd.setAdListener(new AdListener() {
					
					@Override
					public void onAdFailedToLoad(int errorCode) {
						Log.i("FullScreenAdd","failed to Load");
						
					}
					@Override
					public void onAdLoaded() {
						Log.i("FullScreenAdd","Loaded successfully");
						fullScreenAd.show();
						}
				});
	}

	//**************Play Radio Function**************//
	
		private boolean play() {
			// The progress bar stays visible until onPrepared or onError hides it, or until the
			// catch below does.
			pro_bar.setVisibility(View.VISIBLE);
			Uri myUri = Uri.parse(radioLink);
			try { 
				// stop and reset return the player to its idle state, so setDataSource can be
				// called again on every press, even after an earlier stream.
				mp.stop();
			    mp.reset();  
				mp.setDataSource(this, myUri);
				mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mp.setOnPreparedListener(this);
				mp.setOnBufferingUpdateListener(this);
				mp.setOnErrorListener(this);
				mp.prepareAsync();
				Log.d(TAG, "LoadClip Done");
			} catch (Throwable t) {
				Log.d(TAG, t.toString());
				pro_bar.setVisibility(View.GONE);
				return false;
			}
			// true only means preparation has started; failures found later arrive in onError and
			// not here.
			return true;
		}

		/**
		 * Runs when prepareAsync finishes; the parameter hides the field but is the same player
		 * that was prepared.
		 */
		public void onPrepared(MediaPlayer mp) {
			pro_bar.setVisibility(View.GONE);
			Log.d(TAG, "Stream is prepared");
			mp.start();
		}

		// **************Pause Radio Function****************//
		
		private void pause() {
			mp.pause();
		}
		
		// **************Stop Radio Function****************//
		
		private void stop() {
			// Leaves the player stopped and not reusable until play() resets it.
			mp.stop();
		}
		
		@Override
		// *********Stop when the stream completes***********//
		public void onCompletion(MediaPlayer player) {
			// The end of the stream stops the player but leaves count and the button image
			// unchanged.
			stop();
		}
		
		@Override
		// **********This function handles Errors in the current playing*********//
		public boolean onError(MediaPlayer player, int what, int extra) {
	        // For example, what = 1 (MEDIA_ERROR_UNKNOWN) and extra = -1004 log "Media Player
	        // Error: Unknown (1) -1004"; in the default case the code appears twice.
	        StringBuilder sb = new StringBuilder();
	        sb.append("Media Player Error: ");
	        switch (what) {
	            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
	                sb.append("Not Valid for Progressive Playback");
	                break;
	            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
	                sb.append("Server Died");
	                break;
	            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
	                sb.append("Unknown");
	                break;
	            default:
	                sb.append(" Non standard (");
	                sb.append(what);
	                sb.append(")");
	        }
	        sb.append(" (" + what + ") ");
	        sb.append(extra);
	        Log.e(TAG, sb.toString());
	        // The screen shows stopped again, so the next press calls play().
	        pro_bar.setVisibility(View.GONE);
	        play.setBackgroundResource(R.drawable.play_rremake);
	        count=0;
	        // Returning true marks the error as handled, so the player does not call onCompletion
	        // after it.
	        return true;
		}
		
		public void onBufferingUpdate(MediaPlayer player, int percent) {
			Log.d(TAG, "PlayerService onBufferingUpdate : " + percent + "%");
		}
		
		//--------Facebook Button Click-----//
		
		public void btnFacebook(View v)
		{
			Intent next = new Intent(this, WebViewActivity.class);
			// The address reaches WebViewActivity through the shared info field rather than an
			// intent extra, so it must be set before startActivity.
			info.newWebviewURL="https://www.facebook.com/exampleradio"; 
			startActivity(next);
			
		}
		
		//--------Twitter Button Click-----//
		public void btnTwitter(View v)
		{
			Intent next = new Intent(this, WebViewActivity.class);
			info.newWebviewURL="https://twitter.com/exampleradio"; 
			startActivity(next);
			
		}
		
		//--------About Button Click-----//
		public void btnAbout(View v)
		{
			Intent intent = new Intent(this, AboutUsActivity.class);
			startActivity(intent);
			
		}
		
		//--------Share Button Click-----//
		public void btnShare(View v)
		{
			
			// The shared text is the store link, with the station name as the subject.
			Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND); 
			 sharingIntent.setType("text/plain"); 
			 sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, info.StationName); 
			 sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, info.GooglePlayURL); 
			 startActivity(Intent.createChooser(sharingIntent, "Partager via")); 
			
		}
		
		//--------Email Button Click-----//
		public void btnEmail(View v)
		{
			Intent email = new Intent(Intent.ACTION_SEND);
			email.putExtra(Intent.EXTRA_EMAIL,
					new String[] { info.EmailId });
			email.putExtra(Intent.EXTRA_SUBJECT, info.EmailSubject);
			email.putExtra(Intent.EXTRA_TEXT, "Votre Message");
			// The message/rfc822 type keeps the chooser to email apps.
			email.setType("message/rfc822");
			startActivity(Intent.createChooser(email,
					"Choose an Email client :"));
			
		}
		
		//--------SMS Button Click-----//
		public void btnSMS(View v)
		{
			// sms_body and address fill in the text and the number for the messaging app that this
			// MIME type selects.
			Intent smsIntent = new Intent(Intent.ACTION_VIEW);
			smsIntent.putExtra("sms_body", "Ecrivez votre SMS");
			smsIntent.putExtra("address", info.MobileNo);
			smsIntent.setType("vnd.android-dir/mms-sms");
			startActivity(smsIntent);
		}
		
		//**************MetadataTask for Updating song_title Handler***************//
		
		protected class MetadataTask extends AsyncTask<String, Integer, String> 
	    {	
	        // Declare Variables
		    	Map<String, Drawable> imagesMap= new HashMap<String, Drawable>();
				protected IcyStreamMeta streamMeta;
				String metadata = "";
				/**
				 * The font is loaded once for each new task, that is, on every timer-driven fetch.
				 */
				Typeface typeface=Typeface.createFromAsset(getAssets(),"fonts/ROBOTO-LIGHT.TTF");	
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
				try {
			    	// Set the title of the song
							metaTitle.setText(metadata);
							metaTitle.setTypeface(typeface);
							// The notification posted on leaving the screen shows the song too.
							info.metaDataNoti = metadata;
							initNotification();

							titleShown = true;
							
						} catch (Exception e) {
							Log.e(MetadataTask.class.toString(), e.getMessage());
						} 
				    }
				
				// Read the stream metadata in the background

				public String doInBackground(String... params) {
					try {

							   streamMeta = new IcyStreamMeta(new URL(radioLink));
								// Title and artist are each trimmed and then joined by one space,
								// for example "Song " and " Artist" become "Song Artist"; if
								// either part is null, the exception is caught and metadata stays
								// "".
								metadata = streamMeta.getTitle().trim()+" "+streamMeta.getArtist().trim();
								Log.e("Metatitle:", metadata);
		
					     
					} catch (Exception e) {
						publishProgress(0);
	 
					}
					// The text is handed to onPostExecute through the metadata field, not through
					// the return value.
					return null;
					
				}
				/**
				 * Builds a Drawable from whatever fetch returns, cast to InputStream; a malformed
				 * URL or an I/O error leaves the result null.
				 */
				public Drawable ImageOperations(String url) { 
				    Drawable d = null;
				    try {
				        d = Drawable.createFromStream((InputStream) this.fetch(url),"src");
				    } catch (MalformedURLException e) {
					    } catch (IOException e) {
					    } 
					    return d;
					  }
					
					public Object fetch(String address) throws MalformedURLException,IOException {
					    URL url = new URL(address);
					    // URL.getContent returns an object chosen by the content handler for the
					    // resource's type, which is why fetch returns Object.
					    Object content = url.getContent();
					    return content;
					  }
	 

}
}
