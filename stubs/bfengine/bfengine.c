/*
 * STAND-IN for the garbage engine's native library "bfengine", which cannot be had here. It is a
 * small working replacement, built on the machine by the Maven build (so it loads on Arm and
 * x86), with only the natives the app calls through com.renvevia.sdks.RenveViaGarbageEngine:
 *   loadStrApk(apkPath)   reads the string table of every classes*.dex in the APK and keeps it;
 *   checkClearPaths(names) returns the names that occur in one of the kept strings (never null);
 *   clearStrList()        forgets the kept strings.
 * The APK is read with zlib; the dex string table as the dex format lays it out.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <zlib.h>

static char **strings;
static size_t string_count, string_capacity;

static void keep_string(const char *text, size_t length) {
    if (string_count == string_capacity) {
        size_t capacity = string_capacity ? string_capacity * 2 : 1024;
        char **grown = realloc(strings, capacity * sizeof(char *));
        if (!grown) return;
        strings = grown;
        string_capacity = capacity;
    }
    char *copy = malloc(length + 1);
    if (!copy) return;
    memcpy(copy, text, length);
    copy[length] = 0;
    strings[string_count++] = copy;
}

static void clear_strings(void) {
    for (size_t i = 0; i < string_count; i++) free(strings[i]);
    free(strings);
    strings = NULL;
    string_count = string_capacity = 0;
}

static uint32_t u32(const unsigned char *p) { return p[0] | p[1] << 8 | p[2] << 16 | (uint32_t) p[3] << 24; }
static uint16_t u16(const unsigned char *p) { return p[0] | p[1] << 8; }

/* Keeps every string of one dex file's string table. */
static void read_dex(const unsigned char *dex, size_t size) {
    if (size < 0x70 || memcmp(dex, "dex\n", 4) != 0) return;
    uint32_t count = u32(dex + 0x38), offset = u32(dex + 0x3C);
    if (offset > size || count > (size - offset) / 4) return;
    for (uint32_t i = 0; i < count; i++) {
        size_t data = u32(dex + offset + 4 * i);
        /* string_data_item: the UTF-16 length as uleb128, then MUTF-8 bytes ending in 0 */
        while (data < size && (dex[data] & 0x80)) data++;
        data++;
        if (data >= size) continue;
        const unsigned char *end = memchr(dex + data, 0, size - data);
        if (end) keep_string((const char *) dex + data, end - (dex + data));
    }
}

/* Walks the zip's central directory and reads each classes*.dex entry. */
static int read_apk(const char *path) {
    FILE *file = fopen(path, "rb");
    if (!file) return 0;
    fseek(file, 0, SEEK_END);
    long size = ftell(file);
    fseek(file, 0, SEEK_SET);
    unsigned char *zip = size > 0 ? malloc(size) : NULL;
    int ok = zip && fread(zip, 1, size, file) == (size_t) size;
    fclose(file);
    if (!ok) { free(zip); return 0; }
    long eocd = size - 22;
    while (eocd >= 0 && u32(zip + eocd) != 0x06054b50) eocd--;
    int dex_files = 0;
    if (eocd >= 0) {
        uint16_t entries = u16(zip + eocd + 10);
        size_t entry = u32(zip + eocd + 16);
        for (uint16_t n = 0; n < entries && entry + 46 <= (size_t) size && u32(zip + entry) == 0x02014b50; n++) {
            uint16_t method = u16(zip + entry + 10), name_length = u16(zip + entry + 28);
            uint32_t packed = u32(zip + entry + 20), plain = u32(zip + entry + 24), local = u32(zip + entry + 42);
            const char *name = (const char *) zip + entry + 46;
            entry += 46 + name_length + u16(zip + entry + 30) + u16(zip + entry + 32);
            if (name_length < 11 || strncmp(name, "classes", 7) != 0 || strncmp(name + name_length - 4, ".dex", 4) != 0)
                continue;
            if (local + 30 > (size_t) size) continue;
            size_t start = local + 30 + u16(zip + local + 26) + u16(zip + local + 28);
            if (start + packed > (size_t) size) continue;
            unsigned char *dex = malloc(plain ? plain : 1);
            if (!dex) continue;
            if (method == 0 && packed == plain) {
                memcpy(dex, zip + start, plain);
            } else if (method == 8) {
                z_stream stream;
                memset(&stream, 0, sizeof stream);
                stream.next_in = zip + start;
                stream.avail_in = packed;
                stream.next_out = dex;
                stream.avail_out = plain;
                if (inflateInit2(&stream, -MAX_WBITS) != Z_OK) { free(dex); continue; }
                int result = inflate(&stream, Z_FINISH);
                inflateEnd(&stream);
                if (result != Z_STREAM_END) { free(dex); continue; }
            } else {
                free(dex);
                continue;
            }
            read_dex(dex, plain);
            free(dex);
            dex_files++;
        }
    }
    free(zip);
    return dex_files > 0;
}

JNIEXPORT jboolean JNICALL Java_com_renvevia_sdks_RenveViaGarbageEngine_loadStrApk(JNIEnv *env, jclass cls, jstring apk) {
    if (!apk) return JNI_FALSE;
    const char *path = (*env)->GetStringUTFChars(env, apk, NULL);
    int loaded = read_apk(path);
    (*env)->ReleaseStringUTFChars(env, apk, path);
    return loaded ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_renvevia_sdks_RenveViaGarbageEngine_clearStrList(JNIEnv *env, jclass cls) {
    clear_strings();
}

JNIEXPORT jobjectArray JNICALL Java_com_renvevia_sdks_RenveViaGarbageEngine_checkClearPaths(JNIEnv *env, jclass cls, jobjectArray names) {
    jsize count = names ? (*env)->GetArrayLength(env, names) : 0;
    jstring *found = malloc((count ? count : 1) * sizeof(jstring));
    jsize found_count = 0;
    for (jsize i = 0; found && i < count; i++) {
        jstring name = (*env)->GetObjectArrayElement(env, names, i);
        if (!name) continue;
        const char *text = (*env)->GetStringUTFChars(env, name, NULL);
        int occurs = 0;
        for (size_t s = 0; !occurs && s < string_count; s++) occurs = strstr(strings[s], text) != NULL;
        (*env)->ReleaseStringUTFChars(env, name, text);
        if (occurs) found[found_count++] = name;
        else (*env)->DeleteLocalRef(env, name);
    }
    jobjectArray result = (*env)->NewObjectArray(env, found_count, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (jsize i = 0; result && i < found_count; i++) (*env)->SetObjectArrayElement(env, result, i, found[i]);
    free(found);
    return result;
}
