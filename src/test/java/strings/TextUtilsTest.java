package strings;

import static org.junit.Assert.assertEquals;

import app.receipt.Centre;
import app.receipt.LeftTrait;
import app.receipt.Right;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;

/** The text layout rules of the receipt SDK's strings package (TextUtilsKt). */
public class TextUtilsTest {

    private static Cell cell(int width) {
        return new Cell() {
            private int mWidth = width;

            @Override
            public int getWidth() {
                return mWidth;
            }

            @Override
            public void setWidth(int value) {
                mWidth = value;
            }
        };
    }

    @Test
    public void padAligned_centreSplitsOddPaddingWithTheExtraAtTheEnd() {
        assertEquals("  ab   ", TextUtilsKt.padAligned("ab", 7, Centre.INSTANCE, " "));
        assertEquals(".....ab", TextUtilsKt.padAligned("ab", 7, Right.INSTANCE, "."));
        assertEquals("abxyxyx", TextUtilsKt.padAligned("ab", 7, LeftTrait.INSTANCE, "xy"));
    }

    @Test
    public void padStartAndPadEnd_cycleThePadAndLeaveLongTextAlone() {
        assertEquals("xyxab", TextUtilsKt.padStart("ab", 5, "xy"));
        assertEquals("abxyx", TextUtilsKt.padEnd("ab", 5, "xy"));
        assertEquals("abcdef", TextUtilsKt.padStart("abcdef", 3, "xy"));
    }

    @Test
    public void setAllToMax_givesEveryCellTheWidestWidthAndSkipsNulls() {
        List<Cell> cells = Arrays.asList(cell(3), null, cell(7), cell(5));
        assertEquals(7, TextUtilsKt.setAllToMax(cells));
        assertEquals(7, cells.get(0).getWidth());
        assertEquals(7, cells.get(3).getWidth());
        assertEquals(0, TextUtilsKt.setAllToMax(new LinkedList<Cell>()));
    }

    @Test
    public void maxLengths_countTrailingWhitespaceOnlyInMaxLength() {
        LinkedList<String> lines = new LinkedList<>(Arrays.asList("ab    ", "   ", "abc"));
        assertEquals(6, TextUtilsKt.maxLength(lines));
        assertEquals(3, TextUtilsKt.maxTrimmedLength(lines));
        assertEquals(0, TextUtilsKt.maxLength(new LinkedList<String>()));
    }
}
