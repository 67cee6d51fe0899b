/*
 * Bottom-aligned image span that passes its name to ImageSpan as the source string. It also
 * carries a name field with accessor methods.
 */
package app.span;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class NamedImageSpan extends ImageSpan {

    private String name;

    public NamedImageSpan(Drawable d, String name) {
        super(d, name, ALIGN_BOTTOM);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
