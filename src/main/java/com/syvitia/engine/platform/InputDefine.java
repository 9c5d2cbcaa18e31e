/*
 * Bit flags for the engine's edit-box state, one bit each, tested with AND in OpenGLES2View.
 */
package com.syvitia.engine.platform;

public class InputDefine
{
    // EditBox input flags define
    public static final int EDITBOX_STATE_PASSWORD = 1 << 0;
    public static final int EDITBOX_STATE_EMAIL_ADDR = 1 << 1;
    public static final int EDITBOX_STATE_NUMBER = 1 << 2;
    public static final int EDITBOX_STATE_TEXT_INVALID = 1 << 3;
    public static final int EDITBOX_STATE_MULTI_LINE = 1 << 4;
}
