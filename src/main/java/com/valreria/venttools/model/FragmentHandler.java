/*
 * Holds one instance of each of seven tool fragments, all created together when the handler is
 * built, and tracks which fragment is current. The getters always return those same instances, so
 * callers switching between tools reuse fragment objects rather than creating new ones. The
 * current fragment is set and cleared only by the caller.
 */
package com.valreria.venttools.model;

import android.support.v4.app.Fragment;

import com.valreria.venttools.FragmentAirCapacity;
import com.valreria.venttools.FragmentDuctCalc;
import com.valreria.venttools.FragmentInsulation;
import com.valreria.venttools.FragmentKValue;
import com.valreria.venttools.FragmentOffsetBend;
import com.valreria.venttools.FragmentOffsetTPiece;
import com.valreria.venttools.FragmentRoofAngle;

public class FragmentHandler {

    private Fragment fragDuctCalc;
    private Fragment fragOffsetBend;
    private Fragment fragOffsetTPiece;
    private Fragment fragInsulation;
    private Fragment fragRoofAngle;
    private Fragment fragAirCapacity;
    private Fragment fragKValue;

    /**
     * Null until setCurrentFragment is called, and null again after resetCurrentFragment. It need
     * not be one of the seven held fragments.
     */
    private Fragment currentFragment;

    /**
     * Creates all seven fragments at once, including any that are never shown.
     */
    public FragmentHandler(){

        fragDuctCalc = new FragmentDuctCalc();
        fragOffsetBend = new FragmentOffsetBend();
        fragOffsetTPiece = new FragmentOffsetTPiece();
        fragInsulation = new FragmentInsulation();
        fragRoofAngle = new FragmentRoofAngle();
        fragAirCapacity = new FragmentAirCapacity();
        fragKValue = new FragmentKValue();
    }

    public Fragment getDuctCalc(){
        return fragDuctCalc;
    }

    public Fragment getOffsetBend(){
        return fragOffsetBend;
    }

    public Fragment getOffsetTPiece(){
        return fragOffsetTPiece;
    }

    public Fragment getInsulation(){
        return fragInsulation;
    }

    public Fragment getRoofAngle(){
        return fragRoofAngle;
    }

    public Fragment getAirCapacity(){
        return fragAirCapacity;
    }

    public Fragment getKValue(){
        return fragKValue;
    }

    public Fragment getCurrentFragment(){
        return currentFragment;
    }

    /**
     * Accepts any fragment, including null, without checking it against the held instances.
     */
    public void setCurrentFragment(Fragment fragment){
        currentFragment = fragment;
    }

    public void resetCurrentFragment(){
        currentFragment = null;
    }
}
