/*
 * Offers two shared helpers: one Gson set up to read AR jobs as their concrete subclasses, and a
 * check of the default locale's country.
 */
package com.peltevan.cyberversal;

import com.peltevan.cyberversal.ar.model.ArActionBase;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Locale;

public class CyberUtility {

	/**
	 * Reads ArActionBase through its deserializer, so each job becomes the subclass its "Type"
	 * names. Gson is thread safe, so the one instance serves the background tasks too.
	 */
	private static final Gson sGson = new GsonBuilder().registerTypeAdapter(
			ArActionBase.class, ArActionBase.getDeserializer()).create();

	public static Gson getGson() {
		return sGson;
	}

	/**
	 * True when the device's region is mainland China (country CN), where the Chinese image and
	 * media entries are used.
	 */
	public static boolean isInChina() {
		// Only the country code is compared, so any language with country CN counts, and a locale
		// with no country never does.
		return Locale.CHINA.getCountry().equals(Locale.getDefault().getCountry());
	}
}
