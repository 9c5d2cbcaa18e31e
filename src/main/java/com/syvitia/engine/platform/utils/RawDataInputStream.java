package com.syvitia.engine.platform.utils;

/**
 * The bytes of one message from the engine, handed to the registered handler.
 */
public class RawDataInputStream {
	private byte[] m_data;

	public RawDataInputStream(byte[] data) {
		m_data = data;
	}

	public byte[] getData() {
		return m_data;
	}
}
