package com.gardario.android.channelsplit.senders;

import android.content.Context;

import com.gardario.android.utils.Const;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 缓存当前信息的工具类
 */
public class CurrentInfo {

	private Context mContext;
	/**
	 * Lazily created singleton. The Context passed on the first call is kept and used for every
	 * later file path.
	 */
	private static CurrentInfo mInstance = null;
	private static String mFileName = Const.LOG_FILE_NAME;

	private CurrentInfo(Context context) {
		this.mContext = context;
	}

	static CurrentInfo getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new CurrentInfo(context);
		}
		return mInstance;
	}

	/**
	 * With shouldRecord false, returns the buffer file as it is. With true, a fresh JSON line is
	 * appended first. Either way the result is the whole file, or "" if the read fails.
	 */
	String getCurrentInfo(Context ct, boolean shouldRecord) {
		String res = "";
		if (!shouldRecord) {
			try {
				res = readFileAsString(mContext.getFilesDir()
						.getAbsolutePath(), mFileName);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			String s = getCurrentAddInfo(ct);
			addBuffer(s);
			// If the read below throws, the caller still receives this new entry on its own.
			res = s;
			try {
				res = readFileAsString(mContext.getFilesDir()
						.getAbsolutePath(), mFileName);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return res;
	}

    public String getCurrentAddInfo(Context ct){
        return Properties.getJsonString(ct);
    }

	public void cleanBuffer(){
		deleteFile(new File(mContext.getFilesDir()
				.getAbsolutePath(), mFileName));
	}

	/**
	 * Each entry is one appended line. The file grows until cleanBuffer deletes it.
	 */
	private void addBuffer(String resString) {
		File file = new File(mContext.getFilesDir()
				.getAbsolutePath(), mFileName);
		createFile(file);
		try {
			FileWriter fw = new FileWriter(file, true);
			fw.write(resString + "\n");
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads in 1024-char chunks. valueOf copies only numRead chars, so a short last chunk adds no
	 * stale characters.
	 */
	private String readFileAsString(String filePath, String file)
			throws java.io.IOException {
		StringBuilder fileData = new StringBuilder(1000);
		BufferedReader reader = new BufferedReader(new FileReader(new File(
				filePath, file)));
		char[] buf = new char[1024];
		int numRead = 0;
		while ((numRead = reader.read(buf)) != -1) {
			String readData = String.valueOf(buf, 0, numRead);
			fileData.append(readData);
			buf = new char[1024];
		}
		reader.close();
		return fileData.toString();
	}

	private static void createFile(File file) {
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static void deleteFile(File file) {
		try {
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
