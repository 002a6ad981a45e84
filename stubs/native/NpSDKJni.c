/*
 * Stand-in for the recorder SDK's native library (libNpSDKJni), which can't be had here. A thin
 * layer: each native method of com.ralleto.sdk.JniInterface that the app reaches is handed, with
 * the calling JniInterface first, to the static method of the same name in the Java stand-in
 * com.ralleto.standin.NpSdk, which holds the recorders and does the work. The stand-in class is
 * loaded through the calling object's class loader (under Robolectric that is a sandbox loader).
 */
#include <jni.h>
#include <string.h>
#include <pthread.h>

#define STANDIN_CLASS "com.ralleto.standin.NpSdk"
#define NATIVE_COUNT 78
#define RESULT_FAILED 4

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jobject loader_ref;
static jclass standin_ref;
static jmethodID methods[NATIVE_COUNT];

/* The stand-in class as seen by the loader of self's class; loaded once per loader. */
static jclass standin_class(JNIEnv *env, jobject self)
{
	jclass self_class = (*env)->GetObjectClass(env, self);
	jclass class_class = (*env)->FindClass(env, "java/lang/Class");
	jmethodID get_loader = (*env)->GetMethodID(env, class_class, "getClassLoader", "()Ljava/lang/ClassLoader;");
	jobject loader = (*env)->CallObjectMethod(env, self_class, get_loader);
	jclass result = NULL;

	if ((*env)->ExceptionCheck(env))
		return NULL;
	pthread_mutex_lock(&lock);
	if (standin_ref != NULL && (*env)->IsSameObject(env, loader_ref, loader)) {
		result = standin_ref;
	} else {
		jclass loader_class = (*env)->FindClass(env, "java/lang/ClassLoader");
		jmethodID load_class = (*env)->GetMethodID(env, loader_class, "loadClass", "(Ljava/lang/String;)Ljava/lang/Class;");
		jstring name = (*env)->NewStringUTF(env, STANDIN_CLASS);
		jobject found = (*env)->CallObjectMethod(env, loader, load_class, name);
		if (!(*env)->ExceptionCheck(env) && found != NULL) {
			if (standin_ref != NULL) {
				(*env)->DeleteGlobalRef(env, standin_ref);
				(*env)->DeleteGlobalRef(env, loader_ref);
			}
			standin_ref = (*env)->NewGlobalRef(env, found);
			loader_ref = loader == NULL ? NULL : (*env)->NewGlobalRef(env, loader);
			memset(methods, 0, sizeof methods);
			result = standin_ref;
		}
	}
	pthread_mutex_unlock(&lock);
	return result;
}

/* Calls NpSdk.<name>(self, arguments...) and returns its result. */
static jint hand_over(JNIEnv *env, jobject self, int index, const char *name, const char *signature, jvalue *args)
{
	jclass standin = standin_class(env, self);
	jmethodID method;

	if (standin == NULL)
		return RESULT_FAILED;
	method = methods[index];
	if (method == NULL) {
		method = (*env)->GetStaticMethodID(env, standin, name, signature);
		if (method == NULL)
			return RESULT_FAILED;
		methods[index] = method;
	}
	return (*env)->CallStaticIntMethodA(env, standin, method, args);
}


JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_InitialSDKJNI(JNIEnv *env, jobject self)
{
	jvalue a[1];
	a[0].l = self;
	return hand_over(env, self, 0, "InitialSDKJNI", "(Lcom/ralleto/sdk/JniInterface;)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_UninitialSDKJNI(JNIEnv *env, jobject self)
{
	jvalue a[1];
	a[0].l = self;
	return hand_over(env, self, 1, "UninitialSDKJNI", "(Lcom/ralleto/sdk/JniInterface;)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_CreateHandleJNI(JNIEnv *env, jobject self, jint type, jstring user, jstring password, jstring server, jlong port)
{
	jvalue a[6];
	a[0].l = self;
	a[1].i = type;
	a[2].l = user;
	a[3].l = password;
	a[4].l = server;
	a[5].j = port;
	return hand_over(env, self, 2, "CreateHandleJNI", "(Lcom/ralleto/sdk/JniInterface;ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;J)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_CreateLiteHandleJNI(JNIEnv *env, jobject self, jint type, jstring user, jstring password, jstring server, jlong port)
{
	jvalue a[6];
	a[0].l = self;
	a[1].i = type;
	a[2].l = user;
	a[3].l = password;
	a[4].l = server;
	a[5].j = port;
	return hand_over(env, self, 3, "CreateLiteHandleJNI", "(Lcom/ralleto/sdk/JniInterface;ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;J)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_DestroyHandleJNI(JNIEnv *env, jobject self, jlong handle)
{
	jvalue a[2];
	a[0].l = self;
	a[1].j = handle;
	return hand_over(env, self, 4, "DestroyHandleJNI", "(Lcom/ralleto/sdk/JniInterface;J)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_GetDeviceListJNI(JNIEnv *env, jobject self, jlong handle)
{
	jvalue a[2];
	a[0].l = self;
	a[1].j = handle;
	return hand_over(env, self, 5, "GetDeviceListJNI", "(Lcom/ralleto/sdk/JniInterface;J)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_GetDeviceListExtJNI(JNIEnv *env, jobject self, jlong handle)
{
	jvalue a[2];
	a[0].l = self;
	a[1].j = handle;
	return hand_over(env, self, 6, "GetDeviceListExtJNI", "(Lcom/ralleto/sdk/JniInterface;J)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_GetDeviceListFromServerJNI(JNIEnv *env, jobject self, jlong handle, jobject server)
{
	jvalue a[3];
	a[0].l = self;
	a[1].j = handle;
	a[2].l = server;
	return hand_over(env, self, 7, "GetDeviceListFromServerJNI", "(Lcom/ralleto/sdk/JniInterface;JLcom/ralleto/sdk/NpIDExt;)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_GetDeviceOrderJNI(JNIEnv *env, jobject self, jlong handle, jobject camera)
{
	jvalue a[3];
	a[0].l = self;
	a[1].j = handle;
	a[2].l = camera;
	return hand_over(env, self, 8, "GetDeviceOrderJNI", "(Lcom/ralleto/sdk/JniInterface;JLcom/ralleto/sdk/NpIDExt;)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_GetServerInfoJNI(JNIEnv *env, jobject self, jlong handle, jobject server)
{
	jvalue a[3];
	a[0].l = self;
	a[1].j = handle;
	a[2].l = server;
	return hand_over(env, self, 9, "GetServerInfoJNI", "(Lcom/ralleto/sdk/JniInterface;JLcom/ralleto/sdk/NpServerInfo;)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_GetServerIdentificationJNI(JNIEnv *env, jobject self, jlong handle)
{
	jvalue a[2];
	a[0].l = self;
	a[1].j = handle;
	return hand_over(env, self, 10, "GetServerIdentificationJNI", "(Lcom/ralleto/sdk/JniInterface;J)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_GetRecordingServerListJNI(JNIEnv *env, jobject self, jlong handle, jobject list)
{
	jvalue a[3];
	a[0].l = self;
	a[1].j = handle;
	a[2].l = list;
	return hand_over(env, self, 11, "GetRecordingServerListJNI", "(Lcom/ralleto/sdk/JniInterface;JLcom/ralleto/sdk/NpServerList;)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_LiteHandleUpdateDeviceInfoJNI(JNIEnv *env, jobject self, jlong handle, jobject server, jobjectArray devices)
{
	jvalue a[4];
	a[0].l = self;
	a[1].j = handle;
	a[2].l = server;
	a[3].l = devices;
	return hand_over(env, self, 12, "LiteHandleUpdateDeviceInfoJNI", "(Lcom/ralleto/sdk/JniInterface;JLcom/ralleto/sdk/NpIDExt;[Lcom/ralleto/sdk/NpIDExt;)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_LiteHandleUpdateDeviceStatusJNI(JNIEnv *env, jobject self, jlong handle, jobject server, jobjectArray devices)
{
	jvalue a[4];
	a[0].l = self;
	a[1].j = handle;
	a[2].l = server;
	a[3].l = devices;
	return hand_over(env, self, 13, "LiteHandleUpdateDeviceStatusJNI", "(Lcom/ralleto/sdk/JniInterface;JLcom/ralleto/sdk/NpIDExt;[Lcom/ralleto/sdk/NpIDExt;)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_LiteHandleUpdateAudioInfoJNI(JNIEnv *env, jobject self, jlong handle, jint centralID, jint localID)
{
	jvalue a[4];
	a[0].l = self;
	a[1].j = handle;
	a[2].i = centralID;
	a[3].i = localID;
	return hand_over(env, self, 14, "LiteHandleUpdateAudioInfoJNI", "(Lcom/ralleto/sdk/JniInterface;JII)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_LiteHandleUpdateIODeviceInfoJNI(JNIEnv *env, jobject self, jlong handle)
{
	jvalue a[2];
	a[0].l = self;
	a[1].j = handle;
	return hand_over(env, self, 15, "LiteHandleUpdateIODeviceInfoJNI", "(Lcom/ralleto/sdk/JniInterface;J)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_LiteHandleUpdateProfileInfoJNI(JNIEnv *env, jobject self, jlong handle)
{
	jvalue a[2];
	a[0].l = self;
	a[1].j = handle;
	return hand_over(env, self, 16, "LiteHandleUpdateProfileInfoJNI", "(Lcom/ralleto/sdk/JniInterface;J)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_LiteHandleUpdateDevicePTZInfoJNI(JNIEnv *env, jobject self, jlong handle, jint centralID, jint localID)
{
	jvalue a[4];
	a[0].l = self;
	a[1].j = handle;
	a[2].i = centralID;
	a[3].i = localID;
	return hand_over(env, self, 17, "LiteHandleUpdateDevicePTZInfoJNI", "(Lcom/ralleto/sdk/JniInterface;JII)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_EventSubscribeJNI(JNIEnv *env, jobject self, jlong handle)
{
	jvalue a[2];
	a[0].l = self;
	a[1].j = handle;
	return hand_over(env, self, 18, "EventSubscribeJNI", "(Lcom/ralleto/sdk/JniInterface;J)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_EventSubscribeExtJNI(JNIEnv *env, jobject self, jlong handle)
{
	jvalue a[2];
	a[0].l = self;
	a[1].j = handle;
	return hand_over(env, self, 19, "EventSubscribeExtJNI", "(Lcom/ralleto/sdk/JniInterface;J)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_EventUnsubscribeJNI(JNIEnv *env, jobject self, jlong EvtHandle)
{
	jvalue a[2];
	a[0].l = self;
	a[1].j = EvtHandle;
	return hand_over(env, self, 20, "EventUnsubscribeJNI", "(Lcom/ralleto/sdk/JniInterface;J)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_EventUnsubscribeExtJNI(JNIEnv *env, jobject self, jlong EvtHandle)
{
	jvalue a[2];
	a[0].l = self;
	a[1].j = EvtHandle;
	return hand_over(env, self, 21, "EventUnsubscribeExtJNI", "(Lcom/ralleto/sdk/JniInterface;J)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_LiveViewCreatePlayerJNI(JNIEnv *env, jobject self, jlong handle)
{
	jvalue a[2];
	a[0].l = self;
	a[1].j = handle;
	return hand_over(env, self, 22, "LiveViewCreatePlayerJNI", "(Lcom/ralleto/sdk/JniInterface;J)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_LiveViewDestroyPlayerJNI(JNIEnv *env, jobject self, jlong liveviewHandle)
{
	jvalue a[2];
	a[0].l = self;
	a[1].j = liveviewHandle;
	return hand_over(env, self, 23, "LiveViewDestroyPlayerJNI", "(Lcom/ralleto/sdk/JniInterface;J)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_LiveViewAttachSessionExtJNI(JNIEnv *env, jobject self, jlong lvHandle, jint centralID, jint localID, jint profile, jint format, jint scaleWidth, jint scaleHeight, jint channelID)
{
	jvalue a[9];
	a[0].l = self;
	a[1].j = lvHandle;
	a[2].i = centralID;
	a[3].i = localID;
	a[4].i = profile;
	a[5].i = format;
	a[6].i = scaleWidth;
	a[7].i = scaleHeight;
	a[8].i = channelID;
	return hand_over(env, self, 24, "LiveViewAttachSessionExtJNI", "(Lcom/ralleto/sdk/JniInterface;JIIIIIII)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_LiveViewAttachSessionExtExtJNI(JNIEnv *env, jobject self, jlong lvHandle, jlong centralID, jlong localID, jint profile, jint format, jint scaleWidth, jint scaleHeight, jint channelID)
{
	jvalue a[9];
	a[0].l = self;
	a[1].j = lvHandle;
	a[2].j = centralID;
	a[3].j = localID;
	a[4].i = profile;
	a[5].i = format;
	a[6].i = scaleWidth;
	a[7].i = scaleHeight;
	a[8].i = channelID;
	return hand_over(env, self, 25, "LiveViewAttachSessionExtExtJNI", "(Lcom/ralleto/sdk/JniInterface;JJJIIIII)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_LiveViewDetachSessionJNI(JNIEnv *env, jobject self, jlong liveviewHandle, jlong session)
{
	jvalue a[3];
	a[0].l = self;
	a[1].j = liveviewHandle;
	a[2].j = session;
	return hand_over(env, self, 26, "LiveViewDetachSessionJNI", "(Lcom/ralleto/sdk/JniInterface;JJ)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_LiveViewDetachSessionExtExtJNI(JNIEnv *env, jobject self, jlong liveviewHandle, jlong session)
{
	jvalue a[3];
	a[0].l = self;
	a[1].j = liveviewHandle;
	a[2].j = session;
	return hand_over(env, self, 27, "LiveViewDetachSessionExtExtJNI", "(Lcom/ralleto/sdk/JniInterface;JJ)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_LiveViewSetAudioOnJNI(JNIEnv *env, jobject self, jlong liveviewHandle, jlong session)
{
	jvalue a[3];
	a[0].l = self;
	a[1].j = liveviewHandle;
	a[2].j = session;
	return hand_over(env, self, 28, "LiveViewSetAudioOnJNI", "(Lcom/ralleto/sdk/JniInterface;JJ)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_LiveViewSetAudioOffJNI(JNIEnv *env, jobject self, jlong liveviewHandle)
{
	jvalue a[2];
	a[0].l = self;
	a[1].j = liveviewHandle;
	return hand_over(env, self, 29, "LiveViewSetAudioOffJNI", "(Lcom/ralleto/sdk/JniInterface;J)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_LiveViewGetScaleSnapShotImageJNI(JNIEnv *env, jobject self, jbyteArray buffer, jlong lv_player, jlong stSession, jint format, jint width, jint height)
{
	jvalue a[7];
	a[0].l = self;
	a[1].l = buffer;
	a[2].j = lv_player;
	a[3].j = stSession;
	a[4].i = format;
	a[5].i = width;
	a[6].i = height;
	return hand_over(env, self, 30, "LiveViewGetScaleSnapShotImageJNI", "(Lcom/ralleto/sdk/JniInterface;[BJJIII)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_LiveViewSaveOriginalSnapShotImageJNI(JNIEnv *env, jobject self, jlong lv_player, jstring file_fullpath)
{
	jvalue a[3];
	a[0].l = self;
	a[1].j = lv_player;
	a[2].l = file_fullpath;
	return hand_over(env, self, 31, "LiveViewSaveOriginalSnapShotImageJNI", "(Lcom/ralleto/sdk/JniInterface;JLjava/lang/String;)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_ControlPTZJNI(JNIEnv *env, jobject self, jlong handle, jint centralID, jint localID, jint pane_direction, jint tilt_direction, jint zoom_direction, jint focus_direction)
{
	jvalue a[8];
	a[0].l = self;
	a[1].j = handle;
	a[2].i = centralID;
	a[3].i = localID;
	a[4].i = pane_direction;
	a[5].i = tilt_direction;
	a[6].i = zoom_direction;
	a[7].i = focus_direction;
	return hand_over(env, self, 32, "ControlPTZJNI", "(Lcom/ralleto/sdk/JniInterface;JIIIIII)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_ControlPTZExtJNI(JNIEnv *env, jobject self, jlong handle, jlong centralID, jlong localID, jint pane_direction, jint tilt_direction, jint zoom_direction, jint focus_direction)
{
	jvalue a[8];
	a[0].l = self;
	a[1].j = handle;
	a[2].j = centralID;
	a[3].j = localID;
	a[4].i = pane_direction;
	a[5].i = tilt_direction;
	a[6].i = zoom_direction;
	a[7].i = focus_direction;
	return hand_over(env, self, 33, "ControlPTZExtJNI", "(Lcom/ralleto/sdk/JniInterface;JJJIIII)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_ControlPTZStopJNI(JNIEnv *env, jobject self, jlong handle, jint centralID, jint localID, jint pane_direction, jint tilt_direction, jint zoom_direction, jint focus_direction)
{
	jvalue a[8];
	a[0].l = self;
	a[1].j = handle;
	a[2].i = centralID;
	a[3].i = localID;
	a[4].i = pane_direction;
	a[5].i = tilt_direction;
	a[6].i = zoom_direction;
	a[7].i = focus_direction;
	return hand_over(env, self, 34, "ControlPTZStopJNI", "(Lcom/ralleto/sdk/JniInterface;JIIIIII)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_ControlPTZExtStopJNI(JNIEnv *env, jobject self, jlong handle, jlong centralID, jlong localID, jint pane_direction, jint tilt_direction, jint zoom_direction, jint focus_direction)
{
	jvalue a[8];
	a[0].l = self;
	a[1].j = handle;
	a[2].j = centralID;
	a[3].j = localID;
	a[4].i = pane_direction;
	a[5].i = tilt_direction;
	a[6].i = zoom_direction;
	a[7].i = focus_direction;
	return hand_over(env, self, 35, "ControlPTZExtStopJNI", "(Lcom/ralleto/sdk/JniInterface;JJJIIII)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_ControlPTZHomeJNI(JNIEnv *env, jobject self, jlong handle, jint centralID, jint localID)
{
	jvalue a[4];
	a[0].l = self;
	a[1].j = handle;
	a[2].i = centralID;
	a[3].i = localID;
	return hand_over(env, self, 36, "ControlPTZHomeJNI", "(Lcom/ralleto/sdk/JniInterface;JII)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_ControlPTZExtHomeJNI(JNIEnv *env, jobject self, jlong handle, jobject camera_id)
{
	jvalue a[3];
	a[0].l = self;
	a[1].j = handle;
	a[2].l = camera_id;
	return hand_over(env, self, 37, "ControlPTZExtHomeJNI", "(Lcom/ralleto/sdk/JniInterface;JLcom/ralleto/sdk/NpIDExt;)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_GetPTZPresetJNI(JNIEnv *env, jobject self, jlong handle, jint centralID, jint localID)
{
	jvalue a[4];
	a[0].l = self;
	a[1].j = handle;
	a[2].i = centralID;
	a[3].i = localID;
	return hand_over(env, self, 38, "GetPTZPresetJNI", "(Lcom/ralleto/sdk/JniInterface;JII)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_GetPTZPresetExtJNI(JNIEnv *env, jobject self, jlong handle, jlong centralID, jlong localID)
{
	jvalue a[4];
	a[0].l = self;
	a[1].j = handle;
	a[2].j = centralID;
	a[3].j = localID;
	return hand_over(env, self, 39, "GetPTZPresetExtJNI", "(Lcom/ralleto/sdk/JniInterface;JJJ)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_PresetGoJNI(JNIEnv *env, jobject self, jlong handle, jint centralID, jint localID, jstring presetName, jint presetNum)
{
	jvalue a[6];
	a[0].l = self;
	a[1].j = handle;
	a[2].i = centralID;
	a[3].i = localID;
	a[4].l = presetName;
	a[5].i = presetNum;
	return hand_over(env, self, 40, "PresetGoJNI", "(Lcom/ralleto/sdk/JniInterface;JIILjava/lang/String;I)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_PresetGoExtJNI(JNIEnv *env, jobject self, jlong handle, jobject id, jstring presetName, jint presetNum)
{
	jvalue a[5];
	a[0].l = self;
	a[1].j = handle;
	a[2].l = id;
	a[3].l = presetName;
	a[4].i = presetNum;
	return hand_over(env, self, 41, "PresetGoExtJNI", "(Lcom/ralleto/sdk/JniInterface;JLcom/ralleto/sdk/NpIDExt;Ljava/lang/String;I)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_ControlDigitalOutputJNI(JNIEnv *env, jobject self, jlong handle, jint centralID, jint localID, jint enable)
{
	jvalue a[5];
	a[0].l = self;
	a[1].j = handle;
	a[2].i = centralID;
	a[3].i = localID;
	a[4].i = enable;
	return hand_over(env, self, 42, "ControlDigitalOutputJNI", "(Lcom/ralleto/sdk/JniInterface;JIII)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_ControlDigitalOutputExtJNI(JNIEnv *env, jobject self, jlong handle, jlong central, jlong local, jint enable)
{
	jvalue a[5];
	a[0].l = self;
	a[1].j = handle;
	a[2].j = central;
	a[3].j = local;
	a[4].i = enable;
	return hand_over(env, self, 43, "ControlDigitalOutputExtJNI", "(Lcom/ralleto/sdk/JniInterface;JJJI)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_GetDIOStatusJNI(JNIEnv *env, jobject self, jlong handle, jint centralID, jint localID)
{
	jvalue a[4];
	a[0].l = self;
	a[1].j = handle;
	a[2].i = centralID;
	a[3].i = localID;
	return hand_over(env, self, 44, "GetDIOStatusJNI", "(Lcom/ralleto/sdk/JniInterface;JII)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_GetDIOStatusExtJNI(JNIEnv *env, jobject self, jlong handle, jlong centralID, jlong localID)
{
	jvalue a[4];
	a[0].l = self;
	a[1].j = handle;
	a[2].j = centralID;
	a[3].j = localID;
	return hand_over(env, self, 45, "GetDIOStatusExtJNI", "(Lcom/ralleto/sdk/JniInterface;JJJ)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_GetDOPrivilegeJNI(JNIEnv *env, jobject self, jlong handle, jint centralID, jint localID)
{
	jvalue a[4];
	a[0].l = self;
	a[1].j = handle;
	a[2].i = centralID;
	a[3].i = localID;
	return hand_over(env, self, 46, "GetDOPrivilegeJNI", "(Lcom/ralleto/sdk/JniInterface;JII)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_GetDOPrivilegeExtJNI(JNIEnv *env, jobject self, jlong handle, jlong centralID, jlong localID)
{
	jvalue a[4];
	a[0].l = self;
	a[1].j = handle;
	a[2].j = centralID;
	a[3].j = localID;
	return hand_over(env, self, 47, "GetDOPrivilegeExtJNI", "(Lcom/ralleto/sdk/JniInterface;JJJ)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_RegisterPushNotificationJNI(JNIEnv *env, jobject self, jlong handle, jstring identifier_from_control, jstring platform, jstring token)
{
	jvalue a[5];
	a[0].l = self;
	a[1].j = handle;
	a[2].l = identifier_from_control;
	a[3].l = platform;
	a[4].l = token;
	return hand_over(env, self, 48, "RegisterPushNotificationJNI", "(Lcom/ralleto/sdk/JniInterface;JLjava/lang/String;Ljava/lang/String;Ljava/lang/String;)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_UnRegPushNotificationJNI(JNIEnv *env, jobject self, jlong handle, jstring identifier_from_control, jstring platform, jstring token)
{
	jvalue a[5];
	a[0].l = self;
	a[1].j = handle;
	a[2].l = identifier_from_control;
	a[3].l = platform;
	a[4].l = token;
	return hand_over(env, self, 49, "UnRegPushNotificationJNI", "(Lcom/ralleto/sdk/JniInterface;JLjava/lang/String;Ljava/lang/String;Ljava/lang/String;)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_GetProfilesJNI(JNIEnv *env, jobject self, jlong handle, jint centralID, jint localID)
{
	jvalue a[4];
	a[0].l = self;
	a[1].j = handle;
	a[2].i = centralID;
	a[3].i = localID;
	return hand_over(env, self, 50, "GetProfilesJNI", "(Lcom/ralleto/sdk/JniInterface;JII)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_GetProfilesExtJNI(JNIEnv *env, jobject self, jlong handle, jlong centralID, jlong localID)
{
	jvalue a[4];
	a[0].l = self;
	a[1].j = handle;
	a[2].j = centralID;
	a[3].j = localID;
	return hand_over(env, self, 51, "GetProfilesExtJNI", "(Lcom/ralleto/sdk/JniInterface;JJJ)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_GetSensorProfileJNI(JNIEnv *env, jobject self, jlong handle, jint centralID, jint localID)
{
	jvalue a[4];
	a[0].l = self;
	a[1].j = handle;
	a[2].i = centralID;
	a[3].i = localID;
	return hand_over(env, self, 52, "GetSensorProfileJNI", "(Lcom/ralleto/sdk/JniInterface;JII)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_PlaybackCreatePlayerJNI(JNIEnv *env, jobject self, jlong handle)
{
	jvalue a[2];
	a[0].l = self;
	a[1].j = handle;
	return hand_over(env, self, 53, "PlaybackCreatePlayerJNI", "(Lcom/ralleto/sdk/JniInterface;J)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_PlaybackDestroyPlayerJNI(JNIEnv *env, jobject self, jlong playbackHandle)
{
	jvalue a[2];
	a[0].l = self;
	a[1].j = playbackHandle;
	return hand_over(env, self, 54, "PlaybackDestroyPlayerJNI", "(Lcom/ralleto/sdk/JniInterface;J)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_PlaybackUninitializeExportJNI(JNIEnv *env, jobject self, jlong event, jlong osd)
{
	jvalue a[3];
	a[0].l = self;
	a[1].j = event;
	a[2].j = osd;
	return hand_over(env, self, 55, "PlaybackUninitializeExportJNI", "(Lcom/ralleto/sdk/JniInterface;JJ)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_PlaybackAttachSessionExtJNI(JNIEnv *env, jobject self, jlong playbackHandle, jint centralID, jint localID, jint format, jint scaleWidth, jint scaleHeight, jint channelID)
{
	jvalue a[8];
	a[0].l = self;
	a[1].j = playbackHandle;
	a[2].i = centralID;
	a[3].i = localID;
	a[4].i = format;
	a[5].i = scaleWidth;
	a[6].i = scaleHeight;
	a[7].i = channelID;
	return hand_over(env, self, 56, "PlaybackAttachSessionExtJNI", "(Lcom/ralleto/sdk/JniInterface;JIIIIII)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_PlaybackAttachSessionExtExtJNI(JNIEnv *env, jobject self, jlong playbackHandle, jlong centralID, jlong localID, jint format, jint scaleWidth, jint scaleHeight, jint channelID)
{
	jvalue a[8];
	a[0].l = self;
	a[1].j = playbackHandle;
	a[2].j = centralID;
	a[3].j = localID;
	a[4].i = format;
	a[5].i = scaleWidth;
	a[6].i = scaleHeight;
	a[7].i = channelID;
	return hand_over(env, self, 57, "PlaybackAttachSessionExtExtJNI", "(Lcom/ralleto/sdk/JniInterface;JJJIIII)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_PlaybackDetachSessionJNI(JNIEnv *env, jobject self, jlong playbackHandle, jlong stSession)
{
	jvalue a[3];
	a[0].l = self;
	a[1].j = playbackHandle;
	a[2].j = stSession;
	return hand_over(env, self, 58, "PlaybackDetachSessionJNI", "(Lcom/ralleto/sdk/JniInterface;JJ)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_PlaybackDetachSessionExtExtJNI(JNIEnv *env, jobject self, jlong playbackHandle, jlong stSession)
{
	jvalue a[3];
	a[0].l = self;
	a[1].j = playbackHandle;
	a[2].j = stSession;
	return hand_over(env, self, 59, "PlaybackDetachSessionExtExtJNI", "(Lcom/ralleto/sdk/JniInterface;JJ)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_PlaybackSetAudioOnJNI(JNIEnv *env, jobject self, jlong playbackHandle, jlong stSession)
{
	jvalue a[3];
	a[0].l = self;
	a[1].j = playbackHandle;
	a[2].j = stSession;
	return hand_over(env, self, 60, "PlaybackSetAudioOnJNI", "(Lcom/ralleto/sdk/JniInterface;JJ)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_PlaybackSetAudioOffJNI(JNIEnv *env, jobject self, jlong playbackHandle)
{
	jvalue a[2];
	a[0].l = self;
	a[1].j = playbackHandle;
	return hand_over(env, self, 61, "PlaybackSetAudioOffJNI", "(Lcom/ralleto/sdk/JniInterface;J)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_PlaybackOpenRecordJNI(JNIEnv *env, jobject self, jlong playbackHandle, jobject startTime, jobject endTime)
{
	jvalue a[4];
	a[0].l = self;
	a[1].j = playbackHandle;
	a[2].l = startTime;
	a[3].l = endTime;
	return hand_over(env, self, 62, "PlaybackOpenRecordJNI", "(Lcom/ralleto/sdk/JniInterface;JLcom/ralleto/sdk/NpDateTime;Lcom/ralleto/sdk/NpDateTime;)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_PlaybackSeekJNI(JNIEnv *env, jobject self, jlong playbackHandle, jobject playTime)
{
	jvalue a[3];
	a[0].l = self;
	a[1].j = playbackHandle;
	a[2].l = playTime;
	return hand_over(env, self, 63, "PlaybackSeekJNI", "(Lcom/ralleto/sdk/JniInterface;JLcom/ralleto/sdk/NpDateTime;)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_PlaybackPlayJNI(JNIEnv *env, jobject self, jlong playbackHandle)
{
	jvalue a[2];
	a[0].l = self;
	a[1].j = playbackHandle;
	return hand_over(env, self, 64, "PlaybackPlayJNI", "(Lcom/ralleto/sdk/JniInterface;J)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_PlaybackPauseJNI(JNIEnv *env, jobject self, jlong playbackHandle)
{
	jvalue a[2];
	a[0].l = self;
	a[1].j = playbackHandle;
	return hand_over(env, self, 65, "PlaybackPauseJNI", "(Lcom/ralleto/sdk/JniInterface;J)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_PlaybackStepForwardJNI(JNIEnv *env, jobject self, jlong playbackHandle)
{
	jvalue a[2];
	a[0].l = self;
	a[1].j = playbackHandle;
	return hand_over(env, self, 66, "PlaybackStepForwardJNI", "(Lcom/ralleto/sdk/JniInterface;J)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_PlaybackStepBackwardJNI(JNIEnv *env, jobject self, jlong playbackHandle)
{
	jvalue a[2];
	a[0].l = self;
	a[1].j = playbackHandle;
	return hand_over(env, self, 67, "PlaybackStepBackwardJNI", "(Lcom/ralleto/sdk/JniInterface;J)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_PlaybackSetSpeedJNI(JNIEnv *env, jobject self, jlong playbackHandle, jfloat speed)
{
	jvalue a[3];
	a[0].l = self;
	a[1].j = playbackHandle;
	a[2].f = speed;
	return hand_over(env, self, 68, "PlaybackSetSpeedJNI", "(Lcom/ralleto/sdk/JniInterface;JF)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_PlaybackGetSpeedJNI(JNIEnv *env, jobject self, jlong playbackHandle)
{
	jvalue a[2];
	a[0].l = self;
	a[1].j = playbackHandle;
	return hand_over(env, self, 69, "PlaybackGetSpeedJNI", "(Lcom/ralleto/sdk/JniInterface;J)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_PlaybackGetTimeJNI(JNIEnv *env, jobject self, jlong playbackHandle, jobject playTime)
{
	jvalue a[3];
	a[0].l = self;
	a[1].j = playbackHandle;
	a[2].l = playTime;
	return hand_over(env, self, 70, "PlaybackGetTimeJNI", "(Lcom/ralleto/sdk/JniInterface;JLcom/ralleto/sdk/NpDateTime;)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_PlaybackGetPlayerStateJNI(JNIEnv *env, jobject self, jlong playbackHandle)
{
	jvalue a[2];
	a[0].l = self;
	a[1].j = playbackHandle;
	return hand_over(env, self, 71, "PlaybackGetPlayerStateJNI", "(Lcom/ralleto/sdk/JniInterface;J)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_PlaybackGetScaleSnapShotImageJNI(JNIEnv *env, jobject self, jbyteArray buffer, jlong pb_player, jlong stSession, jint format, jint width, jint height)
{
	jvalue a[7];
	a[0].l = self;
	a[1].l = buffer;
	a[2].j = pb_player;
	a[3].j = stSession;
	a[4].i = format;
	a[5].i = width;
	a[6].i = height;
	return hand_over(env, self, 72, "PlaybackGetScaleSnapShotImageJNI", "(Lcom/ralleto/sdk/JniInterface;[BJJIII)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_PlaybackSaveOriginalSnapShotImageJNI(JNIEnv *env, jobject self, jlong pb_player, jstring file_fullpath)
{
	jvalue a[3];
	a[0].l = self;
	a[1].j = pb_player;
	a[2].l = file_fullpath;
	return hand_over(env, self, 73, "PlaybackSaveOriginalSnapShotImageJNI", "(Lcom/ralleto/sdk/JniInterface;JLjava/lang/String;)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_RefreshRecordLogsJNI(JNIEnv *env, jobject self, jlong handle)
{
	jvalue a[2];
	a[0].l = self;
	a[1].j = handle;
	return hand_over(env, self, 74, "RefreshRecordLogsJNI", "(Lcom/ralleto/sdk/JniInterface;J)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_GetRecordLogsJNI(JNIEnv *env, jobject self, jlong handle, jobject timeStamp)
{
	jvalue a[3];
	a[0].l = self;
	a[1].j = handle;
	a[2].l = timeStamp;
	return hand_over(env, self, 75, "GetRecordLogsJNI", "(Lcom/ralleto/sdk/JniInterface;JLcom/ralleto/sdk/NpDateTime;)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_GetRecordLogsExtJNI(JNIEnv *env, jobject self, jlong handle, jobject timeStamp)
{
	jvalue a[3];
	a[0].l = self;
	a[1].j = handle;
	a[2].l = timeStamp;
	return hand_over(env, self, 76, "GetRecordLogsExtJNI", "(Lcom/ralleto/sdk/JniInterface;JLcom/ralleto/sdk/NpDateTime;)I", a);
}

JNIEXPORT jint JNICALL Java_com_ralleto_sdk_JniInterface_GetScheduleLogsJNI(JNIEnv *env, jobject self, jlong handle, jobject timeStamp)
{
	jvalue a[3];
	a[0].l = self;
	a[1].j = handle;
	a[2].l = timeStamp;
	return hand_over(env, self, 77, "GetScheduleLogsJNI", "(Lcom/ralleto/sdk/JniInterface;JLcom/ralleto/sdk/NpDateTime;)I", a);
}

/* 78 natives are handed over; the others stay unimplemented. */

