package n3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void contrastColourIsWhiteOnDarkColoursAndBlackOnLightOnes() {
        assertEquals(0xffffffff, ColorUtils.getContrastColor(0xff3f51b5));
        assertEquals(0xff000000, ColorUtils.getContrastColor(0xffffeb3b));
    }

    @Test
    public void sameDayMeansTheSameCalendarDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2026, Calendar.DECEMBER, 16, 0, 5);
        Date early = calendar.getTime();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        Date late = calendar.getTime();
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        Date nextDay = calendar.getTime();
        assertTrue(DateUtils.isSameDay(early, late));
        assertFalse(DateUtils.isSameDay(late, nextDay));
    }
}
