/*
 * Empty message provider subclass whose constructor accepts an activity and stores nothing from
 * it.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.o;

import de.zenvebex.billigste_tankstellen_sparfuchs.common.BaseActivity;

public class BannerProvider extends MessageProvider {

    public BannerProvider(BaseActivity context)
    {}
}
