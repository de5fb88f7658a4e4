/*
 * Keeps pending events as a single JSON array in log.cache under the app cache directory.
 * appendEvent reads the whole array, adds the new event wrapped as {"event": ...}, and rewrites
 * the file. It is synchronized, so two appends cannot interleave and lose an event. A read-write
 * lock separates whole-file reads from truncating writes, including clearLog's emptying of the
 * file.
 */
package yidu.com.datacolapi;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogCache {

	private static ReentrantReadWriteLock fileLock = new ReentrantReadWriteLock();

    public static synchronized void appendEvent(Context context, String type, BaseEvent entry) {

		try {
			// With no context or cache directory, the event is dropped without any message.
			if (context == null || context.getCacheDir() == null) {
				return;
			}
			String logCacheFile = context.getCacheDir().getAbsolutePath() + "/log.cache";
			// 先将原有日志读取出来
			JSONArray jsonArray = readEvents(logCacheFile);
			JSONObject logObj = new JSONObject();
			// entry.toJson runs here, so the event is stored in the state it has at this moment.
			logObj.put("event", entry.toJson());
			jsonArray.put(logObj);
			// 将新日志追加写入
			writeFile(logCacheFile, jsonArray);

		} catch (Exception e) {
			// Any failure, including a cache that JSONArray cannot parse, drops this event and
			// leaves the file as it was.
			e.printStackTrace();
		}
	}

	/**
	 * 读取缓存中的日志,以jsonArray的格式返回
	 * 
	 * @param logFile
	 * @return
	 * @throws JSONException
	 */

	public static JSONArray readEvents(String logFile) throws JSONException {
		String logContent = readFile(logFile);
		JSONArray jsonArray;
		// A missing or empty file yields a new empty array, so the first append starts a fresh
		// list.
		if (TextUtils.isEmpty(logContent)) {
			jsonArray = new JSONArray();
		} else {
			jsonArray = new JSONArray(logContent);
		}
		return jsonArray;
	}

	/**
	 * 清除日志
	 * 
	 * @param filePath
	 */
	public static void clearLog(String filePath) {
		File logFile = new File(filePath);
		if (logFile.exists()) {
			// Truncates the file to empty instead of deleting it; readEvents then treats it as an
			// empty array.
			writeFile(filePath, null);
			Logger2.log("日志文件移除成功");
		}
	}

	/**
	 * 读取文件
	 * 
	 * @param filePath
	 *            文件路径
	 * @return 返回读取到的字符串内容 字符串形式
	 */
	private static String readFile(String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			return "";
		}
		StringBuffer stringBuffer = new StringBuffer();
		// 获取读锁,被写锁占用时等待直到获取到锁
		fileLock.readLock().lock();

		FileInputStream inputStream = null;

		try {
			inputStream = new FileInputStream(file);
			// All chunks are collected before decoding, so a multi-byte character split across two
			// 2 KB reads still decodes as one character.
			byte[] data = new byte[1024 * 2];
			int length;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			while ((length = inputStream.read(data)) != -1) {
				bytes.write(data, 0, length);
			}
			// The whole content is decoded once with the platform default charset.
			stringBuffer.append(bytes.toString());
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Released in finally, so a read error does not leave the read lock held.
			fileLock.readLock().unlock();
		}

		return stringBuffer.toString();
	}

	/**
	 * Spins on tryLock instead of blocking; the loop continues while another thread holds the
	 * write lock or any thread holds the read lock.
	 */
	public static void writeFile(String fileName, JSONArray array) {

		// 循环等待直到获取到写锁
		while (!fileLock.writeLock().tryLock()) {
		}

		FileWriter fw = null;
		try {

			// Opening with append set to false truncates the file, so a null array leaves it
			// empty.
			fw = new FileWriter(fileName, false);
			if (array != null) {

				fw.write(array.toString());
			} else {

				fw.write("");
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			fileLock.writeLock().unlock();
		}
	}

}
