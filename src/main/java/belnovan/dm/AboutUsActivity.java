/*
 * Shows the about screen without a title bar, and its home button goes back to the player.
 */
package belnovan.dm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class AboutUsActivity extends Activity {

	Context con;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		requestWindowFeature(Window.FEATURE_NO_TITLE);   
		setContentView(R.layout.aboutus);
		
		con = this;
	}
	public void btnHome(View v)
	{
		Intent next = new Intent(con, PlayerActivity.class);
		// CLEAR_TOP closes the activities above an existing player screen instead of stacking
		// another player on top.
		next.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(next);
		
	}

	
}
