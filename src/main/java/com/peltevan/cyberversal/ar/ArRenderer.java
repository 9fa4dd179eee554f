/*
 * Draws each frame of the image AR mode on the GL thread: Vuforia's camera background first, then,
 * when a target is tracked and the state allows, a textured square sized by the AR image and
 * placed on the target's pose. The UI-thread setters only write volatile fields; onDrawFrame reads
 * them, takes the activity's new texture when the render state says it was created, and uploads or
 * frees GL textures itself. When a tracked target goes out of view and the 3D-to-2D hand-over is
 * on, it counts down the frames to skip and then tells the session the target is lost.
 */
package com.peltevan.cyberversal.ar;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.peltevan.cyberversal.ar.utils.Shaders;
import com.peltevan.cyberversal.ar.utils.Texture;
import com.vuforia.Renderer;
import com.vuforia.State;
import com.vuforia.Tool;
import com.vuforia.TrackableResult;
import com.vuforia.Vuforia;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the camera image and, on a tracked target, the AR image. ArMainActivity sets the render
 * state and flags from the UI thread; every GL call happens here on the GL thread.
 *
 * Render states: 0 normal (the AR image is drawn on the target), 3 loading, 4 the activity has
 * created the AR image's texture (uploaded on the next frame, then normal), 5 scanning.
 */
public class ArRenderer implements GLSurfaceView.Renderer {

	/**
	 * Drawing and the lost-target countdown both need RS_NORMAL; any other value, listed here or
	 * not, leaves only the camera image on screen.
	 */
	public static final int RS_NORMAL = 0;
	public static final int RS_LOADING = 3;
	public static final int RS_TEXTURE_GENERATED = 4;
	public static final int RS_SCANNING = 5;

	/** Set by ArMainActivity; the AR image is read from it once the texture is created. */
	public ArMainActivity mActivity;

	/** Only the active renderer draws (ArMainActivity.changeARMode). */
	public boolean mIsActive = false;

	private VuforiaSession mSession;

	/**
	 * Written from the UI thread and read on the GL thread every frame, hence volatile; there is
	 * no lock, so a frame can see one flag changed before another.
	 */
	private volatile int mRenderState;
	private volatile boolean mScanningMode;
	private volatile boolean mShowing2DOverlay;
	private volatile boolean mShowAnimation3Dto2D;
	private volatile boolean mTrackingStarted;
	private volatile int mFramesToSkipBeforeRenderingTransition;

	private float mDPIScaleIndicator;
	private float mScaleFactor;
	/**
	 * At 1.0 the square is as many target units wide and high as the texture has pixels.
	 */
	private volatile float mTargetScaleFactor = 1.0f;

	/** The AR image to draw, and the one whose pixels are in GL (that one on the GL thread only). */
	private volatile Texture mProductTexture;
	private Texture mUploadedTexture;

	/**
	 * Set in onSurfaceCreated; they belong to the current GL context and are looked up again for
	 * each new one.
	 */
	private int mShaderProgramID;
	private int mVertexHandle;
	private int mNormalHandle;
	private int mTextureCoordHandle;
	private int mMvpMatrixHandle;
	private int mTexSampler2DHandle;

	/** A unit square in the target's plane, facing the camera; the image's top row at +y. */
	private final FloatBuffer mVertices = Shaders.floatBuffer(new float[] {
			-0.5f, -0.5f, 0, 0.5f, -0.5f, 0, 0.5f, 0.5f, 0, -0.5f, 0.5f, 0 });
	private final FloatBuffer mNormals = Shaders.floatBuffer(new float[] {
			0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1 });
	private final FloatBuffer mTexCoords = Shaders.floatBuffer(new float[] {
			0, 1, 1, 1, 1, 0, 0, 0 });
	/**
	 * Two triangles, 0-1-2 and 0-2-3, over the square's four corners.
	 */
	private final ShortBuffer mIndices = ByteBuffer.allocateDirect(6 * 2)
			.order(ByteOrder.nativeOrder()).asShortBuffer().put(new short[] { 0, 1, 2, 0, 2, 3 });

	public ArRenderer(VuforiaSession session) {
		mSession = session;
		// put left the position at the end; GL reads the index buffer from its position, so it
		// must be back at 0.
		mIndices.rewind();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Vuforia.onSurfaceCreated();

		// Alpha 0 when Vuforia asks for it, so the cleared areas stay transparent; otherwise
		// opaque black.
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, Vuforia.requiresAlpha() ? 0.0f : 1.0f);

		// Locations are found by the attribute and uniform names in the shared shader sources; a
		// name the program lacks gives -1.
		mShaderProgramID = Shaders.createProgram(Shaders.cubeMeshVertexShader, Shaders.cubeFragmentShader);
		mVertexHandle = GLES20.glGetAttribLocation(mShaderProgramID, "vertexPosition");
		mNormalHandle = GLES20.glGetAttribLocation(mShaderProgramID, "vertexNormal");
		mTextureCoordHandle = GLES20.glGetAttribLocation(mShaderProgramID, "vertexTexCoord");
		mMvpMatrixHandle = GLES20.glGetUniformLocation(mShaderProgramID, "modelViewProjectionMatrix");
		mTexSampler2DHandle = GLES20.glGetUniformLocation(mShaderProgramID, "texSampler2D");

		// A new context has none of the old textures: upload the AR image again.
		mUploadedTexture = null;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Vuforia.onSurfaceChanged(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// An inactive renderer returns before clearing or calling begin, so only the active one
		// opens and closes Vuforia's render pass.
		if (!mIsActive) {
			return;
		}

		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		// begin and end bracket the frame; the state begin returns holds this frame's tracking
		// results.
		State state = Renderer.getInstance().begin();
		Renderer.getInstance().drawVideoBackground();

		// The session's viewport is applied after the background and before the square, so the
		// square is projected into the same area.
		int[] viewport = mSession.getViewport();
		GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);

		// The activity has created the image's Texture: take it once and go back to normal, so
		// later frames don't fetch it again. The upload just below then puts it in GL before
		// renderProduct needs it.
		if (mRenderState == RS_TEXTURE_GENERATED) {
			mProductTexture = mActivity.getProductTexture();
			mRenderState = RS_NORMAL;
		}
		// Runs every frame, tracked or not, so a dropped image's GL texture is freed even while
		// nothing is drawn.
		updateProductTexture();

		// Any tracked result marks tracking as started, which the lost-target branch below needs;
		// only the first result is drawn on.
		if (state.getNumTrackableResults() > 0) {
			mTrackingStarted = true;
			// renderProduct reads the uploaded texture's size and GL name, so it runs only once a
			// texture is in GL, and only when not scanning, not on the 2D overlay and in the
			// normal state.
			if (!mScanningMode && !mShowing2DOverlay && mRenderState == RS_NORMAL && mUploadedTexture != null) {
				renderProduct(state.getTrackableResult(0));
			}
		} else if (!mScanningMode && mShowAnimation3Dto2D && mRenderState == RS_NORMAL && mTrackingStarted) {
			// The target drawn on is out of view: once the frames to skip have run out the image
			// goes to the 2D overlay, which ArMainActivity shows on TargetLost.
			if (mFramesToSkipBeforeRenderingTransition > 0) {
				// Example: with 3 frames to skip, lost frames one to three count 3 to 0 and the
				// fourth reports the loss. A frame that tracks again in between doesn't restore
				// the count; only setFramesToSkipBeforeRenderingTransition does.
				mFramesToSkipBeforeRenderingTransition--;
			} else {
				// Both flags flip before the callback, so later frames neither report again nor
				// draw on the target until the activity clears the overlay flag. onTargetLost is
				// called on the GL thread.
				mShowAnimation3Dto2D = false;
				mShowing2DOverlay = true;
				mSession.onTargetLost();
			}
		}

		// Reached on every path after begin, including frames with nothing tracked.
		Renderer.getInstance().end();
	}

	/** Uploads a new AR image, or frees the old one once it was deleted. */
	private void updateProductTexture() {
		// Read once into a local: the UI thread may change mProductTexture meanwhile, and the
		// whole comparison and upload must use one value.
		Texture texture = mProductTexture;
		// Nothing to do when the wanted image is already in GL, including when both are null.
		if (texture == mUploadedTexture) {
			return;
		}
		// The old GL name is freed before a new one is made, so at most one AR texture is held in
		// GL at a time.
		if (mUploadedTexture != null) {
			GLES20.glDeleteTextures(1, mUploadedTexture.mTextureID, 0);
			mUploadedTexture = null;
		}
		if (texture != null) {
			// The new GL name is written into the Texture itself, which renderProduct binds from.
			GLES20.glGenTextures(1, texture.mTextureID, 0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.mTextureID[0]);
			// Linear filtering without mipmaps, since only level 0 is uploaded.
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			// mWidth by mHeight RGBA bytes, read from mData.
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, texture.mWidth, texture.mHeight, 0,
					GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, texture.mData);
			mUploadedTexture = texture;
		}
	}

	/**
	 * The square is the texture's size in pixels times the target scale factor, in the target's
	 * units, centred on the target.
	 */
	private void renderProduct(TrackableResult result) {
		// Example: a 200 by 100 texture at scale 0.5 gives a square 100 by 50 target units,
		// centred on the target's origin.
		float[] modelView = Tool.convertPose2GLMatrix(result.getPose()).getData();
		float scale = mTargetScaleFactor;
		Matrix.scaleM(modelView, 0, mUploadedTexture.mWidth * scale, mUploadedTexture.mHeight * scale, 1.0f);

		float[] mvp = new float[16];
		// Projection times model-view, the order in which a vertex is carried from target space to
		// clip space.
		Matrix.multiplyMM(mvp, 0, mSession.getProjectionMatrix().getData(), 0, modelView, 0);

		// Blending lets the image's transparent pixels show the camera image under them; it is
		// turned off again before returning.
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		GLES20.glUseProgram(mShaderProgramID);
		GLES20.glVertexAttribPointer(mVertexHandle, 3, GLES20.GL_FLOAT, false, 0, mVertices);
		GLES20.glVertexAttribPointer(mNormalHandle, 3, GLES20.GL_FLOAT, false, 0, mNormals);
		GLES20.glVertexAttribPointer(mTextureCoordHandle, 2, GLES20.GL_FLOAT, false, 0, mTexCoords);
		GLES20.glEnableVertexAttribArray(mVertexHandle);
		GLES20.glEnableVertexAttribArray(mNormalHandle);
		GLES20.glEnableVertexAttribArray(mTextureCoordHandle);

		// Texture unit 0, to match the sampler uniform set to 0 just after.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mUploadedTexture.mTextureID[0]);
		GLES20.glUniform1i(mTexSampler2DHandle, 0);
		GLES20.glUniformMatrix4fv(mMvpMatrixHandle, 1, false, mvp, 0);
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, mIndices);

		GLES20.glDisableVertexAttribArray(mVertexHandle);
		GLES20.glDisableVertexAttribArray(mNormalHandle);
		GLES20.glDisableVertexAttribArray(mTextureCoordHandle);
		GLES20.glDisable(GLES20.GL_BLEND);
	}

	/**
	 * Any value is stored as it is. RS_TEXTURE_GENERATED makes the next frame fetch the texture
	 * from mActivity, so mActivity must be set by then.
	 */
	public void setRenderState(int renderState) {
		mRenderState = renderState;
	}

	/** ArMainActivity sets null when it resets; the AR image itself comes through render state 4. */
	public void setProductTexture(Texture texture) {
		mProductTexture = texture;
	}

	/** Drops the AR image; the GL thread frees its texture on the next frame. */
	public void deleteCurrentProductTexture() {
		mProductTexture = null;
	}

	/** While scanning only the camera image is drawn and a lost target is not reported. */
	public void setScanningMode(boolean scanningMode) {
		mScanningMode = scanningMode;
	}

	public boolean getScanningMode() {
		return mScanningMode;
	}

	/** While the 2D overlay shows the image, it is not drawn on the target. */
	public void isShowing2DOverlay(boolean showing) {
		mShowing2DOverlay = showing;
	}

	/** Whether losing the target hands the image to the 2D overlay (VuforiaSession.onTargetLost). */
	public void showAnimation3Dto2D(boolean show) {
		mShowAnimation3Dto2D = show;
	}

	/**
	 * The change between the target and the 2D overlay is not animated here: the overlay takes the
	 * image at once, so there is no transition to stop.
	 */
	public void stopTransition3Dto2D() {
	}

	public void stopTransition2Dto3D() {
	}

	/** Frames without the target that are let pass before it counts as lost. */
	public void setFramesToSkipBeforeRenderingTransition(int frames) {
		mFramesToSkipBeforeRenderingTransition = frames;
	}

	/** A new search result: the target counts as lost only after it has been tracked again. */
	public void resetTrackingStarted() {
		mTrackingStarted = false;
	}

	/**
	 * Read on each drawn frame and multiplied into the texture's pixel size.
	 */
	public void setTargetScaleFactor(float scale) {
		mTargetScaleFactor = scale;
	}

	/**
	 * The screen density and the scale ArMainActivity picks for it. They would size the image in 2D,
	 * which the overlay (OverlayController) shows here, so the renderer only keeps them.
	 */
	public void setDPIScaleIndicator(float dpiScaleIndicator) {
		mDPIScaleIndicator = dpiScaleIndicator;
	}

	public void setScaleFactor(float scaleFactor) {
		mScaleFactor = scaleFactor;
	}
}
