/*
 * Stand-in for the native crash library libbreakpad (the natives GCrashReportInterface calls).
 * It keeps what it is given (app version, dump folder, submit config, application state; any of
 * them may be null) and writes the Java crash reports it is handed into the dump folder, one file
 * named by the report's id, with the app version and application state it last got.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static char *g_app_version = NULL;
static char *g_dump_dir = NULL;
static char *g_submit_config = NULL;
static char *g_application_state = NULL;

/* Replaces *slot with a copy of value (NULL for a null string). */
static void keep(JNIEnv *env, jstring value, char **slot)
{
    char *copy = NULL;
    if (value != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
        if (chars != NULL) {
            copy = strdup(chars);
            (*env)->ReleaseStringUTFChars(env, value, chars);
        }
    }
    pthread_mutex_lock(&g_lock);
    free(*slot);
    *slot = copy;
    pthread_mutex_unlock(&g_lock);
}

static const char *or_empty(const char *value)
{
    return value != NULL ? value : "";
}

JNIEXPORT void JNICALL
Java_com_ralbelio_crashreport_GCrashReportInterface_SetAppVersion(JNIEnv *env, jclass cls, jstring version)
{
    keep(env, version, &g_app_version);
}

JNIEXPORT void JNICALL
Java_com_ralbelio_crashreport_GCrashReportInterface_SetDumpSaveDir(JNIEnv *env, jclass cls, jstring path)
{
    keep(env, path, &g_dump_dir);
}

JNIEXPORT jint JNICALL
Java_com_ralbelio_crashreport_GCrashReportInterface_InitCrashSubmitDataConfig(JNIEnv *env, jclass cls, jstring content)
{
    keep(env, content, &g_submit_config);
    return g_submit_config != NULL ? 0 : -1;
}

JNIEXPORT jint JNICALL
Java_com_ralbelio_crashreport_GCrashReportInterface_InvokeCrashHandler(JNIEnv *env, jclass cls)
{
    return 0;
}

JNIEXPORT void JNICALL
Java_com_ralbelio_crashreport_GCrashReportInterface_GCrashReleaseExceptionHandler(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL
Java_com_ralbelio_crashreport_GCrashReportInterface_UpdateApplicationState(JNIEnv *env, jclass cls, jstring state)
{
    keep(env, state, &g_application_state);
}

JNIEXPORT void JNICALL
Java_com_ralbelio_crashreport_GCrashReportInterface_JavaCrashContent(JNIEnv *env, jclass cls, jstring content, jstring crashId)
{
    char *text = NULL;
    char *id = NULL;
    keep(env, content, &text);
    keep(env, crashId, &id);

    pthread_mutex_lock(&g_lock);
    if (g_dump_dir != NULL && g_dump_dir[0] != '\0' && id != NULL) {
        size_t size = strlen(g_dump_dir) + strlen(id) + 8;
        char *path = malloc(size);
        if (path != NULL) {
            snprintf(path, size, "%s/%s.txt", g_dump_dir, id);
            FILE *file = fopen(path, "w");
            if (file != NULL) {
                fprintf(file, "app_version: %s\napplication_state: %s\n\n%s",
                        or_empty(g_app_version), or_empty(g_application_state), or_empty(text));
                fclose(file);
            }
            free(path);
        }
    }
    pthread_mutex_unlock(&g_lock);
    free(text);
    free(id);
}
