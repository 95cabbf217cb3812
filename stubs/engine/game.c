/* Stand-in engine: com.ralvanex.acountry.GameMain's native methods (see engine.h). */
#include "engine.h"

#define GAME(name) JNICALL Java_com_ralvanex_acountry_GameMain_##name

JNIEXPORT jboolean GAME(nativeInit)(JNIEnv *env, jclass c, jobject activity, jstring documents)
{
    echo(env, "nativeInit", "OS", activity, documents);
    return answer(env, "nativeInit", JNI_TRUE);
}

JNIEXPORT void GAME(nativeDestroy)(JNIEnv *env, jclass c) { echo(env, "nativeDestroy", ""); }
JNIEXPORT void GAME(nativeStart)(JNIEnv *env, jclass c) { echo(env, "nativeStart", ""); }
JNIEXPORT void GAME(nativeResume)(JNIEnv *env, jclass c) { echo(env, "nativeResume", ""); }
JNIEXPORT void GAME(nativePause)(JNIEnv *env, jclass c) { echo(env, "nativePause", ""); }
JNIEXPORT void GAME(nativeStop)(JNIEnv *env, jclass c) { echo(env, "nativeStop", ""); }
JNIEXPORT void GAME(nativeLowMemory)(JNIEnv *env, jclass c) { echo(env, "nativeLowMemory", ""); }
JNIEXPORT void GAME(nativeSurfaceCreated)(JNIEnv *env, jclass c) { echo(env, "nativeSurfaceCreated", ""); }
JNIEXPORT void GAME(nativeSurfaceDestroyed)(JNIEnv *env, jclass c) { echo(env, "nativeSurfaceDestroyed", ""); }
JNIEXPORT void GAME(nativeRender)(JNIEnv *env, jclass c) { echo(env, "nativeRender", ""); }

JNIEXPORT void GAME(nativeWindowFocusChanged)(JNIEnv *env, jclass c, jboolean has_focus)
{
    echo(env, "nativeWindowFocusChanged", "Z", has_focus);
}

JNIEXPORT jboolean GAME(nativeBackPressed)(JNIEnv *env, jclass c)
{
    echo(env, "nativeBackPressed", "");
    return answer(env, "nativeBackPressed", JNI_FALSE);
}

JNIEXPORT jboolean GAME(nativeHandleUrl)(JNIEnv *env, jclass c, jstring url)
{
    echo(env, "nativeHandleUrl", "S", url);
    return answer(env, "nativeHandleUrl", JNI_FALSE);
}

JNIEXPORT void GAME(nativeScreenEvent)(JNIEnv *env, jclass c, jstring action)
{
    echo(env, "nativeScreenEvent", "S", action);
}

JNIEXPORT void GAME(nativeSetGCMRegistrationId)(JNIEnv *env, jclass c, jstring id)
{
    echo(env, "nativeSetGCMRegistrationId", "S", id);
}

JNIEXPORT void GAME(nativeSetSkipTerminate)(JNIEnv *env, jclass c, jboolean skip)
{
    echo(env, "nativeSetSkipTerminate", "Z", skip);
}

JNIEXPORT void GAME(nativeSetParadigmAndScale)(JNIEnv *env, jclass c, jint width, jint height)
{
    echo(env, "nativeSetParadigmAndScale", "II", width, height);
}

JNIEXPORT jboolean GAME(nativeTouch)(JNIEnv *env, jclass c, jint action, jint pointer, jfloat x, jfloat y)
{
    echo(env, "nativeTouch", "IIFF", action, pointer, (double)x, (double)y);
    return answer(env, "nativeTouch", JNI_TRUE);
}
