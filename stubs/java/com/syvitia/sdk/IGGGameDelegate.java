// Plain stand-in for the game's account and payment SDK (com.syvitia.sdk): the game tells the
// SDK its character and server.
package com.syvitia.sdk;

import com.syvitia.sdk.bean.IGGCharacter;
import com.syvitia.sdk.bean.IGGServerInfo;

public interface IGGGameDelegate {
	IGGCharacter getCharacter();

	IGGServerInfo getServerInfo();
}
