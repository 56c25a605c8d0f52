/*
 * Static helpers with no state of their own: dp/px conversion, string and float checks, recursive
 * deletion of all files or of old files, storage-space queries through StatFs, discovery of
 * mounted folders by running the mount command, and MD5 hashing of files.
 */
package com.syrotro.pdf;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class Utils {
	
	public final static String USER_TEMP_PATH = "";

	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel: 11 dp at density 1.5 is 16.5 +
	 * 0.5, which gives 17.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 25 px at density 2 is 12.5 + 0.5, which gives 13 dp.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
	
	
	/**
	 * Returns cm as given when it is positive (2.5 gives 2.5) and 0 when it is zero or negative.
	 */
	public static float getCmPixel(Context context, float cm) {
		if(cm>0) {
			context.getResources();
			return  cm * 10f / 10f;
		} else {
			return 0;
		}
	}
	
	public static float getDpPixel(Context context, float dp) {
		if(dp>0) {
			context.getResources();
			return  dp * 10f / 10f;
		} else {
			return 0;
		}
	}
	
	/**
	 * The tolerance is zero, so this is true only for exact equality; NaN never compares equal.
	 */
	public static boolean floatEquals( float d1, float d2)
	{
		return Math.abs(d1 - d2)<= (float)0;    		
	}
	
	/**
	 * True for null or ""; a string of only spaces counts as non-empty.
	 */
	public static boolean isEmptyString( String value) {
		if( value==null || value.length()<=0)
		{
			return true;
		}
		else
		    return false;
	}
	
	/**
	 * Depth first: a directory's contents are removed before the directory, so its delete can
	 * succeed. The root itself is kept. If listFiles returns null, nothing happens.
	 */
	public static void deleteAllFiles(File root) {
		  File files[] = root.listFiles();
		  if (files != null) {
		          for (File f : files) {
		        		  if (f.isDirectory()) { // 判断是否为文件夹
		        			  deleteAllFiles(f);
		        			  f.delete();
		        		  } else {
		        			  if (f.exists()) { // 判断是否存在
		        				  f.delete();
		        			  }
		        		  }
		          }
		    }
	}
	
	/**
	 * Deletes files whose last-modified time is more than tiemSlot milliseconds ago, e.g. with
	 * 86400000 a file last changed two days ago goes. Subdirectories left empty are then removed;
	 * the root itself is kept.
	 */
	public static void deleteTimeSlotFiles(File root, long tiemSlot) {
		  File files[] = root.listFiles();
		  if (files != null) {
		          for (File f : files) {
		        		  if (f.isDirectory()) 
		        		  { 
		        			  deleteTimeSlotFiles(f, tiemSlot);
		        			  // Checked after the recursive pass, so a folder emptied by it is
		        			  // removed in the same call.
		        			  if(f.listFiles()== null ||  f.listFiles().length==0)
		        			  {
		        				  f.delete();
		        			  }
		        		  } 
		        		  else 
		        		  {
		        			  if (f.exists())
		        			  { 
		        				  long lastedTime  = f.lastModified();
		        				  long nowTime = System.currentTimeMillis();
		        				  if(nowTime - lastedTime > tiemSlot)
		        					  f.delete();
		        			  }
		        		  }
		          }
		    }
	}

	/**
	 * Free space in bytes is the block size times the available blocks, formatted for display.
	 */
	public static String getSDAvailableSize(Context context) {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return android.text.format.Formatter.formatFileSize(context, blockSize * availableBlocks);
	}
	public static long getSDAvailableSize_long(Context context) {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return  blockSize * availableBlocks;
	}
	
	public static String getRomTotalSize(Context context) {
		  File path = Environment.getDataDirectory();  
		  StatFs stat = new StatFs(path.getPath());  
		  long blockSize = stat.getBlockSize();  
		  long totalBlocks = stat.getBlockCount();  
		  return android.text.format.Formatter.formatFileSize(context, blockSize*totalBlocks);   
	}
	
	public static String getRomAvailableSize(Context context) {
		  File path = Environment.getDataDirectory();  
		  StatFs stat = new StatFs(path.getPath());  
		  long blockSize = stat.getBlockSize();  
		  long availableBlocks = stat.getAvailableBlocks();
		  return android.text.format.Formatter.formatFileSize(context, blockSize*availableBlocks);   
	}
	
	
	
	/**
	 * Runs "mount" and takes the second whitespace-separated field of each line as a path, e.g.
	 * "dev /mnt/media rw" gives "/mnt/media". Only existing, writable directories are kept.
	 * Returns null, not an empty array, when none match. The reader is closed and then the process
	 * destroyed, even if close throws.
	 */
	public static File[] getAllMountedFolder() throws IOException {
        Process process = null;
        BufferedReader reader = null;
        List<File> result = null;
        File[] results = null;
        try {
        	 process = new ProcessBuilder()
		        .command("mount")
		        .start();

		    	reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		    	String line = null;
		    	result = new ArrayList<File>();
		    	while ((line = reader.readLine()) != null) {
					String[] segs = line.split("\\s+");
					File folder = new File(segs[1]);
					if (folder.exists()
							&& folder.isDirectory() && folder.canWrite()) {
						result.add(folder);
					}
		    	}
		    	if (!result.isEmpty()) {
					results = new File[result.size()];
					result.toArray(results);
				}
        } 
        finally {
        	try {
		    	if (reader != null) {
		    		reader.close();
		    	}
        	} finally {
		    	if (process != null) {
		    		process.destroy();
		    	}
        	}
        }
        
		return results;
	}
	
	/**
	 * Hashes the file in 4096-byte chunks. BigInteger with signum 1 keeps the value non-negative,
	 * and toString(16) drops leading zeros, so the hex string can be shorter than 32 characters.
	 * Returns "" for a missing path, a directory, or any exception.
	 */
	public static String getFileMD5(String path) {
		File file = new File(path);
		if (file.exists() && file.isFile()) {
			byte[] buffer = new byte[4096];
			int len;
			try {
				MessageDigest digest = MessageDigest.getInstance("MD5");
				FileInputStream in = new FileInputStream(file);
				while ((len = in.read(buffer, 0, 4096)) != -1) {
					digest.update(buffer, 0, len);
				}
				in.close();
				BigInteger bigInt = new BigInteger(1, digest.digest());
				return bigInt.toString(16);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        return "";
    }
}
