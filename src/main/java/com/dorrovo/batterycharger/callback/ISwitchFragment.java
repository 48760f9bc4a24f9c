package com.dorrovo.batterycharger.callback;

/**
 * Callback with two hooks: a no-argument fragment switch and selection by item id.
 */
public interface ISwitchFragment {
    void switchFragment();
    void onItemSelect(int selectedItemId);
}
