/*
 * Supplies the geometry behind slide animations: interpolators, sampled motion-path points,
 * per-frame outline arrays for shape effects, and the ordered object list that an animated slide
 * is drawn from. loadAnimationData reads point tables and two pairs of outline tables from a raw
 * resource into static arrays. getAnimationData loads them on demand, but buildShapes and
 * buildCachedShapes read them directly, so loading must run first. Motion sampling has three
 * forms: picking points from a stored point table, stepping along a straight line between two key
 * points, and walking a flattened path with a speed profile. The straight-line form can pass
 * through an ObjectAnimator with an interpolator from getInterpolator. Outline frames are kept in
 * the Hashtable obtained from LayoutSettings under keys derived from the effect type, and reset
 * drops the loaded tables and the interpolator cache.
 */
package emo.pg.animatic;

import android.animation.ObjectAnimator;
import android.graphics.Path;
import android.os.Build;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import com.android.a.a.ae;
import com.android.a.a.ag;
import com.android.a.a.d.a;
import com.android.a.a.d.i;
import com.syrotro.office.base.R;

import emo.commonkit.FillAttrKit;
import app.doors.AttributeTable;
import emo.drawing.shape.ShapeObject;
import emo.editor.control.EditableObject;
import emo.main.MainTool;
import emo.pg.model.group.MasterPage;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.group.Slide;

import java.io.ObjectInputStream;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 动画构造辅助类
 */
public class AnimaticBuilder {

	private static transient Class ownerClass;

	/**
	 * 动作数据
	 */
	private static transient float[][] animationData;

	/**
	 * 路径的线段类型数据
	 */
	private static transient byte[][][] byteTablesA;
	/**
	 * 路径的坐标数据
	 */
	private static transient float[][][] floatTablesA;

	/**
	 * 路径的线段类型数据
	 */
	private static transient byte[][][] byteTablesB;
	/**
	 * 路径的坐标数据
	 */
	private static transient float[][][] floatTablesB;

	/**
	 * Shared by buildShapes and buildCachedShapes. It is created lazily at 100 by 100 and resized
	 * with setSize before each use, so every call overrides the size left by the previous one.
	 */
	private static transient PathGenerator pathGenerator;

	/**
	 * Cached result of getPathConstructor; reset does not clear it.
	 */
	private static transient Constructor pathConstructor;

	/**
	 * Created on the first getInterpolator call and dropped by reset. It maps the key derived from
	 * type and period to the interpolator built for it, and a null result is stored as well.
	 */
	private static HashMap<Integer, Interpolator> interpolatorCache;

	/**
	 * Private so callers go through the static methods; loadAnimationData is the one place that
	 * creates an instance.
	 */
	private AnimaticBuilder() {
	}

	/**
	 * Maps a type code and a period to an Android interpolator, building each key once and
	 * returning the cached object afterwards, so callers share instances. A period of -1 selects
	 * the interpolator's no-argument constructor, and any other value is passed as its factor,
	 * tension or cycle count. Type codes not listed return null.
	 */
	public static Interpolator getInterpolator(int type, float period) {
		// 使用缓存以提升性能
		if (interpolatorCache == null) {
			interpolatorCache = new HashMap<Integer, Interpolator>();
		}
		// Java precedence makes the shift count (int)(1 + period) + 10, rather than a shift
		// followed by adding 10. For type -16777215 and period -1, 1 + type is -16777214 and the
		// shift is 0 + 10. Periods whose 1 + period truncate to the same int, such as 1.2 and 1.7,
		// share a key, and the first interpolator cached under it is returned.
		int key = (1 + type) << (int) (1 + period) + 10;
		if (interpolatorCache.containsKey(key)) {
			return interpolatorCache.get(key);
		}

		// Stays null when no branch matches, and that null is cached under the key like any other
		// result.
		Interpolator interpolator = null;
		if (type == -16777215) {
			interpolator = new LinearInterpolator();
		} else if (type == -16777213) {
			if (period == -1) {
				interpolator = new AccelerateInterpolator();
			} else {
				interpolator = new AccelerateInterpolator(period);
			}
		} else if (type == -16777212) {
			if (period == -1) {
				interpolator = new DecelerateInterpolator();
			} else {
				interpolator = new DecelerateInterpolator(period);
			}
		} else if (type == -16777214) {
			// Only period -1 builds this interpolator; any other period leaves it null.
			if (period == -1) {
				interpolator = new AccelerateDecelerateInterpolator();
			}
		} else if (type == -16777211) {
			if (period == -1) {
				interpolator = new AnticipateInterpolator();
			} else {
				interpolator = new AnticipateInterpolator(period);
			}
		} else if (type == -16777210) {
			if (period == -1) {
				interpolator = new AnticipateOvershootInterpolator();
			} else {
				interpolator = new AnticipateOvershootInterpolator(period);
			}
		} else if (type == -16777208) {
			// As with the accelerate-decelerate type, only period -1 produces an interpolator
			// here.
			if (period == -1) {
				interpolator = new BounceInterpolator();
			}
		} else if (type == -16777207) {
			// The period is always passed here, even -1, because CycleInterpolator has no
			// no-argument constructor.
			interpolator = new CycleInterpolator(period);
		} else if (type == -16777209) {
			if (period == -1) {
				interpolator = new OvershootInterpolator();
			} else {
				interpolator = new OvershootInterpolator(period);
			}
		}

		interpolatorCache.put(key, interpolator);
		return interpolator;
	}

	/**
	 * 加载动作数据
	 */
	public static void loadAnimationData() {
		try {
			// Only animationData is tested, so once it has been read the method does nothing more
			// until reset clears it.
			if (animationData == null) {
				if (ownerClass == null) {
					ownerClass = new AnimaticBuilder().getClass();
				}

				// The five objects are read back in a fixed order: the point data, then byte and
				// float tables A, then B. This order and these array types must match how the
				// resource was written, or readObject or the casts fail.
				ObjectInputStream ois = new ObjectInputStream(MainTool.getContext().getResources().openRawResource(R.raw.a0000_animation_data));
				animationData = (float[][]) ois.readObject();
				byteTablesA = (byte[][][]) ois.readObject();
				floatTablesA = (float[][][]) ois.readObject();
				byteTablesB = (byte[][][]) ois.readObject();
				floatTablesB = (float[][][]) ois.readObject();
				ois.close();

				if (subdivisions > 0) {
					// 运动路径再次细分
					for (int i = 0; i < animationData.length; i++) {
						int originalPointCount = animationData[i].length / 2; // 原路径的点的数量

						// 新路径的点的数量
						float[] newPath = new float[2 * ((subdivisions + 1) * originalPointCount - subdivisions)];

						float previousX = animationData[i][0];
						float previousY = animationData[i][1];
						newPath[0] = previousX;
						newPath[1] = previousY;
						for (int pointIndex = 2; pointIndex < originalPointCount * 2; pointIndex += 2) {
							float x = animationData[i][pointIndex];
							float y = animationData[i][pointIndex + 1];

							int newIndex = 2 * ((pointIndex / 2) * (subdivisions + 1) - subdivisions);
							newPath[newIndex + 2 * subdivisions] = x;
							newPath[newIndex + 2 * subdivisions + 1] = y;

							float dx = (x - previousX) / (subdivisions + 1);
							float dy = (y - previousY) / (subdivisions + 1);
							for (int subPointIndex = 0; subPointIndex < subdivisions; subPointIndex++) {
								newPath[newIndex + 2 * subPointIndex] = previousX + dx * (subPointIndex + 1);
								newPath[newIndex + 2 * subPointIndex + 1] = previousY + dy * (subPointIndex + 1);
							}

							previousX = x;
							previousY = y;
						}

						animationData[i] = newPath;
					}
				}
			}
		} catch (Exception e) {
			// A failure is only printed. Fields already read keep their values and the rest stay
			// null.
			e.printStackTrace();
		}
	}

	/**
	 * 对原先的路径进行采样
	 * 
	 * @param beginPercent
	 *            起始位置的百分比
	 * @param endPercent
	 *            结束位置的百分比
	 * @param key
	 *            用于计算缩放比例的关键数据
	 * @param path
	 *            原路径
	 * @param samplingRatio
	 *            要采出的点的数量
	 * @param reverse
	 *            是否反向
	 * @return 采样点的坐标
	 */
	public static float[] computeSampledPoints(float scaleX, float scaleY, int beginPercent, int endPercent,
											   float[] key, float[] path, int samplingRatio, boolean reverse) {
		int i;
		// These factors scale every sampled coordinate so the table's first point lands on key[2],
		// key[3]. For example, ratioX = |key[2] / path[0]|, and it is 0 when path[0] is 0.
		float ratioX = path[0] == 0 ? 0 : Math.abs(key[2] / path[0]);
		float ratioY = path[1] == 0 ? 0 : Math.abs(key[3] / path[1]);

		// Percentages become even offsets into the points after the first. With path.length 22 and
		// beginPercent 50, (20 * 50 / 100) + 2 = 12, and endPercent 100 gives 22. Subtracting the
		// remainder keeps each offset on an x entry.
		beginPercent = (path.length - 2) * beginPercent / 100 + 2;
		beginPercent -= beginPercent % 2;
		endPercent = (path.length - 2) * endPercent / 100 + 2;
		endPercent -= endPercent % 2;

		// 生成采样点
		float[] sampledPoints = new float[2 * samplingRatio];
		// Fractional step, in array entries, between samples; with the offsets 12 and 22 and
		// samplingRatio 5 it is 2.0.
		float indexStep = (float) (endPercent - beginPercent) / samplingRatio;
		int lastIndex = -1;
		if (reverse) {
			// 与正向逻辑一样，仅更改index的运算方式
			for (int i1 = 0; i1 < 2 * samplingRatio; i1 += 2) {
				// Reverse samples start at the begin offset itself (k * step, not (k + 1) * step)
				// and are then mirrored. With the numbers above, the first offset 12 becomes 20 -
				// 12 = 8. An offset outside the array is mirrored from path.length - 2, giving 0.
				int index1 = (int) (beginPercent + i1 / 2 * indexStep);
				index1 = (path.length - 2) - (index1 < path.length - 1 && index1 >= 0 ? index1 - index1 % 2 : (path.length - 2));
				// A sample that lands on the same point as the one before copies that pair instead
				// of rereading it; lastIndex starts at -1, so the first sample is always read.
				if (lastIndex == index1) {
					sampledPoints[i1] = sampledPoints[i1 - 2];
					sampledPoints[i1 + 1] = sampledPoints[i1 - 2 + 1];
				} else {
					sampledPoints[i1] = path[index1] * ratioX;
					sampledPoints[i1 + 1] = path[index1 + 1] * ratioY;
				}
				lastIndex = index1;
			}
		} else {
			// i是下标，以步长为2递增，因为一个点由两个float元素组成
			for (i = 0; i < 2 * samplingRatio; i += 2) {
				// 计算对应源路径的索引
				// 此时注意，float数组中，每两个为一组值，表示一个点
				int index = (int) (beginPercent + (i / 2 + 1) * indexStep);
				// Forward samples start one step past the begin offset. With the numbers above
				// they land on 14, 16, 18, 20 and 22, and 22 is clamped to path.length - 2 = 20,
				// so the last two samples repeat the final point.
				index = index < path.length - 1 && index >= 0 ? index - index % 2 : path.length - 2;
				if (lastIndex == index) {
					// 避免一个点赋值两次
					sampledPoints[i] = sampledPoints[i - 2];
					sampledPoints[i + 1] = sampledPoints[i - 2 + 1];
				} else {
					sampledPoints[i] = path[index] * ratioX;
					sampledPoints[i + 1] = path[index + 1] * ratioY;
				}
				lastIndex = index;
			}
		}

		return sampledPoints;
	}

	/**
	 * 原先的路径的细分倍数
	 */
	private static int subdivisions;

	/**
	 * Loads the tables on first use and returns the stored point array for the index, or null when
	 * the index is negative or past the end. The stored array itself is returned, so writing to it
	 * changes later results.
	 */
	public static float[] getAnimationData(int corePathIndex) {
		if (animationData == null) {
			loadAnimationData();
		}
		if (corePathIndex < 0 || corePathIndex > animationData.length - 1) {
			return null;
		}
		return animationData[corePathIndex];
	}

	/**
	 * Straight-line sampling with even spacing: passing -1 as periodType always takes the
	 * non-animator branch of computeStepPointsWithPath.
	 */
	public static float[] computeStepPoints(int indentX, int indentY, int beginPercent, int endPercent, float[] key,
			int samplingRatio, boolean reverse) {
		return computeStepPointsWithPath(indentX, indentY, beginPercent, endPercent, key, samplingRatio, reverse, -1, -1, -1);
	}

	/**
	 * Samples the part of the segment from (key[0], key[1]) to (key[2], key[3]) that lies between
	 * beginPercent and endPercent. It returns samplingRatio interleaved x, y pairs with indentX
	 * and indentY subtracted.
	 */
	public static float[] computeStepPointsWithPath(int indentX, int indentY, int beginPercent, int endPercent, float[] key,
			int samplingRatio, boolean reverse, int periodType, float timingLength, float timingParameter) {
		float x1;
		float y1;
		float x2;
		float y2;
		int sdkInt = Build.VERSION.SDK_INT;
		// Reverse measures both percentages from the second key point back toward the first, so
		// beginPercent 0 starts at (key[2], key[3]).
		if (reverse) {
			// 起始位置
			x1 = key[2] + (key[0] - key[2]) * beginPercent / 100.0f;
			y1 = key[3] + (key[1] - key[3]) * beginPercent / 100.0f;

			// 结束位置
			x2 = key[2] + (key[0] - key[2]) * endPercent / 100.0f;
			y2 = key[3] + (key[1] - key[3]) * endPercent / 100.0f;

		} else {
			// 起始位置
			x1 = key[0] + (key[2] - key[0]) * beginPercent / 100.0f;
			y1 = key[1] + (key[3] - key[1]) * beginPercent / 100.0f;

			// 结束位置
			x2 = key[0] + (key[2] - key[0]) * endPercent / 100.0f;
			y2 = key[1] + (key[3] - key[1]) * endPercent / 100.0f;
		}

		// On API 21 and later, a real interpolator type sends the segment through sampleAlongPath,
		// so the spacing follows the interpolator curve instead of being even.
		if (Build.VERSION.SDK_INT >= 21 && periodType != -1) {
			Path path = new Path();
			path.moveTo(x1, y1);
			path.lineTo(x2, y2);
			return sampleAlongPath(indentX, indentY, null, periodType, timingParameter, path, timingLength,
					samplingRatio);
		}

		// 采样点的数量
		float[] pathAfterSampling = new float[2 * samplingRatio];

		// Vertical segments skip the slope form, which would divide by zero.
		if (x2 == x1) {
			// 如果是竖直路径
			float ratioY = (y2 - y1) / samplingRatio;
			if (reverse) {
				for (int ratioIndex = 0; ratioIndex < samplingRatio; ratioIndex++) {
					pathAfterSampling[2 * ratioIndex + 1] = y1 + ratioIndex * ratioY - indentY;
				}
				// Reverse starts at y1 and puts the final sample on y2 after the loop.
				pathAfterSampling[pathAfterSampling.length - 1] = y1 + samplingRatio * ratioY - indentY;
			} else {
				for (int ratioIndex = 0; ratioIndex < samplingRatio; ratioIndex++) {
					pathAfterSampling[2 * ratioIndex + 1] = y1 + (ratioIndex + 1) * ratioY - indentY;
				}
			}
		} else { // 斜线路径
			float slope = (y2 - y1) / (x2 - x1);
			float intercept = y2 - slope * x2;
			float ratioX = (x2 - x1) / samplingRatio;
			// Reverse fills x1 + k * ratioX for k up to samplingRatio - 2 and puts the last sample
			// on x2. With x1 0, x2 100 and samplingRatio 4, the x values are 0, 25, 50, 100 before
			// indentX is taken off. y comes from the line equation while x is still unshifted.
			if (reverse) {
				for (int ratioIndex = 0; ratioIndex < samplingRatio - 1; ratioIndex++) {
					pathAfterSampling[2 * ratioIndex] = x1 + ratioIndex * ratioX;
					pathAfterSampling[2 * ratioIndex + 1] = slope * pathAfterSampling[2 * ratioIndex] + intercept - indentY;
					pathAfterSampling[2 * ratioIndex] -= indentX;
				}
				pathAfterSampling[pathAfterSampling.length - 2] = x1 + samplingRatio * ratioX;
				pathAfterSampling[pathAfterSampling.length - 1] = slope * pathAfterSampling[pathAfterSampling.length - 2] + intercept
						- indentY;
				pathAfterSampling[pathAfterSampling.length - 2] -= indentX;
			} else {
				// Forward samples start one step in and end on x2; with the same numbers they are
				// 25, 50, 75, 100.
				for (int ratioIndex = 0; ratioIndex < samplingRatio; ratioIndex++) {
					pathAfterSampling[2 * ratioIndex] = x1 + (ratioIndex + 1) * ratioX;
					pathAfterSampling[2 * ratioIndex + 1] = slope * pathAfterSampling[2 * ratioIndex] + intercept - indentY;
					pathAfterSampling[2 * ratioIndex] -= indentX;
				}
			}
		}

		return pathAfterSampling;
	}

	/**
	 * Samples an android.graphics.Path by moving an ObjectAnimator built on it through time. The
	 * animator is never started: setCurrentPlayTime positions it and the animated x and y are read
	 * back. As a result, the interpolator from getInterpolator decides where along the path each
	 * sample falls.
	 */
	public static float[] sampleAlongPath(int indentX, int indentY, float[] pathAfterSampling, int periodType,
			float timingParameter, Path path, float timingLength, int samplingRatio) {
		// A new array of 2 * samplingRatio floats is made unless the given one is non-null and
		// holds exactly samplingRatio entries.
		if (pathAfterSampling == null || pathAfterSampling.length != samplingRatio) {
			pathAfterSampling = new float[2 * samplingRatio];
		}
		// With a null path, the array is returned without being filled.
		if (path != null) {
			ObjectAnimator animator = ObjectAnimator.ofFloat("", "x", "y", path);
			animator.setInterpolator(getInterpolator(periodType, timingParameter));
			animator.setDuration((long) timingLength);
			// Samples sit at play times k * timingLength / samplingRatio, counting k from 0. With
			// 400 ms and 4 samples the times are 0, 100, 200 and 300 ms, so the end time itself is
			// not sampled.
			float time = timingLength / samplingRatio;
			for (int i = 0; i < samplingRatio; i++) {
				animator.setCurrentPlayTime((long) (i * time));
				pathAfterSampling[2 * i] = (Float) animator.getAnimatedValue("x") - indentX;
				pathAfterSampling[2 * i + 1] = (Float) animator.getAnimatedValue("y") - indentY;
			}
		}

		return pathAfterSampling;
	}

	/**
	 * 展开Path
	 * 
	 * @param path
	 *            路径对象
	 * @param at
	 *            位置转换对象
	 * @param samplingRatio
	 *            采样数量
	 * @param indentX
	 *            x方向路径偏移
	 * @param indentY
	 *            y方向路径偏移
	 * @param reverse
	 *            是否反向
	 * @param enter
	 *            是否先加速
	 * @param spin
	 *            是否后减速
	 * @return 采样点的坐标
	 */
	public static float[] flattenPath(com.android.a.a.d.i path, a at, int samplingRatio, float indentX, float indentY,
			boolean reverse, boolean enter, boolean spin) {
		// Builds a table of the points the iterator yields, then walks it and places samplingRatio
		// points whose spacing follows the chosen speed profile. The first sample is the path's
		// first point and the last is its final point.
		com.android.a.a.d.m pi = path.getPathIterator(at, 1.0);

		int samplingIndex = 2;
		float[] locationInfo = new float[2]; // 当前所在位置
		// Each point takes three entries: x, y and the straight distance from the previous point.
		// The first point's distance stays 0.
		float[] coords = new float[300]; // 路径点坐标及线段长度
		float nextLength = 0.0f;
		int cx = 0;
		float totalLength = 0.0f;
		while (!pi.isDone()) {
			// Grows by 300 entries whenever the next triple would start at the end. Triples start
			// at multiples of 3 and 300 is one of them, so a triple never crosses the boundary.
			if (cx >= coords.length) {
				float[] temp = new float[coords.length + 300];
				System.arraycopy(coords, 0, temp, 0, coords.length);
				coords = temp;
			}
			pi.currentSegment(locationInfo);
			if (cx < coords.length) {
				coords[cx] = locationInfo[0];
				coords[cx + 1] = locationInfo[1];
				// coords[cx - 3] and coords[cx - 2] are the previous point's x and y.
				if (cx > 0) {
					float dx = coords[cx] - coords[cx - 3];
					float dy = coords[cx + 1] - coords[cx - 2];
					coords[cx + 2] = (float) Math.sqrt(dx * dx + dy * dy);
					totalLength += coords[cx + 2];
				}

				cx += 3;
			}
			pi.next();
		}

		// Trimmed copy; the walk below edits it in place.
		float[] pathInfo = new float[cx];
		System.arraycopy(coords, 0, pathInfo, 0, cx);

		float[] acc = new float[2]; // 两个阶段的长度增量
		int[] accIndex = new int[2]; // 加速与减速时重要分割点
		float startLength; // 初始的每段路径长度
		float plateauLength; // 匀速阶段的每段路径长度
		// Each profile sets per-sample distances so that their sum over n samples equals the total
		// length L. Accelerate-decelerate grows the step by 4.5L/n² for n/3 samples up to 1.5L/n,
		// holds it for n/3 samples, then shrinks it again. These three phases cover 0.25L, 0.5L
		// and 0.25L.
		if (enter && spin) { // 先加速后减速
			acc[0] = 4.5f * totalLength / samplingRatio / samplingRatio;
			acc[1] = totalLength * -4.5f / samplingRatio / samplingRatio;
			accIndex[0] = samplingRatio / 3;
			accIndex[1] = samplingRatio * 2 / 3;
			plateauLength = acc[0] * accIndex[0];
			startLength = 0;
		} else if (enter && !spin) { // 先加速后匀速
			acc[0] = totalLength * 3.125f / samplingRatio / samplingRatio;
			acc[1] = 0;
			accIndex[0] = samplingRatio * 2 / 5;
			accIndex[1] = samplingRatio * 4 / 5;
			plateauLength = acc[0] * accIndex[0];
			startLength = 0;
		} else if (!enter && spin) { // 先匀速后减速
			// Holds 1.25L/n until 3n/5 samples (0.75L), then shrinks by 3.125L/n² per sample to
			// about zero at the end (0.25L).
			acc[0] = 0;
			acc[1] = -3.125f * totalLength / samplingRatio / samplingRatio;
			accIndex[0] = samplingRatio / 5;
			accIndex[1] = samplingRatio * 3 / 5;
			startLength = totalLength * 1.25f / samplingRatio;
			plateauLength = startLength;
		} else { // 匀速运动
			// Constant step of L/n.
			acc[1] = 0;
			acc[0] = 0;
			accIndex[0] = samplingRatio / 4;
			accIndex[1] = samplingRatio * 3 / 4;
			startLength = totalLength / samplingRatio;
			plateauLength = startLength;
		}

		float[] samplingCoords = new float[2 * samplingRatio];
		samplingCoords[0] = pathInfo[0];
		samplingCoords[1] = pathInfo[1];
		float lastX = pathInfo[cx - 3];
		float lastY = pathInfo[cx - 2];

		float part = startLength; // 每段路径长度
		// part is the distance still to travel before the next sample. A segment shorter than part
		// is consumed whole.
		for (int i = 3; i < cx; i += 3) {
			if (pathInfo[i + 2] < part) {
				part -= pathInfo[i + 2];
			} else if (samplingIndex < samplingCoords.length - 1) {
				// The sample falls inside this segment at fraction part / length from its start.
				// The y line below reaches the same point from the far end using (length - part) /
				// length.
				float r = part / pathInfo[i + 2];
				samplingCoords[samplingIndex] = pathInfo[i - 3] + (pathInfo[i] - pathInfo[i - 3]) * r;
				r = (pathInfo[i + 2] - part) / pathInfo[i + 2];
				samplingCoords[samplingIndex + 1] = pathInfo[i + 1] - (pathInfo[i + 1] - pathInfo[i - 2]) * r;
				// The segment's start moves to the new sample and its length drops by part; i -= 3
				// then revisits it, so one long segment can yield several samples.
				pathInfo[i - 3] = samplingCoords[samplingIndex];
				pathInfo[i - 2] = samplingCoords[samplingIndex + 1];
				pathInfo[i + 2] -= part;
				samplingIndex += 2;
				int pointIndex = samplingIndex / 2;
				// Up to accIndex[0] the next step grows from startLength, and from accIndex[1] on
				// it changes from plateauLength. Between the two, nextLength keeps the value it
				// last had.
				if (pointIndex <= accIndex[0]) {
					nextLength = acc[0] * pointIndex + startLength;
				} else if (pointIndex >= accIndex[1]) {
					nextLength = acc[1] * (pointIndex - accIndex[1]) + plateauLength;
				}
				i -= 3;
				part = nextLength;
			}
		}
		// The final pair is always the path's last point, whatever the walk reached.
		samplingCoords[samplingCoords.length - 2] = lastX;
		samplingCoords[samplingCoords.length - 1] = lastY;

		// Reverse writes point k into slot n - 1 - k while subtracting the indent, so the sequence
		// runs from the last point back to the first.
		if (reverse) {
			float[] rc = new float[samplingCoords.length];
			for (int i = 0; i < samplingCoords.length - 1; i += 2) {
				rc[samplingCoords.length - i - 2] = samplingCoords[i] - indentX;
				rc[samplingCoords.length - i - 1] = samplingCoords[i + 1] - indentY;
			}
			samplingCoords = rc;
		} else {
			for (int i = 0; i < samplingCoords.length - 1; i += 2) {
				samplingCoords[i] -= indentX;
				samplingCoords[i + 1] -= indentY;
			}
		}
		return samplingCoords;
	}

	/**
	 * 按权重对两个矩形的分量逐组求和
	 * 
	 * @param pathByte
	 *            每组数据：项数，随后是成对的分量标志与权重
	 * @param offset
	 *            数组中的起始位置
	 * @param rectA
	 *            标志为1、2、4、8时取用的矩形
	 * @param rectB
	 *            标志为64、128、256、512时取用的矩形
	 * @return 每组的求和结果
	 */
	public static float[] computeSegmentSums(int[] pathByte, int offset, ae rectA, ae rectB) {
		int i, j;
		int aLen = pathByte.length;
		float[] sumB = new float[4];
		// i walks pathByte from offset and j counts groups into four result slots. The loop ends
		// once fewer than two entries remain.
		for (j = 0, i = offset; i < aLen - 1; j++) {
			int val0 = 0;
			// Each group begins with an entry count, and half of it is the number of
			// flag-and-weight pairs that follow. Weights are in thousandths and each term is
			// truncated to int before summing. For example, group [4, 1, 500, 64, 250] with
			// rectA.a 200 and rectB.a 80 gives 100 + 20 = 120.
			for (int ii = 0, iii = pathByte[i++] / 2; ii < iii; ii++) {
				switch (pathByte[i]) {
				case 1:
					val0 += (int) (rectA.a * pathByte[i + 1] / 1000.0f);
					break;
				case 2:
					val0 += (int) (rectA.b * pathByte[i + 1] / 1000.0f);
					break;
				case 4:
					val0 += (int) (rectA.c * pathByte[i + 1] / 1000.0f);
					break;
				case 8:
					val0 += (int) (rectA.d * pathByte[i + 1] / 1000.0f);
					break;
				case 64:
					val0 += (int) (rectB.a * pathByte[i + 1] / 1000.0f);
					break;
				case 128:
					val0 += (int) (rectB.b * pathByte[i + 1] / 1000.0f);
					break;
				case 256:
					val0 += (int) (rectB.c * pathByte[i + 1] / 1000.0f);
					break;
				case 512:
					val0 += (int) (rectB.d * pathByte[i + 1] / 1000.0f);
					break;
				}
				// A pair whose flag is none of the eight cases adds nothing but still moves i past
				// it.
				i += 2;
			}
			sumB[j] = val0;
		}
		return sumB;
	}

	/**
	 * Returns passNum frames of an outline animation for beginType. Frames are cached before the
	 * transform under beginType * 100000 + (spin ? 1 : 0), and the transform built from
	 * pathShape's bounds is applied on every call, so one entry serves any bounds. enter and
	 * durationType are not part of the key, so a hit returns frames built with whatever values
	 * came first. Tables A must already be loaded.
	 */
	public static ag[] buildShapes(int beginType, int enter, int durationType, ag pathShape, int passNum, boolean spin) {
		ag[] ps = null;
		Hashtable cache = LayoutSettings.getCache();
		if (cache == null) {
			cache = new Hashtable();
			LayoutSettings.setCache(cache);
		}

		// 先计算Hashtable key
		int cacheKey = beginType * 100000 + (spin ? 1 : 0);
		ps = (ag[]) cache.get(cacheKey);
		ae rect = pathShape.getBounds();
		if (ps != null) {
			// 在缓存中
			int charNum = ps.length;
			// A hit with more frames than needed is thinned to index n * charNum / passNum. With
			// 36 cached and passNum 12, the ratio is 3 and the indices are 0, 3, ..., 30; the last
			// slot is forced to frame 35 so the final outline is kept.
			if (charNum >= passNum) {
				if (charNum != passNum) { // 返回的数组字符数比传入参数的字符数多时需要插值采样
					float ratio = (float) charNum / passNum;
					ag[] newRet = new ag[passNum];
					for (int n = 0; n < passNum; n++) {
						newRet[n] = ps[(int) (n * ratio)];
					}
					newRet[passNum - 1] = ps[charNum - 1];
					ps = newRet;
				}
				// The transform is getTranslateInstance(rect.a, rect.b) followed by h with rect.c
				// / 100 and rect.d / 100. It is applied to the first passNum - 1 frames.
				ag[] cached = new ag[passNum];
				float wf = rect.c / 100.0f;
				float hf = rect.d / 100.0f;
				a cachedAt = a.getTranslateInstance(rect.a, rect.b); // choice: static d(x,y) is the translate factory (origin at rect, then h() scales by size/100)
				cachedAt.h(wf, hf);
				for (int n = 0; n < passNum - 1; n++) {
					cached[n] = cachedAt.a(ps[n]);
				}
				// The final slot holds the bounds themselves when spin is false and stays null
				// when spin is true.
				if (!spin) {
					cached[passNum - 1] = rect;
				}
				return cached;
			} else {
				// A hit with fewer frames than passNum is evicted and rebuilt below.
				cache.remove(cacheKey);
			}
		}
		// 不在缓存中
		com.android.a.a.d.i generalPath[] = null;
		ag[] shapes;
		// Type 29 always uses the generator, and type 28 uses it only when the bounds are
		// non-null. Every other type reads tables A.
		if ((rect == null || beginType != 28) && beginType != 29) {
			byte[][] aBTable = byteTablesA[beginType];
			float aFTable[][] = floatTablesA[beginType];
			if ((aBTable == null && aFTable == null) || rect == null) {
				return null;
			}
			// Types 23, 24 and 30 keep a header in row 0 whose first value is the frame count; the
			// other types use one row per frame.
			boolean isA = beginType == 23 || beginType == 24 || beginType == 30;

			int tableCount = isA ? (int) aFTable[0][0] : aFTable.length; // 所有进出序列集合数

			// Frame k reads the table at stepIndex + k * step when spin is true, and at stepIndex
			// + (k + 1) * step otherwise. With 20 frames, passNum 10 and enter 2, step is 2 and
			// stepIndex is 4, so the non-spin frames are 6, 8, 10 and so on. An out-of-range start
			// index falls back to 0.
			float step = (float) tableCount / passNum;
			int stepIndex = tableCount * enter / passNum;
			if (stepIndex >= tableCount || stepIndex < 0) {
				stepIndex = 0;
			}
			// Sized durationType - enter; the loops below fill every slot but the last.
			generalPath = new com.android.a.a.d.i[durationType - enter];
			if (isA) {
				if (beginType == 23 || beginType == 24) {
					// Moves past the header row. Type 23 sets the width to used * delta with a
					// fixed height, and type 24 sets the height the same way with a fixed width.
					stepIndex += 1;
					float width = aFTable[0][1];
					float height = aFTable[0][2];
					float delta = aFTable[0][3];
					boolean r = beginType == 23;
					if (spin) {
						int usedKey = -1;
						for (int i = 0; i < generalPath.length - 1; i++) {
							int used = (int) (stepIndex + i * step);
							if (used > tableCount || used < 0) {
								used = tableCount;
							}
							// A frame that maps to the row used last shares the previous object
							// instead of building a new one.
							if (usedKey == used) {
								generalPath[i] = generalPath[i - 1];
								continue;
							}
							generalPath[i] = new com.android.a.a.d.i();
							float newWidth = r ? used * delta : width;
							float newHeight = r ? height : used * delta;
							for (int j = 0; j < aFTable[used].length; j += 2) {
								generalPath[i].append(new com.android.a.a.d.p.b(aFTable[used][j],
										aFTable[used][j + 1], newWidth, newHeight), false);
							}
							usedKey = used;
						}
					} else {
						int usedKey = -1;
						for (int i = 0; i < generalPath.length - 1; i++) {
							int used = (int) (stepIndex + (i + 1) * step);
							if (used > tableCount || used < 0) {
								used = tableCount;
							}
							if (usedKey == used) {
								generalPath[i] = generalPath[i - 1];
								continue;
							}
							generalPath[i] = new com.android.a.a.d.i();
							float newWidth = r ? used * delta : width;
							float newHeight = r ? height : used * delta;
							for (int j = 0; j < aFTable[used].length; j += 2) {
								generalPath[i].append(new com.android.a.a.d.p.b(aFTable[used][j],
										aFTable[used][j + 1], newWidth, newHeight), false);
							}
							usedKey = used;
						}
					}
				} else {
					// Type 30's header holds two sizes that are passed to every piece.
					float step0 = aFTable[0][1];
					float step1 = aFTable[0][2];
					// 每一帧包含当前及之前所有帧的轮廓
					com.android.a.a.d.i[] mergePath = new com.android.a.a.d.i[tableCount];
					for (int n = 0; n < mergePath.length; n++) {
						mergePath[n] = new com.android.a.a.d.i();
						for (int n1 = 0; n1 < aFTable[n + 1].length; n1 += 2) {
							mergePath[n].append(new com.android.a.a.d.p.b(aFTable[n + 1][n1], aFTable[n + 1][n1 + 1], step0,
									step1), false);
						}
						if (n > 0) {
							mergePath[n].append(mergePath[n - 1], false);
						}
					}
					if (spin) {
						for (int j = 0; j < generalPath.length - 1; j++) {
							int usedKey = (int) (stepIndex + j * step);
							// Indices past the end fall back to the last merged frame.
							usedKey = usedKey < tableCount && usedKey >= 0 ? usedKey : tableCount - 1;
							generalPath[j] = mergePath[usedKey];
						}
					} else {
						for (int j = 0; j < generalPath.length - 1; j++) {
							int usedKey = (int) (stepIndex + (j + 1) * step);
							usedKey = usedKey < tableCount && usedKey >= 0 ? usedKey : tableCount - 1;
							generalPath[j] = mergePath[usedKey];
						}
					}
				}
			} else {
				// Row 0 of the byte table is scanned from entry 2 for the first value not below
				// the frame index, and the byte row just before that position is paired with the
				// frame's coordinates. The scan position carries over between frames. When row 0
				// has length 3, the scan is skipped and row 1 is always used.
				int offset = 2;
				int usedKey = -1;
				int prevKeyOffset = -1;
				// 设置每个字符的进出序列集合信息
				int length = aBTable[0].length;
				for (int i = 0, i1 = generalPath.length; i < i1 - 1; i++) {
					int iUsedKey = (int) (stepIndex + (spin ? i : (i + 1)) * step);
					usedKey = iUsedKey < tableCount && iUsedKey >= 0 ? iUsedKey : tableCount - 1;
					try {
						if (length != 3) {
							while (offset < aBTable[0].length && aBTable[0][offset] < usedKey) {
								offset++;
							}
						}

						if (prevKeyOffset == usedKey) {
							// 与上一帧相同时直接复用
							generalPath[i] = generalPath[i - 1];
						} else {
							// 复制该帧的坐标数据
							float[] as = new float[aFTable[usedKey].length];
							for (int j = 0; j < as.length; j += 2) {
								as[j] = aFTable[usedKey][j];
								as[j + 1] = aFTable[usedKey][j + 1];
							}
							Constructor constructor = getPathConstructor();
							// Arguments for the five-parameter constructor found by
							// getPathConstructor: 0, the byte row and its length, then the copied
							// coordinates and their length.
							Object[] obj = new Object[] { new Integer(0), aBTable[offset - 1],
									new Integer(aBTable[offset - 1].length), as, new Integer(as.length) };
							generalPath[i] = (com.android.a.a.d.i) constructor.newInstance(obj);
						}
					} catch (Exception e) {
						// Any reflection or indexing failure abandons the whole build and returns
						// null, with nothing cached.
						return null;
					}
					prevKeyOffset = usedKey;
				}
			}
		} else {
			// The generator works in a 100 by 100 box, matching the rect.c / 100 and rect.d / 100
			// factors used with every frame. Its first argument is 10 for type 28 and 5 for type
			// 29.
			if (pathGenerator == null) {
				pathGenerator = new PathGenerator(100, 100);
			}
			pathGenerator.setSize(100, 100);
			ae rect2d = new ae(0, 0, 100, 100);
			if (beginType == 28) {
				generalPath = pathGenerator.buildPathsWithOverlap(10, passNum, rect2d);
			} else {
				generalPath = pathGenerator.buildPathsWithOverlap(5, passNum, rect2d);
			}
		}

		// spin reverses the frame order over all but the last slot and puts a new empty path
		// there.
		if (spin) {
			// 反向
			com.android.a.a.d.i[] temp = new com.android.a.a.d.i[generalPath.length];
			for (int i = 0, i1 = temp.length - 1; i < i1; i++) {
				temp[i] = generalPath[generalPath.length - i - 1];
			}
			temp[temp.length - 1] = new com.android.a.a.d.i();
			generalPath = temp;
		}
		// Stored before the transform, so the entry can be reused with other bounds.
		cache.put(cacheKey, generalPath);

		// The same translate-then-h transform as on a cache hit, applied to the newly built
		// frames.
		float wf0 = rect.c / 100.0f;
		float hf0 = rect.d / 100.0f;
		a at = a.getTranslateInstance(rect.a, rect.b); // choice: translate factory, as at 664
		at.h(wf0, hf0);
		shapes = new ag[passNum];
		for (int n = 0; n < shapes.length - 1; n++) {
			shapes[n] = at.a(generalPath[n]);
		}
		if (!spin) {
			shapes[shapes.length - 1] = rect;
		}

		return shapes;
	}

	/**
	 * Builds and caches passNum outline frames for beginType under key 10000 + beginType. Unlike
	 * buildShapes, table types are cached after the transform. A hit returns the stored array
	 * unchanged whatever rect is passed, so the rect of the first call fixes the result. Tables
	 * must already be loaded.
	 */
	public static ag[] buildCachedShapes(int beginType, int passNum, ae rect) {
		ag[] shapes = null;
		Hashtable cache = LayoutSettings.getCache();
		if (cache == null) {
			cache = new Hashtable();
			LayoutSettings.setCache(cache);
		}

		// 先计算Hashtable key
		int cacheKey = 10000 + beginType;
		shapes = (ag[]) cache.get(cacheKey);
		if (shapes != null) {
			// 在缓存中
			int charNum = shapes.length;
			if (charNum >= passNum) {
				if (charNum != passNum) { // 返回的数组字符数比传入参数的字符数多时需要插值采样
					float ratio = (float) charNum / passNum;
					ag[] newRet = new ag[passNum];
					for (int n = 0; n < passNum; n++) {
						newRet[n] = shapes[(int) (n * ratio)];
					}
					newRet[passNum - 1] = shapes[charNum - 1];
					shapes = newRet;
				}
				return shapes;
			} else {
				cache.remove(cacheKey);
			}
		}

		// 不在缓存中
		com.android.a.a.d.i generalPath[] = null;

		// Types 28 and 29 build 36 frames with the generator sized to rect and return them without
		// the transform, whatever passNum is.
		if (beginType == 28) {
			if (pathGenerator == null) {
				pathGenerator = new PathGenerator(100, 100);
			}
			pathGenerator.setSize(rect.c, rect.d);
			generalPath = pathGenerator.buildPaths(10, 36, rect);
			cache.put(cacheKey, generalPath);
			return generalPath;
		} else if (beginType == 29) {
			if (pathGenerator == null) {
				pathGenerator = new PathGenerator(100, 100);
			}
			pathGenerator.setSize(rect.c, rect.d);
			generalPath = pathGenerator.buildPaths(5, 36, rect);
			cache.put(cacheKey, generalPath);
			return generalPath;
		}
		// Type 23 shifts frame i horizontally by i * ydy and takes its two sizes from header
		// entries 3 and 2.
		if (beginType == 23) {
			float[][] floatTable = floatTablesA[beginType];
			int colCount = (int) floatTable[0][0];
			com.android.a.a.d.i[] paths = new com.android.a.a.d.i[colCount];
			float x = floatTable[0][2];
			float ydy = floatTable[0][3];
			for (int i = 0, i1 = paths.length; i < i1; i++) {
				paths[i] = new com.android.a.a.d.i();
				float[] floatItem = floatTable[i + 1];
				for (int j = 0, j1 = floatItem.length; j < j1; j += 2) {
					paths[i].append(new com.android.a.a.d.p.b(floatItem[j] + i * ydy, floatItem[j + 1],
							ydy, x), false);
				}
			}
			generalPath = paths;
		} else if (beginType == 24) {
			float[][] floatTable = floatTablesA[beginType];
			int colCount = (int) floatTable[0][0];
			float x = floatTable[0][1];
			float ydy = floatTable[0][3];
			com.android.a.a.d.i[] paths = new com.android.a.a.d.i[colCount];
			for (int i = 0, i1 = paths.length; i < i1; i++) {
				paths[i] = new com.android.a.a.d.i();
				float[] floatItem = floatTable[i + 1];
				for (int j = 0, j1 = floatItem.length; j < j1; j += 2) {
					paths[i].append(new com.android.a.a.d.p.b(floatItem[j], floatItem[j + 1] + i * ydy, x,
							ydy), false);
				}
			}
			generalPath = paths;
		} else if (beginType == 30) {
			float[][] floatTable = floatTablesA[beginType];
			int colCount = (int) floatTable[0][0];
			float x = floatTable[0][1];
			float ydy = floatTable[0][2];
			com.android.a.a.d.i[] paths = new com.android.a.a.d.i[colCount];
			for (int i = 0, i1 = paths.length; i < i1; i++) {
				paths[i] = new com.android.a.a.d.i();
				float[] floatItem = floatTable[i + 1];
				for (int j = 0, j1 = floatItem.length; j < j1; j += 2) {
					paths[i].append(new com.android.a.a.d.p.b(floatItem[j], floatItem[j + 1], x, ydy), false);
				}
			}
			generalPath = paths;
		} else {
			// Other types use tables B with one row per frame.
			byte[][] aBTable = byteTablesB[beginType];
			float aFTable[][] = floatTablesB[beginType];
			if (aBTable == null || aFTable == null || rect == null) {
				return null;
			}

			// Frame i reads row i * rows / passNum; with 40 rows and passNum 10 that is rows 0, 4,
			// 8 and so on.
			float step = (float) aFTable.length / passNum;
			generalPath = new com.android.a.a.d.i[passNum];
			{
				int offset = 2;
				int usedKey = -1;
				int prevKeyOffset = -1;
				// 设置每个字符的进出序列集合信息
				int length = aBTable[0].length;
				for (int i = 0, i1 = generalPath.length; i < i1; i++) {
					usedKey = (int) (i * step);
					try {
						if (length != 3) {
							while (offset < aBTable[0].length && aBTable[0][offset] < usedKey) {
								offset++;
							}
						}

						if (prevKeyOffset == usedKey) {
							// 与上一帧相同时直接复用
							generalPath[i] = generalPath[i - 1];
						} else {
							// The table row itself is handed to the constructor, whereas
							// buildShapes passes a copy.
							float[] as = aFTable[usedKey];
							Constructor constructor = getPathConstructor();
							Object[] obj = new Object[] { new Integer(0), aBTable[offset - 1],
									new Integer(aBTable[offset - 1].length), as, new Integer(as.length) };
							generalPath[i] = (com.android.a.a.d.i) constructor.newInstance(obj);
						}
					} catch (Exception e) {
						// A failure stops the loop and leaves the remaining frames null.
						break;
					}
					prevKeyOffset = usedKey;
				}
			}
		}
		float wf0 = rect.c / 100.0f;
		float hf0 = rect.d / 100.0f;
		a at = a.getTranslateInstance(rect.a, rect.b); // choice: translate factory, as at 664
		at.h(wf0, hf0);
		shapes = new ag[passNum];
		for (int n = 0; n < shapes.length; n++) {
			shapes[n] = at.a(generalPath[n]);
		}
		// The transformed frames are cached, so later hits skip the transform.
		cache.put(cacheKey, shapes);
		return shapes;
	}

	/**
	 * 通过反射获取GeneralPath带五个参数的构造方法
	 */
	private static Constructor getPathConstructor() {
		// Looks the class up by name and keeps the first declared constructor with five
		// parameters; setAccessible lets it be called even when it is not public. If none has five
		// parameters, pathConstructor stays null and the lookup runs again on the next call.
		if (pathConstructor == null) {
			Constructor[] gpConstructors = null;
			try {
				gpConstructors = Class.forName("com.java.awt.geom.GeneralPath").getDeclaredConstructors();
				AccessibleObject.setAccessible(gpConstructors, true);
			} catch (Exception e) {
			}
			for (int i = 0; i < gpConstructors.length; i++) {
				if (gpConstructors[i].getParameterTypes().length == 5) {
					pathConstructor = gpConstructors[i];
					break;
				}
			}
		}
		return pathConstructor;
	}

	/**
	 * Builds the ordered object list for a page. It returns {objects, null} for model types 0 and
	 * 1, and {objects, id-to-index table} for type 4. Each returned object receives its array
	 * position through setGroupIndex2.
	 */
	public static Object[] buildShapeList(ShapeGroup2 group2, boolean print) {
		Hashtable exObjList = null;
		if (group2 != null) {
			int modelType = group2.getZoom();
			switch (modelType) {

			case 0:
			case 1:
				EditableObject[] objList = group2.getPage();
				if (objList != null) {
					for (int i = 0, i1 = objList.length; i < i1; i++) {
						// 类型为7的对象从列表中移除
						if (objList[i].getObjectType() == 7 && group2.getModel2() != null && group2.getModel2().isEnabled() == false) {
							EditableObject newObjList[];
							int newLen = objList.length - 1;
							newObjList = new ShapeObject[newLen];
							System.arraycopy(objList, 0, newObjList, 0, i);
							System.arraycopy(objList, i + 1, newObjList, i, newLen - i);
							for (int i2 = i; i2 < newLen; i2++) {
								newObjList[i2].setGroupIndex2(i2);
							}
							objList = newObjList;
							break;
						}
						objList[i].setGroupIndex2(i);
					}
				} else {
					// A null page yields an empty array.
					objList = new ShapeObject[0];
				}
				return new Object[] { objList, null };
			// Type 4 casts group2 to Slide and merges objects from the MasterPage returned by
			// slide.isAutoFitWidth() with the slide's own objects.
			case 4:
				Vector<EditableObject> foreObjArr = new Vector<EditableObject>();
				Vector<EditableObject> duringObjArr = new Vector<EditableObject>();
				Slide slide = (Slide) group2;
				MasterPage slideGroup = slide.isAutoFitWidth();
				// When getPrevWord is true, the master's objects are left out.
				EditableObject[] grpModel = group2.getPrevWord() ? null : slideGroup.getPage();
				Hashtable table = null;
				if (grpModel != null) {
					for (int i = 0, i1 = grpModel.length; i < i1; i++) {
						int type = grpModel[i].getPlaceholderType();
						// Master objects with placeholder type 0 are always shown: kind 8 goes to
						// the foreground list and all others to the regular one.
						if (type == 0) {
							if (grpModel[i].getObjectType() == 8) {
								foreObjArr.add(grpModel[i]);
							} else {
								duringObjArr.add(grpModel[i]);
							}
						} else if (type == 6 && slide.getMode()) {
							if (!slide.hasModel2() || slide.getModel2().isDisplayed()) {
								duringObjArr.add(grpModel[i]);
							}
						} else if (type == 8 && slide.getSelectionStart()) {
							if (!slide.hasModel2() || slide.getModel2().isDisplayed()) {
								duringObjArr.add(grpModel[i]);
							}
						} else if (type == 7 && slide.getCurrentIndex()) {
							if (!slide.hasModel2() || slide.getModel2().isDisplayed()) {
								duringObjArr.add(grpModel[i]);
							}
						} else {
							// Other master placeholders are not shown. Types 2 and 10 record their
							// id under key 2 and types 1 and 3 under key 1, with a later one
							// overwriting an earlier one.
							if (table == null) {
								table = new Hashtable();
							}
							if (type == 2 || type == 10) {
								table.put(new Integer(2), grpModel[i].getObjectId());
							} else if (type == 1 || type == 3) {
								table.put(new Integer(1), grpModel[i].getObjectId());
							}
						}
					}
				}

				EditableObject[] layoutGroup = slide.getPage();
				if (layoutGroup != null) {
					for (int i = 0, i1 = layoutGroup.length; i < i1; i++) {
						// Slide objects of kind 8 join the foreground list whatever their
						// placeholder type.
						if (layoutGroup[i].getObjectType() == 8) {
							foreObjArr.add(layoutGroup[i]);
						} else {
							int type = layoutGroup[i].getPlaceholderType();
							// Slide placeholders are initialized and kept only when printing, when
							// forced visible, or when one of the two fill checks passes; objects
							// with placeholder type 0 are always kept.
							if (type != 0) {
								layoutGroup[i].initialize();
								AttributeTable objPart = layoutGroup[i].getAttributeTable();
								int objTextPart = layoutGroup[i].getFillAttrType();

								if (print || layoutGroup[i].isForceVisible()
										|| FillAttrKit.isFillTransparent(objPart, objTextPart, layoutGroup[i].getFillAttr())
										|| FillAttrKit.isFillTransparent(objPart, objTextPart, layoutGroup[i].getAuxType())) {
									duringObjArr.add(layoutGroup[i]);
									int stype;
									// Types 13, 15 and 17 are matched with the master entry under
									// key 1, and the others with key 2. A match links that master
									// id to this object in exObjList.
									if (type == 13 || type == 15 || type == 17) {
										stype = 1;
									} else {
										stype = 2;
									}
									if (table != null && table.get(new Integer(stype)) != null) {
										if (exObjList == null) {
											exObjList = new Hashtable();
										}
										exObjList.put((Integer) table.get(new Integer(stype)), layoutGroup[i].getObjectId());
									}
								}
							} else {
								duringObjArr.add(layoutGroup[i]);
							}
						}
					}
				}

				// 初始化对象列表
				EditableObject[] objs = (EditableObject[]) new EditableObject[foreObjArr.size() + duringObjArr.size()];
				// Maps each object id to its final index in objs.
				Hashtable idx = new Hashtable();
				// The order is the slide's regular objects first, then the foreground ones (object
				// kind 8); group indices follow this order.
				for (int m = 0, m1 = foreObjArr.size() + duringObjArr.size(); m < m1; m++) {
					if (m < duringObjArr.size()) {
						objs[m] = (EditableObject) duringObjArr.get(m);
					} else {
						objs[m] = (EditableObject) foreObjArr.get(m - duringObjArr.size());
					}
					idx.put(objs[m].getObjectId(), m);
					objs[m].setGroupIndex2(m);
				}
				// 让被替换对象的标识指向替换对象的位置
				if (exObjList != null) {
					Enumeration en = exObjList.keys();
					while (en.hasMoreElements()) {
						Integer t = (Integer) en.nextElement();
						// Each master id linked to a shown slide object takes that object's index.
						// For example, master id 5 linked to slide id 9 at index 3 makes idx map 5
						// to 3.
						idx.put(t, (Integer) idx.get(exObjList.get(t)));
					}
				}
				return new Object[] { objs, idx };
			}
		}
		// Reached when group2 is null or its model type is not 0, 1 or 4.
		return null;
	}

	/**
	 * Drops the loaded tables and the interpolator cache, so the next getAnimationData reloads
	 * them. pathConstructor, pathGenerator and the LayoutSettings cache are kept. buildShapes or
	 * buildCachedShapes called before a reload find the tables null.
	 */
	public static void reset() {
		animationData = null;
		byteTablesA = null;
		floatTablesA = null;
		byteTablesB = null;
		floatTablesB = null;

		if (interpolatorCache != null) {
			interpolatorCache.clear();
			interpolatorCache = null;
		}
	}

}
