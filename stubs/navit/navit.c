/*
 * Stand-in for the navigation engine, loaded as "navit". The real engine (map data, routing,
 * guidance) is not rebuilt here. This one keeps the route's start and end point, as long as the
 * process lives, and answers GetRouteInfo with a step at each: the street name is the point as
 * text, as there is no map data, and the end's distance is the great-circle distance in metres.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>

#define EARTH_RADIUS_M 6371000.0

static double start_lng = 0.0, start_lat = 0.0;
static double end_lng = 0.0, end_lat = 0.0;
static int end_set = 0;

static long route_length(void)
{
	double p1 = start_lat * M_PI / 180.0, p2 = end_lat * M_PI / 180.0;
	double dp = p2 - p1, dl = (end_lng - start_lng) * M_PI / 180.0;
	double a = sin(dp / 2) * sin(dp / 2) + cos(p1) * cos(p2) * sin(dl / 2) * sin(dl / 2);
	return lround(2 * EARTH_RADIUS_M * atan2(sqrt(a), sqrt(1 - a)));
}

static void add_step(JNIEnv *env, jobject list, double lng, double lat, long distance)
{
	char name[64];
	jclass step_class = (*env)->FindClass(env, "com/dorvavan/mobson/view/RouteStepInfo");
	jmethodID step_init = (*env)->GetMethodID(env, step_class, "<init>", "(Ljava/lang/String;I)V");
	jmethodID list_add = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, list), "add", "(Ljava/lang/Object;)Z");
	snprintf(name, sizeof(name), "%.5f, %.5f", lat, lng);
	jobject step = (*env)->NewObject(env, step_class, step_init, (*env)->NewStringUTF(env, name), (jint)distance);
	(*env)->CallBooleanMethod(env, list, list_add, step);
}

JNIEXPORT jobject JNICALL Java_com_dorvavan_mobson_view_FollowRouteActivity_GetRouteInfo(JNIEnv *env, jobject thiz)
{
	jclass list_class = (*env)->FindClass(env, "java/util/ArrayList");
	jobject list = (*env)->NewObject(env, list_class, (*env)->GetMethodID(env, list_class, "<init>", "()V"));
	add_step(env, list, start_lng, start_lat, 0);
	if (end_set)
		add_step(env, list, end_lng, end_lat, route_length());
	return list;
}

JNIEXPORT void JNICALL Java_com_dorvavan_mobson_view_NavitGraphics_SetStartPoint(JNIEnv *env, jobject thiz, jdouble lng, jdouble lat)
{
	start_lng = lng;
	start_lat = lat;
}

JNIEXPORT void JNICALL Java_com_dorvavan_mobson_view_NavitGraphics_SetEndPoint(JNIEnv *env, jobject thiz, jdouble lng, jdouble lat)
{
	end_lng = lng;
	end_lat = lat;
	end_set = 1;
}

JNIEXPORT void JNICALL Java_com_dorvavan_mobson_view_NavitGraphics_SettingChanged(JNIEnv *env, jobject thiz)
{
	fprintf(stderr, "navit stand-in: SettingChanged: no settings are kept\n");
}

JNIEXPORT void JNICALL Java_com_dorvavan_mobson_view_NavitGraphics_FollowRoute(JNIEnv *env, jobject thiz)
{
	if (end_set)
		fprintf(stderr, "navit stand-in: FollowRoute to %.5f, %.5f, %ld m, no guidance given\n", end_lat, end_lng, route_length());
	else
		fprintf(stderr, "navit stand-in: FollowRoute: no end point set\n");
}
