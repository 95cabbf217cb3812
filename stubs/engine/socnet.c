/*
 * Stand-in engine: the social networks' native methods (see engine.h). Like the game, it reads
 * an adapter's profiles through its factory's NetworkFactory.packUserProfiles and echoes them.
 */
#include "engine.h"

#define ADAPTER(name) JNICALL Java_com_ralvanex_acountry_socnetapi_NetworkAdapter_##name
#define DONE(name) JNIEXPORT void ADAPTER(name)(JNIEnv *env, jobject a) { echo(env, #name, "O", a); }
#define FAILED(name) JNIEXPORT void ADAPTER(name)(JNIEnv *env, jobject a, jint code) { echo(env, #name, "OI", a, code); }

static jobject field(JNIEnv *env, jobject adapter, const char *name, const char *sig)
{
    jclass cls = (*env)->GetObjectClass(env, adapter);
    return (*env)->GetObjectField(env, adapter, (*env)->GetFieldID(env, cls, name, sig));
}

/* The adapter's factory's packUserProfiles(profiles): a JSONArray, or null when it threw. */
static jobject pack(JNIEnv *env, jobject adapter, jobject profiles)
{
    jobject factory = field(env, adapter, "factory", "Lcom/ralvanex/acountry/socnetapi/NetworkFactory;");
    jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, factory), "packUserProfiles",
                                           "(Ljava/util/List;)Lorg/json/JSONArray;");
    jobject packed = (*env)->CallObjectMethod(env, factory, method, profiles);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    return packed;
}

JNIEXPORT void ADAPTER(nativeOnLoginComplete)(JNIEnv *env, jobject a)
{
    jclass collections = (*env)->FindClass(env, "java/util/Collections");
    jmethodID singleton = (*env)->GetStaticMethodID(env, collections, "singletonList", "(Ljava/lang/Object;)Ljava/util/List;");
    jobject user = field(env, a, "userProfile", "Lcom/ralvanex/acountry/socnetapi/UserProfile;");
    jobject token = field(env, a, "accessToken", "Ljava/lang/String;");
    echo(env, "nativeOnLoginComplete", "OOS", a,
         pack(env, a, (*env)->CallStaticObjectMethod(env, collections, singleton, user)), token);
}

JNIEXPORT void ADAPTER(nativeOnQueryFriendsComplete)(JNIEnv *env, jobject a)
{
    echo(env, "nativeOnQueryFriendsComplete", "OO", a, pack(env, a, field(env, a, "friendsProfiles", "Ljava/util/List;")));
}

JNIEXPORT void ADAPTER(nativeOnUsersProfilesRequestComplete)(JNIEnv *env, jobject a, jobject profiles, jstring query)
{
    echo(env, "nativeOnUsersProfilesRequestComplete", "OOS", a, pack(env, a, profiles), query);
}

JNIEXPORT void ADAPTER(nativeOnUsersProfilesRequestError)(JNIEnv *env, jobject a, jint code, jstring query)
{
    echo(env, "nativeOnUsersProfilesRequestError", "OIS", a, code, query);
}

JNIEXPORT void ADAPTER(nativeOnShowInviteFriendComplete)(JNIEnv *env, jobject a, jstring recipients, jstring sign)
{
    echo(env, "nativeOnShowInviteFriendComplete", "OSS", a, recipients, sign);
}

DONE(nativeNotifyLogout)
FAILED(nativeOnLoginError)
DONE(nativeOnLogoutComplete)
FAILED(nativeOnLogoutError)
FAILED(nativeOnQueryFriendsError)
DONE(nativeOnInviteFriendComplete)
FAILED(nativeOnInviteFriendError)
FAILED(nativeOnShowInviteFriendError)
DONE(nativeOnSendScoreComplete)
FAILED(nativeOnSendScoreError)
DONE(nativeOnSendToWallComplete)
FAILED(nativeOnSendToWallError)
DONE(nativeOnQuerySocialLeaderboardComplete)
FAILED(nativeOnQuerySocialLeaderboardError)
FAILED(nativeOnUnregisterComplete)
