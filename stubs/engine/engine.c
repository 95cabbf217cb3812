/* Stand-in engine: the echo and the answers shared by all its native methods (see engine.h). */
#include <stdarg.h>
#include <stdio.h>
#include <string.h>
#include "engine.h"

static void append(char *buf, size_t size, const char *text)
{
    size_t len = strlen(buf);
    if (len + 1 < size)
        snprintf(buf + len, size - len, "%s", text);
}

static void append_object(JNIEnv *env, char *buf, size_t size, jobject obj, jboolean is_string)
{
    if (obj == NULL) {
        append(buf, size, "null");
        return;
    }
    jstring text = obj;
    if (!is_string) {
        jclass cls = (*env)->FindClass(env, "java/lang/String");
        jmethodID value_of = (*env)->GetStaticMethodID(env, cls, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
        text = (*env)->CallStaticObjectMethod(env, cls, value_of, obj);
    }
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    append(buf, size, chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
}

void echo(JNIEnv *env, const char *name, const char *types, ...)
{
    char buf[4096] = "";
    char num[64];
    va_list args;

    append(buf, sizeof buf, name);
    append(buf, sizeof buf, "(");
    va_start(args, types);
    for (const char *t = types; *t; t++) {
        if (t != types)
            append(buf, sizeof buf, ", ");
        switch (*t) {
        case 'S': append_object(env, buf, sizeof buf, va_arg(args, jobject), JNI_TRUE); break;
        case 'O': append_object(env, buf, sizeof buf, va_arg(args, jobject), JNI_FALSE); break;
        case 'Z': append(buf, sizeof buf, va_arg(args, int) ? "true" : "false"); break;
        case 'I': snprintf(num, sizeof num, "%d", va_arg(args, int)); append(buf, sizeof buf, num); break;
        case 'J': snprintf(num, sizeof num, "%lld", (long long)va_arg(args, jlong)); append(buf, sizeof buf, num); break;
        case 'F': snprintf(num, sizeof num, "%g", va_arg(args, double)); append(buf, sizeof buf, num); break;
        }
    }
    va_end(args);
    append(buf, sizeof buf, ")");

    jclass natives = (*env)->FindClass(env, "com/ralvanex/acountry/Natives");
    jmethodID on_message = (*env)->GetStaticMethodID(env, natives, "OnMessage", "(Ljava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, natives, on_message, (*env)->NewStringUTF(env, buf));
}

jboolean answer(JNIEnv *env, const char *name, jboolean dflt)
{
    char key[256];
    snprintf(key, sizeof key, "engine.%s", name);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get_property = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (*env)->CallStaticObjectMethod(env, system, get_property, (*env)->NewStringUTF(env, key));
    if (value == NULL)
        return dflt;
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    jboolean result = strcmp(chars, "true") == 0;
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return result;
}
