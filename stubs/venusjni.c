/*
 * Plain stand-in for the native Venus SDK (libvenusjni), which can't be had here.
 * It loads no model and runs no inference: model files are only opened, the "detector" takes
 * the bright part of a picture (luma >= 128) as the face, and every value it returns is
 * computed from its input. It holds only the natives that com.bralevex.Venus declares.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>

#define VN_Result_Success 0
#define VN_Result_NotInit 2
#define VN_Result_InvalidInput 3
#define VN_INVALID_HANDLE 0

#define VN_LogLevel_Info 0x01
#define VN_LogLevel_Error 0x04

#define FaceAttribute 0x01
#define FaceExpression 0x02

#define LIPSYNC_BS 46
#define AVATAR_BS 53
#define AVATAR_SHAPES 21
#define AVATAR_ATTRIBUTES 11

enum { KIND_FACE = 1, KIND_DENOISE, KIND_LIPSYNC, KIND_AVATAR };

struct config {
    char *key;
    char *value;
    struct config *next;
};

struct instance {
    int handle; /* 0: free slot */
    int kind;
    int type;      /* avatar: VN_Avatar_Type bits */
    float y_prev;  /* audio denoise: the filter's state */
    int has_prev;  /* lip sync: a previous output to filter with */
    float prev_bs[LIPSYNC_BS];
    float prev_pose[16];
    struct config *config;
};

#define MAX_INSTANCES 64
static struct instance instances[MAX_INSTANCES];
static int last_handle;
static int log_level = VN_LogLevel_Error;
static jbyte last_output[LIPSYNC_BS]; /* blendshapes of the last applyLipSync */
static int has_output;

/* ---- log channel ---- */

static void vn_log(JNIEnv *env, jclass cls, int level, const char *fmt, ...) {
    /* a message goes out when the set level holds its bit or a lower one */
    if ((log_level & (2 * level - 1)) == 0)
        return;
    char msg[512];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(msg, sizeof msg, fmt, ap);
    va_end(ap);
    jmethodID mid = (*env)->GetStaticMethodID(env, cls, "logCallbackFunc", "(Ljava/lang/String;)V");
    jstring text = (*env)->NewStringUTF(env, msg);
    (*env)->CallStaticVoidMethod(env, cls, mid, text);
    (*env)->DeleteLocalRef(env, text);
}

JNIEXPORT jint JNICALL Java_com_bralevex_Venus_setLogCallback(JNIEnv *env, jclass cls, jobject listener) {
    jmethodID mid = (*env)->GetStaticMethodID(env, cls, "setLogListener",
                                              "(Lcom/bralevex/Venus$VN_LogListener;)V");
    (*env)->CallStaticVoidMethod(env, cls, mid, listener);
    return VN_Result_Success;
}

JNIEXPORT jint JNICALL Java_com_bralevex_Venus_setLogLevel(JNIEnv *env, jclass cls, jint level) {
    log_level = level;
    vn_log(env, cls, VN_LogLevel_Info, "log level set to %d", level);
    return VN_Result_Success;
}

JNIEXPORT jint JNICALL Java_com_bralevex_Venus_getLogLevel(JNIEnv *env, jclass cls) {
    return log_level;
}

JNIEXPORT jstring JNICALL Java_com_bralevex_Venus_getVersion(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "venusjni stand-in 1.0");
}

/* ---- handles ---- */

static int new_instance(JNIEnv *env, jclass cls, int kind, const char *what) {
    for (int i = 0; i < MAX_INSTANCES; i++) {
        if (instances[i].handle == 0) {
            memset(&instances[i], 0, sizeof instances[i]);
            instances[i].handle = ++last_handle;
            instances[i].kind = kind;
            vn_log(env, cls, VN_LogLevel_Info, "%s created, handle %d", what, last_handle);
            return last_handle;
        }
    }
    vn_log(env, cls, VN_LogLevel_Error, "%s: no free handle", what);
    return VN_INVALID_HANDLE;
}

static struct instance *find(JNIEnv *env, jclass cls, int handle, int kind) {
    for (int i = 0; i < MAX_INSTANCES; i++)
        if (handle != 0 && instances[i].handle == handle && instances[i].kind == kind)
            return &instances[i];
    vn_log(env, cls, VN_LogLevel_Error, "unknown handle %d", handle);
    return NULL;
}

static jint destroy(JNIEnv *env, jclass cls, int handle, int kind) {
    struct instance *in = find(env, cls, handle, kind);
    if (!in)
        return VN_Result_NotInit;
    while (in->config) {
        struct config *next = in->config->next;
        free(in->config->key);
        free(in->config->value);
        free(in->config);
        in->config = next;
    }
    in->handle = 0;
    vn_log(env, cls, VN_LogLevel_Info, "handle %d freed", handle);
    return VN_Result_Success;
}

static struct config *config_of(struct instance *in, const char *key) {
    struct config *c = in->config;
    while (c && strcmp(c->key, key) != 0)
        c = c->next;
    return c;
}

static jint set_config(JNIEnv *env, jclass cls, int handle, int kind, jstring key, const char *value) {
    struct instance *in = find(env, cls, handle, kind);
    if (!in)
        return VN_Result_NotInit;
    if (!key) {
        vn_log(env, cls, VN_LogLevel_Error, "config key is null");
        return VN_Result_InvalidInput;
    }
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    struct config *c = config_of(in, k);
    if (!c) {
        c = calloc(1, sizeof *c);
        c->key = strdup(k);
        c->next = in->config;
        in->config = c;
    }
    free(c->value);
    c->value = strdup(value);
    (*env)->ReleaseStringUTFChars(env, key, k);
    return VN_Result_Success;
}

/* ---- models: each must open, as a file or through the app's AssetManager ---- */

static int model_opens(JNIEnv *env, jclass cls, jobject mgr, jstring path) {
    if (!path) {
        vn_log(env, cls, VN_LogLevel_Error, "model path is null");
        return 0;
    }
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    int ok;
    if (mgr) {
        jclass mgr_class = (*env)->GetObjectClass(env, mgr);
        jmethodID open = (*env)->GetMethodID(env, mgr_class, "open", "(Ljava/lang/String;)Ljava/io/InputStream;");
        jobject stream = (*env)->CallObjectMethod(env, mgr, open, path);
        ok = !(*env)->ExceptionCheck(env);
        if (ok) {
            jmethodID close = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, stream), "close", "()V");
            (*env)->CallVoidMethod(env, stream, close);
        }
        (*env)->ExceptionClear(env);
    } else {
        FILE *f = fopen(p, "rb");
        ok = f != NULL;
        if (f)
            fclose(f);
    }
    if (!ok)
        vn_log(env, cls, VN_LogLevel_Error, "can't open model %s", p);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return ok;
}

static int models_open(JNIEnv *env, jclass cls, jobject mgr, jobjectArray paths) {
    int n = paths ? (*env)->GetArrayLength(env, paths) : 0;
    if (n == 0) {
        vn_log(env, cls, VN_LogLevel_Error, "no model given");
        return 0;
    }
    for (int i = 0; i < n; i++) {
        jstring path = (*env)->GetObjectArrayElement(env, paths, i);
        int ok = model_opens(env, cls, mgr, path);
        (*env)->DeleteLocalRef(env, path);
        if (!ok)
            return 0;
    }
    return 1;
}

static jint init_from(JNIEnv *env, jclass cls, jobject mgr, jobjectArray paths, int kind, const char *what) {
    if (!models_open(env, cls, mgr, paths))
        return VN_INVALID_HANDLE;
    return new_instance(env, cls, kind, what);
}

static jint init_from_one(JNIEnv *env, jclass cls, jobject mgr, jstring path, int kind, const char *what) {
    if (!model_opens(env, cls, mgr, path))
        return VN_INVALID_HANDLE;
    return new_instance(env, cls, kind, what);
}

static int no_asset_manager(JNIEnv *env, jclass cls, jobject mgr) {
    if (!mgr)
        vn_log(env, cls, VN_LogLevel_Error, "AssetManager is null");
    return !mgr;
}

/* ---- pictures and the detector ---- */

struct face {
    int found;
    int x0, y0, x1, y1; /* bright pixels' bounding box, inclusive */
    float left, top, right, bottom, cx, cy, score;
};

/* Bytes a pixel, or 0 for a YUV format (luma plane first), -1 for a format it can't read. */
static int pixel_bytes(int format) {
    switch (format) {
        case 5: return 1;          /* GRAY8 */
        case 3: case 4: return 4;  /* BGRA8888, RGBA8888 */
        case 8: case 9: return 3;  /* BGR888, RGB888 */
        case 1: case 2: case 6: case 7: return 0; /* YUV420F, YUV420V, NV12, NV21 */
        default: return -1;
    }
}

/* Reads the picture's luma into a new buffer; a result code, and *luma only on success. */
static int read_luma(JNIEnv *env, jclass cls, int width, int height, int format, jbyteArray image,
                     unsigned char **luma) {
    int bytes = pixel_bytes(format);
    long need = bytes > 0 ? (long) width * height * bytes : (long) width * height * 3 / 2;
    if (!image || bytes < 0 || width <= 0 || height <= 0 || (*env)->GetArrayLength(env, image) < need) {
        vn_log(env, cls, VN_LogLevel_Error, "bad picture: format %d, %d x %d", format, width, height);
        return VN_Result_InvalidInput;
    }
    unsigned char *src = (unsigned char *) (*env)->GetByteArrayElements(env, image, NULL);
    unsigned char *out = malloc((size_t) width * height);
    for (long i = 0; i < (long) width * height; i++) {
        const unsigned char *p = src + i * (bytes > 0 ? bytes : 1);
        int r = p[0], g = p[0], b = p[0];
        if (format == 4 || format == 9) { r = p[0]; g = p[1]; b = p[2]; }
        else if (format == 3 || format == 8) { b = p[0]; g = p[1]; r = p[2]; }
        out[i] = (unsigned char) ((299 * r + 587 * g + 114 * b) / 1000);
    }
    (*env)->ReleaseByteArrayElements(env, image, (jbyte *) src, JNI_ABORT);
    *luma = out;
    return VN_Result_Success;
}

static void detect(const unsigned char *luma, int width, int height, struct face *f) {
    long count = 0;
    double sx = 0, sy = 0;
    memset(f, 0, sizeof *f);
    f->x0 = width;
    f->y0 = height;
    f->x1 = f->y1 = -1;
    for (int y = 0; y < height; y++)
        for (int x = 0; x < width; x++)
            if (luma[(long) y * width + x] >= 128) {
                if (x < f->x0) f->x0 = x;
                if (x > f->x1) f->x1 = x;
                if (y < f->y0) f->y0 = y;
                if (y > f->y1) f->y1 = y;
                sx += x + 0.5;
                sy += y + 0.5;
                count++;
            }
    if (count == 0)
        return;
    f->found = 1;
    f->left = (float) f->x0 / width;
    f->right = (float) (f->x1 + 1) / width;
    f->top = (float) f->y0 / height;
    f->bottom = (float) (f->y1 + 1) / height;
    f->cx = (float) (sx / count / width);
    f->cy = (float) (sy / count / height);
    f->score = (float) count / ((float) (f->x1 - f->x0 + 1) * (f->y1 - f->y0 + 1));
}

/* Mean luma of each of n equal horizontal strips of the face box, top to bottom. */
static void strip_means(const unsigned char *luma, int width, const struct face *f, int n, float *out) {
    int rows = f->y1 - f->y0 + 1;
    for (int i = 0; i < n; i++) {
        int from = f->y0 + i * rows / n, to = f->y0 + (i + 1) * rows / n;
        if (to <= from)
            to = from + 1;
        double sum = 0;
        for (int y = from; y < to; y++)
            for (int x = f->x0; x <= f->x1; x++)
                sum += luma[(long) y * width + x];
        out[i] = (float) (sum / ((double) (to - from) * (f->x1 - f->x0 + 1)));
    }
}

static jfloatArray float_array(JNIEnv *env, const float *values, int n) {
    jfloatArray array = (*env)->NewFloatArray(env, n);
    (*env)->SetFloatArrayRegion(env, array, 0, n, values);
    return array;
}

static void set_field(JNIEnv *env, jobject obj, const char *name, const char *sig, jobject value) {
    jfieldID fid = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, sig);
    (*env)->SetObjectField(env, obj, fid, value);
    (*env)->DeleteLocalRef(env, value);
}

static void set_int(JNIEnv *env, jobject obj, const char *name, int value) {
    jfieldID fid = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "I");
    (*env)->SetIntField(env, obj, fid, value);
}

static void set_rect(JNIEnv *env, jobject obj, const char *name, const struct face *f) {
    float rect[4] = {f->left, f->top, f->right, f->bottom};
    set_field(env, obj, name, "[F", float_array(env, rect, 4));
}

/* A row-major 4x4 identity with the face centre as its translation. */
static void head_pose(const struct face *f, float *pose) {
    memset(pose, 0, 16 * sizeof *pose);
    pose[0] = pose[5] = pose[10] = pose[15] = 1;
    pose[3] = (f->left + f->right) / 2;
    pose[7] = (f->top + f->bottom) / 2;
}

/* ---- face detection ---- */

#define FACE_DATA "com/bralevex/Venus$VN_FaceFrameData"

/* Fills outArr with the faces found: faceCount and faceItemArr. */
static void set_faces(JNIEnv *env, jobject outArr, const struct face *f, const float *points, int n_points) {
    jclass data_class = (*env)->FindClass(env, FACE_DATA);
    jobjectArray items = (*env)->NewObjectArray(env, f->found, data_class, NULL);
    if (f->found) {
        jobject item = (*env)->AllocObject(env, data_class);
        jfieldID scores = (*env)->GetFieldID(env, data_class, "scores", "F");
        (*env)->SetFloatField(env, item, scores, f->score);
        set_int(env, item, "faceLandmarksNum", n_points / 2);
        set_field(env, item, "facePoints", "[F", float_array(env, points, n_points));
        set_field(env, item, "faceScores", "[F", float_array(env, &f->score, 1));
        set_rect(env, item, "faceRect", f);
        (*env)->SetObjectArrayElement(env, items, 0, item);
    }
    set_int(env, outArr, "faceCount", f->found);
    set_field(env, outArr, "faceItemArr", "[L" FACE_DATA ";", items);
}

static jint apply_venus_face(JNIEnv *env, jclass cls, jint handle, jint width, jint height, jint format,
                             jbyteArray image, jobject outArr) {
    if (!find(env, cls, handle, KIND_FACE))
        return VN_Result_NotInit;
    unsigned char *luma;
    int rc = outArr ? read_luma(env, cls, width, height, format, image, &luma) : VN_Result_InvalidInput;
    if (rc != VN_Result_Success)
        return rc;
    struct face f;
    detect(luma, width, height, &f);
    free(luma);
    float centroid[2] = {f.cx, f.cy};
    set_faces(env, outArr, &f, centroid, 2);
    return VN_Result_Success;
}

JNIEXPORT jint JNICALL Java_com_bralevex_Venus_createFaceCpu(JNIEnv *env, jclass cls, jobjectArray models,
                                                            jint max_num_threads) {
    return init_from(env, cls, NULL, models, KIND_FACE, "face");
}

JNIEXPORT jint JNICALL Java_com_bralevex_Venus_applyFaceCpu2(JNIEnv *env, jclass cls, jint handle, jint detect_mode,
                                                            jint width, jint height, jint format,
                                                            jbyteArray image, jobject outArr) {
    return apply_venus_face(env, cls, handle, width, height, format, image, outArr);
}

JNIEXPORT jint JNICALL Java_com_bralevex_Venus_applyFaceCpu(JNIEnv *env, jclass cls, jint handle, jint detect_mode,
                                                           jlong timestamp, jint widthStep, jint format,
                                                           jbyteArray image, jobject outArr) {
    int bytes = pixel_bytes(format);
    if (!image || bytes < 0 || widthStep <= 0)
        return apply_venus_face(env, cls, handle, 0, 0, format, image, outArr);
    long length = (*env)->GetArrayLength(env, image);
    int width = bytes > 0 ? widthStep / bytes : widthStep;
    int height = (int) (bytes > 0 ? length / widthStep : length * 2 / 3 / widthStep);
    return apply_venus_face(env, cls, handle, width, height, format, image, outArr);
}

JNIEXPORT void JNICALL Java_com_bralevex_Venus_processFaceResult(JNIEnv *env, jclass cls, jobject data,
                                                                jboolean flipX, jint handsType) {
    if (!flipX)
        return;
    jclass arr_class = (*env)->GetObjectClass(env, data);
    int count = (*env)->GetIntField(env, data, (*env)->GetFieldID(env, arr_class, "faceCount", "I"));
    jobjectArray items = (*env)->GetObjectField(env, data,
                                                (*env)->GetFieldID(env, arr_class, "faceItemArr", "[L" FACE_DATA ";"));
    for (int i = 0; i < count; i++) {
        jobject item = (*env)->GetObjectArrayElement(env, items, i);
        jclass item_class = (*env)->GetObjectClass(env, item);
        jfloatArray points = (*env)->GetObjectField(env, item, (*env)->GetFieldID(env, item_class, "facePoints", "[F"));
        jfloatArray rect = (*env)->GetObjectField(env, item, (*env)->GetFieldID(env, item_class, "faceRect", "[F"));
        if (points) {
            int n = (*env)->GetArrayLength(env, points);
            float *p = (*env)->GetFloatArrayElements(env, points, NULL);
            for (int k = 0; k < n; k += 2)
                p[k] = 1 - p[k];
            (*env)->ReleaseFloatArrayElements(env, points, p, 0);
        }
        if (rect) {
            float *r = (*env)->GetFloatArrayElements(env, rect, NULL);
            float left = r[0];
            r[0] = 1 - r[2];
            r[2] = 1 - left;
            (*env)->ReleaseFloatArrayElements(env, rect, r, 0);
        }
    }
}

JNIEXPORT jint JNICALL Java_com_bralevex_Venus_destroyFaceCpu(JNIEnv *env, jclass cls, jint handle) {
    return destroy(env, cls, handle, KIND_FACE);
}

JNIEXPORT jlong JNICALL Java_com_bralevex_Venus_getAddrOfApplyVenusFace(JNIEnv *env, jclass cls) {
    return (jlong) (intptr_t) &apply_venus_face;
}

/* ---- face points file: "width height count" then one value a line ---- */

JNIEXPORT void JNICALL Java_com_bralevex_Venus_saveFacePoint(JNIEnv *env, jclass cls, jstring savePath,
                                                            jint width, jint height, jfloatArray facePoints) {
    const char *path = (*env)->GetStringUTFChars(env, savePath, NULL);
    FILE *f = fopen(path, "w");
    if (!f) {
        vn_log(env, cls, VN_LogLevel_Error, "can't write face points to %s", path);
    } else {
        int n = facePoints ? (*env)->GetArrayLength(env, facePoints) : 0;
        float *p = n ? (*env)->GetFloatArrayElements(env, facePoints, NULL) : NULL;
        fprintf(f, "%d %d %d\n", width, height, n);
        for (int i = 0; i < n; i++)
            fprintf(f, "%.9g\n", p[i]);
        if (p)
            (*env)->ReleaseFloatArrayElements(env, facePoints, p, JNI_ABORT);
        fclose(f);
    }
    (*env)->ReleaseStringUTFChars(env, savePath, path);
}

JNIEXPORT void JNICALL Java_com_bralevex_Venus_readFacePoint(JNIEnv *env, jclass cls, jstring readPath,
                                                            jobject faceDataBuff) {
    const char *path = (*env)->GetStringUTFChars(env, readPath, NULL);
    FILE *f = fopen(path, "r");
    int width, height, n = 0, read = 0;
    float *points = NULL;
    if (f && fscanf(f, "%d %d %d", &width, &height, &n) == 3 && n >= 0) {
        points = malloc(sizeof(float) * (n + 1));
        while (read < n && fscanf(f, "%f", &points[read]) == 1)
            read++;
    }
    struct face face = {0};
    face.found = points && read == n;
    if (!face.found)
        vn_log(env, cls, VN_LogLevel_Error, "can't read face points from %s", path);
    set_faces(env, faceDataBuff, &face, points, n);
    free(points);
    if (f)
        fclose(f);
    (*env)->ReleaseStringUTFChars(env, readPath, path);
}

/* ---- model bench ---- */

JNIEXPORT void JNICALL Java_com_bralevex_Venus_benchTest(JNIEnv *env, jclass cls, jstring model_path,
                                                        jintArray thread_array) {
    const char *path = model_path ? (*env)->GetStringUTFChars(env, model_path, NULL) : NULL;
    int n = thread_array ? (*env)->GetArrayLength(env, thread_array) : 0;
    jint *threads = n ? (*env)->GetIntArrayElements(env, thread_array, NULL) : NULL;
    for (int i = 0; i < n; i++) {
        struct timeval start, end;
        gettimeofday(&start, NULL);
        FILE *f = path ? fopen(path, "rb") : NULL;
        if (!f) {
            vn_log(env, cls, VN_LogLevel_Error, "can't open model %s", path ? path : "(null)");
            break;
        }
        char buffer[65536];
        while (fread(buffer, 1, sizeof buffer, f) > 0)
            ;
        fclose(f);
        gettimeofday(&end, NULL);
        long us = (end.tv_sec - start.tv_sec) * 1000000L + (end.tv_usec - start.tv_usec);
        vn_log(env, cls, VN_LogLevel_Info, "%d threads: %ld us", threads[i], us);
    }
    if (threads)
        (*env)->ReleaseIntArrayElements(env, thread_array, threads, JNI_ABORT);
    if (path)
        (*env)->ReleaseStringUTFChars(env, model_path, path);
}

/* ---- audio denoise: a one-pole low-pass, y = y_prev + 0.5 (x - y_prev) ---- */

static void apply_audio_denoise(float *y_prev, const float *in, float *out, int n) {
    for (int i = 0; i < n; i++) {
        *y_prev += 0.5f * (in[i] - *y_prev);
        out[i] = *y_prev;
    }
}

JNIEXPORT jint JNICALL Java_com_bralevex_Venus_initAudioDenoise(JNIEnv *env, jclass cls, jstring model_path) {
    return init_from_one(env, cls, NULL, model_path, KIND_DENOISE, "audio denoise");
}

JNIEXPORT jint JNICALL Java_com_bralevex_Venus_initAudioDenoiseAsset(JNIEnv *env, jclass cls, jobject mgr,
                                                                    jstring model_path) {
    if (no_asset_manager(env, cls, mgr))
        return VN_INVALID_HANDLE;
    return init_from_one(env, cls, mgr, model_path, KIND_DENOISE, "audio denoise");
}

JNIEXPORT jfloatArray JNICALL Java_com_bralevex_Venus_applyAudioDenoise(JNIEnv *env, jclass cls, jint handle,
                                                                       jfloatArray input) {
    struct instance *in = find(env, cls, handle, KIND_DENOISE);
    if (!in || !input)
        return NULL;
    int n = (*env)->GetArrayLength(env, input);
    float *x = (*env)->GetFloatArrayElements(env, input, NULL);
    float *y = malloc(sizeof(float) * (n + 1));
    apply_audio_denoise(&in->y_prev, x, y, n);
    (*env)->ReleaseFloatArrayElements(env, input, x, JNI_ABORT);
    jfloatArray output = float_array(env, y, n);
    free(y);
    return output;
}

JNIEXPORT jlong JNICALL Java_com_bralevex_Venus_getAddrOfApplyAudioDenoise(JNIEnv *env, jclass cls) {
    return (jlong) (intptr_t) &apply_audio_denoise;
}

JNIEXPORT jint JNICALL Java_com_bralevex_Venus_audioDenoiseResetLSTM(JNIEnv *env, jclass cls, jint handle) {
    struct instance *in = find(env, cls, handle, KIND_DENOISE);
    if (!in)
        return VN_Result_NotInit;
    in->y_prev = 0;
    return VN_Result_Success;
}

JNIEXPORT jint JNICALL Java_com_bralevex_Venus_destoryAudioDenoise(JNIEnv *env, jclass cls, jint handle) {
    return destroy(env, cls, handle, KIND_DENOISE);
}

/* ---- lip sync ---- */

JNIEXPORT jint JNICALL Java_com_bralevex_Venus_initLipSync(JNIEnv *env, jclass cls, jobjectArray model_path) {
    return init_from(env, cls, NULL, model_path, KIND_LIPSYNC, "lip sync");
}

JNIEXPORT jint JNICALL Java_com_bralevex_Venus_initLipSyncAsset(JNIEnv *env, jclass cls, jobject mgr,
                                                               jobjectArray model_path) {
    if (no_asset_manager(env, cls, mgr))
        return VN_INVALID_HANDLE;
    return init_from(env, cls, mgr, model_path, KIND_LIPSYNC, "lip sync");
}

/* Turns strip means (0..255) into bytes scaled to 0..100. */
static jbyteArray scaled_bytes(JNIEnv *env, const float *means, int n) {
    jbyte bytes[AVATAR_BS];
    for (int i = 0; i < n; i++)
        bytes[i] = (jbyte) (means[i] * 100 / 255);
    jbyteArray array = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, array, 0, n, bytes);
    return array;
}

JNIEXPORT jint JNICALL Java_com_bralevex_Venus_applyLipSync(JNIEnv *env, jclass cls, jint handle, jbyteArray bytes,
                                                           jint width, jint height, jint pixel_format,
                                                           jboolean no_filter, jobject result) {
    struct instance *in = find(env, cls, handle, KIND_LIPSYNC);
    if (!in)
        return VN_Result_NotInit;
    unsigned char *luma;
    int rc = result ? read_luma(env, cls, width, height, pixel_format, bytes, &luma) : VN_Result_InvalidInput;
    if (rc != VN_Result_Success)
        return rc;
    struct face f;
    float bs[LIPSYNC_BS] = {0}, pose[16];
    detect(luma, width, height, &f);
    if (f.found)
        strip_means(luma, width, &f, LIPSYNC_BS, bs);
    free(luma);
    head_pose(&f, pose);
    for (int i = 0; i < LIPSYNC_BS + 16; i++) {
        float *value = i < LIPSYNC_BS ? &bs[i] : &pose[i - LIPSYNC_BS];
        float *prev = i < LIPSYNC_BS ? &in->prev_bs[i] : &in->prev_pose[i - LIPSYNC_BS];
        if (!no_filter && in->has_prev)
            *value = (*value + *prev) / 2;
        *prev = *value;
    }
    in->has_prev = 1;

    jbyteArray blendshapes = scaled_bytes(env, bs, LIPSYNC_BS);
    (*env)->GetByteArrayRegion(env, blendshapes, 0, LIPSYNC_BS, last_output);
    has_output = 1;
    set_int(env, result, "flag", f.found);
    set_field(env, result, "blendshapes", "[B", blendshapes);
    set_field(env, result, "head_pose", "[F", float_array(env, pose, 16));
    return VN_Result_Success;
}

JNIEXPORT jbyteArray JNICALL Java_com_bralevex_Venus_readOutput(JNIEnv *env, jclass cls) {
    if (!has_output)
        return NULL;
    jbyteArray array = (*env)->NewByteArray(env, LIPSYNC_BS);
    (*env)->SetByteArrayRegion(env, array, 0, LIPSYNC_BS, last_output);
    return array;
}

JNIEXPORT jint JNICALL Java_com_bralevex_Venus_resetLipSync(JNIEnv *env, jclass cls, jint handle) {
    struct instance *in = find(env, cls, handle, KIND_LIPSYNC);
    if (!in)
        return VN_Result_NotInit;
    in->has_prev = 0;
    return VN_Result_Success;
}

JNIEXPORT jint JNICALL Java_com_bralevex_Venus_setLipSyncConfig(JNIEnv *env, jclass cls, jint handle, jstring key,
                                                               jstring value) {
    const char *v = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
    jint rc = v ? set_config(env, cls, handle, KIND_LIPSYNC, key, v) : VN_Result_InvalidInput;
    if (v)
        (*env)->ReleaseStringUTFChars(env, value, v);
    return rc;
}

JNIEXPORT jstring JNICALL Java_com_bralevex_Venus_getLipSyncConfig(JNIEnv *env, jclass cls, jint handle, jstring key) {
    struct instance *in = find(env, cls, handle, KIND_LIPSYNC);
    if (!in || !key)
        return NULL;
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    struct config *c = config_of(in, k);
    (*env)->ReleaseStringUTFChars(env, key, k);
    return c ? (*env)->NewStringUTF(env, c->value) : NULL;
}

JNIEXPORT jint JNICALL Java_com_bralevex_Venus_destoryLipSync(JNIEnv *env, jclass cls, jint handle) {
    return destroy(env, cls, handle, KIND_LIPSYNC);
}

/* ---- avatar ---- */

JNIEXPORT jint JNICALL Java_com_bralevex_Venus_initAvatar(JNIEnv *env, jclass cls, jobjectArray model_path, jint type) {
    int handle = init_from(env, cls, NULL, model_path, KIND_AVATAR, "avatar");
    if (handle != VN_INVALID_HANDLE)
        find(env, cls, handle, KIND_AVATAR)->type = type;
    return handle;
}

JNIEXPORT jint JNICALL Java_com_bralevex_Venus_destoryAvatar(JNIEnv *env, jclass cls, jint handle) {
    return destroy(env, cls, handle, KIND_AVATAR);
}

/* The object in the field, made with its no-argument constructor when null. */
static jobject field_object(JNIEnv *env, jobject obj, const char *name, const char *class_name) {
    char sig[128];
    snprintf(sig, sizeof sig, "L%s;", class_name);
    jfieldID fid = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, sig);
    jobject value = (*env)->GetObjectField(env, obj, fid);
    if (!value) {
        jclass value_class = (*env)->FindClass(env, class_name);
        value = (*env)->NewObject(env, value_class, (*env)->GetMethodID(env, value_class, "<init>", "()V"));
        (*env)->SetObjectField(env, obj, fid, value);
    }
    return value;
}

/* Sets has and faceRect, and with face_only unset what the handle's VN_Avatar_Type bits ask for. */
static jint apply_avatar(JNIEnv *env, jclass cls, jint handle, jint width, jint height, jint pixel_format,
                         jbyteArray image, jobject result, int face_only) {
    struct instance *in = find(env, cls, handle, KIND_AVATAR);
    if (!in)
        return VN_Result_NotInit;
    int type = face_only ? 0 : in->type;
    unsigned char *luma;
    int rc = result ? read_luma(env, cls, width, height, pixel_format, image, &luma) : VN_Result_InvalidInput;
    if (rc != VN_Result_Success)
        return rc;
    struct face f;
    detect(luma, width, height, &f);
    jfieldID has = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, result), "has", "Z");
    (*env)->SetBooleanField(env, result, has, (jboolean) f.found);
    if (f.found) {
        set_rect(env, result, "faceRect", &f);
        if (type & FaceAttribute) {
            float shapes[AVATAR_SHAPES], m[AVATAR_ATTRIBUTES];
            strip_means(luma, width, &f, AVATAR_SHAPES, shapes);
            for (int i = 0; i < AVATAR_SHAPES; i++)
                shapes[i] /= 255;
            set_field(env, result, "faceShapes", "[F", float_array(env, shapes, AVATAR_SHAPES));
            strip_means(luma, width, &f, AVATAR_ATTRIBUTES, m);
            set_int(env, result, "gender", m[0] >= 128);
            set_int(env, result, "glass", m[1] >= 128);
            set_int(env, result, "headCraft", m[2] >= 128);
            jobject beard = field_object(env, result, "beardInfo", "com/bralevex/Venus$VN_AvatarBeardInfo");
            set_int(env, beard, "top", m[3] >= 128);
            set_int(env, beard, "bottom", m[4] >= 128);
            set_int(env, beard, "leftAndRight", m[5] >= 128);
            jobject hair = field_object(env, result, "hairInfo", "com/bralevex/Venus$VN_AvatarHairInfo");
            set_int(env, hair, "length", (int) (m[6] * 10 / 256));
            set_int(env, hair, "bang", (int) (m[7] * 10 / 256));
            set_int(env, hair, "hairLine", (int) (m[8] * 10 / 256));
            set_int(env, hair, "ponyTail", m[9] >= 128);
            set_int(env, hair, "shortStraightHair", m[10] >= 128);
        }
        if (type & FaceExpression) {
            float bs[AVATAR_BS], pose[16];
            strip_means(luma, width, &f, AVATAR_BS, bs);
            head_pose(&f, pose);
            set_field(env, result, "blendShapes", "[B", scaled_bytes(env, bs, AVATAR_BS));
            set_field(env, result, "headPose", "[F", float_array(env, pose, 16));
        }
    }
    free(luma);
    return VN_Result_Success;
}

JNIEXPORT jint JNICALL Java_com_bralevex_Venus_applyAvatar(JNIEnv *env, jclass cls, jint handle, jint detect_mode,
                                                          jint width, jint height, jint pixel_format,
                                                          jbyteArray image, jobject result) {
    return apply_avatar(env, cls, handle, width, height, pixel_format, image, result, 0);
}

JNIEXPORT jint JNICALL Java_com_bralevex_Venus_applyAvatarFaceDetection(JNIEnv *env, jclass cls, jint handle,
                                                                       jint detect_mode, jint width, jint height,
                                                                       jint pixel_format, jbyteArray image,
                                                                       jobject result) {
    return apply_avatar(env, cls, handle, width, height, pixel_format, image, result, 1);
}

JNIEXPORT jint JNICALL Java_com_bralevex_Venus_setAvatarConfig__ILjava_lang_String_2I(JNIEnv *env, jclass cls,
                                                                                     jint handle, jstring key,
                                                                                     jint value) {
    char text[32];
    snprintf(text, sizeof text, "%d", value);
    return set_config(env, cls, handle, KIND_AVATAR, key, text);
}

JNIEXPORT jint JNICALL Java_com_bralevex_Venus_setAvatarConfig__ILjava_lang_String_2F(JNIEnv *env, jclass cls,
                                                                                     jint handle, jstring key,
                                                                                     jfloat value) {
    char text[32];
    snprintf(text, sizeof text, "%.9g", value);
    return set_config(env, cls, handle, KIND_AVATAR, key, text);
}

JNIEXPORT jint JNICALL Java_com_bralevex_Venus_setAvatarConfig__ILjava_lang_String_2Ljava_lang_String_2(
        JNIEnv *env, jclass cls, jint handle, jstring key, jstring value) {
    const char *v = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
    jint rc = set_config(env, cls, handle, KIND_AVATAR, key, v ? v : "");
    if (v)
        (*env)->ReleaseStringUTFChars(env, value, v);
    return rc;
}
