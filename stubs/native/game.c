/*
 * libgame.so: a plain stand-in for the native game engine. It implements the natives of
 * com.syvitia.engine.platform.AppEntry and FileUtil.initNativeAssetsManager, keeps the edit
 * text (insertText, deleteBackward, getContentText) and answers a fixed edit box height and
 * state 0. It draws nothing. Every native logs one line through android.util.Log.i("libgame",
 * "<name> <args>") so that callers can see what reached the engine.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* The edit text, in the JNI (modified) UTF-8 form. */
static char *s_text = NULL;
static size_t s_len = 0;

static void logi(JNIEnv *env, const char *fmt, ...)
{
	va_list ap;
	int n;
	char *buf;
	jclass cls;
	jmethodID mid;
	jstring tag, msg;

	va_start(ap, fmt);
	n = vsnprintf(NULL, 0, fmt, ap);
	va_end(ap);
	buf = malloc(n + 1);
	va_start(ap, fmt);
	vsnprintf(buf, n + 1, fmt, ap);
	va_end(ap);

	cls = (*env)->FindClass(env, "android/util/Log");
	mid = (*env)->GetStaticMethodID(env, cls, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	tag = (*env)->NewStringUTF(env, "libgame");
	msg = (*env)->NewStringUTF(env, buf);
	(*env)->CallStaticIntMethod(env, cls, mid, tag, msg);
	(*env)->DeleteLocalRef(env, msg);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, cls);
	free(buf);
}

/* "id:x:y id:x:y ..." for the pointers of a move or cancel; the caller frees it. */
static char *points(JNIEnv *env, jintArray ids, jfloatArray xs, jfloatArray ys)
{
	jsize n = (*env)->GetArrayLength(env, ids);
	jint *id = (*env)->GetIntArrayElements(env, ids, NULL);
	jfloat *x = (*env)->GetFloatArrayElements(env, xs, NULL);
	jfloat *y = (*env)->GetFloatArrayElements(env, ys, NULL);
	char *buf = malloc(n * 128 + 1);
	size_t len = 0;
	jsize i;

	buf[0] = '\0';
	for (i = 0; i < n; i++)
		len += sprintf(buf + len, "%s%d:%.1f:%.1f", i ? " " : "", (int)id[i], x[i], y[i]);
	(*env)->ReleaseIntArrayElements(env, ids, id, JNI_ABORT);
	(*env)->ReleaseFloatArrayElements(env, xs, x, JNI_ABORT);
	(*env)->ReleaseFloatArrayElements(env, ys, y, JNI_ABORT);
	return buf;
}

JNIEXPORT jboolean JNICALL Java_com_syvitia_engine_platform_AppEntry_initialize(JNIEnv *env, jclass c, jint w, jint h)
{
	logi(env, "initialize %d %d", (int)w, (int)h);
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_syvitia_engine_platform_AppEntry_reload(JNIEnv *env, jclass c)
{
	logi(env, "reload");
}

JNIEXPORT void JNICALL Java_com_syvitia_engine_platform_AppEntry_terminate(JNIEnv *env, jclass c)
{
	logi(env, "terminate");
}

JNIEXPORT void JNICALL Java_com_syvitia_engine_platform_AppEntry_resize(JNIEnv *env, jclass c, jint w, jint h)
{
	logi(env, "resize %d %d", (int)w, (int)h);
}

JNIEXPORT void JNICALL Java_com_syvitia_engine_platform_AppEntry_step(JNIEnv *env, jclass c, jlong ms)
{
	logi(env, "step %lld", (long long)ms);
}

JNIEXPORT jboolean JNICALL Java_com_syvitia_engine_platform_AppEntry_keyDown(JNIEnv *env, jclass c, jint key)
{
	logi(env, "keyDown %d", (int)key);
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_syvitia_engine_platform_AppEntry_touchesBegin(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y)
{
	logi(env, "touchesBegin %d %.1f %.1f", (int)id, x, y);
}

JNIEXPORT void JNICALL Java_com_syvitia_engine_platform_AppEntry_touchesMove(JNIEnv *env, jclass c, jintArray ids, jfloatArray xs, jfloatArray ys)
{
	char *p = points(env, ids, xs, ys);
	logi(env, "touchesMove %s", p);
	free(p);
}

JNIEXPORT void JNICALL Java_com_syvitia_engine_platform_AppEntry_touchesEnd(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y)
{
	logi(env, "touchesEnd %d %.1f %.1f", (int)id, x, y);
}

JNIEXPORT void JNICALL Java_com_syvitia_engine_platform_AppEntry_touchesCancel(JNIEnv *env, jclass c, jintArray ids, jfloatArray xs, jfloatArray ys)
{
	char *p = points(env, ids, xs, ys);
	logi(env, "touchesCancel %s", p);
	free(p);
}

JNIEXPORT void JNICALL Java_com_syvitia_engine_platform_AppEntry_pause(JNIEnv *env, jclass c)
{
	logi(env, "pause");
}

JNIEXPORT void JNICALL Java_com_syvitia_engine_platform_AppEntry_resume(JNIEnv *env, jclass c)
{
	logi(env, "resume");
}

JNIEXPORT void JNICALL Java_com_syvitia_engine_platform_AppEntry_insertText(JNIEnv *env, jclass c, jstring text)
{
	const char *s = (*env)->GetStringUTFChars(env, text, NULL);
	size_t n = strlen(s);

	s_text = realloc(s_text, s_len + n + 1);
	memcpy(s_text + s_len, s, n + 1);
	s_len += n;
	logi(env, "insertText %s", s);
	(*env)->ReleaseStringUTFChars(env, text, s);
}

JNIEXPORT void JNICALL Java_com_syvitia_engine_platform_AppEntry_deleteBackward(JNIEnv *env, jclass c)
{
	/* Drop the last character: its lead byte, and before a low surrogate its high surrogate
	 * (modified UTF-8 writes a character beyond U+FFFF as two 3-byte surrogates). */
	if (s_len > 0) {
		while (s_len > 0 && ((unsigned char)s_text[s_len - 1] & 0xC0) == 0x80)
			s_len--;
		s_len--;
		if (s_len >= 3 && (unsigned char)s_text[s_len] == 0xED && ((unsigned char)s_text[s_len + 1] & 0xF0) == 0xB0
				&& (unsigned char)s_text[s_len - 3] == 0xED && ((unsigned char)s_text[s_len - 2] & 0xF0) == 0xA0)
			s_len -= 3;
		s_text[s_len] = '\0';
	}
	logi(env, "deleteBackward");
}

JNIEXPORT jstring JNICALL Java_com_syvitia_engine_platform_AppEntry_getContentText(JNIEnv *env, jclass c)
{
	logi(env, "getContentText");
	return (*env)->NewStringUTF(env, s_text ? s_text : "");
}

JNIEXPORT jint JNICALL Java_com_syvitia_engine_platform_AppEntry_getEditBoxHeight(JNIEnv *env, jclass c)
{
	logi(env, "getEditBoxHeight");
	return 60;
}

JNIEXPORT jint JNICALL Java_com_syvitia_engine_platform_AppEntry_getEditBoxState(JNIEnv *env, jclass c)
{
	logi(env, "getEditBoxState");
	return 0;
}

JNIEXPORT void JNICALL Java_com_syvitia_engine_platform_utils_FileUtil_initNativeAssetsManager(JNIEnv *env, jclass c, jobject assets)
{
	logi(env, "initNativeAssetsManager");
}
