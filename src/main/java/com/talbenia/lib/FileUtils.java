/*
 * Reads and writes whole files as strings and deletes file trees, absorbing errors rather than
 * throwing them. The read methods return null on any exception and the write methods only print
 * the stack trace. Each File-based method opens a stream and hands it to the stream-based
 * overload, which closes it.
 */
package com.talbenia.lib;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

public class FileUtils {
	public static String read(File file) {
		try {
			if (!file.exists()) return null;
			return read(new FileInputStream(file));
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Collects every byte before decoding as UTF-8, so a multi-byte character split across two
	 * 1024-byte chunks still decodes correctly.
	 */
	public static String read(InputStream stream) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = stream.read(buffer)) != -1)
				bytes.write(buffer, 0, n);
			stream.close();
			return bytes.toString("UTF-8");
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void write(String str, File file) {
		try {
			// A null string deletes the file instead of writing it, so write(null, file) removes
			// saved content.
			if (str == null) {
				file.delete();
				return;
			}
			write(str, new FileOutputStream(file));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void write(String str, OutputStream stream) {
		if (str == null) return;

		try {
			PrintWriter writer = new PrintWriter(stream);
			writer.write(str);
			writer.close();
			stream.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For a directory, recursively deletes its contents and returns true only if every child was
	 * deleted; the directory itself is not removed.
	 */
	public static boolean delete(File file) {
		if (file == null) return false;

		if (file.isDirectory()) {
			boolean result = true;
			File[] files = file.listFiles();
			for (File child : files) result &= delete(child);
			return result;
		}

		return file.delete();
	}

	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
		out.close();
		in.close();
	}
}
