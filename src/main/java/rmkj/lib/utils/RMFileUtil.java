/*
 * Static helpers for file work: creating and deleting directories, copying streams to files,
 * reading files into byte arrays, unpacking gzip, formatting sizes and handing out per-thread
 * reusable buffers. Most copy and read methods loop read and write over a fixed buffer until end
 * of stream, then close both ends, with closeCloseable in finally as a null-tolerant second close.
 * Instance methods join names onto SDPATH by plain concatenation. Failures are handled per method:
 * some print and return false or null, others rethrow.
 */
package rmkj.lib.utils;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class RMFileUtil {
	// SD card root path
	private static String SDPATH = Environment.getExternalStorageDirectory()
			+ "/";

	/**
	 * 64 KiB chunk size shared by readFileByBytes and readFileByStream.
	 */
	private final static int READ_BUFFER_SIZE = 64 * 1024;

	public static void createDir(String path) {
		new File(path).mkdirs();
	}

	/**
	 * Copies a single file from oldPath to newPath.
	 */
	public static void copyFile(String oldPath, String newPath) {
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldFile = new File(oldPath);
			// A missing source file is silently skipped; no destination is created and nothing is
			// reported.
			if (oldFile.exists()) {
				InputStream inStream = new FileInputStream(oldPath);
				FileOutputStream fs = null;
				try {
					fs = new FileOutputStream(newPath);
					byte[] buffer = new byte[1444];
					while ((byteread = inStream.read(buffer)) != -1) {
						bytesum += byteread;
						// Prints the running byte total after every 1444-byte chunk.
						System.out.println(bytesum);
						fs.write(buffer, 0, byteread);
					}
					inStream.close();
					fs.close();
				} finally {
					closeCloseable(inStream);
					closeCloseable(fs);
				}
			}
		} catch (Exception e) {
			System.out.println("\u590d\u5236\u5355\u4e2a\u6587\u4ef6\u64cd\u4f5c\u51fa\u9519");
			e.printStackTrace();

		}

	}

	/**
	 * Writes the content of the stream to the given path and closes the stream.
	 * 
	 * @param subUrl
	 * @param is
	 * @return
	 */
	public static boolean copyFileByStream(String subUrl, InputStream is) {
		boolean result = false;
		FileOutputStream os = null;
		try {
			// result becomes true before the output is opened, and only the two IOException
			// catches set it back to false.
			result = true;
			os = new FileOutputStream(subUrl);
			byte[] buf = new byte[1024 * 1024];

			int ll = 0;
			while ((ll = is.read(buf)) != -1) {
				os.write(buf, 0, ll);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result = false;
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		} finally {
			try {
				if (is != null) {
					// Closes the caller's input stream as well, so the caller must not reuse it
					// after this returns.
					is.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;

	}

	public String getSDPATH() {
		return SDPATH;
	}

	public static byte[] readFileByBytes(String sFileName) throws IOException {
		File file = new File(sFileName);
		InputStream in = null;
		ByteArrayOutputStream out = null;
		try {
			in = new FileInputStream(file);
			out = new ByteArrayOutputStream();

			byte[] buf = new byte[READ_BUFFER_SIZE];
			while (true) {
				int size = in.read(buf, 0, READ_BUFFER_SIZE);
				// A read of zero or fewer bytes ends the loop, so both end of stream (-1) and a
				// zero-length read stop it.
				if (size <= 0)
					break;
				out.write(buf, 0, size);
			}

			return out.toByteArray();

		} catch (IOException e) {
			throw e;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static boolean saveStringToFile(String char_content, String path) throws Exception {

		File file = new File(path);
		if (!file.exists()) {
			// The result of createNewFile is ignored; the FileOutputStream below creates or
			// truncates the file either way.
			file.createNewFile();
		}

		FileOutputStream stream = new FileOutputStream(file);
		try {
			// getBytes() without a charset uses the platform default encoding.
			byte[] buf = char_content.getBytes();
			stream.write(buf);
		} finally {
			stream.close();
		}
		// The method either returns true or throws; it never returns false.
		boolean completed = true;

		return completed;
	}

	public static byte[] readFileByStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();
			byte[] buf = new byte[READ_BUFFER_SIZE];
			while (true) {
				int size = in.read(buf, 0, READ_BUFFER_SIZE);
				if (size <= 0)
					break;
				out.write(buf, 0, size);
			}

			return out.toByteArray();

		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Like readFileByBytes, this closes the stream it was given, even though the caller
			// opened it.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	public static void createDir(File file) {
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	public static void wireFileToDisk(InputStream fis, String path) throws Exception{
		FileOutputStream fos = new FileOutputStream(path);
		try {
			byte[] buf = new byte[1024*1024];
			int ll = 0;
			while ((ll = fis.read(buf)) != -1) {
				fos.write(buf, 0, ll);
			}
			
			fos.flush();
			fos.close();

			fis.close();
		} finally {
			closeCloseable(fos);
			closeCloseable(fis);
		}
	}

	/**
	 * Creates a file under the SD card root.
	 * 
	 * @throws IOException
	 */
	public File creatSDFile(String fileName) throws IOException {
		// SDPATH already ends in '/', so fileName should not start with one, and createNewFile
		// throws if the parent directories do not exist.
		File file = new File(SDPATH + fileName);
		file.createNewFile();
		return file;
	}

	/**
	 * Creates a directory under the SD card root.
	 * 
	 * @param dirName
	 */
	public File creatSDDir(String dirName) {
		File dir = new File(SDPATH + dirName);
		// mkdir creates only the last path element, so the parents of dirName must already exist.
		dir.mkdir();
		return dir;
	}

	public static boolean isFileExist(String fileName) {
		File file = new File(fileName);
		return file.exists();
	}

	public static boolean isFolderExist(String directoryPath) {
		File file = new File(directoryPath);
		return file.exists();
	}

	/** Deletes a directory together with its content. */
	public static boolean deleteDirectory(File dirFile) {
		// Children are removed first because File.delete fails on a non-empty directory.
		deleteDirChild(dirFile);
		return dirFile.delete();
	}

	public static boolean deleteDirChild(File dirFile) {
		if (dirFile == null) {
			return true;
		}
		File[] files = dirFile.listFiles();
		if (files == null || files.length <= 0) {
			return true;
		}
		// Subdirectories are handled by deleteDirectory first; every delete result here is
		// ignored, so the method returns true even if some entries remain.
		for (File file : files) {
			if (file.isDirectory()) {
				deleteDirectory(file);
			}
			file.delete();
		}
		return true;
	}

	/** Deletes a directory together with its content. */
	public static boolean deleteDir(String path) {
		return deleteDirectory(new File(path));
	}

	public static boolean deleteDirChild(String path) {
		return deleteDirChild(new File(path));
	}

	/** Deletes a file. */
	public static boolean deleteFile(String fileName) {
		// Null names are ignored, and the result is true whether or not anything was deleted.
		if (fileName != null) {
			new File(fileName).delete();
		}
		return true;
	}

	/**
	 * Writes the input stream to path + newFileName under the SD card root.
	 * 
	 * @param path
	 * @param newFileName
	 * @param input
	 * @return the created file
	 * 
	 */
	public File write2SDFromInput(String path, String newFileName,
			InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			creatSDDir(path);
			// The path is again built by concatenation, so path should end with a separator;
			// creatSDDir above creates only the last level of path.
			file = creatSDFile(path + newFileName);
			output = new FileOutputStream(file);
			byte buffer[] = new byte[4 * 1024];
			int read;
			while ((read = input.read(buffer)) != -1) {
				output.write(buffer, 0, read);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a partly written file, is reported as null, and the partial
			// file is left on disk.
			file = null;
		} finally {
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * length is already in KB; values up to 1024 stay in KB and larger ones become MB, e.g. 1024
	 * gives "1024KB" and 1536 gives "1.5MB" with one decimal.
	 */
	public static String getSizeKBStr(int length) { // size in KB
		DecimalFormat df = new DecimalFormat("0.#");
		String fileSizeStr = df.format(length) + "KB";
		float fileSizeF = length;
		if (fileSizeF > 1024)
			fileSizeStr = df.format(fileSizeF / 1024) + "MB";
		return fileSizeStr;
	}

	public static String getSizeStr(long length) {
		DecimalFormat df = new DecimalFormat("0.#");
		long fileSize = length;
		// Byte counts below 1024 leave fileSizeF at 1, so 0 to 1023 bytes all format as "1KB";
		// 1536 gives "1.5KB" and 1048576 gives "1MB".
		float fileSizeF = 1;
		if (fileSize >= 1024)
			fileSizeF = ((float) fileSize / 1024);
		String fileSizeStr = df.format(fileSizeF) + "KB";

		if (fileSizeF >= 1024)
			fileSizeStr = df.format(fileSizeF / 1024) + "MB";
		return fileSizeStr;
	}

	// Unpacks a gzip file
	public static boolean untieGzip(String gzUrl, String strNew) {
		boolean result = false;
		FileInputStream fin = null;
		GZIPInputStream gzip = null;
		OutputStream out = null;
		try {
			fin = new FileInputStream(gzUrl);
			gzip = new GZIPInputStream(fin);
			out = new FileOutputStream(strNew);
			byte[] buf = new byte[1024];
			while (true) {
				int size = gzip.read(buf);
				if (size <= 0)
					break;

				out.write(buf, 0, size);
			}

			gzip.close();
			out.close();

			result = true;

		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			closeCloseable(gzip);
			closeCloseable(fin);
			closeCloseable(out);
		}
		return result;
	}

	/**
	 * Per-thread reusable buffers.
	 */
	private static final ThreadLocal<StringBuilder> threadSafeStrBuilder = 
			new ThreadLocal<StringBuilder>();
	private static final ThreadLocal<StringBuffer> threadSafeStrBuf = 
			new ThreadLocal<StringBuffer>();
	private static final ThreadLocal<byte[]> threadSafeByteBuf = 
			new ThreadLocal<byte[]>();
	private static final Pattern spacePattern = Pattern.compile(" ");
	
	/**
	 * Each thread gets one lazily created instance, cleared with setLength(0) on every call, so a
	 * second call on the same thread wipes text the caller may still be building from the first.
	 */
	public static StringBuffer getThreadSafeStringBuffer() {
		StringBuffer stringBuffer = threadSafeStrBuf.get();
		if (stringBuffer == null) {
			stringBuffer = new StringBuffer();
			threadSafeStrBuf.set(stringBuffer);
		}
		stringBuffer.setLength(0);
		return stringBuffer;
	}
	public static StringBuilder getThreadSafeStringBuilder() {
		StringBuilder sBuilder = threadSafeStrBuilder.get();
		if (sBuilder == null) {
			sBuilder = new StringBuilder();
			threadSafeStrBuilder.set(sBuilder);
		}
		sBuilder.setLength(0);
		return sBuilder;
	}

	/**
	 * The 8 KiB array is created once per thread and never cleared, so it may still hold bytes
	 * from an earlier use.
	 */
	public static byte[] getThreadSafeByteBuffer() {
		byte[] bBuf = threadSafeByteBuf.get();
		if (bBuf == null) {
			bBuf = new byte[8 * 1024];
			threadSafeByteBuf.set(bBuf);
		}
		return bBuf;
	}
	
	 public static String normalizeUrl(String url){
	    	// Only the space character is replaced, e.g. "a b.html" becomes "a%20b.html"; other
	    	// reserved characters pass through unchanged.
	    	if(url.indexOf(" ")!=-1){
	    		Matcher matcher=spacePattern.matcher(url);
	    		url=matcher.replaceAll("%20");
	    	}
	    	return url;
	    }
	 
		public static void closeCloseable(Closeable closeable){
			// Null is accepted so finally blocks can pass streams that were never opened; an
			// IOException is printed, not thrown.
			if (closeable!=null) {
				try {
					closeable.close();
				} catch (IOException e) {
					e.printStackTrace();
					
				}
			}
		}
		
		public static void closeSocket(Socket socket){
			if(socket!=null){
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
}
