/*
 * Introduction page where the user picks a fuel type, may name a car and must accept the privacy
 * terms; the host reads the outcome through isFuelTypeAndPrivacyValid, getCarName and
 * getSelectedFuelType. onCreateView must run first, because the getters and listeners use the
 * views it looks up. Each change of the privacy box or the fuel group calls notifyDataSetChanged
 * on the page adapter, if one was set, so the pager can re-check the page. The box also swaps the
 * hint texts. Choosing Super Plus counts as no valid fuel type and only shows a warning.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.common;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import de.zenvebex.billigste_tankstellen_sparfuchs.R;

public class IntroductionFuelTypeFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

    private PageAdapter pageAdapter;
    private EditText carName;
    private RadioGroup fuelGroup;
    private RadioButton dieselButton, e5Button, e10Button, superPlusButton;
    private CheckBox privacyCheckBox;
    private TextView privacyWarningText, swipeToSaveText, fuelTypeWarningText;
    private Button privacyMoreInfoButton;
    private View root;


    /**
     * Optional; without an adapter the listeners still update the hints but skip the pager
     * refresh.
     */
    public void setPageAdapter(PageAdapter pageAdapter) {
        this.pageAdapter = pageAdapter;
    }

    /**
     * Gives false until onCreateView has looked up the box. Example: box checked with Super Plus
     * selected makes getSelectedFuelType return 200, so the result is false.
     */
    public boolean isFuelTypeAndPrivacyValid() {
        if(privacyCheckBox != null) {
            boolean isFuelTypeValid = getSelectedFuelType() != 200;
            return privacyCheckBox.isChecked() && isFuelTypeValid;
        }
        
        return false;
    }

    /**
     * Needs onCreateView to have run; the text may be empty when no name was typed.
     */
    public String getCarName() {
        return carName.getText().toString();
    }

    /**
     * Maps the checked button to a code: diesel 3, E10 2, E5 1. Super Plus or no selection yields
     * 200, which isFuelTypeAndPrivacyValid treats as invalid.
     */
    public int getSelectedFuelType() {
        if (dieselButton.isChecked()) {
            return 3;
        } else if (e10Button.isChecked()) {
            return 2;
        } else if (e5Button.isChecked()) {
            return 1;
        }
        
        // no supported fuel type selected
        return 200;
    }

    /**
     * The warning is visible only while Super Plus is checked and is removed from layout
     * otherwise.
     */
    private void updateFuelTypeWarningVisibility() {
        fuelTypeWarningText.setVisibility(superPlusButton.isChecked() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only the privacy box is registered with this listener, and the check ignores any other
        // button.
        if(compoundButton == privacyCheckBox) {
            if(pageAdapter != null) {
                pageAdapter.notifyDataSetChanged();
            }
            
            // The two hints are exclusive: unchecked shows the please-accept prompt, checked shows
            // the swipe-to-save hint.
            privacyWarningText.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            swipeToSaveText.setVisibility(!isChecked ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if(pageAdapter != null) {
            // force page to update
            pageAdapter.notifyDataSetChanged();
        }

        updateFuelTypeWarningVisibility();
    }

    @Override
    public void onClick(View view) {
        if (view == privacyMoreInfoButton) {
            // Opens the privacy page in a browser; with no app for ACTION_VIEW, startActivity
            // throws ActivityNotFoundException, which is caught to show a toast instead.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.fuelapp.example/impressum-datenschutz/"));
            try {
                startActivity(i);   
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getContext(), R.string.noBrowserFound, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.introduction_fueltype_settings, container, false);

        dieselButton = (RadioButton) root.findViewById(R.id.appWelcomeScreenSetupSettingsFuelTypeDiesel);
        e5Button = (RadioButton) root.findViewById(R.id.appWelcomeScreenSetupSettingsFuelTypeE5);
        e10Button = (RadioButton) root.findViewById(R.id.appWelcomeScreenSetupSettingsFuelTypeE10);
        superPlusButton = (RadioButton) root.findViewById(R.id.appWelcomeScreenSetupSettingsFuelTypeSuperPlus);
        carName = (EditText) root.findViewById(R.id.appWelcomeScreenSetupSettingsCarName);
        privacyCheckBox = (CheckBox) root.findViewById(R.id.acceptPrivacy);
        swipeToSaveText = (TextView) root.findViewById(R.id.swipeToSave);
        fuelGroup = (RadioGroup) root.findViewById(R.id.appWelcomeScreenSetupSettingsFuelType);
        privacyMoreInfoButton = (Button) root.findViewById(R.id.privacyMoreInfo);
        privacyWarningText = (TextView) root.findViewById(R.id.pleaseAcceptPrivacy);
        fuelTypeWarningText = (TextView) root.findViewById(R.id.invalidFuelTypeWarning);
        
        // The listener is attached before the box is forced unchecked, so if that call changes the
        // box the hints and pager are updated too.
        privacyCheckBox.setOnCheckedChangeListener(this);
        privacyCheckBox.setChecked(false);
        privacyMoreInfoButton.setOnClickListener(this);
        fuelGroup.setOnCheckedChangeListener(this);
        // Hidden at first to match the unchecked box; the please-accept prompt keeps its
        // visibility from the layout.
        swipeToSaveText.setVisibility(View.GONE);
        
        return root;
    }
}
