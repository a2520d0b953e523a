/*
 * Stand-in for MagicIndicator's IPagerIndicator: marks the selected page.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerIndicator {
    void onPageSelected(int position);
}
