/*
 * Builds the settings screen from an XML preference resource, adds installed theme apps to the
 * theme list, and handles taps and setting changes. onCreate chooses the paid or free layout,
 * warns about device admin on older rooted devices and wires the theme listener. onResume shows a
 * random banner when the free layout's ad view exists and registers the change listener, which
 * onPause removes. Each stored setting change, and each theme returned by an external picker in
 * onActivityResult, stops and then starts the service. Tapped items are dispatched by comparing
 * their titles with string resources.
 */
package com.smart.swkey;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

//This class contains all of the function for the setting menus

public class preferenceLookAndFeel extends PreferenceActivity 
	implements OnSharedPreferenceChangeListener {
	
	/**
	 * Set once per class load by the static block below; onCreate creates adminHelp only when this
	 * is true, and the click handler checks both before using it.
	 */
	private static boolean isAdminSupported;
	private adminHelper adminHelp;
	
	/**
	 * Computed in onCreate and used only for the device admin warning.
	 */
	private boolean isRoot = false;
	/**
	 * Chooses the layout in onCreate and gates the order and remap screens; when false, the ad
	 * view is looked up.
	 */
	private boolean isPaid = false;
	/**
	 * Non-null only with the free layout, which is why onResume checks it before choosing a
	 * banner.
	 */
	private ImageView ads;
	
	//detecting admin api
	static
	{
		// Throwable is caught rather than just Exception, so an Error raised while the admin
		// classes load also lands here and leaves the flag false.
		try {
			Log.d("Button Savior", "admin api detecting");
			adminHelper.checkAvailable();
			isAdminSupported = true;
		}
		//exception will be thrown when device doesn't support admin api
		catch(Throwable e)
		{
			Log.d("taskbar", "admin api unsupported");
			isAdminSupported = false;
		}
	}
	
	//on create methods
	@SuppressWarnings({ "deprecation", "unchecked" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The non-short-circuit | runs both root checks every time; root counts if either reports
		// it.
		isRoot = utilities.detectRoot() | utilities.isRootAvailable();
		Log.d("button", "root status is: " + isRoot);
		PackageManager manager = getPackageManager();

		// Preferences must be loaded before findPreference("theme") further down, or the lookup
		// would return null.
		addPreferencesFromResource(R.xml.preferenceslookandfeel);
		try {           
	        // The returned info is unused; only whether the call throws matters: success selects
	        // the paid layout, NameNotFoundException the free layout with its ad view.
	        manager.getApplicationInfo("com.smart.swkey", PackageManager.GET_META_DATA);
	        setContentView(R.layout.preference);
	        isPaid = true;
	    } catch (NameNotFoundException e) {
	       isPaid = false;
	       setContentView(R.layout.preference_free);
	       ads = (ImageView) this.findViewById(R.id.ad);
	    }
		
		if(isAdminSupported)
		{
			
			adminHelp = new adminHelper(this);
			if(isAdminSupported && adminHelp != null)
			{
				// The warning appears only when admin is active, the device is rooted and the SDK
				// level is below 16; it cannot be cancelled, and OK just dismisses it.
				if(adminHelp.isAdminActive() && isRoot && Build.VERSION.SDK_INT<16)
				{
					//warn about using admin on rooted devices below API 16
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(getResources().getString(R.string.adminWarning))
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
		}
		
		//theme picker
		ListPreference theme = (ListPreference) this.findPreference("theme");
		CharSequence[] entry = theme.getEntries();
		CharSequence entry_new[];
		CharSequence[] values = theme.getEntryValues();
		CharSequence values_new[];
		List<ResolveInfo> list;
		
		// Entries and values are parallel lists, where index x of one labels index x of the other,
		// so every step below adds to both or to neither.
		ArrayList<CharSequence> entry_new_arr = new ArrayList<CharSequence>();
		ArrayList<CharSequence> values_new_arr = new ArrayList<CharSequence>();
		
		// Copies the static items from the XML so theme apps can be appended after them; this
		// assumes values is at least as long as entry.
		for(int x = 0; x< entry.length; x++)
		{
			entry_new_arr.add(entry[x]);
			values_new_arr.add(values[x]);	
		}
		
		//detecting for themes
		final PackageManager pm = getPackageManager();
		//get a list of installed theme apps.
		Intent pickIntent = new Intent("com.smart.swkey.picktheme");
		pickIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Finds activities that answer the custom pick action in the default category; each match
		// adds its app label as an entry and its package name as the value.
		list = pm.queryIntentActivities(pickIntent, 0);
		for(int x = 0; x<list.size(); x++)
		{
			// The label lookup runs before either add, so a NameNotFoundException skips that app
			// in both lists and keeps them aligned.
			try {
				entry_new_arr.add(pm.getPackageInfo(list.get(x).activityInfo.packageName, PackageManager.GET_META_DATA).applicationInfo.loadLabel(pm));
				values_new_arr.add(list.get(x).activityInfo.packageName);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			
		}
		// With no theme apps found, a placeholder is appended whose label and value are the same
		// string; the change listener recognises that value.
		if(list.size()==0)
		{
			entry_new_arr.add(getResources().getString(R.string.get_theme));
			values_new_arr.add(getResources().getString(R.string.get_theme));
		}
		
		
		// toArray reuses the given array when the list fits and otherwise allocates a new one of
		// the same type; either way, the returned array holds the whole list.
		entry_new = entry_new_arr.toArray(entry);
		values_new = values_new_arr.toArray(values);
		
		//this following code adds the themes to the list
		theme.setEntries(entry_new);
		theme.setEntryValues(values_new);
		
		theme.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
            	// A value containing the package prefix is treated as a theme app. For value p,
            	// the activity p + ".picker" in package p is started with request code 1000.
            	// Returning false means the list stays unchanged until onActivityResult writes the
            	// choice.
            	if(((String) newValue).contains("com.smart.swkey") == true)
            	{            		
                    Intent intent = new Intent("com.smart.swkey.picktheme");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setComponent(new ComponentName((String) newValue, newValue + ".picker"));
                    startActivityForResult(intent, 1000);
                    
                    return false;
            	}
            	else if(((String) newValue).equals(getResources().getString(R.string.get_theme)))
            	{
            		// The placeholder opens the theme screen instead of being saved; returning
            		// false keeps the previous value.
            		Intent intent = new Intent(getApplicationContext(), theme.class);
                	startActivity(intent);

                	return false;
            	}
            	else
            		return true;
            	
            }
        });
	}
	
	
	//do something whenever something changed
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		//disable buttons to force them being recreated
		SWKeyView.isShown = true;
		
		//showing tutorial
		if(key.equals("trigger_action")==true)
		{
			// List values are stored as strings and parsed here: 1 shows the full swipe tutorial,
			// 2 the half one, and any other value shows no dialog.
			if(Integer.parseInt(sharedPreferences.getString("trigger_action", "0"))==1)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        	LayoutInflater inflater = LayoutInflater.from(this);
	    		View view = inflater.inflate(R.layout.swipe_tutorial, null);
	        	builder.setView(view)
		        	.setCancelable(false)
		        	.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		        		public void onClick(DialogInterface dialog, int id) {
		        			dialog.dismiss();
		        		}
		        	});
				AlertDialog alert = builder.create();
				alert.show();
			}
			else if(Integer.parseInt(sharedPreferences.getString("trigger_action", "0"))==2)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        	LayoutInflater inflater = LayoutInflater.from(this);
	    		View view = inflater.inflate(R.layout.swipe_tutorial_half, null);
	        	builder.setView(view)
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
		
		//restart the service
		stopService(new Intent(preferenceLookAndFeel.this, SWKeyService.class));
		// Paired with the stop just before it, so the service restarts after a change to any key,
		// not just the trigger setting.
		startService(new Intent(preferenceLookAndFeel.this, SWKeyService.class));
		
	}
	
	//show a random banner and start the service
	@Override
	protected void onResume() {
	    super.onResume();
	    if(ads != null)
	    {
		    Random rand = new Random();
		    // nextInt(3) + 1 yields 1 to 3, one per case, so a banner is always set. Each case
		    // also sets a click listener that opens a store page in a new task.
		    int i = rand.nextInt(3) + 1;
		    switch(i)
		    {
		    	case 1: 
		    		ads.setImageResource(R.drawable.stb2_banner);
		    		ads.setOnClickListener(new ImageView.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							intent.setData(Uri.parse("market://details?id=com.kiumiu.ca.taskbar2"));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);

						}   
		    		});
		    		break;
		    	case 2:
		    		ads.setImageResource(R.drawable.bs_pro_banner);
		    		ads.setOnClickListener(new ImageView.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							intent.setData(Uri.parse("market://details?id=com.smart.swkey.pro"));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
	
						}   
					});
		    		break;
		    	case 3:
		    		ads.setImageResource(R.drawable.bs_hd_banner);
		    		ads.setOnClickListener(new ImageView.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							intent.setData(Uri.parse("market://details?id=com.smart.swkey.themehd"));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
	
						}   
					});
		    		break;
		    }
	    }
	    // Registered here and removed in onPause, so changes are handled only while the screen is
	    // in front. onActivityResult runs before onResume, so its edits are not seen by this
	    // listener.
	    getPreferenceScreen().getSharedPreferences()
	            .registerOnSharedPreferenceChangeListener(this);
	    
	    // Starting an already running service only delivers another start command to it.
	    startService(new Intent(getApplicationContext(), SWKeyService.class));
	}

	//stop listening for preference changes
	@Override
	protected void onPause() {
	    super.onPause();
	    getPreferenceScreen().getSharedPreferences()
	            .unregisterOnSharedPreferenceChangeListener(this);
	}	
	
	//click listener of the preference activity
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		
		// Items are matched by title text, so changing a title resource changes which branch runs.
		// Only this branch returns true; all others fall through to false.
		if(preference.getTitle().equals(getResources().getString(R.string.title_service)))
		{
			// Toggles the service using its static running flag.
			if(SWKeyService.isRunning)
				 stopService(new Intent(preferenceLookAndFeel.this,
						 SWKeyService.class));
			else
				startService(new Intent(getApplicationContext(), 
						SWKeyService.class));
			return true;
		}
		else if(preference.getTitle().equals(getResources().getString(R.string.title_screenlock)))
		{         
			if(isAdminSupported && adminHelp != null)
			{
				// addAdmin is requested only when admin is inactive; otherwise a toast explains
				// that nothing changed.
				if(adminHelp.isAdminActive()==false)
				{
					adminHelp.addAdmin();
					
				}
				else
				{
					Toast.makeText(this, "Already enabled. Don't need to enable twice.", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(this, "Not supported! This feature works on 2.2 and up.", Toast.LENGTH_LONG).show();
			}
	        
		}
		else if(preference.getTitle().equals(getResources().getString(R.string.title_screenlock_disable))) 
		{    
			 if(isAdminSupported && adminHelp != null)
			 {
				 if(adminHelp.isAdminActive()==true)
				 {
					 adminHelp.removeAdmin();
					 Toast.makeText(this, "Disabled. To use screenlock again, you need to enable this.", Toast.LENGTH_SHORT).show();
				 }
				 else
				 {
					 Toast.makeText(this, "Already Disabled. Don't need to disable twice!", Toast.LENGTH_SHORT).show();
				 }
			 
			 }
			 else
			 {
				 Toast.makeText(this, "Not supported! This feature works on 2.2 and up.", Toast.LENGTH_LONG).show();
			 }
		 }
		 else if(preference.getTitle().equals(getResources().getString(R.string.title_order)))
		 {
			 // Paid builds open the order screen; free builds show the upgrade dialog.
			 if(isPaid)
			 {
				 Intent intent = new Intent(this, ManageOrder.class);
				 startActivity(intent);
			 }
			 else
			 {
				 showMarketLink();
			 }
		 } 
		 else if(preference.getTitle().equals(getResources().getString(R.string.title_more)))
		 {
			//start the more content
			 Intent intent = new Intent(this, more.class);
			 this.startActivity(intent);
		 }
		 else if(preference.getTitle().equals(getResources().getString(R.string.title_remap)))
		 {
			if(isPaid)
			 {
				Intent intent = new Intent(this, Remap.class);
				startActivity(intent);
			 }
			 else
			 {
				 showMarketLink();
			 } 
		 }
		 else if(preference.getTitle().equals(getResources().getString(R.string.title_share)))
		 {
			final String shareText = "I am recommending you to get the app, Button Savior, from Android Play Store. Get it from http://play.google.com/store/apps/details?id=com.smart.swkey";
			
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_SUBJECT, "Get Button Savior!");
			i.putExtra(Intent.EXTRA_TEXT, shareText);
			this.startActivity(Intent.createChooser(i, "Share to friends!"));
		 
		 }
		 else if(preference.getTitle().equals(getResources().getString(R.string.hdtheme_title)))
		 {
			//start an intent to market
			 Intent goToMarket = new Intent(Intent.ACTION_VIEW)
			     .setData(Uri.parse("market://details?id=com.smart.swkey.themehd"));
			 goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			 this.startActivity(goToMarket);
		 }
		// Reached for every item except the service toggle, including items handled above.
		return false;
	}
	
	/**
	 * Shows a cancelable upgrade dialog: "Get Now" opens the pro store page in a new task and
	 * closes the dialog, and "Dismiss" only closes it.
	 */
	private void showMarketLink()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Get Pro to enable this feature")
			   .setCancelable(true)
			   .setPositiveButton("Get Now", new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int id) {
				   Intent intent = new Intent(
						   android.content.Intent.ACTION_VIEW
						   );
					intent.setData(
						Uri.parse("market://details?id=com.smart.swkey.pro")
					);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					preferenceLookAndFeel.this.startActivity(intent);
				   dialog.dismiss();
			   }
		   	}).setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int id) {
				   dialog.dismiss();
			   }
		   	});
			AlertDialog alert = builder.create();
			alert.show();	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 1000 is the request code used when the theme listener starts a picker.
		if(requestCode==1000)
		{
			// A canceled picker leaves the stored theme unchanged.
			if(resultCode==RESULT_OK)
			{
				// The picker returns a bundle under "result" holding a resource id, a package and
				// a title; the title is only read, not stored.
				Bundle result = data.getBundleExtra("result");
				int res = result.getInt("res");
				String src = result.getString("package");
				String title = result.getString("title");
				Log.d("button","Result id: " + res + " Result package: " + src);
				
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor editor = settings.edit();
				// Keeps the picked resource id and package, and also writes the package under
				// "theme" so the list shows it as selected.
				editor.putInt("theme_res", res);
				editor.putString("theme_pkg", src);
				editor.putString("theme", src);
				
				ListPreference t = (ListPreference) this.findPreference("theme");
				t.setValue(src);
				
				editor.commit();
				// A manual restart is needed because the change listener is not registered while
				// this callback runs.
				stopService(new Intent(this, SWKeyService.class));
				startService(new Intent(this, SWKeyService.class));
			}
		}
	}
};
