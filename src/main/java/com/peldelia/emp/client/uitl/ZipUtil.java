/*
 * Extracts zip archives into a directory and reads single entries into memory. unzip resolves each
 * entry against the canonical target directory and rejects any entry whose canonical path does not
 * start with it before writing anything for that entry. getStreamFromZipFile copies one entry into
 * a byte array, so the returned stream still works after the zip file is closed.
 */
package com.peldelia.emp.client.uitl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * 应用安装包（zip）的解压与读取
 */
public class ZipUtil {

	/** 解压到目标目录；条目路径越出目标目录时报错 */
	public static void unzip(String zipPath, String toDir) throws IOException {
		// The canonical form resolves ".." and symbolic links, so the prefix check compares real
		// paths; for example, an entry "../x" resolves outside the directory and is rejected.
		File root = new File(toDir).getCanonicalFile();
		try (ZipFile zip = new ZipFile(zipPath)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(root, entry.getName()).getCanonicalFile();
				if (!out.getPath().startsWith(root.getPath())) {
					throw new ZipException("zip entry outside target: " + entry.getName());
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Parent directories are created here because a file entry can appear without a
				// separate directory entry.
				out.getParentFile().mkdirs();
				try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) > 0) {
						os.write(buf, 0, n);
					}
				}
			}
		}
	}

	/** 读出 zip 中的一个文件；没有该文件时为 null */
	public static InputStream getStreamFromZipFile(String zipPath, String entryName) throws IOException {
		try (ZipFile zip = new ZipFile(zipPath)) {
			ZipEntry entry = zip.getEntry(entryName);
			if (entry == null) {
				return null;
			}
			try (InputStream in = zip.getInputStream(entry)) {
				// The contents are buffered because the ZipFile is closed when the try block ends.
				return new ByteArrayInputStream(FileUtil.readAll(in));
			}
		}
	}
}
