/*
 * Caches remote files in the app cache directory and reads them back. The one-argument
 * getFromRemote names the file by the URL's MD5 digest in hex, downloads the file if it is absent
 * and returns that name. getFromCache and getImageFromCache then take that name to open the stored
 * file.
 */
package com.solmera.fbsdk.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileCacheUtils {
	/**
	 * Downloads only when no cache file named hash exists, so an existing file is never refreshed.
	 * URL and I/O errors are rethrown as FileCacheException; a download cut short leaves no file.
	 */
	public static void getFromRemote(Context context, String url, String hash) throws FileCacheException {
		try {
			File cacheFile = new File(context.getCacheDir(), hash);
			if (!cacheFile.exists()) {
				Log.e("solmera","geting remote:"+url);
				URL uri = new URL(url);
				URLConnection connection = uri.openConnection();
				InputStream is = connection.getInputStream();
				byte[] data = new byte[1024];
				OutputStream os = new FileOutputStream(cacheFile);
				int lenth = -1;
				try {
					while ((lenth = is.read(data)) != -1) {
						os.write(data, 0, lenth);
					}
				} catch (IOException e) {
					cacheFile.delete(); // a partial download must not pass for a cached file
					throw e;
				} finally {
					os.close();
					is.close();
				}
			}
		} catch (MalformedURLException e) {
			throw new FileCacheException(e);
		} catch (IOException e) {
			throw new FileCacheException(e);
		}
	}

	/**
	 * The returned name is 32 uppercase hex characters, two per MD5 byte, so a given URL maps to
	 * the same file name on each call.
	 */
	public static String getFromRemote(Context context, String url) throws FileCacheException {
		String hashName = getHashedName(url);
		getFromRemote(context, url, hashName);
		return hashName;
	}

	/**
	 * Returns null when the file is missing, after printing the stack trace, so the caller must
	 * check.
	 */
	public static InputStream getFromCache(Context context, String name) {
		File cacheFile = new File(context.getCacheDir(), name);
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(cacheFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return fis;
	}

	/**
	 * The stream is closed in finally, whether or not decoding succeeds.
	 */
	public static Drawable getImageFromCache(Context context, String name) {
		InputStream is = getFromCache(context, name);
		try {
			return Drawable.createFromStream(is, name);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Wraps a malformed URL or an I/O failure from getFromRemote.
	 */
	public static class FileCacheException extends Exception {

		public FileCacheException(String msg) {
			super(msg);
		}

		public FileCacheException(Exception ex) {
			super(ex);
		}

	}

	private static String getHashedName(String unhashedName) {
		char[] charArray = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
		try {
			MessageDigest mInst = MessageDigest.getInstance("MD5");
			byte[] ret = mInst.digest(unhashedName.getBytes());
			char[] str = new char[ret.length * 2];
			// Each byte becomes two hex digits, high nibble first; for example, byte 0x3C gives
			// "3C". The & 0x0F mask matters because the byte is sign-extended to int before the
			// shift. 0xF0 is -16, and -16 >>> 4 alone is a large number, while the mask leaves 15,
			// which indexes 'F'.
			for (int i = 0; i < ret.length; i++) {
				//获取高4位
				str[i * 2] = charArray[ret[i] >>> 4 & 0x0F];
				//获取低4位
				str[i * 2 + 1] = charArray[ret[i] & 0x0F];
			}
			return new String(str);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached only if MD5 is unavailable.
		return null;
	}
}
