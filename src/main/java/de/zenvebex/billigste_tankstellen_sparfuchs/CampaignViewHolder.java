/*
 * Shows one campaign as an icon, a message and an optional ad label inside the station details
 * list, and reports clicks on its more button to the owning DetailsActivity. DetailsAdapter
 * creates it for view type 4 and calls bind on every rebind, so a click always forwards whichever
 * campaign was bound last.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder for displaying a campaign in a petrol station info page
 */
class CampaignViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    private Button moreButton;
    private ImageView icon;
    private TextView messageText;
    private TextView adLabel;
    private Campaign campaign;
    private DetailsActivity activity;

    public CampaignViewHolder(View itemView, DetailsActivity parentActivity){
        super(itemView);
        icon = (ImageView) itemView.findViewById(R.id.servicesImage);
        messageText = (TextView) itemView.findViewById(R.id.servicesText);
        moreButton = (Button) itemView.findViewById(R.id.servicesMore);
        adLabel = (TextView) itemView.findViewById(R.id.servicesIsAd);
        moreButton.setOnClickListener(this);
        activity = parentActivity;
    }

    public void bind(Campaign campaign){
        icon.setImageResource(campaign.getIconResource());
        messageText.setText(campaign.getMessage());
        // GONE rather than INVISIBLE, so campaigns that are not ads leave no empty gap where the
        // label would be.
        adLabel.setVisibility(campaign.isAd() ? View.VISIBLE : View.GONE);
        this.campaign = campaign;
    }

    @Override
    public void onClick(View view) {
        if (view == moreButton){
            // If the button is clicked before the first bind, the campaign handed to the activity
            // is null.
            activity.onCampaignSelected(campaign);
        }
    }
}
