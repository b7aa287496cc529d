/*
 * Pairs a tab's fragment with its bottom-navigation item and remembers the last badge label, so
 * the badge is rebuilt only when the label changes.
 */
package com.ms.iportal.buffer.struct;

import android.graphics.Color;

import com.ashokvarma.bottomnavigation.TextBadgeItem;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.ms.asmi.framework.util.Typecast;
import com.ms.asmi.framework.util.Validate;
import com.ms.iportal.ega.AbstractAppFragment;

public class NavTabItem {

    private AbstractAppFragment fragment;   //页签正文
    private BottomNavigationItem navigationItem;    //页签INFO

    public void setFragment(AbstractAppFragment fragment) {
        this.fragment = fragment;
    }

    public AbstractAppFragment getFragment() {
        return fragment;
    }

    public void setNavigationItem(BottomNavigationItem navigationItem) {
        this.navigationItem = navigationItem;
    }

    public BottomNavigationItem getNavigationItem() {
        return navigationItem;
    }

    private String badgeLabel;

    /**
     * The Integer is converted with Typecast.getString, then handled like a text label.
     */
    public boolean setStatus(Integer badgeLabel) {
        return setStatus(Typecast.getString(badgeLabel));
    }

    /**
     * Returns true when the label is unchanged and nothing was done, and false after the badge was
     * updated. navigationItem must be set before a changed label arrives.
     */
    public boolean setStatus(String badgeLabel) {
        if (java.util.Objects.equals(this.badgeLabel, badgeLabel)) {
            return true;
        } else {
            this.badgeLabel = badgeLabel;
        }
        // "0" or an empty label removes the badge. Any other label shows as red text with a 200 ms
        // animation. For example, setStatus("3") twice updates the badge once and returns true the
        // second time.
        if ("0".equals(badgeLabel) || Validate.isEmpty(badgeLabel)) {
            navigationItem.setBadgeItem((TextBadgeItem) null);
        } else {
            TextBadgeItem numberBadgeItem = new TextBadgeItem()
                    .setBackgroundColor(Color.RED)
                    .setAnimationDuration(200)
                    .setText(badgeLabel);
            navigationItem.setBadgeItem(numberBadgeItem);
        }
        return false;
    }

    public String getBadgeLabel() {
        return badgeLabel;
    }
}
