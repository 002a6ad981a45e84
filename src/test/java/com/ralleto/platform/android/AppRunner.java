/*
 * Runs the app's startup chain under Robolectric, beginning with WelcomePageActivity. For five
 * seconds it drains the main looper, and whenever the current activity has queued a start request
 * it sets up that target, which becomes the activity polled next. When the time is up, the last
 * activity's root view is laid out at 480x800 and drawn into a bitmap. The bitmap is saved as a
 * PNG, and the visible view tree is walked to print its non-empty texts.
 */
package com.ralleto.platform.android;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralleto.platform.android.app.WelcomePageActivity;

/**
 * Starts the app the way Android does, with Robolectric as its host: NuApplication is created,
 * the launcher activity opens, the splash passes, and each activity started next is opened in
 * turn. The screen reached is written to target/screen.png and the texts it shows are printed.
 * A plain test run skips this class (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

	@Test
	public void start() throws Exception {
		Activity activity = Robolectric.buildActivity(WelcomePageActivity.class).setup().get();
		System.out.println("opened " + activity.getClass().getSimpleName());
		// The loop is bounded by wall-clock time, not by a number of activities, so whatever is
		// open after 5 s is the one captured. The 100 ms sleep gives work posted from other
		// threads time to reach the main looper.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper();
			Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
			if (next == null) {
				Thread.sleep(100);
				continue;
			}
			// The class named in the explicit intent is loaded and checked to be an Activity. The
			// same intent is handed to buildActivity, so the new activity reads the extras it was
			// started with.
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(cls, next).setup().get();
			System.out.println("opened " + cls.getSimpleName());
		}
		View root = activity.getWindow().getDecorView().getRootView();
		// Fixing the size with EXACTLY specs makes the laid-out view match the 480x800 bitmap
		// created below, whatever size the window had before.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		// The path is relative to the working directory, so target/ is created there if it is
		// missing.
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + png.getAbsolutePath());
		printTexts(root);
	}

	/**
	 * A depth-first, pre-order walk. A view that is INVISIBLE or GONE returns at once, so nothing
	 * beneath a hidden container is printed.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("text: " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
