/*
 * Tracks a zoom level counted in tenths of max and keeps a matching label such as "1.5x", where
 * one step reads as 1x.
 */
package app.sensor.orientation;

import app.util.TextBuilder;

public class ZoomController {

    public int level = 0;
    public int max = 100;
    public int step = 10;
    public String label = "";

    /**
     * A max below 10 falls back to 100; a max of 55 gives step 5.
     */
    public ZoomController(int max){
        this.max = max;
        if (max<10){
            this.max = 100;
        }
        step  = this.max / 10;
    }

    public int zoomBy(int amount) {
        // An amount that would pass max is dropped, and the level never ends below step, which is
        // 1x.
        if (level + amount <= max) {
            level += amount;
        }
        if (level < step) {
            level = step;
        }
        int integ = level / step;
        // the remainder in tenths of a step, so max 200 (step 20) at level 30 reads "1.5x"
        int digits = level % step * 10 / step;
        String decimal = (digits > 0 && integ != 10) ? TextBuilder.prefixInt(".", digits) : "";
        label = TextBuilder.appendToString(new StringBuilder().append(integ), decimal, "x");
        return level;
    }

    public int toggleZoom() {
        // Switches between 2x and level 0, labelled "1x"; zoomBy and setLevel would raise that 0
        // to step.
        if (level == step || level == 0){
            level = 2 * step;
            label = "2x";
        }
        else{
            level = 0;
            label = "1x";
        }
        return level;
    }

    public int setLevel(int level) {
        this.level = level;
        if (level < step) level = step;
        this.level = level;
        int integ = level / step;
        int digits = level % step * 10 / step;
        String decimal = (digits > 0 && integ != 10) ? TextBuilder.prefixInt(".", digits) : "";
        label = TextBuilder.appendToString(new StringBuilder().append(integ), decimal, "x");
        return this.level;
    }

}
