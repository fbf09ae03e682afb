/*
 * JNI side of ZallaTia.SQLite3.SQLite3 over the system libsqlite3.
 * The connection handle is kept in the Java field _nativeHandle (isOpen() reads it); statement
 * handles are sqlite3_stmt pointers passed to and from Java as long values.
 */
#include <jni.h>
#include <sqlite3.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <stdio.h>

/* Why the last open failed; there is no connection to ask then. */
static char openError[512];

#define STMT(s) ((sqlite3_stmt *)(intptr_t)(s))

static jfieldID handleField(JNIEnv *env, jobject self)
{
    jclass cls = (*env)->GetObjectClass(env, self);
    return (*env)->GetFieldID(env, cls, "_nativeHandle", "J");
}

static sqlite3 *getDb(JNIEnv *env, jobject self)
{
    return (sqlite3 *)(intptr_t)(*env)->GetLongField(env, self, handleField(env, self));
}

static void setDb(JNIEnv *env, jobject self, sqlite3 *db)
{
    (*env)->SetLongField(env, self, handleField(env, self), (jlong)(intptr_t)db);
}

/* Java strings are handed over as UTF-8 taken from UTF-16, so characters outside the BMP survive. */
static char *toUtf8(JNIEnv *env, jstring s, int *len)
{
    const jchar *chars = (*env)->GetStringChars(env, s, NULL);
    jsize n = (*env)->GetStringLength(env, s);
    char *out = malloc((size_t)n * 3 + 1);
    int o = 0;
    for (jsize i = 0; i < n; i++) {
        uint32_t c = chars[i];
        if (c >= 0xD800 && c <= 0xDBFF && i + 1 < n && chars[i + 1] >= 0xDC00 && chars[i + 1] <= 0xDFFF) {
            c = 0x10000 + ((c - 0xD800) << 10) + (chars[i + 1] - 0xDC00);
            i++;
        }
        if (c < 0x80) out[o++] = (char)c;
        else if (c < 0x800) { out[o++] = (char)(0xC0 | (c >> 6)); out[o++] = (char)(0x80 | (c & 0x3F)); }
        else if (c < 0x10000) { out[o++] = (char)(0xE0 | (c >> 12)); out[o++] = (char)(0x80 | ((c >> 6) & 0x3F)); out[o++] = (char)(0x80 | (c & 0x3F)); }
        else { out[o++] = (char)(0xF0 | (c >> 18)); out[o++] = (char)(0x80 | ((c >> 12) & 0x3F)); out[o++] = (char)(0x80 | ((c >> 6) & 0x3F)); out[o++] = (char)(0x80 | (c & 0x3F)); }
    }
    out[o] = 0;
    (*env)->ReleaseStringChars(env, s, chars);
    if (len) *len = o;
    return out;
}

/* SQLite text is UTF-8; it is returned through its UTF-16 form so that any character reads right. */
static jstring fromText16(JNIEnv *env, const void *text16, int bytes)
{
    if (text16 == NULL) return NULL;
    return (*env)->NewString(env, (const jchar *)text16, bytes / 2);
}

static jstring fromUtf8(JNIEnv *env, const char *s)
{
    return s == NULL ? NULL : (*env)->NewStringUTF(env, s);
}

JNIEXPORT jboolean JNICALL Java_ZallaTia_SQLite3_SQLite3_sqlite3Open(JNIEnv *env, jobject self, jstring fileName)
{
    sqlite3 *old = getDb(env, self);
    if (old != NULL) {
        sqlite3_close_v2(old);
        setDb(env, self, NULL);
    }
    char *name = toUtf8(env, fileName, NULL);
    sqlite3 *db = NULL;
    int rc = sqlite3_open_v2(name, &db, SQLITE_OPEN_READWRITE | SQLITE_OPEN_CREATE | SQLITE_OPEN_FULLMUTEX, NULL);
    free(name);
    if (rc != SQLITE_OK) {
        /* The reason is kept so that sqlite3Errmsg can still tell why the open failed. */
        snprintf(openError, sizeof openError, "%s", db != NULL ? sqlite3_errmsg(db) : sqlite3_errstr(rc));
        if (db != NULL) sqlite3_close_v2(db);
        return JNI_FALSE;
    }
    openError[0] = 0;
    sqlite3_busy_timeout(db, 5000);
    setDb(env, self, db);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_ZallaTia_SQLite3_SQLite3_sqlite3Close(JNIEnv *env, jobject self)
{
    sqlite3 *db = getDb(env, self);
    if (db == NULL) return JNI_TRUE;
    int rc = sqlite3_close(db);
    if (rc != SQLITE_OK) return JNI_FALSE;
    setDb(env, self, NULL);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_ZallaTia_SQLite3_SQLite3_sqlite3Interrupt(JNIEnv *env, jobject self)
{
    sqlite3 *db = getDb(env, self);
    if (db != NULL) sqlite3_interrupt(db);
}

JNIEXPORT jstring JNICALL Java_ZallaTia_SQLite3_SQLite3_sqlite3Errmsg(JNIEnv *env, jobject self)
{
    sqlite3 *db = getDb(env, self);
    if (db == NULL) return (*env)->NewStringUTF(env, openError);
    const jchar *msg = sqlite3_errmsg16(db);
    jsize n = 0;
    while (msg[n] != 0) n++;
    return (*env)->NewString(env, msg, n);
}

JNIEXPORT jstring JNICALL Java_ZallaTia_SQLite3_SQLite3_sqlite3GetVersion(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, sqlite3_libversion());
}

JNIEXPORT jlong JNICALL Java_ZallaTia_SQLite3_SQLite3_sqlite3Prepare(JNIEnv *env, jobject self, jstring sql)
{
    sqlite3 *db = getDb(env, self);
    if (db == NULL || sql == NULL) return 0;
    int len = 0;
    char *text = toUtf8(env, sql, &len);
    sqlite3_stmt *stmt = NULL;
    int rc = sqlite3_prepare_v2(db, text, len + 1, &stmt, NULL);
    free(text);
    if (rc != SQLITE_OK || stmt == NULL) {
        if (stmt != NULL) sqlite3_finalize(stmt);
        return 0;
    }
    return (jlong)(intptr_t)stmt;
}

JNIEXPORT jint JNICALL Java_ZallaTia_SQLite3_SQLite3_sqlite3Step(JNIEnv *env, jobject self, jlong s)
{
    if (s == 0) return SQLITE_MISUSE;
    return sqlite3_step(STMT(s));
}

JNIEXPORT jint JNICALL Java_ZallaTia_SQLite3_SQLite3_sqlite3ColumnCount(JNIEnv *env, jobject self, jlong s)
{
    return s == 0 ? 0 : sqlite3_column_count(STMT(s));
}

JNIEXPORT void JNICALL Java_ZallaTia_SQLite3_SQLite3_sqlite3Reset(JNIEnv *env, jobject self, jlong s)
{
    if (s != 0) sqlite3_reset(STMT(s));
}

JNIEXPORT void JNICALL Java_ZallaTia_SQLite3_SQLite3_sqlite3Finalize(JNIEnv *env, jobject self, jlong s)
{
    if (s != 0) sqlite3_finalize(STMT(s));
}

JNIEXPORT jint JNICALL Java_ZallaTia_SQLite3_SQLite3_sqlite3GetInt(JNIEnv *env, jobject self, jlong s, jint i)
{
    return sqlite3_column_int(STMT(s), i);
}

JNIEXPORT jdouble JNICALL Java_ZallaTia_SQLite3_SQLite3_sqlite3GetDouble(JNIEnv *env, jobject self, jlong s, jint i)
{
    return sqlite3_column_double(STMT(s), i);
}

JNIEXPORT jstring JNICALL Java_ZallaTia_SQLite3_SQLite3_sqlite3GetString(JNIEnv *env, jobject self, jlong s, jint i)
{
    const void *text = sqlite3_column_text16(STMT(s), i);
    if (text == NULL) return NULL;
    return fromText16(env, text, sqlite3_column_bytes16(STMT(s), i));
}

JNIEXPORT jbyteArray JNICALL Java_ZallaTia_SQLite3_SQLite3_sqlite3GetBlob(JNIEnv *env, jobject self, jlong s, jint i)
{
    const void *blob = sqlite3_column_blob(STMT(s), i);
    int n = sqlite3_column_bytes(STMT(s), i);
    if (blob == NULL && sqlite3_column_type(STMT(s), i) == SQLITE_NULL) return NULL;
    jbyteArray result = (*env)->NewByteArray(env, n);
    if (n > 0) (*env)->SetByteArrayRegion(env, result, 0, n, (const jbyte *)blob);
    return result;
}

JNIEXPORT jstring JNICALL Java_ZallaTia_SQLite3_SQLite3_sqlite3ColumnName(JNIEnv *env, jobject self, jlong s, jint i)
{
    return fromUtf8(env, sqlite3_column_name(STMT(s), i));
}

/* The name of the result column as the query gives it (its AS alias, if any). */
JNIEXPORT jstring JNICALL Java_ZallaTia_SQLite3_SQLite3_sqlite3AliasColumnName(JNIEnv *env, jobject self, jlong s, jint i)
{
    return fromUtf8(env, sqlite3_column_name(STMT(s), i));
}

JNIEXPORT jint JNICALL Java_ZallaTia_SQLite3_SQLite3_sqlite3ColumnType(JNIEnv *env, jobject self, jlong s, jint i)
{
    /* SQLITE_INTEGER 1, SQLITE_FLOAT 2, SQLITE_TEXT 3, SQLITE_BLOB 4, SQLITE_NULL 5: the codes SQLite3.java uses. */
    return sqlite3_column_type(STMT(s), i);
}

/* The table the first result column comes from (null for an expression). */
JNIEXPORT jstring JNICALL Java_ZallaTia_SQLite3_SQLite3_sqlite3TableName(JNIEnv *env, jobject self, jlong s)
{
    if (sqlite3_column_count(STMT(s)) == 0) return NULL;
    return fromUtf8(env, sqlite3_column_table_name(STMT(s), 0));
}

JNIEXPORT jint JNICALL Java_ZallaTia_SQLite3_SQLite3_sqlite3ParameterIndex(JNIEnv *env, jobject self, jlong s, jstring name)
{
    if (name == NULL) return 0;
    char *n = toUtf8(env, name, NULL);
    int index = sqlite3_bind_parameter_index(STMT(s), n);
    free(n);
    return index;
}

JNIEXPORT jint JNICALL Java_ZallaTia_SQLite3_SQLite3_sqlite3ParameterCount(JNIEnv *env, jobject self, jlong s)
{
    return sqlite3_bind_parameter_count(STMT(s));
}

JNIEXPORT jstring JNICALL Java_ZallaTia_SQLite3_SQLite3_sqlite3ParameterName(JNIEnv *env, jobject self, jlong s, jint i)
{
    return fromUtf8(env, sqlite3_bind_parameter_name(STMT(s), i));
}

JNIEXPORT jboolean JNICALL Java_ZallaTia_SQLite3_SQLite3_sqlite3BindString(JNIEnv *env, jobject self, jlong s, jint i, jstring value)
{
    if (value == NULL) return sqlite3_bind_null(STMT(s), i) == SQLITE_OK;
    int len = 0;
    char *text = toUtf8(env, value, &len);
    int rc = sqlite3_bind_text(STMT(s), i, text, len, SQLITE_TRANSIENT);
    free(text);
    return rc == SQLITE_OK;
}

static int bindBytes(JNIEnv *env, jlong s, jint i, jbyteArray value, jint offset, jint count, int asText)
{
    jsize total = (*env)->GetArrayLength(env, value);
    if (offset < 0 || count < 0 || offset + count > total) return 0;
    jbyte *bytes = (*env)->GetByteArrayElements(env, value, NULL);
    int rc = asText
        ? sqlite3_bind_text(STMT(s), i, (const char *)bytes + offset, count, SQLITE_TRANSIENT)
        : sqlite3_bind_blob(STMT(s), i, bytes + offset, count, SQLITE_TRANSIENT);
    (*env)->ReleaseByteArrayElements(env, value, bytes, JNI_ABORT);
    return rc == SQLITE_OK;
}

JNIEXPORT jboolean JNICALL Java_ZallaTia_SQLite3_SQLite3_sqlite3BindBlob(JNIEnv *env, jobject self, jlong s, jint i, jbyteArray value, jint offset, jint count)
{
    return bindBytes(env, s, i, value, offset, count, 0) ? JNI_TRUE : JNI_FALSE;
}

/* The bytes (UTF-8) are stored as TEXT. */
JNIEXPORT jboolean JNICALL Java_ZallaTia_SQLite3_SQLite3_sqlite3BindBlobString(JNIEnv *env, jobject self, jlong s, jint i, jbyteArray value, jint offset, jint count)
{
    return bindBytes(env, s, i, value, offset, count, 1) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_ZallaTia_SQLite3_SQLite3_sqlite3BindInt(JNIEnv *env, jobject self, jlong s, jint i, jint value)
{
    return sqlite3_bind_int(STMT(s), i, value) == SQLITE_OK;
}

JNIEXPORT jboolean JNICALL Java_ZallaTia_SQLite3_SQLite3_sqlite3BindDouble(JNIEnv *env, jobject self, jlong s, jint i, jdouble value)
{
    return sqlite3_bind_double(STMT(s), i, value) == SQLITE_OK;
}

JNIEXPORT jboolean JNICALL Java_ZallaTia_SQLite3_SQLite3_sqlite3BindNull(JNIEnv *env, jobject self, jlong s, jint i)
{
    return sqlite3_bind_null(STMT(s), i) == SQLITE_OK;
}
