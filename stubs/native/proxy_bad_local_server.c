/*
 * Stand-in for the native library proxy_bad_local_server, which no registry serves: its JNI entry
 * points (LocalServer's and d.pipes.Pipes') hand each call to the Java code of
 * stubs/java/stub/local_server/Lib, which does the work.
 */
#include <jni.h>

static jclass lib(JNIEnv *env) {
    return (*env)->FindClass(env, "stub/local_server/Lib");
}

static jmethodID method(JNIEnv *env, jclass c, const char *name, const char *signature) {
    return (*env)->GetStaticMethodID(env, c, name, signature);
}

JNIEXPORT void JNICALL Java_d_proxy_1bad_LocalServer_00024Companion_set_1debug(
    JNIEnv *env, jobject self, jboolean flag) {
    jclass c = lib(env);
    (*env)->CallStaticVoidMethod(env, c, method(env, c, "set_debug", "(Z)V"), flag);
}

JNIEXPORT jlong JNICALL Java_d_proxy_1bad_LocalServer_00024Companion_make_1commandos_1request(
    JNIEnv *env, jobject self) {
    jclass c = lib(env);
    return (*env)->CallStaticLongMethod(env, c, method(env, c, "make_commandos_request", "()J"));
}

JNIEXPORT jint JNICALL Java_d_pipes_Pipes_read(
    JNIEnv *env, jclass cls, jlong mem, jbyteArray b, jint off, jint len) {
    jclass c = lib(env);
    return (*env)->CallStaticIntMethod(env, c, method(env, c, "read", "(J[BII)I"), mem, b, off, len);
}

JNIEXPORT void JNICALL Java_d_pipes_Pipes_write(
    JNIEnv *env, jclass cls, jlong mem, jbyteArray b, jint off, jint len) {
    jclass c = lib(env);
    (*env)->CallStaticVoidMethod(env, c, method(env, c, "write", "(J[BII)V"), mem, b, off, len);
}

JNIEXPORT void JNICALL Java_d_pipes_Pipes_free(JNIEnv *env, jclass cls, jlong mem) {
    jclass c = lib(env);
    (*env)->CallStaticVoidMethod(env, c, method(env, c, "free", "(J)V"), mem);
}
