/*
 * Records what this GL frame draws into a movie file, behind a MediaRecorder-style API. Setters
 * only store settings. prepare builds a muxer with a texture video encoder and an audio encoder
 * and counts them in mStopCount, and start begins muxing. Each draw while recording renders the
 * frame into the encoder surface, hands it over with the last timestamp set, then checks the
 * duration and file-size limits and posts info events to the main thread. stop waits for the
 * encoders to report onStopped, and the video encoder's stop also releases its surface.
 * mVideoEncoder is guarded by this, mStopCount by mSync.
 */
package com.milevex.jimage.recorder;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.milevex.jimage.gl.GLFrameBase;
import com.milevex.jimage.recorder.encoder.MediaAudioEncoder;
import com.milevex.jimage.recorder.encoder.MediaEncoder;
import com.milevex.jimage.recorder.encoder.MediaMuxerWrapper;
import com.milevex.jimage.recorder.encoder.TextureVideoEncoder;
import com.milevex.jimage.utils.DebugLog;
import com.milevex.utils.DisplayUtil;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;

@SuppressWarnings("deprecation")
public class GLFrameMovieRecorder extends GLFrameBase implements MediaRecorderInterface {

	private static final String TAG = "GLFrameMovieRecorder";
	private File mOutputFile;
	private int mWidth;
	private int mHeight;
	private int mDeviceOrientation;
	private int mDisplayOrientation;
	private boolean mIsFrontFacing;
	private float mLatitude;
	private float mLongitude;
	MediaRecorder.OnInfoListener mOnInfoListener;
	MediaRecorder.OnErrorListener mOnErrorListener;

	/**
	 * Limit in microseconds; 0 means none.
	 */
	private long mMaxDurationUs;
	private long mMaxFileSizeBytes;
	/**
	 * Last whole second checked by updateRecordingStatus. -1 turns the limit checks off, and the
	 * limit setters reset it to 0 to turn them on.
	 */
	private long mUpdateTimeSeconds;

	/**
	 * Lock for mStopCount, so stop() can wait for the encoders' onStopped calls.
	 */
	private Object mSync = new Object();
	
	private final TextureVideoEncoder.TextureVideoEncoderListener mMediaEncoderListener = new TextureVideoEncoder.TextureVideoEncoderListener() {

		@Override
		public void onPrepared(final MediaEncoder encoder) {
			DebugLog.v(TAG,"onPrepared:encoder=" + encoder);
			// Only the video encoder is kept; the audio encoder's prepare is just logged.
			if (encoder instanceof TextureVideoEncoder) {
				final TextureVideoEncoder videoEncoder = (TextureVideoEncoder) encoder;
				synchronized (GLFrameMovieRecorder.this) {
					mVideoEncoder = videoEncoder;
				}
			}
		}

		@Override
		public void onStopped(final MediaEncoder encoder) {
			DebugLog.v(TAG,"onStopped:encoder=" + encoder);
			if (encoder instanceof TextureVideoEncoder) {
				// Drops the video encoder and its encode surface, which also sets the state to
				// IDLE.
				GLFrameMovieRecorder.this.release();
			}
			synchronized (mSync) {
				// Each stopped encoder lowers the count and wakes a waiting stop().
				mStopCount--;
				mSync.notify();
			}
		}

	};

	private Handler mHandler = new Handler(Looper.getMainLooper());
	
	private MediaMuxerWrapper mMuxer = null;
	private TextureVideoEncoder mVideoEncoder = null;
	
	public GLFrameMovieRecorder(){
		reset();
		mState = RecordingState.IDLE;
		mStopCount = 0;
	}
	
	/**
	 * Timestamp sent with the next frame, so set it before each draw.
	 */
	private long mTimestampNs;
	public void setTimestampNs(long timestampNs){
		mTimestampNs = timestampNs;
	}
	private enum RecordingState {
		IDLE,
		PLAY,
		STOP,
		PAUSE
	}
	private RecordingState mState;

	public boolean isPaused() {
		return (mState == RecordingState.PAUSE);
	}

	public boolean isRecording() {
		// Recording requires PLAY and a prepared muxer and video encoder.
		// The encoder is read once, as onStopped may clear it from the encoder thread.
		TextureVideoEncoder videoEncoder = mVideoEncoder;
		return (mState == RecordingState.PLAY) && (mMuxer != null) && (videoEncoder != null) && videoEncoder.isRecording();
	}

	@Override
	public void draw(){
		if (isRecording()){
			// Holding this keeps release() from clearing the encoder while a frame is being drawn
			// and handed over.
			synchronized (this) {
				if (mVideoEncoder != null) {
					// If this returns false, nothing is drawn or sent for this frame.
					boolean bFrameAvail = mVideoEncoder.initEncodeSurface();
					if(bFrameAvail){
						super.drawSelf();
						bFrameAvail = mVideoEncoder.textureAvailable(mTimestampNs);
					}
					if(bFrameAvail){
						// Limits are only checked after the encoder accepted the frame.
						updateRecordingStatus();
					}
				}
			}
		}
	}

	private void updateRecordingStatus(){
		if((mVideoEncoder != null) && mUpdateTimeSeconds >= 0) {
			long durationUs = mVideoEncoder.getRecordingTimeUs();
			long durationS = durationUs / (1000 * 1000);
			// durationS rises once a second, so the checks run at most once per whole second. For
			// example, with a 10,000 ms limit, 10,200,000 µs gives durationS 10, above the stored
			// 9, and 10,200,000 ≥ 10,000,000 posts max-duration with extra 10200 ms.
			if (durationUs > 0 && mUpdateTimeSeconds < durationS) {
				mUpdateTimeSeconds = durationS;
				if (mMaxDurationUs > 0 && durationUs >= mMaxDurationUs) {
					// -1 stops the checks on later frames, so a reached limit is not reported
					// again.
					mUpdateTimeSeconds = -1;
					onInfo(MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, (int) (durationUs / 1000));
				}
				if (mMaxFileSizeBytes > 0 && mOutputFile != null) {
					long sizeBytes = mOutputFile.length();
					if (sizeBytes >= mMaxFileSizeBytes) {
						mUpdateTimeSeconds = -1;
						// The extra is the file size divided by 1000.
						onInfo(MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED, (int) (sizeBytes / 1000));
					}
				}
			}
		}
	}

	/**
	 * Posts to the main looper. The listener is checked again inside because it may be cleared
	 * before the post runs, and no MediaRecorder is passed.
	 */
	private void onInfo(final int what, final int extra){
		if(mOnInfoListener != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mOnInfoListener != null) {
						mOnInfoListener.onInfo(null, what, extra);
					}
				}
			});
		}
	}

	@Override
	public void reset() {
        mOutputFile = null;
        mHeight = 0;
        mWidth = 0;
        mDeviceOrientation = 0;
        mLongitude = 0;
        mLatitude = 0;
		mMaxDurationUs = 0;
		mMaxFileSizeBytes = 0;
		mUpdateTimeSeconds = -1;
	}

	@Override
	public void pause() throws IllegalStateException {
		// Only PLAY can pause and only PAUSE can resume; any other state is ignored without error.
		if(mState != RecordingState.PLAY) return;
		mState = RecordingState.PAUSE;
		if (mMuxer != null) {
			mMuxer.pauseRecording();
		}
	}

	@Override
	public void resume() throws IllegalStateException {
		if(mState != RecordingState.PAUSE) return;
		mState = RecordingState.PLAY;
		if (mMuxer != null) {
			mMuxer.resumeRecording();
		}
	}


	@Override
	public void prepare() throws IllegalStateException, IOException {
		// Throws if the platform can't record or no output path was set. Settings are read here,
		// so set them first.
		if(!MediaMuxerWrapper.SUPPORT_VIDEO_RECORDING) {
			Log.e(TAG, "failed to start, sdk ver = " + Build.VERSION.SDK_INT);
			throw new RuntimeException("not support sdk " + Build.VERSION.SDK_INT);
		}
		if(mOutputFile == null) {
			throw new RuntimeException("output path is null");
		}
		mState = RecordingState.IDLE;
		mStopCount = 0;

		// mirror the angle for the front camera, then subtract 90 degrees
		int rotationDegree = mDeviceOrientation;
		if (mIsFrontFacing) {
			rotationDegree = 360 - rotationDegree;
		}
		rotationDegree = (rotationDegree - 90 + 360) % 360;
		mMuxer = new MediaMuxerWrapper(mOutputFile.getPath());

		mMuxer.setOrientation(rotationDegree);
        mMuxer.setLocation(mLatitude, mLongitude);

		final int iWidth = DisplayUtil.getPortraitWidth(mWidth, mHeight);
		final int iHeight = DisplayUtil.getPortraitHeight(mWidth, mHeight);
		// The encoders aren't stored here; the video one arrives through onPrepared. Each one
		// constructed raises the count that stop() waits on.
		new TextureVideoEncoder(mMuxer, mMediaEncoderListener, iWidth, iHeight);
		mStopCount++;
		new MediaAudioEncoder(mMuxer, mMediaEncoderListener);
		mStopCount++;
		mMuxer.prepare();
	}

	public static final int MOVIE_RECORDER_INFO_VIDEO_STARTED = 0xC351; //50001
	public static final boolean ENABLE_AUDIO_RECORDING = true;
	public static final boolean ENABLE_VIDEO_RECORDING = true;
	private int mStopCount;

	@Override
	public void start() {
		DebugLog.v(TAG, "startRecording");
		// State becomes PLAY even without a prepared muxer, but the started info is posted only
		// when a muxer starts.
		mState = RecordingState.PLAY;
		if (mMuxer != null) {
			mMuxer.startRecording();
			onInfo(MOVIE_RECORDER_INFO_VIDEO_STARTED, 0);
		}
	}

	@Override
	public void stop() {
		DebugLog.v(TAG, "stopRecording");
		mState = RecordingState.STOP;
		if(mMuxer != null){
			mMuxer.stopRecording();
			// The muxer is dropped at once, so isRecording is false from here on.
			mMuxer = null;
			// Each round waits up to 1000 ms for an encoder to stop. The loop ends when the count
			// reaches 0 or a round passes with no change.
			final long MAX_STOP_WATING_TIME = 1000;
			do {
				final int N = mStopCount;
				if(N <= 0)	break;
				final long t = System.currentTimeMillis();
				try {
					synchronized (mSync) {
						mSync.wait(MAX_STOP_WATING_TIME);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				DebugLog.d(TAG, "wait done for " + (System.currentTimeMillis() - t) + " ms, mStopCount:" + mStopCount);
				if(N == mStopCount){
					DebugLog.e(TAG, "timeout for waiting to stop recording");
					break;
				}
			} while(true);
		}

		DebugLog.v(TAG, "stopRecording:stopped");
	}

	@Override
	public void release() {
		// Also called from onStopped when the video encoder stops.
		mState = RecordingState.IDLE;
        synchronized (this) {
            if(mVideoEncoder != null){
                mVideoEncoder.releaseEncodeSurface();
                mVideoEncoder = null;
            }
        }
	}

	@Override
	public void setOutputFile(FileDescriptor fd) {
		// Only a path is supported, so this always throws.
		throw new RuntimeException("setOutputFile(FileDescriptor) is not support method");
	}

	@Override
	public void setOutputFile(String path) {
		DebugLog.d(TAG, "setOutputFile, path:" + path);
		mOutputFile = new File(path);
	}

	/**
	 * Video source, camera, audio source and profile are all ignored.
	 */
	@Override
	public void setVideoSource(int source) {
		
	}

	public void setCamera(Camera camera) {

	}

	@Override
	public void setAudioSource(int audio_source) {
		
	}

	@Override
	public void setProfile(CamcorderProfile profile) {
		
	}

	@Override
	public void setVideoSize(int width, int height) {
	    DebugLog.d(TAG, "setVideoSize, width:" + width + ", height:" + height);
	    mWidth = width;
	    mHeight = height;
	}
	
	@Override
    public void setOrientationHint(int degrees) {
	    DebugLog.d(TAG, "setOrientationHint, degrees:" + degrees);
	    mDeviceOrientation = degrees;
	}

	public void setDisplayOrientation(int degrees){
		DebugLog.d(TAG, "setDisplayOrientation, degrees:" + degrees);
		mDisplayOrientation = degrees;
	}

	public void setIsFrontFacing(boolean isFrontFacing){
		mIsFrontFacing = isFrontFacing;
	}

	@Override
	public void setMaxDuration(int max_duration_ms) {
		Log.d(TAG, "setMaxDuration = " + max_duration_ms);
		// The long literal keeps the product from overflowing: 3,000,000 ms exceeds the int range
		// once in microseconds. Setting 0 turns the checks on.
		mMaxDurationUs = (max_duration_ms * 1000L);
		mUpdateTimeSeconds = 0;
	}

	@Override
	public void setMaxFileSize(long max_filesize_bytes) {
		mMaxFileSizeBytes = max_filesize_bytes;
		// Setting 0 turns the limit checks on.
		mUpdateTimeSeconds = 0;
	}

	@Override
    public void setOnErrorListener(MediaRecorder.OnErrorListener l) {
	    mOnErrorListener = l;
	}

	@Override
    public void setOnInfoListener(MediaRecorder.OnInfoListener l) {
	    mOnInfoListener = l;
	}

	@Override
	public void setLocation(float latitude, float longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
	}

}
