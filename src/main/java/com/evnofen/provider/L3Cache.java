/*
 * Reads every request straight from a network store, ignoring cacheLevel; a store that fails to
 * construct is rethrown unchecked.
 */
package com.evnofen.provider;

public class L3Cache implements Cache<byte[]> {

	CacheProvider<byte[]> storage = getNetworkStoreInstance();

	private static CacheProvider<byte[]> getNetworkStoreInstance() {
		try {
            return new NetworkStoreUsingHttpClient();
        } catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public byte[] getFromCache(String urlString, CacheLevel cacheLevel) {
		return storage.getFromStorage(urlString);
	}

}
