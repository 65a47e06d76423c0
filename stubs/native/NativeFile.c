/*
 * Stand-in for libNativeFile, the native file library behind nativefile.NativeFile (002).
 * A working replacement in plain POSIX: handles are file descriptors, modes as NativeFile names
 * them (1 read, 2 create/truncate, 3 write an existing file), results <0 on failure.
 * As on the unit's file system, names are not case-sensitive: when the exact name does not exist,
 * CreateFile opens the one entry of its folder whose name matches without regard to case.
 */
#include <jni.h>
#include <dirent.h>
#include <errno.h>
#include <stdio.h>
#include <string.h>
#include <strings.h>
#include <fcntl.h>
#include <unistd.h>

static int lastError = 0;

static int fail(void) {
    lastError = errno;
    return -1;
}

JNIEXPORT void JNICALL Java_nativefile_NativeFile_Init(JNIEnv *env, jclass cls) {
    lastError = 0;
}

JNIEXPORT jlong JNICALL Java_nativefile_NativeFile_CreateFile(JNIEnv *env, jclass cls, jstring path, jint mode) {
    int flags;
    switch (mode) {
    case 1: flags = O_RDONLY; break;
    case 2: flags = O_WRONLY | O_CREAT | O_TRUNC; break;
    case 3: flags = O_WRONLY; break;
    default: lastError = EINVAL; return -1;
    }
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    if (p == NULL)
        return -1;
    int fd = open(p, flags | O_SYNC, 0644);
    if (fd < 0 && errno == ENOENT) {
        /* the folder's entry that matches the name without regard to case */
        const char *slash = strrchr(p, '/');
        const char *name = slash ? slash + 1 : p;
        char dir[4096], found[4096 + 256];
        snprintf(dir, sizeof dir, "%.*s", (int) (name - p), p);
        DIR *d = opendir(*dir ? dir : ".");
        struct dirent *e;
        while (d != NULL && (e = readdir(d)) != NULL) {
            if (strcasecmp(e->d_name, name) == 0) {
                snprintf(found, sizeof found, "%s%s", dir, e->d_name);
                fd = open(found, flags | O_SYNC, 0644);
                break;
            }
        }
        if (d != NULL)
            closedir(d);
    }
    (*env)->ReleaseStringUTFChars(env, path, p);
    return fd < 0 ? fail() : fd;
}

JNIEXPORT jint JNICALL Java_nativefile_NativeFile_WriteFile(JNIEnv *env, jclass cls, jlong handle, jbyteArray buffer, jint length) {
    if (length < 0 || length > (*env)->GetArrayLength(env, buffer)) {
        lastError = EINVAL;
        return -1;
    }
    jbyte *b = (*env)->GetByteArrayElements(env, buffer, NULL);
    jint done = 0;
    while (done < length) {
        ssize_t n = write((int) handle, b + done, length - done);
        if (n < 0) {
            done = fail();
            break;
        }
        done += n;
    }
    (*env)->ReleaseByteArrayElements(env, buffer, b, JNI_ABORT);
    return done;
}

JNIEXPORT jint JNICALL Java_nativefile_NativeFile_ReadFile(JNIEnv *env, jclass cls, jlong handle, jbyteArray buffer, jint length) {
    if (length < 0 || length > (*env)->GetArrayLength(env, buffer)) {
        lastError = EINVAL;
        return -1;
    }
    jbyte *b = (*env)->GetByteArrayElements(env, buffer, NULL);
    jint done = 0;
    while (done < length) {
        ssize_t n = read((int) handle, b + done, length - done);
        if (n < 0) {
            done = fail();
            break;
        }
        if (n == 0)
            break;
        done += n;
    }
    (*env)->ReleaseByteArrayElements(env, buffer, b, 0);
    return done;
}

JNIEXPORT void JNICALL Java_nativefile_NativeFile_CloseFile(JNIEnv *env, jclass cls, jlong handle) {
    if (close((int) handle) < 0)
        fail();
}

JNIEXPORT void JNICALL Java_nativefile_NativeFile_TruncateFile(JNIEnv *env, jclass cls, jstring path, jint size) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    if (p == NULL)
        return;
    if (truncate(p, size) < 0)
        fail();
    (*env)->ReleaseStringUTFChars(env, path, p);
}

JNIEXPORT jint JNICALL Java_nativefile_NativeFile_GetLastError(JNIEnv *env, jclass cls) {
    return lastError;
}

JNIEXPORT void JNICALL Java_nativefile_NativeFile_SetLastError(JNIEnv *env, jclass cls, jint error) {
    lastError = error;
}

JNIEXPORT jboolean JNICALL Java_nativefile_NativeFile_isWindows(JNIEnv *env, jclass cls) {
#ifdef _WIN32
    return JNI_TRUE;
#else
    return JNI_FALSE;
#endif
}
