package rmkj.lib.utils;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Zip file utilities.
 * 
 */
public class RMZipFileUtil {

	final static int FILE_IO_BUFFER = 64*1024;
	
	/**
	 * Saves the cover image of a zip file to coverSavePath as JPEG.
	 * @param filePath path of the zip file
	 * @param coverSavePath where the cover image is stored
	 * @return
	 */
	public static boolean saveCoverTo(String filePath,String coverSavePath,int maxWidth,int maxHeight) {
		// Returns false when no cover entry is found or when anything throws.
		try {
			Bitmap coverImg = getCoverBitmap(filePath,maxWidth,maxHeight);
			if (coverImg == null) {
				return false;
			}
			boolean complete = RMBitmapUtil.saveBitmapToFile(
					coverImg, Bitmap.CompressFormat.JPEG, 
					coverSavePath);
			
			// The bitmap is recycled after saving, so it cannot be used afterwards.
			if (!coverImg.isRecycled()) {
				coverImg.recycle();
			}
			System.gc();
			
			return complete;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Reads the first cover.jpg, cover.png or cover.gif entry of the zip as a bitmap.
	 * @param filePath
	 * @return
	 * @throws Exception
	 */
	private static Bitmap getCoverBitmap(String filePath,int maxWidth,int maxHeight) throws Exception {
		// Entries are listed through ZipInputStream, but their data is read through ZipFile.
		ZipFile zipFile = new ZipFile(filePath);
		ZipInputStream zipInputStream = null;
		try {
			zipInputStream = new ZipInputStream(new BufferedInputStream(
					new FileInputStream(filePath)));
		
			ZipEntry anEntry = null;
			InputStream inputStream = null;
			while ((anEntry = zipInputStream.getNextEntry()) != null) {
				if (anEntry.isDirectory()) {
					// Names are matched by substring, so "dir/cover.png" also matches. The first match
					// in archive order wins.
					continue;
				} else if (anEntry.getName().contains("cover.jpg")
						|| anEntry.getName().contains("cover.gif")
						|| anEntry.getName().contains("cover.png")) {
					inputStream = zipFile.getInputStream(anEntry);
					break;
				}
			}

			// No cover image found
			if (inputStream == null) {
				return null;
			}

			Bitmap coverImg = RMBitmapUtil.resizeBitmap(inputStream,
					maxWidth, maxHeight);
			inputStream.close();

			return coverImg;
		} finally {
			if (zipInputStream != null) {
				zipInputStream.close();
			}
			zipFile.close();
		}
	}

}
