/*
 * Reads the system build.prop file into a Properties object once, at construction. Lookups are
 * then served from memory.
 */
package cn.beldevan.nilai.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 系统的 build.prop 属性
 */
public class BuildProperties {

	private final Properties properties = new Properties();

	/**
	 * Opening or reading the file throws IOException; the finally block closes the stream even
	 * when load fails.
	 */
	private BuildProperties() throws IOException {
		InputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
		try {
			properties.load(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Reads and parses the file again on each call, because no instance is cached.
	 */
	public static BuildProperties getInstance() throws IOException {
		return new BuildProperties();
	}

	/**
	 * Returns null when the key is not in the file.
	 */
	public String getProperty(String name) {
		return properties.getProperty(name);
	}
}
