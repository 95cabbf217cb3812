/*
 * Owns the EGL display, config, context and window surface that the engine draws through. init
 * opens the display and creates an OpenGL ES 2 context once. createNewSurface then binds a window
 * surface to the view's holder, and each frame runs makeCurrent, the draw and then swap. isReady
 * needs both a context and a surface, so draws are skipped between destroySurface and the next
 * createNewSurface. deinit undoes everything in reverse order: surface, then context, then
 * display.
 */
package com.ralvanex.acountry;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

/**
 * The OpenGL ES 2 context the engine draws in, and the window surface of ACountryView it draws
 * on.
 */
public class ACountryRenderer {

	private final ACountryView mView;

	/**
	 * Each handle starts at its EGL "none" value, and destroySurface, deinit and isReady compare
	 * against it to know what exists.
	 */
	private EGLDisplay mDisplay = EGL14.EGL_NO_DISPLAY;
	private EGLConfig mConfig = null;
	private EGLContext mContext = EGL14.EGL_NO_CONTEXT;
	private EGLSurface mSurface = EGL14.EGL_NO_SURFACE;

	ACountryRenderer(ACountryView view, GameMain game) {
		mView = view;
	}

	/**
	 * Opens the display and creates the context.
	 */
	public void init() {
		mDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		// The major and minor versions are written into version[0] and version[1]; on failure the
		// context stays EGL_NO_CONTEXT, so createNewSurface later refuses.
		if (!EGL14.eglInitialize(mDisplay, version, 0, version, 1)) {
			Logger.error("[ACountryRenderer] eglInitialize failed: " + EGL14.eglGetError());
			return;
		}
		// Asks for 8 bits per colour channel, a 16-bit depth buffer and ES 2 rendering; the list
		// is key/value pairs ended by EGL_NONE.
		int[] attributes = {
				EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
				EGL14.EGL_DEPTH_SIZE, 16,
				EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
				EGL14.EGL_NONE };
		// Only one matching config is requested, and it is the one used.
		EGLConfig[] configs = new EGLConfig[1];
		int[] count = new int[1];
		if (!EGL14.eglChooseConfig(mDisplay, attributes, 0, configs, 0, 1, count, 0)) {
			Logger.error("[ACountryRenderer] eglChooseConfig failed: " + EGL14.eglGetError());
			return;
		}
		mConfig = configs[0];
		// Requests a client version 2 context, matching the ES 2 renderable type asked of the
		// config.
		int[] contextAttributes = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE };
		mContext = EGL14.eglCreateContext(mDisplay, mConfig, EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
		Logger.info("[ACountryRenderer] init EGL " + version[0] + "." + version[1]);
	}

	public void resize(int width, int height) {
		Logger.info("[ACountryRenderer] resize " + width + "x" + height);
	}

	/**
	 * Creates the window surface on the view's holder.
	 * @return true when the surface is there to draw on
	 */
	public boolean createNewSurface() {
		// Any earlier surface is released first, so recreating the surface never leaves an old one
		// alive.
		destroySurface();
		// With no context (init failed or deinit ran) there is nothing to pair a surface with.
		if (mContext == EGL14.EGL_NO_CONTEXT) {
			Logger.error("[ACountryRenderer] createNewSurface: no context");
			return false;
		}
		int[] attributes = { EGL14.EGL_NONE };
		mSurface = EGL14.eglCreateWindowSurface(mDisplay, mConfig, mView.getHolder().getSurface(), attributes, 0);
		if (mSurface == null || mSurface == EGL14.EGL_NO_SURFACE) {
			Logger.error("[ACountryRenderer] eglCreateWindowSurface failed: " + EGL14.eglGetError());
			// A null result is reset to EGL_NO_SURFACE, so isReady and destroySurface treat it as
			// no surface.
			mSurface = EGL14.EGL_NO_SURFACE;
			return false;
		}
		Logger.info("[ACountryRenderer] surface created");
		return true;
	}

	public void makeCurrent() {
		if (isReady()) {
			// Binds the surface for both drawing and reading on the calling thread.
			EGL14.eglMakeCurrent(mDisplay, mSurface, mSurface, mContext);
		}
	}

	public void swap() {
		EGL14.eglSwapBuffers(mDisplay, mSurface);
	}

	/**
	 * Runs r with the context current on this thread.
	 */
	public void runWithContext(Runnable r) {
		// When there is no surface, r is skipped, so callers get no draw rather than a GL error.
		if (isReady()) {
			makeCurrent();
			r.run();
		}
	}

	public boolean isReady() {
		return mContext != EGL14.EGL_NO_CONTEXT && mSurface != EGL14.EGL_NO_SURFACE;
	}

	public void destroySurface() {
		if (mSurface != EGL14.EGL_NO_SURFACE) {
			// The surface and context are unbound from the thread first, so the surface is no
			// longer current when it is destroyed.
			EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
			EGL14.eglDestroySurface(mDisplay, mSurface);
			mSurface = EGL14.EGL_NO_SURFACE;
			Logger.info("[ACountryRenderer] surface destroyed");
		}
	}

	public void deinit() {
		destroySurface();
		// Each handle is released only if it exists and is then reset, so deinit can run twice or
		// after a failed init.
		if (mContext != EGL14.EGL_NO_CONTEXT) {
			EGL14.eglDestroyContext(mDisplay, mContext);
			mContext = EGL14.EGL_NO_CONTEXT;
		}
		if (mDisplay != EGL14.EGL_NO_DISPLAY) {
			EGL14.eglTerminate(mDisplay);
			mDisplay = EGL14.EGL_NO_DISPLAY;
		}
		Logger.info("[ACountryRenderer] deinit");
	}
}
