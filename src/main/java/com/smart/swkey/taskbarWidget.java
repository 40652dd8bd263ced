/*
 * Home-screen widget whose image shows whether SWKeyService is running and whose tap toggles the
 * service. Taps arrive as the updatWidget broadcast built in buildViews. onReceive then starts or
 * stops the service, flips the static SWKeyService.isRunning itself, and redraws every instance of
 * this widget. The updatWidgetFromService action only redraws, and onUpdate applies the same views
 * to each id it is given.
 */
package com.smart.swkey;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class taskbarWidget extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// One RemoteViews is shared by all ids because its content depends only on the static
		// running flag.
		RemoteViews updateViews = buildViews(context);

    for (int i = 0; i < appWidgetIds.length; i++)
    {
       appWidgetManager.updateAppWidget(appWidgetIds[i], updateViews);
    }
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Calling super first keeps the standard widget broadcasts, such as updates routed to
		// onUpdate, working.
		super.onReceive(context, intent);
    if (intent.getAction().equals("com.smart.swkey.updatWidget"))
    {
    	if (SWKeyService.isRunning){
          context.stopService(new Intent(context, SWKeyService.class));
    	}
      else{
          context.startService(new Intent(context, SWKeyService.class));
      }
    	
    	// The flag is flipped here instead of waiting for the service, so the next image shows the
    	// new state. For example, running true leads to stopService, the flag becomes false, and
    	// widget_off is drawn.
    	SWKeyService.isRunning=!SWKeyService.isRunning;
    	RemoteViews updateViews = buildViews(context);
    	
    	AppWidgetManager mgr = AppWidgetManager.getInstance(context);
    	// Updating by ComponentName redraws all placed instances of this provider at once.
    	ComponentName compn = new ComponentName(context, taskbarWidget.class);
    	mgr.updateAppWidget(compn, updateViews);
    }
    else if(intent.getAction().equals("com.smart.swkey.updatWidgetFromService"))
    {
    	RemoteViews updateViews = buildViews(context);
    	AppWidgetManager mgr = AppWidgetManager.getInstance(context);
    	ComponentName compn = new ComponentName(context, taskbarWidget.class);
    	mgr.updateAppWidget(compn, updateViews);
    }
	}
	
	private RemoteViews buildViews(Context context){
		// Widget image reflects the service state; tapping it toggles the service
    RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.appwidget);

    if (SWKeyService.isRunning){
        updateViews.setImageViewResource(R.id.widget, R.drawable.widget_on);
    }else
				updateViews.setImageViewResource(R.id.widget, R.drawable.widget_off);

    Intent active = new Intent("com.smart.swkey.updatWidget");
    active.setClass(context, taskbarWidget.class);
    // setClass makes the broadcast explicit to this provider. With request code 0 and flags 0,
    // each build returns an equivalent PendingIntent, so redraws keep one tap target.
    PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, 0, active, 0);

    updateViews.setOnClickPendingIntent(R.id.widget, actionPendingIntent);
    
    return updateViews;
	}
}
