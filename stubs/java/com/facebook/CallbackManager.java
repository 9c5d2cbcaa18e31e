// Plain stand-in for the Facebook SDK (com.facebook): turns the activity result of a login or
// share into the callback registered under its request code.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager
{
	/** Extra of a result intent with an error message: the callback's onError gets it. */
	String EXTRA_ERROR = "error";

	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	/** Builds the success value of a login or share from its result intent. */
	interface ResultReader<T>
	{
		T read(Intent data);
	}

	class Factory
	{
		public static CallbackManager create()
		{
			return new Impl();
		}
	}

	class Impl implements CallbackManager
	{
		private final Map<Integer, Entry<?>> m_entries = new HashMap<Integer, Entry<?>>();

		public <T> void registerCallback(int requestCode, FacebookCallback<T> callback, ResultReader<T> reader)
		{
			m_entries.put(requestCode, new Entry<T>(callback, reader));
		}

		/**
		 * Only a request code with a registered callback is taken. An error extra gives onError,
		 * RESULT_OK gives onSuccess, anything else onCancel.
		 */
		@Override
		public boolean onActivityResult(int requestCode, int resultCode, Intent data)
		{
			Entry<?> entry = m_entries.get(requestCode);
			if (entry == null)
			{
				return false;
			}
			entry.dispatch(resultCode, data);
			return true;
		}

		private static class Entry<T>
		{
			private final FacebookCallback<T> m_callback;
			private final ResultReader<T> m_reader;

			Entry(FacebookCallback<T> callback, ResultReader<T> reader)
			{
				m_callback = callback;
				m_reader = reader;
			}

			void dispatch(int resultCode, Intent data)
			{
				String error = (data != null) ? data.getStringExtra(EXTRA_ERROR) : null;
				if (error != null)
				{
					m_callback.onError(new FacebookException(error));
				}
				else if (resultCode == Activity.RESULT_OK)
				{
					m_callback.onSuccess(m_reader.read(data));
				}
				else
				{
					m_callback.onCancel();
				}
			}
		}
	}
}
