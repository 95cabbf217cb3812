/*
 * Stand-in for the game's native engine library (libacity), which is not in this repository.
 * Every Java `native` method has one function in the .c files here: it echoes its name and
 * arguments through com.ralvanex.acountry.Natives.OnMessage and returns a plain value.
 */
#ifndef ENGINE_H
#define ENGINE_H

#include <jni.h>

/*
 * Sends "name(arg, ...)" to Natives.OnMessage. Each letter of types names the next argument:
 * S jstring, O jobject (its toString), Z jboolean, I jint, J jlong, F jdouble (a float promoted).
 */
void echo(JNIEnv *env, const char *name, const char *types, ...);

/*
 * The engine's yes/no answer to a question: the Java system property "engine.<name>"
 * ("true" or "false") when it is set, else dflt.
 */
jboolean answer(JNIEnv *env, const char *name, jboolean dflt);

#endif
