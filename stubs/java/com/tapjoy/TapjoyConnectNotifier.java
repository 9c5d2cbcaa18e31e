// Plain stand-in for the Tapjoy SDK (com.tapjoy): the connect result callback.
package com.tapjoy;

public interface TapjoyConnectNotifier {
	void connectSuccess();

	void connectFail();
}
