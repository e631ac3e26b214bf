/*
 * Draws a rounded rectangle with a triangular pin centred on its bottom edge, meant as a
 * background for the marker layout. onBoundsChange rebuilds the shared Path whenever the bounds
 * change, and draw fills and then outlines that same path with one Paint, so colours set through
 * the setters show on the next draw. getPadding reserves room for the stroke on every side and for
 * the pin below, which keeps hosted content inside the bubble. All sizes are given in dp and
 * converted to pixels once, at construction.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.annotation.NonNull;

/**
 * A drawable for rendering rect bubbles with an arrow pointing to something.
 * This is meant as a background for map markers.
 */
public class MarkerBubbleDrawable extends Drawable {
	
	/**
	 * One Paint serves both the fill pass and the stroke pass; draw resets its style and colour
	 * before each pass.
	 */
	private Paint paint;
	/**
	 * Empty until the first onBoundsChange, and rebuilt from scratch on each bounds change.
	 */
	private Path path;
	private int fillColor;
	private int strokeColor;
	private float strokeWidth;
	private float cornerRadius;
	private float pinHeight;
	private float pinWidth;
	private Context context;
	
	
	/**
	 * Create a new MarkerBubbleDrawable instance.
	 *
	 * @param context A Context to load resources from.
	 */
	public MarkerBubbleDrawable(@NonNull Context context) {
		this.context = context;
		
		init();
	}
	
	
	/**
	 * Converts dp to pixels with the display metrics, and uses the dp value unchanged when there
	 * is no context. For example, on a display with density 2, 5 dp gives 10 px.
	 */
	private float toPixels(float dp) {
		if (context == null) {
			return dp;
		} else {
			return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
		}
	}
	
	
	/**
	 * Must run after context is assigned, because toPixels reads it to size the stroke, corners
	 * and pin.
	 */
	private void init() {
		strokeColor = Color.BLACK;
		fillColor = Color.WHITE;
		
		paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		
		path = new Path();
		
		strokeWidth = toPixels(2);
		cornerRadius = toPixels(5);
		pinHeight = toPixels(10);
		pinWidth = toPixels(5);
	}
	
	
	/**
	 * Set the color for filling the bubble.
	 *
	 * @param color The new color.
	 */
	public void setFillColor(int color) {
		this.fillColor = color;
	}
	
	
	/**
	 * Set the color for outlining the bubble.
	 *
	 * @param color A color.
	 */
	public void setStrokeColor(int color) {
		this.strokeColor = color;
	}
	
	
	@Override
	public void draw(@NonNull Canvas canvas) {
		// The fill is drawn first and the stroke second, so the outline lies over the fill's edge
		// and stays fully visible.
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(fillColor);
		canvas.drawPath(path, paint);
		
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(strokeColor);
		// A stroke is centred on the path, which is why onBoundsChange insets every coordinate by
		// half the stroke width.
		paint.setStrokeWidth(strokeWidth);
		canvas.drawPath(path, paint);
	}
	
	
	@Override
	public int getMinimumHeight() {
		return (int) (strokeWidth + pinHeight);
	}
	
	
	@Override
	public int getMinimumWidth() {
		return (int) (strokeWidth + pinWidth);
	}
	
	
	@Override
	public int getOpacity() {
		// Translucent because the corners and the area beside the pin stay transparent.
		return PixelFormat.TRANSLUCENT;
	}
	
	
	@Override
	public boolean getPadding(@NonNull Rect padding) {
		if (padding == null) {
			padding = new Rect();
		}
		
		padding.left = (int) strokeWidth;
		padding.top = (int) strokeWidth;
		padding.right = (int) strokeWidth;
		// The stroke is counted twice below, plus the pin height, so content sits above the pin.
		// At density 1 this gives 2 px on the left, top and right and 14 px at the bottom.
		padding.bottom = (int) (strokeWidth * 2 + pinHeight);
		
		return true;
	}
	
	
	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		
		RectF rect = new RectF();
		
		path.reset();
		
		// Top left corner.
		rect.left = bounds.left + strokeWidth / 2f;
		// Each corner oval is a square with sides of twice the corner radius, inset by half the
		// stroke width so the stroke's outer edge meets the bounds.
		rect.right = bounds.left + strokeWidth / 2f + cornerRadius * 2;
		rect.top = bounds.top + strokeWidth / 2f;
		rect.bottom = rect.top + cornerRadius * 2;
		// On an empty path arcTo starts at the arc's start point, the top of the oval. Sweeping
		// -90 from 270 ends at the oval's left point, so the outline is traced counterclockwise.
		path.arcTo(rect, 270, -90);
		
		// Left side.
		path.lineTo(bounds.left + strokeWidth / 2f, bounds.bottom - strokeWidth / 2f - pinHeight - cornerRadius);
		
		// Bottom left corner.
		rect.top = bounds.bottom - strokeWidth / 2f - pinHeight - cornerRadius * 2;
		rect.bottom = bounds.bottom - strokeWidth / 2f - pinHeight;
		// Only top and bottom change here; left and right are reused from the top-left corner.
		path.arcTo(rect, 180, -90);
		
		// Speech bubble arrow.
		path.lineTo(bounds.left + (bounds.right - bounds.left - pinWidth) / 2f, bounds.bottom - strokeWidth / 2f - pinHeight);
		// The tip is centred horizontally on the bottom edge, and the base is pinWidth wide, also
		// centred. With bounds 0 to 100 and pinWidth 5, the base runs from 47.5 to 52.5 and the
		// tip is at 50. The tip uses integer division, so a width of 101 also puts it at 50.
		path.lineTo(bounds.left + (bounds.right - bounds.left) / 2, bounds.bottom - strokeWidth / 2f);
		path.lineTo(bounds.left + (bounds.right - bounds.left + pinWidth) / 2f, bounds.bottom - strokeWidth / 2f - pinHeight);
		path.lineTo(bounds.right - strokeWidth / 2f - cornerRadius, bounds.bottom - strokeWidth / 2f - pinHeight);
		
		// Bottom right corner.
		rect.right = bounds.right - strokeWidth / 2f;
		// Now only left and right change; top and bottom still hold the bottom-left corner's
		// values.
		rect.left = bounds.right - strokeWidth / 2f - cornerRadius * 2;
		path.arcTo(rect, 90, -90);
		
		// Right side.
		path.lineTo(bounds.right - strokeWidth / 2f, bounds.top + cornerRadius + strokeWidth / 2f);
		
		// Top right corner.
		rect.top = bounds.top + strokeWidth / 2f;
		rect.bottom = rect.top + cornerRadius * 2;
		// Top and bottom move back to the top row while left and right stay at the right edge.
		path.arcTo(rect, 0, -90);
		
		// Closing draws the top edge back to the start of the first arc.
		path.close();
	}
	
	
	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}
	
	
	@Override
	public void setColorFilter(ColorFilter cf) {
		// The filter applies to both the fill pass and the stroke pass, since they share the
		// paint.
		paint.setColorFilter(cf);
	}
	
}
