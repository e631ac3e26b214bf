/*
 * Binds one PremiumFeature into a list row and forwards taps on the whole row to
 * BillingActivity.onFeatureClicked, passing the feature and position stored at the last bind. The
 * expand state is read from the feature object rather than kept in the holder, so whatever flips
 * its toggled flag must rebind the row for the view to follow.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.billing;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.zenvebex.billigste_tankstellen_sparfuchs.R;

class PremiumFeatureViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    private BillingActivity billingActivity;

    private ImageView icon;
    private TextView titleText;
    private TextView descriptionText;
    private ImageView bigImage;
    private ImageView toggleButton;

    private PremiumFeature feature;
    private int position;

    public PremiumFeatureViewHolder(BillingActivity billingActivity, View v)
    {
        super(v);

        this.billingActivity = billingActivity;

        icon = v.findViewById(R.id.premiumFeatureImage);
        titleText = v.findViewById(R.id.premiumFeatureTitle);
        descriptionText = v.findViewById(R.id.premiumFeatureDescription);
        bigImage = v.findViewById(R.id.premiumFeatureBigImage);
        toggleButton = v.findViewById(R.id.premiumFeatureToggleButton);

        v.setOnClickListener(this);
    }

    public void bind(PremiumFeature feature, int position)
    {
        this.feature = feature;

        icon.setImageResource(feature.getIconResource());
        titleText.setText(feature.getTitle());
        descriptionText.setText(feature.getDescription());
        // Worked cases: a big image that is not toggled shows the toggle icon and hides the image;
        // once toggled, the image shows and the icon hides; with no big image both stay hidden
        // whatever the flag.
        toggleButton.setVisibility(feature.hasBigImage() && !feature.isToggled() ? View.VISIBLE : View.GONE);

        if(feature.isToggled() && feature.hasBigImage())
        {
            bigImage.setImageResource(feature.getBigImageResource());
            bigImage.setVisibility(View.VISIBLE);
        }
        else
        {
            bigImage.setVisibility(View.GONE);
        }

        this.position = position;
    }

    @Override
    public void onClick(View v)
    {
        billingActivity.onFeatureClicked(feature, position);
    }
}
