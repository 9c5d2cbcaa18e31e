package com.syvitia.engine.platform.network;

import com.google.protobuf.MessageLite;

/**
 * One message for the engine: its id and the serialized protobuf bytes.
 */
public class ProtocolMsg {
	private int m_id;
	private byte[] m_data;

	public ProtocolMsg(int id, MessageLite msg) {
		m_id = id;
		m_data = msg.toByteArray();
	}

	public int getId() {
		return m_id;
	}

	public byte[] getData() {
		return m_data;
	}
}
