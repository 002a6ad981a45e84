/*
 * Stand-in for StorageUtils of the outside P2P/network library com.lib.nuuolink, which can't be
 * had. Only what the app calls is here, written from its callers.
 */
package com.lib.nuuolink.android.storage;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageUtils {

	/**
	 * Copies the asset of that name into the app's files directory and returns the copy's path.
	 * Throws IOException (FileNotFoundException) when the app ships no such asset.
	 */
	public static String writeAssetsFile(Context context, String assetName) throws IOException {
		InputStream in = context.getAssets().open(assetName);
		File file = new File(context.getFilesDir(), assetName);
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			if (out != null) {
				out.close();
			}
		}
		return file.getAbsolutePath();
	}
}
