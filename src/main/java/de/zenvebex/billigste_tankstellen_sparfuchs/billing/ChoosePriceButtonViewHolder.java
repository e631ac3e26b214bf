package de.zenvebex.billigste_tankstellen_sparfuchs.billing;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import de.zenvebex.billigste_tankstellen_sparfuchs.R;

/**
 * Holds the single button that asks the activity to scroll to the plans. Its background is tinted
 * with the primary colour by multiplication, like the buttons on the plan screen.
 */
class ChoosePriceButtonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    private BillingActivity billingActivity;

    private Button choosePriceButton;

    public ChoosePriceButtonViewHolder(View v, BillingActivity billingActivity)
    {
        super(v);

        this.billingActivity = billingActivity;

        choosePriceButton = v.findViewById(R.id.billingActivityButtonChoosePrice);
        choosePriceButton.setOnClickListener(this);
        choosePriceButton.getBackground().setColorFilter(billingActivity.getResources().getColor(R.color.material_primary), PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void onClick(View v)
    {
        if(v == choosePriceButton)
        {
            if(billingActivity != null)
                billingActivity.scrollToPricePlans();
        }
    }
}
