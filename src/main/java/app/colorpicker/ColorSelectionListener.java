package app.colorpicker;

/**
 * Told of a colour chosen in a picker: the colour wheel view reports onColorSelection and the
 * swatch palette onColorPicked (the swatch as shown and the colour it stands for). A host overrides
 * the one its picker calls.
 */
public interface ColorSelectionListener {

    default void onColorSelection(int color) {
    }

    default void onColorPicked(int paletteColor, int color) {
        onColorSelection(color);
    }
}
