// Stand-in for MagicIndicator's IPagerNavigator, which is not served here:
// what MagicIndicator hands on from the bound ViewPager.
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
