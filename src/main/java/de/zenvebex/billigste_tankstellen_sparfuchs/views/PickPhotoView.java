/*
 * Shows a preview image that, when tapped, opens a popup offering to pick a picture from the
 * gallery or take one with the camera. The choice starts an activity for result from the hosting
 * Activity, which must pass its results to handleActivityResult. That method decodes the returned
 * image, shrinks it so its longer side is at most 256 px, and shows it. getSelectedImage returns
 * the shrunk bitmap, or null while only the placeholder shows.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListPopupWindow;

import de.zenvebex.billigste_tankstellen_sparfuchs.R;

import java.io.IOException;
import java.io.InputStream;

public class PickPhotoView extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView previewImage;
    private Bitmap selectedImage;

    private ListPopupWindow popup;

    public PickPhotoView(Context context) {
        super(context);
        init(null);
    }

    public PickPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PickPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PickPhotoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    /**
     * Keeps the aspect ratio and only ever shrinks. For example, 1024 by 768 gives scale 0.25 and
     * a 256 by 192 result, while 200 by 100 keeps scale 1.
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        double scale = 1;
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        int biggerSide = Math.max(originalWidth, originalHeight);
        int maxSide = 256;
        if (biggerSide > maxSide) {
            scale = maxSide / (double) biggerSide;
        }

        return Bitmap.createScaledBitmap(bitmap, (int) (originalWidth * scale), (int) (originalHeight * scale), false);
    }

    private void init(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_pick_photo, this, true);
        // Uses super because this class's own setOnClickListener ignores every listener.
        super.setOnClickListener(this);
        previewImage = (ImageView) findViewById(R.id.pickPhotoPreviewImage);
        setSelectedImage(null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 79 is the gallery request sent by onItemClick and 95 is the camera request. Both
        // return true even when cancelled, so the caller treats the result as handled; any other
        // code returns false.
        if (requestCode == 79) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    final Uri imageUri = data.getData();
                    // Reads the picked content URI through the ContentResolver.
                    InputStream stream = getContext().getContentResolver().openInputStream(imageUri);
                    Bitmap picked = BitmapFactory.decodeStream(stream);
                    stream.close();
                    // A file that can't be decoded keeps the image chosen before.
                    if (picked != null) {
                        selectedImage = scaleBitmap(picked);
                        previewImage.setImageBitmap(selectedImage);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return true;
        } else if (requestCode == 95) {
            if (resultCode == Activity.RESULT_OK) {
                // The capture intent has no output URI, so the camera app returns a small preview
                // bitmap under the data extra.
                Bitmap photo = (Bitmap) data.getExtras().get("data");
                selectedImage = scaleBitmap(photo);
                previewImage.setImageBitmap(selectedImage);
            }
            return true;
        }
        return false;
    }

    public Bitmap getSelectedImage() {
        return selectedImage;
    }

    @Override
    public void onClick(View v) {
        // A new popup is made on each click and anchored to the clicked view. Position 0 starts
        // the gallery, and any other position starts the camera.
        popup = new ListPopupWindow(getContext());
        popup.setAdapter(new PhotoChoiceAdapter(getContext()));
        popup.setAnchorView(v);
        popup.setOnItemClickListener(this);
        popup.setWidth((int) dpToPx(170f));
        popup.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        if (position == 0) {
            intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            ((Activity) getContext()).startActivityForResult(intent, 79);
        } else {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera starts only if some app handles the capture intent; otherwise the popup
            // just closes.
            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                ((Activity) getContext()).startActivityForResult(intent, 95);
            }
        }
        if (popup != null) {
            popup.dismiss();
        }
    }

    /**
     * Left empty so outside listeners can't replace the click that opens the popup.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {

    }

    /**
     * Stores and shows the bitmap as given, without scaling; null brings back the placeholder
     * icon, which is how init starts the view.
     */
    public void setSelectedImage(Bitmap selectedImage) {
        this.selectedImage = selectedImage;
        if (this.selectedImage == null) {
            previewImage.setImageResource(R.drawable.ic_drive_eta_black_48dp);
        } else {
            previewImage.setImageBitmap(selectedImage);
        }
    }
}
