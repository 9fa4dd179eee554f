/*
 * Keeps a history of shake pages as one JSON string in the default shared preferences, reached
 * through a lazily created singleton. addAll reads the stored list, drops incoming pages whose id
 * is already stored, and writes the remaining new pages ahead of the old ones. getAll decodes the
 * same string.
 */
package com.peltevan.cyberversal.shake;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.peltevan.ar.PreferenceKeys;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

public class ShakePageRepository {

    private static ShakePageRepository instance = null;
    private static SharedPreferences prefs;

    public static ShakePageRepository getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used. Later calls return the same instance
            // whatever context they pass.
            prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            instance = new ShakePageRepository();
        }
        return instance;
    }


    private ShakePageRepository() {
    }


    public void add(ShakePageBean page) {
        ArrayList<ShakePageBean> wrapper = new ArrayList<>();
        wrapper.add(page);
        addAll(wrapper);
    }

    public void removeAll() {
        // commit writes synchronously before returning, unlike apply.
        prefs.edit().remove(PreferenceKeys.PREFS_SHAKE_HISTORY).commit();
    }

    public void addAll(Collection<ShakePageBean> pages) {
        Collection<ShakePageBean> oldPages = getStoredPages();
        TreeSet<Integer> oldPageIds = getPageIds(oldPages);
        List<ShakePageBean> newPages = new ArrayList<>();
        for (ShakePageBean newPage : pages) {
            // Only ids already stored are checked, so two incoming pages that share an id are both
            // kept.
            if (!oldPageIds.contains(newPage.getPageId())) {
                newPages.add(newPage);
            }
        }
        // When nothing is new, nothing is written. Otherwise new pages come first: stored [3,1]
        // plus incoming [1,5] saves [5,3,1].
        if (newPages.size() != 0) {
            newPages.addAll(oldPages);
            save(newPages);
        }
    }

    public List<ShakePageBean> getAll() {
        return getStoredPages();
    }

    private void save(List<ShakePageBean> pages) {
        Gson gson = new Gson();
        String serializedPages = gson.toJson(pages);
        prefs.edit().putString(PreferenceKeys.PREFS_SHAKE_HISTORY, serializedPages).commit();
    }


    private TreeSet<Integer> getPageIds(Collection<ShakePageBean> pages) {
        TreeSet<Integer> result = new TreeSet<>();
        for (ShakePageBean page : pages) {
            result.add(page.getPageId());
        }
        return result;
    }

    private List<ShakePageBean> getStoredPages() {
        final String prefPages = prefs.getString(PreferenceKeys.PREFS_SHAKE_HISTORY, "");
        List<ShakePageBean> result;
        // With no stored string, an empty list is returned, so callers never get null.
        if (!prefPages.equals("")) {
            try {
                Gson gson = new Gson();
                result = gson.fromJson(prefPages,
                        new TypeToken<List<ShakePageBean>>() {
                        }.getType());
            } catch (Exception e) {
                result = new ArrayList<>();
            }
        } else {
            result = new ArrayList<>();
        }
        return result;
    }
}
