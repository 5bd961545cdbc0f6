/*
 * Serves bytes from a file store first, falling back to a third-level cache and saving what it
 * fetches to files when the cache level allows.
 */
package com.evnofen.provider;

import java.io.File;

public class L2Cache implements Cache<byte[]> {

	private final CacheProvider<byte[]> storage;
	private final Cache<byte[]> levelThreeCache;

	public L2Cache(File cachePath) {
		this(new FilesystemStore(cachePath), new L3Cache());
	}

	L2Cache(CacheProvider<byte[]> storage, Cache<byte[]> levelThreeCache) {
		super();		
		this.storage = storage;
		this.levelThreeCache = levelThreeCache;
	}

	@Override
	public byte[] getFromCache(String urlString, CacheLevel cacheLevel) {
		byte[] content = storage.getFromStorage(urlString);
		
		// Null or empty content counts as a miss.
		if (content == null || content.length == 0 || content.length < 0)
			content = fetchAndCache(urlString, cacheLevel);
		return content;
	}

	public File getFileFromCache(String urlString) {
		// The cast requires the storage to be a FilesystemStore; any other provider throws
		// ClassCastException.
		FilesystemStore fileStore = (FilesystemStore)storage;
		File file = fileStore.getFileFromStorage(urlString);

		if (!file.exists()) {
			byte[] content = levelThreeCache.getFromCache(urlString, CacheLevel.FILE);
			file = fileStore.storeFile(urlString, content);
		}
		return file;
	}
	
	private byte[] fetchAndCache(String urlString, CacheLevel cacheLevel) {
		byte[] bytes = levelThreeCache.getFromCache(urlString, cacheLevel);
		// Null or empty results are returned but never stored.
		if (bytes != null && bytes.length > 0) 
			if (cacheLevel.shouldBeCachedIn(CacheLevel.FILE))
			storage.store(urlString, bytes);
		return bytes;
	}

}
