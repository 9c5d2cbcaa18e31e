package com.syvitia.engine.platform.network;

/**
 * Base class of every message handler. MsgMgr calls a handler's methods by the name given at
 * registration, with (int msgId, RawDataInputStream data).
 */
public abstract class IMsgHandler {
}
