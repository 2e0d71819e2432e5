/*
 * Lazily created singleton that reads a properties file from the assets of the activity stored in
 * AkSDK, on the first getInstance call. Lookups then come from memory, so AkSDK.init must run
 * first.
 */
package cc.sylerel.framework.util;

import java.io.InputStream;
import java.util.Properties;

import cc.sylerel.openapi.AkSDK;

/**
 * 渠道配置：assets 中的 platform_config.properties，通过 AkSDK 的 Activity 读取一次。
 */
public class PlatformConfig {
	private static final String CONFIG_FILE = "platform_config.properties";

	private static PlatformConfig instance;

	private final Properties mData = new Properties();

	private PlatformConfig() {
		try {
			// If AkSDK has no activity yet or the file cannot be opened, the error is only logged.
			// mData then stays empty, so every getData returns its default for as long as this
			// instance is kept.
			InputStream in = AkSDK.getInstance().getActivity().getAssets().open(CONFIG_FILE);
			try {
				mData.load(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			AKLogUtil.d("read " + CONFIG_FILE + " failed: " + e);
		}
	}

	public static PlatformConfig getInstance() {
		// Created on the first call and reused afterward, so the file is read at most once.
		if (instance == null) instance = new PlatformConfig();
		return instance;
	}

	public String getData(String key, String defaultValue) {
		return mData.getProperty(key, defaultValue);
	}
}
