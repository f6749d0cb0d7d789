package ui.editor;

import android.widget.ImageView;

/**
 * An editor based on an image view.
 *
 * @param <V> The view's value.
 */
public class ImageEditor<V> extends AbstractEditor<V, Integer> {

    private Integer imageValue;

    protected ImageEditor(ImageView view) {
        super(view);
    }

    private ImageView getImageView() {
        return (ImageView) getView();
    }

    @Override
    protected Integer getRawValue() {
        // Null until setUiValue has run once.
        return imageValue;
    }

    @Override
    protected void setUiValue(Integer image) {
        // An Integer is unboxed here, so a null image throws NullPointerException.
        getImageView().setImageResource(image);
        this.imageValue = image;
    }
}
