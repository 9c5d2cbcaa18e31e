// Plain stand-in for the game's account and payment SDK (com.syvitia.sdk): the game server.
package com.syvitia.sdk.bean;

public class IGGServerInfo {
	private String m_ServerId;

	public void setServerId(String serverId) {
		m_ServerId = serverId;
	}
}
