/*
 * Template for loading data that combines a local cache with a server call according to
 * ExcuteType. Subclasses supply the two queries and may redefine emptiness, which by default means
 * null.
 */
package com.dormevio.zhiyue.android.api.provider;

/**
 * 取数据的模板: 本地缓存与服务端按 ExcuteType 组合
 */
public abstract class ContentProviderTemplateMethod<T> {
	public enum ExcuteType {
		LOCAL, LOCAL_FIRST, REMOTE, REMOTE_FIRST
	}

	protected abstract T queryLocal();

	protected abstract T queryRemote() throws Exception;

	protected boolean isEmpty(T data) {
		return data == null;
	}

	public T excute(ExcuteType type) throws Exception {
		switch (type) {
		case LOCAL:
			return queryLocal();
		case LOCAL_FIRST: {
			T local = queryLocal();
			// The server is queried only when the local result is empty, and its result is
			// returned even if that is empty too.
			return isEmpty(local) ? queryRemote() : local;
		}
		case REMOTE_FIRST:
			try {
				// A non-empty server result wins. An empty one falls through to the local query
				// after the try block.
				T remote = queryRemote();
				if (!isEmpty(remote))
					return remote;
			} catch (Exception e) {
				// On a server failure the local result is used if it is non-empty; otherwise the
				// original exception is rethrown.
				T local = queryLocal();
				if (isEmpty(local))
					throw e;
				return local;
			}
			// Reached when the server returned an empty result without failing; the local result
			// is returned as is, even when empty.
			return queryLocal();
		case REMOTE:
		default:
			return queryRemote();
		}
	}
}
