/*
 * Draws the scanning overlay over a camera preview, sized by the framing rectangle that
 * CameraManager.get() returns on each draw. Everything outside that rectangle is dimmed. In
 * scanning mode the view then draws corner marks, a sliding line, the candidate points and a tip,
 * and asks for a redraw of the rectangle 40 ms later, so the animation keeps itself going.
 * drawResultBitmap switches to result mode, where the bitmap is drawn over the rectangle and no
 * redraw is scheduled. drawViewfinder switches back. Points passed to addPossibleResultPoint are
 * used up by the next onDraw: drawn once at full size, then once more at half radius and half
 * alpha.
 */
package com.ixvivel.libs.zxing.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.ixvivel.R;
import com.ixvivel.libs.zxing.camera.CameraManager;

import java.util.Collection;
import java.util.HashSet;

public final class ViewfinderView extends View {

	/**
	 * Static, so each constructor overwrites it and every instance shares the last value; it
	 * scales the corner length, the text size and the text offset.
	 */
	private static float density;
	private static final int CORNER_WIDTH = 6;// 扫描框边角的宽度
	private static final int MIDDLE_LINE_PADDING = 2;// 扫描框中的中间线的间距
	private static final int SPEEN_DISTANCE = 5;// 中间那条线每次刷新移动的距离
	private static final int CURRENT_POINT_OPACITY = 0xFF;
	private static final int POINT_SIZE = 6;
	private static final long ANIMATION_DELAY = 40L;
	private Bitmap resultBitmap;
	private final int maskColor;
	private final int resultColor;
	private final int pointColor;
	/**
	 * Scaled by density, e.g. density 2.0 gives 40 px corners.
	 */
	private int cornerLength; // 四个边角对应的长度
	private Paint paint;
	/**
	 * Advanced 5 px on each scanning frame and wrapped back inside the frame in onDraw.
	 */
	private int scanLineY;// 中间滑动线的最顶端位置
	private int framingBottom;// 扫描框的最底端

	/**
	 * Points collected since the last frame; onDraw swaps in a fresh set each time it draws a
	 * non-empty batch.
	 */
	private Collection<ResultPoint> possibleResultPoints;
	/**
	 * The batch drawn in the previous frame, redrawn smaller and fainter once; null when the last
	 * frame had no points.
	 */
	private Collection<ResultPoint> lastPossibleResultPoints;
	/**
	 * Set only by the two-argument constructor; when null or empty, onDraw shows its built-in tip.
	 */
	private String labelText; 

	/**
	 * 初始化画笔
	 */
	// This constructor is used when the class is built from an XML resource.
	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Initialize these once for performance rather than calling them every
		// time in onDraw().
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		density = metrics.density;

		cornerLength = (int) (20 * density);

		// 画笔
		paint = new Paint();

		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		resultColor = resources.getColor(R.color.result_view);
		pointColor = resources.getColor(R.color.possible_result_points);
		possibleResultPoints = new HashSet<ResultPoint>(5);
	}
	/**
	 * For creating the view in code with a custom tip; it does the same setup as the XML
	 * constructor.
	 */
	public ViewfinderView(Context context,String labelText){
		super(context);
		this.labelText=labelText;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		density = metrics.density;

		cornerLength = (int) (20 * density);

		// 画笔
		paint = new Paint();

		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		resultColor = resources.getColor(R.color.result_view);
		pointColor = resources.getColor(R.color.possible_result_points);
		possibleResultPoints = new HashSet<ResultPoint>(5);
	}
	/**
	 * Lets the first onDraw with a non-null frame seed scanLineY from the frame's top; later
	 * frames keep advancing from the stored value.
	 */
	boolean initialized;

	/**
	 * Coordinates are taken as relative to the frame's top-left, since onDraw adds
	 * framingRect.left/top; a point equal to one already queued is not added twice.
	 */
	public void addPossibleResultPoint(ResultPoint point) {
		possibleResultPoints.add(point);
	}

	/**
	 * 这个方法用来在识别成功时，画一个Bitmap
	 * @param barcode
	 *            a bitmap of the result, or null
	 */
	public void drawResultBitmap(Bitmap barcode) {
		// 它在onDraw里，这里只是在每一次onDraw时对resultBitmap赋值了而已
		resultBitmap = barcode;
		// 最后刷新整个画面（重新绘制）
		invalidate();// 进入onDraw()
	}

	/**
	 * Clearing the bitmap makes the next onDraw take the scanning branch, which starts the 40 ms
	 * redraw loop again.
	 */
	public void drawViewfinder() {
		resultBitmap = null;
		// 最后刷新整个画面（重新绘制）
		invalidate();
	}

	/**
	 * 这个方法主要用来绘制扫描框，识别成功的Bitmap
	 */
	@Override
	public void onDraw(Canvas canvas) {
		// 获取扫描框
		Rect framingRect = CameraManager.get().getFramingRect();
		// Nothing is drawn and no redraw is scheduled, so the animation stays stopped until
		// something else invalidates the view.
		if (framingRect == null) {
			return;// 若扫描框为null，直接退出
		}

		// 若扫描框不为null，
		if (!initialized) {
			// 第一次执行时，初始化起始值
			initialized = true;
			// 最顶线的位置等于扫点框的top这个值
			scanLineY = framingRect.top;
			// 扫描框的最底端等于扫点框的bottom这个值
			framingBottom = framingRect.bottom;
		}

		// 获取屏幕的宽和高
		int width = canvas.getWidth();
		// The four mask bands drawn next reach CORNER_WIDTH + MIDDLE_LINE_PADDING = 8 px inside
		// the frame on every side, e.g. a frame top of 100 makes the top band end at 108.
		int height = canvas.getHeight();
		// 在扫描框周围画阴影
		// 画笔颜色初始化为阴影颜色
		paint.setColor(resultBitmap != null ? resultColor : maskColor);
		// 左上角(0,0)->右下角(width,扫描框的top)
		canvas.drawRect(0, 0, width, framingRect.top + CORNER_WIDTH
				+ MIDDLE_LINE_PADDING, paint);
		// 左上角(0,扫描框的top)->右下角(扫描框的left,扫描框的bottom)
		canvas.drawRect(0, framingRect.top + CORNER_WIDTH
				+ MIDDLE_LINE_PADDING, framingRect.left + CORNER_WIDTH
				+ MIDDLE_LINE_PADDING, framingRect.bottom - CORNER_WIDTH
				- MIDDLE_LINE_PADDING, paint);
		// 左上角(扫描框的right,扫描框的top)->右下角(width,扫描框的bottom)
		canvas.drawRect(framingRect.right - CORNER_WIDTH
				- MIDDLE_LINE_PADDING, framingRect.top + CORNER_WIDTH
				+ MIDDLE_LINE_PADDING, width, framingRect.bottom
				- CORNER_WIDTH - MIDDLE_LINE_PADDING, paint);
		// 左上角(0,扫描框的bottom)->右下角(width,height)
		canvas.drawRect(0, framingRect.bottom - CORNER_WIDTH
				- MIDDLE_LINE_PADDING, width, height, paint);

		// Result mode schedules no further redraw, so the sliding line freezes until
		// drawViewfinder is called.
		if (resultBitmap != null) {
			// Draw the opaque result bitmap over the scanning rectangle
			paint.setAlpha(CURRENT_POINT_OPACITY);
			canvas.drawBitmap(resultBitmap, framingRect.left, framingRect.top,
					paint);
		} else {
			// 画四个边角
			paint.setColor(Color.WHITE);
			// 左上 长
			canvas.drawRect(framingRect.left, framingRect.top, framingRect.left
					+ cornerLength, framingRect.top + CORNER_WIDTH, paint);
			// 左上 短
			canvas.drawRect(framingRect.left, framingRect.top, framingRect.left
					+ CORNER_WIDTH, framingRect.top + cornerLength, paint);
			// 右上 长
			canvas.drawRect(framingRect.right - cornerLength, framingRect.top,
					framingRect.right, framingRect.top + CORNER_WIDTH, paint);
			// 右上 短
			canvas.drawRect(framingRect.right - CORNER_WIDTH, framingRect.top,
					framingRect.right, framingRect.top + cornerLength, paint);
			// 左下 长
			canvas.drawRect(framingRect.left, framingRect.bottom
					- CORNER_WIDTH, framingRect.left + cornerLength,
					framingRect.bottom, paint);
			// 左下 短
			canvas.drawRect(framingRect.left, framingRect.bottom
					- cornerLength, framingRect.left + CORNER_WIDTH,
					framingRect.bottom, paint);
			// 右下 长
			canvas.drawRect(framingRect.right - cornerLength,
					framingRect.bottom - CORNER_WIDTH, framingRect.right,
					framingRect.bottom, paint);
			// 右下 短
			canvas.drawRect(framingRect.right - CORNER_WIDTH,
					framingRect.bottom - cornerLength, framingRect.right,
					framingRect.bottom, paint);

			// 画中间滑动线
			paint.setColor(0xFF3DBB28);
			// 每次刷新界面，中间的线往下移动SPEEN_DISTANCE
			scanLineY += SPEEN_DISTANCE;

			// The line wraps at 8 px above the bottom to 8 px below the top; with top 100 and
			// bottom 400 it moves 5 px every 40 ms and jumps from 392 or more back to 108.
			if (scanLineY >= framingRect.bottom - CORNER_WIDTH - MIDDLE_LINE_PADDING) {
				scanLineY = framingRect.top + CORNER_WIDTH + MIDDLE_LINE_PADDING;
			}
			 // The gradient spans the frame width, inset 8 px per side, and the 4 px band around
			 // scanLineY, and is rebuilt every frame because the line's y changes.
			 Shader mShader = new LinearGradient(framingRect.left + CORNER_WIDTH + MIDDLE_LINE_PADDING,  
                scanLineY-2, framingRect.right-CORNER_WIDTH-MIDDLE_LINE_PADDING, scanLineY+2, new int[] {   
                0x003DBB28, 0xFF3DBB28,0xFF3DBB28,0xFF3DBB28, 0x003DBB28 }, null, Shader.TileMode.REPEAT);
            paint.setShader(mShader); 
            canvas.drawRect(framingRect.left + CORNER_WIDTH + MIDDLE_LINE_PADDING,  
            		scanLineY-2, framingRect.right-CORNER_WIDTH-MIDDLE_LINE_PADDING, scanLineY+2, paint); 
            // Removing the shader keeps it off the points and the text, which should use the plain
            // paint color.
            paint.setShader(null); 

			// The current batch becomes "last" and a new set takes incoming points, so every point
			// is drawn exactly twice; an empty batch clears "last", so faded points vanish after
			// one frame.
			Collection<ResultPoint> currentPossible = possibleResultPoints;
			Collection<ResultPoint> currentLast = lastPossibleResultPoints;
			if (currentPossible.isEmpty()) {
				lastPossibleResultPoints = null;
			} else {
				possibleResultPoints = new HashSet<ResultPoint>(5);
				lastPossibleResultPoints = currentPossible;
				paint.setAlpha(CURRENT_POINT_OPACITY);
				paint.setColor(pointColor);
				for (ResultPoint point : currentPossible) {
					canvas.drawCircle(framingRect.left + point.getX(),
							framingRect.top + point.getY(),
							POINT_SIZE, paint);
				}
			}
			// The previous batch is drawn at radius 3 and alpha 127 (0xFF / 2).
			if (currentLast != null) {
				paint.setColor(pointColor);
				paint.setAlpha(CURRENT_POINT_OPACITY / 2);
				float radius = POINT_SIZE / 2.0f;
				for (ResultPoint point : currentLast) {
					canvas.drawCircle(framingRect.left + point.getX(),
							framingRect.top + point.getY(), radius,
							paint);
				}
			}
			// The tip is bold, 14 dp, centered on the canvas width, with its baseline 40 dp below
			// the frame's bottom.
			paint.setColor(Color.WHITE);
			paint.setTextSize(14*density);
			paint.setTypeface(Typeface.create("System", Typeface.BOLD));
			paint.setTextAlign(Align.CENTER);
			String tipText;
			if (TextUtils.isEmpty(labelText))
				tipText = "将二维码(条形码)放入框内，即可自动扫描";
			else {
				tipText = labelText;
			}
			// After the tip, only the frame rectangle's region is asked to redraw, 40 ms later.
			canvas.drawText(tipText, width / 2, framingRect.bottom + 40*density, paint);
			// 只刷新扫描框的内容，其他地方不刷新
			postInvalidateDelayed(ANIMATION_DELAY, framingRect.left,
					framingRect.top, framingRect.right, framingRect.bottom);
		}
	}

}
