/* Stand-in engine: com.ralvanex.acountry.support's native methods (see engine.h). */
#include "engine.h"

JNIEXPORT void JNICALL Java_com_ralvanex_acountry_support_HelpshiftSupportDelegateImpl_nativeOnUnreadCount(JNIEnv *env, jclass c, jint count)
{
    echo(env, "nativeOnUnreadCount", "I", count);
}
