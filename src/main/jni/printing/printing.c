/*
 * Native library "printing": the checksum that POSNET fiscal-printer frames carry
 * (STX <command> '#' <checksum> ETX). Declared by
 * pl.zallatia.android.wapromobile.printing.fiskalPrinter.FiscalPrinterPosnetProtocol:
 *   static native String checksum(String text);
 *   static native String checksumFromBytes(byte[] bytes, int length);
 * The checksum is CRC-16/CCITT (polynomial 0x1021, initial value 0) over the command bytes,
 * written as four upper-case hex digits (buildCommand leaves room for exactly four).
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static unsigned short crc16_ccitt(const unsigned char *data, size_t length)
{
    unsigned short crc = 0;
    size_t i;
    int bit;
    for (i = 0; i < length; i++) {
        crc ^= (unsigned short) (data[i] << 8);
        for (bit = 0; bit < 8; bit++)
            crc = (crc & 0x8000) ? (unsigned short) ((crc << 1) ^ 0x1021) : (unsigned short) (crc << 1);
    }
    return crc;
}

static jstring to_hex(JNIEnv *env, unsigned short crc)
{
    char hex[5];
    snprintf(hex, sizeof hex, "%04X", crc);
    return (*env)->NewStringUTF(env, hex);
}

JNIEXPORT jstring JNICALL
Java_pl_zallatia_android_wapromobile_printing_fiskalPrinter_FiscalPrinterPosnetProtocol_checksum(
        JNIEnv *env, jclass clazz, jstring text)
{
    const char *chars;
    jstring result;
    if (text == NULL)
        return NULL;
    chars = (*env)->GetStringUTFChars(env, text, NULL);
    if (chars == NULL)
        return NULL;
    result = to_hex(env, crc16_ccitt((const unsigned char *) chars, strlen(chars)));
    (*env)->ReleaseStringUTFChars(env, text, chars);
    return result;
}

JNIEXPORT jstring JNICALL
Java_pl_zallatia_android_wapromobile_printing_fiskalPrinter_FiscalPrinterPosnetProtocol_checksumFromBytes(
        JNIEnv *env, jclass clazz, jbyteArray bytes, jint length)
{
    jbyte *data;
    jsize size;
    jstring result;
    if (bytes == NULL)
        return NULL;
    size = (*env)->GetArrayLength(env, bytes);
    if (length < 0 || length > size)
        return NULL;
    data = (*env)->GetByteArrayElements(env, bytes, NULL);
    if (data == NULL)
        return NULL;
    result = to_hex(env, crc16_ccitt((const unsigned char *) data, (size_t) length));
    (*env)->ReleaseByteArrayElements(env, bytes, data, JNI_ABORT);
    return result;
}
