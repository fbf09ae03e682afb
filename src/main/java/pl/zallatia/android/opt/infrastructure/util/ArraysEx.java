package pl.zallatia.android.opt.infrastructure.util;

public class ArraysEx
{
    /**
     * Sorts a[fromIndex..toIndex-1] in place with the comparator, which compares the stored
     * values (list indexes).
     */
    public static void sort(int[] a, int fromIndex, int toIndex, IntComparator c)
    {
        DualPivotQuicksort.sort(a, fromIndex, toIndex, c);
    }
}
