/* Stand-in for the native library "utils-lib" (libutils-lib.so, not in the repo) behind
 * ltd.simpledesign.encryptlib.EncryptUtils: encode turns each UTF-16 unit, mixed with a fixed
 * key, into four hex digits; decode reverses it. Each four-digit group stands alone, so text that
 * is cut into pieces at a multiple of four digits decodes piece by piece. */
#include <jni.h>
#include <stdlib.h>

#define KEY 0x5a3c

static const char HEX[] = "0123456789abcdef";

static int hex_value(char c) {
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    return -1;
}

JNIEXPORT jstring JNICALL
Java_ltd_simpledesign_encryptlib_EncryptUtils_encode(JNIEnv *env, jobject self, jobject context, jstring text) {
    if (text == NULL) return NULL;
    jsize n = (*env)->GetStringLength(env, text);
    const jchar *in = (*env)->GetStringChars(env, text, NULL);
    char *out = malloc((size_t) n * 4 + 1);
    if (in == NULL || out == NULL) {
        if (in != NULL) (*env)->ReleaseStringChars(env, text, in);
        free(out);
        return NULL;
    }
    for (jsize i = 0; i < n; i++) {
        unsigned v = (unsigned) (in[i] ^ KEY);
        out[i * 4] = HEX[(v >> 12) & 15];
        out[i * 4 + 1] = HEX[(v >> 8) & 15];
        out[i * 4 + 2] = HEX[(v >> 4) & 15];
        out[i * 4 + 3] = HEX[v & 15];
    }
    out[n * 4] = '\0';
    (*env)->ReleaseStringChars(env, text, in);
    jstring result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}

JNIEXPORT jstring JNICALL
Java_ltd_simpledesign_encryptlib_EncryptUtils_decode(JNIEnv *env, jobject self, jobject context, jstring text) {
    if (text == NULL) return NULL;
    jsize n = (*env)->GetStringLength(env, text);
    const jchar *in = (*env)->GetStringChars(env, text, NULL);
    jsize m = n / 4;
    jchar *out = malloc((size_t) (m > 0 ? m : 1) * sizeof(jchar));
    if (in == NULL || out == NULL) {
        if (in != NULL) (*env)->ReleaseStringChars(env, text, in);
        free(out);
        return NULL;
    }
    jsize count = 0;
    for (jsize i = 0; i < m; i++) {
        unsigned v = 0;
        int ok = 1;
        for (int k = 0; k < 4; k++) {
            jchar c = in[i * 4 + k];
            int d = c < 128 ? hex_value((char) c) : -1;
            if (d < 0) { ok = 0; break; }
            v = (v << 4) | (unsigned) d;
        }
        if (!ok) break;
        out[count++] = (jchar) (v ^ KEY);
    }
    (*env)->ReleaseStringChars(env, text, in);
    jstring result = (*env)->NewString(env, out, count);
    free(out);
    return result;
}
