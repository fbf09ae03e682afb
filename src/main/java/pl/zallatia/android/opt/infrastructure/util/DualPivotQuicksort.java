/*
 * Sorts a range of an int array in place by an IntComparator, using a dual-pivot quicksort that
 * switches to insertion sort for short segments. sort turns the exclusive end index into an
 * inclusive one and starts with divisor 3, which sets how far in from each end the two pivot
 * candidates are taken. Each pass splits a segment into values below the smaller pivot, between
 * the pivots and above the larger one. It recurses on the outer parts, may pack values equal to a
 * pivot, and then recurses on the middle. A comparator exception is caught in sort and passed to
 * ExceptionHandler, so the array can be left partly sorted.
 */
package pl.zallatia.android.opt.infrastructure.util;

import ZallaTia.Common.Exception.ExceptionHandler;

public class DualPivotQuicksort
{
    public static final void sort(int a[], int fromIndex, int toIndex, IntComparator c)
    {
        try
        {
            // Null or empty arrays and a null comparator return without touching anything.
            if (a == null || a.length == 0 || c == null)
            {
                return;
            }

            DualPivotQuicksort.dualPivotQuicksort(a, fromIndex, toIndex - 1, 3, c);
        }
        catch(Exception ex)
        {
            ExceptionHandler.handleException(ex);
        }
    }

    private static final void swap(int a[], int i, int b)
    {
        int t = a[i];
        a[i] = a[b];
        a[b] = t;
    }

    private static final void dualPivotQuicksort(int a[], int left, int right, int divisor, IntComparator c)throws Exception
    {
        int len = right - left;

        // len is right minus left, so segments of up to 27 elements, for example left 0 and right
        // 26, are sorted by insertion.
        if (len < 27)
        { // insertion sort for tiny array
            for (int i = left + 1; i <= right; i++)
            {
                for (int j = i; j > left; j--)
                {
                    if (c.compare(a [j], a [j - 1]) < 0)
                    {
                        swap(a, j, j - 1);
                    }
                    else
                    {
                        break;
                    }
                }
            }
            return;
        }
        // Distance of the pivot candidates from both ends
        int seventh = (len / divisor);

        // Example: left 0, right 60 and divisor 3 give seventh 20, so the candidates sit at 20 and
        // 40. When seventh is 0, e2 and e4 are clamped one step in from the ends.
        int e3 = left + seventh;
        int e1 = right - seventh;
        int e2 = e3 <= left ? left + 1 : e3;
        int e4 = e1 >= right ? right - 1 : e1;

        // Move the pivot candidates to the ends, the smaller one to the left
        if (c.compare (a[e2], a[e4]) < 0)
        {
            swap(a, e2, left);
            swap(a, e4, right);
        }
        else
        {
            swap(a, e2, right);
            swap(a, e4, left);
        }
        // Pivots
        int hi = a[left];
        int lo = a[right];
        //
        // Partitioning
        //
        int less = left + 1;
        int great = right - 1;
        // Invariant: left+1..less-1 is below hi, less..k-1 lies between hi and lo inclusive, and
        // great+1..right-1 is above lo. The loop stops at great because everything past it is
        // already placed.
        for (int k = less; k <= great ; k++)
        {
            int ak = a [k];
            if (c.compare (ak, hi) < 0){ // Move a[k] to the left part
                swap(a, k, less);
                less++;
            }
            else if (c.compare (ak, lo) > 0)
            { // Move a[k] to the right part
                // Skips from the right over values already above lo, and k < great keeps great
                // from crossing the scan.
                while (k < great && c.compare (a[great], lo) > 0)
                {
                    great--;
                }
                // a[great] is now at most lo. If it is also below hi it goes through k into the
                // left part; otherwise it stays at k in the middle.
                if (c.compare (a[great], hi) < 0)
                { // a[great] < hi
                    swap(a, k, great);
                    int tmp = a[k];
                    a[k] = a[less];
                    a[less] = tmp;

                    less++;
                }
                else
                {
                    swap(a, k, great);
                }
                great--;
            }
        }
        int dist = great - less;
        // A middle part shorter than 13 raises divisor before all three recursive calls, which
        // moves their candidates nearer the ends. For example, len 60 gives an offset of 20 with
        // divisor 3 and 15 with divisor 4.
        if (dist < 13)
        {
            divisor++;
        }
        // Swap pivots into their final positions
        swap(a, less - 1, left);
        swap(a, great + 1, right);
        // Sort left and right parts recursively
        dualPivotQuicksort(a, left, less - 2, divisor, c);
        dualPivotQuicksort (a, great + 2, right, divisor, c);
        // Equal elements
        if (great - less > len - 13 && c.compare( hi, lo) != 0)
        {
            int northStar = less;   //начало блока из элементов, равных гипоэлементу
            for (int k = less; k <= great; ++k)
            {
                if (c.compare (a[k], hi) == 0)
                {
                    swap(a, k, northStar);
                    ++northStar;
                }
                else
                {
                    if (c.compare (a[k], lo) == 0)
                    {
                        swap(a, k, great);
                        --great;
                        // The value swapped in from great has not been checked yet and may itself
                        // equal hi.
                        int ak = a[k];
                        if (c.compare (ak, hi) == 0)
                        {
                            swap(a, k, northStar);
                            ++northStar;
                        }
                    }
                }
            }
            less = northStar;  //так, чтобы продолжить сортировку только в области элементов больших, чем элемент=hi
        }
        // Continue sorting only if pivot elements are not identical!!!!!
        if (c.compare (hi, lo) < 0)
        {
            dualPivotQuicksort(a, less, great, divisor, c);
        }
    }
}
