/*
 * Draws each incoming frame scaled to fit inside the view and centred, in a black clipped area,
 * under a user-controlled zoom and pan matrix. Frames arrive either as encoded bytes or as ARGB
 * pixel arrays. Both drawing paths share the fit-to-view default matrix, its values, the padding
 * array and the clip rectangle. These are built on the first frame drawn after they are cleared:
 * onProfileChanged clears them, and onCanvasChanged rebuilds them from the stored frame size. The
 * public scale and translate methods edit the live matrix, and their getters report it relative to
 * that default. Touch input is handed to an optional listener.
 */
package com.ralleto.platform.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ralleto.platform.android.event.TouchListener;

public class DPTZPreviewView extends PreviewView {

	double firstImageTime = 0;
	double frameCount = 0;
	public double frameRate = 0;
	/**
	 * Index 0 is top padding, 1 is left padding, 2 is the top padding less the title height
	 * divided by the fit ratio, and 3 repeats the left padding.
	 */
	private int[] internalPadding = new int[4];
	/**
	 * The live matrix applied to the canvas; the user's zoom and pan are composed into it.
	 */
	private Matrix transform = new Matrix();
	private Rect clipRect;
	private Matrix defaultTransform;
	private float[] currentValues = new float[9];
	private float[] defaultValues = new float[9];
	private TouchListener touchListener;

	private int bitmapWidth = 0;
	private int bitmapHeight = 0;
	private int previewWidth;
	private int previewHeight;

	/**
	 * Last canvas size seen by the pixel-array path, used to detect a resize.
	 */
	private float old_canvasHeight = 0;

	private float old_canvasWidth = 0;
	public int titlebarheight;
	public int toolbarheight;

	private float scaling = 1;

	public DPTZPreviewView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	/**
	 * Returns the array itself, so callers see later updates to it.
	 */
	public final int[] getPreviewPadding() {
		return internalPadding;
	}

	public final int getPreviewWidth() {
		return previewWidth;
	}

	public final int getPreviewHeight() {
		return previewHeight;
	}

	/**
	 * Returns the zoom relative to the fit-to-view scale held in defaultValues. Before any default
	 * transform exists, defaultValues[0] is 0 and the raw scale is returned. Example: matrix scale 3.375
	 * with a default of 1.6875 gives 2.
	 */
	public final float getScale() {
		transform.getValues(currentValues);
		return (defaultValues[0] == 0) ? currentValues[0] : currentValues[0] / defaultValues[0];
	}

	/**
	 * Replaces the whole matrix with a pure scale, which drops any translation and the fit offset.
	 */
	public final void setScale(float newScale) {
		transform.setScale(newScale, newScale);
	}

	/**
	 * Post-scaling applies in screen coordinates, so it zooms about the canvas origin and also
	 * scales the current translation.
	 */
	public final void scale(float scale) {
		transform.postScale(scale, scale);
		scaling = scale;
	}

	/**
	 * Returns 0 while the image sits at its fit-to-view position.
	 */
	public final float getTranslateX() {
		transform.getValues(currentValues);
		return currentValues[Matrix.MTRANS_X] - defaultValues[Matrix.MTRANS_X];
	}

	public final float getTranslateY() {
		transform.getValues(currentValues);
		return currentValues[Matrix.MTRANS_Y] - defaultValues[Matrix.MTRANS_Y];
	}

	public final void setTranslate(float dx, float dy) {
		transform.setTranslate(dx, dy);
	}

	public final void translate(float dx, float dy) {
		transform.postTranslate(dx, dy);
	}

	/**
	 * Rebuilds the transform from defaultValues using MSCALE_X for both axes. The scale must be set
	 * before the translation, or the translation would be scaled too.
	 */
	public final void restoreScaleTranslate() {
		transform.setScale(defaultValues[Matrix.MSCALE_X],
				defaultValues[Matrix.MSCALE_X]);
		transform.postTranslate(defaultValues[Matrix.MTRANS_X],
				defaultValues[Matrix.MTRANS_Y]);
	}

	public final void setTouchEventListener(TouchListener listener) {
		touchListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (touchListener != null) {
			touchListener.passTouchEvent(event);
		}
		return true;
	}

	/**
	 * Reset the default transform for Canvas
	 */
	public void onProfileChanged() {
		defaultTransform = null;
		defaultValues = new float[9];
		transform.reset();
	}

	/**
	 * Recompute padding and default transform after the canvas size changes
	 */
	public void onCanvasChanged() {

		int paddingTop = 0;
		int paddingLeft = 0;

		// Example: a 1600x1000 canvas with bars totalling 200 and a 400x400 bitmap gives
		// ratioHeight 2 and ratioWidth 4. The ratio is 2, so paddingLeft is (1600 - 800) / 2 = 400
		// and paddingTop stays 0.
		float ratioHeight = (canvasHeight - titlebarheight - toolbarheight)
				/ bitmapHeight;

		float ratioWidth = canvasWidth / bitmapWidth;
		float ratio = Math.min(ratioHeight, ratioWidth);

		if (ratioHeight < ratioWidth) {
			// empty space is in left-right position
			paddingLeft = (int) ((canvasWidth - bitmapWidth * ratio) / 2);
		} else {
			// empty space is in top-bottom position
			paddingTop = (int) ((canvasHeight - bitmapHeight * ratio) / 2);
		}

		// populate padding information
		internalPadding[0] = paddingTop;
		internalPadding[1] = paddingLeft;
		internalPadding[2] = paddingTop - (int) (titleHeight / ratio);
		internalPadding[3] = paddingLeft;

		previewWidth = (int) (bitmapWidth * ratio);
		previewHeight = (int) (bitmapHeight * ratio);

		clipRect = new Rect(paddingLeft, paddingTop, previewWidth
				+ paddingLeft, previewHeight + paddingTop);

		defaultTransform = null;
		// populate default transform
		defaultTransform = new Matrix();
		defaultTransform.setScale(ratio, ratio);
		defaultTransform.postTranslate(paddingLeft, paddingTop);
		defaultTransform.getValues(defaultValues);

		// Discards any user zoom or pan and starts again from the new fit.
		restoreScaleTranslate();
	}

	@Override
	protected void drawBitmap(Canvas canvas, byte[] imageData) {
		Bitmap bm = BitmapFactory.decodeByteArray(imageData, 0,
				imageData.length);

		if (bm != null) {
			int bmHeight = bm.getHeight();
			int bmWidth = bm.getWidth();
			int paddingTop = 0;
			int paddingLeft = 0;

			// Only frames that decode to a non-empty bitmap are drawn.
			if (bmHeight > 0 && bmWidth > 0) {

				if (defaultTransform == null) {

					// The fit is computed against the height below the title, and the title offset
					// is added afterwards.
					float ratioHeight = canvasHeightWithoutTitle / bmHeight;
					float ratioWidth = canvasWidth / bmWidth;
					float ratio = Math.min(ratioHeight, ratioWidth);

					if (ratioHeight < ratioWidth) {
						// empty space is in left-right position
						paddingLeft = (int) ((canvasWidth - bmWidth * ratio) / 2);
					} else {
						// empty space is in top-bottom position
						paddingTop = (int) ((canvasHeightWithoutTitle - bmHeight
								* ratio) / 2);
					}
					// Shifts the image below the title. This happens after centering, so the
					// offset is added to either branch. The padding is in screen pixels, as the
					// title is.
					paddingTop += titleHeight;

					// populate padding information
					internalPadding[0] = paddingTop;
					internalPadding[1] = paddingLeft;
					internalPadding[2] = paddingTop
							- (int) (titleHeight / ratio);
					internalPadding[3] = paddingLeft;

					previewWidth = (int) (bmWidth * ratio);
					previewHeight = (int) (bmHeight * ratio);

					// populate default transform
					defaultTransform = new Matrix();
					defaultTransform.setScale(ratio, ratio);
					defaultTransform.postTranslate(paddingLeft,
							paddingTop);
					defaultTransform.getValues(defaultValues);

					// The transform is reset or new here, so composing onto it yields the default;
					// pre-scaling keeps any earlier translation unscaled.
					transform.preScale(ratio, ratio);
					transform.postTranslate(paddingLeft, paddingTop);

					clipRect = new Rect(paddingLeft, paddingTop,
							previewWidth + paddingLeft, previewHeight
									+ paddingTop);
				}

				// Clipping before drawColor limits the black fill, and the frame, to the preview
				// area.
				canvas.clipRect(clipRect);
				canvas.drawColor(Color.BLACK);
				canvas.setMatrix(transform);
				canvas.drawBitmap(bm, 0, 0, null);
				canvas.restore();
				// Frees the decoded pixels at once, since a new bitmap is decoded for every frame.
				bm.recycle();
			}
		}
	}

	@Override
	protected void drawBitmap(Canvas canvas, int[] imageData, int bmWidth,
			int bmHeight) {
		Bitmap bm = null;
		Bitmap.Config config = Bitmap.Config.ARGB_8888;
		if (bmWidth > 0 && bmHeight > 0) {
			bm = Bitmap.createBitmap(imageData, bmWidth, bmHeight, config);

			// The canvas check runs before the frame-size check. If both change, onProfileChanged
			// discards the defaults that onCanvasChanged just built, and the block below rebuilds
			// them for the new frame size.
			if (old_canvasWidth != canvasWidth || old_canvasHeight != canvasHeight) {
				onCanvasChanged();
				old_canvasWidth = canvasWidth;
				old_canvasHeight = canvasHeight;
			}

			if (bitmapWidth != bmWidth || bitmapHeight != bmHeight) {
				bitmapWidth = bmWidth;
				bitmapHeight = bmHeight;
				onProfileChanged();
			}

			if (bm != null) {
				int bmHeight1 = bm.getHeight();
				int bmWidth1 = bm.getWidth();
				int paddingTop = 0;
				int paddingLeft = 0;

				if (bmHeight1 > 0 && bmWidth1 > 0) {

					if (defaultTransform == null) {

						// Unlike the byte path, this one subtracts both bar heights for the ratio
						// but centres vertically against the full canvas height, with no title
						// offset added.
						float ratioHeight = (canvasHeight - titlebarheight - toolbarheight)
								/ bmHeight1;

						float ratioWidth = canvasWidth / bmWidth1;
						float ratio = Math.min(ratioHeight, ratioWidth);

						if (ratioHeight < ratioWidth) {
							// empty space is in left-right position
							paddingLeft = (int) ((canvasWidth - bmWidth1 * ratio) / 2);
						} else {
							// empty space is in top-bottom position
							paddingTop = (int) ((canvasHeight - bmHeight1 * ratio) / 2);
						}

						// populate padding information
						internalPadding[0] = paddingTop;
						internalPadding[1] = paddingLeft;
						internalPadding[2] = paddingTop
								- (int) (titleHeight / ratio);
						internalPadding[3] = paddingLeft;

						previewWidth = (int) (bmWidth1 * ratio);
						previewHeight = (int) (bmHeight1 * ratio);

						// populate default transform
						defaultTransform = new Matrix();
						defaultTransform.setScale(ratio, ratio);
						defaultTransform.postTranslate(paddingLeft,
								paddingTop);
						defaultTransform.getValues(defaultValues);

						// The transform is reset or new here, so composing onto it yields the
						// default; pre-scaling keeps any earlier translation unscaled.
						transform.preScale(ratio, ratio);
						transform.postTranslate(paddingLeft, paddingTop);

						clipRect = new Rect(paddingLeft, paddingTop,
								previewWidth + paddingLeft, previewHeight
										+ paddingTop);
					}

					canvas.clipRect(clipRect);
					canvas.drawColor(Color.BLACK);
					canvas.setMatrix(transform);
					try {
						canvas.save();
						canvas.drawBitmap(bm, 0, 0, null);
						canvas.restore();
					} catch (Exception e) {
						e.printStackTrace();
					}

					bm.recycle();
				}
			}
		}
	}

	@Override
	protected void drawText(Canvas canvas, String text) {
		Rect bounds = new Rect();
		textPaint.getTextBounds(text, 0, text.length(), bounds);
		// The text is centred horizontally from its measured width. The y value is the baseline,
		// placed at mid-canvas pushed down by the title height.
		canvas.drawText(
				text,
				(canvasWidth - bounds.width()) / 2.0f,
				canvasHeight / 2.0f + titleHeight, textPaint);
	}

	@Override
	protected void drawFocusRect(Canvas canvas, Paint paint) {
	}
}
