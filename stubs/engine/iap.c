/* Stand-in engine: the in-app purchase's native methods (see engine.h). */
#include "engine.h"

/* Like the game, asks the registered InAppPurchase which primary system it has. */
JNIEXPORT void JNICALL Java_com_ralvanex_acountry_GameMain_nativeRegisterInAppPurchase(JNIEnv *env, jclass c, jobject iap)
{
    jmethodID primary = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, iap), "getPrimaryPaymentSystemAsString", "()Ljava/lang/String;");
    echo(env, "nativeRegisterInAppPurchase", "S", (*env)->CallObjectMethod(env, iap, primary));
}

JNIEXPORT jboolean JNICALL Java_com_ralvanex_acountry_InAppPurchase_nativePurchaseComplete(JNIEnv *env, jclass c, jstring id, jstring data)
{
    echo(env, "nativePurchaseComplete", "SS", id, data);
    return answer(env, "nativePurchaseComplete", JNI_TRUE);
}

JNIEXPORT void JNICALL Java_com_ralvanex_acountry_InAppPurchase_nativePurchaseError(JNIEnv *env, jclass c, jstring id, jlong status)
{
    echo(env, "nativePurchaseError", "SJ", id, status);
}

static jobject text(JNIEnv *env, jobjectArray array)
{
    jclass arrays = (*env)->FindClass(env, "java/util/Arrays");
    jmethodID to_string = (*env)->GetStaticMethodID(env, arrays, "toString", "([Ljava/lang/Object;)Ljava/lang/String;");
    return (*env)->CallStaticObjectMethod(env, arrays, to_string, array);
}

JNIEXPORT void JNICALL Java_com_ralvanex_acountry_PaymentSystem_nativeOnLoadPriceComplete(JNIEnv *env, jclass c, jobjectArray ids, jobjectArray prices)
{
    echo(env, "nativeOnLoadPriceComplete", "SS", text(env, ids), text(env, prices));
}

JNIEXPORT void JNICALL Java_com_ralvanex_acountry_iap_PaymentSystemFortumo_nativeFortumoPurchaseComplete(JNIEnv *env, jobject fortumo, jstring response, jint status)
{
    echo(env, "nativeFortumoPurchaseComplete", "SI", response, status);
}
