package app.res;

import com.calsato.android.R;

/**
 * Style ids that the themed radio button reads. Material 1.0.0 has no MaterialComponents radio
 * button style: AppCompat's stands for it.
 */
public class ResourceStyles {
    public static int radioButtonDefault = R.style.Widget_AppCompat_CompoundButton_RadioButton;
}
