package org.readium.sdk.android.launcher.read.readutil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class ByteFileUtill {

	/**
	 * Reads a whole file into a byte[].
	 *
	 * @param filename the file path
	 * @return the file content, or null if the file is too big
	 * @throws IOException
	 */
	public byte[] getContent(String filename) throws IOException {
		// 将文件转化为File对象
		File f = new File(filename);
		long info = f.length();
		// Returns null instead of throwing for files over Integer.MAX_VALUE bytes, which no byte
		// array can hold.
		if (info > Integer.MAX_VALUE) {
			System.out.println("file too big...");
			return null;
		}
		FileInputStream fi = new FileInputStream(f);
		try {
			byte[] b = new byte[(int) info];
			int offset = 0;
			int numRead = 0;
			// A read may return fewer bytes than asked, so keep reading until the array is full or
			// read returns -1.
			while (offset < b.length
					&& ((numRead = fi.read(b, offset, b.length - offset)) >= 0)) {
				offset += numRead;
			}
			// A file that shrank after length() was taken leaves offset short and is reported here.
			if (offset != b.length) {
				throw new IOException("Could not completely read file "
						+ f.getName());
			}
			return b;
		} finally {
			fi.close();
		}
	}

	/**
	 * InputStream byte[]
	 * @param is the stream, closed afterwards
	 * @return the bytes read
	 * @throws IOException
	 */
	public static byte[] toByteArray(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int n;
		try {
			while ((n = is.read(b, 0, b.length)) != -1) {
				// Only the first n bytes are valid; the last read usually fills less than 1024.
				bos.write(b, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}  finally {
			// Closes the stream even when reading failed; a close failure is logged, not thrown.
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			bos.close();
		}
		return bos.toByteArray();
	}

	/**
	 * Convenience method to read a file into a byte array through a FileChannel.
	 *
	 * @param file the File Path
	 * @throws IOException
	 */
	public static byte[] toByteArray2(String file) throws IOException {

		/** Variables * */
		byte[] retval = null;
		FileInputStream fis = null;
		FileChannel fc = null;

		/** Sanity check * */
		File fl = new File(file);
		// Checked first so a missing path fails before any stream is opened.
		if (!fl.exists()) {
			throw new FileNotFoundException(file);
		}

		try {
			/** Read the file * */
			fis = new FileInputStream(fl);
			fc = fis.getChannel();
			/** Create the byte array to hold the data * */
			ByteBuffer buffer = ByteBuffer.allocate((int) fc.size());
			/** Read in the bytes * */
			while (fc.read(buffer) > 0)
				;
			// The loop ends when the buffer is full (read returns 0) or at end of stream, and
			// array() returns the whole backing array of fc.size() bytes.
			retval = buffer.array();

		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (fc != null) {
					fc.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Closed in its own try so a failure closing the channel does not skip this.
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return retval;
	}
	/** mapped bytebuffer,quick.
	 * @param file the file path
	 * @return the file content
	 * @throws IOException
	 */
	public static byte[] toByteArray3(String file) throws IOException {
		/** Variables * */
		byte[] retval = null;
		FileChannel fc = null;

		try {
			/** Read the file * */
			RandomAccessFile filess = new RandomAccessFile(file, "r");
			fc = filess.getChannel();
			/** Create the byte array to hold the data * */
			MappedByteBuffer buffer = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size()).load();
			System.out.println(buffer.isLoaded());
			retval=new byte[(int) fc.size()];
			// An empty file leaves remaining() at 0, so an empty array is returned.
			if (buffer.remaining() > 0) {
				buffer.get(retval, 0, buffer.remaining());
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (fc != null) {
					fc.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return retval;
	}
}
