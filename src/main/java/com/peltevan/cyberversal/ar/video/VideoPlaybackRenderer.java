/*
 * Renders the video AR mode on the GL thread and owns the GL side of playback: the keyframe and
 * icon textures, one external video texture per target, and the surface texture each player helper
 * is bound to. Other threads only record load requests and read a target's last screen rectangle,
 * each under a lock. onDrawFrame serves the loads, latches new video frames, draws, and hands a
 * still-playing video to fullscreen when its target is gone. setTextures and setVideoPlayerHelper
 * must be called for every target before the surface is created, since onSurfaceCreated uses both.
 */
package com.peltevan.cyberversal.ar.video;

import android.graphics.RectF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.peltevan.cyberversal.ar.ArMainActivity;
import com.peltevan.cyberversal.ar.VuforiaSession;
import com.peltevan.cyberversal.ar.utils.Shaders;
import com.peltevan.cyberversal.ar.utils.Texture;
import com.vuforia.ImageTarget;
import com.vuforia.Renderer;
import com.vuforia.State;
import com.vuforia.Tool;
import com.vuforia.TrackableResult;
import com.vuforia.Vuforia;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of the video GL view. Each frame it draws the camera image and, on a tracked video
 * target, the target's keyframe or its video frame with a status icon on top. Video loads are
 * requested from any thread and run here on the GL thread, where the video textures live. A video
 * still playing when its target leaves the view goes on in fullscreen.
 */
public class VideoPlaybackRenderer implements GLSurfaceView.Renderer {

	/** Number of video targets, as in ArMainActivity */
	static final int NUM_TARGETS = 1;

	/** Indices in the texture list: 0-1 keyframes, then the status icons */
	private static final int TEXTURE_PLAY = 2;
	private static final int TEXTURE_BUSY = 3;
	private static final int TEXTURE_ERROR = 4;

	/**
	 * Samples the video texture, which the SurfaceTexture fills. The extension line needs its own
	 * line, hence the newline.
	 */
	private static final String videoFragmentShader =
			"#extension GL_OES_EGL_image_external : require\n" +
					"precision mediump float; " +
					"varying vec2 texCoord; " +
					"uniform samplerExternalOES texSamplerOES; " +
					"void main() " +
					"{" +
					"    gl_FragColor = texture2D(texSamplerOES, texCoord); " +
					"}"
					+ " ";

	/** A square of side 2 around the target's centre, drawn as two triangles */
	private static final float quadVertices[] = {
			-1.0f, -1.0f, 0.0f,
			1.0f, -1.0f, 0.0f,
			1.0f, 1.0f, 0.0f,
			-1.0f, 1.0f, 0.0f };

	/** Pictures come row by row from the top, so the top corners take the first row */
	private static final float quadTexCoords[] = {
			0.0f, 1.0f,
			1.0f, 1.0f,
			1.0f, 0.0f,
			0.0f, 0.0f };

	/** GL texture coordinates, before the SurfaceTexture's transform */
	private static final float videoTexCoords[] = {
			0.0f, 0.0f,
			1.0f, 0.0f,
			1.0f, 1.0f,
			0.0f, 1.0f };

	/**
	 * Two triangles, 0-1-2 and 2-3-0, over the square's corners, shared by every quad drawn.
	 */
	private static final short quadIndices[] = { 0, 1, 2, 2, 3, 0 };

	/** Whether this renderer draws; ArMainActivity makes exactly one renderer active */
	public boolean mIsActive = false;

	/** GL names of the video textures, one per target, made in onSurfaceCreated */
	public int videoPlaybackTextureID[] = new int[NUM_TARGETS];

	private VuforiaSession vuforiaAppSession;

	private Vector<Texture> mTextures;

	/**
	 * Set from outside before the surface is created; onSurfaceCreated and every frame use each
	 * entry without a null check.
	 */
	private VideoPlayerHelper mVideoPlayerHelper[] = new VideoPlayerHelper[NUM_TARGETS];

	// Load requests waiting for the GL thread
	private String mMovieName[] = new String[NUM_TARGETS];
	/**
	 * These four arrays are guarded by locking mLoadRequested. A second request for a target
	 * before the next frame replaces the first.
	 */
	private boolean mLoadRequested[] = new boolean[NUM_TARGETS];
	private int mSeekPosition[] = new int[NUM_TARGETS];
	private boolean mShouldPlayImmediately[] = new boolean[NUM_TARGETS];

	/** Whether each target was tracked in the last frame */
	private boolean isTracking[] = new boolean[NUM_TARGETS];

	/** Each target's bounds on screen in the last frame; empty when it was not tracked */
	private RectF targetOnScreen[] = new RectF[NUM_TARGETS];

	/** Video texture coordinates after the SurfaceTexture's transform */
	private FloatBuffer videoTexCoordsTransformed[] = new FloatBuffer[NUM_TARGETS];

	private FloatBuffer quadVerticesBuffer;
	private FloatBuffer quadTexCoordsBuffer;
	private ShortBuffer quadIndicesBuffer;

	// Keyframe and icon shader (a 2D texture)
	private int keyframeShaderID;
	private int keyframeVertexHandle;
	private int keyframeTexCoordHandle;
	private int keyframeMVPMatrixHandle;
	private int keyframeTexSampler2DHandle;

	// Video shader (the external texture)
	private int videoShaderID;
	private int videoVertexHandle;
	private int videoTexCoordHandle;
	private int videoMVPMatrixHandle;
	private int videoTexSamplerOESHandle;

	public VideoPlaybackRenderer(ArMainActivity activity, VuforiaSession session) {
		vuforiaAppSession = session;

		quadVerticesBuffer = Shaders.floatBuffer(quadVertices);
		quadTexCoordsBuffer = Shaders.floatBuffer(quadTexCoords);
		quadIndicesBuffer = ByteBuffer.allocateDirect(quadIndices.length * 2)
				.order(ByteOrder.nativeOrder()).asShortBuffer();
		// Rewound after put, since GL reads the indices from the buffer's position.
		quadIndicesBuffer.put(quadIndices).rewind();

		for (int i = 0; i < NUM_TARGETS; i++) {
			targetOnScreen[i] = new RectF();
			// One buffer per target, made from the untransformed coordinates.
			videoTexCoordsTransformed[i] = Shaders.floatBuffer(videoTexCoords);
		}
	}

	/** The pictures: 0-1 keyframes, 2 play, 3 busy, 4 error. Uploaded in onSurfaceCreated. */
	public void setTextures(Vector<Texture> textures) {
		mTextures = textures;
	}

	public void setVideoPlayerHelper(int target, VideoPlayerHelper helper) {
		// target indexes 0..NUM_TARGETS-1; only the array bounds check it.
		mVideoPlayerHelper[target] = helper;
	}

	/**
	 * Asks for a video to be loaded for a target; the next frame loads it onto the target's video
	 * texture.
	 */
	public void requestLoad(int target, String movieName, int seekPosition,
			boolean playImmediately) {
		// All four fields change under one lock, so the GL thread never serves a half-written
		// request.
		synchronized (mLoadRequested) {
			mMovieName[target] = movieName;
			mSeekPosition[target] = seekPosition;
			mShouldPlayImmediately[target] = playImmediately;
			mLoadRequested[target] = true;
		}
	}

	/** Drops the pending loads and unloads every video. */
	public void resetVideoHelper() {
		synchronized (mLoadRequested) {
			for (int i = 0; i < NUM_TARGETS; i++) {
				mLoadRequested[i] = false;
				// Runs on the caller's thread; holding the lock keeps the GL thread from serving a
				// load on the same helper meanwhile.
				mVideoPlayerHelper[i].unload();
			}
		}
	}

	/** Whether the point (in screen pixels) lay inside the target in the last frame. */
	public boolean isTapOnScreenInsideTarget(int target, float x, float y) {
		synchronized (targetOnScreen) {
			// The rectangle is from the last frame, so a tap is tested against where the target
			// was drawn. The rectangle of a target not tracked is empty, and an empty RectF
			// contains no point.
			return targetOnScreen[target].contains(x, y);
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Vuforia.onSurfaceCreated();

		GLES20.glClearColor(0.0f, 0.0f, 0.0f, Vuforia.requiresAlpha() ? 0.0f : 1.0f);

		// The order is fixed: renderFrame takes keyframe i at index i and the icons at the
		// TEXTURE_ constants. Each new context gives every texture a new GL name, and clamping to
		// the edge keeps sampling at a border from wrapping round to the opposite side.
		for (Texture t : mTextures) {
			GLES20.glGenTextures(1, t.mTextureID, 0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, t.mTextureID[0]);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
					GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
					GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
					GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
					GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, t.mWidth,
					t.mHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, t.mData);
		}

		// Both programs share the vertex shader and differ only in the fragment shader: 2D sampler
		// for keyframes and icons, external sampler for video.
		keyframeShaderID = Shaders.createProgram(Shaders.cubeMeshVertexShader,
				Shaders.cubeFragmentShader);
		keyframeVertexHandle = GLES20.glGetAttribLocation(keyframeShaderID, "vertexPosition");
		keyframeTexCoordHandle = GLES20.glGetAttribLocation(keyframeShaderID, "vertexTexCoord");
		keyframeMVPMatrixHandle = GLES20.glGetUniformLocation(keyframeShaderID,
				"modelViewProjectionMatrix");
		keyframeTexSampler2DHandle = GLES20.glGetUniformLocation(keyframeShaderID,
				"texSampler2D");

		videoShaderID = Shaders.createProgram(Shaders.cubeMeshVertexShader, videoFragmentShader);
		videoVertexHandle = GLES20.glGetAttribLocation(videoShaderID, "vertexPosition");
		videoTexCoordHandle = GLES20.glGetAttribLocation(videoShaderID, "vertexTexCoord");
		videoMVPMatrixHandle = GLES20.glGetUniformLocation(videoShaderID,
				"modelViewProjectionMatrix");
		videoTexSamplerOESHandle = GLES20.glGetUniformLocation(videoShaderID, "texSamplerOES");

		// The video textures, and the SurfaceTextures the players render into
		for (int i = 0; i < NUM_TARGETS; i++) {
			// Writes name i straight into slot i of the array.
			GLES20.glGenTextures(1, videoPlaybackTextureID, i);
			GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, videoPlaybackTextureID[i]);
			GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
					GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
					GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);

			// A new context means new names, so each helper is given its name again every time the
			// surface is created.
			mVideoPlayerHelper[i].setupSurfaceTexture(videoPlaybackTextureID[i]);
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Vuforia.onSurfaceChanged(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Serve the load requests: the video textures exist from onSurfaceCreated on
		synchronized (mLoadRequested) {
			// Loads are served before the active check, so a video requested while this renderer
			// is inactive is loaded anyway.
			for (int i = 0; i < NUM_TARGETS; i++) {
				if (mLoadRequested[i]) {
					mVideoPlayerHelper[i].load(mMovieName[i], mShouldPlayImmediately[i],
							mSeekPosition[i]);
					// Cleared once served, so each request is loaded only once.
					mLoadRequested[i] = false;
				}
			}
		}

		// Inactive: no frame latching, no drawing and no fullscreen hand-over.
		if (!mIsActive)
			return;

		// Latch the newest frame of each playing video
		float mtx[] = new float[16];
		for (int i = 0; i < NUM_TARGETS; i++) {
			// Only a playing video on a texture gets a new frame; a paused one keeps showing the
			// last frame latched.
			if (mVideoPlayerHelper[i].isPlayableOnTexture()
					&& mVideoPlayerHelper[i].getStatus() == VideoPlayerHelper.MEDIA_STATE.PLAYING) {
				mVideoPlayerHelper[i].updateVideoData();
				mVideoPlayerHelper[i].getSurfaceTextureTransformMatrix(mtx);
				transformTexCoords(mtx, videoTexCoordsTransformed[i]);
			}
		}

		renderFrame();

		// A video playing on a target that left the view goes on in fullscreen, from where it
		// is; curVideoPlayerHelper names the helper already lent to fullscreen
		for (int i = 0; i < NUM_TARGETS; i++) {
			// isTracking is this frame's, set by renderFrame just above, so the hand-over follows
			// what was drawn.
			if (!isTracking[i]
					&& mVideoPlayerHelper[i].getStatus() == VideoPlayerHelper.MEDIA_STATE.PLAYING
					&& VideoPlayerHelper.curVideoPlayerHelper != mVideoPlayerHelper[i]) {
				mVideoPlayerHelper[i].play(true, VideoPlayerHelper.CURRENT_POSITION);
			}
		}
	}

	private void renderFrame() {
		// Both buffers cleared, then Vuforia draws the camera image as the background.
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		State state = Renderer.getInstance().begin();
		Renderer.getInstance().drawVideoBackground();

		int viewport[] = vuforiaAppSession.getViewport();
		GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);

		// Blending stays on for the whole pass, so transparent icon pixels show what lies under
		// them; it is turned off before end.
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		float projection[] = vuforiaAppSession.getProjectionMatrix().getData();

		// Cleared each frame; only the results found below set them again.
		for (int i = 0; i < NUM_TARGETS; i++)
			isTracking[i] = false;

		// Cloud recognition tracks one target at a time: the i-th result is video target i
		for (int i = 0; i < state.getNumTrackableResults() && i < NUM_TARGETS; i++) {
			TrackableResult trackableResult = state.getTrackableResult(i);
			// The cast needs every result to come from an ImageTarget; any other trackable throws
			// ClassCastException.
			ImageTarget imageTarget = (ImageTarget) trackableResult.getTrackable();
			float size[] = imageTarget.getSize().getData();
			isTracking[i] = true;

			float modelView[] = Tool.convertPose2GLMatrix(trackableResult.getPose()).getData();

			// The quad spread over the whole target
			float modelViewTarget[] = new float[16];
			// Example: a target 240 by 160 scales the side-2 square by 120 and 80, so the quad
			// covers exactly the target.
			Matrix.scaleM(modelViewTarget, 0, modelView, 0, size[0] / 2.0f,
					size[1] / 2.0f, 1.0f);
			float mvpTarget[] = new float[16];
			Matrix.multiplyMM(mvpTarget, 0, projection, 0, modelViewTarget, 0);
			// The screen bounds come from the same matrix the quad is drawn with, so taps match
			// what is seen.
			setTargetOnScreen(i, mvpTarget, viewport);

			VideoPlayerHelper.MEDIA_STATE status = mVideoPlayerHelper[i].getStatus();

			// The video frame once the video has played, the keyframe before that or after
			// it ended
			if (status == VideoPlayerHelper.MEDIA_STATE.PLAYING
					|| status == VideoPlayerHelper.MEDIA_STATE.PAUSED) {
				drawQuad(videoShaderID, videoVertexHandle, videoTexCoordHandle,
						videoMVPMatrixHandle, videoTexSamplerOESHandle,
						GLES11Ext.GL_TEXTURE_EXTERNAL_OES, videoPlaybackTextureID[i],
						videoTexCoordsTransformed[i], mvpTarget);
			} else {
				drawQuad(keyframeShaderID, keyframeVertexHandle, keyframeTexCoordHandle,
						keyframeMVPMatrixHandle, keyframeTexSampler2DHandle,
						GLES20.GL_TEXTURE_2D, mTextures.get(i).mTextureID[0],
						quadTexCoordsBuffer, mvpTarget);
			}

			// The status icon, a square of half the target's shorter side, in its centre
			if (status != VideoPlayerHelper.MEDIA_STATE.PLAYING) {
				int icon;
				// Busy while not ready, error on error, and play for every other state that isn't
				// playing, paused included.
				if (status == VideoPlayerHelper.MEDIA_STATE.NOT_READY)
					icon = TEXTURE_BUSY;
				else if (status == VideoPlayerHelper.MEDIA_STATE.ERROR)
					icon = TEXTURE_ERROR;
				else
					icon = TEXTURE_PLAY;

				// Example: a 240 by 160 target gives a half side of 40, so the icon is 80 units,
				// half the shorter side.
				float iconHalfSide = Math.min(size[0], size[1]) / 4.0f;
				float modelViewIcon[] = new float[16];
				Matrix.scaleM(modelViewIcon, 0, modelView, 0, iconHalfSide, iconHalfSide, 1.0f);
				float mvpIcon[] = new float[16];
				Matrix.multiplyMM(mvpIcon, 0, projection, 0, modelViewIcon, 0);

				drawQuad(keyframeShaderID, keyframeVertexHandle, keyframeTexCoordHandle,
						keyframeMVPMatrixHandle, keyframeTexSampler2DHandle,
						GLES20.GL_TEXTURE_2D, mTextures.get(icon).mTextureID[0],
						quadTexCoordsBuffer, mvpIcon);
			}
		}

		// Targets not tracked this frame get an empty rectangle, so taps no longer hit where they
		// were.
		for (int i = 0; i < NUM_TARGETS; i++) {
			if (!isTracking[i]) {
				synchronized (targetOnScreen) {
					targetOnScreen[i].setEmpty();
				}
			}
		}

		GLES20.glDisable(GLES20.GL_BLEND);

		Renderer.getInstance().end();
	}

	/**
	 * Keeps the screen bounds of the target's corners: clip space to normalised device
	 * coordinates, then to the viewport, whose y runs down the screen.
	 */
	private void setTargetOnScreen(int target, float mvp[], int viewport[]) {
		// Start inverted, so the first corner sets all four sides.
		float left = Float.MAX_VALUE, top = Float.MAX_VALUE;
		float right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
		float corner[] = new float[4];
		float clip[] = new float[4];
		for (int c = 0; c < 4; c++) {
			corner[0] = quadVertices[c * 3];
			corner[1] = quadVertices[c * 3 + 1];
			corner[2] = 0.0f;
			corner[3] = 1.0f;
			Matrix.multiplyMV(clip, 0, mvp, 0, corner, 0);

			// Dividing by clip[3] gives normalised coordinates. Example: with viewport 0, 0, 1080,
			// 1920, a corner at x 0 and y 0.5 lands at x 540 and y (1 - 0.5) / 2 * 1920 = 480.
			float x = viewport[0] + (clip[0] / clip[3] + 1.0f) / 2.0f * viewport[2];
			float y = viewport[1] + (1.0f - clip[1] / clip[3]) / 2.0f * viewport[3];
			left = Math.min(left, x);
			right = Math.max(right, x);
			top = Math.min(top, y);
			bottom = Math.max(bottom, y);
		}
		synchronized (targetOnScreen) {
			// Set under the lock in one call, so a tap sees either the old rectangle or the new
			// one.
			targetOnScreen[target].set(left, top, right, bottom);
		}
	}

	private void drawQuad(int shaderID, int vertexHandle, int texCoordHandle,
			int mvpMatrixHandle, int texSamplerHandle, int textureTarget, int textureID,
			FloatBuffer texCoords, float mvp[]) {
		// Draws the shared square with the given program, texture target, texture and coordinates,
		// then undoes every binding it made, so each draw starts from the same state.
		GLES20.glUseProgram(shaderID);

		GLES20.glVertexAttribPointer(vertexHandle, 3, GLES20.GL_FLOAT, false, 0,
				quadVerticesBuffer);
		GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoords);
		GLES20.glEnableVertexAttribArray(vertexHandle);
		GLES20.glEnableVertexAttribArray(texCoordHandle);

		// Unit 0 for both kinds of sampler; the uniform is set to match.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(textureTarget, textureID);
		GLES20.glUniform1i(texSamplerHandle, 0);
		GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvp, 0);

		GLES20.glDrawElements(GLES20.GL_TRIANGLES, quadIndices.length,
				GLES20.GL_UNSIGNED_SHORT, quadIndicesBuffer);

		GLES20.glDisableVertexAttribArray(vertexHandle);
		GLES20.glDisableVertexAttribArray(texCoordHandle);
		GLES20.glBindTexture(textureTarget, 0);
		GLES20.glUseProgram(0);
	}

	/** Applies the SurfaceTexture's transform (column-major 4x4) to the video coordinates. */
	private void transformTexCoords(float mtx[], FloatBuffer out) {
		float in[] = new float[4];
		float result[] = new float[4];
		for (int v = 0; v < 4; v++) {
			in[0] = videoTexCoords[v * 2];
			in[1] = videoTexCoords[v * 2 + 1];
			in[2] = 0.0f;
			in[3] = 1.0f;
			// Example: a matrix that flips v, with element 5 at -1 and element 13 at 1, turns (0,
			// 0) into (0, 1).
			Matrix.multiplyMV(result, 0, mtx, 0, in, 0);
			// Absolute puts leave the buffer's position at 0, where the GL calls read from.
			out.put(v * 2, result[0]);
			out.put(v * 2 + 1, result[1]);
		}
	}
}
