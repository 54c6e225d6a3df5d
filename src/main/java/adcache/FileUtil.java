/*
 * Stores an object in a file and loads it back: writing puts the value under a name in a
 * WupRequest, encodes it, encrypts the bytes with CryptoUtil's key and writes them. Reading
 * reverses this by loading the whole file, decrypting with the same key and decoding the named
 * entry against a template. The same name and key must be used on both sides. Reads report failure
 * as null, writes as a negative status code.
 */
package adcache;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil
{
	/**
	 * template tells the decoder what type to build; null comes back when name or path is null,
	 * the file is missing, or any step throws.
	 */
	public static Object readWupObject(Context context, String name,
		Object template, String path)
	{
		if ((name == null) || (path == null))
			return null;

		Object result = null;
		ByteArrayOutputStream outputStream = null;
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(path);
			outputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// Copies the file in 1024-byte chunks until read returns -1, so the whole content is
			// collected before decryption.
			while (true) {
				int read = inputStream.read(buffer);
				if (read == -1)
					break;
				outputStream.write(buffer, 0, read);
			}
			buffer = CryptoUtil.decrypt(
				outputStream.toByteArray(), CryptoUtil.getKey());
			WupRequest wupRequest = new WupRequest();
			wupRequest.setEncoding("UTF-8");
			wupRequest.setBuffer(buffer);
			result = wupRequest.decode(name, template);
			if (result != null)
				Logger.debug("FileUtil", result.toString());
			else
				Logger.warn("FileUtil", "wupObject is null");
		} catch (FileNotFoundException e) {

		} catch (IOException e) {

		} catch (Throwable e) {
			// any failure yields the result decoded so far
		} finally {
			if (inputStream != null)
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	/**
	 * Creates missing parent directories and an empty file; returns false only when createNewFile
	 * throws, and true when the file already exists.
	 */
	private static boolean ensureFile(File file)
	{
		if (!file.exists()) {
			File parent = file.getParentFile();
			if (!parent.exists()) {
				parent.mkdirs();
			}
			try {
				file.createNewFile();
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns 0 on success, -57 for a null argument, -2 when the file cannot be created,
	 * encryption returns null or an unlisted Throwable occurs, -1 when the file cannot be opened,
	 * and -7000 for other I/O errors.
	 */
	public static int writeWupObject(Context context, Object value,
		String name, String path)
	{
		if ((value == null) || (name == null) || (path == null))
			return -57;

		FileOutputStream outputStream = null;
		int rst = -2;

		try {
			File file = new File(path);
			if (!ensureFile(file)) {
				return -2;
			}

			// FileOutputStream truncates earlier contents, so the file is replaced rather than
			// appended to.
			outputStream = new FileOutputStream(file);
			WupRequest wupRequest = new WupRequest();
			wupRequest.setEncoding("UTF-8");
			wupRequest.put(name, value);

			byte[] encrypted = CryptoUtil.encrypt(wupRequest.encode(),
				CryptoUtil.getKey());
			if (encrypted != null) {
				outputStream.write(encrypted);
				rst = 0;
			}
		} catch (FileNotFoundException e) {
			rst = -1;
			e.printStackTrace();
		} catch (IOException e) {
			rst = -7000;
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return rst;
	}

	/**
	 * Absolute path of the app's private files directory.
	 */
	public static String getFilesDirPath(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}
}
