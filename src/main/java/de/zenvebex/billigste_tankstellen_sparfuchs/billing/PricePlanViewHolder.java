/*
 * Drives the plan-picking card: four radio buttons (ad, cheap, middle, expensive) kept mutually
 * exclusive by hand, a start button, an emoji image, price labels and buttons that call back into
 * BillingActivity. Each radio maps to a product string: ad to premium_option_1, cheap to option_2,
 * middle to option_3 and expensive to option_4. That mapping is repeated in updateStartButton,
 * bind and onClick, so all three must change together. Every check change runs onCheckedChanged,
 * which refreshes the emoji, the ads notice and the start button, while bind pushes prices and the
 * current subscription in from outside.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.billing;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.zenvebex.billigste_tankstellen_sparfuchs.R;

class PricePlanViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    private BillingActivity billingActivity;

    /**
     * Product string of the plan the user already has, or null; only a bind with a non-null value
     * sets it, so a later bind with null keeps the earlier value.
     */
    private String selectedOption;
    private boolean hasPremium;

    private RadioButton adOption;
    private RadioButton cheapOption;
    private RadioButton middleOption;
    private RadioButton expensiveOption;
    private LinearLayout adContainer;
    private LinearLayout cheapContainer;
    private LinearLayout middleContainer;
    private LinearLayout expensiveContainer;
    private Button startButton;
    private ImageView smileyImage;
    private TextView adsNoticeText;
    private TextView cancelHint;
    private TextView savingDescription;

    private LinearLayout tankTalerAd;
    private Button tankTalerMoreButton;
    private Button reloadPremiumButton;

    private TextView adPriceText;
    private TextView cheapPriceText;
    private TextView middlePriceText;
    private TextView expensivePriceText;

    /**
     * Counts quick successive taps on the middle container; lastTapTime starts at 0, so the very
     * first tap always lands in the reset branch.
     */
    private int tapCount;
    private long lastTapTime;

    public PricePlanViewHolder(View v, BillingActivity billingActivity)
    {
        super(v);

        this.billingActivity = billingActivity;

        adOption = v.findViewById(R.id.billingActivityChoosePriceAdRadioButton);
        cheapOption = v.findViewById(R.id.billingActivityChoosePriceCheapRadioButton);
        middleOption = v.findViewById(R.id.billingActivityChoosePriceMiddleRadioButton);
        expensiveOption = v.findViewById(R.id.billingActivityChoosePriceExpensiveRadioButton);

        adContainer = v.findViewById(R.id.billingActivityChoosePriceAdContainer);
        cheapContainer = v.findViewById(R.id.billingActivityChoosePriceCheapContainer);
        middleContainer = v.findViewById(R.id.billingActivityChoosePriceMiddleContainer);
        expensiveContainer = v.findViewById(R.id.billingActivityChoosePriceExpensiveContainer);

        startButton = v.findViewById(R.id.billingActivityChoosePriceStartAbo);
        smileyImage = v.findViewById(R.id.billingActivityChoosePriceSmilie);
        cancelHint = v.findViewById(R.id.billingCancelHint);
        savingDescription = v.findViewById(R.id.averageSavingDescription);

        tankTalerAd = v.findViewById(R.id.billingTankTalerAd);
        tankTalerMoreButton = v.findViewById(R.id.billingActivityTankTalerMore);
        reloadPremiumButton = v.findViewById(R.id.billingActivityReloadPremium);

        adPriceText = v.findViewById(R.id.billingRadioItemAdPrice);
        cheapPriceText = v.findViewById(R.id.billingRadioItemCheapPrice);
        middlePriceText = v.findViewById(R.id.billingRadioItemMiddlePrice);
        expensivePriceText = v.findViewById(R.id.billingRadioItemExpensivePrice);
        adsNoticeText = v.findViewById(R.id.billingActivityContainsAds);

        // Checked before the listeners are attached, so no onCheckedChanged runs for it; that is
        // why updateSmiley is called explicitly afterwards.
        middleOption.setChecked(true);

        adOption.setOnCheckedChangeListener(this);
        cheapOption.setOnCheckedChangeListener(this);
        middleOption.setOnCheckedChangeListener(this);
        expensiveOption.setOnCheckedChangeListener(this);

        updateSmiley();

        adContainer.setOnClickListener(this);
        cheapContainer.setOnClickListener(this);
        middleContainer.setOnClickListener(this);
        expensiveContainer.setOnClickListener(this);

        startButton.setOnClickListener(this);
        savingDescription.setOnClickListener(this);
        tankTalerMoreButton.setOnClickListener(this);

        reloadPremiumButton.setOnClickListener(this);

        startButton.getBackground().setColorFilter(billingActivity.getResources().getColor(R.color.material_primary), PorterDuff.Mode.MULTIPLY);
        tankTalerMoreButton.getBackground().setColorFilter(billingActivity.getResources().getColor(R.color.material_primary), PorterDuff.Mode.MULTIPLY);
        reloadPremiumButton.getBackground().setColorFilter(billingActivity.getResources().getColor(R.color.material_primary), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * INVISIBLE rather than GONE keeps the notice's space reserved, so the layout does not shift
     * when switching plans.
     */
    private void updateAdsNotice()
    {
        adsNoticeText.setVisibility(adOption.isChecked() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * With a known current option, the button is disabled when the checked radio matches it (for
     * example premium_option_3 with middle checked) and otherwise offers a change. With premium
     * but no known option it is disabled, and with neither it offers a new subscription.
     */
    private void updateStartButton()
    {
        if(selectedOption != null)
        {
            if(
                (cheapOption.isChecked() && selectedOption.equals("premium_option_2")) ||
                (adOption.isChecked() && selectedOption.equals("premium_option_1")) ||
                (middleOption.isChecked() && selectedOption.equals("premium_option_3")) ||
                (expensiveOption.isChecked() && selectedOption.equals("premium_option_4"))
            )
            {
                startButton.setEnabled(false);
                startButton.setText(R.string.billingStartNothingChanged);
            }
            else
            {
                startButton.setEnabled(true);
                startButton.setText(R.string.billingStartChangeAbo);
            }
        }
        else if(hasPremium)
        {
            startButton.setEnabled(false);
            startButton.setText(R.string.billingStartAboHasPremium);
        }
        else
        {
            startButton.setEnabled(true);
            startButton.setText(R.string.billingStartAbo);
        }
    }

    /**
     * If no radio is checked, none of the branches run and the image keeps its previous drawable
     * and visibility.
     */
    private void updateSmiley()
    {
        if(adOption.isChecked())
        {
            smileyImage.setVisibility(View.VISIBLE);
            smileyImage.setImageDrawable(billingActivity.getResources().getDrawable(R.drawable.billing_emoji_smile));
        }
        else if(cheapOption.isChecked())
        {
            smileyImage.setVisibility(View.VISIBLE);
            smileyImage.setImageDrawable(billingActivity.getResources().getDrawable(R.drawable.billing_emoji_blessed));
        }
        else if(middleOption.isChecked())
        {
            smileyImage.setVisibility(View.VISIBLE);
            smileyImage.setImageDrawable(billingActivity.getResources().getDrawable(R.drawable.billing_emoji_happy));
        }
        else if(expensiveOption.isChecked())
        {
            smileyImage.setVisibility(View.VISIBLE);
            smileyImage.setImageDrawable(billingActivity.getResources().getDrawable(R.drawable.billing_emoji_love));
        }
    }

    /**
     * Checking radios here fires onCheckedChanged, which calls updateStartButton before
     * this.selectedOption is assigned, so the final updateStartButton call below is what makes the
     * button match the new option. hasPremium is stored first so those nested calls already see
     * the new value.
     */
    public void bind(String adPrice, String cheapPrice, String middlePrice, String expensivePrice, String selectedOption, boolean hasPremium, boolean showTankTalerAd)
    {
        adPriceText.setText(adPrice);
        cheapPriceText.setText(cheapPrice);
        middlePriceText.setText(middlePrice);
        expensivePriceText.setText(expensivePrice);

        this.hasPremium = hasPremium;

        cancelHint.setVisibility(hasPremium ? View.GONE : View.VISIBLE);

        // A null option leaves the current radio choice and the stored option untouched; a string
        // outside the four is stored but checks nothing.
        if(selectedOption != null)
        {
            if("premium_option_1".equals(selectedOption))
            {
                cheapOption.setChecked(false);
                adOption.setChecked(true);
                middleOption.setChecked(false);
                expensiveOption.setChecked(false);
            }
            else if("premium_option_2".equals(selectedOption))
            {
                cheapOption.setChecked(true);
                adOption.setChecked(false);
                middleOption.setChecked(false);
                expensiveOption.setChecked(false);
            }
            else if("premium_option_3".equals(selectedOption))
            {
                adOption.setChecked(false);
                cheapOption.setChecked(false);
                middleOption.setChecked(true);
                expensiveOption.setChecked(false);
            }
            else if("premium_option_4".equals(selectedOption))
            {
                adOption.setChecked(false);
                cheapOption.setChecked(false);
                middleOption.setChecked(false);
                expensiveOption.setChecked(true);
            }

            this.selectedOption = selectedOption;
        }

        tankTalerAd.setVisibility(showTankTalerAd ? View.VISIBLE : View.GONE);

        updateStartButton();
    }

    @Override
    public void onClick(View v)
    {
        if(v == startButton)
        {
            // The else branch makes premium_option_3 the fallback, which also covers the case
            // where no radio is checked.
            String option = null;

            if(adOption.isChecked())
                option = "premium_option_1";
            else if(cheapOption.isChecked())
                option = "premium_option_2";
            else if(expensiveOption.isChecked())
                option = "premium_option_4";
            else
                option = "premium_option_3";

            if(billingActivity != null)
                billingActivity.startPurchase(option);
        }
        else if(v == adContainer)
        {
            adOption.setChecked(true);
        }
        else if(v == cheapContainer)
        {
            cheapOption.setChecked(true);
        }
        else if(v == middleContainer)
        {
            // Many quick taps in a row on the middle option trigger launchLifetimePurchase once
            if(System.currentTimeMillis() - lastTapTime < 1000)
            {
                // Trace: a tap after a pause of a second or more sets tapCount to 1, and each
                // following tap within 1000 ms adds one, so the eleventh quick tap sees 10 and
                // launches. Setting -99 means about 110 more uninterrupted quick taps before it
                // could fire again, though any pause resets the count to 1.
                if(tapCount >= 10)
                {
                    tapCount = -99;

                    billingActivity.launchLifetimePurchase();
                }
                else
                {
                    tapCount++;
                }
            }
            else
            {
                tapCount = 1;
            }

            // Stamped after the check, so the gap is measured between consecutive taps rather than
            // from the first tap of a run.
            lastTapTime = System.currentTimeMillis();

            // Still selects the middle plan on every tap, including the one that launches the
            // lifetime purchase.
            middleOption.setChecked(true);
        }
        else if(v == expensiveContainer)
        {
            expensiveOption.setChecked(true);
        }
        else if(v == savingDescription)
        {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.fuel-app.example/compare-savings/"));
            billingActivity.startActivity(i);
        }
        else if(v == tankTalerMoreButton)
        {
            billingActivity.openTankTaler();
        }
        else if(v == reloadPremiumButton)
        {
            billingActivity.reloadPurchases();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Checking one radio unchecks the other three. Those setChecked(false) calls re-enter this
        // method with isChecked false, skip this block and rerun the three updates, so the updates
        // run several times per change and must give the same result each time.
        if(isChecked)
        {
            if(buttonView == adOption)
            {
                cheapOption.setChecked(false);
                middleOption.setChecked(false);
                expensiveOption.setChecked(false);
            }
            else if(buttonView == cheapOption)
            {
                adOption.setChecked(false);
                middleOption.setChecked(false);
                expensiveOption.setChecked(false);
            }
            else if(buttonView == middleOption)
            {
                adOption.setChecked(false);
                cheapOption.setChecked(false);
                expensiveOption.setChecked(false);
            }
            else if(buttonView == expensiveOption)
            {
                adOption.setChecked(false);
                middleOption.setChecked(false);
                cheapOption.setChecked(false);
            }
        }

        updateSmiley();
        updateAdsNotice();
        updateStartButton();
    }
}
