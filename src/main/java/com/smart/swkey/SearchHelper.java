/*
 * Wraps SearchManager to find the global search activity; the static block rethrows a failed
 * SearchManager load, so calling the empty checkAvailable just forces that check.
 */
package com.smart.swkey;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;

public class SearchHelper {
	SearchManager sm;

	static {
		try {
			Class.forName("android.app.SearchManager");
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	public static void checkAvailable() {
		
	}

	public SearchHelper(Context mContext) {
		sm = (SearchManager) mContext.getSystemService(Context.SEARCH_SERVICE);
	}

	public ComponentName getGlobalSearchActivity() {
		if (sm != null)
			return sm.getGlobalSearchActivity();
		else
			return null;
	}
}
