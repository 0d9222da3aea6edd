// Stand-in for Unity's UnityPlayer (the host engine is not rebuilt): the activity the game runs in,
// and UnitySendMessage, which prints each message and keeps it, in order, for a reader.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message sent to the game, oldest first, as "object.method(message)". */
    public static final List<String> messages = new ArrayList<>();

    /**
     * Unlike Unity's, which passes the message to the named object in the running game, this
     * delivers nothing; it only prints and records the line.
     */
    public static synchronized void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + "(" + message + ")";
        System.out.println("UnitySendMessage " + line);
        messages.add(line);
    }
}
