/*
 * Shows a palette of highlight colors in an alert dialog and reports the user's choice to the host
 * it is attached to. onAttach must run before onCreateDialog, because it supplies both the context
 * used to build the dialog and the listener, which is that same context cast to
 * OnColorDialogListener. onCreateDialog loads the highlight colors from resources and blends each
 * one with a value resolved from the theme for display. It then gives the palette both the blended
 * and the unblended arrays. Picking a color, pressing clear and pressing cancel each dismiss the
 * dialog, but only the first two notify the listener.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.colorpicker.ColorSelectionListener;

import com.android.colorpicker.ColorPickerPalette;
import com.calsato.android.R;
import com.calsato.android.utils.ColorUtils;
import com.calsato.android.utils.Utils;

public class ColorPickerDialog extends DialogFragment implements ColorSelectionListener {
    private Context context;
    private OnColorDialogListener listener;

    public static ColorPickerDialog newInstance(int initialColor) {
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("initial_color", initialColor);
        colorPickerDialog.setArguments(bundle);
        return colorPickerDialog;
    }

    /**
     * Tells the listener the color should be removed, then closes; the null check still lets the
     * dialog close when no listener is set.
     */
    private void onClearClicked(View view) {
        OnColorDialogListener onColorDialogListener = this.listener;
        if (onColorDialogListener != null) {
            onColorDialogListener.onColorCleared();
        }
        dismiss();
    }

    private void onCancelClicked(View view) {
        dismiss();
    }

    /**
     * Called by the palette, since this class registers itself in onCreateDialog; only the second
     * argument is forwarded to the listener.
     */
    @Override
    public void onColorPicked(int paletteColor, int color) {
        OnColorDialogListener onColorDialogListener = this.listener;
        if (onColorDialogListener != null) {
            onColorDialogListener.onColorSelected(color);
        }
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(R.string.title_highlight);

        View inflate = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_color_picker, null);
        builder.setView(inflate);

        AlertDialog create = builder.create();
        // Taps outside the dialog do not close it.
        create.setCanceledOnTouchOutside(false);
        int[] intArray = getResources().getIntArray(R.array.highlight_colors);
        // Same length as the resource array, and index i holds the blend of resource color i, so
        // the palette's colors and dark colors line up position by position.
        int[] blendedColors = new int[intArray.length];
        int resolveThemeAttrData = Utils.resolveThemeAttrData(this.context, 2130968821);
        for (int i = 0; i < intArray.length; i++) {
            blendedColors[i] = ColorUtils.blendColorSafe(intArray[i], resolveThemeAttrData);
        }
        ColorPickerPalette colorPickerPalette = (ColorPickerPalette) inflate.findViewById(R.id.color_picker);
        colorPickerPalette.setColors(blendedColors);
        // The raw resource colors, before blending, serve as the palette's dark colors.
        colorPickerPalette.setDarkColors(intArray);
        colorPickerPalette.setOnColorSelectedListener(this);
        TextView textView1 = (TextView) inflate.findViewById(R.id.clearColor);
        textView1.setOnClickListener(view -> onClearClicked(view));

        TextView textView2 = (TextView) inflate.findViewById(R.id.cancel);
        textView2.setOnClickListener(view -> onCancelClicked(view));

        textView1.setStateListAnimator(null);
        textView2.setStateListAnimator(null);

        return create;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Throws ClassCastException if the host context does not implement OnColorDialogListener.
        this.listener = (OnColorDialogListener) context;
    }

    public interface OnColorDialogListener {
        void onColorCleared();

        void onColorSelected(int color);
    }
}
