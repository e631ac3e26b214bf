/*
 * Shows a text that explains one permission, chosen by the integer extra "permissiontoexplain": 1
 * for location and 2 for USB storage. The OK button closes the screen, and RESULT_OK with the
 * starting Intent is the result from the moment it opens.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class PermissionExplainationActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView explanationText;
    private Button okButton;
    private int permissionToExplain;

    @Override
    public void onCreate(final Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.dialog_explain);
        final Intent i = getIntent();
        // A missing extra defaults to 1, which shows the location text.
        permissionToExplain = i.getIntExtra("permissiontoexplain", 1);
        okButton =  findViewById(R.id.explainActivityOK);
        explanationText =  findViewById(R.id.explainActivityExplainationText);
        okButton.setOnClickListener(this);
        // Set before any click, so leaving by the back button also returns RESULT_OK.
        setResult(RESULT_OK, getIntent());
        // Values other than 1 or 2 leave the text from the layout unchanged.
        switch (permissionToExplain) {
            case 1:
                explanationText.setText(R.string.permissionExplainationLocation);
                break;
            case 2:
                explanationText.setText(R.string.permissionExplainationUSBStorage);
                break;
        }
    }

    @Override
    public void onClick(final View v) {
        if (v == okButton) {
            finish();
        }
    }
}
