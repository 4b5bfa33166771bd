/*
 * Keeps one small text file, info.txt, in the app's private storage: writes a string, reads back
 * at most its first six bytes, deletes it, and checks for any private file. Every method uses the
 * Context stored by getInstance, so getInstance must be called first.
 */
package co.kr.veldazo.sled;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

	// variables
	private static final String logTag = FileUtil.class.getSimpleName();

	private static Context context;

	private static FileUtil instance;


	// functions
	private FileUtil(Context context) {
		FileUtil.context = context;
	}

	/**
	 * Only the first call's context is kept; later calls return the same instance and ignore their
	 * argument.
	 */
	protected static FileUtil getInstance(Context context) {
		if (instance == null) {
			instance = new FileUtil(context);
		}

		return instance;
	}

	protected static final boolean writeInfoFile(String info) {

		boolean result = false;
		Logger.log(2, false, logTag, "makeInfoFile = " + info);

		try {
			// Mode 0 is private mode, so an existing file is replaced, not appended to.
			FileOutputStream fileOutputStream = context.openFileOutput("info.txt", 0);
			fileOutputStream.write(info.getBytes());
			fileOutputStream.close();
			result = true;
		}
		catch (IOException e) {
			e.printStackTrace();
			Logger.log(0, true, logTag, "make file error");
		}

		return result;
	}

	protected static final void deleteInfoFile() {

		if (context.deleteFile("info.txt") == true) {
			Logger.log(4, false, logTag, "deleted");
		}
	}

	protected static final boolean hasFiles() {

		String[] list = context.fileList();
		Logger.log(4, false, logTag, "list len = " + list.length);
		// Counts any file in the app's private directory, not only info.txt.
		if (list.length > 0) {
			return true;
		}

		return false;
	}

	protected static final String readInfoFile() {

		Logger.log(2, false, logTag, "readInfoFile");
		String info = "";
		StringBuffer output = new StringBuffer();

		try {
			FileInputStream fileInputStream = context.openFileInput("info.txt");

			int bufferSize = 10;
			byte[] buffer = new byte[bufferSize];
			// A single read of up to ten bytes; at end of file it returns -1, which the clamp
			// below turns into an empty string.
			int readLength = fileInputStream.read(buffer);

			// only the first six bytes hold the info value
			info = new String(buffer, 0, Math.min(Math.max(readLength, 0), 6));

			fileInputStream.close();
		}
		catch (IOException e) {
			e.printStackTrace();
			Logger.log(0, true, logTag, "read file error");
		}

		// If the file is missing or cannot be read, the empty string is returned.
		Logger.log(4, true, logTag, "info = " + info);
		return info;
	}

}
