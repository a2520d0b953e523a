/*
 * The user's contact groups kept on the device: saved when they change, read by pages that list
 * them. Saving posts GroupChangedEvent.
 */
package app.contacts.sync;

import android.content.Context;

import com.elnoren.study.contacts.PersonGroup;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import app.contacts.sync.event.GroupChangedEvent;
import framework.app.AppContext;

public class GroupStore {
    public static final String PREFS_NAME = "person_groups";

    private static Context context() {
        return AppContext.getInstance().getContext();
    }

    /** The stored groups; empty when none are stored. */
    public static List<PersonGroup> loadLocalGroups() {
        String json = context().getSharedPreferences(PREFS_NAME, 0).getString("groups", null);
        List<PersonGroup> groups = json == null ? null
                : new Gson().<List<PersonGroup>>fromJson(json, new TypeToken<List<PersonGroup>>() {}.getType());
        return groups == null ? new ArrayList<PersonGroup>() : groups;
    }

    public static List<PersonGroup> getPersonGroups() {
        return loadLocalGroups();
    }

    public static void saveGroups(List<PersonGroup> groups) {
        context().getSharedPreferences(PREFS_NAME, 0).edit().putString("groups", new Gson().toJson(groups)).apply();
        EventBus.getDefault().post(new GroupChangedEvent());
    }
}
