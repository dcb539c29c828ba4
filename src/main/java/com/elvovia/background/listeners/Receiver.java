/*
 * Starts FilmTotaalService for every broadcast it receives, whatever the intent's action or
 * extras.
 */
package com.elvovia.background.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvovia.background.FilmTotaalService;

public class Receiver extends BroadcastReceiver {

    @Override
    public void onReceive( Context context, Intent intent )
    {
        context.startService( new Intent( context, FilmTotaalService.class) );
    }
}
