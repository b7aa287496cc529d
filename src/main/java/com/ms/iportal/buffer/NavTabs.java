/*
 * Process-wide registry of navigation tabs, looked up by name, by position and by an optional
 * event state. Each put gives the next position, 0, 1, 2 and so on, in call order. clear empties
 * all three lookups and resets the counter.
 */
package com.ms.iportal.buffer;

import com.ms.asmi.framework.facade.AppContext;
import com.ms.iportal.buffer.struct.NavTabItem;

import java.util.HashMap;

public class NavTabs {
    private static NavTabs object = null;
    private int length = 0;
    public final HashMap<String, NavTabItem> navTabs = new HashMap<>();
    public final HashMap<Integer, String> navIndexs = new HashMap<>();
    public final HashMap<String, Integer> navNames = new HashMap<>();
    public final HashMap<Integer, NavTabItem> eventIndexs = new HashMap<>();

    /**
     * Lazily creates the single instance, with a null check before and after locking
     * AppContext.lockObject.
     */
    public static NavTabs shared() {
        if (object == null) {
            synchronized (AppContext.lockObject) {
                if (object == null) {
                    object = new NavTabs();
                }
            }
        }
        return object;
    }

    public void clear() {
        navTabs.clear();
        navIndexs.clear();
        navNames.clear();
        eventIndexs.clear();
        length = 0;
    }

    /**
     * Putting a name again replaces its item and moves it to a new position, but the old position
     * still maps to the name. For example, put "home", "me", "home" gives length 3,
     * getIndex("home") 2 and getIndex(0) "home".
     */
    public void put(String name, Integer eventState, NavTabItem tabItem) {
        navTabs.put(name, tabItem);
        navNames.put(name, length);
        navIndexs.put(length, name);
        length++;
        if (eventState != null) {
            eventIndexs.put(eventState, tabItem);
        }
    }

    public Integer getIndex(String name) {
        return navNames.get(name);
    }

    public String getIndex(Integer index) {
        return navIndexs.get(index);
    }

    /**
     * Maps the position to a name and the name to an item. It returns null when no tab was put at
     * that position.
     */
    public NavTabItem getTab(Integer index) {
        String s = navIndexs.get(index);
        if (s == null) {
            return null;
        }
        return navTabs.get(s);
    }

    public NavTabItem getTab(String name) {
        return navTabs.get(name);
    }

    public NavTabItem getEventTab(Integer eventState) {
        return eventIndexs.get(eventState);
    }

    public int getLength() {
        return length;
    }
}
