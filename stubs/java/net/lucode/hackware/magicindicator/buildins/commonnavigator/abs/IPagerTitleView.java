// Stand-in for MagicIndicator's IPagerTitleView, which is not served here. A title view (any View,
// e.g. a TextView subclass) hears when its page is selected, and how far it is entered or left
// while the pages scroll (percent 0..1).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
