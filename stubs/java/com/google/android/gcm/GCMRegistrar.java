/*
 * Stand-in for the push-messaging client library (com.google.android.gcm), which can't be had
 * here. Only the members the app calls. Nothing is sent anywhere: registering makes a local
 * registration id and hands it back through the app's own receiver and intent service, the way
 * the push service answers a registration.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	static final String PREFERENCES = "com.google.android.gcm";
	static final String PROPERTY_REG_ID = "regId";
	static final String PROPERTY_ON_SERVER = "onServer";

	static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";
	static final String EXTRA_SPECIAL_MESSAGE = "message_type";
	static final String VALUE_DELETED_MESSAGES = "deleted_messages";
	static final String EXTRA_TOTAL_DELETED = "total_deleted";

	private GCMRegistrar() {
	}

	/**
	 * The registration id kept for this app, or "" when it is not registered.
	 */
	public static String getRegistrationId(Context context) {
		// The library returns "" once the app's version has changed since the id was stored; this
		// stub returns the stored id regardless.
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * Asks for a registration. The answer, a new id, arrives as a REGISTRATION broadcast to the
	 * app's receiver, which passes it to the intent service; the service stores it and calls
	 * onRegistered.
	 */
	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		intent.setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		intent.putExtra(EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
		context.sendBroadcast(intent);
	}

	/**
	 * Whether the app has marked its current registration as known to its own server. A new
	 * registration id clears the mark.
	 */
	public static boolean isRegisteredOnServer(Context context) {
		// The library drops this mark after a set lifespan; here it never expires, and nothing in
		// this stub ever sets it true.
		return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	static void setRegistrationId(Context context, String regId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).putBoolean(PROPERTY_ON_SERVER, false).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
