// Plain stand-in for the game's account and payment SDK (com.syvitia.sdk): the player's character.
package com.syvitia.sdk.bean;

public class IGGCharacter {
	private String m_CharId;
	private String m_CharName;
	private String m_Level;

	public void setCharId(String charId) {
		m_CharId = charId;
	}

	public void setCharName(String charName) {
		m_CharName = charName;
	}

	public void setLevel(String level) {
		m_Level = level;
	}
}
