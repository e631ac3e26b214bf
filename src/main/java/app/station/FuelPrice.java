/*
 * Serializable price of one fuel type, kept in thousandths, with helpers that turn type codes into
 * localized names and prices into Spannable text. In that text the last of three decimals is
 * raised and shown at half size. Type codes 1, 2 and 3 map to the E5, E10 and Diesel strings, and
 * any other code maps to the "other" string. createPlaceholder builds text of the same shape for a
 * missing price.
 */
package app.station;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;

import de.zenvebex.billigste_tankstellen_sparfuchs.R;

import java.io.Serializable;
import java.text.NumberFormat;

public class FuelPrice extends app.prileza.FuelPrice implements Serializable
{
    /**
     * priceMilli is in thousandths: formatPrice divides it by 1000, so 1789 shows as 1.789.
     */
    public FuelPrice(int fuelType, int priceMilli)
    {
        setFuelType(fuelType);
        setPrice(priceMilli);
    }

    public static String getFuelTypeName(Context context, int fuelType)
    {
        int resourceId;

        // Any code other than 1, 2 or 3, including 0 and negative values, falls through to
        // fuelTypeOther.
        if (fuelType == 3)
            resourceId = R.string.fuelTypeDiesel;
        else if (fuelType == 2)
            resourceId = R.string.fuelTypeE10;
        else if (fuelType == 1)
            resourceId = R.string.fuelTypeE5;
        else
            resourceId = R.string.fuelTypeOther;

        return context.getString(resourceId);
    }

    public static SpannableStringBuilder createPlaceholder()
    {
        SpannableStringBuilder text = new SpannableStringBuilder("-,---");
        // Indices 4 to 5 cover the last dash, the same spot as the third decimal in formatPrice,
        // and it gets the same superscript and half size.
        text.setSpan(new SuperscriptSpan(), 4, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new RelativeSizeSpan(0.5f), 4, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return text;
    }

    public SpannableStringBuilder buildLabel(Context context)
    {
        SpannableStringBuilder header;

        // Uses the same code-to-name mapping as getFuelTypeName. For example, type 2 with price
        // 1789 gives the E10 name, ": ", then the styled price.
        if (getFuelType() == 1)
            header = new SpannableStringBuilder(context.getString(R.string.fuelTypeE5) + ": ");
        else if (getFuelType() == 2)
            header = new SpannableStringBuilder(context.getString(R.string.fuelTypeE10) + ": ");
        else if (getFuelType() == 3)
            header = new SpannableStringBuilder(context.getString(R.string.fuelTypeDiesel) + ": ");
        else
            header = new SpannableStringBuilder(context.getString(R.string.fuelTypeOther) + ": ");
        header.append(formatPrice());

        return header;
    }

    public SpannableStringBuilder formatPrice()
    {
        double num = Math.floor(getPrice());
        // Thousandths to units, so 1789 becomes 1.789.
        num /= 1000.0d;

        // Default-locale format with exactly three decimals, so the separator follows the device
        // locale, for example "1,789" or "1.789".
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMinimumFractionDigits(3);
        numberFormat.setMaximumFractionDigits(3);
        String text = numberFormat.format(num);

        SpannableStringBuilder formattedText = new SpannableStringBuilder(text);
        // Indices 4 to 5 hit the third decimal only when the integer part has one digit, as in
        // "1,789".
        formattedText.setSpan(new SuperscriptSpan(), 4, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        formattedText.setSpan(new RelativeSizeSpan(0.5f), 4, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return formattedText;
    }
}
