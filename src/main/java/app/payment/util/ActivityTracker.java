/*
 * One process-wide instance keeps the registered activities in an ArrayList in registration order;
 * registering twice adds a second entry, and unregister removes only the first equal one.
 */
package app.payment.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

//Keeps the payment screens that are started
public class ActivityTracker {
    private static final ActivityTracker instance = new ActivityTracker();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityTracker getInstance() {
        return instance;
    }

    public void register(Activity activity) {
        activities.add(activity);
    }

    public void unregister(Activity activity) {
        activities.remove(activity);
    }
}
