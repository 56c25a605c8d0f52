/*
 * Stands in for libjniPdfium, the native PDFium renderer of the PDF viewer, which cannot be had.
 * Each native method of com.syrotro.pdfium.PdfiumCore is handed on, with the same arguments, to
 * the static method of the same name in pdfium.PdfiumBridge (stubs/pdfium), which does the work
 * with Apache PDFBox. Built by the build (exec-maven-plugin, gcc) into target/native.
 */
#include <jni.h>

static jclass bridge(JNIEnv *env) {
    return (*env)->FindClass(env, "pdfium/PdfiumBridge");
}

static jmethodID method(JNIEnv *env, jclass c, const char *name, const char *sig) {
    return c == NULL ? NULL : (*env)->GetStaticMethodID(env, c, name, sig);
}

JNIEXPORT jlong JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeOpenDocument(JNIEnv *env, jobject thiz, jint fd, jobject password) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeOpenDocument", "(ILjava/lang/String;)J");
    if (m == NULL) return 0;
    return (*env)->CallStaticLongMethod(env, c, m, fd, password);
}

JNIEXPORT jlong JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeOpenMemDocument(JNIEnv *env, jobject thiz, jobject data, jobject password) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeOpenMemDocument", "([BLjava/lang/String;)J");
    if (m == NULL) return 0;
    return (*env)->CallStaticLongMethod(env, c, m, data, password);
}

JNIEXPORT jobject JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeLoadPages(JNIEnv *env, jobject thiz, jlong docPrt, jint fromIndex, jint toIndex) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeLoadPages", "(JII)[J");
    if (m == NULL) return NULL;
    return (*env)->CallStaticObjectMethod(env, c, m, docPrt, fromIndex, toIndex);
}

JNIEXPORT jlong JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeLoadPage(JNIEnv *env, jobject thiz, jlong docPrt, jint pageIndex) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeLoadPage", "(JI)J");
    if (m == NULL) return 0;
    return (*env)->CallStaticLongMethod(env, c, m, docPrt, pageIndex);
}

JNIEXPORT jlong JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeLoadTextPage(JNIEnv *env, jobject thiz, jlong pagePtr, jint pindex) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeLoadTextPage", "(JI)J");
    if (m == NULL) return 0;
    return (*env)->CallStaticLongMethod(env, c, m, pagePtr, pindex);
}

JNIEXPORT jlong JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeLoadTextPageByPagePtr(JNIEnv *env, jobject thiz, jlong pagePtr) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeLoadTextPageByPagePtr", "(J)J");
    if (m == NULL) return 0;
    return (*env)->CallStaticLongMethod(env, c, m, pagePtr);
}

JNIEXPORT jobject JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeLoadTextPages(JNIEnv *env, jobject thiz, jlong docPtr, jint fromIndex, jint toIndex) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeLoadTextPages", "(JII)[J");
    if (m == NULL) return NULL;
    return (*env)->CallStaticObjectMethod(env, c, m, docPtr, fromIndex, toIndex);
}

JNIEXPORT void JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeClosePage(JNIEnv *env, jobject thiz, jlong pagePtr) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeClosePage", "(J)V");
    if (m == NULL) return;
    (*env)->CallStaticVoidMethod(env, c, m, pagePtr);
}

JNIEXPORT void JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeClosePages(JNIEnv *env, jobject thiz, jobject pagePtrs) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeClosePages", "([J)V");
    if (m == NULL) return;
    (*env)->CallStaticVoidMethod(env, c, m, pagePtrs);
}

JNIEXPORT void JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeCloseDocument(JNIEnv *env, jobject thiz, jlong docPtr) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeCloseDocument", "(J)V");
    if (m == NULL) return;
    (*env)->CallStaticVoidMethod(env, c, m, docPtr);
}

JNIEXPORT void JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeCloseTextPage(JNIEnv *env, jobject thiz, jlong textPagePtr) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeCloseTextPage", "(J)V");
    if (m == NULL) return;
    (*env)->CallStaticVoidMethod(env, c, m, textPagePtr);
}

JNIEXPORT void JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeCloseTextPages(JNIEnv *env, jobject thiz, jobject textPagesPtr) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeCloseTextPages", "([J)V");
    if (m == NULL) return;
    (*env)->CallStaticVoidMethod(env, c, m, textPagesPtr);
}

JNIEXPORT jint JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeGetPageWidthPixel(JNIEnv *env, jobject thiz, jlong pagePtr, jint dpi) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeGetPageWidthPixel", "(JI)I");
    if (m == NULL) return 0;
    return (*env)->CallStaticIntMethod(env, c, m, pagePtr, dpi);
}

JNIEXPORT jint JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeGetPageHeightPixel(JNIEnv *env, jobject thiz, jlong pagePtr, jint dpi) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeGetPageHeightPixel", "(JI)I");
    if (m == NULL) return 0;
    return (*env)->CallStaticIntMethod(env, c, m, pagePtr, dpi);
}

JNIEXPORT jint JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeGetPageWidthPoint(JNIEnv *env, jobject thiz, jlong pagePtr) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeGetPageWidthPoint", "(J)I");
    if (m == NULL) return 0;
    return (*env)->CallStaticIntMethod(env, c, m, pagePtr);
}

JNIEXPORT jint JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeGetPageHeightPoint(JNIEnv *env, jobject thiz, jlong pagePtr) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeGetPageHeightPoint", "(J)I");
    if (m == NULL) return 0;
    return (*env)->CallStaticIntMethod(env, c, m, pagePtr);
}

JNIEXPORT jint JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeGetPageCount(JNIEnv *env, jobject thiz, jlong docPtr) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeGetPageCount", "(J)I");
    if (m == NULL) return 0;
    return (*env)->CallStaticIntMethod(env, c, m, docPtr);
}

JNIEXPORT jobject JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeGetPageSizeByIndex(JNIEnv *env, jobject thiz, jlong docPtr, jint pageIndex, jint dpi) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeGetPageSizeByIndex", "(JII)Lcom/syrotro/pdfium/util/Size;");
    if (m == NULL) return NULL;
    return (*env)->CallStaticObjectMethod(env, c, m, docPtr, pageIndex, dpi);
}

JNIEXPORT jobject JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeGetPagePointSizeByIndex(JNIEnv *env, jobject thiz, jlong docPtr, jint pageIndex) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeGetPagePointSizeByIndex", "(JI)Lcom/syrotro/pdfium/util/SizeF;");
    if (m == NULL) return NULL;
    return (*env)->CallStaticObjectMethod(env, c, m, docPtr, pageIndex);
}

JNIEXPORT void JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeRenderPage(JNIEnv *env, jobject thiz, jlong pagePtr, jobject surface, jint dpi, jint startX, jint startY, jint drawSizeX, jint drawSizeY, jboolean annotate) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeRenderPage", "(JLandroid/view/Surface;IIIIIZ)V");
    if (m == NULL) return;
    (*env)->CallStaticVoidMethod(env, c, m, pagePtr, surface, dpi, startX, startY, drawSizeX, drawSizeY, annotate);
}

JNIEXPORT void JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeRenderPageBitmap(JNIEnv *env, jobject thiz, jlong pagePtr, jobject bitmap, jint dpi, jint startX, jint startY, jint drawSizeX, jint drawSizeY, jboolean annotate) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeRenderPageBitmap", "(JLandroid/graphics/Bitmap;IIIIIZ)V");
    if (m == NULL) return;
    (*env)->CallStaticVoidMethod(env, c, m, pagePtr, bitmap, dpi, startX, startY, drawSizeX, drawSizeY, annotate);
}

JNIEXPORT jboolean JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeSavePdfFile(JNIEnv *env, jobject thiz, jlong docPtr, jint fd) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeSavePdfFile", "(JI)Z");
    if (m == NULL) return 0;
    return (*env)->CallStaticBooleanMethod(env, c, m, docPtr, fd);
}

JNIEXPORT jobject JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeGetDocumentMetaText(JNIEnv *env, jobject thiz, jlong docPtr, jobject tag) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeGetDocumentMetaText", "(JLjava/lang/String;)Ljava/lang/String;");
    if (m == NULL) return NULL;
    return (*env)->CallStaticObjectMethod(env, c, m, docPtr, tag);
}

JNIEXPORT jobject JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeGetFirstChildBookmark(JNIEnv *env, jobject thiz, jlong docPtr, jobject bookmarkPtr) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeGetFirstChildBookmark", "(JLjava/lang/Long;)Ljava/lang/Long;");
    if (m == NULL) return NULL;
    return (*env)->CallStaticObjectMethod(env, c, m, docPtr, bookmarkPtr);
}

JNIEXPORT jobject JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeGetSiblingBookmark(JNIEnv *env, jobject thiz, jlong docPtr, jlong bookmarkPtr) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeGetSiblingBookmark", "(JJ)Ljava/lang/Long;");
    if (m == NULL) return NULL;
    return (*env)->CallStaticObjectMethod(env, c, m, docPtr, bookmarkPtr);
}

JNIEXPORT jobject JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeGetBookmarkTitle(JNIEnv *env, jobject thiz, jlong bookmarkPtr) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeGetBookmarkTitle", "(J)Ljava/lang/String;");
    if (m == NULL) return NULL;
    return (*env)->CallStaticObjectMethod(env, c, m, bookmarkPtr);
}

JNIEXPORT jlong JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeGetBookmarkDestIndex(JNIEnv *env, jobject thiz, jlong docPtr, jlong bookmarkPtr) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeGetBookmarkDestIndex", "(JJ)J");
    if (m == NULL) return 0;
    return (*env)->CallStaticLongMethod(env, c, m, docPtr, bookmarkPtr);
}

JNIEXPORT jobject JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeGetPageLinks(JNIEnv *env, jobject thiz, jlong pagePtr) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeGetPageLinks", "(J)[J");
    if (m == NULL) return NULL;
    return (*env)->CallStaticObjectMethod(env, c, m, pagePtr);
}

JNIEXPORT jobject JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeGetDestPageIndex(JNIEnv *env, jobject thiz, jlong docPtr, jlong linkPtr) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeGetDestPageIndex", "(JJ)Ljava/lang/Integer;");
    if (m == NULL) return NULL;
    return (*env)->CallStaticObjectMethod(env, c, m, docPtr, linkPtr);
}

JNIEXPORT jobject JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeGetLinkURI(JNIEnv *env, jobject thiz, jlong docPtr, jlong linkPtr) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeGetLinkURI", "(JJ)Ljava/lang/String;");
    if (m == NULL) return NULL;
    return (*env)->CallStaticObjectMethod(env, c, m, docPtr, linkPtr);
}

JNIEXPORT jobject JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeGetLinkRect(JNIEnv *env, jobject thiz, jlong linkPtr) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeGetLinkRect", "(J)Landroid/graphics/RectF;");
    if (m == NULL) return NULL;
    return (*env)->CallStaticObjectMethod(env, c, m, linkPtr);
}

JNIEXPORT jobject JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeGetPageBoundingBox(JNIEnv *env, jobject thiz, jlong pagePtr) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeGetPageBoundingBox", "(J)Landroid/graphics/RectF;");
    if (m == NULL) return NULL;
    return (*env)->CallStaticObjectMethod(env, c, m, pagePtr);
}

JNIEXPORT jlong JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeSearchStart(JNIEnv *env, jobject thiz, jlong textPagePtr, jobject query, jboolean matchCase, jboolean matchWholeWord) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeSearchStart", "(JLjava/lang/String;ZZ)J");
    if (m == NULL) return 0;
    return (*env)->CallStaticLongMethod(env, c, m, textPagePtr, query, matchCase, matchWholeWord);
}

JNIEXPORT jboolean JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeSearchNext(JNIEnv *env, jobject thiz, jlong searchHandlePtr) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeSearchNext", "(J)Z");
    if (m == NULL) return 0;
    return (*env)->CallStaticBooleanMethod(env, c, m, searchHandlePtr);
}

JNIEXPORT jboolean JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeSearchPrev(JNIEnv *env, jobject thiz, jlong searchHandlePtr) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeSearchPrev", "(J)Z");
    if (m == NULL) return 0;
    return (*env)->CallStaticBooleanMethod(env, c, m, searchHandlePtr);
}

JNIEXPORT jint JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeCountSearchResult(JNIEnv *env, jobject thiz, jlong searchHandlePtr) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeCountSearchResult", "(J)I");
    if (m == NULL) return 0;
    return (*env)->CallStaticIntMethod(env, c, m, searchHandlePtr);
}

JNIEXPORT void JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeSearchStop(JNIEnv *env, jobject thiz, jlong searchHandlePtr) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeSearchStop", "(J)V");
    if (m == NULL) return;
    (*env)->CallStaticVoidMethod(env, c, m, searchHandlePtr);
}

JNIEXPORT jint JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeGetPageRotation(JNIEnv *env, jobject thiz, jlong pagePtr) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeGetPageRotation", "(J)I");
    if (m == NULL) return 0;
    return (*env)->CallStaticIntMethod(env, c, m, pagePtr);
}

JNIEXPORT jobject JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativePageCoordsToDevice(JNIEnv *env, jobject thiz, jlong pagePtr, jint startX, jint startY, jint sizeX, jint sizeY, jint rotate, jdouble pageX, jdouble pageY) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativePageCoordsToDevice", "(JIIIIIDD)Landroid/graphics/Point;");
    if (m == NULL) return NULL;
    return (*env)->CallStaticObjectMethod(env, c, m, pagePtr, startX, startY, sizeX, sizeY, rotate, pageX, pageY);
}

JNIEXPORT jint JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeTextCountRects(JNIEnv *env, jobject thiz, jlong textPagePtr, jint startIndex, jint count) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeTextCountRects", "(JII)I");
    if (m == NULL) return 0;
    return (*env)->CallStaticIntMethod(env, c, m, textPagePtr, startIndex, count);
}

JNIEXPORT jobject JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeTextGetRect(JNIEnv *env, jobject thiz, jlong textPagePtr, jint rectIndex) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeTextGetRect", "(JI)[D");
    if (m == NULL) return NULL;
    return (*env)->CallStaticObjectMethod(env, c, m, textPagePtr, rectIndex);
}

JNIEXPORT jobject JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeTextGetPageText(JNIEnv *env, jobject thiz, jlong textPagePtr) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeTextGetPageText", "(J)Ljava/lang/String;");
    if (m == NULL) return NULL;
    return (*env)->CallStaticObjectMethod(env, c, m, textPagePtr);
}

JNIEXPORT jint JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeTextCountChars(JNIEnv *env, jobject thiz, jlong textPagePtr) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeTextCountChars", "(J)I");
    if (m == NULL) return 0;
    return (*env)->CallStaticIntMethod(env, c, m, textPagePtr);
}

JNIEXPORT jint JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeTextGetText(JNIEnv *env, jobject thiz, jlong textPagePtr, jint startIndex, jint count, jobject result) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeTextGetText", "(JII[S)I");
    if (m == NULL) return 0;
    return (*env)->CallStaticIntMethod(env, c, m, textPagePtr, startIndex, count, result);
}

JNIEXPORT jint JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeTextGetUnicode(JNIEnv *env, jobject thiz, jlong textPagePtr, jint index) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeTextGetUnicode", "(JI)I");
    if (m == NULL) return 0;
    return (*env)->CallStaticIntMethod(env, c, m, textPagePtr, index);
}

JNIEXPORT jobject JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeTextGetCharBox(JNIEnv *env, jobject thiz, jlong textPagePtr, jint index) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeTextGetCharBox", "(JI)[D");
    if (m == NULL) return NULL;
    return (*env)->CallStaticObjectMethod(env, c, m, textPagePtr, index);
}

JNIEXPORT jint JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeTextGetCharIndexAtPos(JNIEnv *env, jobject thiz, jlong textPagePtr, jdouble x, jdouble y, jdouble xTolerance, jdouble yTolerance) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeTextGetCharIndexAtPos", "(JDDDD)I");
    if (m == NULL) return 0;
    return (*env)->CallStaticIntMethod(env, c, m, textPagePtr, x, y, xTolerance, yTolerance);
}

JNIEXPORT jint JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeTextGetBoundedTextLength(JNIEnv *env, jobject thiz, jlong textPagePtr, jdouble left, jdouble top, jdouble right, jdouble bottom) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeTextGetBoundedTextLength", "(JDDDD)I");
    if (m == NULL) return 0;
    return (*env)->CallStaticIntMethod(env, c, m, textPagePtr, left, top, right, bottom);
}

JNIEXPORT jint JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeTextGetBoundedText(JNIEnv *env, jobject thiz, jlong textPagePtr, jdouble left, jdouble top, jdouble right, jdouble bottom, jobject arr) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeTextGetBoundedText", "(JDDDD[S)I");
    if (m == NULL) return 0;
    return (*env)->CallStaticIntMethod(env, c, m, textPagePtr, left, top, right, bottom, arr);
}

JNIEXPORT jint JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeGetCharIndexOfSearchResult(JNIEnv *env, jobject thiz, jlong searchHandlePtr) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeGetCharIndexOfSearchResult", "(J)I");
    if (m == NULL) return 0;
    return (*env)->CallStaticIntMethod(env, c, m, searchHandlePtr);
}

JNIEXPORT jobject JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeGetPageObject(JNIEnv *env, jobject thiz, jlong pagePtr, jlong textPagePtr, jint pageObjectIndex) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeGetPageObject", "(JJI)Lcom/syrotro/pdfium/PdfPageObject;");
    if (m == NULL) return NULL;
    return (*env)->CallStaticObjectMethod(env, c, m, pagePtr, textPagePtr, pageObjectIndex);
}

JNIEXPORT jint JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeGetPageObjectCounts(JNIEnv *env, jobject thiz, jlong pagePtr) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeGetPageObjectCounts", "(J)I");
    if (m == NULL) return 0;
    return (*env)->CallStaticIntMethod(env, c, m, pagePtr);
}

JNIEXPORT jobject JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeGetPageObjectBounds(JNIEnv *env, jobject thiz, jlong pageObjectPtr) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeGetPageObjectBounds", "(J)Landroid/graphics/RectF;");
    if (m == NULL) return NULL;
    return (*env)->CallStaticObjectMethod(env, c, m, pageObjectPtr);
}

JNIEXPORT jobject JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeGetPageObjectCharBound(JNIEnv *env, jobject thiz, jlong pageObjectPtr, jlong textPagePtr, jint charIndex) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeGetPageObjectCharBound", "(JJI)Landroid/graphics/RectF;");
    if (m == NULL) return NULL;
    return (*env)->CallStaticObjectMethod(env, c, m, pageObjectPtr, textPagePtr, charIndex);
}

JNIEXPORT jboolean JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeRemovePageAnnot(JNIEnv *env, jobject thiz, jlong pagePtr, jint pageIndex, jint annotIndex, jobject types) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeRemovePageAnnot", "(JIILjava/lang/String;)Z");
    if (m == NULL) return 0;
    return (*env)->CallStaticBooleanMethod(env, c, m, pagePtr, pageIndex, annotIndex, types);
}

JNIEXPORT jboolean JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeHideAnnot(JNIEnv *env, jobject thiz, jlong pagePtr, jlong annotPtr) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeHideAnnot", "(JJ)Z");
    if (m == NULL) return 0;
    return (*env)->CallStaticBooleanMethod(env, c, m, pagePtr, annotPtr);
}

JNIEXPORT jboolean JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeShowAnnot(JNIEnv *env, jobject thiz, jlong pagePtr, jlong annotPtr) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeShowAnnot", "(JJ)Z");
    if (m == NULL) return 0;
    return (*env)->CallStaticBooleanMethod(env, c, m, pagePtr, annotPtr);
}

JNIEXPORT jobject JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeGetPageAnnotData(JNIEnv *env, jobject thiz, jlong pagePtr, jint pageIndex, jobject types) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeGetPageAnnotData", "(JILjava/lang/String;)Ljava/lang/String;");
    if (m == NULL) return NULL;
    return (*env)->CallStaticObjectMethod(env, c, m, pagePtr, pageIndex, types);
}

JNIEXPORT jobject JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeGetHighlightAnnotAttachmentRect(JNIEnv *env, jobject thiz, jlong annotPtr) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeGetHighlightAnnotAttachmentRect", "(J)Ljava/lang/String;");
    if (m == NULL) return NULL;
    return (*env)->CallStaticObjectMethod(env, c, m, annotPtr);
}

JNIEXPORT jint JNICALL Java_com_syrotro_pdfium_PdfiumCore_nativeWriteAnnotPdfFile(JNIEnv *env, jobject thiz, jlong docPtr, jobject type) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "nativeWriteAnnotPdfFile", "(JLjava/lang/String;)I");
    if (m == NULL) return 0;
    return (*env)->CallStaticIntMethod(env, c, m, docPtr, type);
}
