/* Stand-in for the Banner library's click listener (com.youth.banner, not served here). */
package com.youth.banner.listener;

public interface OnBannerListener {

    void OnBannerClick(int position);
}
