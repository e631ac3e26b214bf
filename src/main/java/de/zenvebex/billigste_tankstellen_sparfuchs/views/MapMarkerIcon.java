package de.zenvebex.billigste_tankstellen_sparfuchs.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import de.zenvebex.billigste_tankstellen_sparfuchs.R;

/**
 * Renders the map marker icon.
 * This is meant to get transferred into a bitmap,
 * it has no meaning else.
 */
class MapMarkerIcon {
	
	/**
	 * Color choice depends on these flags: unavailable is grey, cheapest is green, and anything
	 * else uses the primary color.
	 */
	private boolean available;
	private boolean cheapest;
	private Context context;
	private MarkerBubbleDrawable bubble;
	private ImageView brandImage, favoriteIcon;
	private TextView priceText;
	private View markerView;
	
	
	/**
	 * Create a new MapMarkerIcon.
	 *
	 * @param context A context.
	 */
	public MapMarkerIcon(@NonNull Context context) {
		this.context = context;
		
		// Inflate view.
		markerView = LayoutInflater.from(context).inflate(R.layout.map_marker, null);
		
		// Read views from inflated layout.
		LinearLayout container = (LinearLayout) markerView.findViewById(R.id.markerContainer);
		brandImage = (ImageView) markerView.findViewById(R.id.markerBrand);
		priceText = (TextView) markerView.findViewById(R.id.markerPrice);
		favoriteIcon = (ImageView) markerView.findViewById(R.id.markerFavorite);
		
		// Initialize speech bubble drawable.
		bubble = new MarkerBubbleDrawable(context);
		// setBackground exists only from API 16 on.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			//noinspection deprecation
			container.setBackgroundDrawable(bubble);
		} else {
			container.setBackground(bubble);
		}
	}
	
	
	private void applyColors() {
		// Unavailable takes priority over cheapest, so an unavailable station is grey whatever the
		// cheapest flag says.
		if (!available) {
			bubble.setStrokeColor(context.getResources().getColor(R.color.material_grey800));
			bubble.setFillColor(context.getResources().getColor(R.color.material_grey200));
		} else if (cheapest) {
			bubble.setStrokeColor(context.getResources().getColor(R.color.material_green500));
			bubble.setFillColor(context.getResources().getColor(R.color.material_lightgreen50));
		} else {
			bubble.setStrokeColor(context.getResources().getColor(R.color.material_primary));
			bubble.setFillColor(context.getResources().getColor(R.color.material_white));
		}
	}
	
	
	/**
	 * Render map marker icon.
	 *
	 * @param width        Used as width measure spec.
	 * @param height       Used as height measure spec.
	 * @return A BitmapDescriptor of the rendered icon.
	 */
	public BitmapDescriptor createIcon(int width, int height) {
		// Colors are applied at render time. Calls to setCheapest or setAvailable only show up on
		// the next createIcon.
		applyColors();
		
		// width and height are passed as raw MeasureSpecs. A plain pixel count such as 100 carries
		// mode bits 0 (UNSPECIFIED), so the view chooses its own size.
		markerView.measure(width, height);
		markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
		markerView.buildDrawingCache();
		
		// The bitmap is sized from the measured size, as is the layout.
		final Bitmap bitmap = Bitmap.createBitmap(markerView.getMeasuredWidth(), markerView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		markerView.draw(canvas);
		return BitmapDescriptorFactory.fromBitmap(bitmap);
	}
	
	
	/**
	 * Choose a brand icon to display.
	 *
	 * @param resid A drawable resource id.
	 */
	public void setBrandResource(@DrawableRes int resid) {
		brandImage.setImageResource(resid);
	}
	
	
	/**
	 * Choose a brand icon to display.
	 *
	 * @param bitmap An icons bitmap.
	 */
	public void setBrandBitmap(Bitmap bitmap) {
		brandImage.setImageBitmap(bitmap);
	}
	
	
	/**
	 * Set the text that gets displayed inside the map marker.
	 *
	 * @param priceText The new text.
	 */
	public void setPriceText(SpannableStringBuilder priceText) {
		this.priceText.setText(priceText);
	}
	
	
	/**
	 * Set a favorite icon to be visible or invisible.
	 *
	 * @param visible TRUE if the favorite icon shall be visible, FALSE otherwise.
	 */
	public void setFavoriteVisible(boolean visible) {
		// GONE removes the icon's space, so the bubble shrinks when the favorite icon is hidden.
		favoriteIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	
	/**
	 * Set this gas station to be the cheapest one.
	 *
	 * @param cheapest TRUE to mark this gas station to be the cheapest one, FALSE to mark it as an expensive one.
	 */
	public void setCheapest(boolean cheapest) {
		this.cheapest = cheapest;
	}
	
	
	/**
	 * Set this gas station to be available.
	 *
	 * @param available TRUE to mark this gas station to be available, FALSE otherwise.
	 */
	public void setAvailable(boolean available) {
		this.available = available;
	}
	
}
