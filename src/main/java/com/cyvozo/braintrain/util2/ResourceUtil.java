/*
 * Turns a typed-array resource into a list of the resource IDs it holds, in order.
 */
package com.cyvozo.braintrain.util2;

import android.content.Context;
import android.content.res.TypedArray;

import java.util.ArrayList;
import java.util.List;

public class ResourceUtil {

    public static List<Integer> getResourceIds(Context context, int resId) {
        TypedArray ar = context.getResources().obtainTypedArray(resId);
        int len = ar.length();
        List<Integer> resIds = new ArrayList<Integer>(len);
        for (int i = 0; i < len; i++) {
            // An item that is not a resource reference yields 0.
            resIds.add(ar.getResourceId(i, 0));
        }
        // The array is recycled once read, so it must not be used after this point.
        ar.recycle();
        return resIds;
    }
}
