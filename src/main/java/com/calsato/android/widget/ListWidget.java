package com.calsato.android.widget;

/**
 * The list widget (WidgetPrefs type 1): the large widget in a smaller size.
 */
public class ListWidget extends LargeWidget {

    @Override
    protected int getWidgetType() {
        return 1;
    }
}
