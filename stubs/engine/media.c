/* Stand-in engine: the video natives of com.ralvanex.acountry.GameMain (see engine.h). */
#include "engine.h"

JNIEXPORT void JNICALL Java_com_ralvanex_acountry_GameMain_nativeOnVideoEnded(JNIEnv *env, jclass c, jboolean completed)
{
    echo(env, "nativeOnVideoEnded", "Z", completed);
}

JNIEXPORT void JNICALL Java_com_ralvanex_acountry_GameMain_nativeOnVideoClosed(JNIEnv *env, jclass c)
{
    echo(env, "nativeOnVideoClosed", "");
}
