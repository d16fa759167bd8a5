/*
 * Stand-in for libSsDuck, the face engine behind com.meltavik.face.SsDuck (JNI, loaded with
 * System.loadLibrary("SsDuck")). It is not a face engine: it keeps no licence and finds no face.
 *  - SsMobiLicIsOk always refuses: -18 when the licence file cannot be read or is empty,
 *    -188 (licence does not match) for any other file, since it knows no valid licence.
 *  - SsMobiVersn gives plain version strings; SsSetDatFile reads the dat file only if it exists.
 *  - SsMobiDinit / SsMobiDexit hand out and free environments (a handle per width x height).
 *  - SsMobiFrame checks the frame against its environment and finds no face (returns 0);
 *    SsMobiIsoGo then has no face to describe and returns -1, leaving the array as it is.
 *  - CropImg does its work on 3-byte pixels for real.
 *  - RgbToJpg has no JPEG encoder here and returns -1.
 * SsMobiSmall, DoRotate and YuvToRgb are not written: nothing calls them.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_ENVS 8

typedef struct {
    int used;
    int width;
    int height;
    int faces; /* faces found in the last frame */
} SsEnv;

static SsEnv envs[MAX_ENVS];
static int datLoaded = 0;
static long datBytes = 0;

/* Handles are slot index + 1, so 0 stays "no environment". */
static SsEnv *envOf(jlong handle) {
    if (handle < 1 || handle > MAX_ENVS || !envs[handle - 1].used) {
        return NULL;
    }
    return &envs[handle - 1];
}

JNIEXPORT jstring JNICALL
Java_com_meltavik_face_SsDuck_SsMobiVersn(JNIEnv *env, jobject thiz, jint mode) {
    char text[64];
    if (mode == 0) {
        snprintf(text, sizeof text, "SsDuck stand-in 1.0");
    } else if (datLoaded) {
        snprintf(text, sizeof text, "dat %ld bytes", datBytes);
    } else {
        snprintf(text, sizeof text, "dat none");
    }
    return (*env)->NewStringUTF(env, text);
}

JNIEXPORT jint JNICALL
Java_com_meltavik_face_SsDuck_SsSetDatFile(JNIEnv *env, jobject thiz, jstring fileName, jint ino, jint ino2) {
    if (fileName == NULL) {
        return -1;
    }
    const char *path = (*env)->GetStringUTFChars(env, fileName, NULL);
    FILE *f = fopen(path, "rb");
    (*env)->ReleaseStringUTFChars(env, fileName, path);
    if (f == NULL) {
        return -1;
    }
    char buf[4096];
    long total = 0;
    size_t n;
    while ((n = fread(buf, 1, sizeof buf, f)) > 0) {
        total += (long) n;
    }
    fclose(f);
    datLoaded = 1;
    datBytes = total;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_meltavik_face_SsDuck_SsMobiLicIsOk(JNIEnv *env, jobject thiz, jobject ctx, jbyteArray licPath, jint chipId) {
    if (licPath == NULL) {
        return -18;
    }
    jsize len = (*env)->GetArrayLength(env, licPath);
    char *path = malloc((size_t) len + 1);
    if (path == NULL) {
        return -18;
    }
    (*env)->GetByteArrayRegion(env, licPath, 0, len, (jbyte *) path);
    path[len] = '\0'; /* the caller ends the path with \0 already; this covers one that does not */
    FILE *f = fopen(path, "rb");
    free(path);
    if (f == NULL) {
        return -18;
    }
    int first = fgetc(f);
    fclose(f);
    if (first == EOF) {
        return -18;
    }
    return -188;
}

JNIEXPORT jint JNICALL
Java_com_meltavik_face_SsDuck_SsMobiDinit(JNIEnv *env, jobject thiz, jlongArray hEnv, jint width, jint height,
                                           jint mode, jintArray pparam) {
    if (hEnv == NULL || (*env)->GetArrayLength(env, hEnv) < 1 || width <= 0 || height <= 0) {
        return -1;
    }
    for (int i = 0; i < MAX_ENVS; i++) {
        if (!envs[i].used) {
            envs[i].used = 1;
            envs[i].width = width;
            envs[i].height = height;
            envs[i].faces = 0;
            jlong handle = i + 1;
            (*env)->SetLongArrayRegion(env, hEnv, 0, 1, &handle);
            return 0;
        }
    }
    return -2;
}

JNIEXPORT jint JNICALL
Java_com_meltavik_face_SsDuck_SsMobiDexit(JNIEnv *env, jobject thiz, jlong handle) {
    SsEnv *e = envOf(handle);
    if (e == NULL) {
        return -1;
    }
    memset(e, 0, sizeof *e);
    return 0;
}

/* Returns the number of faces found in a BGR24 frame of the environment's size: always 0. */
JNIEXPORT jint JNICALL
Java_com_meltavik_face_SsDuck_SsMobiFrame(JNIEnv *env, jobject thiz, jbyteArray bgr, jint mode, jlong handle) {
    SsEnv *e = envOf(handle);
    if (e == NULL) {
        return -1;
    }
    if (bgr == NULL || (*env)->GetArrayLength(env, bgr) < (jsize) e->width * e->height * 3) {
        return -2;
    }
    e->faces = 0;
    return e->faces;
}

/* Fills arr with one attribute group of the last frame's face; with no face there is none. */
JNIEXPORT jint JNICALL
Java_com_meltavik_face_SsDuck_SsMobiIsoGo(JNIEnv *env, jobject thiz, jint mode, jintArray arr, jint index,
                                           jlong handle) {
    SsEnv *e = envOf(handle);
    if (e == NULL || arr == NULL || index < 0 || index >= e->faces) {
        return -1;
    }
    return 0;
}

/* Copies the rect {x, y, w, h} of a srcW x srcH BGR24 image into dst. */
JNIEXPORT jint JNICALL
Java_com_meltavik_face_SsDuck_CropImg(JNIEnv *env, jobject thiz, jbyteArray dst, jintArray rect, jbyteArray src,
                                       jint srcW, jint srcH, jint mode, jlong handle) {
    if (dst == NULL || rect == NULL || src == NULL || (*env)->GetArrayLength(env, rect) < 4) {
        return -1;
    }
    jint r[4];
    (*env)->GetIntArrayRegion(env, rect, 0, 4, r);
    jint x = r[0], y = r[1], w = r[2], h = r[3];
    if (x < 0 || y < 0 || w <= 0 || h <= 0 || x + w > srcW || y + h > srcH
        || (*env)->GetArrayLength(env, src) < (jsize) srcW * srcH * 3
        || (*env)->GetArrayLength(env, dst) < (jsize) w * h * 3) {
        return -1;
    }
    jbyte *in = (*env)->GetByteArrayElements(env, src, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, dst, NULL);
    for (jint row = 0; row < h; row++) {
        memcpy(out + (size_t) row * w * 3, in + ((size_t) (y + row) * srcW + x) * 3, (size_t) w * 3);
    }
    (*env)->ReleaseByteArrayElements(env, src, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, dst, out, 0);
    return 0;
}

/* No JPEG encoder in the stand-in: nothing is written. */
JNIEXPORT jint JNICALL
Java_com_meltavik_face_SsDuck_RgbToJpg(JNIEnv *env, jobject thiz, jbyteArray rgb, jint width, jint height,
                                        jbyteArray out, jint outMaxSize, jint quality) {
    return -1;
}
