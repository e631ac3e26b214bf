package de.zenvebex.billigste_tankstellen_sparfuchs.common;

import androidx.fragment.app.Fragment;

/**
 * Base of the introduction pages; they use the plain Fragment API only.
 */
public abstract class BaseFragment extends Fragment {
}
