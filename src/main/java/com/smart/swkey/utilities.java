/*
 * Static helpers: two independent root checks and a reflection change to window layout parameters.
 * detectRoot runs which su and falls back to looking for Superuser.apk, while isRootAvailable
 * scans fixed su paths through getSuPath. removeWindowPrivateFlag edits a hidden field of the
 * given params unless SWKeyService.show_anim is set.
 */
package com.smart.swkey;

import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

public class utilities {
	
	public static boolean detectRoot(){
		boolean rooted = false;

		try{
		   Process process = Runtime.getRuntime().exec("which su");
		   try{
		      BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
		      String line = null;
		      // Any output line containing su counts as found, and reading stops at the first
		      // match; empty output leaves rooted false.
		      while(null != (line = in.readLine())){
		         if(line.contains("su")){
		            rooted = true;
		            break;
		         }
		      }
		      process.destroy();
		      return rooted;
		   }catch(Exception e){
		      e.printStackTrace();
		      // If reading the output fails, the Superuser.apk check in /system/app or /data/app
		      // decides. The nested check runs only if that first check itself throws.
		      try {
						Log.d("Button savir", "su not found");
		      	File f = new File("/system/app/Superuser.apk");
			      if(f.exists() || new File("/data/app/Superuser.apk").exists())
			      	return true;
					} catch (Exception e1) {
						e1.printStackTrace();
						try {
							Log.d("Button savir", "superuser not found in system");
					    File f = new File("/data/app/Superuser.apk");
					    if(f.exists())
					    	return true;
						} catch (Exception e2) {
							Log.d("Button savir", "superuser not found in data");
							return false;
						}
					}
		   }

		}catch(Exception e){
			// Reached when exec itself throws; the same Superuser.apk fallback then applies.
			try {
				Log.d("Button savir", "su not found");
	    	File f = new File("/system/app/Superuser.apk");
		    if(f.exists() || new File("/data/app/Superuser.apk").exists())
		    	return true;
			} catch (Exception e1) {
				e1.printStackTrace();
				try {
					Log.d("Button savir", "superuser not found in system");
			    File f = new File("/data/app/Superuser.apk");
			    if(f.exists())
			    	return true;
				} catch (Exception e2) {
					Log.d("Button savir", "superuser not found in data");
					return false;
				}
			}
		}
		// Reached when a fallback finds neither file and nothing throws.
		return false;
	}
	
	public static final String[] SU_PATHS = {"/system/bin/su","/system/xbin/su","/sbin/su","/system/sd/xbin/su","/data/local/xbin/su","/data/local/bin/su"};

	public static final String getSuPath() {
			// Paths are checked in array order and the first existing regular file wins, while a
			// directory at a path is skipped. Returns null when nothing matches.
			for(String path:SU_PATHS){
				final File suFile = new File(path);
				boolean fileExists = suFile.exists();
					if (fileExists){
						if (suFile.isFile()){
							return path;
						}
					}
			}
			return null;
	}

	public static final boolean isRootAvailable() {
		return getSuPath() != null;
	}

	public static WindowManager.LayoutParams removeWindowPrivateFlag(WindowManager.LayoutParams params) {
    if(SWKeyService.show_anim)
     return params;
    
    Class<?> clazz = params.getClass();
    Field f = null;
    // Any reflection failure, such as the field not existing, is swallowed and params come back
    // unchanged.
    try {
        f = clazz.getDeclaredField("privateFlags");
        f.setAccessible(true);
        int privateFlagValue = f.getInt(params);

        privateFlagValue |= 0x00000040; // hidden private flag, set only when animations are off
        f.setInt(params, privateFlagValue);

    } catch (Exception e) {
    }
    // The same object is returned, modified in place when the field was set.
    return params;
}
	
}
