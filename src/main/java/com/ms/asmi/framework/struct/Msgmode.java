/*
 * Holds a pack code and an unpack code plus two untyped buffers. The code getters fall back to
 * class-wide defaults shared by every instance.
 */
package com.ms.asmi.framework.struct;

public class Msgmode {
    /**
     * Static, so setting it changes the fallback for all Msgmode objects at once.
     */
    public static String default_pack;
    public static String default_unpack;
    private String packcode;
    private String unpackcode;
    private Object rbuffer;
    private Object sbuffer;

    public Msgmode(String packcode, String unpackcode) {
        this.packcode = packcode;
        this.unpackcode = unpackcode;
    }

    public Msgmode() {

    }

    public String getPackcode() {
        // Example: a packcode of "" or null returns default_pack, which is itself null if never
        // set.
        if (this.packcode != null && this.packcode.length() > 0) {
            return this.packcode;
        }
        return default_pack;

    }

    public void setPackcode(String packcode) {
        this.packcode = packcode;
    }

    public String getUnpackcode() {
        if (this.unpackcode != null && this.unpackcode.length() > 0) {
            return this.unpackcode;
        }
        return default_unpack;

    }

    public void setUnpackcode(String unpackcode) {
        this.unpackcode = unpackcode;
    }


    public void setRbuffer(Object rbuffer) {
        this.rbuffer = rbuffer;
    }

    /**
     * Unchecked cast: a mismatched target type fails with ClassCastException at the caller's
     * assignment, not here.
     */
    public <T> T getRbuffer() {
        return (T) this.rbuffer;
    }

    public <T> T getSbuffer() {
        return (T) sbuffer;
    }

    public void setSbuffer(Object sbuffer) {
        this.sbuffer = sbuffer;
    }
}
