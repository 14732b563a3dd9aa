/*
 * Builds app storage paths and writes text files. The directory helpers return a path ending in
 * the file separator, or an empty string when the context is null. The cache and extended helpers
 * prefer external storage only while it is mounted.
 */
package pingan.bank.apps.test.payweb;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtilities {


	/**
	 * get application files dir
	 */
	public static String getFileDir(Context mContext) {
		if (mContext == null) {
			return "";
		}
		return mContext.getFilesDir().getPath() + File.separator;
	}

	/**
	 * get application cache dir
	 */
	public static String getCacheDir(Context mContext) {
		if (mContext == null) {
			return "";
		}

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			return mContext.getExternalCacheDir() + File.separator;
		} else {
			return mContext.getCacheDir() + File.separator;
		}
	}

	/**
	 * get Extend dir
	 */
	public static String getExtDir(Context mContext) {
		if (mContext == null) {
			return "";
		}

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory() + File.separator;
		} else {
			// Without mounted external storage, the root separator is returned instead of an app
			// directory.
			return File.separator;
		}
	}

	/**
	 * The context is not used; only the path is checked.
	 */
	public static boolean exists(Context context, String abpath) {

		File file = new File(abpath);

		return file.exists();
	}

	/**
	 * write content to file
	 */

	public static void saveFile(String abpath, String content)
			throws IOException {

		// Null or empty content writes nothing and leaves any existing file untouched; otherwise
		// the file is replaced with the string's bytes in the platform default charset.
		if (TextUtils.isEmpty(content)) {
			return;
		}

		FileOutputStream outputStream = new FileOutputStream(abpath);

		outputStream.write(content.getBytes());

		outputStream.flush();

		outputStream.close();
	}
}
