/*
 * Draws one camera tile onto a SurfaceView. Camera listener callbacks set a title and hand a
 * PacketEvent to preview. preview locks the surface canvas and draws a JPEG frame, a decoded ARGB
 * pixel buffer, or status text over a placeholder image, then adds an optional green border and a
 * centred title. The surface callbacks maintain hasCreate, changingSize and the canvas size, and
 * preview draws nothing until the surface exists and its size has settled. The last event is kept
 * so invalidate and surfaceChanged can redraw it. The static paints, message strings and
 * placeholder bytes are shared by every instance and are loaded once.
 */
package com.ralleto.platform.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ralleto.liveviewer.ds.CameraInfo;
import com.ralleto.liveviewer.ds.CameraStreamingHandle;
import com.ralleto.liveviewer.event.CameraListener;
import com.ralleto.liveviewer.event.CameraPacketListener;
import com.ralleto.liveviewer.event.PacketEvent;
import com.ralleto.platform.android.NuApplication;
import com.ralleto.util.Toolkit;
import com.selnobex.surveillance.R;

import java.io.IOException;
import java.io.InputStream;

public class PreviewView extends SurfaceView implements SurfaceHolder.Callback, CameraListener,
		CameraPacketListener {

	/**
	 * Set when onMeasure takes a new size and cleared in surfaceChanged; while it is true, preview
	 * returns without drawing.
	 */
	private boolean changingSize;
	/**
	 * True between surfaceCreated and surfaceDestroyed; it is always written under the
	 * surfaceHolder lock.
	 */
	private boolean hasCreate;

	/**
	 * The full name as given; surfaceChanged passes it back to setTitle, which truncates it into
	 * outputTitle again for the new width.
	 */
	private String title;
	/**
	 * The most recent event given to preview, stored even when drawing was skipped, so it can be
	 * replayed later.
	 */
	private PacketEvent lastEvent;
	/**
	 * How many of the next drawn frames start with a full-canvas fill; clearBuffer sets it and
	 * preview counts it down.
	 */
	private int clearBufferCount;
	private SurfaceHolder surfaceHolder;
	private boolean hasFocus;

	protected static final int titlePaddingUpSingleView = 30;
	/**
	 * Indexes 1 and 3 are added to the text height to form titleHeight; index 3 also lifts the
	 * title baseline above the bottom of the band.
	 */
	protected static final int[] titlePadding = { 2, 15, 2, 2 };
	protected static final Paint titlePaint = new Paint();
	protected static final Paint textPaint;
	protected static final Paint focusPaint;
	protected static final Paint backgroundPaint;
	/**
	 * Measured once from the letter "B" at text size 10, so later size changes made in setTitle
	 * never change it; for example, a glyph 8 pixels high gives 8 + 15 + 2 = 25.
	 */
	protected static final int titleHeight;
	protected static String formatError, profileError, disconnect, connecting;
	/**
	 * Raw bytes of the placeholder drawable; they are decoded with BitmapFactory each time the
	 * placeholder is drawn.
	 */
	protected static byte[] novideoImageData;
	public boolean hasVideo = true;
	/**
	 * Set to true the first time a decoded pixel buffer is drawn; nothing in this class resets it.
	 */
	public boolean isStreaming = false;
	protected float canvasHeight, canvasWidth;
	protected float canvasHeightWithoutTitle;
	protected String outputTitle;
	/**
	 * Width of outputTitle at the titlePaint size current when setTitle last measured it; preview
	 * uses it to centre the title.
	 */
	protected int titleWidth;

	static {
		// A packageType of 9 selects a black title and a gray background; every other value gets a
		// white title on black.
		if (NuApplication.packageType == 9) {
			titlePaint.setColor(Color.BLACK);
		} else {
			titlePaint.setColor(Color.WHITE);
		}

		titlePaint.setTextSize(10);

		textPaint = new Paint();
		textPaint.setColor(Color.RED);
		textPaint.setTextSize(16);
		textPaint.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD,
				Typeface.BOLD));

		focusPaint = new Paint();
		focusPaint.setColor(Color.GREEN);

		backgroundPaint = new Paint();
		if (NuApplication.packageType == 9) {
			backgroundPaint.setColor(Color.parseColor("#A9A9A9"));
		} else {
			backgroundPaint.setColor(Color.BLACK);
		}

		Rect bounds = new Rect();
		titlePaint.getTextBounds("B", 0, 1, bounds);
		titleHeight = bounds.height() + titlePadding[1] + titlePadding[3];

	}

	public PreviewView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Each shared resource is loaded only while it is still null, so only the first instance
		// reads it.
		if (formatError == null) {
			formatError = getResources().getString(R.string.msg_format_error);
		}

		if (profileError == null) {
			profileError = getResources().getString(R.string.msg_profile_error);
		}

		if (disconnect == null) {
			disconnect = getResources().getString(R.string.msg_disconnect);
		}

		if (connecting == null) {
			connecting = getResources().getString(R.string.msg_connecting);
		}

		if (novideoImageData == null) {
			InputStream is = getResources().openRawResource(R.drawable.novideo);
			try {
				// The whole raw resource is read into a buffer sized from available().
				novideoImageData = new byte[is.available()];
				is.read(novideoImageData);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		surfaceHolder = getHolder();
		surfaceHolder.setSizeFromLayout();
		// Registering the callback lets surfaceCreated and surfaceChanged drive hasCreate and the
		// canvas size.
		surfaceHolder.addCallback(this);

	}

	/* ------------------ Interface ---------------------- */

	public boolean hasFocus() {
		return hasFocus;
	}

	/**
	 * No redraw is triggered; the next preview call draws or omits the border and, when the flag
	 * is false, arms clearBuffer on every frame.
	 */
	public void setHasFocus(boolean enable) {
		hasFocus = enable;
	}

	/**
	 * Does nothing in single-view mode. Before the surface has a width, outputTitle keeps the full
	 * name, and surfaceChanged calls this again once the size is known.
	 */
	public final void setTitle(String name) {

		if (Toolkit.isSingleView == false) {

			title = name;
			outputTitle = name;

			if (canvasWidth > 0) {
				int cnameMax;
				if (Toolkit.isSingleView) {
					titlePaint.setTextSize(40);
					if (Toolkit.isPortrait) {
						cnameMax = 20;
					} else {
						cnameMax = 44;
					}
				} else {
					if (Toolkit.isPortrait) {
						// The text size depends on orientation, a device-width bucket and
						// gridLayout; portrait groups grids 3 and 4, while landscape groups grids
						// 2 and 4.
						if (Toolkit.deviceWidthResolution >= 1920) {
							if (Toolkit.gridLayout == 5) {
								titlePaint.setTextSize(30);
							} else if (Toolkit.gridLayout == 4
									|| Toolkit.gridLayout == 3) {
								titlePaint.setTextSize(36);
							} else {
								titlePaint.setTextSize(40);
							}
						} else if (Toolkit.deviceWidthResolution < 1920
								&& Toolkit.deviceWidthResolution >= 1080) {
							if (Toolkit.gridLayout == 5) {
								titlePaint.setTextSize(24);
							} else if (Toolkit.gridLayout == 4
									|| Toolkit.gridLayout == 3) {
								titlePaint.setTextSize(28);
							} else {
								titlePaint.setTextSize(32);
							}
						} else if (Toolkit.deviceWidthResolution < 1080
								&& Toolkit.deviceWidthResolution >= 800) {
							if (Toolkit.gridLayout == 5) {
								titlePaint.setTextSize(20);
							} else if (Toolkit.gridLayout == 4
									|| Toolkit.gridLayout == 3) {
								titlePaint.setTextSize(26);
							} else {
								titlePaint.setTextSize(30);
							}
						} else {
							titlePaint.setTextSize(16);
						}
					} else {
						if (Toolkit.deviceWidthResolution >= 1920) {
							if (Toolkit.gridLayout == 5) {
								titlePaint.setTextSize(30);
							} else if (Toolkit.gridLayout == 4
									|| Toolkit.gridLayout == 2) {
								titlePaint.setTextSize(32);
							} else {
								titlePaint.setTextSize(34);
							}
						} else if (Toolkit.deviceWidthResolution < 1920
								&& Toolkit.deviceWidthResolution >= 1200) {
							if (Toolkit.gridLayout == 5) {
								titlePaint.setTextSize(20);
							} else if (Toolkit.gridLayout == 4
									|| Toolkit.gridLayout == 2) {
								titlePaint.setTextSize(26);
							} else {
								titlePaint.setTextSize(30);
							}
						} else if (Toolkit.deviceWidthResolution < 1200
								&& Toolkit.deviceWidthResolution >= 960) {
							if (Toolkit.gridLayout == 5) {
								titlePaint.setTextSize(20);
							} else if (Toolkit.gridLayout == 4
									|| Toolkit.gridLayout == 2) {
								titlePaint.setTextSize(24);
							} else {
								titlePaint.setTextSize(30);
							}
						} else {
							titlePaint.setTextSize(16);
						}
					}

					if (Toolkit.gridLayout == 1 || Toolkit.gridLayout == 2) {
						cnameMax = 28;
					} else {
						cnameMax = 18;
					}
				}

				// For example, a 20-character name with cnameMax 18 becomes its first 18
				// characters plus "...".
				if (outputTitle.length() > cnameMax) {
					this.outputTitle = outputTitle.substring(0, cnameMax)
							+ "...";
				}

				// titlePaint is static, so the size set here applies when any instance draws its
				// title; the last setTitle call wins.
				Rect bounds = new Rect();
				titlePaint.getTextBounds(outputTitle, 0, outputTitle.length(),
						bounds);
				titleWidth = bounds.width();

			}
		}
	}

	public final void setNoVideo() {
		hasVideo = false;
		hasFocus = false;
		// Stored as an MJPEG event so that later invalidate or surfaceChanged calls redraw the
		// placeholder; the empty title leaves outputTitle empty, so no title is drawn.
		lastEvent = new PacketEvent(novideoImageData, PacketEvent.MJPEG, null);
		clearBuffer();
		setTitle("");
		preview(lastEvent);
	}

	public final void setWithVideo() {
		hasVideo = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch only sets the flag and does not redraw; a non-focusable view still consumes the
		// event by returning true.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			hasFocus = true;
		}

		return isFocusable() ? super.onTouchEvent(event) : true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// UNSPECIFIED has zero mode bits, so widthMeasureSpec equals its size and is used directly
		// as a pixel count; the height spec is used the same way.
		int measureMode = MeasureSpec.getMode(widthMeasureSpec);

		if (measureMode == MeasureSpec.UNSPECIFIED) {
			changingSize = true;
			setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
			surfaceHolder.setFixedSize(widthMeasureSpec, heightMeasureSpec);
			canvasHeight = heightMeasureSpec;
			canvasWidth = widthMeasureSpec;
			// The parent's next pass must ask again: from Android 4.4 on, View.measure would
			// otherwise answer it from the measure cache with the size before this one.
			forceLayout();
		} else {
			// Any other mode reports the last stored canvas size and ignores the parent's spec;
			// before any size is stored, that is 0 by 0.
			setMeasuredDimension((int) canvasWidth, (int) canvasHeight);
		}
	}

	@Override
	public void invalidate() {
		super.invalidate();
		if (lastEvent != null) {
			preview(lastEvent);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Sizes and the flag are written under the same lock that preview holds while drawing;
		// clearing changingSize allows drawing again.
		synchronized (surfaceHolder) {
			canvasHeight = height;
			canvasWidth = width;
			changingSize = false;
			// For example, a height of 480 with a titleHeight of 25 leaves 455 pixels for the
			// image.
			canvasHeightWithoutTitle = canvasHeight - titleHeight;
		}

		if (title != null) {
			clearBuffer();
			setTitle(title);
		}
		if (lastEvent != null) {
			preview(lastEvent);
		}

	}

	public void surfaceCreated(SurfaceHolder holder) {
		synchronized (surfaceHolder) {
			hasCreate = true;
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		synchronized (surfaceHolder) {
			hasCreate = false;
		}
	}

	/**
	 * Sets the camera name as the title and shows the disconnect message drawn over the
	 * placeholder.
	 */
	public void CameraDisconnect(CameraStreamingHandle csHandle) {
		setTitle(csHandle.getName());
		clearBuffer();
		preview(new PacketEvent(null, PacketEvent.TEXT, disconnect));
	}

	public void CameraConnecting(CameraStreamingHandle csHandle) {
		setTitle(csHandle.getName());
		clearBuffer();
		preview(new PacketEvent(null, PacketEvent.TEXT, connecting));
	}

	public void CameraConnected(CameraStreamingHandle csHandle) {
	}

	/**
	 * Unlike the other status callbacks, this one keeps the current title.
	 */
	public void CameraConnectFail(CameraStreamingHandle csHandle, int errorCode) {
		clearBuffer();
		preview(new PacketEvent(null, PacketEvent.TEXT, disconnect));
	}

	public void PacketReceive(CameraInfo camInfo, PacketEvent event) {
		// The title is recomputed and the canvas filled only when the camera name changes, or when
		// no title has been set yet.
		if (title == null || title.compareTo(camInfo.getName()) != 0) {
			clearBuffer();
			setTitle(camInfo.getName());
		}
		preview(event);
	}

	/**
	 * This overload arms the fill and resets the title on every packet.
	 */
	public void PacketReceive(CameraStreamingHandle csHandle, PacketEvent event) {
		clearBuffer();
		if (csHandle.getName() != null) {
			setTitle(csHandle.getName());
		}
		preview(event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	/* -------------------- inner Function ----------------- */
	protected void preview(PacketEvent event) {
		// Stored before the readiness check, so a frame that arrives before the surface is ready
		// is replayed by surfaceChanged.
		lastEvent = event;
		Canvas canvas = null;
		try {
			// This early check avoids locking the canvas; the flags are checked again under the
			// lock, because the surface callbacks write them under that same lock.
			if (!hasCreate || changingSize) {
				return;
			}
			canvas = surfaceHolder.lockCanvas(null);
			synchronized (surfaceHolder) {

				if (hasCreate && !changingSize && canvas != null) {

					// Without focus, every frame begins with a fill, because clearBuffer resets
					// the count to 3 and this frame then uses one.
					if (!hasFocus)
						clearBuffer();

					if (clearBufferCount > 0) {
						canvas.drawColor(Color.parseColor("#A9A9A9"));
						clearBufferCount--;
					}

					switch (event.type) {
					case PacketEvent.MJPEG:
						if (event.data != null) {
							drawBitmap(canvas, event.data);
						}
						break;
					case PacketEvent.FORMAT_ERROR:
						drawText(canvas, formatError);
						break;
					case PacketEvent.PROFILE_ERROR:
						drawText(canvas, profileError);
						break;
					default:
						break;
					}

					// draw Decode Bitmap
					if (event.data == null && event.decodeBuf != null) {
						isStreaming = true;
						drawBitmap(canvas, event.decodeBuf, event.width,
								event.height);
					}
					if (event.type == PacketEvent.TEXT) {
						drawText(canvas, event.text);
					}
					if (hasFocus) {
						drawFocusRect(canvas, focusPaint);
					}
					if (outputTitle != null && outputTitle.length() > 0
							&& Toolkit.isSingleView == false) {

						// The title is centred horizontally, with its baseline inside the top band
						// that titleHeight reserves.
						canvas.drawText(outputTitle,
								(canvasWidth - titleWidth) / 2,
								titleHeight - titlePadding[3], titlePaint);
					}
				}
			}
		} catch (Exception e) {
			System.out.println("PreviewView.Preview: " + e.toString());
			e.printStackTrace();
		} catch (OutOfMemoryError ex) {
			System.out.println("PreviewView.Preview: " + ex.toString());
			System.gc();
		} finally {
			if (canvas != null) {
				surfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
	}

	/**
	 * Decodes the JPEG bytes and fits the result uniformly into the area below the title band. The
	 * image is centred along the axis with spare room, and the padding is given in unscaled bitmap
	 * coordinates because canvas.scale applies to it afterwards.
	 */
	protected void drawBitmap(Canvas canvas, byte[] bi) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(bi, 0, bi.length);
		if (bitmap != null) {

			int width = bitmap.getWidth();
			int height = bitmap.getHeight();

			if (height <= 0 || width <= 0) {
				return;
			}

			int paddingX = 0;
			int paddingY = 0;
			boolean scaled = false;

			// When the bitmap is within one pixel of the drawable area on both axes, it is drawn
			// unscaled at the origin.
			if ((Math.abs(height - canvasHeightWithoutTitle) > 1 || Math
					.abs(width - canvasWidth) > 1)) {

				final float toCanvasRatioH = canvasHeightWithoutTitle / height;
				final float toCanvasRatioW = canvasWidth / width;
				final float realRatio = Math.min(toCanvasRatioH,
						toCanvasRatioW);

				if (toCanvasRatioH < toCanvasRatioW) {
					// For example, a 640x480 image on a 320x265 canvas with a titleHeight of 25
					// has 240 drawable rows, so both ratios are 0.5 and the else branch gives
					// paddingY = (240/0.5 - 480)/2 = 0.
					paddingX = (int) ((canvasWidth / realRatio - width) / 2f);
				} else {
					paddingY = (int) ((canvasHeightWithoutTitle / realRatio - height) / 2f);
				}

				// The compound assignment truncates the float; in the example, 25/0.5 = 50 scaled
				// rows, which is 25 screen pixels below the top.
				paddingY += titleHeight / realRatio;

				canvas.save();
				canvas.scale(realRatio, realRatio);
				scaled = true;
			}

			canvas.drawBitmap(bitmap, paddingX, paddingY, null);
			// only restore what was saved above
			if (scaled) {
				canvas.restore();
			}
			// A new bitmap is decoded for every frame, so its pixel memory is freed right after
			// drawing.
			bitmap.recycle();
		}
	}

	/**
	 * Builds an ARGB_8888 bitmap from the pixel ints. When its size differs from the drawable
	 * area, it is resized to 320x240, and the fit ratio and padding are taken from the decoded
	 * placeholder's size.
	 */
	protected void drawBitmap(Canvas canvas, int[] inBuf, int width, int height) {

		if (width > 0 && height > 0) {

			Bitmap.Config conf = Bitmap.Config.ARGB_8888;
			Bitmap bitmap = null;

			try {

				// If creation throws, the disconnect message is drawn instead and bitmap stays
				// null.
				bitmap = Bitmap.createBitmap(inBuf, width, height, conf);
			} catch (Exception e) {
				drawText(canvas, disconnect);
			}

			if (bitmap == null) {
				System.out.println("JJ ****** bitmap=null ******");
			}

			if (bitmap != null && height > 0 && width > 0) {
				int paddingX = 0;
				int paddingY = 0;
				boolean scaled = false;

				if ((Math.abs(height - canvasHeightWithoutTitle) > 1 || Math
						.abs(width - canvasWidth) > 1)) {

					Bitmap novideoBitmap = BitmapFactory.decodeByteArray(
							novideoImageData, 0, novideoImageData.length);
					bitmap = Bitmap.createScaledBitmap(bitmap, 320, 240, true);

					int novideoWidth = novideoBitmap.getWidth();
					int novideoHeight = novideoBitmap.getHeight();
					final float toCanvasRatioH = canvasHeightWithoutTitle
							/ novideoHeight;
					final float toCanvasRatioW = canvasWidth / novideoWidth;
					final float realRatio = Math.min(toCanvasRatioH,
							toCanvasRatioW);
					if (toCanvasRatioH < toCanvasRatioW) {
						paddingX = (int) ((canvasWidth / realRatio - novideoWidth) / 2f);
					} else {
						paddingY = (int) ((canvasHeightWithoutTitle / realRatio - novideoHeight) / 2f);
					}

					paddingY += titleHeight / realRatio;

					canvas.save();
					canvas.scale(realRatio, realRatio);
					scaled = true;
				}

				canvas.drawBitmap(bitmap, paddingX, paddingY, null);
				// only restore what was saved above
				if (scaled) {
					canvas.restore();
				}

				bitmap.recycle();
			}
		} else {
			System.out.println("JJ === width & height must > 0, return");
		}
	}

	/**
	 * Sizes textPaint with the same orientation, width and grid rules as setTitle but with
	 * different numbers. It draws the placeholder, then the text centred horizontally; for
	 * example, a 100-pixel text on a 320-pixel canvas starts at x = 110.
	 */
	protected void drawText(Canvas canvas, String txt) {

		Rect bounds = new Rect();

		if (Toolkit.isSingleView) {
			textPaint.setTextSize(40);
		} else {
			if (Toolkit.isPortrait) {
				if (Toolkit.deviceWidthResolution >= 1920) {
					if (Toolkit.gridLayout == 5) {
						textPaint.setTextSize(30);
					} else if (Toolkit.gridLayout == 4
							|| Toolkit.gridLayout == 3) {
						textPaint.setTextSize(36);
					} else {
						textPaint.setTextSize(40);
					}
				} else if (Toolkit.deviceWidthResolution < 1920
						&& Toolkit.deviceWidthResolution >= 1080) {
					if (Toolkit.gridLayout == 5) {
						textPaint.setTextSize(30);
					} else if (Toolkit.gridLayout == 4
							|| Toolkit.gridLayout == 3) {
						textPaint.setTextSize(36);
					} else {
						textPaint.setTextSize(40);
					}
				} else if (Toolkit.deviceWidthResolution < 1080
						&& Toolkit.deviceWidthResolution >= 800) {
					if (Toolkit.gridLayout == 5) {
						textPaint.setTextSize(20);
					} else if (Toolkit.gridLayout == 4
							|| Toolkit.gridLayout == 3) {
						textPaint.setTextSize(26);
					} else {
						textPaint.setTextSize(30);
					}
				} else {
					textPaint.setTextSize(16);
				}
			} else {
				if (Toolkit.deviceWidthResolution >= 1920) {
					if (Toolkit.gridLayout == 5) {
						textPaint.setTextSize(30);
					} else if (Toolkit.gridLayout == 4
							|| Toolkit.gridLayout == 2) {
						textPaint.setTextSize(36);
					} else {
						textPaint.setTextSize(40);
					}
				} else if (Toolkit.deviceWidthResolution < 1920
						&& Toolkit.deviceWidthResolution >= 1200) {
					if (Toolkit.gridLayout == 5) {
						textPaint.setTextSize(20);
					} else if (Toolkit.gridLayout == 4
							|| Toolkit.gridLayout == 2) {
						textPaint.setTextSize(26);
					} else {
						textPaint.setTextSize(30);
					}
				} else if (Toolkit.deviceWidthResolution < 1200
						&& Toolkit.deviceWidthResolution >= 960) {
					if (Toolkit.gridLayout == 5) {
						textPaint.setTextSize(20);
					} else if (Toolkit.gridLayout == 4
							|| Toolkit.gridLayout == 2) {
						textPaint.setTextSize(24);
					} else {
						textPaint.setTextSize(30);
					}
				} else {
					textPaint.setTextSize(16);
				}
			}
		}

		textPaint.getTextBounds(txt, 0, txt.length(), bounds);
		drawBitmap(canvas, novideoImageData);
		// The baseline sits at half the canvas height plus titleHeight.
		canvas.drawText(txt, (canvasWidth - bounds.width()) / 2, canvasHeight
				/ 2 + titleHeight, textPaint);
	}

	/**
	 * Outlines the whole canvas, including the title band, with lines at 0 and at size minus 1 on
	 * each axis.
	 */
	protected void drawFocusRect(Canvas canvas, Paint paint) {
		canvas.drawLine(0, 0, canvasWidth - 1, 0, paint);
		canvas.drawLine(0, 0, 0, canvasHeight - 1, paint);
		canvas.drawLine(canvasWidth - 1, canvasHeight - 1, canvasWidth - 1, 0,
				paint);
		canvas.drawLine(canvasWidth - 1, canvasHeight - 1, 0, canvasHeight - 1,
				paint);
	}

	/**
	 * Assigns rather than adds, so repeated calls never stack beyond three filled frames.
	 */
	private final void clearBuffer() {
		clearBufferCount = 3;
	}

}
