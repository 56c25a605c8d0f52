/*
 * Static file helpers over java.io. Paths starting with ResourceManager.ASSETSPrefix are opened
 * from the application's assets with the prefix removed, and other paths as local files. Copy,
 * read and readAll all move bytes through pipe with an 8 KB buffer. The public static roots are
 * computed once when the class loads, so dataRoot uses the real data directory only if
 * AppManager.getApp returns the app by then.
 */
package com.peldelia.emp.client.uitl;

import android.content.Context;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ResourceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 文件工具：应用数据区与 SD 卡的文件读写、复制、删除，assets 中文件的读取
 */
public class FileUtil {

	/** 应用数据区根目录（各应用数据目录的上一级，如 /data/data/），其下为 包名/empInstallRoot/ */
	public static String dataRoot = dataRoot();

	/** 是否有可用的 SD 卡 */
	public static boolean hasSdCard = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

	/** SD 卡根目录 */
	public static String SDCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;

	/**
	 * Parent of this app's data directory with a trailing separator, e.g. /data/data/pkg gives
	 * /data/data/; without an app it falls back to the data directory plus data/.
	 */
	private static String dataRoot() {
		Context app = AppManager.getApp();
		if (app != null && app.getApplicationInfo().dataDir != null) {
			return new File(app.getApplicationInfo().dataDir).getParent() + File.separator;
		}
		return Environment.getDataDirectory().getAbsolutePath() + File.separator + "data" + File.separator;
	}

	public static boolean isFileExist(String path) {
		return path != null && new File(path).exists();
	}

	/** 创建目录（含上级目录） */
	public static boolean creatDir(String path) {
		File dir = new File(path);
		// True if the path is already a directory or mkdirs creates it; a plain file at the path
		// gives false.
		return dir.isDirectory() || dir.mkdirs();
	}

	/** 创建空文件（含上级目录），已存在则不变 */
	public static File createFile(String path) throws IOException {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// An existing file is left as it is, not truncated.
		if (!file.exists()) {
			file.createNewFile();
		}
		return file;
	}

	/** 删除文件或整个目录；没删掉的（仍存在）报 IOException */
	public static boolean deleteFile(String path) throws IOException {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		boolean existed = file.exists();
		// The result says whether the path existed before; a path that survives deletion throws,
		// so false only means nothing was there.
		deleteFile(file);
		if (file.exists()) {
			throw new IOException("不能删除 " + path);
		}
		return existed;
	}

	private static boolean deleteFile(File file) {
		if (!file.exists()) {
			return false;
		}
		// Children go first because a directory must be empty to delete; listFiles is null for a
		// plain file.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		return file.delete();
	}

	/** 复制文件，或把目录的内容复制（覆盖）到目标目录；源不存在时为假 */
	public static boolean copyFile(String from, String to) throws IOException {
		File src = new File(from);
		if (!src.exists()) {
			return false;
		}
		copy(src, new File(to));
		return true;
	}

	/** 复制单个文件到目标文件路径 */
	public static void copyFile2File(String from, String to) throws IOException {
		copy(new File(from), new File(to));
	}

	private static void copy(File src, File dest) throws IOException {
		// A directory is merged into dest: files with the same name are overwritten, and other
		// files already in dest stay.
		if (src.isDirectory()) {
			dest.mkdirs();
			File[] children = src.listFiles();
			if (children != null) {
				for (File child : children) {
					copy(child, new File(dest, child.getName()));
				}
			}
			return;
		}
		File parent = dest.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
			pipe(in, out);
		}
	}

	/** 把 assets 中的文件复制到目标路径 */
	public static boolean copyFileFromAssets(String assetPath, String to) {
		Context context = AppManager.getApp();
		// stripAssets lets the asset path be given with or without the assets prefix; a failure
		// prints the trace and returns false.
		try (InputStream in = context.getAssets().open(stripAssets(assetPath))) {
			File dest = new File(to);
			if (dest.getParentFile() != null) {
				dest.getParentFile().mkdirs();
			}
			try (OutputStream out = new FileOutputStream(dest)) {
				pipe(in, out);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 打开文件：assets://开头的路径从 assets 读取，其余按本地文件
	 */
	public static InputStream getFileInputStream(String url) throws FileNotFoundException {
		// A null url skips the assets branch and reaches FileInputStream, which throws
		// NullPointerException.
		if (url != null && url.startsWith(ResourceManager.ASSETSPrefix)) {
			try {
				return AppManager.getApp().getAssets().open(stripAssets(url));
			} catch (IOException e) {
				// The asset error is rethrown as FileNotFoundException to fit the signature, so
				// callers catching IOException also see missing assets.
				throw new FileNotFoundException(url);
			}
		}
		return new FileInputStream(url);
	}

	/** 读出文件的全部内容，文件不存在或读取失败时为空数组 */
	public static byte[] read(String path) {
		try (InputStream in = getFileInputStream(path)) {
			return readAll(in);
		} catch (IOException e) {
			e.printStackTrace();
			// Callers cannot tell a missing or unreadable file from an empty one, since both give
			// a zero-length array.
			return new byte[0];
		}
	}

	public static boolean write(String path, byte[] content) {
		try {
			// createFile makes the parent directories; FileOutputStream then replaces any old
			// content.
			createFile(path);
			try (OutputStream out = new FileOutputStream(path)) {
				out.write(content);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 读取 assets 中的文本文件（UTF-8），不存在时为 null */
	public static String getStringFromAssetsFile(String fileName, Context context) {
		// fileName is opened as given; unlike getFileInputStream, this method does not remove an
		// assets prefix.
		try (InputStream in = context.getAssets().open(fileName)) {
			return new String(readAll(in), "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	/** 目录下各子目录的路径；目录不存在时为 null */
	public static ArrayList<String> getSubDirs(String path) {
		File[] files = path == null ? null : new File(path).listFiles();
		if (files == null) {
			return null;
		}
		ArrayList<String> dirs = new ArrayList<String>();
		for (File f : files) {
			if (f.isDirectory()) {
				dirs.add(f.getAbsolutePath());
			}
		}
		return dirs;
	}

	/** 按扩展名取 MIME 类型，未知为 * / * */
	public static String getMIMEType(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		if (dot >= 0) {
			String type = MimeTypeMap.getSingleton()
					.getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
			if (type != null) {
				return type;
			}
		}
		return "*/*";
	}

	private static String stripAssets(String path) {
		return path.startsWith(ResourceManager.ASSETSPrefix) ? path.substring(ResourceManager.ASSETSPrefix.length())
				: path;
	}

	/**
	 * Package-private so CssUtil in the same package can read whole streams; the caller closes the
	 * stream.
	 */
	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		pipe(in, out);
		return out.toByteArray();
	}

	private static void pipe(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		// Copies until read reports end of stream; neither stream is closed here.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}
}
