/* Stand-in engine: the ads and statistics natives (see engine.h). */
#include <stdio.h>
#include "engine.h"

/* Each provider is available unless the property engine.nativeIsServiceAvailable.<provider> says "false". */
JNIEXPORT jboolean JNICALL Java_com_ralvanex_acountry_advertising_AdvertisingReachability_nativeIsServiceAvailable(JNIEnv *env, jclass c, jstring provider)
{
    char name[256];
    const char *chars = (*env)->GetStringUTFChars(env, provider, NULL);
    snprintf(name, sizeof name, "nativeIsServiceAvailable.%s", chars);
    (*env)->ReleaseStringUTFChars(env, provider, chars);
    echo(env, "nativeIsServiceAvailable", "S", provider);
    return answer(env, name, JNI_TRUE);
}

JNIEXPORT void JNICALL Java_com_ralvanex_acountry_GameMain_nativeRegisterStatistics(JNIEnv *env, jclass c,
        jobject ad_manager, jobject statistics, jobject google_analitics, jobject statistics_services)
{
    echo(env, "nativeRegisterStatistics", "OOOO", ad_manager, statistics, google_analitics, statistics_services);
}
