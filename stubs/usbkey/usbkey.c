/*
 * Stand-in for the USB key's driver library (FTForJavaInterface), which can't be had here: the JNI
 * functions of com.ft.zsyqzl.IUsbKey's three natives, each handing the call on to the Java class
 * stubs.usbkey.UsbKeyDevice, which plays the key. The build compiles it into
 * target/FTForJavaInterface_x64.dll, the name that IUsbKey loads on a 64-bit JVM.
 */
#include <jni.h>
#include <stdarg.h>

/* Calls the static method name of UsbKeyDevice; a Java exception stays pending and NULL is returned. */
static jbyteArray call(JNIEnv *env, const char *name, const char *signature, ...)
{
    jclass device = (*env)->FindClass(env, "stubs/usbkey/UsbKeyDevice");
    if (device == NULL) {
        return NULL;
    }
    jmethodID method = (*env)->GetStaticMethodID(env, device, name, signature);
    if (method == NULL) {
        return NULL;
    }
    va_list args;
    va_start(args, signature);
    jobject result = (*env)->CallStaticObjectMethodV(env, device, method, args);
    va_end(args);
    return (jbyteArray) result;
}

JNIEXPORT jbyteArray JNICALL Java_com_ft_zsyqzl_IUsbKey_GetCertData(JNIEnv *env, jobject key)
{
    return call(env, "getCertData", "()[B");
}

JNIEXPORT jbyteArray JNICALL Java_com_ft_zsyqzl_IUsbKey_GetCertDN(JNIEnv *env, jobject key)
{
    return call(env, "getCertDN", "()[B");
}

JNIEXPORT jbyteArray JNICALL Java_com_ft_zsyqzl_IUsbKey_P7SignRes(JNIEnv *env, jobject key, jbyteArray data,
                                                                  jbyteArray dn, jint signdata, jint arithmetic)
{
    return call(env, "p7SignRes", "([B[BII)[B", data, dn, signdata, arithmetic);
}
