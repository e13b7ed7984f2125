/*
 * Sets up the Parse SDK from string resources and exposes static calls that edit the push channels
 * of the current installation. The constructor skips initialization while the application id
 * resource still holds the placeholder text, and isParseInitialized reports which way it went.
 * addChannel adds a name only if absent and removeChannel removes every copy of it; neither saves,
 * so saveEventually must be called to persist the changes.
 */
package com.qualetor.sdk;

import android.content.Context;
import android.util.Log;

import com.parse.Parse;
import com.parse.ParseInstallation;

import java.util.Arrays;
import java.util.Collection;

public class ParseHelper {
    static private Context mContext;
    private static boolean mInitDone = false;
    private static final String TAG = "ParseHelper";

    public ParseHelper(Context context) {
        mContext = context;

        String parseApplicationId =  context.getString(R.string.parse_application_id);
        Log.d(TAG, parseApplicationId);
        if (!"YOUR_PARSE_APPLICATION_ID".equals(parseApplicationId)) {
            Log.d(TAG,"Init parse");
            Parse.initialize(mContext, parseApplicationId,
                    context.getString(R.string.parse_client_key));

            // Registers this device's installation right after initialization without blocking the
            // caller.
            ParseInstallation.getCurrentInstallation().saveInBackground();

            mInitDone = true;
        }
    }

    public static void addChannel(String channelName){
        ParseInstallation.getCurrentInstallation().addUnique("channels",
                channelName);
    }

    public static void removeChannel(String channelName){
        Collection<String> channels = Arrays.asList(channelName);
        ParseInstallation.getCurrentInstallation().removeAll("channels",
                channels);
    }

    public static void saveEventually(){
        ParseInstallation.getCurrentInstallation().saveEventually();
    }

    public static boolean isParseInitialized(){
        return mInitDone;
    }
}
