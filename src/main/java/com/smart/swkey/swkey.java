/*
 * Main settings screen: it loads the preferences, picks a paid or free layout by looking up a
 * package, and in the free layout shows one of three random banner images that link to store
 * pages. While the screen is resumed, it listens for preference changes and stops and restarts
 * SWKeyService after each one. Clicks on titled entries go through onPreferenceTreeClick, which
 * toggles the service, manages device admin, opens other screens or shows a Pro prompt.
 * Device-admin support is probed once, in a static block, and shared through isAdminSupported.
 */
package com.smart.swkey;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.Random;

public class swkey extends PreferenceActivity implements OnSharedPreferenceChangeListener{

		/**
		 * Banner view, set only when the free layout is inflated; it stays null in the paid
		 * layout, so onResume skips all banner logic.
		 */
		private ImageView ads;
		/**
		 * Created in onCreate only when isAdminSupported is true, which is why the click handlers
		 * check it for null before calling it.
		 */
		private adminHelper adminHelp;
		/**
		 * Static, so the probe in the static block runs once per class load and every instance
		 * shares its result.
		 */
		private static boolean isAdminSupported;
    private boolean isRoot=false;
    /**
     * Set in onCreate and refreshed by detectPro on each onResume; it gates the order, remap and
     * button-number entries.
     */
    private boolean isPaid=false;

    static {
        try{
        		Log.d("Button Savior", "admin api detecting");
           	// If checkAvailable throws anything, the catch sets the flag false. Catching Throwable
           	// rather than Exception also covers Errors such as a failed class load, so class
           	// initialisation still completes.
           	adminHelper.checkAvailable();
            isAdminSupported = true;
        } catch (Throwable t) {
            Log.d("taskbar", "admin api unsupported");
            isAdminSupported = false;
        }
    }

	@Override
  public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The non-short-circuit | runs both checks even when the first already found root; either
        // one returning true sets isRoot.
        isRoot=utilities.detectRoot()|utilities.isRootAvailable();
        Log.d("button","root status is: "+isRoot);
        PackageManager pm = getPackageManager();
        addPreferencesFromResource(R.xml.preferences);
        // A successful lookup of the package com.smart.swkey selects the paid layout.
        // NameNotFoundException selects the free layout and binds the banner view.
        try {
        	pm.getApplicationInfo("com.smart.swkey", PackageManager.GET_META_DATA);
        	setContentView(R.layout.preference);
        	isPaid=true;
        } catch (NameNotFoundException e) {
        	isPaid=false;
        	setContentView(R.layout.preference_free);
        	ads = (ImageView) findViewById(R.id.ad);
        }

        if(isAdminSupported){
	        adminHelp = new adminHelper(this);
	        // The warning appears only when all of these hold: admin is active, root was detected,
	        // and the platform is older than Jelly Bean. The dialog cannot be cancelled and closes
	        // only through OK.
	        if(isAdminSupported && adminHelp!=null && adminHelp.isAdminActive() && isRoot && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
		        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setMessage(this.getResources().getString(R.string.adminWarning))
		               .setCancelable(false)
		               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int id) {
		                       dialog.dismiss();
		                   }
		               });
		        AlertDialog alert = builder.create();
		        alert.show();
	        }
        }
        
        // Runs on every onCreate, including when the activity is re-created after a configuration
        // change.
        new WhatsNewScreen(this).show();
  }
		
		/**
		 * Called only while this screen is registered, between onResume and onPause. For
		 * trigger_action it parses the stored string (default "0"). A value of 1 shows the
		 * full-swipe tutorial, 2 shows the half-swipe tutorial, and any other value shows nothing.
		 * After every change, whatever the key, the service is stopped and started again.
		 */
		@SuppressWarnings("deprecation")
	  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key){
	        SWKeyView.isShown=true;
	        if(key.equals("trigger_action")){
		        if(Integer.parseInt(sharedPreferences.getString("trigger_action", "0"))==1){
			        AlertDialog.Builder builder = new AlertDialog.Builder(this);
			        View root = View.inflate(this, R.layout.swipe_tutorial, null);
			        builder.setView(root).setCancelable(false)
			               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			                   public void onClick(DialogInterface dialog, int id) {
			                       dialog.dismiss();
			                   }
			               });
			        AlertDialog alert = builder.create();
			        alert.show();
		        }else if (Integer.parseInt(sharedPreferences.getString("trigger_action", "0"))==2) {
		        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			        View root = View.inflate(this, R.layout.swipe_tutorial_half, null);
			        builder.setView(root).setCancelable(false)
			               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			                   public void onClick(DialogInterface dialog, int id) {
			                       dialog.dismiss();
			                   }
			               });
			        AlertDialog alert = builder.create();
			        alert.show();
		        }
	        	
	        }		        
	        // Stopping and then starting makes a running service go through a fresh start. If it
	        // was not running, stopService has no effect and startService starts it.
	        stopService(new Intent(this, SWKeyService.class));
			startService(new Intent(this, SWKeyService.class));
	    }
		
		/**
		 * Runs on each return to the screen: refreshes isPaid, picks a banner if one exists,
		 * registers the change listener and starts the service.
		 */
		@Override
		protected void onResume() {
			super.onResume();
		       	detectPro();
		       	if(ads!=null){
			       	Random randomGenerator=new Random();
			       	// nextInt(3) returns 0 to 2, so re is 1 to 3 and each case has an equal
			       	// chance; the default branch is never reached.
			       	int re=randomGenerator.nextInt(3)+1;
			       	switch (re) {
				       	case 1:
				       		ads.setImageResource(R.drawable.stb2_banner);
		      				// Each case replaces the click listener, so the link always matches
		      				// the banner shown. The market: URI opens the store page of the
		      				// package it names.
		      				ads.setOnClickListener(new OnClickListener() {
		      					
		      					@Override
		      					public void onClick(View v) {
		      	        	Intent browserIntent = new Intent("android.intent.action.VIEW");
		      	  				browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
		      	  				browserIntent.setData(Uri.parse("market://details?id=com.kiumiu.ca.taskbar2"));
		      	  				browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		      	  				startActivity(browserIntent);
		                }
		              });
		      				break;
		      			case 2:
		      				ads.setImageResource(R.drawable.bs_pro_banner);
		      				ads.setOnClickListener(new OnClickListener() {
		      					
		      					@Override
		      					public void onClick(View v) {
		      	        	Intent browserIntent = new Intent("android.intent.action.VIEW");
		      	  				browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
		      	  				browserIntent.setData(Uri.parse("market://details?id=com.smart.swkey.pro"));
		      	  				browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		      	  				startActivity(browserIntent);
		                }
		              });
		      				break;
		      			case 3:
		      				ads.setImageResource(R.drawable.bs_hd_banner);
		      				ads.setOnClickListener(new OnClickListener() {
		      					
		      					@Override
		      					public void onClick(View v) {
		      	        	Intent browserIntent = new Intent("android.intent.action.VIEW");
		      	  				browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
		      	  				browserIntent.setData(Uri.parse("market://details?id=com.smart.swkey.themehd"));
		      	  				browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		      	  				startActivity(browserIntent);
		                }
		              });		      				
		      				break;
		      			default:
		      				break;
			      	}
		       	}
		        // Paired with the unregister in onPause, so changes are handled only between
		        // onResume and onPause.
		        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		        // Starting a service that is already running creates no second instance; it only
		        // delivers another start request.
		        startService(new Intent(getApplicationContext(), SWKeyService.class));
		}

		protected void onPause() {
			super.onPause();
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		}
	  
	  /**
	   * Dispatches by comparing the clicked preference's title with string resources, so changing
	   * a title string changes which branch runs. Returning true consumes the click, while false
	   * lets PreferenceActivity apply its default handling.
	   */
	  @SuppressWarnings("deprecation")
		@Override
	  public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
	      if(preference.getTitle().equals(this.getResources().getString(R.string.title_service))){
	      	// The static SWKeyService.isRunning flag is read as the current state, and the click
	      	// moves the service to the opposite state.
	      	if (SWKeyService.isRunning)
		          stopService(new Intent(this, SWKeyService.class));
		      else
		          startService(new Intent(getApplicationContext(), SWKeyService.class));
	      	return true;
	      }else if (preference.getTitle().equals(this.getResources().getString(R.string.title_screenlock))){
	    	  // Both checks are needed because adminHelp exists only when isAdminSupported was
	    	  // true at onCreate.
	    	  if(isAdminSupported && adminHelp != null){
	    		  if(!adminHelp.isAdminActive())
	    			  adminHelp.addAdmin();
	    		  else
	    			  Toast.makeText(this, "Already enabled. Don't need to enable twice.", Toast.LENGTH_SHORT).show();
	    	  }else
	    		  Toast.makeText(this, "Not supported! This feature works on 2.2 and up.", Toast.LENGTH_LONG).show();
	      }else if (preference.getTitle().equals(this.getResources().getString(R.string.title_screenlock_disable))){
	    	  if(isAdminSupported && adminHelp != null){
	    		  if(adminHelp.isAdminActive()){
	    			  adminHelp.removeAdmin();
	    			  Toast.makeText(this, "Disabled. To use screenlock again, you need to enable this.", Toast.LENGTH_SHORT).show();
	    		  }else
	    			  Toast.makeText(this, "Already Disabled. Don't need to disable twice!", Toast.LENGTH_SHORT).show();
	    	  }else
	    		  Toast.makeText(this, "Not supported! This feature works on 2.2 and up.", Toast.LENGTH_LONG).show();
	      }
	      else if (preference.getTitle().equals(this.getResources().getString(R.string.title_order))) {
	    	  // Unpaid users get the Pro dialog instead of the screen; Remap uses the same gate.
	    	  if(isPaid){
		    	  Intent intent = new Intent(this, ManageOrder.class);
		        this.startActivity(intent);
	    	  }else{
	    		  this.showMarketLink();
	    	  }
	      }
	      else if (preference.getTitle().equals(this.getResources().getString(R.string.title_more))) {
	    	  Intent intent = new Intent(this, more.class);
	        this.startActivity(intent);
	      }
	      else if (preference.getTitle().equals(this.getResources().getString(R.string.title_remap))) {
	    	  if(isPaid){
		    	  Intent intent = new Intent(this, Remap.class);
		        this.startActivity(intent);
	    	  }else{
	    		  this.showMarketLink();
	    	  }
	      }
	      else if(preference.getTitle().equals(this.getResources().getString(R.string.title_share))){
	      	// Sent as plain text through a chooser, so the user picks which app receives it.
	      	String shareBody = "I am recommending you to get the app, Button Savior, from Android Play Store. Get it from http://play.google.com/store/apps/details?id=com.smart.swkey";
		    	Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		    	sharingIntent.setType("text/plain");
		    	sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Get Button Savior!");
		    	sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		    	startActivity(Intent.createChooser(sharingIntent, "Share to friends!"));
	      }
	      else if(preference.getTitle().equals(this.getResources().getString(R.string.title_button_number))){
	    	  // When unpaid, the list dialog is dismissed and true is returned so no choice is
	    	  // applied. Paid users fall through to false and the list behaves normally.
	    	  if(!isPaid){
	    		  this.showMarketLink();
	    		  ((ListPreference) preference).getDialog().dismiss();
	      	  return true;
	    	  }
	      }
				// Reached by every branch except the service toggle and the unpaid button-number
				// case.
				return false;
		}
	  
	  /**
	   * Cancelable prompt: Get Now opens the Pro package's store page and closes the dialog, while
	   * Dismiss only closes it.
	   */
	  private void showMarketLink(){
	  	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	  	builder.setMessage("Get Pro to enable this feature")
	  	       .setCancelable(true)
	  	       .setPositiveButton("Get Now", new DialogInterface.OnClickListener() {
	  	           public void onClick(DialogInterface dialog, int id) {
	  		       		Intent browserIntent = new Intent("android.intent.action.VIEW");
	  	  				browserIntent.setData(Uri.parse("market://details?id=com.smart.swkey.pro"));
	  	  				browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	  	           		startActivity(browserIntent);
	  	           		dialog.dismiss();
	  	           }
	  	       })
	  	       .setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
	  	           public void onClick(DialogInterface dialog, int id) {
	  	                dialog.dismiss();
	  	           }
	  	       });
	  	AlertDialog alert = builder.create();
	  	alert.show();
	  }

    /**
     * Repeats the package lookup from onCreate, so isPaid follows a package installed or removed
     * while the screen was away.
     */
    private void detectPro(){
    	PackageManager pm = getPackageManager();
        try {
        	pm.getApplicationInfo("com.smart.swkey", PackageManager.GET_META_DATA);
        	isPaid=true;
        }catch(NameNotFoundException e){
        	isPaid=false;
        }
    }

}
