package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The stores every job keeps its progress in, and the text helpers every screen formats with.
 */
@RunWith(EmulatorSupport.class)
public class FrameworkTest {

    @Before
    public void clearStores() throws Exception {
        EmulatorSupport.reset();
    }

    @Test
    public void propertyStoreSurvivesSaveAndReload() {
        PropertyStore store = new PropertyStore("StatisticsApi.save");
        store.putInt("wins", 7);
        store.putFloat("best", 12.5f);
        store.put("parts", new int[]{3, 1, 4});
        assertTrue(store.saveIfDirty());
        assertFalse("nothing changed since the save", store.saveIfDirty());

        PropertyStore reloaded = new PropertyStore("StatisticsApi.save");
        assertEquals(7, reloaded.getInt("wins", 0));
        assertEquals(12.5f, reloaded.getFloat("best", 0f), 0f);
        assertArrayEquals(new int[]{3, 1, 4}, reloaded.getIntArray("parts"));
        assertEquals("a Float is not an Integer", -1, reloaded.getInt("best", -1));
        assertEquals(-1, new PropertyStore("never-written.save").getInt("wins", -1));
    }

    @Test
    public void delimitedTextCountsSegmentsAndFindsFields() {
        DelimitedText text = new DelimitedText();
        text.setText("ann~10~x~~bob~20~y~~~5~99");
        assertEquals(2, text.getSegmentCount());
        assertEquals("ann", text.getSegment(0, 0));
        assertEquals("20", text.getSegment(1, 1));
        assertEquals("y", text.getSegment(1, 2));
        assertNull("no fourth field in a segment", text.getSegment(0, 4));
        text.setText("");
        assertEquals(0, text.getSegmentCount());
    }

    @Test
    public void formatBuilderFillsPlaceholdersInOrderAndByIndex() {
        assertEquals("Got 500 fuel",
                FormatBuilder.getInstance().begin("Got %s fuel").addArg("500").toString());
        assertEquals("b then a",
                FormatBuilder.getInstance().begin("%2$s then %1$s").addArg("a").addArg("b").toString());
        assertEquals("12 km", FormatBuilder.getInstance().begin("%d km").addArg("12").toString());
        assertEquals("no placeholder 100%",
                FormatBuilder.getInstance().begin("no placeholder 100%").toString());
    }
}
