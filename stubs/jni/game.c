/*
 * Stand-in for the game engine's native library (libgame.so), which the real game links in.
 * It holds only the natives that the Java layer calls: the server checksum, and the two
 * notifications, which it prints through Java's System.out so that a run can read them.
 */
#include <jni.h>
#include <stdio.h>

static void println(JNIEnv *env, const char *line)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, system, outField);
	jclass stream = (*env)->GetObjectClass(env, out);
	jmethodID method = (*env)->GetMethodID(env, stream, "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, method, (*env)->NewStringUTF(env, line));
}

/* FNV-1a over the UTF-8 bytes of s, continuing from hash */
static unsigned int fnv(JNIEnv *env, jstring s, unsigned int hash)
{
	const char *c;
	const char *bytes;
	if (s == NULL)
		return hash;
	bytes = (*env)->GetStringUTFChars(env, s, NULL);
	for (c = bytes; *c; c++)
		hash = (hash ^ (unsigned char)*c) * 16777619u;
	(*env)->ReleaseStringUTFChars(env, s, bytes);
	return hash;
}

JNIEXPORT jstring JNICALL Java_com_cydatro_pay_PayManager_encodeNet(JNIEnv *env, jclass cls, jstring other, jstring source)
{
	char hex[9];
	unsigned int hash = fnv(env, source, fnv(env, other, 2166136261u) * 16777619u);
	snprintf(hex, sizeof hex, "%08x", hash);
	return (*env)->NewStringUTF(env, hex);
}

JNIEXPORT void JNICALL Java_com_cydatro_pay_PayManager_notifyPayOver(JNIEnv *env, jclass cls, jint result, jint type, jint code)
{
	char line[64];
	snprintf(line, sizeof line, "notifyPayOver %d %d %d", result, type, code);
	println(env, line);
}

JNIEXPORT void JNICALL Java_com_cydatro_pay_PayManager_notifyShare(JNIEnv *env, jclass cls, jint result)
{
	char line[32];
	snprintf(line, sizeof line, "notifyShare %d", result);
	println(env, line);
}
