/*
 * Shows a swipeable tutorial of how-to pages. Which pages appear depends on the "deviceType"
 * string in the launching intent. onCreate reads that extra before it builds the adapter, and the
 * adapter calls isSetupMonitor on every getCount and getItem call, so the value must be set before
 * any page is requested. A "monitor" type, in any letter case, gives seven pages without
 * HowToFragment2; any other value gives eight. Back moves one page left and leaves the activity
 * only from the first page.
 */
package com.dorrovo.batterycharger;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorrovo.batterycharger.fragment.HowToFragment1;
import com.dorrovo.batterycharger.fragment.HowToFragment2;
import com.dorrovo.batterycharger.fragment.HowToFragment3;
import com.dorrovo.batterycharger.fragment.HowToFragment4;
import com.dorrovo.batterycharger.fragment.HowToFragment5;
import com.dorrovo.batterycharger.fragment.HowToFragment6;
import com.dorrovo.batterycharger.fragment.HowToFragment7;
import com.dorrovo.batterycharger.fragment.HowToFragment9;
import com.galneren.smartcharger.R;

public class HowToActivity extends FragmentActivity {

    /**
     * Raw "deviceType" intent extra, assigned once in onCreate and never changed afterwards, so
     * the page count stays the same for this activity instance.
     */
    String setupDeviceType ;

    /**
     * Page count for non-monitor devices; getCount subtracts one for monitor devices, giving 7,
     * which matches the highest case (6) in the monitor table of getItem.
     */
    private static final int NUM_PAGES = 8;

    private ViewPager mPager;

    private PagerAdapter mPagerAdapter;
    
    /***************************************************************************  
     *                                                                         *
     *                             LC                                          *
     *                                                                         *
     **************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_how_to);
        // the device type decides whether only the Monitor charger pages are shown
        setupDeviceType = getIntent().getStringExtra("deviceType") ;
        Log.w("@#@@", "device: " + setupDeviceType );

        mPager = findViewById(R.id.pager);
        // Passing true makes ViewPager draw its child pages in reverse order while the transformer
        // animates them.
        mPager.setPageTransformer(true, new TutorialPageTransformer());
        
        // Created only after setupDeviceType is assigned, because the adapter reads it through
        // isSetupMonitor once it is attached to the pager on the next line.
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);

    }

    
    /***************************************************************************  
     *                                                                         *
     *                             Managers                                    *
     *                                                                         *
     **************************************************************************/
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Maps a page position to a new fragment instance. The monitor table is the other table
         * shifted by one with HowToFragment2 left out, e.g. position 1 gives HowToFragment3 for a
         * monitor but HowToFragment2 otherwise.
         */
        @Override
        public Fragment getItem(int position) {
            
            // Monitor chargers skip the second page
            if( isSetupMonitor() )
            {
                switch (position) {
                case 0:
                    return new HowToFragment1();
                case 1:
                    return new HowToFragment3();
                case 2:
                    return new HowToFragment4();
                case 3:
                    return new HowToFragment5();
                case 4:
                    return new HowToFragment6();
                case 5:
                    return new HowToFragment7();
                case 6:
                    return new HowToFragment9();
                }
            } else {
                switch (position) {
                case 0:
                    return new HowToFragment1();
                case 1:
                    return new HowToFragment2();
                case 2:
                    return new HowToFragment3();
                case 3:
                    return new HowToFragment4();
                case 4:
                    return new HowToFragment5();
                case 5:
                    return new HowToFragment6();
                case 6:
                    return new HowToFragment7();
                case 7:
                    return new HowToFragment9();
                }
            }
            // Reached only for positions outside the table, below 0 or above 6 for a monitor and
            // above 7 otherwise; positions below getCount never get here.
            return null;
        }

        @Override
        public int getCount() {
            // Monitor devices get NUM_PAGES-1 = 7 pages (positions 0 to 6) and others get 8 (0 to
            // 7); this must stay in step with the switch tables in getItem.
            return isSetupMonitor() ? NUM_PAGES-1 : NUM_PAGES;
        }
    }

    @Override
    public void onBackPressed() {
        if (mPager.getCurrentItem() == 0) {
            // If the user is currently looking at the first step, allow the system to handle the
            // Back button. This calls finish() on this activity and pops the back stack.
            super.onBackPressed();
        } else {
            // Otherwise, select the previous step.
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }

    
    /***************************************************************************  
     *                                                                         *
     *                              Public                                     *
     *                                                                         *
     **************************************************************************/
    public boolean isSetupMonitor(){
        
        // The comparison ignores case, so "Monitor" and "MONITOR" both match; it is called on
        // setupDeviceType, so a launch without the "deviceType" extra leaves it null and this
        // throws NullPointerException on the first page request.
        return setupDeviceType.equalsIgnoreCase( "monitor" ) ;
    }
}
