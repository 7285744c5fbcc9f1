/*
 * Stand-in for the native heartbeat library "tapsdkcore" that TapHeartbeatRemote calls through
 * JNI. The real library reports heartbeats to the SDK's servers; this one sends nothing. It keeps
 * the state that the calls give it (started with its parameters, foreground or background, the
 * logged-in open id, the last config, the extra params merged by key) and writes it after each
 * call to heartbeat_state.json under the "data_dir" that the start parameters name.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_EXTRA 64

static int started, foreground;
static char *params, *config, *open_id, *data_dir;
static char *extra_keys[MAX_EXTRA], *extra_values[MAX_EXTRA];
static int extra_count;

static char *copy(JNIEnv *env, jstring text) {
    if (text == NULL) return NULL;
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    char *result = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
    return result;
}

static void replace(char **slot, char *value) {
    free(*slot);
    *slot = value;
}

/* Reads a JSON string that starts at *p (just after its opening quote), unescaping it. */
static char *read_string(const char **p) {
    char *out = malloc(strlen(*p) + 1), *o = out;
    while (**p && **p != '"') {
        if (**p == '\\' && (*p)[1]) (*p)++;
        *o++ = *(*p)++;
    }
    if (**p == '"') (*p)++;
    *o = 0;
    return out;
}

/* The string value of "key" anywhere in json, or NULL. */
static char *find_string(const char *json, const char *key) {
    char pattern[64];
    snprintf(pattern, sizeof pattern, "\"%s\":\"", key);
    const char *at = json ? strstr(json, pattern) : NULL;
    if (at == NULL) return NULL;
    at += strlen(pattern);
    return read_string(&at);
}

/* Merges a flat object of string values into the extra params, later values winning. */
static void merge_extra(const char *json) {
    const char *p = json;
    while (p && (p = strchr(p, '"')) != NULL) {
        p++;
        char *key = read_string(&p);
        while (*p == ':' || *p == ' ') p++;
        if (*p != '"') { free(key); continue; }
        p++;
        char *value = read_string(&p);
        int i;
        for (i = 0; i < extra_count && strcmp(extra_keys[i], key) != 0; i++) {}
        if (i < extra_count) {
            free(key);
            replace(&extra_values[i], value);
        } else if (extra_count < MAX_EXTRA) {
            extra_keys[extra_count] = key;
            extra_values[extra_count++] = value;
        } else {
            free(key);
            free(value);
        }
    }
}

static void write_quoted(FILE *file, const char *text) {
    fputc('"', file);
    for (const char *c = text; c && *c; c++) {
        if (*c == '"' || *c == '\\') fputc('\\', file);
        fputc(*c, file);
    }
    fputc('"', file);
}

static void save(void) {
    if (data_dir == NULL) return;
    char path[4096];
    snprintf(path, sizeof path, "%s/heartbeat_state.json", data_dir);
    FILE *file = fopen(path, "w");
    if (file == NULL) return;
    fprintf(file, "{\"started\":%s,\"foreground\":%s,\"open_id\":", started ? "true" : "false", foreground ? "true" : "false");
    if (open_id) write_quoted(file, open_id); else fputs("null", file);
    fprintf(file, ",\"params\":%s,\"config\":%s,\"extra\":{", params ? params : "null", config ? config : "null");
    for (int i = 0; i < extra_count; i++) {
        if (i) fputc(',', file);
        write_quoted(file, extra_keys[i]);
        fputc(':', file);
        write_quoted(file, extra_values[i]);
    }
    fputs("}}\n", file);
    fclose(file);
}

#define REMOTE(name) Java_com_taptap_sdk_heartbeat_internal_TapHeartbeatRemote_##name

JNIEXPORT jint JNICALL REMOTE(onAppStarted)(JNIEnv *env, jobject self, jstring json) {
    replace(&params, copy(env, json));
    replace(&data_dir, find_string(params, "data_dir"));
    char *id = find_string(params, "open_id");
    if (id) replace(&open_id, id);
    started = 1;
    foreground = 1;
    save();
    return 0;
}

JNIEXPORT void JNICALL REMOTE(onAppStopped)(JNIEnv *env, jobject self) { started = 0; save(); }

JNIEXPORT void JNICALL REMOTE(onForeground)(JNIEnv *env, jobject self) { foreground = 1; save(); }

JNIEXPORT void JNICALL REMOTE(onBackground)(JNIEnv *env, jobject self) { foreground = 0; save(); }

JNIEXPORT void JNICALL REMOTE(onLogin)(JNIEnv *env, jobject self, jstring json) {
    char *text = copy(env, json);
    replace(&open_id, find_string(text, "open_id"));
    free(text);
    save();
}

JNIEXPORT void JNICALL REMOTE(onLogout)(JNIEnv *env, jobject self) { replace(&open_id, NULL); save(); }

JNIEXPORT void JNICALL REMOTE(updateConfig)(JNIEnv *env, jobject self, jstring json) {
    replace(&config, copy(env, json));
    save();
}

JNIEXPORT void JNICALL REMOTE(setExtraParams)(JNIEnv *env, jobject self, jstring json) {
    char *text = copy(env, json);
    merge_extra(text);
    free(text);
    save();
}
