/*
 * Stand-in for the game's native library (cocos2d-x + Lua game code, not rebuilt here).
 * It implements every MQHelper.Native* method: config items are kept and returned, and each
 * callback the game receives is printed as one line on Java's System.out ("NativeLoginEnd {...}").
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#define MAX_ITEMS 128

static char *keys[MAX_ITEMS];
static char *values[MAX_ITEMS];
static int count;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void print_line(JNIEnv *env, const char *name, jstring a, jstring b)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jclass stream = (*env)->GetObjectClass(env, out);
    jstring line = (*env)->NewStringUTF(env, name);
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID concat = (*env)->GetMethodID(env, string, "concat", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring space = (*env)->NewStringUTF(env, " ");
    jstring nul = (*env)->NewStringUTF(env, "null");
    if (a || b) line = (*env)->CallObjectMethod(env, line, concat, space), line = (*env)->CallObjectMethod(env, line, concat, a ? a : nul);
    if (b) line = (*env)->CallObjectMethod(env, line, concat, space), line = (*env)->CallObjectMethod(env, line, concat, b);
    (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, stream, "println", "(Ljava/lang/String;)V"), line);
}

static void set_item(const char *key, size_t key_len, const char *value, size_t value_len)
{
    int i;
    for (i = 0; i < count; i++) {
        if (strlen(keys[i]) == key_len && strncmp(keys[i], key, key_len) == 0) break;
    }
    if (i == count) {
        if (count == MAX_ITEMS) return;
        keys[count++] = strndup(key, key_len);
    } else {
        free(values[i]);
    }
    values[i] = strndup(value, value_len);
}

/* "key=value|key=value|..." */
JNIEXPORT void JNICALL Java_com_garririx_sdk_MQHelper_NativeSetConfigItems(JNIEnv *env, jclass cls, jstring value)
{
    const char *items = (*env)->GetStringUTFChars(env, value, NULL);
    const char *p = items;
    pthread_mutex_lock(&lock);
    while (*p) {
        const char *end = strchr(p, '|');
        const char *eq = strchr(p, '=');
        if (!end) end = p + strlen(p);
        if (eq && eq < end) set_item(p, eq - p, eq + 1, end - eq - 1);
        p = *end ? end + 1 : end;
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, value, items);
    print_line(env, "NativeSetConfigItems", value, NULL);
}

JNIEXPORT jstring JNICALL Java_com_garririx_sdk_MQHelper_NativeGetConfigItem(JNIEnv *env, jclass cls, jstring key)
{
    const char *name = (*env)->GetStringUTFChars(env, key, NULL);
    jstring result = NULL;
    int i;
    pthread_mutex_lock(&lock);
    for (i = 0; i < count; i++) {
        if (strcmp(keys[i], name) == 0) {
            result = (*env)->NewStringUTF(env, values[i]);
            break;
        }
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, key, name);
    return result;
}

#define CALLBACK1(name) \
    JNIEXPORT void JNICALL Java_com_garririx_sdk_MQHelper_##name(JNIEnv *env, jclass cls, jstring value) \
    { print_line(env, #name, value, NULL); }

CALLBACK1(NativeDump)
CALLBACK1(NativeSetPlatformID)
CALLBACK1(NativeLoginEnd)
CALLBACK1(NativeLogoutEnd)
CALLBACK1(NativeShareEnd)
CALLBACK1(NativeRechargeEnd)

JNIEXPORT void JNICALL Java_com_garririx_sdk_MQHelper_NativeInvokeEnd(JNIEnv *env, jclass cls, jstring method, jstring result)
{
    print_line(env, "NativeInvokeEnd", method, result);
}

JNIEXPORT void JNICALL Java_com_garririx_sdk_MQHelper_NativeDestroy(JNIEnv *env, jclass cls)
{
    print_line(env, "NativeDestroy", NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_garririx_sdk_MQHelper_NativeOnLowMemory(JNIEnv *env, jclass cls)
{
    print_line(env, "NativeOnLowMemory", NULL, NULL);
}
