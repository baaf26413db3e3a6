package com.quavito.oneloan.common.adress;

import android.widget.ArrayAdapter;

import com.quavito.oneloan.R;

public class SpinnerUtil {
    /**
     * 修改spinner的下拉列表的样式
     *
     * @param areaArrayAdapter
     */
    public static void setSpinnerDrowUpTheme(ArrayAdapter areaArrayAdapter) {
        // Only the drop-down rows use item_select_area; the closed spinner keeps its own item
        // layout.
        areaArrayAdapter
                .setDropDownViewResource(R.layout.item_select_area);

    }
}
