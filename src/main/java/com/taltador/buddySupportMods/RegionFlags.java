/*
 * Maps a region name to its drawable, ignoring case. "asia", "multipack" and any unlisted name all
 * fall back to the asia drawable, and a null name throws NullPointerException at toLowerCase.
 */
package com.taltador.buddySupportMods;

import com.taltador.buddy.R;

public final class RegionFlags {
    public static int getRegionFlag(String region) {
        int flag = R.drawable.asia;
        switch (region.toLowerCase()) {
            case "asia":
                break;
            case "europe":
                flag = R.drawable.europe;
                break;
            case "south_america":
                flag = R.drawable.south_america;
                break;
            case "north_america":
                flag = R.drawable.north_america;
                break;
            case "oceania":
                flag = R.drawable.oceania;
                break;
            case "multipack":
                break;
        }
        return flag;
    }

}
