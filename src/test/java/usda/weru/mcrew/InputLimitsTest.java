/*
 * Checks how InputLimits ranks a value as OKAY, WARNSAVE or NOSAVE from its absolute and
 * recommended bounds, their inclusion flags and a type name, for both numbers and text.
 */
package usda.weru.mcrew;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import usda.weru.mcrew.InputLimits.TableStatus;

/**
 * The limits that decide a parameter's table status.
 */
public class InputLimitsTest {

    @Test
    public void absoluteBoundsComeBeforeRecommendedOnes() {
        // Absolute range 0 to 10 and recommended range 2 to 8; null flags keep each bound inside
        // its range, so 0 is only a warning.
        InputLimits limits = new InputLimits("0", "10", "2", "8", null, null, null, null, "float");
        assertEquals(TableStatus.NOSAVE, limits.evaluateInput(-1));
        assertEquals(TableStatus.NOSAVE, limits.evaluateInput(11));
        assertEquals(TableStatus.WARNSAVE, limits.evaluateInput(1));
        assertEquals(TableStatus.WARNSAVE, limits.evaluateInput(9));
        assertEquals(TableStatus.OKAY, limits.evaluateInput(5));
        assertEquals(TableStatus.WARNSAVE, limits.evaluateInput(0));
        // Empty bound strings set no limit, so even 1e9 is OKAY.
        assertEquals(TableStatus.OKAY, new InputLimits("", "", "", "", null, null, null, null, "float").evaluateInput(1e9));
    }

    @Test
    public void excludedBoundsRejectTheBoundItself() {
        // false flags exclude each bound itself: 0 and 10 fall outside the absolute range, 2 and 8
        // outside the recommended one.
        InputLimits limits = new InputLimits("0", "10", "2", "8", false, false, false, false, "float");
        assertEquals(TableStatus.NOSAVE, limits.evaluateInput(0));
        assertEquals(TableStatus.NOSAVE, limits.evaluateInput(10));
        assertEquals(TableStatus.WARNSAVE, limits.evaluateInput(2));
        assertEquals(TableStatus.WARNSAVE, limits.evaluateInput(8));
    }

    @Test
    public void textMustPassTheTypeBeforeTheRange() {
        InputLimits ints = new InputLimits("0", "10", "", "", null, null, null, null, "INT");
        assertEquals(TableStatus.OKAY, ints.evaluateInput("5"));
        // 5.5 fails the INT type before any range is checked; 12 passes the type but fails the
        // range.
        assertEquals(TableStatus.NOSAVE, ints.evaluateInput("5.5"));
        assertEquals(TableStatus.NOSAVE, ints.evaluateInput("12"));
        assertEquals(TableStatus.NOSAVE, new InputLimits("0", "", "", "", null, null, null, null, "float").evaluateInput("abc"));
        // A text parameter accepts any string, and its 0 lower bound is not applied.
        assertEquals(TableStatus.OKAY, new InputLimits("0", "", "", "", null, null, null, null, "text").evaluateInput("abc"));
        assertEquals(true, TableStatus.WARNSAVE.lessThan(TableStatus.NOSAVE));
    }
}
