package com.obvanor.hi7.hi7client.callback;

import android.support.annotation.Nullable;

/**
 * T is the success payload type and E the failure type. Either argument may arrive as null.
 */
public interface DataCallback<T, E> {

	/**
	 *
	 * @param data 返回的数据。
	 */
	void onSuccess(@Nullable final T data);

	/**
	 *
	 * @param exception 异常，可能为空。
	 */
	void onFailure(@Nullable final E exception);
}
