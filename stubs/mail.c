/*
 * Stand-in for the native library "mail" (mail.dll) behind gjo.dll.Mail, which hands a list of
 * files, separated by ';', to the Windows mail client. It sends nothing: it records the files it
 * was asked to send, one line a request, in the log named by STUBS_LOG (default: stubs.log in the
 * working directory), as the rundll32.exe stand-in does. Built into target/libmail.so by the build.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

JNIEXPORT void JNICALL Java_gjo_dll_Mail_send(JNIEnv *env, jobject self, jstring files)
{
    const char *log = getenv("STUBS_LOG");
    const char *names = (*env)->GetStringUTFChars(env, files, NULL);
    FILE *f = fopen(log != NULL ? log : "stubs.log", "a");
    if (f != NULL) {
        fprintf(f, "mail send: %s\n", names);
        fclose(f);
    }
    (*env)->ReleaseStringUTFChars(env, files, names);
}
