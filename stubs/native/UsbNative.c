/*
 * Stand-in for libUsbNative, the USB bridge device behind jalrinex.UsbNative (used by jalrinex and
 * galrefen.UsbSerialLink). Not the real bridge: one device, product string "0f91"; open, timeouts
 * and baud rate succeed; writes are accepted; SI_GetError is 0. It answers as an
 * unregistered unit: after each open it delivers once the unit's registration request (lines
 * U, V, W, X with 128 hex digits of its id) and otherwise nothing. It never speaks the encoded data
 * protocol.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>

static int readTimeout = 0;
static int opened = 0;
static char pending[4 * 36];
static int pendingLength = 0, pendingPos = 0;

JNIEXPORT jboolean JNICALL Java_jalrinex_UsbNative_SI_1SetTimeouts(JNIEnv *env, jclass cls, jint readMs, jint writeMs) {
    readTimeout = readMs;
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_jalrinex_UsbNative_SI_1GetNumDevices(JNIEnv *env, jclass cls) {
    return 1;
}

JNIEXPORT jboolean JNICALL Java_jalrinex_UsbNative_SI_1Open(JNIEnv *env, jclass cls, jint dev) {
    if (dev != 0)
        return JNI_FALSE;
    opened = 1;
    /* the unit's id: 64 bytes, sent as 4 lines of 16 bytes in hex */
    pendingLength = pendingPos = 0;
    for (int line = 0; line < 4; line++) {
        pending[pendingLength++] = "UVWX"[line];
        for (int i = 0; i < 16; i++)
            pendingLength += sprintf(pending + pendingLength, "%02X", (line * 16 + i) * 37 & 0xFF);
        pending[pendingLength++] = '\n';
    }
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_jalrinex_UsbNative_SI_1Write(JNIEnv *env, jclass cls, jint dev, jbyteArray data, jint length) {
    if (!opened || dev != 0)
        return 0;
    return length;
}

JNIEXPORT jint JNICALL Java_jalrinex_UsbNative_SI_1Read(JNIEnv *env, jclass cls, jint dev, jbyteArray data, jint length) {
    int n = pendingLength - pendingPos;
    if (!opened || dev != 0 || n <= 0) {
        usleep(readTimeout * 1000);
        return 0;
    }
    if (n > length)
        n = length;
    (*env)->SetByteArrayRegion(env, data, 0, n, (jbyte *) pending + pendingPos);
    pendingPos += n;
    return n;
}

JNIEXPORT jboolean JNICALL Java_jalrinex_UsbNative_SI_1SetBaudRate(JNIEnv *env, jclass cls, jint dev, jint baud) {
    return opened && dev == 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_jalrinex_UsbNative_SI_1GetError(JNIEnv *env, jclass cls) {
    return 0;
}

JNIEXPORT jstring JNICALL Java_jalrinex_UsbNative_SI_1GetProductString(JNIEnv *env, jclass cls, jint dev, jint flags) {
    return (*env)->NewStringUTF(env, dev == 0 ? "0f91" : "");
}
