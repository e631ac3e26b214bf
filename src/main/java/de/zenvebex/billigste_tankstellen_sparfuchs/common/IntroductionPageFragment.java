/*
 * Shows one fixed introduction page, taking its title, subtitle and image from a Page passed in
 * the fragment arguments under "page". onCreate reads that Page before onCreateView fills the
 * views.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.zenvebex.billigste_tankstellen_sparfuchs.R;

public class IntroductionPageFragment extends BaseFragment {

    private Page page;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The fragment must be created with arguments holding a Page under "page"; otherwise page
		// is unusable when onCreateView reads it.
		page = (Page)getArguments().getSerializable("page");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.introduction_item, container, false);
        TextView menueTitle = (TextView) root.findViewById(R.id.intorductionActivityTitle);
        TextView menueText = (TextView) root.findViewById(R.id.intorductionActivityText);
        ImageView menueImageView = (ImageView) root.findViewById(R.id.intorductionActivityImage);

        menueTitle.setText(page.getTitle());
        menueText.setText(page.getSubtitle());
        menueImageView.setImageResource(page.getImageResId());

        return root;
    }
}
