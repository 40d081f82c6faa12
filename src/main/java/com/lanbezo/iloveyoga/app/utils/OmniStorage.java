package com.lanbezo.iloveyoga.app.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class OmniStorage {
	private static final String TAG = "OmniStorage";

	/**
	 * 
	 * @param desiredDirName
	 *            the desired public storage directory, i.e. if you desire an
	 *            images store, call this method with
	 *            Environment.DIRECTORY_PICTURES.
	 * @param context
	 *            a Context used to get the storage file.
	 * @return a File representing the desired public storage directory, safe
	 *         for storage, or the app's internal files directory as a
	 *         fallback. The external directory will be created as part of
	 *         calling this method if it did not already exist.
	 */
	public static File getPublicStorage(String desiredDirName, Context context)
			throws FileNotFoundException {
		// 获取公有路径
		// Try to get public storage first
		File result = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		if (result != null) {
			// 得到子目录
			result = new File(result, desiredDirName);
			if (!checkFileOkForStorage(result)) {
				result = context.getExternalFilesDir(null);
				if(result != null){
				result = new File(result, desiredDirName);
				if (checkFileOkForStorage(result)) {
					return result;
				}
				}
			} else {
				return result;
			}
		}

		// Fall back to internal storage
		try {
			final FileOutputStream outputStream = context
					.openFileOutput(desiredDirName, Context.MODE_WORLD_READABLE);
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}		
		return context.getFilesDir();
	}

	public static File getPublicStorageFile(String desiredDirName,
			String fileName, Context context) {
		// Readable by the package installer, writable only by this app.
		int modeFlag = Context.MODE_WORLD_READABLE;
		// 获取公有路径
		// Try to get public storage first
		File result = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS); // 得到SD卡目录
		if (result != null) {
			// 得到子目录
			File directory = new File(result, desiredDirName);
			if (checkFileOkForStorage(directory)) {
				return new File(directory, fileName);
			} else {
					File tempDirectory = context.getExternalFilesDir(null);
					directory=new File(tempDirectory, desiredDirName);
					if (checkFileOkForStorage(directory)) {
						return new File(directory, fileName);
					} 
			}
		}

		result = context.getFilesDir();
		try {
			FileOutputStream fos = context.openFileOutput(fileName, modeFlag);
			fos.close();
		} catch (IOException e) {
		}
		return new File(result, fileName);
	}

	/**
	 * This method should be used to ensure that if the File was obtained by
	 * calling
	 * {@link #getPublicStorage(String, Context)}, it is safe to open a
	 * FileOutputStream to this file.
	 * 
	 * @param filename
	 *            the filename for this file, used to open
	 * @param directory
	 *            a file specified to represent a directory
	 * @param context
	 *            a Context used to open the FileOutputStream referred to by
	 *            context.
	 * @return a FileOutputStream for writing to an app-safe repository, or
	 *         public storage.
	 * @throws FileNotFoundException
	 *             if the OutputStream could not be opened for some reason.
	 */
	public static FileOutputStream getPublicFileOutputStream(File directory,
			String filename, Context context) throws FileNotFoundException {
		File filesDirectory = context.getFilesDir();
		FileOutputStream os = null;
		// getPublicStorage returned context.getFilesDir()
		if (directory.equals(filesDirectory)) {
			os = context.openFileOutput(filename, Context.MODE_WORLD_READABLE);
		} else {
			os = new FileOutputStream(new File(directory, filename));
		}
		return os;
	}

	/**
	 * 查看文件夹是否存在
	 * 
	 * @param file
	 *            文件夹路径
	 * @return 是否成功
	 */
	private static boolean checkFileOkForStorage(File file) {
		if (file == null) {
			return false;
		} else if (file.exists()) {
			// 如果文件存在,返回是否为文件夹
			return file.isDirectory();
		} else {
			// 如果文件不存在,返回mkdirs()建立文件夹
			return file.mkdirs();
		}
	}
}
