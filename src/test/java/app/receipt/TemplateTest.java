/*
 * Tests the receipt template types: how a Field chooses its alignment trait, how its name prefix
 * is dropped, and how traits that share a name replace each other. It also covers parsing of
 * mask-and-width traits, ordering and equality of traits, and TraitsKt.allKnown over a map of
 * traits.
 */
package app.receipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.TreeMap;

import org.junit.Test;

/** Rules of the receipt templates (app.receipt): traits, fields, alignment and char widths. */
public class TemplateTest {

    @Test
    public void findAlignment_prefersLeftThenRightThenCentre() {
        Field field = new Field("total", Centre.INSTANCE, Right.INSTANCE, new UnderlineTrait("-"));
        // With both Centre and Right present, Right is chosen.
        assertSame(Right.INSTANCE, field.findAlignment());
        assertSame(LeftTrait.INSTANCE, new Field("total", Centre.INSTANCE, LeftTrait.INSTANCE).findAlignment());
        assertEquals(null, new Field("total").findAlignment());
    }

    @Test
    public void field_setterDropsTheFieldPrefixAndTraitsWithOneNameReplaceEachOther() {
        // The constructor keeps "FIELD_total" as given; both traits are named padend, so the later
        // "#8" replaces the first.
        Field field = new Field("FIELD_total", true, new PadEndTrait('*', 4), new PadEndTrait("#8"));
        assertEquals("FIELD_total", field.getFieldName());
        field.setFieldName("field_amount");
        // setFieldName drops the lower-case "field_" prefix.
        assertEquals("amount", field.getFieldName());
        assertEquals("amount.value+[padend]", field.toString());
        assertEquals("(padend)=#=8", field.getTrait("padend").toString());
    }

    @Test
    public void charWidthTraits_parseMaskAndWidthAndRejectBadText() {
        // "*12" parses to the mask '*' and the width 12.
        CharWidth width = (CharWidth) new MaskStartTrait("*12").getValue();
        assertEquals('*', width.getMask());
        assertEquals(12, width.getWidth());
        IllegalArgumentException empty = assertThrows(IllegalArgumentException.class, () -> new PadEndTrait(""));
        assertEquals("", empty.getMessage());
        assertThrows(NumberFormatException.class, () -> new MaskStartTrait("*x"));
    }

    @Test
    public void traits_compareByOrderAndEqualByName() {
        assertEquals(0, Right.INSTANCE.compareTo(Centre.INSTANCE));
        // MaskStart sorts before PadEnd whatever the mask and width.
        assertEquals(-1, new MaskStartTrait('*', 2).compareTo(new PadEndTrait('*', 2)));
        // Traits are equal by name alone, so the mask and width do not matter.
        assertTrue(new PadEndTrait('*', 2).equals(new PadEndTrait('#', 9)));
        IllegalArgumentException blank = assertThrows(IllegalArgumentException.class, () -> new UnderlineTrait(" "));
        assertEquals("underline", blank.getMessage());
    }

    @Test
    public void allKnown_isFalseWhenOneTraitIsUnknown() {
        TreeMap<String, Trait> traits = new TreeMap<>();
        traits.put("padend", new PadEndTrait('*', 4));
        traits.put("unknown:shade", new UnknownTrait("shade", "grey"));
        assertFalse(TraitsKt.allKnown(traits));
    }
}
