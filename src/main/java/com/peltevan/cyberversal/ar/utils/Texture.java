/*
 * Turns a picture into a packed RGBA byte buffer in direct, native-order memory, which GL reads
 * when a renderer uploads it. Asset pictures are decoded into a Bitmap, and their pixels go
 * through the same int-to-byte conversion that callers with their own pixel arrays use.
 */
package com.peltevan.cyberversal.ar.utils;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * An image held as RGBA bytes, ready for glTexImage2D. The renderers upload it on the GL thread
 * and keep the GL name they get in mTextureID.
 */
public class Texture {

	public int mWidth;
	public int mHeight;

	/** mWidth * mHeight pixels, four bytes each in R, G, B, A order, row by row from the top. */
	public ByteBuffer mData;

	/** The GL texture name, once a renderer has uploaded the pixels. */
	public int[] mTextureID = new int[1];

	/**
	 * Decodes a picture from the app's assets. Returns null if the asset can't be opened or
	 * decoded.
	 */
	public static Texture loadTextureFromApk(String fileName, AssetManager assets) {
		// The stream is closed in finally on every path, including an undecodable picture; a
		// failed close is ignored.
		InputStream in = null;
		try {
			in = assets.open(fileName, AssetManager.ACCESS_BUFFER);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null) {
				return null;
			}
			int[] data = new int[bitmap.getWidth() * bitmap.getHeight()];
			bitmap.getPixels(data, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
			return loadTextureFromIntBuffer(data, bitmap.getWidth(), bitmap.getHeight());
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Converts Bitmap.getPixels() output (one ARGB int per pixel) to RGBA bytes.
	 */
	public static Texture loadTextureFromIntBuffer(int[] data, int width, int height) {
		// data needs at least width * height entries, row by row. Example: opaque red, ARGB
		// 0xFFFF0000, becomes the bytes FF 00 00 FF: the shifts take red, green and blue in turn
		// and move alpha to the end.
		byte[] rgba = new byte[width * height * 4];
		for (int i = 0; i < width * height; i++) {
			int color = data[i];
			rgba[i * 4] = (byte) (color >>> 16);
			rgba[i * 4 + 1] = (byte) (color >>> 8);
			rgba[i * 4 + 2] = (byte) color;
			rgba[i * 4 + 3] = (byte) (color >>> 24);
		}

		Texture texture = new Texture();
		texture.mWidth = width;
		texture.mHeight = height;
		// Direct memory so GL can read it in place; rewound so an upload starts at the first
		// pixel.
		texture.mData = ByteBuffer.allocateDirect(rgba.length).order(ByteOrder.nativeOrder());
		texture.mData.put(rgba).rewind();
		return texture;
	}
}
