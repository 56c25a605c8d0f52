package emo.commonkit.compression;

import java.util.ArrayList;

/**
 * Implementation of the differential encoding used by the Delta Zip algorithm.
 */
public class DeltaCodec
{
	/**
	* Removes the differential encoding from a list of data.
	*
	* @param data Differential encoded input data.
	*/
	public static boolean undeltaList(ArrayList<Long> data)
	{
        long last = 0, secondLast = 0;
        
        for (int i = 0; i < data.size(); ++i)
        {            
            data.set(i, data.get(i) + (2 * last - secondLast));
            secondLast = last;
            last = data.get(i);
        }

		return true;
	}
    
    /**
     * Applies the second-order differential encoding to the values in place.
     */
    public static boolean undelta(long[] a)
	{
        long last = 0, secondLast = 0, original;
        
        for (int i = 0; i < a.length; ++i)
        {              
            original = a[i];
            a[i] = a[i] + secondLast - 2 * last;
            secondLast = last;
            last = original;
        }

		return true;
	}
}
