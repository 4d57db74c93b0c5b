/*
 * Stand-in for the app's native key libraries keys1 (utilities/Constants) and keys3
 * (utilities/Utility), which can't be had. Each key is read from a setting: a Java system
 * property, else an environment variable, else empty. The app Base64-decodes what it gets, so a
 * setting holds the Base64 text of its value. The README names the settings.
 */
#include <jni.h>
#include <stdlib.h>

static jstring setting(JNIEnv *env, const char *property, const char *variable) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty, (*env)->NewStringUTF(env, property));
    if (value != NULL) return value;
    const char *fromEnvironment = getenv(variable);
    return (*env)->NewStringUTF(env, fromEnvironment != NULL ? fromEnvironment : "");
}

#define KEY(owner, n, property, variable) \
    JNIEXPORT jstring JNICALL Java_com_galronor_now_nowrun_utilities_##owner##_getNativeKey##n(JNIEnv *env, jclass cls) { \
        return setting(env, property, variable); \
    }

/* keys1: the images' base URL, the base URL of the endpoints and the base URL of three more. */
KEY(Constants, 1, "nowrun.key.images", "NOWRUN_KEY_IMAGES")
KEY(Constants, 2, "nowrun.key.base", "NOWRUN_KEY_BASE")
KEY(Constants, 3, "nowrun.key.altbase", "NOWRUN_KEY_ALTBASE")
/* keys3: the ids of the two special users. */
KEY(Utility, 1, "nowrun.key.special1", "NOWRUN_KEY_SPECIAL1")
KEY(Utility, 2, "nowrun.key.special2", "NOWRUN_KEY_SPECIAL2")
