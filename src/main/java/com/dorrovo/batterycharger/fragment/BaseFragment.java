/*
 * Common parent for fragments: it brings in the shared key and attribute interfaces and gives
 * empty periodic-update and device-fetch hooks, with CanFetchDevices false unless overridden.
 */
package com.dorrovo.batterycharger.fragment;

import androidx.fragment.app.Fragment;

import com.dorrovo.batterycharger.IDataPassKey;
import com.dorrovo.batterycharger.model.BatteryChargerAttributes;

public class BaseFragment extends Fragment implements BatteryChargerAttributes, IDataPassKey{


    protected void StartPeriodicUpdate(){}
    protected void StopPeriodicUpdate(){}
    protected void EnableFetchingDevices(){}
    protected void DisableFetchingDevices(){}
    protected boolean CanFetchDevices(){ return false;}
}
