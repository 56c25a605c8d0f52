/*
 * Copies the audio and video tracks of a source file into a new MPEG-4 file on an AsyncTask
 * background thread, moving samples unchanged without decoding or re-encoding. compressVideoLow
 * creates and executes the task. The listener gets onStart before the work and onProgress as
 * samples are written, then onSuccess or onFail, all on the UI thread. If the task is cancelled,
 * the copy loop ends and AsyncTask calls onCancelled instead of onPostExecute, so the listener
 * gets neither onSuccess nor onFail.
 */
package com.peldelia.emp.client.core.nativeAbility.videocompressor;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.AsyncTask;

import java.nio.ByteBuffer;

/**
 * 视频压缩：把源视频的音视频轨道重新封装为 MP4（去掉其余轨道与多余的容器数据），
 * 在后台执行，进度按已写入的时长报告
 */
public class VideoCompress {

	public interface CompressListener {
		void onStart();

		void onSuccess();

		void onFail();

		void onProgress(float percent);
	}

	public static class VideoCompressTask extends AsyncTask<String, Float, Boolean> {
		private final CompressListener listener;

		VideoCompressTask(CompressListener listener) {
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			listener.onStart();
		}

		@Override
		protected Boolean doInBackground(String... paths) {
			MediaExtractor extractor = new MediaExtractor();
			MediaMuxer muxer = null;
			try {
				// paths[0] is the source and paths[1] the destination. With fewer than two paths
				// the exception is caught and the result is false.
				extractor.setDataSource(paths[0]);
				muxer = new MediaMuxer(paths[1], MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
				int n = extractor.getTrackCount();
				// Maps each extractor track index to its muxer track index, with -1 for tracks
				// that are not copied.
				int[] map = new int[n];
				// Starting at 1 keeps the progress division from dividing by zero. It ends as the
				// longest copied track duration in microseconds.
				long duration = 1;
				for (int i = 0; i < n; i++) {
					MediaFormat f = extractor.getTrackFormat(i);
					String mime = f.getString(MediaFormat.KEY_MIME);
					map[i] = -1;
					// Only audio and video tracks are selected, so the extractor returns no
					// samples from other tracks.
					if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
						extractor.selectTrack(i);
						map[i] = muxer.addTrack(f);
						if (f.containsKey(MediaFormat.KEY_DURATION)) {
							duration = Math.max(duration, f.getLong(MediaFormat.KEY_DURATION));
						}
					}
				}
				// Called after all addTrack calls, because the muxer accepts no new tracks once
				// started.
				muxer.start();
				ByteBuffer buf = ByteBuffer.allocate(1024 * 1024);
				MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
				while (!isCancelled()) {
					int size = extractor.readSampleData(buf, 0);
					if (size < 0) {
						break;
					}
					int track = map[extractor.getSampleTrackIndex()];
					if (track >= 0) {
						info.set(0, size, extractor.getSampleTime(), extractor.getSampleFlags());
						muxer.writeSampleData(track, buf, info);
						// Example: a sample at 30,000,000 µs with a duration of 60,000,000 µs
						// gives 50. The value is capped at 100.
						publishProgress(Math.min(100f, extractor.getSampleTime() * 100f / duration));
					}
					extractor.advance();
				}
				muxer.stop();
				// False when the loop stopped because the task was cancelled.
				return !isCancelled();
			} catch (Exception e) {
				return false;
			} finally {
				// Both objects are released on every path. A failure while releasing the muxer is
				// ignored, so it cannot replace the result.
				extractor.release();
				if (muxer != null) {
					try {
						muxer.release();
					} catch (Exception e) {
						// already failed
					}
				}
			}
		}

		@Override
		protected void onProgressUpdate(Float... percent) {
			listener.onProgress(percent[0]);
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			if (ok) {
				listener.onSuccess();
			} else {
				listener.onFail();
			}
		}
	}

	/** 压缩 src 到 dest（MP4），结果交给 listener；返回可取消的任务 */
	public static VideoCompressTask compressVideoLow(String src, String dest, CompressListener listener) {
		VideoCompressTask task = new VideoCompressTask(listener);
		task.execute(src, dest);
		return task;
	}
}
