/*
 * Stand-in for the voice engine's native library KeiFile, holding only the natives that
 * VoiceProcess declares. It is small and plain, not a real speaker model: speech is found by the
 * level of 10 ms frames, and a model is the log energy of eight frequency bands of each enrolled
 * utterance, the mean taken off, times 1000.
 *
 * VOICEPARA.Th holds VOICE_MATCH_THRESHOLD times 1000 (0: DEFAULT_TH), VOICEPARA.IfDoCheck holds
 * DO_NOISE_REDUCTION. The detector keeps its state in pVadPara[0]: ps1 the samples since speech
 * began, n1 their count, n2 speech frames, n3 silent frames since the last speech frame, n4 the
 * noise floor, n5 samples seen, n6 where the speech began, n7 the count up to the last speech
 * frame, n8 quiet frames seen.
 * A model encodes as ints: the model count, then for each model nModelNum, the row count, and
 * for each row the column count and for each FEATURE nFeatureNum, nOrder, the count of pnFeature
 * and its ints.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#define FRAME 80
#define SPEECH_LEVEL 500
#define END_FRAMES 40
#define MIN_FRAMES 10
#define VAD_SIZE 80000
#define BANDS 8
#define DFT 128
#define RANGE 9.2
#define DEFAULT_TH 1500
#define PKG "com/dordenia/android/superlock/audio/"
#define FN(name) Java_com_dordenia_android_superlock_audio_VoiceProcess_Voice_1TDSV##name

static jfieldID field(JNIEnv *env, jobject o, const char *name, const char *sig) {
	jclass c = (*env)->GetObjectClass(env, o);
	jfieldID id = (*env)->GetFieldID(env, c, name, sig);
	(*env)->DeleteLocalRef(env, c);
	return id;
}

static int getInt(JNIEnv *env, jobject o, const char *name) {
	return (*env)->GetIntField(env, o, field(env, o, name, "I"));
}

static void setInt(JNIEnv *env, jobject o, const char *name, int value) {
	(*env)->SetIntField(env, o, field(env, o, name, "I"), value);
}

static jobject getObj(JNIEnv *env, jobject o, const char *name, const char *sig) {
	return (*env)->GetObjectField(env, o, field(env, o, name, sig));
}

static void setObj(JNIEnv *env, jobject o, const char *name, const char *sig, jobject value) {
	(*env)->SetObjectField(env, o, field(env, o, name, sig), value);
}

static jobject newObj(JNIEnv *env, const char *cls) {
	jclass c = (*env)->FindClass(env, cls);
	return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
}

static void setOut(JNIEnv *env, jintArray a, int value) {
	jint v = value;
	(*env)->SetIntArrayRegion(env, a, 0, 1, &v);
}

static jobject vadPara(JNIEnv *env, jobject p) {
	return (*env)->GetObjectArrayElement(env,
			getObj(env, p, "pVadPara", "[L" PKG "VAD_PARA;"), 0);
}

static int level(const jshort *s, int n) {
	long sum = 0;
	int i;
	for (i = 0; i < n; i++)
		sum += abs(s[i]);
	return n > 0 ? (int) (sum / n) : 0;
}

/* the level of the quietest frame */
static int noiseFloor(const jshort *s, int n) {
	int i, lvl, floor = 0;
	for (i = 0; i < n; i += FRAME) {
		lvl = level(s + i, n - i < FRAME ? n - i : FRAME);
		if (i == 0 || lvl < floor)
			floor = lvl;
	}
	return floor;
}

static void denoise(jshort *s, int n, int floor) {
	int i;
	for (i = 0; i < n; i++)
		s[i] = s[i] > floor ? s[i] - floor : s[i] < -floor ? s[i] + floor : 0;
}

/*
 * log energies of BANDS bands from a Hann-windowed DFT over half-overlapping frames, at most RANGE
 * (40 dB) under the loudest, the mean taken off
 */
static void features(const jshort *s, int n, jint *out) {
	static double cs[DFT], sn[DFT], win[DFT];
	double e[BANDS], re, im, w, mean = 0, top = 0;
	int i, k, t, b;
	if (win[1] == 0)
		for (t = 0; t < DFT; t++) {
			cs[t] = cos(2 * M_PI * t / DFT);
			sn[t] = sin(2 * M_PI * t / DFT);
			win[t] = 0.5 - 0.5 * cs[t];
		}
	for (b = 0; b < BANDS; b++)
		e[b] = 0;
	for (i = 0; i + DFT <= n; i += DFT / 2)
		for (k = 1; k < DFT / 2; k++) {
			re = 0;
			im = 0;
			for (t = 0; t < DFT; t++) {
				w = s[i + t] * win[t];
				re += w * cs[k * t % DFT];
				im -= w * sn[k * t % DFT];
			}
			e[k * BANDS / (DFT / 2)] += re * re + im * im;
		}
	for (b = 0; b < BANDS; b++) {
		e[b] = log(e[b] + 1);
		if (e[b] > top)
			top = e[b];
	}
	for (b = 0; b < BANDS; b++) {
		if (e[b] < top - RANGE)
			e[b] = top - RANGE;
		mean += e[b] / BANDS;
	}
	for (b = 0; b < BANDS; b++)
		out[b] = (jint) ((e[b] - mean) * 1000);
}

JNIEXPORT jobjectArray JNICALL FN(Init)(JNIEnv *env, jobject self, jint rate, jintArray status) {
	jobject p = newObj(env, PKG "VOICEPARA");
	jobject vad = newObj(env, PKG "VAD_PARA");
	setObj(env, vad, "ps1", "[S", (*env)->NewShortArray(env, VAD_SIZE));
	setObj(env, p, "pVadPara", "[L" PKG "VAD_PARA;",
			(*env)->NewObjectArray(env, 1, (*env)->GetObjectClass(env, vad), vad));
	setInt(env, p, "Fs", rate);
	setOut(env, status, 6);
	return (*env)->NewObjectArray(env, 1, (*env)->GetObjectClass(env, p), p);
}

JNIEXPORT jint JNICALL FN(SetPara)(JNIEnv *env, jobject self, jobjectArray v, jint code,
		jobject value, jstring type) {
	jobject p = (*env)->GetObjectArrayElement(env, v, 0);
	jfloat f;
	jint i;
	if (code == 0) {
		(*env)->GetFloatArrayRegion(env, value, 0, 1, &f);
		setInt(env, p, "Th", (int) (f * 1000 + 0.5f));
	} else if (code == 1) {
		(*env)->GetIntArrayRegion(env, value, 0, 1, &i);
		setInt(env, p, "IfDoCheck", i);
	} else {
		return -1;
	}
	return 0;
}

JNIEXPORT jint JNICALL FN(GetNoise)(JNIEnv *env, jobject self, jobjectArray v, jshortArray s,
		jint n) {
	jshort *in = (*env)->GetShortArrayElements(env, s, NULL);
	int floor = noiseFloor(in, n);
	(*env)->ReleaseShortArrayElements(env, s, in, JNI_ABORT);
	setInt(env, vadPara(env, (*env)->GetObjectArrayElement(env, v, 0)), "n4", floor);
	return floor;
}

JNIEXPORT jshortArray JNICALL FN(Denoise)(JNIEnv *env, jobject self, jobjectArray v,
		jshortArray s, jint n, jintArray length, jintArray status) {
	jshortArray out = (*env)->NewShortArray(env, n);
	jshort *buf = malloc((n + 1) * sizeof(jshort));
	(*env)->GetShortArrayRegion(env, s, 0, n, buf);
	denoise(buf, n, noiseFloor(buf, n));
	(*env)->SetShortArrayRegion(env, out, 0, n, buf);
	free(buf);
	setOut(env, length, n);
	setOut(env, status, 0);
	return out;
}

/* buffer after buffer; an utterance is returned once enough silence follows the speech */
JNIEXPORT jshortArray JNICALL FN(Detect)(JNIEnv *env, jobject self, jobjectArray v,
		jshortArray s, jint n, jintArray start, jintArray end, jintArray length) {
	jobject p = (*env)->GetObjectArrayElement(env, v, 0);
	jobject vad = vadPara(env, p);
	jshortArray ps1 = getObj(env, vad, "ps1", "[S");
	jshortArray out = NULL;
	int cap = (*env)->GetArrayLength(env, ps1);
	int got = getInt(env, vad, "n1"), speech = getInt(env, vad, "n2");
	int silence = getInt(env, vad, "n3"), noise = getInt(env, vad, "n4");
	int seen = getInt(env, vad, "n5"), begin = getInt(env, vad, "n6");
	int last = getInt(env, vad, "n7"), quiet = getInt(env, vad, "n8");
	jshort *in = (*env)->GetShortArrayElements(env, s, NULL);
	jshort *buf = (*env)->GetShortArrayElements(env, ps1, NULL);
	int i, k, lvl;
	for (i = 0; i < n && out == NULL; i += FRAME) {
		k = n - i < FRAME ? n - i : FRAME;
		lvl = level(in + i, k);
		if (lvl > SPEECH_LEVEL) {
			if (speech == 0) {
				got = 0;
				begin = seen + i;
			}
			speech++;
			silence = 0;
		} else {
			if (quiet == 0 || lvl < noise)
				noise = lvl;
			quiet++;
			if (speech > 0)
				silence++;
		}
		if (speech == 0)
			continue;
		if (k > cap - got)
			k = cap - got;
		memcpy(buf + got, in + i, k * sizeof(jshort));
		got += k;
		if (silence == 0)
			last = got;
		if (silence >= END_FRAMES || got == cap) {
			if (speech >= MIN_FRAMES) {
				if (getInt(env, p, "IfDoCheck"))
					denoise(buf, last, noise);
				out = (*env)->NewShortArray(env, last);
				(*env)->SetShortArrayRegion(env, out, 0, last, buf);
				setOut(env, start, begin);
				setOut(env, end, begin + last);
				setOut(env, length, last);
			}
			speech = 0;
			silence = 0;
			got = 0;
		}
	}
	(*env)->ReleaseShortArrayElements(env, s, in, JNI_ABORT);
	(*env)->ReleaseShortArrayElements(env, ps1, buf, 0);
	setInt(env, vad, "n1", got);
	setInt(env, vad, "n2", speech);
	setInt(env, vad, "n3", silence);
	setInt(env, vad, "n4", noise);
	setInt(env, vad, "n5", seen + n);
	setInt(env, vad, "n6", begin);
	setInt(env, vad, "n7", last);
	setInt(env, vad, "n8", quiet);
	if (out != NULL)
		return out;
	setOut(env, start, 0);
	setOut(env, end, 0);
	setOut(env, length, 0);
	return (*env)->NewShortArray(env, 0);
}

JNIEXPORT jint JNICALL FN(ResetDetect)(JNIEnv *env, jobject self, jobjectArray v) {
	static const char *names[] = { "n1", "n2", "n3", "n4", "n5", "n6", "n7", "n8" };
	jobject vad = vadPara(env, (*env)->GetObjectArrayElement(env, v, 0));
	int i;
	for (i = 0; i < 8; i++)
		setInt(env, vad, names[i], 0);
	return 0;
}

static jobject newFeature(JNIEnv *env, int num, int order, jintArray values) {
	jobject f = newObj(env, PKG "FEATURE");
	setInt(env, f, "nFeatureNum", num);
	setInt(env, f, "nOrder", order);
	setObj(env, f, "pnFeature", "[I", values);
	return f;
}

static jobject newModel(JNIEnv *env, int num, jobjectArray rows) {
	jobject m = newObj(env, PKG "SPKMODEL");
	setInt(env, m, "nModelNum", num);
	setObj(env, m, "ppFeature", "[[L" PKG "FEATURE;", rows);
	return m;
}

JNIEXPORT jobjectArray JNICALL FN(Enroll)(JNIEnv *env, jobject self, jobjectArray v,
		jobjectArray s, jintArray length, jint num, jintArray status) {
	jclass fc = (*env)->FindClass(env, PKG "FEATURE");
	jobjectArray row = (*env)->NewObjectArray(env, num, fc, NULL);
	jobjectArray rows = (*env)->NewObjectArray(env, 1, (*env)->GetObjectClass(env, row), row);
	jobject m = newModel(env, num, rows);
	jint f[BANDS], len;
	jshortArray a;
	jshort *in;
	jintArray values;
	int i;
	for (i = 0; i < num; i++) {
		a = (*env)->GetObjectArrayElement(env, s, i);
		(*env)->GetIntArrayRegion(env, length, i, 1, &len);
		if (len > (*env)->GetArrayLength(env, a))
			len = (*env)->GetArrayLength(env, a);
		in = (*env)->GetShortArrayElements(env, a, NULL);
		features(in, len, f);
		(*env)->ReleaseShortArrayElements(env, a, in, JNI_ABORT);
		values = (*env)->NewIntArray(env, BANDS);
		(*env)->SetIntArrayRegion(env, values, 0, BANDS, f);
		(*env)->SetObjectArrayElement(env, row, i, newFeature(env, 1, BANDS, values));
	}
	setOut(env, status, 0);
	return (*env)->NewObjectArray(env, 1, (*env)->GetObjectClass(env, m), m);
}

/* counts the ints when out is NULL */
static int encode(JNIEnv *env, jobjectArray s, jint *out) {
	int pos = 0, i, j, k, c, rows, cols;
	jobject m, f;
	jobjectArray pp, row;
	jintArray values;
	c = (*env)->GetArrayLength(env, s);
	if (out)
		out[pos] = c;
	pos++;
	for (i = 0; i < c; i++) {
		m = (*env)->GetObjectArrayElement(env, s, i);
		pp = getObj(env, m, "ppFeature", "[[L" PKG "FEATURE;");
		rows = (*env)->GetArrayLength(env, pp);
		if (out) {
			out[pos] = getInt(env, m, "nModelNum");
			out[pos + 1] = rows;
		}
		pos += 2;
		for (j = 0; j < rows; j++) {
			row = (*env)->GetObjectArrayElement(env, pp, j);
			cols = (*env)->GetArrayLength(env, row);
			if (out)
				out[pos] = cols;
			pos++;
			for (k = 0; k < cols; k++) {
				f = (*env)->GetObjectArrayElement(env, row, k);
				values = getObj(env, f, "pnFeature", "[I");
				if (out) {
					out[pos] = getInt(env, f, "nFeatureNum");
					out[pos + 1] = getInt(env, f, "nOrder");
					out[pos + 2] = (*env)->GetArrayLength(env, values);
					(*env)->GetIntArrayRegion(env, values, 0, out[pos + 2], out + pos + 3);
				}
				pos += 3 + (*env)->GetArrayLength(env, values);
			}
		}
	}
	return pos;
}

JNIEXPORT jintArray JNICALL FN(Encode)(JNIEnv *env, jobject self, jobjectArray s,
		jintArray n) {
	int len = encode(env, s, NULL);
	jint *buf = malloc(len * sizeof(jint));
	jintArray out = (*env)->NewIntArray(env, len);
	encode(env, s, buf);
	(*env)->SetIntArrayRegion(env, out, 0, len, buf);
	free(buf);
	setOut(env, n, len);
	return out;
}

typedef struct {
	const jint *d;
	int n, pos;
} Reader;

static int next(Reader *r) {
	return r->pos < r->n ? r->d[r->pos++] : 0;
}

/* a count is never more than the ints left */
static int count(Reader *r) {
	int c = next(r);
	return c < 0 ? 0 : c > r->n - r->pos ? r->n - r->pos : c;
}

JNIEXPORT jobjectArray JNICALL FN(Decode)(JNIEnv *env, jobject self, jintArray s, jint sLen,
		jintArray n) {
	jclass mc = (*env)->FindClass(env, PKG "SPKMODEL");
	jclass fc = (*env)->FindClass(env, PKG "FEATURE");
	jclass rc = (*env)->FindClass(env, "[L" PKG "FEATURE;");
	jint *buf = malloc((sLen + 1) * sizeof(jint));
	Reader r = { buf, sLen, 0 };
	jobjectArray out, rows, row;
	jintArray values;
	int c, i, j, k, num, nrows, cols, fnum, order, len;
	(*env)->GetIntArrayRegion(env, s, 0, sLen, buf);
	c = count(&r);
	out = (*env)->NewObjectArray(env, c, mc, NULL);
	for (i = 0; i < c; i++) {
		num = next(&r);
		nrows = count(&r);
		rows = (*env)->NewObjectArray(env, nrows, rc, NULL);
		for (j = 0; j < nrows; j++) {
			cols = count(&r);
			row = (*env)->NewObjectArray(env, cols, fc, NULL);
			for (k = 0; k < cols; k++) {
				fnum = next(&r);
				order = next(&r);
				len = count(&r);
				values = (*env)->NewIntArray(env, len);
				(*env)->SetIntArrayRegion(env, values, 0, len, buf + r.pos);
				r.pos += len;
				(*env)->SetObjectArrayElement(env, row, k, newFeature(env, fnum, order, values));
			}
			(*env)->SetObjectArrayElement(env, rows, j, row);
		}
		(*env)->SetObjectArrayElement(env, out, i, newModel(env, num, rows));
	}
	free(buf);
	setOut(env, n, 0);
	return out;
}

/* 1 when the samples' bands come within the threshold of any FEATURE of the model */
JNIEXPORT jint JNICALL FN(Verify)(JNIEnv *env, jobject self, jobjectArray v, jshortArray s,
		jint sLen, jobjectArray m, jintArray n) {
	jobject p = (*env)->GetObjectArrayElement(env, v, 0);
	int th = getInt(env, p, "Th") > 0 ? getInt(env, p, "Th") : DEFAULT_TH;
	int match = 0, i, j, k, b, d, models, rows, cols;
	jint f[BANDS], g[BANDS];
	jobjectArray pp, row;
	jintArray values;
	jshort *in = (*env)->GetShortArrayElements(env, s, NULL);
	features(in, sLen, f);
	(*env)->ReleaseShortArrayElements(env, s, in, JNI_ABORT);
	models = (*env)->GetArrayLength(env, m);
	for (i = 0; i < models; i++) {
		pp = getObj(env, (*env)->GetObjectArrayElement(env, m, i), "ppFeature",
				"[[L" PKG "FEATURE;");
		rows = (*env)->GetArrayLength(env, pp);
		for (j = 0; j < rows; j++) {
			row = (*env)->GetObjectArrayElement(env, pp, j);
			cols = (*env)->GetArrayLength(env, row);
			for (k = 0; k < cols; k++) {
				values = getObj(env, (*env)->GetObjectArrayElement(env, row, k), "pnFeature",
						"[I");
				if ((*env)->GetArrayLength(env, values) < BANDS)
					continue;
				(*env)->GetIntArrayRegion(env, values, 0, BANDS, g);
				d = 0;
				for (b = 0; b < BANDS; b++)
					d += abs(f[b] - g[b]);
				if (d / BANDS < th)
					match = 1;
			}
		}
	}
	setOut(env, n, match);
	return 0;
}

/* nothing is held on the native side: the Java objects go with the garbage collector */
JNIEXPORT jint JNICALL FN(Uninit)(JNIEnv *env, jobject self, jobjectArray v) {
	return 0;
}

JNIEXPORT jint JNICALL FN(Destroy)(JNIEnv *env, jobject self, jobjectArray s) {
	return 0;
}
